/*
 * Shows every pipe-fitting type as a button row and highlights the type matching the id stored on
 * the current pipe fitting. The enum's value array is both the adapter's data and the lookup used
 * in getView, so each position maps to one constant in declaration order.
 */
package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.renviren.datalogger6.model.FittingTypeEnum;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.util.AppPrefs;

/**
 * {@link ArrayAdapter} to support Pipe Fitting Type information
 * Fitting Type  {@link FittingTypeEnum} has all the values.
 */
public class FittingTypeAdapter extends ArrayAdapter<FittingTypeEnum> {

    /**
     * Filled once from the enum and given directly to ArrayAdapter, so its count sets the number
     * of rows.
     */
    private static final FittingTypeEnum[] fittingList = FittingTypeEnum.values();

    private int layoutResourceId;
    private int textViewResourceId;

    public FittingTypeAdapter(Context context, int layoutResourceId, int textViewResourceId) {
        super(context, layoutResourceId, textViewResourceId, fittingList );
        this.layoutResourceId = layoutResourceId;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or recycles the row and fills the view with textViewResourceId
        // with the type's text, which is the same button looked up next.
        var rowView = super.getView(position, convertView, parent);
        Button itemBtn = rowView.findViewById(textViewResourceId);
        var fittingType = fittingList[position];
        var typeId = fittingType.getTypeId();

        // Set the row selected if the id's match
        PipeFitting pipeFitting = AppPrefs.getPipeFitting();
        // A match needs a non-null stored type id, a type id of zero or more, and equality; a type
        // whose id is negative never shows as selected.
        if (pipeFitting != null) {
            Integer fpmID = pipeFitting.getFittingTypeId();
            if ((fpmID != null) && (typeId>=0) && (fpmID.equals(typeId))) {
                itemBtn.setSelected(true);
            }else {
                itemBtn.setSelected(false);
            }
        }
        return rowView;
    }
}
