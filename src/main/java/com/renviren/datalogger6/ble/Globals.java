/*
 * Holds app-wide constants, a shared mutable flag and factories for the intent filters used to
 * receive the GATT broadcast actions.
 */
package com.renviren.datalogger6.ble;

import android.content.IntentFilter;

public class Globals {
    public static final String APP_TAG = "DL6"; // log TAG

    public static final long UPDATE_INTERVAL = 500;  //  update rate

    /**
     * Static and non-final, so any code can change it and the value is shared process-wide; it
     * starts true.
     */
    public static boolean ShowInstructions = true;

    /**
     * Builds a new IntentFilter on each call, so callers may add actions to their copy without
     * affecting other receivers; it matches the connected, disconnected, services-discovered and
     * data-available actions, the same four as getGattUpdateIntentFilter.
     */
    public static IntentFilter getGattConnectionIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renviren.datalogger6.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.renviren.datalogger6.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.renviren.datalogger6.ble.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.renviren.datalogger6.ble.ACTION_DATA_AVAILABLE");

        return intentFilter;
    }

    public static IntentFilter getGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renviren.datalogger6.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.renviren.datalogger6.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.renviren.datalogger6.ble.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.renviren.datalogger6.ble.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }
}
