/*
 * Turns wifi or bluetooth back off when a system broadcast reports it switched on while the
 * matching app preference is disabled. It never switches a radio on, and connectivity changes are
 * only logged. The WifiManager is looked up lazily in the peekService override, which is why
 * onReceive calls peekService first. Without that call, setWifi finds no manager and does nothing.
 */
package com.renviren.datalogger6.app;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.renviren.datalogger6.util.AppPrefs;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    private WifiManager wifiManager;

    public NetworkChangeReceiver() {

    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        // The manager is fetched once from the application context and then cached for later
        // broadcasts.
        if (null == wifiManager) {
            wifiManager = (WifiManager) myContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Peek at the service; this also initialises wifiManager.
        peekService(context, intent);

        // A null intent or a missing action ends processing without any change.
        if ((null != intent) && (null != intent.getAction())) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra defaults to -1, which matches neither state, and transitional
                // states such as enabling are ignored too.
                int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                if (wifiStateExtra == WifiManager.WIFI_STATE_ENABLED ) {
                    Log.i(TAG, "wifi enabled.");
                    setWifi(true);
                } else if (wifiStateExtra == WifiManager.WIFI_STATE_DISABLED ) {
                    Log.i(TAG, "wifi disabled.");
                    setWifi(false);
                }
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.i(TAG, "connectivity action.");
            }
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // As with wifi, the -1 default and transitional states such as turning on lead to
                // no action.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.i(TAG, "bluetooth enabled.");
                    setBluetooth(true);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Log.i(TAG, "bluetooth disabled.");
                    setBluetooth(false);
                }
            }
        }
    }

    private void setWifi(boolean on) {
        if (null != wifiManager) {
            // Of the four cases, only "preference off, radio on" acts; preference on with the
            // radio on or off, and preference off with the radio off, all do nothing.
            if (AppPrefs.getWifiEnabled() && !on) {
                // do nothing
            } else if (!AppPrefs.getWifiEnabled() && on) {
                Log.i(TAG, "disabling wifi.");
                wifiManager.setWifiEnabled(false);
            }
        }
    }

    private void setBluetooth(boolean on) {
        // On devices without bluetooth the default adapter is null, so nothing happens.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (null != bt) {
            // Same rule as wifi: only a radio switched on while the preference is off gets
            // disabled.
            if (AppPrefs.getBluetoothEnabled() && !on) {
                // do nothing
            } else if (!AppPrefs.getBluetoothEnabled() && on) {
                Log.i(TAG, "disabling bluetooth.");
                bt.disable();
            }
        }
    }
}
