package com.renviren.datalogger6;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renviren.datalogger6.model.AppUpdateCheckResponse;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.data.service.UpdateWebService;
import com.renviren.datalogger6.util.ScUtils;

/**
 * Main Settings activity
 */
public class SettingsMain extends BaseActivity implements View.OnClickListener, AsyncTaskDelegate {

    private static final String TAG = "SettingsMain";

    /**
     * onCreateInternal() is called only when the activity is first created.
     */
    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_settings_main);

        titleView.setText(R.string.settings);
        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
        buttonRight.setText(R.string.done);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        TextView versionString = (TextView) findViewById(R.id.versionString);
        // pInfo stays null if the package lookup fails. In that case the version text keeps its
        // layout value.
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }

        if (pInfo != null) {
            int versionCode = pInfo.versionCode;
            // For example, versionName 1.4 with versionCode 12 shows as "1.4 (" + build_release
            // text + " 12)".
            versionString.setText(pInfo.versionName + " ("+ getString(R.string.build_release) +" "+ versionCode +")");
        }
    }

    /**
     * onPauseInternal() is called each time the activity is out of view.
     */
    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
    }

    /**
     * Called when a view has been clicked or pressed.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == buttonRight.getId()) {
            finish();
        }
    }

    /**
     * Called when a view has been clicked or pressed and user needs app settings.
     *
     * @param view
     *            the view clicked
     */
    public void appSettingsButtonClick(View view) {
        Intent intent = new Intent(SettingsMain.this, JointSettingsActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * Called when a view has been clicked or pressed and user needs vault settings.
     *
     * @param view
     *            the view clicked
     */
    public void vaultSettingsButtonClick(View view) {

        Intent intent = new Intent(SettingsMain.this, VaultSettingsActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * Called when a view has been clicked or pressed and user needs operator
     * selection settings.
     *
     * @param view
     *            the view clicked
     */
    public void operatorsButtonClick(View view) {
        Intent intent = new Intent(SettingsMain.this, OperatorManagementActivity.class);
        intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
        startActivity(intent);
    }

    /**
     * Called when a view has been clicked or pressed and user needs machine
     * selection settings.
     *
     * @param view
     *            the view clicked
     */
    public void machinesButtonClick(View view) {
        Intent intent = new Intent(SettingsMain.this, MyMachineManagementActivity.class);
        intent.setAction(Intent.ACTION_INSERT_OR_EDIT);
        startActivity(intent);
    }

    /**
     * Called when a view has been clicked or pressed and user needs software
     * update settings.
     *
     * @param view
     *            the view clicked
     */
    public void softwareUpdateButtonClick(View view) {

        // The check does not start a service through Android. The intent only carries the request
        // action into a directly constructed UpdateWebService.
        Intent intent = new Intent(this, UpdateWebService.class);
        intent.setAction("com.renviren.datalogger6.content.VERSION_REQUEST");
        UpdateWebService service = new UpdateWebService(this, cbManager);
        service.checkAppUpdateAvailable(intent);
    }

    /**
     * Called when a view has been clicked or pressed and user needs diagnostic
     * settings.
     *
     * @param view
     *            the view clicked
     */
    public void diagnosticsButtonClick(View view) {
        Intent intent = new Intent(SettingsMain.this, DiagnosticsActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * Called when a view has been clicked or pressed and user needs system
     * settings.
     *
     * @param view
     *            the view clicked
     */
    public void systemButtonClick(View view) {
        Intent intent = new Intent(SettingsMain.this, SystemSettingsActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    @Override
    public void onTaskCompleted(Object output) {
        // Only an exact AppUpdateCheckResponse is handled. Subclasses and any other output are
        // ignored without a message.
        if (output != null && output.getClass().equals(AppUpdateCheckResponse.class)) {

            try {

                AppUpdateCheckResponse appUpdateResponse = (AppUpdateCheckResponse) output;
                String action = appUpdateResponse.getAction();
                // UPDATE_EXCEPTION also needs a non-null software version. Without one, the
                // generic toast appears instead of the fail message.
                if (action != null && appUpdateResponse.getSoftwareVersion() != null) {
                    // An action that matches none of these cases gets no feedback.
                    switch (action) {
                        case "com.renviren.datalogger6.content.UPDATE_NOT_AVAILABLE":
                            Toast.makeText(this, getString(R.string.software_current), Toast.LENGTH_LONG).show();
                            break;
                        case "com.renviren.datalogger6.content.UPDATE_AVAILABLE":
                            String encodedUri = null;
                            String downloadPath = appUpdateResponse.getSoftwareVersion().getDownloadPath();
                            // The download path is appended straight after the host with no
                            // separator, so it must start with a slash. A blank path means no
                            // update screen opens and nothing is shown.
                            if (ScUtils.isNonBlank(downloadPath)) {
                                String host = getResources().getString(R.string.vault_host);
                                encodedUri = "https://"+host+downloadPath;
                            }
                            if (encodedUri != null) {
                                Intent intent = new Intent(SettingsMain.this, SoftwareUpdateActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.putExtra("appUri", encodedUri);
                                intent.putExtra("action", action);
                                startActivity(intent);
                            }
                            break;
                        case "com.renviren.datalogger6.content.UPDATE_EXCEPTION":
                            Toast.makeText(this, appUpdateResponse.getFailMessage(), Toast.LENGTH_LONG).show();
                            break;
                    }

                } else {
                    Toast.makeText(this, "no response was received", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "no response was received", Toast.LENGTH_LONG).show();
            }
        }
    }
}
