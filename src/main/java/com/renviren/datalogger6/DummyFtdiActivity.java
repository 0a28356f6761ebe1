/*
 * Finishes immediately on resume, after calling App.getInstance().cancelOnPause(), without showing
 * anything.
 */
package com.renviren.datalogger6;

import com.renviren.datalogger6.app.App;

public class DummyFtdiActivity extends BaseActivity {

    public static long attachTime = 0;
    
    @Override
    protected void onResume() {
        super.onResume();

        App.getInstance().cancelOnPause();

        finish();
    }
}
