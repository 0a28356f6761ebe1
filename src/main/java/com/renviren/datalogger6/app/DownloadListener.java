/*
 * Callback that DownloadReceiver invokes for each download-complete broadcast.
 */
package com.renviren.datalogger6.app;

import android.content.Context;
import android.content.Intent;

public interface DownloadListener {
    void downloadIntentReceived(Context context, Intent intent);
}
