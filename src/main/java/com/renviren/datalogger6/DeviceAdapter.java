/*
 * Feeds a list view with Sensor rows that can be narrowed by a case-insensitive name search. Rows
 * shown come only from filteredSensors. That list starts empty and is replaced by the DeviceFilter
 * result each time a filter runs, while the filter itself reads from the sensors list. getView
 * inflates or reuses a row and fills its name and checkbox from the sensor. Each checkbox change
 * invalidates the hosting activity's options menu.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renviren.datalogger6.ble.MyBluetoothManager;
import com.renviren.datalogger6.ble.Sensor;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter implements Filterable {
    /**
     * Source list the filter searches; an empty query publishes this same list object rather than
     * a new list.
     */
    private ArrayList<Sensor> sensors;
    /**
     * Rows currently displayed; the position arguments of getSensor, getItem and getView index
     * into this list, so the count is zero until a filter has published a result.
     */
    private ArrayList<Sensor> filteredSensors = new ArrayList<>();
    private Activity activity;
    /**
     * Created lazily by getFilter and reused afterwards.
     */
    private DeviceFilter filter;


    static class ViewHolder {
        TextView deviceName;
        CheckBox checkbox;

        ViewHolder() {};
    }

    public DeviceAdapter(Activity activity) {
        super();
        this.activity = activity;
        sensors = new ArrayList<>();
    }

    public void addDevice(Sensor sensor) {
    }

    public Sensor getSensor(int position) {
        return filteredSensors.get(position);
    }

    public void clear(final boolean lock){
    }

    @Override
    public int getCount() {
        return filteredSensors.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredSensors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes whenever the filtered list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Sensor sensor = filteredSensors.get(i);
        // Each render stores the row's sensor in this shared static field, so it holds whichever
        // row was drawn last.
        MyBluetoothManager.sensor = sensor;

        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.listitem_maindevice, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.device_check);
            // Disabled so the user cannot toggle it; its state only follows sensor.isSelected.
            viewHolder.checkbox.setEnabled(false);
            viewHolder.checkbox.setOnCheckedChangeListener(new CheckedChangeListener());
            view.setTag(viewHolder);
            viewHolder.checkbox.setTag(sensor);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Keep the checkbox in sync with the sensor's selection, also for reused views.
        if (viewHolder.checkbox.isChecked() != sensor.isSelected)
            viewHolder.checkbox.setChecked(sensor.isSelected);

        String deviceName = sensor.name;
        if (deviceName != null && deviceName.length() > 0) {
            viewHolder.deviceName.setText(deviceName);
        } else {
            // Null or empty names fall back to a fixed placeholder text.
            viewHolder.deviceName.setText("unknown_device");
        }

        return view;
    }

    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Fires for the setChecked calls made in getView as well as for any other change; the
            // activity's options menu is then recreated.
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new DeviceFilter();
        }
        return filter;
    }

    private class DeviceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // A null or empty query keeps every sensor. Otherwise a sensor is kept when its
            // lowercased name contains the lowercased query: "TeMp" keeps "TempSensor" and "room
            // temp" but skips sensors with a null name.
            if (charSequence != null && charSequence.length() > 0) {
                ArrayList<Sensor> filterList= new ArrayList<>();
                for (Sensor sensor : sensors) {
                    if (sensor.name != null && sensor.name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filterList.add(sensor);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            }else{
                results.count = sensors.size();
                results.values = sensors;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The framework runs performFiltering on a worker thread and then calls this on the UI
            // thread; swapping the list and calling notifyDataSetChanged makes the view redraw
            // with the new rows.
            filteredSensors = (ArrayList<Sensor>) filterResults.values;
            notifyDataSetChanged();
        }
    }

}
