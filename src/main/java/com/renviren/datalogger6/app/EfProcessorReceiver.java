/*
 * Shared receiver that App registers for Highland device and state changes and machine changes. It
 * keeps two independent single-listener slots, one general and one for a service, so both can be
 * notified of the same broadcast. Each register call replaces only its own slot, and unregister
 * clears a slot only for the object it holds.
 */
package com.renviren.datalogger6.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class EfProcessorReceiver extends BroadcastReceiver {

    private final ArrayList<EfProcessorListener> listeners = new ArrayList<>();
    /**
     * Kept apart from listeners so that registering a general listener never removes the service
     * listener, and the other way round.
     */
    private final ArrayList<EfProcessorListener> serviceListeners = new ArrayList<>();

    public EfProcessorReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for(EfProcessorListener _listener: listeners){
            if(_listener != null)
                _listener.efIntentReceived(intent);
        }
        // The service slot is notified after the general slot, each with the same intent.
        for(EfProcessorListener _listener: serviceListeners){
            if(_listener != null)
                _listener.efIntentReceived(intent);
        }
    }

    public void registerListener(EfProcessorListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void registerServiceListener(EfProcessorListener listener) {
        serviceListeners.clear();
        serviceListeners.add(listener);
    }

    public void unregisterListener(EfProcessorListener listener) {
        listeners.remove(listener);
    }

    public void unregisterServiceListener(EfProcessorListener listener) {
        serviceListeners.remove(listener);
    }

}
