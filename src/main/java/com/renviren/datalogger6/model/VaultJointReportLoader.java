/*
 * An Android loader typed to deliver a vault JointDetail; loadInBackground returns null, so no
 * result object is produced.
 */
package com.renviren.datalogger6.model;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.renviren.datalogger6.model.data.vault.JointDetail;

public class VaultJointReportLoader extends AsyncTaskLoader<JointDetail> {

    public VaultJointReportLoader(Context context) {
        super(context);
    }

    @Override
    public JointDetail loadInBackground() {
        return null;
    }
}
