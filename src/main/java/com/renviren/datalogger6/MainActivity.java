/*
 * Home screen of the logger. It closes itself on devices whose stored manufacturer and build
 * fingerprint are not on a fixed list, routes all its buttons through one click handler, and
 * starts the location and removable-media services. Each resume refreshes the vault alert, the
 * joint report count and the UGSI icon. It also registers for vault status broadcasts, which are
 * unregistered on pause, asks UpdateWebService for an app update and sends pending reports through
 * VaultService. An update answer arrives in onTaskCompleted and opens the software update screen,
 * while updateUi swaps the logo to match the connected carriage model.
 */
package com.renviren.datalogger6;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.RemovableMediaService;
import com.renviren.datalogger6.app.VaultStatusListener;
import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.location.LoggerLocationService;
import com.renviren.datalogger6.model.AppUpdateCheckResponse;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.UpdateWebService;
import com.renviren.datalogger6.model.data.service.VaultService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.ScUtils;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, AsyncTaskDelegate, VaultStatusListener {
    private static final String TAG = "MainActivity";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * which screen returned; only VAULTSETTINGS_RESULT and APP_INSTALL_REQUEST get handling there.
     */
    private static final int VAULTSETTINGS_RESULT = 1;
    private static final int PASTJOINTS_RESULT = 2;
    private static final int APP_INSTALL_REQUEST = 99;

    private Button settingsButton = null;
    private Button pastJointsButton = null;
    private Button startLogButton = null;
    private ImageView vaultAlertImage = null;
    private ImageView imageViewLogo = null;

    private TextView jointReportCount = null;
    private LinearLayout jointReportCountLayout = null;
    private LinearLayout vaultAlertLayout = null;
    private ImageView imageViewUgsi = null;

    /**
     * Fallback logo, reloaded on every resume, that updateUi restores when no carriage-specific
     * image applies.
     */
    private Drawable defaultLogoImage = null;

    /**
     * Kept so onDestroy can stop the same service; they stay null until a service is started,
     * which on Android O and later happens only from onResumeInternal.
     */
    private Intent loggerLocationServiceIntent;
    private Intent removableMediaServiceIntent;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(com.renviren.datalogger6.R.layout.activity_main);

        settingsButton = (Button) findViewById(R.id.settingsButton);
        // Each listener is attached only if the inflated layout has that view, so a missing view
        // skips the listener instead of failing here.
        if(null != settingsButton) {
            settingsButton.setOnClickListener(this);
        }

        pastJointsButton = (Button) findViewById(R.id.pastJointsButton);
        if(null != pastJointsButton) {
            pastJointsButton.setOnClickListener(this);
        }

        startLogButton = (Button) findViewById(R.id.startLogButton);
        if(null != startLogButton) {
            startLogButton.setOnClickListener(this);
        }

        vaultAlertLayout = (LinearLayout) findViewById(R.id.vaultAlertLayout);
        if(null != vaultAlertLayout) {
            vaultAlertLayout.setOnClickListener(this);
        }

        vaultAlertImage = (ImageView) findViewById(R.id.vaultAlertImage);
        imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        imageViewUgsi = (ImageView) findViewById(R.id.imageViewUgsi);
        jointReportCount = (TextView) findViewById(R.id.jointReportCount);
        jointReportCountLayout = (LinearLayout) findViewById(R.id.jointReportCountLayout);
        if (jointReportCountLayout != null) {
            jointReportCountLayout.setOnClickListener(this);
        }

        String manufacturer = AppPrefs.getDeviceManufacturer();
        String fingerPrint = AppPrefs.getDeviceFingerprint();

        // The device passes only if the stored manufacturer matches one of three names (two
        // exactly, one as a substring, all case-insensitive) and the fingerprint equals one of two
        // exact builds or contains a marker substring; a null manufacturer or fingerprint fails
        // the check.
        boolean correctDevice = false;
        if (manufacturer != null && fingerPrint != null) {
            if ((manufacturer.equalsIgnoreCase("getac") || manufacturer.equalsIgnoreCase("asus") || (manufacturer.toLowerCase().contains("juniper")))) {
                if ((fingerPrint.equalsIgnoreCase("Getac/zx70/zx70:5.1.1/LMY47Z/user.builder.20160531.095103:user/release-keys")) ||
                        (fingerPrint.equalsIgnoreCase("google/razor/flo:5.1.1/LMY48T/2237560:user/release-keys")) ||
                        (fingerPrint.toLowerCase().contains("ms3a"))) {
                    correctDevice = true;
                }
            }
        }

        if (!correctDevice) {
            // The product name in the message comes from the configured identity: "dl7" gives the
            // DataLogger 7 name, any other identity the DataLogger 6 name.
            Toast.makeText(this, ((AppPrefs.getIdentity().equals("dl7") ? "DataLogger 7" : "DataLogger 6") + " cannot be installed on this device."), Toast.LENGTH_LONG).show();
            this.finish();
        }

        // Before Android O the services are started straight from onCreate; on O and later the
        // platform rejects starting a service from the background, so the start is left to
        // onResumeInternal, where the process importance is checked first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            loggerLocationServiceIntent = new Intent(getBaseContext(), LoggerLocationService.class);
            startService(loggerLocationServiceIntent);

            removableMediaServiceIntent = new Intent(getBaseContext(), RemovableMediaService.class);
            startService(removableMediaServiceIntent);
        }
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        defaultLogoImage = getDrawable(R.drawable.renviren_logo);

        // The null test on the location intent makes this block start the services at most once
        // per activity instance rather than on every resume.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && loggerLocationServiceIntent == null) {
            ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE) ;
            List<ActivityManager.RunningAppProcessInfo> runAppProcessList = activityManager.getRunningAppProcesses();

            if (runAppProcessList != null) {
                // Only the first entry of the running process list is examined; its importance
                // must be foreground or more important (a lower or equal number) for the services
                // to start.
                ActivityManager.RunningAppProcessInfo foregroundAppProcess = runAppProcessList.get(0);

                if (foregroundAppProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    loggerLocationServiceIntent = new Intent(getBaseContext(), LoggerLocationService.class);
                    startService(loggerLocationServiceIntent);

                    removableMediaServiceIntent = new Intent(getBaseContext(), RemovableMediaService.class);
                    startService(removableMediaServiceIntent);
                }
            }
        }

        // update vault connectivity status
        showVaultStatus();
        // update joint report count
        jointReportCount.setText(Long.valueOf(JointReportService.countAll()).toString());

        // show UGSI icon when enabled
        if (imageViewUgsi != null) {
            if (AppPrefs.isUgsiMode()) {
                imageViewUgsi.setVisibility(View.VISIBLE);
            } else {
                imageViewUgsi.setVisibility(View.GONE);
            }
        }

        // Registered here and removed in onPauseInternal, so vault broadcasts refresh the alert
        // only while this screen is in the foreground.
        App.getInstance().getVaultStatusReceiver().registerListener(this);

        // check for app update
        Intent intent = new Intent(this, UpdateWebService.class);
        intent.setAction("com.renviren.datalogger6.content.VERSION_REQUEST");
        // The activity passes itself, which implements AsyncTaskDelegate; onTaskCompleted below is
        // where an AppUpdateCheckResponse result is handled.
        UpdateWebService service = new UpdateWebService(this, cbManager);
        service.checkAppUpdateAvailable(intent);

        // send any pending reports to vault
        VaultService vaultService = new VaultService(this);
        // Runs on every resume, so each return to this screen triggers another attempt to send
        // reports.
        vaultService.sendReports();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
        App.getInstance().getVaultStatusReceiver().unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        // Only the location service is stopped here; the null check covers the O-and-later case
        // where onResumeInternal never started it.
        if (loggerLocationServiceIntent != null) {
            stopService(loggerLocationServiceIntent);
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view) {
        // Views are compared by id in this order and the first match wins; the logo branch can
        // only fire while updateUi has attached this listener to the logo.
        if (view.getId() == buttonRight.getId()) {
            Intent intent = new Intent(this, PressureActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (view.getId() == settingsButton.getId()) {
            Intent intent = new Intent(this, SettingsMain.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (view.getId() == pastJointsButton.getId()) {
            Intent intent = new Intent(this, JointReportListActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (view.getId() == vaultAlertLayout.getId()) {
            Intent intent = new Intent(this, VaultSettingsActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // Started for a result so onActivityResult can read the vault verification flag this
            // screen returns.
            startActivityForResult(intent, VAULTSETTINGS_RESULT);
        } else if (view.getId() == jointReportCountLayout.getId()) {
            Intent intent = new Intent(this, JointReportListActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // PASTJOINTS_RESULT has no branch in onActivityResult, so this differs from the
            // past-joints button only by being started for a result.
            startActivityForResult(intent, PASTJOINTS_RESULT);
        } else if (view.getId() == startLogButton.getId()) {
            Intent intent = new Intent(this, JobActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (view.getId() == imageViewLogo.getId()) {
            Intent intent = new Intent(this, IseriesMachineManagementActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // These menu ids are consumed with no action, so the selection stops here instead of
            // reaching the superclass.
            case R.id.settingsButton:
                return true;

            case R.id.pastJointsButton:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Install outcomes are only logged; RESULT_FIRST_USER is treated as a cancel by the user.
        if (requestCode == APP_INSTALL_REQUEST) {
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "Package Installation Success");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.e(TAG, "Package Installation Cancelled by USER");
            } else {
                Log.e(TAG, "Something went wrong - INSTALLATION FAILED");
            }
        } else if (requestCode == VAULTSETTINGS_RESULT) {
            if (data != null && resultCode == RESULT_OK) {
                // A result without the "vaultVerified" extra defaults to false, which stores the
                // vault as unreachable and makes the alert visible.
                AppPrefs.setLastKnownVaultConnectivity(data.getBooleanExtra("vaultVerified", false));
                showVaultStatus();
            }
        }
    }

    @Override
    protected boolean useSettings() {
        return false;
    }

    @Override
    protected boolean useNavbar() {
        return false;
    }

    @Override
    protected void updateUi() {
        super.updateUi();

        Drawable imageResourceId = null;
        Drawable currentResourceId = imageViewLogo.getDrawable();

        // A model-specific logo is chosen only when a next-gen machine is in use and a carriage
        // state is known; the 1200, Trifecta 412, Trifecta 618 and Tritan 560 codes all share the
        // i1200 image.
        if (AppState.useNextgenMachine()) {
            if ((null != cbManager) && (null != cbManager.getCarriageState())) {
                int modelId = cbManager.getCarriageState().getCarriageModelCode();

                if ((modelId == CarriageState.CARRIAGE_MODELTYPE_630_HF) || (modelId == CarriageState.CARRIAGE_MODELTYPE_630_MF)) {
                    imageResourceId = getDrawable(R.drawable.i630);
                } else if ((modelId == CarriageState.CARRIAGE_MODELTYPE_900_HF) || (modelId == CarriageState.CARRIAGE_MODELTYPE_900_MF)) {
                    imageResourceId = getDrawable(R.drawable.i900);
                } else if ((modelId == CarriageState.CARRIAGE_MODELTYPE_1200_HF) || (modelId == CarriageState.CARRIAGE_MODELTYPE_1200_MF)) {
                    imageResourceId = getDrawable(R.drawable.i1200);
                } else if ((modelId == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_HF) || (modelId == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_MF) || (modelId == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_412_LF)) {
                    imageResourceId = getDrawable(R.drawable.i1200);
                } else if ((modelId == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_HF) || (modelId == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_MF) || (modelId == CarriageState.CARRIAGE_MODELTYPE_TRIFECTA_618_LF)) {
                    imageResourceId = getDrawable(R.drawable.i1200);
                } else if (modelId == CarriageState.CARRIAGE_MODELTYPE_TRITAN560) {
                    imageResourceId = getDrawable(R.drawable.i1200);
                }
            }
        }

        // Worked cases: a matched model whose drawable differs from the shown one replaces it and
        // makes the logo clickable; an unmatched model (null image) or a logo with no drawable
        // resets to the default and removes the click handler; a matched image equal to the
        // current one leaves logo and listener unchanged.
        if ((imageResourceId != null) && (currentResourceId != null) && (!imageResourceId.equals(currentResourceId))) {
            imageViewLogo.setImageDrawable(imageResourceId);
            imageViewLogo.setOnClickListener(this);
        } else if ((imageResourceId == null) || (currentResourceId == null)) {
            imageViewLogo.setImageDrawable(defaultLogoImage);
            imageViewLogo.setOnClickListener(null);
        }
    }

    private void showVaultStatus() {
        // The alert is hidden when the stored last-known connectivity is true and shown otherwise,
        // so it reflects the saved preference rather than a live check.
        if (vaultAlertImage != null) {
            if (AppPrefs.getLastKnownVaultConnectivity()) {
                vaultAlertImage.setVisibility(View.GONE);
            } else {
                vaultAlertImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTaskCompleted(Object result) {
        // Exact class equality is used, so only a result whose class is exactly
        // AppUpdateCheckResponse is handled; any other result is ignored.
        if (result.getClass().equals(AppUpdateCheckResponse.class)) {
            try {
                AppUpdateCheckResponse response = (AppUpdateCheckResponse) result;
                String action = response.getAction();

                if (action != null) {
                    if (response.getSoftwareVersion() != null) {
                        switch (action) {
                            case "com.renviren.datalogger6.content.UPDATE_AVAILABLE":
                                String appPath = null;
                                String fullPath = response.getSoftwareVersion().getDownloadPath();

                                if (ScUtils.isNonBlank(fullPath)) {
                                    appPath = "https://" + getResources().getString(R.string.vault_host) + fullPath;
                                }

                                if (appPath != null) {
                                    Intent intent = new Intent(this, SoftwareUpdateActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);

                                    // The update screen receives the full URL as "appUri" and the
                                    // response action as "action".
                                    intent.putExtra("appUri", appPath);
                                    intent.putExtra("action", action);
                                    startActivity(intent);
                                }

                                break;

                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while handling the response is printed and swallowed, so the home
                // screen stays open.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void vaultIntentReceived(Context context, Intent intent) {
        // Each vault broadcast just rereads the stored connectivity preference to refresh the
        // alert image.
        showVaultStatus();
    }
}
