/*
 * Shared receiver that App registers for the CAN and USB actions, forwarding each intent, without
 * its context, to the single current listener. Registering a new listener drops the previous one,
 * and unregistering only takes effect for the listener that is currently held.
 */
package com.renviren.datalogger6.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class CanBusReceiver extends BroadcastReceiver {

    private final ArrayList<CanBusListener> listeners = new ArrayList<>();

    public CanBusReceiver() {
        super();
    }

    public void onReceive(Context context, Intent intent) {
        for(CanBusListener _listener: listeners){
            if(_listener != null)
                _listener.canBusIntentReceived(intent);
        }
    }

    public void registerListener(CanBusListener listener) {
        listeners.clear();  //only 1 listener is responding to messages at a time
        listeners.add(listener);
    }

    public void unregisterListener(CanBusListener listener) {
        listeners.remove(listener);

    }

}
