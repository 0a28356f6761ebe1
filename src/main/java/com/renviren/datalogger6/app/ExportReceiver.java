/*
 * Broadcast receiver that passes every received intent to its registered export listener, skipping
 * null entries, with the listener supplied through registerListener.
 */
package com.renviren.datalogger6.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class ExportReceiver extends BroadcastReceiver {
    private final ArrayList<ExportListener> listeners = new ArrayList<ExportListener>();

    public ExportReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (ExportListener l : listeners) {
            if (null != l) {
                l.exportIntentReceived(context, intent);
            }
        }
    }


    public void registerListener(ExportListener l) {
        // Clearing first means each registration replaces the earlier one, so the list holds at
        // most one entry.
        listeners.clear();
        listeners.add(l);
    }

    public void unregisterListener(ExportListener l) {
        listeners.remove(l);
    }
}
