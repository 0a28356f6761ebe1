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

import us.tordalor.pointlocation6709.Angle;
import us.tordalor.pointlocation6709.Latitude;
import us.tordalor.pointlocation6709.Longitude;
import us.tordalor.pointlocation6709.PointLocation;
import us.tordalor.pointlocation6709.format.FormatterException;
import us.tordalor.pointlocation6709.format.PointLocationFormatType;
import us.tordalor.pointlocation6709.format.PointLocationFormatter;

/**
 * Lists stored coordinates, each shown as a formatted latitude/longitude with its creation time.
 * Each row layout is tagged with its _ID.
 */
public class JointCoordinateCursorAdapter extends CursorAdapter {

	/**
	 * Starts at -1. This class only stores and returns it.
	 */
	private Integer selectedJointCoordinateId = -1;
	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss z");

	/**
	 * The flags argument is not used.
	 */
	public JointCoordinateCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, 0); // flags 0, we do not want auto-requery
	}

	// the newView method is used to inflate a new view and return it,
	// you don't bind any data to the view at this point.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.listview_item_jointcoordinate, parent, false);
	}

	// The bindView method is used to bind all data to a given view
	// such as setting the text on a TextView.
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.jointCoordinateRowLayout);

		// Find fields to populate in inflated template
		TextView coordinateTextView = (TextView) view
				.findViewById(R.id.coordinateTextView);
		TextView coordinateCreateTimeTextView = (TextView) view
				.findViewById(R.id.coordinateCreateTimeTextView);

		// Extract properties from cursor
		Long createTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("createTime"));
		Double latitude = cursor.getDouble(cursor
				.getColumnIndexOrThrow("latitude"));
		Double longitude = cursor.getDouble(cursor
				.getColumnIndexOrThrow("longitude"));

		// Cursor values are read as decimal degrees. xAngle carries latitude and yAngle carries
		// longitude.
		Angle xAngle = Angle.fromDegrees(latitude);
		Angle yAngle = Angle.fromDegrees(longitude);

		Latitude locationLatitude = new Latitude(xAngle);
		Longitude locationLongitude = new Longitude(yAngle);
		PointLocation location = new PointLocation(locationLatitude,
				locationLongitude);

		// If the formatter throws, this stays null and the coordinate line is set from null.
		String formattedLocation = null;
		try {
			formattedLocation = PointLocationFormatter.formatPointLocation(
					location, PointLocationFormatType.HUMAN_LONG);
		} catch (FormatterException e) {
		}

		coordinateTextView.setText(formattedLocation);
		// The boxed Long is formatted as milliseconds since the epoch. Zero or negative clears the
		// field so a reused row doesn't keep an older time.
		if (createTime > 0) {
			coordinateCreateTimeTextView
					.setText(dateFormat.format(createTime));
		} else {
			coordinateCreateTimeTextView.setText("");
		}

		// The row layout is tagged with the row's Integer _ID.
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

	public Integer getSelectedJointCoordinateId() {
		return selectedJointCoordinateId;
	}

	public void setSelectedJointCoordinateId(Integer selectedJointCoordinateId) {
		this.selectedJointCoordinateId = selectedJointCoordinateId;
	}
}
