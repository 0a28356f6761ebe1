/*
 * Callback that BatteryReceiver invokes for each battery-changed broadcast it gets.
 */
package com.renviren.datalogger6.app;

import android.content.Context;
import android.content.Intent;

public interface BatteryListener {
    void batteryIntentReceived(Context context, Intent intent);
}
