package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;

import com.renviren.datalogger6.R;

/**
 * Lists pipe materials as buttons. The selection comes from a field set by the caller, not from
 * preferences.
 */
public class PipeMaterialCursorAdapter extends CursorAdapter {
	
	/**
	 * -1 matches no row unless a row's _ID is -1. Rows pick up a new value only the next time
	 * getView runs for them.
	 */
	private Integer selectedPipeMaterialId = -1;

    /**
     * The flags argument is not used.
     */
    public PipeMaterialCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, 0);  //flags 0, we do not want auto-requery
    }

    // the newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	return LayoutInflater.from(context).inflate(R.layout.listview_item_pipematerial, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
    	Button pipeMaterialButton = (Button) view.findViewById(R.id.itemButton);
        // Extract properties from cursor
        String materialName = cursor.getString(cursor.getColumnIndexOrThrow("materialName"));

        pipeMaterialButton.setText(materialName);
        // This Integer tag is what getView compares with selectedPipeMaterialId.
        pipeMaterialButton.setTag(cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
    }
    
    /**
     * super.getView runs bindView first, so the tag is set before the selection is decided.
     * Selection is reset on every call because row views are reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        this.getItemId(position);
        Button pipeMaterialButton = (Button) view.findViewById(R.id.itemButton);

        if (pipeMaterialButton.getTag() != null && selectedPipeMaterialId.compareTo((Integer)pipeMaterialButton.getTag()) == 0) {
        	pipeMaterialButton.setSelected(true);
        } else {
        	pipeMaterialButton.setSelected(false);
        }

    	return view;
    }
    
    // When a change is made to data on layout and
    // notifyDataSetChanged is called, adapter will try
    // to refresh each visible row.
    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    }

	public Integer getSelectedPipeMaterialId() {
		return selectedPipeMaterialId;
	}

	public void setSelectedPipeMaterialId(Integer selectedPipeMaterialId) {
		this.selectedPipeMaterialId = selectedPipeMaterialId;
	}
}
