/*
 * Lists JointCoordinate records, each row showing its creation time and its latitude and longitude
 * as readable text. getView reuses convertView with a ViewHolder kept in its tag, turns the degree
 * values into a PointLocation and formats it with the pointlocation6709 formatter in HUMAN_LONG
 * form. Any missing time or coordinate, or a formatter failure, leaves that row's text empty
 * instead of showing stale content from a reused view.
 */
package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.model.data.vault.JointCoordinate;
import com.renviren.datalogger6.util.ScUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import us.tordalor.pointlocation6709.Angle;
import us.tordalor.pointlocation6709.Latitude;
import us.tordalor.pointlocation6709.Longitude;
import us.tordalor.pointlocation6709.PointLocation;
import us.tordalor.pointlocation6709.format.FormatterException;
import us.tordalor.pointlocation6709.format.PointLocationFormatType;
import us.tordalor.pointlocation6709.format.PointLocationFormatter;

public class VaultCoordinateArrayAdapter extends ArrayAdapter<JointCoordinate> {
    /**
     * Kept for inflating rows in getView.
     */
    private final Context context;
    private final ArrayList<JointCoordinate> data;
    private DateFormat dateFormat;

    public VaultCoordinateArrayAdapter(Context context, ArrayList<JointCoordinate> data) {
        super(context, R.layout.listview_item_jointcoordinate, data);
        dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss z" );
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Zero stands for no creation time and is tested below.
        Long createMillis;
        String coordinateString = null;

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.listview_item_jointcoordinate, parent, false);

            holder = new ViewHolder();
            holder.textView1 = (TextView) view.findViewById(R.id.coordinateCreateTimeTextView);
            holder.textView2 = (TextView) view.findViewById(R.id.coordinateTextView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        JointCoordinate coordinate = data.get(position);
        if ( coordinate.getCreate() != null )
            createMillis = coordinate.getCreate().getTime();
        else
            createMillis = 0L;
        // Cleared first because a reused view may still show the previous row's coordinate and the
        // steps below may not set any.
        holder.textView2.setText( "" );
        // Both latitude and longitude are needed to build a point; with either missing the text
        // stays empty.
        if ( coordinate.getLocLat() != null && coordinate.getLocLon() != null )
        {
            // Convert pointlocation to string
            Angle angleLat = Angle.fromDegrees( coordinate.getLocLat() );
            Angle angleLon = Angle.fromDegrees( coordinate.getLocLon() );
            Longitude longitude = new Longitude(angleLon);
            Latitude latitude = new Latitude(angleLat);
            PointLocation currentLocation = new PointLocation( latitude, longitude );

            // Generate pointlocation string
            try {
                // On FormatterException coordinateString stays null, so the blank check below
                // fails and the text stays empty.
                coordinateString =
                        PointLocationFormatter.formatPointLocation( currentLocation, PointLocationFormatType.HUMAN_LONG );
            } catch (FormatterException e) {
                e.printStackTrace();
            }

            if (ScUtils.isNonBlank( coordinateString ))
                holder.textView2.setText( coordinateString );
        }

        // Any time at or before the epoch is shown as empty as well as a missing one.
        if ( createMillis > 0 )
            holder.textView1.setText( dateFormat.format( createMillis.longValue() ) );
        else
            holder.textView1.setText( "" );

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Static so it holds no adapter reference; it only caches the two TextViews found when a row
     * is inflated.
     */
    static class ViewHolder {
        TextView textView1;
        TextView textView2;
    }
}
