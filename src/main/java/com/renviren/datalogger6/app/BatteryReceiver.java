/*
 * Shared receiver, registered by App for battery-changed broadcasts, that passes each intent and
 * its context to its current listener. registerListener replaces any earlier listener, so only the
 * latest is notified; unregisterListener clears it only when given that same object.
 */
package com.renviren.datalogger6.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class BatteryReceiver extends BroadcastReceiver {
    private final ArrayList<BatteryListener> listeners = new ArrayList<>();

    public BatteryReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for(BatteryListener _listener: listeners){
            if(_listener != null)
                _listener.batteryIntentReceived(context, intent);
        }
    }

    public void registerListener(BatteryListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void unregisterListener(BatteryListener listener) {
        listeners.remove(listener);
    }
}
