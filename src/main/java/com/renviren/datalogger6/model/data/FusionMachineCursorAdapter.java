package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.renviren.datalogger6.R;

import java.text.DecimalFormat;

/**
 * Lists fusion machines with a coloured dot for the cylinder code, and highlights the row whose
 * _id equals selectedFusionMachineId.
 */
public class FusionMachineCursorAdapter extends CursorAdapter {

    /**
     * Stays -1 until setSelectedFusionMachineId is called, so no row is highlighted unless one has
     * _id -1.
     */
    private Integer selectedFusionMachineId = -1;
    /**
     * Formats with at least one and at most two decimals: 12 gives "12.0", 2.5 gives "2.5" and
     * 3.14159 gives "3.14".
     */
    private DecimalFormat tepaFormat = new DecimalFormat("####.0#");

    public FusionMachineCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listview_item_fusionmachine, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        Button button = (Button) view.findViewById(R.id.itemButton);
        ImageView cylinderImage = (ImageView) view.findViewById(R.id.cylinderImage);
        // Extract properties from cursor
        var fusionName = cursor.getString(cursor.getColumnIndexOrThrow("machineName"));
        var fusionTepa = cursor.getDouble(cursor.getColumnIndexOrThrow("tepa"));
        var cylinderDescr = cursor.getString(cursor.getColumnIndexOrThrow("cyl"));
        // "lf", "mf" and "hf" match in any case. Any other non-null code clears the image, and a
        // null code hides the image but keeps its space.
        if (cylinderDescr != null) {
            cylinderImage.setVisibility(View.VISIBLE);
            if (cylinderDescr.equalsIgnoreCase("lf")) {
                cylinderImage.setImageResource(R.drawable.yellow_dot);
            } else if (cylinderDescr.equalsIgnoreCase("mf")) {
                cylinderImage.setImageResource(R.drawable.orange_dot);
            } else if (cylinderDescr.equalsIgnoreCase("hf")) {
                cylinderImage.setImageResource(R.drawable.green_dot);
            } else {
                cylinderImage.setImageDrawable(null);
            }
        } else {
            cylinderImage.setVisibility(View.INVISIBLE);
        }
        // Populate fields with extracted properties
        if (fusionTepa > 0) {
            // Tepa is appended only when above zero, for example "Name -- 3.14". Zero or less
            // shows the name alone.
            button.setText(fusionName + " -- " + tepaFormat.format(fusionTepa));
        } else {
            button.setText(fusionName);
        }
        button.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        var v = super.getView(position, convertView, parent);
        getItemId(position);
        // Selection comes from this adapter's own field, not from AppPrefs, and is reapplied each
        // time the row is drawn.
        Button button = (Button) v.findViewById(R.id.itemButton);
        // Set selected
        if ((button.getTag() != null) && (selectedFusionMachineId.compareTo((Integer) button.getTag()) == 0)) {
            button.setSelected(true);
        } else {
            button.setSelected(false);
        }
        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public Integer getSelectedFusionMachineId() {
        return selectedFusionMachineId;
    }

    /**
     * Rows pick up a new id only when getView next runs for them.
     */
    public void setSelectedFusionMachineId(Integer id) {
        selectedFusionMachineId = id;
    }
}
