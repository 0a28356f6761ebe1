/*
 * Broadcast receiver that passes every received intent to its registered location listener,
 * skipping null entries, with the listener supplied through registerListener.
 */
package com.renviren.datalogger6.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class LocationReceiver extends BroadcastReceiver {
    private final ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();

    public LocationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (LocationListener l : listeners) {
            if (null != l) {
                l.locationIntentReceived(context, intent);
            }
        }
    }


    public void registerListener(LocationListener l) {
        // Clearing first means each registration replaces the earlier one, so the list never holds
        // more than one entry.
        listeners.clear();
        listeners.add(l);
    }

    public void unregisterListener(LocationListener l) {
        listeners.remove(l);
    }
}
