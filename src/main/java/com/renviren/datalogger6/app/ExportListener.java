/*
 * Callback that receives the context and intent of each forwarded export broadcast.
 */
package com.renviren.datalogger6.app;

import android.content.Context;
import android.content.Intent;

public interface ExportListener {
    void exportIntentReceived(Context context, Intent intent);
}
