/*
 * Callback that EfProcessorReceiver invokes with each device, state or machine change intent.
 */
package com.renviren.datalogger6.app;

import android.content.Intent;

public interface EfProcessorListener {
    void efIntentReceived(Intent intent);
}
