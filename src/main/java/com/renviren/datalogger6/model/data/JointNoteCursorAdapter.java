package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renviren.datalogger6.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Lists notes with their creation time. Each row layout is tagged with its Integer _ID.
 */
public class JointNoteCursorAdapter extends CursorAdapter {

	/**
	 * Starts at -1. This class only stores and returns it.
	 */
	private Integer selectedJointNoteId = -1;
	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss z");

	/**
	 * The flags argument is not used.
	 */
	public JointNoteCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, 0); // flags 0, we do not want auto-requery
	}

	// the newView method is used to inflate a new view and return it,
	// you don't bind any data to the view at this point.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.listview_item_jointnote, parent, false);
	}

	// The bindView method is used to bind all data to a given view
	// such as setting the text on a TextView.
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.jointNoteRowLayout);

		// Find fields to populate in inflated template
		TextView noteTextView = (TextView) view
				.findViewById(R.id.noteTextView);
		TextView noteCreateTimeTextView = (TextView) view
				.findViewById(R.id.noteCreateTimeTextView);

		// Extract properties from cursor
		String jointNote = cursor.getString(cursor
				.getColumnIndexOrThrow("note"));
		Long createTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("createTime"));

		noteTextView.setText(jointNote);
		// createTime is formatted as milliseconds since the epoch. Zero or negative clears the
		// field so a reused row doesn't keep an older time.
		if (createTime > 0) {
			noteCreateTimeTextView.setText(dateFormat.format(createTime));
		} else {
			noteCreateTimeTextView.setText("");
		}

		layout.setTag(cursor.getInt(cursor
				.getColumnIndexOrThrow(BaseColumns._ID)));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		return view;
	}

	// When a change is made to data on layout and
	// notifyDataSetChanged is called, adapter will try
	// to refresh each visible row.
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public Integer getSelectedJointNoteId() {
		return selectedJointNoteId;
	}

	public void setSelectedJointNoteId(Integer selectedJointNoteId) {
		this.selectedJointNoteId = selectedJointNoteId;
	}
}
