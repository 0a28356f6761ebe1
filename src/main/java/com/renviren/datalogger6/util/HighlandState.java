/*
 * Holds app-wide session state: a pending-file count, login flags, user credentials and display
 * name, and the currently selected Bluetooth device. When the device changes, it sends a
 * HIGHLAND_DEVICE_CHANGED broadcast through the application context. Fields are public and
 * mutable, so any holder of the instance can change them directly.
 */
package com.renviren.datalogger6.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renviren.datalogger6.app.App;

public class HighlandState {

    public int files_pending = 0;
    public boolean logged_in = false;
    public boolean login_failed = false;
    public static String STATE_CHANGED = "STATE_CHANGED";
    public static String HIGHLAND_DEVICE_CHANGED = "HIGHLAND_DEVICE_CHANGED";
    public String user_email;
    public String user_password;
    public String display_name;

    private BluetoothDevice btDevice;

    public BluetoothDevice getBtDevice() {
        return btDevice;
    }

    /**
     * Broadcasts whenever either the old or new device is null, including null replacing null.
     * When both are non-null, it compares only device names: a change from null to non-null, or
     * between unequal names, broadcasts, while two devices with equal names do not.
     */
    public void setBtDevice(BluetoothDevice btDevice) {


        boolean shouldSend = false;

        if (btDevice == null || this.btDevice == null) {
            shouldSend = true;
        }

        if (this.btDevice != null && btDevice != null) {

            String thisBt  = this.btDevice.getName();
            String newBt = btDevice.getName();

            if ( thisBt == null && newBt != null ) {
                shouldSend = true;
            } else if (thisBt != null && newBt == null) {
                shouldSend = true;
            } else if (thisBt != null && newBt != null) {
                if ( ! thisBt.equals( newBt )) {
                    shouldSend = true;
                }
            }
            if ( shouldSend ) {
                Log.d( "ContentValues", "setBtDevice this: " + thisBt + " new: " + newBt );
            }
        }
        // Stored before broadcasting, so a receiver that calls getBtDevice on this instance sees
        // the new device.
        this.btDevice = btDevice;

        if (shouldSend) {
            Intent i = new Intent(HIGHLAND_DEVICE_CHANGED);
            Context c = App.getContext();
            c.sendBroadcast(i);
        }
    }

}
