/*
 * Callback that receives the context and intent of each forwarded location broadcast.
 */
package com.renviren.datalogger6.app;

import android.content.Context;
import android.content.Intent;

public interface LocationListener {
    public void locationIntentReceived(Context context, Intent intent);
}
