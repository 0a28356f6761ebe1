/*
 * Callback that VaultStatusReceiver uses to pass on every broadcast it receives.
 */
package com.renviren.datalogger6.app;

import android.content.Context;
import android.content.Intent;

public interface VaultStatusListener 
{
    void vaultIntentReceived(Context context, Intent intent);
}
