/*
 * Shows and controls the device's Wi-Fi, Bluetooth and location settings, storing each toggle
 * choice in AppPrefs and then pushing it to the device. Wi-Fi and Bluetooth are switched directly
 * through WifiManager and BluetoothAdapter, while location can only be changed by offering, in a
 * yes/no dialog, to open the system location settings. Status labels show the device's actual
 * state rather than the preference. They are refreshed in onResumeInternal and by
 * WirelessChangeReceiver, which is registered on resume and unregistered on pause. Separate
 * confirmation dialogs either clear the passcode and reset the three preferences, or deactivate
 * network management and close the screen.
 */
package com.renviren.datalogger6;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ScUtils;

/**
 * This class implements the wireless settings activity of the data logger app.
 * It displays the network management settings for editing and
 * saves the results to the shared application preferences.
 */
public class WirelessSettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WirelessSettingsActivity";

    private ToggleButton gpsButton;
    private WifiManager wifiManager;
    private ToggleButton wifiButton;
    private TextView wifiStatus;
    private TextView gpsStatus;
    private TextView bluetoothStatus;
    private ToggleButton bluetoothButton;
    private WirelessChangeReceiver wirelessChangeReceiver;
    private ConnectivityManager connectivityManager;
    private TextView wifiConnectionName;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_wireless_settings);

        // initialize the action bar
        titleView.setText(R.string.network_management);
        subtitleView.setText(R.string.edit_network_management_settings);
        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
        buttonRight.setText(R.string.done);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        // Both managers come from the application context; each later use checks them for null
        // before calling.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        wifiStatus = (TextView) findViewById(R.id.wifiStatus);
        wifiConnectionName = (TextView) findViewById(R.id.wifiConnectionName);
        wifiButton = (ToggleButton) findViewById(R.id.wifiButton);
        if (wifiButton != null) {
            wifiButton.setOnClickListener(this);
        }

        bluetoothStatus = (TextView) findViewById(R.id.bluetoothStatus);
        bluetoothButton = (ToggleButton) findViewById(R.id.bluetoothButton);
        if (bluetoothButton != null) {
            bluetoothButton.setOnClickListener(this);
        }

        gpsStatus = (TextView) findViewById(R.id.gpsStatus);
        gpsButton = (ToggleButton) findViewById(R.id.gpsButton);
        if (gpsButton != null) {
            gpsButton.setOnClickListener(this);
        }

        // Toggles start from the stored preferences. The selected state is the value onClick
        // flips, and checked is mirrored from it.
        wifiButton.setSelected(AppPrefs.getWifiEnabled());
        wifiButton.setChecked(wifiButton.isSelected());

        bluetoothButton.setSelected(AppPrefs.getBluetoothEnabled());
        bluetoothButton.setChecked(bluetoothButton.isSelected());

        gpsButton.setSelected(AppPrefs.getGpsEnabled());
        gpsButton.setChecked(gpsButton.isSelected());

        // Pushes the stored preferences to the device as soon as the screen opens; if the location
        // preference differs from the device's location state, updateGps shows the settings dialog
        // here.
        updateWifi();
        updateBluetooth();
        updateGps();

        // Created once here but registered only in onResumeInternal, so broadcasts are handled
        // only while the screen is resumed.
        wirelessChangeReceiver = new WirelessChangeReceiver();
    }

    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        // Refreshing on every resume picks up changes made while paused, such as a return from the
        // system location settings; updateGpsEnabledStatus also overwrites the stored location
        // preference with the device's actual state.
        updateWifiEnabledStatus();
        updateWifiConnectionStatus();
        updateBluetoothEnabledStatus();
        updateGpsEnabledStatus();

        IntentFilter wifiChangeFilter = new IntentFilter();
        wifiChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        wifiChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiChangeFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // One receiver handles all three actions and sorts them by action string in onReceive.
        AppUtils.registerReceiverOnce(this, wirelessChangeReceiver, wifiChangeFilter);
    }

    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
        // Pairs with the registration in onResumeInternal so the receiver is detached while
        // paused.
        AppUtils.unregisterReceiver(this, wirelessChangeReceiver);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == buttonRight.getId()) {
            finish();
        } else if (view.getId() == wifiButton.getId()) {
            // toggle the wifi button state
            wifiButton.setSelected(!wifiButton.isSelected());
            wifiButton.setChecked(wifiButton.isSelected());
            AppPrefs.setWifiEnabled(wifiButton.isSelected());
            updateWifi();
        } else if (view.getId() == bluetoothButton.getId()) {
            // toggle the bluetooth button state
            bluetoothButton.setSelected(!bluetoothButton.isSelected());
            bluetoothButton.setChecked(bluetoothButton.isSelected());
            AppPrefs.setBluetoothEnabled(bluetoothButton.isSelected());
            updateBluetooth();
        } else if (view.getId() == gpsButton.getId()) {
            // toggle the gps button state
            gpsButton.setSelected(!gpsButton.isSelected());
            gpsButton.setChecked(gpsButton.isSelected());
            AppPrefs.setGpsEnabled(gpsButton.isSelected());
            updateGps();
        }
    }

    private void updateWifiButton() {
        boolean wifiEnabled = false;
        if (wifiManager != null) {
            wifiEnabled = wifiManager.isWifiEnabled();
        }

        wifiButton.setSelectAllOnFocus(wifiEnabled);
        wifiStatus.setText(wifiEnabled ? "Enabled" : "Disabled");
    }

    /**
     * Shows the device's current Wi-Fi state, or Disabled when there is no WifiManager,
     * independently of the stored preference.
     */
    private void updateWifiEnabledStatus() {
        boolean wifiEnabled = false;
        if (wifiManager != null) {
            wifiEnabled = wifiManager.isWifiEnabled();
        }
        Log.i("wireless", "wifiEnabled: " + (wifiEnabled == true ? "true" : "false"));
        wifiStatus.setText(wifiEnabled ? "Enabled" : "Disabled");
    }

    private void updateWifiConnectionStatus() {
        // Starts empty so the label clears when there is no active network. The extra info is read
        // only when the active network is Wi-Fi.
        String currentSSID = "";
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                currentSSID = activeNetwork.getExtraInfo();
                if (ScUtils.isNonBlank(currentSSID)) {
                    // The extra info for a Wi-Fi network may be wrapped in double quotes, and
                    // every quote is removed, so "\"Lab\"" shows as Lab; a blank value is shown as
                    // it is.
                    currentSSID = currentSSID.replaceAll("\"", "");
                }
            }
        }
        wifiConnectionName.setText(currentSSID);
    }

    private void updateBluetoothEnabledStatus() {
        // With no Bluetooth adapter on the device, the label reads Disabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothEnabled = false;
        if (bluetoothAdapter != null) {
            bluetoothEnabled = bluetoothAdapter.isEnabled();
        }
        Log.i("bluetooth", "bluetoothEnabled: " + (bluetoothEnabled == true ? "true" : "false"));
        bluetoothStatus.setText(bluetoothEnabled ? "Enabled" : "Disabled");
    }

    private void updateGpsEnabledStatus() {
        boolean gpsEnabled = isLocationEnabled(this);
        Log.i("gps", "gpsEnabled: " + (gpsEnabled == true ? "true" : "false"));
        gpsStatus.setText(gpsEnabled ? "Enabled" : "Disabled");
        // The device's real location state replaces the stored preference. If the user declines
        // the settings dialog or changes location elsewhere, the toggle snaps back to what the
        // device actually does.
        AppPrefs.setGpsEnabled(gpsEnabled);
        gpsButton.setSelected(AppPrefs.getGpsEnabled());
        gpsButton.setChecked(gpsButton.isSelected());
    }

    /**
     * Applies the stored WiFi preference to the device.
     * @return the result of the WiFi state change, or true if there is no WiFi manager.
     */
    private boolean updateWifi() {
        if (wifiManager != null) {
            // Passes the stored preference straight to the device and returns its result, without
            // first checking whether Wi-Fi is already in that state.
            return wifiManager.setWifiEnabled(AppPrefs.getWifiEnabled());
        }

        return true;
    }

    /**
     * Applies the stored Bluetooth preference to the device adapter.
     */
    private boolean updateBluetooth() {
        // Returns the result of enable or disable when the adapter's state differs from the
        // preference, and true when the state already matches or the device has no adapter.
        boolean bluetoothEnabled = AppPrefs.getBluetoothEnabled();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            boolean isEnabled = bluetoothAdapter.isEnabled();
            if (bluetoothEnabled && !isEnabled) {
                return bluetoothAdapter.enable();
            } else if (!bluetoothEnabled && isEnabled) {
                return bluetoothAdapter.disable();
            } else {
                // already at the desired state
                return true;
            }
        }

        return true;
    }

    /**
     * Attempt to confirm the user would like to enable or disable the GPS if appropriate.
     * If so, navigate the user to the system location settings to allow the user to
     * change the setting.
     * @return always true.
     */
    private boolean updateGps() {
        boolean gpsEnabled = AppPrefs.getGpsEnabled();
        // Location cannot be switched from here, so a mismatch in either direction only offers the
        // system settings; when preference and device agree, no dialog is shown.
        boolean gpsIsEnabled = isLocationEnabled(this);
        if (gpsEnabled && !gpsIsEnabled) {
            confirmOpenSystemSettings("enablegps");
        } else if (!gpsEnabled && gpsIsEnabled) {
            confirmOpenSystemSettings("disablegps");
        }

        return true;
    }

    private void confirmOpenSystemSettings(String confirmationType) {
        if (confirmationType == null) {
            return;
        }

        // A type other than the two handled ones leaves the message empty and returns without a
        // dialog; a null type returns earlier, before the switch.
        String message = "";
        switch (confirmationType) {
            case "enablegps":
                message = "Would you like to open System Settings to enable Location Services?";
                break;
            case "disablegps":
                message = "Would you like to open System Settings to disable Location Services?";
                break;
        }

        if (ScUtils.isBlank(message)) {
            return;
        }

        showDialogYesNo(R.string.confirm_open_system_settings, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        // Both answers dismiss the dialog before handing off the choice; other
                        // button codes are ignored here.
                        onOpenSystemSettingsConfirmation(true);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        onOpenSystemSettingsConfirmation(false);
                        break;
                }
            }
        });
    }

    public void onOpenSystemSettingsConfirmation(boolean confirm) {
        // On yes, the system location screen opens and onResumeInternal refreshes the status on
        // return; on no, the preference and toggle are reset to the device's actual location
        // state.
        if (confirm) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } else {
            updateGpsEnabledStatus();
        }
    }

    private boolean isLocationEnabled(Context context) {
        // From KitKat, the location mode setting is read and any mode other than off counts as
        // enabled, while a missing setting counts as disabled. Older releases count location as on
        // when the allowed-providers list is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return (mode != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public void clearPasscodeButtonClick(View view) {
        // Asks for confirmation first; the work happens in onClearPasscodeConfirmation.
        confirmClearPasscode();
    }

    private void confirmClearPasscode() {
        showDialogYesNo(R.string.confirm_clear_passcode, R.string.confirm_clear_passcode_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        onClearPasscodeConfirmation(true);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        onClearPasscodeConfirmation(false);
                        break;
                }
            }
        });
    }

    public void deactivateNetworkManagementConfirmation(View view) {
        // Asks for confirmation first; the work happens in
        // onDeactivateNetworkManagementConfirmation.
        confirmDeactivateNetworkManagement();
    }

    private void confirmDeactivateNetworkManagement() {
        showDialogYesNo(R.string.confirm_deactivate_network_management, R.string.confirm_deactivate_network_management_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        onDeactivateNetworkManagementConfirmation(true);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        onDeactivateNetworkManagementConfirmation(false);
                        break;
                }
            }
        });
    }

    public void onClearPasscodeConfirmation(boolean confirm) {
        if (confirm) {
            // Besides clearing the passcode, the reset stores Wi-Fi on, location on and Bluetooth
            // off, updates the three toggles and applies Wi-Fi and Bluetooth to the device.
            // Location is not passed to updateGps, so no settings dialog follows.
            AppPrefs.setNetworkManagementPasscode("");
            AppPrefs.setWifiEnabled(true);
            AppPrefs.setGpsEnabled(true);
            AppPrefs.setBluetoothEnabled(false);
            wifiButton.setSelected(AppPrefs.getWifiEnabled());
            wifiButton.setChecked(AppPrefs.getWifiEnabled());
            bluetoothButton.setSelected(AppPrefs.getBluetoothEnabled());
            bluetoothButton.setChecked(AppPrefs.getBluetoothEnabled());
            gpsButton.setSelected(AppPrefs.getGpsEnabled());
            gpsButton.setChecked(AppPrefs.getGpsEnabled());
            updateWifi();
            updateBluetooth();
        }
    }

    public void onDeactivateNetworkManagementConfirmation(boolean confirm) {
        if (confirm) {
            // Runs the same reset as clearing the passcode, which has just stored Wi-Fi as
            // enabled. Only when the Wi-Fi preference reads enabled afterwards does it call
            // clearCachedDlFeatureNetworkManagement and close the screen.
            onClearPasscodeConfirmation(true);
            if (AppPrefs.getWifiEnabled()) {
                AppPrefs.clearCachedDlFeatureNetworkManagement();
                finish();
            }
        }
    }

    /**
     * An inner class so it can call the activity's status methods; each action refreshes only its
     * own label.
     */
    public class WirelessChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            // check if the WiFi enabled state of the device changed
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra reads as -1. Only the settled enabled and disabled states
                // refresh the label, so the enabling and disabling transitions are skipped.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
                    updateWifiEnabledStatus();
                }
            }

            // check if the network connection of the device changed
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                updateWifiConnectionStatus();
            }

            // check if the Bluetooth state of the device changed
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Any Bluetooth state change, transitional ones included, rereads the adapter.
                updateBluetoothEnabledStatus();
            }
        }
    }
}
