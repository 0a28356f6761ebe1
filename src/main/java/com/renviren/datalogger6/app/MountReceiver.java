/*
 * Tracks whether writable removable storage is present and where its root lies, in the public
 * isMounted and mediaPath fields. These are updated by media broadcasts matched by
 * getIntentFilter, or by calling checkSdStorage directly. Every update goes through setMounted,
 * which broadcasts SD_STATE so other components can read the fields again.
 */
package com.renviren.datalogger6.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.renviren.datalogger6.util.ScUtils;

import java.io.File;

public class MountReceiver extends BroadcastReceiver {
    public static final String SD_STATE = "com.renviren.datalogger6.media.STATE";

    public boolean isMounted = false;
    public String mediaPath = "";

    public MountReceiver() {
    }

    public IntentFilter getIntentFilter() {
        IntentFilter sdFilter = new IntentFilter();
        sdFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        sdFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        sdFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        // Media broadcasts carry a file: URI, and an intent filter without a data scheme would
        // match only intents that have no data.
        sdFilter.addDataScheme("file");
        return(sdFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            String dataStr = intent.getDataString();
            // Only volumes under /storage are checked; mount events for other paths leave the
            // state unchanged.
            if ((dataStr != null) && dataStr.startsWith("file:///storage")) {
                try {
                    // Blocks the receiver thread for 300 ms before checking; if interrupted, the
                    // check still runs.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A read-only mount is ignored and leaves the previous state in place.
                boolean readOnly = intent.getBooleanExtra("read-only", false);
                if (!readOnly) {
                    checkSdStorage(context);
                }
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            // Unmount sets the path to an empty string, but a failed check sets it to null, so
            // readers must handle both.
            mediaPath = "";
            setMounted(false);
        }
    }

    public void checkSdStorage(Context context) {
        boolean storageAvail = false;
        File[] files = new File[0];
        try {
            // If this throws, files stays empty, the loop does nothing and the state becomes
            // unmounted.
            files = ContextCompat.getExternalFilesDirs(context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (File file : files) {
            if ((null != file) && Environment.isExternalStorageRemovable(file)) {
                // On R and later the path is cut back to the volume root, for example
                // "/storage/ABCD-1234/Android/data/pkg/files" becomes "/storage/ABCD-1234";
                // earlier versions keep the full app-specific directory.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    String path = file.getAbsolutePath();
                    if (ScUtils.isNonBlank(path) && (path.contains("/Android"))) {
                        mediaPath = path.substring(0, path.indexOf("/Android"));
                    }
                } else {
                    mediaPath = file.getAbsolutePath();
                }
                storageAvail = true;
                // The first removable entry wins, even if more than one is present.
                break;
            }
        }
        if (!storageAvail) {
            mediaPath = null;
        }
        setMounted(storageAvail);
    }

    private void setMounted(boolean mounted) {
        this.isMounted = mounted;
        // Broadcasts on every call, even when the mounted state has not changed.
        App.getContext().sendBroadcast(new Intent(SD_STATE));
    }
}
