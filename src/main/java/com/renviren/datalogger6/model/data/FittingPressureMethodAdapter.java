/*
 * Lists every pipe-fitting pressure method as a button row and highlights the method stored on the
 * current pipe fitting. The enum's values serve both as the adapter's backing array and as the
 * lookup for each position, so a row's position is the enum constant's declaration index.
 */
package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.renviren.datalogger6.model.FittingPressureMethodEnum;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.util.AppPrefs;

/**
 * {@link ArrayAdapter} to support Pipe Fitting Pressure Method information
 * {@link FittingPressureMethodEnum} has all the values.
 */
public class FittingPressureMethodAdapter extends ArrayAdapter<FittingPressureMethodEnum> {

    /**
     * Fixed at class load and shared by every instance; ArrayAdapter is handed this same array, so
     * it is not resized or changed here.
     */
    private static final FittingPressureMethodEnum[] fittingList = FittingPressureMethodEnum.values();

    private int layoutResourceId;
    private int textViewResourceId;

    public FittingPressureMethodAdapter(Context context, int layoutResourceId, int textViewResourceId) {
        super(context, layoutResourceId, textViewResourceId, fittingList);
        this.layoutResourceId = layoutResourceId;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses the row and writes the enum's text into the view with
        // textViewResourceId, which is the same button found below.
        var rowView = super.getView(position, convertView, parent);
        Button itemBtn = rowView.findViewById(textViewResourceId);
        var fittingpressureMethod = fittingList[position];
        var methodId = fittingpressureMethod.getMethodId();

        // Set the row selected if the id's match
        PipeFitting pipeFitting = AppPrefs.getPipeFitting();
        // A row is selected only when the stored id is non-null, the method's id is zero or more,
        // and the two are equal; for example, a method id of -1 is never selected, even when the
        // stored id is also -1.
        if (pipeFitting != null) {
            Integer fpmID = pipeFitting.getFittingPressureMethodId();
            if ((fpmID != null) && (methodId>=0) && (fpmID.equals(methodId))) {
                itemBtn.setSelected(true);
            }else {
                itemBtn.setSelected(false);
            }
        }
        return rowView;
    }
}
