/*
 * Shared receiver that App registers for DownloadManager completion broadcasts, passing each
 * intent and its context to one listener at a time. registerListener replaces the current
 * listener, and unregisterListener removes it only if it is the same object.
 */
package com.renviren.datalogger6.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class DownloadReceiver extends BroadcastReceiver {

    private final ArrayList<DownloadListener> listeners = new ArrayList<>();

    public DownloadReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for(DownloadListener _listener: listeners){
            if(_listener != null)
                _listener.downloadIntentReceived(context, intent);
        }
    }

    public void registerListener(DownloadListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void unregisterListener(DownloadListener listener) {
        listeners.remove(listener);
    }

}
