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
import com.renviren.datalogger6.util.ScUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Lists log messages with their creation times. Each row layout is tagged with its _ID followed by
 * a colon.
 */
public class JointReportLogCursorAdapter extends CursorAdapter {

	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss z");

	/**
	 * The flags argument is not used.
	 */
	public JointReportLogCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, 0); // flags 0, we do not want auto-requery
	}

	// the newView method is used to inflate a new view and return it,
	// you don't bind any data to the view at this point.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.listview_item_jointreport_log, parent, false);
	}

	// The bindView method is used to bind all data to a given view
	// such as setting the text on a TextView.
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.jointReportLogRowLayout);

		// Find fields to populate in inflated template
		TextView logMessageTextView = (TextView) view
				.findViewById(R.id.logMessage);
		TextView logCreateTimeTextView = (TextView) view
				.findViewById(R.id.logCreateTime);

		// Extract properties from cursor
		String logMessage = cursor.getString(cursor
				.getColumnIndexOrThrow("message"));
		Long logCreateTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("createTime"));

		logMessageTextView.setText(logMessage);
		// Zero or negative clears the field so a reused row doesn't keep an older time.
		if (logCreateTime > 0) {
			logCreateTimeTextView.setText(dateFormat.format(logCreateTime));
		} else {
			logCreateTimeTextView.setText("");
		}
		// The tag is a String such as "7:", so the colon-based parse in getView finds the id.
		layout.setTag(cursor.getInt(cursor
				.getColumnIndexOrThrow(BaseColumns._ID)) + ":");
	}

	/**
	 * super.getView binds first, so the tag parsed below belongs to this row. "7:" yields tagId 7;
	 * a tag without a colon keeps 0.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.jointReportLogRowLayout);
		Integer tagId = 0;
		String tagString = (String) layout.getTag();
		if (tagString != null && tagString.contains(":")) {
			String str = tagString.substring(0, tagString.indexOf(":"));
			if (ScUtils.isNonBlank(str)) {
				tagId = Integer.valueOf(str);
			}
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
