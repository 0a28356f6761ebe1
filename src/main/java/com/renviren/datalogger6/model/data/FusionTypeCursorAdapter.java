package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.util.AppPrefs;

/**
 * Lists fusion types from a cursor with "description" and "_id" columns, and marks the row whose
 * _id equals AppPrefs.getFusionTypeID() as selected.
 */
public class FusionTypeCursorAdapter extends CursorAdapter {

    public FusionTypeCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listview_item_type, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        var button = (Button) view.findViewById(R.id.itemButton);
        // Extract properties from cursor
        var name = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        // Populate fields with extracted properties
        button.setText(name);
        // The row id is stored as an Integer tag so that getView can compare it with the saved
        // fusion type id.
        button.setTag(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView runs newView and bindView first, so the tag read below already belongs to
        // this position.
        var v = super.getView(position, convertView, parent);
        getItemId(position);
        Button button = (Button) v.findViewById(R.id.itemButton);
        // Set selected
        var currentFusionTypeID = AppPrefs.getFusionTypeID();
        // Selection is set on every draw, so a recycled button never keeps the previous row's
        // state.
        if ((button.getTag() != null) && (currentFusionTypeID.compareTo((Integer)button.getTag())==0)) {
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
}
