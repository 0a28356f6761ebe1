package com.renviren.datalogger6;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.RemovableMediaService;
import com.renviren.datalogger6.app.SdcardListener;

/**
 * SdcardStatusActivity shows the user the status of the removable SD card.
 */
public class SdcardStatusActivity extends BaseActivity implements View.OnClickListener, SdcardListener {

    private TextView sdcardFound;
    private TextView sdcardBackupCount;
    private TextView sdcardReadyStatus;
    private TextView sdcardBackupStatus;
    private TextView sdcardFilesystem;
    private TextView sdcardPermission;
    private ImageView filesystemAlertImage;
    private TableRow filesystemAlertRow;
    private ImageView permissionAlertImage;
    private TableRow permissionRow;
    private Button storageSettingsButton;


    // RemovableMediaService set by the ServiceConnection:
    RemovableMediaService removableMediaService;
    private boolean isServiceBound = false;

    /**
     * onCreateInternal() is called only when the activity is first created.
     */
    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_sdcard_status);

        titleView.setText(R.string.sdcard_status);
        subtitleView.setText(R.string.sdcard_status_subtitle);
        buttonLeft.setText(R.string.back);
        buttonRight.setText("");
        buttonRight.setVisibility(View.GONE);
        buttonRight.setOnClickListener(this);

        sdcardFound = (TextView) findViewById(R.id.sdcardFound);
        sdcardBackupCount = (TextView) findViewById(R.id.sdcardBackupCount);
        sdcardReadyStatus = (TextView) findViewById(R.id.sdcardReadyStatus);
        sdcardBackupStatus = (TextView) findViewById(R.id.sdcardBackupStatus);
        sdcardFilesystem = (TextView) findViewById(R.id.sdcardFilesystem);
        sdcardPermission = (TextView) findViewById(R.id.sdcardPermission);
        storageSettingsButton = (Button) findViewById(R.id.storageSettingsButton);

        filesystemAlertImage = (ImageView) findViewById(R.id.filesystemAlertImage);
        permissionAlertImage = (ImageView) findViewById(R.id.permissionAlertImage);

        filesystemAlertRow = (TableRow) findViewById(R.id.filesystemAlertRow);
        permissionRow = (TableRow) findViewById(R.id.permissionRow);

        filesystemAlertImage.setVisibility(View.GONE);
        permissionAlertImage.setVisibility(View.GONE);
        filesystemAlertRow.setVisibility(View.GONE);
        permissionRow.setVisibility(View.GONE);

        // Set listeners to allow this component to open the settings activity
        // for applying Folder/File permissions:
        storageSettingsButton.setOnClickListener(this);
    }

    /**
     * onResume() is called each time the activity is in view.
     */
    @Override
    protected void onResumeInternal() {
        super.onResumeInternal();

        Intent serviceIntent = new Intent(this, RemovableMediaService.class);
        // The service is bound again on every resume. The status fields are filled later, when
        // onServiceConnected calls setupTabs, not here.
        isServiceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // This registration is paired with unregisterListener in onPauseInternal. While
        // registered, each media intent reaches sdcardIntentReceived.
        App.getInstance().getSdcardStatusReceiver().registerListener(this);

        // The storage-manager grant is read again on each resume, so the permission row updates
        // after the user comes back from system settings.
        checkPermissions();
    }

    /**
     * onPause() is called each time the activity is out of view.
     */
    @Override
    protected void onPauseInternal() {
        super.onPauseInternal();
        // Unbinding is attempted whenever bindService reported a binding. Any exception
        // from unbindService is swallowed, so onPauseInternal always goes on to unregister the
        // listener.
        try {
            if (isServiceBound) {
                unbindService(serviceConnection);
                isServiceBound = false;
            }
        } catch (Exception ex) {
            // ignore
        }

        App.getInstance().getSdcardStatusReceiver().unregisterListener(this);
    }

    /**
     * Called when a view has been clicked or pressed.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == buttonRight.getId()) {
            finish();
        } else if (view.getId() == storageSettingsButton.getId()) {
            confirmOpenSystemSettings();
        }
    }

    /**
     * Fills the status fields from the bound RemovableMediaService.
     *
     * @param intent
     *            may be null when initial loading this activity.
     */
    private void setupTabs(Intent intent) {
        checkPermissions();
        if (removableMediaService != null) {
            boolean externalSdAvailable = removableMediaService.hasExternalSD();
            // A null filesystem type becomes an empty string, so the equalsIgnoreCase checks below
            // cannot throw. An empty type is shown as normal.
            String sdCardFileSystem = removableMediaService.getFileSystemType(removableMediaService.getBackupPath());
            if (sdCardFileSystem == null) {
                sdCardFileSystem = "";
            }

            sdcardFound.setText(
                    externalSdAvailable ? R.string.yes : R.string.no);
            sdcardBackupCount.setText(String.valueOf(removableMediaService.getBackupFileCount()));
            sdcardReadyStatus.setText(
                    removableMediaService.isMounted() ? R.string.yes : R.string.no);
            sdcardBackupStatus.setText(
                    removableMediaService.isBackupInProgress() ? R.string.yes : R.string.no);
            if (externalSdAvailable) {
                // Only an ext4 filesystem gets the encrypted label. Any other type, including
                // empty, is labelled normal.
                sdcardFilesystem.setText(
                        sdCardFileSystem.equalsIgnoreCase("ext4") ? R.string.encrypted : R.string.normal);
            } else {
                sdcardFilesystem.setText("");
            }

            // The filesystem alert appears only when a card is present and its filesystem is ext4.
            if (externalSdAvailable && sdCardFileSystem.equalsIgnoreCase("ext4")) {
                filesystemAlertImage.setVisibility(View.VISIBLE);
                filesystemAlertRow.setVisibility(View.VISIBLE);
            } else {
                filesystemAlertImage.setVisibility(View.GONE);
                filesystemAlertRow.setVisibility(View.GONE);
            }
        } else {
            // With no service, the fields fall back to defaults. On R and later this also hides
            // the permission row that checkPermissions showed at the start of this method.
            sdcardFound.setText(R.string.no);
            sdcardBackupCount.setText(String.valueOf(0));
            sdcardReadyStatus.setText(R.string.no);
            sdcardBackupStatus.setText(R.string.no);
            sdcardFilesystem.setText(R.string.none);

            filesystemAlertImage.setVisibility(View.GONE);
            filesystemAlertRow.setVisibility(View.GONE);
            permissionRow.setVisibility(View.GONE);
        }
    }

    private void checkPermissions() {
        // isExternalStorageManager exists only from API 30 (R). Below that, the permission row
        // keeps the GONE state set in onCreateInternal.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            permissionRow.setVisibility(View.VISIBLE);
            boolean isManager = Environment.isExternalStorageManager();
            sdcardPermission.setText(isManager ? R.string.yes : R.string.no);
            // The alert icon shows only while all-files access is not granted.
            permissionAlertImage.setVisibility(isManager ? View.GONE : View.VISIBLE);
        }
    }

    private void confirmOpenSystemSettings() {
        showDialogYesNo(
                R.string.confirm_open_system_settings,
                getString(R.string.confirm_open_settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive and negative buttons are handled. Any other button
                        // value does nothing.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                onOpenStorageSettingsConfirmation(true);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                onOpenStorageSettingsConfirmation(false);
                                break;
                        }
                    }
                });
    }

    /**
     * @param isConfirmed - true if the user has opted to open up the settings; false if
     *                      the user has opted to not go to the settings.
     */
    public void onOpenStorageSettingsConfirmation(boolean isConfirmed) {
        if (isConfirmed) {
            // The general storage settings screen is the default. It is used below R, or when
            // all-files access is already granted.
            Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
            // On Android R, here is a specified deep link to starting this activity.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {

                if (!Environment.isExternalStorageManager()) {
                    try {
                        // The package URI opens the all-files access page for this package. If
                        // building or starting that intent fails, the code falls back to the system
                        // list of all apps that can request this access.
                        Uri uri = Uri.parse("package:com.renviren.datalogger6");
                        intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                    } catch (Exception ex) {
                        intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    }
                }
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivity(intent);
            }
        }
    }

    // *********************************************************
    // Service Stuff:
    // *********************************************************

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The flag is set before setupTabs runs, so a later pause will try to unbind.
            isServiceBound = true;
            // We've bound to RemovableMediaService, cast the IBinder and get the
            // service instance
            RemovableMediaService.MediaBinder typedBinder = (RemovableMediaService.MediaBinder) binder;
            removableMediaService = typedBinder.getService();

            setupTabs(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes setupTabs take its no-service branch and reset every
            // field.
            removableMediaService = null;
            setupTabs(null);
        }
    };

    /**
     * Called by the SD card status receiver when a media intent arrives;
     * refreshes the displayed status.
     */
    @Override
    public void sdcardIntentReceived(Context context, Intent intent) {
        // setupTabs does not read the intent. Every media intent triggers a full refresh from the
        // service.
        setupTabs(intent);
    }
}
