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
import com.renviren.datalogger6.util.AppPrefs;

/**
 * Lists process types as buttons and marks the one whose _ID matches the saved process type
 * preference as selected.
 */
public class ProcessTypeCursorAdapter extends CursorAdapter {

	public ProcessTypeCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, 0); // flags 0, we do not want auto-requery
	}

	// the newView method is used to inflate a new view and return it,
	// you don't bind any data to the view at this point.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.listview_item_type, parent, false);
	}

	// The bindView method is used to bind all data to a given view
	// such as setting the text on a TextView.
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Find fields to populate in inflated template
		Button processTypeButton = (Button) view.findViewById(R.id.itemButton);
		// Extract properties from cursor
		String description = cursor.getString(cursor
				.getColumnIndexOrThrow("description"));

		processTypeButton.setText(description);
		// This Integer tag is what getView compares with AppPrefs.getProcessTypeID().
		processTypeButton.setTag(cursor.getInt(cursor
				.getColumnIndexOrThrow(BaseColumns._ID)));
	}

	/**
	 * super.getView runs bindView first, so the tag is set before the selection is decided.
	 * Selection is reset on every call because row views are reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		this.getItemId(position);
		Button processTypeButton = (Button) view.findViewById(R.id.itemButton);

		// compareTo is called on this value, so it must be non-null.
		Integer selectedProcessTypeId = AppPrefs.getProcessTypeID();

		// Highlight the button of the currently selected process type
		if (processTypeButton.getTag() != null
				&& selectedProcessTypeId.compareTo((Integer) processTypeButton
						.getTag()) == 0) {
			processTypeButton.setSelected(true);
		} else {
			processTypeButton.setSelected(false);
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
}
