/*
 * Robolectric tests for the home and settings screens. Each test builds its screens with
 * Robolectric.buildActivity. When a screen starts another, open turns the recorded intent into a
 * running activity of the named class. Dialogs are answered with answer and read with
 * latestMessage. Work that finishes later is polled with await, which idles the main looper for up
 * to 30 s until its supplier returns something other than null. No tearDown is shown here, so the
 * home test counts reports relative to the number it finds first. The USB and diagnostics tests
 * undo their own setup in finally blocks.
 */
package com.renviren.datalogger6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.renviren.datalogger6.model.data.DBHelper;
import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.ExportReportsService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.VaultStandInRule;
import com.renviren.datalogger6.usb.UsbMassStorageManager;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.view.CustomSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import me.jahnen.libaums.UsbMassStorageDevice;

/**
 * The home screen, the settings hub and the settings screens as a user goes through them: the hub's
 * buttons, the pressure and temperature units, the language, the file-naming pattern, the USB
 * backup and restore of the database, the storage status, and the diagnostics upload to the Vault
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Gives the naming test and the USB test fresh folders that are removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void homeCountsTheReportsAndEachHubButtonOpensItsScreen() {
        // Reports saved earlier in this JVM may still be present, so the expected count is the
        // starting count plus 2.
        long before = JointReportService.countAll();
        saveReport(7);
        saveReport(8);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(String.valueOf(before + 2), ((TextView) home.findViewById(R.id.jointReportCount)).getText().toString());

        SettingsMain hub = Robolectric.buildActivity(SettingsMain.class).setup().get();
        // Two parallel arrays: buttons[i] must open screens[i].
        int[] buttons = {R.id.appSettingsButton, R.id.vaultSettingsButton, R.id.operatorsButton,
                R.id.machinesButton, R.id.diagnosticsButton, R.id.systemButton};
        Class<?>[] screens = {JointSettingsActivity.class, VaultSettingsActivity.class, OperatorManagementActivity.class,
                MyMachineManagementActivity.class, DiagnosticsActivity.class, SystemSettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            Activity opened = open(hub);
            assertEquals(screens[i], opened.getClass());
            // Checks that the opened screen did not close itself right away.
            assertTrue(opened.getClass().getSimpleName(), !opened.isFinishing());
        }
    }

    @Test
    public void barAndCelsiusChosenInTheirScreensShowOnTheSettings() {
        // The controller is kept so the screen can be paused and resumed after the unit choices.
        ActivityController<JointSettingsActivity> settings = Robolectric.buildActivity(JointSettingsActivity.class).setup();
        idle();
        JointSettingsActivity activity = settings.get();
        Button pressure = activity.findViewById(R.id.pressureUomButton);
        Button temperature = activity.findViewById(R.id.temperatureUomButton);
        // PSI is the starting label, before any unit is chosen.
        assertEquals("PSI", pressure.getText().toString());

        pressure.performClick();
        Activity unit = open(activity);
        unit.findViewById(R.id.barButton).performClick();
        unit.findViewById(R.id.buttonRight).performClick();
        // The save button closes the unit screen.
        assertTrue(unit.isFinishing());

        temperature.performClick();
        unit = open(activity);
        unit.findViewById(R.id.celsiusButton).performClick();
        unit.findViewById(R.id.buttonRight).performClick();

        // Pausing and resuming makes the settings screen show the new labels.
        settings.pause().resume();
        // Index 1 is bar.
        assertEquals(1, AppPrefs.getPreferredPressureUnitInx());
        assertEquals("BAR", pressure.getText().toString());
        assertEquals("\u00b0C", temperature.getText().toString());
        // The pressure in every screen's top bar follows too.
        String shown = ((TextView) activity.findViewById(R.id.currentPressurePsi)).getText().toString();
        assertTrue(shown, shown.endsWith(" bar"));
        // A unit screen opened again marks the kept choice.
        pressure.performClick();
        // A new unit screen reads the saved choice and marks bar as selected.
        assertTrue(open(activity).findViewById(R.id.barButton).isSelected());
    }

    @Test
    public void spanishChosenInLocaleScreenChangesTheSettingsTexts() {
        SettingsMain hub = Robolectric.buildActivity(SettingsMain.class).setup().get();
        assertEquals("Settings", ((TextView) hub.findViewById(R.id.titleView)).getText().toString());

        LocaleActivity locale = Robolectric.buildActivity(LocaleActivity.class).setup().get();
        locale.findViewById(R.id.spanishButton).performClick();
        // The save button is pressed after Spanish is chosen.
        locale.findViewById(R.id.buttonRight).performClick();

        // A new hub is built, so the Spanish texts are read from a screen created after the
        // change.
        hub = Robolectric.buildActivity(SettingsMain.class).setup().get();
        assertEquals("Ajustes", ((TextView) hub.findViewById(R.id.titleView)).getText().toString());
        assertEquals("Sistema", ((Button) hub.findViewById(R.id.systemButton)).getText().toString());
    }

    @Test
    public void fileNamingPatternNamesTheExportedReport() throws Exception {
        JointSettingsActivity activity = Robolectric.buildActivity(JointSettingsActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        activity.findViewById(R.id.customNamingButton).performClick();
        // Job, underscore, joint id, space; rows 3 and 4 left clear (N, n).
        ((CustomSpinner) activity.findViewById(R.id.spinner1a)).setSelection(2);
        ((CustomSpinner) activity.findViewById(R.id.spinner1b)).setSelection(3);
        ((CustomSpinner) activity.findViewById(R.id.spinner2a)).setSelection(4);
        ((CustomSpinner) activity.findViewById(R.id.spinner2b)).setSelection(1);
        idle();
        // idle lets the selection listeners save the pattern before it is read back.
        assertEquals("J_IbNnNn", AppPrefs.getPreferredFileNamingFormat());

        JointReport report = JointReportService.findById(saveReport(12));
        File dir = tmp.newFolder("Joint Reports");
        // The report is exported straight to the temporary folder through ExportReportsService,
        // without any screen.
        File exported = ExportReportsService.exportReport(report, dir).getExportedFile();
        assertNotNull(exported);
        // The name is checked against its format, not a fixed date, and must end in .dl6.
        assertTrue(exported.getName(), exported.getName().matches("Main Street_Joint 12 \\d{4}-\\d\\d-\\d\\d at \\d\\d-\\d\\d-\\d\\d\\.dl6"));
        assertTrue(exported.isFile());
    }

    @Test
    public void databaseBackedUpToTheStickBringsTheReportsBackAfterAJointReset() throws Exception {
        File stick = tmp.newFolder("stick");
        // The stick property and the USB manager are reset in finally, so other tests never see
        // this stick.
        System.setProperty(UsbMassStorageDevice.STICK_DIR_PROPERTY, stick.getAbsolutePath());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(
                    UsbMassStorageDevice.getMassStorageDevices(app)[0].getUsbDevice(), true);
            UsbMassStorageManager.reInitInstance();
            // Each test is a new start of the app, as on a device, where DatabaseManager's
            // singleton would not still hold the database of an earlier test in this JVM.
            Field instance = DatabaseManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // The nulled singleton is set up again with a new DBHelper.
            DatabaseManager.initializeInstance(new DBHelper());
            saveReport(3);
            saveReport(4);
            long saved = JointReportService.countAll();

            SystemSettingsActivity system = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
            system.findViewById(R.id.backupDataButton).performClick();
            // The confirmation text is kept, so await can tell when a different dialog has become
            // the latest one.
            String asked = latestMessage();
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(system.getString(R.string.usb_backup_successful),
                    await(() -> asked.equals(latestMessage()) ? null : latestMessage()));
            assertTrue(stick.list().length > 0);

            // The reset is only carried out after two positive answers. The count then drops to 0.
            system.findViewById(R.id.jointResetButton).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, JointReportService.countAll());

            system.findViewById(R.id.restoreDataButton).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            // The restore result is read right after the answer, without waiting.
            assertEquals(system.getString(R.string.usb_restore_successful), latestMessage());
            // The count after restore must match the count at the time of the backup.
            assertEquals(saved, JointReportService.countAll());
        } finally {
            System.clearProperty(UsbMassStorageDevice.STICK_DIR_PROPERTY);
            UsbMassStorageManager.reInitInstance();
        }
    }

    @Test
    public void storageStatusFromTheSystemSettingsShowsTheRemovableCard() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's external files dir lies on a removable card
        ShadowEnvironment.setExternalStorageRemovable(app.getExternalFilesDir(null), true);
        SystemSettingsActivity system = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        system.findViewById(R.id.sdcardButton).performClick();
        Activity status = open(system);
        assertEquals(SdcardStatusActivity.class, status.getClass());

        // the media service's poll finds the card
        String yes = status.getString(R.string.yes);
        TextView found = status.findViewById(R.id.sdcardFound);
        // The value returned is not used. await throws if the text does not read yes within 30 s.
        await(() -> yes.contentEquals(found.getText()) ? found : null);
        assertEquals(yes, ((TextView) status.findViewById(R.id.sdcardReadyStatus)).getText().toString());
    }

    @Test
    public void diagnosticsZipIsUploadedToTheVaultAndTheAnswerShown() throws Exception {
        VaultStandInRule standIn = new VaultStandInRule();
        // before and after are called directly, so VaultStandInRule applies only to this test.
        standIn.before();
        try {
            DiagnosticsActivity activity = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
            Button log = activity.findViewById(R.id.logButton);
            log.performClick();
            // The log button is enabled again when the upload is done. The latest toast then holds
            // the reply, which must be ACCEPTED.
            assertEquals("ACCEPTED", await(() -> log.isEnabled() ? ShadowToast.getTextOfLatestToast() : null));
            // listFiles returns null if the uploads folder does not exist, and the next check
            // catches that.
            File[] uploads = new File(VaultStandInRule.DIR, "uploads").listFiles((d, name) -> name.endsWith(".zip"));
            assertNotNull(uploads);
            assertTrue(uploads.length > 0);
        } finally {
            standIn.after();
        }
    }

    /** Opens, as the system would, the screen the given one started last. */
    private static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            // asSubclass throws ClassCastException if the started class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Unlike ReportScreensTest, this does not reset ShadowAlertDialog, so the answered dialog
     * stays the latest until another one appears.
     */
    private static void answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(which).performClick();
        idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog this returns null. A dialog without a message gives the text "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static int saveReport(int jointNumber) {
        JointReport report = new JointReport();
        report.setJointNumber(jointNumber);
        report.setJobName("Main Street");
        report.setOperatorName("Jo Operator");
        report.setFusionSpecification("ASTM F2620");
        report.setProcessType("FUSION");
        // Every report here gets the same fixed create time. The naming test only checks the
        // format of the date.
        report.setCreateTime(1700000000000L);
        report.setVaultId(0);
        report.setVaultFirstSent(0L);
        report.setVaultLastAttempt(0L);
        report.setVaultLastSent(0L);
        report.setResendVaultFlag(0);
        // Returns the id the database gave the report.
        return JointReportService.save(report);
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(Supplier<T> value) {
        // Unlike until in ReportScreensTest, this only idles and never moves the looper clock. It
        // polls every 20 ms for 30 s of real time.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            T v = value.get();
            if (v != null) return v;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no result within 30 s");
    }
}
