package com.renviren.datalogger6;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renviren.datalogger6.ble.HighlandEfDeviceDetails;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;

/**
 * Rows for the Highland electrofusion processors found over BLE: name above, MAC address below.
 * The adapter reads the caller's list itself, so the caller refills that list and calls
 * notifyDataSetChanged.
 */
public class HighlandDeviceListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<HighlandEfDeviceDetails> devices;

    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;

        ViewHolder() {};
    }

    public HighlandDeviceListAdapter(Activity activity, ArrayList<HighlandEfDeviceDetails> devices) {
        super();
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final HighlandEfDeviceDetails device = devices.get(i);

        ViewHolder viewHolder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.listitem_highland_device, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.deviceName = (TextView) view.findViewById(R.id.highland_device_name);
            viewHolder.deviceAddress = (TextView) view.findViewById(R.id.highland_device_address);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A processor that reports no name is shown with this fixed text.
        if (ScUtils.isNonBlank(device.name)) {
            viewHolder.deviceName.setText(device.name);
        } else {
            viewHolder.deviceName.setText(R.string.highland_unknown_processor);
        }
        viewHolder.deviceAddress.setText(device.mac);

        return view;
    }
}
