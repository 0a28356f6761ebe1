/*
 * Shows live location fixes received through a broadcast listener and lets the user attach the
 * current position to a joint report. The intent must carry a positive "jointReportId" (checked
 * first) or "vaultReportId", otherwise the activity finishes. onResume binds the location service
 * and registers the listener, and onPause undoes both. The broadcast handler keeps the latest
 * latitude, longitude, provider, accuracy and satellite fix count in fields, which are copied into
 * a JointCoordinate on save. In local mode the coordinate is saved and the report is flagged for
 * resending. In vault mode the location is sent with a stored or newly requested token, and only
 * an accepted reply leads to the local save.
 */
package com.renviren.datalogger6;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.LocationListener;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.VaultSecurityToken;
import com.renviren.datalogger6.model.data.dao.JointCoordinate;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointCoordinateService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.VaultService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Calendar;

public class GpsActivity extends BaseActivity
    implements
        AsyncTaskDelegate,
        LocationListener {

    private static final String TAG = "GpsActivity";

    /**
     * Bound once in onCreateInternal and updated from broadcasts.
     */
    private TextView currentLatitudeText = null;
    private TextView currentLongitudeText = null;
    private TextView currentLocationText = null;
    private TextView providerText = null;
    private TextView accuracyText = null;
    private TextView satellitesText = null;
    private TextView addLocationResultText = null;
    private TextView vaultLocationResultText = null;
    private Button saveLocationButton = null;

    /**
     * At most one of these is set: vaultReportId is read only when the jointReportId extra is
     * missing or not positive.
     */
    private JointReport jointReport = null;
    private Integer vaultReportId = null;

    /**
     * Null until the first location broadcast; a value of 0.0 is also treated as having no fix.
     */
    private Double lastLatitude = null;
    private Double lastLongitude = null;
    private String provider = null;
    private Float accuracyValue = null;
    private Integer satelliteFixCount = null;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_gps);
        titleView.setText(R.string.joint_location);
        subtitleView.setText(R.string.tap_below_set_joint_location);
        buttonLeft.setText(R.string.back);
        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);

        // find views
        currentLatitudeText = (TextView) findViewById(R.id.currentLatitudeText);
        currentLongitudeText = (TextView) findViewById(R.id.currentLongitudeText);
        currentLocationText = (TextView) findViewById(R.id.currentLocationText);
        providerText = (TextView) findViewById(R.id.providerText);
        satellitesText = (TextView) findViewById(R.id.satellitesText);
        accuracyText = (TextView) findViewById(R.id.accuracyText);
        addLocationResultText = (TextView) findViewById(R.id.addLocationResultText);
        vaultLocationResultText = (TextView) findViewById(R.id.vaultLocationResultText);
        saveLocationButton = (Button) findViewById(R.id.saveLocationButton);

        // require either jointReportId or vaultReportId to link this location to
        Integer jointReportId = getIntent().getIntExtra("jointReportId", -1);
        if (jointReportId > 0) {
            jointReport = JointReportService.findById(jointReportId);
        } else {
            vaultReportId = getIntent().getIntExtra("vaultReportId", -1);
            // Non-positive ids become null, so later checks only need to test one state.
            if (vaultReportId <= 0) {
                vaultReportId = null;
            }
        }

        // ensure we have the joint report
        if (jointReport == null && (vaultReportId == null || vaultReportId <= 0)) {
            // finish() only schedules the close, and the lines below still run; they only touch
            // views.
            finish();
        }

        // field values
        if (vaultReportId != null && vaultReportId > 0) {
            vaultLocationResultText.setVisibility(View.VISIBLE);
        } else {
            vaultLocationResultText.setVisibility(View.GONE);
        }
        currentLatitudeText.setText("");
        currentLongitudeText.setText("");
        currentLocationText.setText("");
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        // The button stays disabled until a broadcast brings a fix with non-zero latitude and
        // longitude.
        saveLocationButton.setText(R.string.calculating_location);
        saveLocationButton.setEnabled(false);
        // Binds with the connection inherited from BaseActivity; the matching unbind is in
        // onPauseInternal.
        startLocationService(locationServiceConnection);
        // Registering routes location broadcasts to locationIntentReceived while the screen is in
        // the foreground.
        App.getInstance().getLocationBroadcastReceiver().registerListener(this);
    }

    @Override
    protected void onPauseInternal() {
        App.getInstance().getLocationBroadcastReceiver().unregisterListener(this);
        // unbindService throws if the connection is not bound, for example when binding failed, so
        // that error is swallowed to let pause continue.
        try {
            unbindService(locationServiceConnection);
        } catch (Exception e) {
            // ignore
        }
        super.onPauseInternal();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void saveLocationButtonClick(View v) {
        // This is the same non-zero test that enables the button, so a tap without a fix shows no
        // dialog.
        if (lastLatitude != null && lastLongitude != null && lastLatitude != 0.0 && lastLongitude != 0.0) {
            showDialogYesNo(R.string.confirm_location, R.string.add_location_report, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            onLocationConfirmation(true);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            onLocationConfirmation(false);
                            break;
                    }
                }
            });
        }
    }
    /**
     * A "no" answer does nothing. The coordinates are checked again because broadcasts can change
     * them while the dialog is open.
     */
    protected void onLocationConfirmation(boolean confirm) {
        if (confirm) {
            if (lastLatitude != null && lastLongitude != null && lastLatitude != 0.0 && lastLongitude != 0.0) {

                // sending to vault
                if (vaultReportId != null && vaultReportId > 0) {
                    // Shows the vault reply, and only a reply that begins with the app's localized
                    // "accepted" string leads to a local save.
                    AsyncTaskDelegate addLocationDelegate = new AsyncTaskDelegate() {
                        @Override
                        public void onTaskCompleted(Object result) {
                            String response = (String) result;
                            if (vaultLocationResultText != null) {
                                vaultLocationResultText.setText(response);
                            }

                            String accepted = App.getContext().getResources().getString(R.string.accepted);
                            // location sent okay, let's save joint coordinate locally
                            if (response != null && response.startsWith(accepted)) {
                                if (addLocationResultText != null) {
                                    addLocationResultText.setText(R.string.location_saved);
                                }
                                saveLocationButton.setEnabled(false);

                                // find our joint report
                                JointReport jointReport = JointReportService.findByVaultId(vaultReportId);

                                // save coordinate linked to our joint report
                                if (jointReport != null) {
                                    // resendVault is false because the vault has already taken
                                    // this location.
                                    saveJointCoordinate(jointReport, false);
                                }
                            }
                        }
                    };

                    // used when no token is stored yet: store the new token, then send the location
                    AsyncTaskDelegate securityTokenDelegate = new AsyncTaskDelegate() {
                        @Override
                        public void onTaskCompleted(Object object) {
                            // Only a result whose class is exactly VaultSecurityToken is used; any
                            // other result ends the flow with nothing sent.
                            if (object.getClass().equals(VaultSecurityToken.class)) {
                                VaultSecurityToken vaultSecurityToken = (VaultSecurityToken) object;
                                String token = vaultSecurityToken.getToken();
                                if (ScUtils.isNonBlank(token)) {
                                    // Storing the token with its user id lets later saves skip the
                                    // token request.
                                    AppPrefs.setVaultToken(token, vaultSecurityToken.getUserId());
                                    VaultService vs = new VaultService(addLocationDelegate);
                                    // The coordinates are read when the token arrives, not when
                                    // the user confirmed, so a newer fix may be sent.
                                    vs.addLocation(vaultReportId, lastLatitude, lastLongitude, token);
                                }
                            }
                        }
                    };
                    String token = AppPrefs.getVaultToken();
                    // With no stored token, a token is requested first and the location is sent
                    // from its callback; otherwise the location is sent at once.
                    if (token == null) {
                        VaultService vs = new VaultService(securityTokenDelegate);
                        vs.requestSecurityToken(AppPrefs.getVaultUserName(), AppPrefs.getVaultPassword());
                    } else {
                        VaultService vs = new VaultService(addLocationDelegate);
                        vs.addLocation(vaultReportId, lastLatitude, lastLongitude, token);
                    }
                }

                // saving locally
                else {
                    // save coordinate
                    saveJointCoordinate(jointReport, true);
                }
            }
        }
    }
    /**
     * Builds a coordinate from the latest fix fields and saves it. If the save throws, the stack
     * trace is printed and id stays 0, so the report is not touched. A positive id updates the
     * report, disables the button so the same fix cannot be saved twice, and shows the saved
     * message.
     */
    private void saveJointCoordinate(JointReport jointReport, boolean resendVault) {
        // save joint coordinate
        JointCoordinate jointCoordinate = new JointCoordinate();
        jointCoordinate.setJointId(jointReport.getId());
        jointCoordinate.setLatitude(lastLatitude);
        jointCoordinate.setLongitude(lastLongitude);
        jointCoordinate.setSatelliteFixCount(satelliteFixCount);
        jointCoordinate.setAccuracyValue(accuracyValue);
        jointCoordinate.setProvider(provider);
        // The create time is the current time in epoch milliseconds.
        jointCoordinate.setCreateTime(Calendar.getInstance().getTime().getTime());
        int id = 0;
        try {
            id = JointCoordinateService.save(jointCoordinate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (id > 0) {
            jointCoordinate.setId(id);
            // flag the joint report for resending to the vault
            if (resendVault) {
                jointReport.setResendVaultFlag(1);
            }
            JointReportService.save(jointReport);
            saveLocationButton.setEnabled(false);
            addLocationResultText.setText(R.string.location_saved);
        }
    }

    /**
     * The activity's own delegate callback is empty; vault results go to the anonymous delegates
     * in onLocationConfirmation.
     */
    @Override
    public void onTaskCompleted(Object object) {}

    @Override
    public void locationIntentReceived(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "com.renviren.datalogger6.location.LOCATION_UPDATE":
                    Bundle locationBundle = intent.getBundleExtra("bundle");
                    if (locationBundle != null) {
                        String currentLatitude = locationBundle.getString("currentLatitude");
                        String currentLongitude = locationBundle.getString("currentLongitude");
                        String currentLocation = locationBundle.getString("currentLocation");
                        // we update a member variable containing Double value of lastLat and lastLong
                        lastLatitude = locationBundle.getDouble("latitudeValue");
                        lastLongitude = locationBundle.getDouble("longitudeValue");

                        if (ScUtils.isNonBlank(currentLatitude)) {
                            currentLatitudeText.setText(currentLatitude);
                        }
                        if (ScUtils.isNonBlank(currentLongitude)) {
                            currentLongitudeText.setText(currentLongitude);
                        }
                        if (ScUtils.isNonBlank(currentLocation)) {
                            currentLocationText.setText(currentLocation);
                        }

                        // check if we have a location to enable Save Location button
                        if (lastLatitude != null && lastLongitude != null && lastLatitude != 0.0 && lastLongitude != 0.0) {
                            saveLocationButton.setText(R.string.save_location);
                            saveLocationButton.setEnabled(true);
                        } else {
                            saveLocationButton.setText(R.string.calculating_location);
                            saveLocationButton.setEnabled(false);
                        }
                    }
                    break;
                case "com.renviren.datalogger6.location.PROVIDER_UPDATE":
                    Bundle providerBundle = intent.getBundleExtra("bundle");
                    if (providerBundle != null) {
                        // The provider is kept even when blank; only the label update is guarded.
                        provider = providerBundle.getString("provider");
                        if (ScUtils.isNonBlank(provider)) {
                            providerText.setText(provider);
                        }
                    }
                    break;
                case "com.renviren.datalogger6.location.SATELLITE_UPDATE":
                    Bundle satelliteBundle = intent.getBundleExtra("bundle");
                    if (satelliteBundle != null) {
                        // getInt returns 0 for a missing key. The fix count is kept for the saved
                        // coordinate and shown in the label.
                        satelliteFixCount = satelliteBundle.getInt("satelliteFixCount");
                        Integer satelliteTotalCount = satelliteBundle.getInt("satelliteTotalCount");
                        satellitesText.setText(satelliteFixCount.toString());
                    }
                    break;
                case "com.renviren.datalogger6.location.ACCURACY_UPDATE":
                    // store the values for later
                    Bundle accuracyBundle = intent.getBundleExtra("bundle");
                    if (accuracyBundle != null) {
                        String accuracy = accuracyBundle.getString("accuracyString");
                        // The numeric accuracy is kept for the saved coordinate, while the label
                        // shows the formatted string only when it is not blank.
                        accuracyValue = accuracyBundle.getFloat("accuracyValue");
                        if (ScUtils.isNonBlank(accuracy)) {
                            accuracyText.setText(accuracy);
                        }
                    }
                    break;
            }
        }
    }
}
