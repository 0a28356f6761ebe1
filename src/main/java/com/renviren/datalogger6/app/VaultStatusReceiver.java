/*
 * Forwards each broadcast it receives, with its context and intent, to a single registered
 * VaultStatusListener. Registering a listener replaces any earlier one.
 */
package com.renviren.datalogger6.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class VaultStatusReceiver extends BroadcastReceiver 
{
    private final ArrayList<VaultStatusListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        for (VaultStatusListener listener : listeners) 
        {
            // A null listener passed to registerListener is stored but skipped here.
            if (listener != null) 
            {
                listener.vaultIntentReceived(context, intent);
            }
        }
    }

    public void registerListener(VaultStatusListener listener) 
    {
        // only one listener is kept at a time
        listeners.clear();
        listeners.add(listener);
    }

    public void unregisterListener(VaultStatusListener listener) 
    {
        // Removing a listener other than the registered one leaves the registered one in place.
        listeners.remove(listener);
    }
}
