/*
 * Forwards each broadcast it receives, with its context and intent, to a single registered
 * SdcardListener. Registering a listener replaces any earlier one.
 */
package com.renviren.datalogger6.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class SdcardReceiver extends BroadcastReceiver 
{
    private final ArrayList<SdcardListener> listeners = new ArrayList<SdcardListener>();

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        for (SdcardListener listener : listeners) 
        {
            // A null listener passed to registerListener is stored but skipped here.
            if (listener != null) 
            {
                listener.sdcardIntentReceived(context, intent);
            }
        }
    }

    public void registerListener(SdcardListener listener) 
    {
        // only one listener is kept at a time
        listeners.clear();
        listeners.add(listener);
    }

    public void unregisterListener(SdcardListener listener) 
    {
        // Removing a listener other than the registered one leaves the registered one in place.
        listeners.remove(listener);
    }
}
