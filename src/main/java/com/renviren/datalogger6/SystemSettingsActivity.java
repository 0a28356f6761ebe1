/*
 * Provides the datalogger's system settings screen. Its buttons lead to USB backup and restore of
 * the database and preferences, two-step factory and joint-report resets, a passcode-guarded
 * wireless settings entry, CAN keypad and CAN state screens, an SD card status screen and a UGSI
 * mode toggle. Optional rows start hidden in onCreateInternal and are revealed from feature
 * preferences and machine state; the wireless row is checked again on each resume. Button clicks
 * go through one onClick, and data-moving or destructive actions pass through yes/no dialogs
 * first. Backup runs in DataExportTask, which drives the shared progress views; restore and the
 * resets run in the dialog callback and report through an OK dialog.
 */
package com.renviren.datalogger6;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renviren.datalogger6.model.ProgressDelegate;
import com.renviren.datalogger6.model.ProgressDetails;
import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.FileUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.io.IOException;
import java.util.List;

/**
 * Acts as its own click listener for the buttons, so onClick tells views apart by their resource
 * id.
 */
public class SystemSettingsActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_USB_BACKUP = 9883;
    private int privateVersionTouches = 0;
    /**
     * Progress views shared by onCreateInternal, the backup confirmation callback and
     * DataExportTask; the layout stays hidden except while an export reports unfinished progress.
     */
    private LinearLayout progressLayout = null;
    private ProgressBar progressBar = null;
    private TextView progressTextView = null;
    /**
     * Optional rows; each is set GONE in onCreateInternal and made visible only when its feature
     * or machine condition holds.
     */
    private TableRow wirelessRow;
    private TableRow canKeypadRow;
    private TableRow canStateRow;
    private TableRow ugsiRow;
    private Button sdcardButton;
    private TextView ugsiActiveStateText;
    private Button ugsiButton;
    private Button privateVersion;
    private Button backupDataButton;
    private Button restoreDataButton;
    private Button factoryResetButton;
    private Button jointResetButton;
    private Button wirelessButton;
    private Button canKeypadButton;
    private Button canStateButton;

    /**
     * Only the right title-bar button is used, as Done; the left one is hidden and emptied.
     */
    @Override protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_system_settings);
        this.titleView.setText(R.string.system_settings);
        this.subtitleView.setText(R.string.edit_datalogger_system_settings);

        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
        buttonRight.setText(R.string.done);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(this);

        backupDataButton = findViewById(R.id.backupDataButton);
        // Each button gets a listener only when the layout provides it, while the rows and
        // progress views below are used without such a check, so the layout must contain them.
        if (backupDataButton != null){ backupDataButton.setOnClickListener(this); }

        restoreDataButton = findViewById(R.id.restoreDataButton);
        if (restoreDataButton != null){ restoreDataButton.setOnClickListener(this); }

        factoryResetButton = findViewById(R.id.factoryResetButton);
        if (factoryResetButton != null){ factoryResetButton.setOnClickListener(this); }
        jointResetButton = findViewById(R.id.jointResetButton);
        if (jointResetButton != null){ jointResetButton.setOnClickListener(this); }
        wirelessButton = findViewById(R.id.wirelessButton);
        if (wirelessButton != null){ wirelessButton.setOnClickListener(this); }
        canKeypadButton = findViewById(R.id.canKeypadButton);
        canStateButton = findViewById(R.id.canStateButton);
        if (canKeypadButton != null){ canKeypadButton.setOnClickListener(this); }
        if (canStateButton != null){ canStateButton.setOnClickListener(this); }
        wirelessRow = findViewById(R.id.wirelessRow);
        wirelessRow.setVisibility(View.GONE);
        canKeypadRow = findViewById(R.id.canKeypadRow);
        canKeypadRow.setVisibility(View.GONE);
        canStateRow = findViewById(R.id.canStateRow);
        canStateRow.setVisibility(View.GONE);
        ugsiRow = findViewById(R.id.ugsiRow);
        ugsiRow.setVisibility(View.GONE);

        ugsiActiveStateText = findViewById(R.id.ugsiActiveStateText);

        ugsiButton = findViewById(R.id.ugsiButton);
        sdcardButton = findViewById(R.id.sdcardButton);
        sdcardButton.setOnClickListener(this);
        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progressBar);
        progressTextView = findViewById(R.id.progressTextView);
        progressLayout.setVisibility(View.GONE);
        // The bar works as a 0 to 100 percentage scale; onProgressUpdate converts export counts
        // into this range.
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        Drawable customBar = getBaseContext().getDrawable(R.drawable.custom_progressbar);
        progressBar.setProgressDrawable(customBar);

        // When the UGSI feature preference is on, the button is enabled, its label reflects the
        // current mode and its clicks are handled; when off, the row stays hidden and the button
        // is disabled.
        if (ugsiRow != null && ugsiButton != null) {
            boolean ugsiEnabled = AppPrefs.isDlFeatureUgsiEnabled();
            if (ugsiEnabled) {
                ugsiRow.setVisibility(View.VISIBLE);
                ugsiButton.setEnabled(true);
                showUgsiState();
                ugsiButton.setOnClickListener(this);

            }else{
                ugsiRow.setVisibility(View.GONE);
                ugsiButton.setEnabled(false);
            }
        }
        // The CAN state row is shown only for next-generation machines; the CAN keypad row keeps
        // the hidden state set above.
        if (AppState.useNextgenMachine()){
            canStateRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-checks the network management feature on every resume, so enabling it elsewhere shows the
     * wireless row on return; nothing here hides the row again once shown.
     */
    @Override protected void onResumeInternal() {
        super.onResumeInternal();
        boolean wnmEnabled = AppPrefs.isDlFeatureNetworkManagementEnabled();
        if (wnmEnabled){
            wirelessRow.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void onPauseInternal() {
        super.onPauseInternal();
    }

    /**
     * Compares the clicked view's id against each button in turn; the first matching branch
     * handles it.
     */
    @Override public void onClick(View v) {
        if (v.getId() == this.buttonRight.getId()){
            finish();
        }
        else if (v.getId() == this.backupDataButton.getId()) {
            confirmDataBackup();
        }
        else if (v.getId() == this.restoreDataButton.getId()) {
            confirmDataRestore();
        }
        else if (v.getId() == this.factoryResetButton.getId()) {
            confirmFactoryReset1();
        }
        else if (v.getId() == this.jointResetButton.getId()) {
            confirmJointReset1();
        }
        else if (v.getId() == this.wirelessButton.getId()) {
            showWirelessSettingsDialog();
        }
        else if (v.getId() == this.canKeypadButton.getId()) {
            showCanKeypad();
        }
        else if (v.getId() == this.canStateButton.getId()) {
            showCanState();
        }
        else if (v.getId() == this.ugsiButton.getId()) {
            // Flips the stored UGSI mode, then refreshes the labels from the stored value so the
            // button and text follow the preference.
            boolean ugsiWasActive = AppPrefs.isUgsiMode();
            AppPrefs.setUgsiMode(!ugsiWasActive);
            showUgsiState();
        }
        else if (v.getId() == this.sdcardButton.getId()) {
            showSdcardStatus();
        }
    }

    /**
     * Opens the SD card status screen with a plain view intent; no result comes back here.
     */
    private void showSdcardStatus() {
        Intent intent = new Intent(this, SdcardStatusActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * The button names the action that would switch the mode and the text names the current mode,
     * e.g. when active the button reads Deactivate and the text Active.
     */
    private void showUgsiState() {
        boolean ugsiMode = AppPrefs.isUgsiMode();
        if (ugsiMode) {
            ugsiButton.setText("Deactivate");
            ugsiActiveStateText.setText("Active");
        }else{
            ugsiButton.setText("Activate");
            ugsiActiveStateText.setText("Inactive");
        }
    }

    /**
     * CAN keypad and CAN state screens are opened with a view intent and no extras.
     */
    protected void showCanKeypad() {
        Intent intent = new Intent(SystemSettingsActivity.this, CanKeypadActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    protected void showCanState() {
        Intent intent = new Intent(SystemSettingsActivity.this, CanStateActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    /**
     * Guards entry to WirelessSettingsActivity with a passcode. With a stored non-blank passcode,
     * the dialog asks for it once and hides the confirmation field. Otherwise it asks for a new
     * passcode twice and stores it before opening the screen.
     */
    protected void showWirelessSettingsDialog(){
        View layout = LayoutInflater.from(this).inflate(R.layout.wireless_input_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(layout);
        EditText passcode1 = layout.findViewById(R.id.passcode1);
        EditText passcode2 = layout.findViewById(R.id.passcode2);
        TextView textTitle = layout.findViewById(R.id.textTitle);
        LinearLayout confirmLayout = layout.findViewById(R.id.confirmLayout);
        final String pcode = AppPrefs.getNetworkManagementPasscode();
        final boolean isPassSet = ScUtils.isNonBlank(pcode);

        if (isPassSet){
            textTitle.setText(R.string.enter_passcode);
            confirmLayout.setVisibility(View.GONE);
        }else {
            textTitle.setText(R.string.create_new_passcode);
        }

        // Not cancelable, so only its buttons close it; an AlertDialog button also dismisses the
        // dialog after its listener runs, even when validation fails and a toast is shown, so the
        // user reopens it to retry.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog,int id) {

                        if (isPassSet){ // verify the entry
                            // The entry is compared as typed, without trimming, and must equal the
                            // stored passcode exactly.
                            String toVerify = passcode1.getText().toString();
                            if (ScUtils.isBlank(toVerify)){
                                toastThem(getString(R.string.please_enter_passcode));
                            }
                            else if (toVerify.compareTo(pcode) != 0){
                                toastThem(getString(R.string.passcode_not_valid));
                            }
                            else{
                                Intent intent = new Intent(SystemSettingsActivity.this, WirelessSettingsActivity.class);
                                intent.setAction(Intent.ACTION_VIEW);
                                startActivity(intent);
                            }
                        }
                        else{ // verify the entry twice to set the new passcode
                            // New passcode entries are trimmed first, so surrounding spaces
                            // neither count toward the length nor get stored.
                            String verifyEntry1 = passcode1.getText().toString().trim();
                            String verifyEntry2 = passcode2.getText().toString().trim();
                            if (ScUtils.isBlank(verifyEntry1)) {
                                toastThem(getString(R.string.please_enter_passcode));
                            }else if (ScUtils.isBlank(verifyEntry1) || !(verifyEntry1.length() >= 4 && verifyEntry1.length() <= 8)) {
                                toastThem(getString(R.string.passcode_length));
                            }else if (ScUtils.isBlank(verifyEntry2)) {
                                toastThem(getString(R.string.please_confirm_passcode));
                            }else {
                                // Both entries must match exactly; only then is the passcode saved
                                // and the wireless settings screen opened.
                                if (verifyEntry1.compareTo(verifyEntry2) == 0) {
                                    AppPrefs.setNetworkManagementPasscode(verifyEntry1);
                                    Intent intent = new Intent(SystemSettingsActivity.this, WirelessSettingsActivity.class);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    startActivity(intent);
                                } else {
                                    toastThem(getString(R.string.passcode_mismatch));
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Button styling is done on show because an AlertDialog creates its buttons only then, and
        // getButton returns null before that.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialog) {
                // setMargins takes pixels, so the buttons get 20 pixels on each side and no
                // vertical margin; the text size of 22 is in density-independent units.
                final int BUT_HORI = 20; final int BUT_VERT = 0;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(BUT_HORI, BUT_VERT, BUT_HORI, BUT_VERT);
                Drawable drawable = ContextCompat.getDrawable(SystemSettingsActivity.this, R.drawable.vector_greenbutton);
                AlertDialog tmpDialog = (AlertDialog) dialog;
                Button button_ok = tmpDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button_ok.setBackground(drawable);
                button_ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                button_ok.setTextColor(Color.WHITE);
                button_ok.setLayoutParams(params);
                Button button_cancel = tmpDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button_cancel.setBackground(drawable);
                button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                button_cancel.setTextColor(Color.WHITE);
                button_cancel.setLayoutParams(params);
                }
        });

        // Skips showing when the activity is already finishing, since the dialog window would be
        // attached to a closing activity.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * First of two confirmations for a factory reset; yes opens the second dialog, and no ends the
     * flow because confirmFactoryReset2 does nothing for false.
     */
    private void confirmFactoryReset1() {
        showDialogYesNo(R.string.confirm_factory_reset,
                R.string.confirm_factory_reset_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                confirmFactoryReset2(true);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                confirmFactoryReset2(false);
                                break;
                        }
                    }
                });
    }

    /**
     * Second confirmation; only its yes reaches onFactoryResetConfirmation with true, the only
     * value that acts.
     */
    private void confirmFactoryReset2(boolean doCarryOn) {
        if (doCarryOn) {
            showDialogYesNo(R.string.confirm_factory_reset,
                    R.string.confirm_factory_reset_message_2,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    onFactoryResetConfirmation(true);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    onFactoryResetConfirmation(false);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Drops the database first and clears preferences only if the drop succeeded, so a failed drop
     * leaves settings in place. Success is reported only when both steps succeed, and CAN logs are
     * deleted after the dialog in either case.
     */
    public void onFactoryResetConfirmation(boolean answer) {
        if (answer){
            boolean dbDropped = false;
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            try {
                // An IOException leaves dbDropped false, which skips the preference clear and
                // selects the not-successful message.
                dbDropped = databaseManager.dropDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean prefsCleared = false;
            if (dbDropped){
                prefsCleared = AppPrefs.clearPreferences();
            }
            showDialogOk(R.string.factory_reset, (dbDropped && prefsCleared) ? R.string.factory_reset_successful : R.string.factory_reset_not_successful);
            FileUtils.deleteCanLogs();
        }
    }

    /**
     * Same two-step confirmation as the factory reset, ending in onJointResetConfirmation.
     */
    private void confirmJointReset1() {
        showDialogYesNo(R.string.confirm_joint_reset,
                R.string.confirm_joint_reset_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                confirmJointReset2(true);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                confirmJointReset2(false);
                                break;
                        }
                    }
                });
    }

    private void confirmJointReset2(boolean doCarryOn) {
        if (doCarryOn) {
            showDialogYesNo(R.string.confirm_joint_reset,
                    R.string.confirm_joint_reset_message_2,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    onJointResetConfirmation(true);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    onJointResetConfirmation(false);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Deletes every joint report by id, then compares the summed delete results with the number of
     * ids listed.
     */
    public void onJointResetConfirmation(boolean answer) {
        if (answer){
            int deleteCount = 0;
            int totalCount = 0;
            try {
                List<Integer> ids = JointReportService.listAllIds();
                if (!ScUtils.isEmpty(ids)){
                    totalCount = ids.size();
                    for (Integer id:ids){
                        // A null id counts toward the total but is not deleted, which rules out
                        // the success message.
                        if (id != null){
                            deleteCount += JointReportService.delete(id, true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Total 0 gives the no-reports message; total 3 with a delete sum of 3 gives success;
            // total 3 with a sum of 2 gives not successful.
            showDialogOk(R.string.joint_reset,
                    (totalCount <= 0)
                            ? R.string.joint_reset_no_reports
                            : (totalCount > 0 && deleteCount == totalCount)
                            ? R.string.joint_reset_successful
                            : R.string.joint_reset_not_successful);
            // CAN logs are removed regardless of which message was chosen.
            FileUtils.deleteCanLogs();
        }
    }

    /**
     * Single confirmation before a restore; only yes starts the import.
     */
    private void confirmDataRestore() {
        showDialogYesNo(R.string.confirm_usb_restore,
                R.string.confirm_usb_restore_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                onDataRestoreConfirmation(true);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                onDataRestoreConfirmation(false);
                                break;
                        }
                    }
                });
    }

    /**
     * Restores the database and, only if that succeeds, the preferences. Each step counts as
     * successful only when it returns its specific success string, so null, any other string or an
     * IOException counts as failure.
     */
    public void onDataRestoreConfirmation(boolean answer) {
        if (answer){
            boolean dbOk = false;
            boolean prefsOk = false;
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            String backupResult = null;
            // From Android P on, restore reads through a USB mass storage device and needs one
            // attached; with none, both flags stay false and the generic failure message is shown.
            // Older versions use the plain import methods.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                if (FileUtils.getUsbMassStorageDevice() != null) {
                    try {
                        backupResult = databaseManager.importDatabaseUsingMSM();
                        dbOk = backupResult != null && backupResult.equals("com.renviren.datalogger6.DB_RESTORE_SUCCESS");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (dbOk) {
                        try {
                            backupResult = AppPrefs.importPreferencesUsingMSM();
                            prefsOk = backupResult != null && backupResult.equals("com.renviren.datalogger6.PREFS_RESTORE_SUCCESS");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else {
                try {
                    backupResult = databaseManager.importDatabase();
                    dbOk = backupResult != null && backupResult.equals("com.renviren.datalogger6.DB_RESTORE_SUCCESS");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (dbOk) {
                    try {
                        backupResult = AppPrefs.importPreferences();
                        prefsOk = backupResult != null && backupResult.equals("com.renviren.datalogger6.PREFS_RESTORE_SUCCESS");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Full success needs both the database and the preference step.
            boolean overallResult = dbOk && prefsOk;
            int displayTitle = (overallResult) ? R.string.restore_complete : R.string.restore_not_successful;
            int displayMessage = 0;
            if (overallResult){
                displayMessage = R.string.usb_restore_successful;
            }else{
                // backupResult holds the last string returned: the database result, or the
                // preference result if the database step succeeded. A backward result from either
                // selects the bad-version message; for example, a database DB_RESTORE_BACKWARD
                // leaves dbOk false, skips preferences and shows that message.
                boolean backwardVersion = backupResult != null
                        && (backupResult.equals("com.renviren.datalogger6.DB_RESTORE_BACKWARD")
                        || backupResult.equals("com.renviren.datalogger6.PREFS_RESTORE_BACKWARD"));
                displayMessage = (backwardVersion) ? R.string.usb_restore_not_successful_badversion : 0;
                if (displayMessage == 0){
                    displayMessage = R.string.usb_restore_not_successful;
                }
            }
            showDialogOk(displayTitle, displayMessage);
        }
    }

    /**
     * Confirms before starting the background export.
     */
    private void confirmDataBackup() {
        showDialogYesNo(R.string.confirm_usb_backup,
                R.string.confirm_usb_backup_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                onDataBackupConfirmation(true);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                onDataBackupConfirmation(false);
                                break;
                        }
                        // Runs after either answer; an export started by yes shows the layout
                        // again when it publishes unfinished progress.
                        progressLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * AsyncTask runs the export off the main thread and delivers its result to onPostExecute on
     * the main thread.
     */
    public void onDataBackupConfirmation(boolean answer) {
        if (answer){
            new DataExportTask().execute(this);
        }
    }

    /**
     * Only forwards to the base class; no request code is handled here.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Long toast used for the passcode validation messages.
     */
    private void toastThem(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Exports the database, then the preferences. The task is also the progress delegate passed to
     * the Android P and later database export, and it forwards each update through publishProgress
     * so the views change on the main thread.
     */
    private class DataExportTask extends AsyncTask<Object, ProgressDetails, Boolean> implements ProgressDelegate {
        @Override protected Boolean doInBackground(Object... objects) {
            boolean result1 = false;
            boolean result2 = false;
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            try {
                // Android P and later export through USB mass storage with progress reporting;
                // older versions call exportDatabase, which is given no delegate.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    result1 = databaseManager.exportDatabaseUsingMsm(this);
                }
                else {
                    result1 = databaseManager.exportDatabase();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Preferences are exported only after a successful database export, and the task
            // result is true only when both succeed.
            if (result1) {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                        result2 = AppPrefs.exportPreferencesUsingMsm();
                    }
                    else {
                        result2 = AppPrefs.exportPreferences();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result1 && result2;
        }

        /**
         * Turns counts into a percentage: 50 of 200 gives 25.0, shown as bar value 25 and text
         * "25%". A total of 0 or less shows 0% instead of dividing. The layout is visible while
         * incomplete and hidden once the details say complete.
         */
        @Override protected void onProgressUpdate(ProgressDetails... values) {
            super.onProgressUpdate(values);
            ProgressDetails details = values[0];
            long total = details.getTotalCount();
            long current = details.getCurrentCount();
            double percentage = 0;
            if (total > 0) {
                percentage = ((double) current / (double) total) * 100.0;
            }
            boolean complete = details.isComplete();
            progressLayout.setVisibility((complete) ? View.GONE : View.VISIBLE);
            // The int cast truncates, so 199 of 200 shows 99 rather than 100.
            progressBar.setProgress((int) percentage);
            progressTextView.setText(((int) percentage) + "%");
        }

        /**
         * Hides the progress views whatever the outcome. On Android P and later, a failure selects
         * the reinsert message instead of the general failure text.
         */
        @Override protected void onPostExecute(Boolean result) {
            progressLayout.setVisibility(View.GONE);
            int displayTitle = (result) ? R.string.backup_complete : R.string.backup_not_successful;
            int displayMessage = (result) ? R.string.usb_backup_successful : R.string.usb_backup_not_successful;
            if (!result && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                displayMessage = R.string.usb_backup_not_successful_reinsert;
            }
            showDialogOk(displayTitle, displayMessage);
        }

        /**
         * Called by the database export; publishProgress hands the details to onProgressUpdate on
         * the main thread.
         */
        @Override public void onProgress(ProgressDetails details) {
            publishProgress(details);
        }
    }
}
