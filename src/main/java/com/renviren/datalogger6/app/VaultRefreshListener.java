/*
 * Callback that VaultRefreshReceiver uses to pass on every broadcast it receives.
 */
package com.renviren.datalogger6.app;

import android.content.Context;
import android.content.Intent;

public interface VaultRefreshListener 
{
    void vaultRefreshIntentReceived(Context context, Intent intent);
}
