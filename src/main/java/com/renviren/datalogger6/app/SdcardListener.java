/*
 * Callback that SdcardReceiver uses to pass on every broadcast it receives.
 */
package com.renviren.datalogger6.app;

import android.content.Context;
import android.content.Intent;

public interface SdcardListener 
{
    void sdcardIntentReceived(Context context, Intent intent);
}
