/*
 * Robolectric tests for the past-joints screens. setUp empties the app database, saves two reports
 * through saveReport, and attaches one setup photo to the first report. Each test opens screens
 * through start, which records every controller so that tearDown can close them. Work that
 * finishes later is waited for with until, which runs the main looper and moves its clock forward.
 * Dialogs are answered with clickDialog, which resets ShadowAlertDialog so that the next dialog
 * the code looks for is a new one. tearDown also clears the stick property and the USB manager so
 * that USB state does not carry over from one test to the next.
 */
package com.renviren.datalogger6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renviren.datalogger6.app.RemovableMediaService;
import com.renviren.datalogger6.model.SdcardJointContent;
import com.renviren.datalogger6.model.data.dao.JointNote;
import com.renviren.datalogger6.model.data.dao.JointPipeSize;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.JointSecondaryPipeSize;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;
import com.renviren.datalogger6.model.data.service.JointNoteService;
import com.renviren.datalogger6.model.data.service.JointPipeSizeService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.JointSecondaryPipeSizeService;
import com.renviren.datalogger6.model.data.service.JointSetupPhotoService;
import com.renviren.datalogger6.usb.UsbMassStorageManager;
import com.renviren.datalogger6.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import me.jahnen.libaums.UsbMassStorageDevice;

/**
 * The past-joints screens with two saved butt fusion reports: the device list, one report's
 * summary, chart and photos, editing it (note, GPS location, verification), exporting both to the
 * USB stick, and the backup that RemovableMediaService keeps on removable media.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {

    /**
     * Each test gets fresh folders for the stick and the card, and they are deleted when the test
     * ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Id that JointReportService.save returned for the Main Street report, joint 7.
     */
    private int first;
    /**
     * Id of the Gas Line report, joint 8.
     */
    private int second;
    /**
     * Every controller opened through start. A test that destroys a controller itself removes it
     * from this list first, so tearDown does not close it a second time.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Set only by startMediaService, so tearDown ends the service only in the test that started
     * it.
     */
    private RemovableMediaService mediaService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These permissions are granted up front, so screens that check phone state, location or
        // storage go ahead without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // SdcardJointContent is cleared here and again in tearDown, so each test starts with it
        // empty.
        SdcardJointContent.clear();
        // The app's database outlives a test here: only this test's reports are on the device.
        for (Integer id : JointReportService.listAllIds()) {
            JointReportService.delete(id, true);
        }
        // Joint 7 gets seven pressure samples and joint 8 gets three. saveReport spaces samples
        // 1000 ms apart, so the first chart runs from 0 to 6000 ms.
        first = saveReport("Main Street", "Pat Welder", 7, "M-42", new int[]{0, 30, 150, 40, 0, 160, 160});
        second = saveReport("Gas Line", "Sam Fuser", 8, "M-43", new int[]{0, 25, 120});
        // Only joint 7 has a photo, so its photo tab should show exactly one cell.
        JointSetupPhoto photo = new JointSetupPhoto();
        photo.setJointId(first);
        photo.setImage(new byte[]{1, 2, 3});
        photo.setDescription("heater plate");
        photo.setCreateTime(System.currentTimeMillis());
        JointSetupPhotoService.save(photo);
    }

    @After
    public void tearDown() {
        // Any failure is ignored so that a controller the test left paused or stopped does not
        // keep the others from closing.
        for (ActivityController<?> controller : activities) {
            try {
                controller.pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        if (mediaService != null) {
            // Ends the service that startMediaService started.
            mediaService.onDestroy();
        }
        SdcardJointContent.clear();
        // Without this reset the next test would still see a stick.
        // exportWithoutStickAsksToReinsertIt depends on there being no device.
        System.clearProperty(UsbMassStorageDevice.STICK_DIR_PROPERTY);
        UsbMassStorageManager.reInitInstance();
    }

    @Test
    public void deviceListShowsBothReportsAndOneOpensWithItsSummaryChartAndPhotos() throws Exception {
        JointReportListActivity list = start(JointReportListActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.listView);
        // Exactly two rows, because setUp deleted every other report.
        assertEquals(2, rows.getAdapter().getCount());
        List<String> jobs = new ArrayList<>();
        // The test does not assume a row order, so it collects the job names and finds each row
        // with indexOf.
        for (int i = 0; i < 2; i++) {
            jobs.add(((TextView) row(rows, i).findViewById(R.id.jobName)).getText().toString());
        }
        assertTrue(jobs.toString(), jobs.contains("Main Street") && jobs.contains("Gas Line"));
        // buttonRight is the export button that export() later presses.
        assertEquals(View.VISIBLE, list.findViewById(R.id.buttonRight).getVisibility());

        // Tapping the row of joint 7 opens its report for editing.
        View row = row(rows, jobs.indexOf("Main Street"));
        row.findViewById(R.id.jointReportRowLayout).performClick();
        // A click does not launch the next screen under Robolectric. The intent is only recorded,
        // so it is read here and started with start.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(JointReportActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, open.getAction());
        // The default of -1 makes a missing extra fail this check instead of matching an id.
        assertEquals(first, open.getIntExtra("jointReportId", -1));

        JointReportActivity report = start(JointReportActivity.class, open);
        assertEquals("7", text(report, R.id.rJointNumber));
        assertEquals("Main Street", text(report, R.id.rJobName));
        assertEquals("Pat Welder", text(report, R.id.rOperatorName));
        assertEquals("M-42", text(report, R.id.rMachineName));
        // This 7 comes from numberOfPlotPoints, which saveReport sets to pressures.length. It is
        // not the joint number, which is also 7.
        assertEquals("7", text(report, R.id.rDataPoints));
        // A butt joint has no fitting.
        assertEquals(View.GONE, report.findViewById(R.id.report_fusionfitting_layout).getVisibility());

        // Report, front end, open/close, summary chart and photos.
        assertEquals(5, ((TabLayout) report.findViewById(R.id.tab_layout)).getTabCount());
        // Tab 3 is the chart. It must plot exactly the seven values that saveReport wrote into
        // pressureArray.
        assertEquals(List.of(0, 30, 150, 40, 0, 160, 160), DataLoggingActivityTest.chartPressures(report, 3));

        ViewPager pager = report.findViewById(R.id.pager);
        // The pager jumps to the photo tab without animation. idle then lets the page build before
        // its grid is looked up.
        pager.setCurrentItem(4, false);
        idle();
        GridView photos = report.findViewById(R.id.photoGridView);
        assertEquals(1, photos.getAdapter().getCount());
        // A null convertView makes the adapter inflate a new cell.
        View cell = photos.getAdapter().getView(0, null, photos);
        assertEquals("heater plate", ((TextView) cell.findViewById(R.id.item_text)).getText().toString());
    }

    @Test
    public void noteAndLocationAddedInEditShowInSummaryAndVerifyingFlagsResend() throws Exception {
        // The test builds this controller itself because it pauses and restarts the report later.
        // It still goes into activities so tearDown closes it if the test fails early.
        Intent open = new Intent(app, JointReportActivity.class).setAction(Intent.ACTION_EDIT).putExtra("jointReportId", first);
        ActivityController<JointReportActivity> reportController = Robolectric.buildActivity(JointReportActivity.class, open);
        activities.add(reportController);
        JointReportActivity report = reportController.setup().get();
        idle();
        // No notes at first, so the single note counted later must come from the notes screen.
        assertEquals(0, ((ListView) report.findViewById(R.id.rNotesListView)).getAdapter().getCount());

        report.findViewById(R.id.buttonRight).performClick();
        Intent edit = shadowOf(report).getNextStartedActivity();
        assertEquals(JointEditActivity.class.getName(), edit.getComponent().getClassName());
        // The report is paused and stopped while the editor covers it, as the system would do. The
        // later restart().resume() then brings it back the way a user returning to it would.
        reportController.pause().stop();
        JointEditActivity editor = start(JointEditActivity.class, edit);

        // A note.
        editor.findViewById(R.id.jointNotesButton).performClick();
        JointNotesActivity notes = start(JointNotesActivity.class, shadowOf(editor).getNextStartedActivity());
        ((TextView) notes.findViewById(R.id.jointNotes)).setText("Bead looked even");
        notes.findViewById(R.id.buttonRight).performClick();
        // isFinishing shows that the save button closed the notes screen.
        assertTrue(notes.isFinishing());

        // GPS fixes for the joint: each shows on the GPS screen, and the last one is saved.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are both switched on, so the simulated fixes reach the GPS
        // screen.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        editor.findViewById(R.id.jointLocationButton).performClick();
        GpsActivity gps = start(GpsActivity.class, shadowOf(editor).getNextStartedActivity());
        // 41.25 is 41°15' and -81.75 is 81°45' W. The screen shows degrees, minutes and seconds,
        // with the seconds to three decimals.
        Location fix = gpsFix(41.25, -81.75, 0);
        // The fix is sent again each round because the screen may not yet be listening when the
        // first one arrives. The loop stops once saving is enabled.
        until("a fix on the GPS screen", () -> {
            shadowOf(locationManager).simulateLocation(fix);
        }, () -> gps.findViewById(R.id.saveLocationButton).isEnabled());
        assertEquals("41\u00B015'0.000\"N  81\u00B045'0.000\"W", text(gps, R.id.currentLocationText));
        // 5 s later, as the screen's bound service asks fixes every 2 s
        shadowOf(locationManager).simulateLocation(gpsFix(41.5, -81.7, 5));
        until("the second fix on the GPS screen", null,
                () -> text(gps, R.id.currentLocationText).equals("41\u00B030'0.000\"N  81\u00B042'0.000\"W"));
        gps.findViewById(R.id.saveLocationButton).performClick();
        // Confirms the save question.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.location_saved), text(gps, R.id.addLocationResultText));

        // Back on the report, its summary shows both.
        reportController.restart().resume();
        idle();
        ListView notesList = report.findViewById(R.id.rNotesListView);
        assertEquals(1, notesList.getAdapter().getCount());
        assertEquals("Bead looked even",
                ((TextView) notesList.getAdapter().getView(0, null, notesList).findViewById(R.id.noteTextView)).getText().toString());
        ListView locations = report.findViewById(R.id.rLocationListView);
        assertEquals(1, locations.getAdapter().getCount());
        assertEquals("41\u00B030'0.000\"N  81\u00B042'0.000\"W",
                ((TextView) locations.getAdapter().getView(0, null, locations).findViewById(R.id.coordinateTextView)).getText().toString());

        // Marking it verified flags the report for resending once the screen is left.
        JointReport saved = JointReportService.findById(first);
        saved.setResendVaultFlag(0);
        JointReportService.save(saved);
        // saveReport sets verifyReqdFlag to 1 and verifiedFlag to 0. The test expects the
        // verification block to show for such a report.
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_verification_layout).getVisibility());
        report.findViewById(R.id.verifyButton).performClick();
        assertEquals(app.getString(R.string.yes), text(report, R.id.rVerifiedText));
        reportController.pause().stop().destroy();
        // The report was already destroyed above, so it comes out of the list that tearDown
        // closes.
        activities.remove(reportController);
        JointReport after = JointReportService.findById(first);
        assertEquals(Integer.valueOf(1), after.getVerifiedFlag());
        assertEquals(Integer.valueOf(1), after.getResendVaultFlag());
    }

    @Test
    public void exportWritesBothReportsToTheStickNamedByTheFileNamingPattern() throws Exception {
        File stick = tmp.newFolder("stick");
        // STICK_DIR_PROPERTY points the mass storage device at the temporary folder. Its UsbDevice
        // is then registered as attached, and the true argument grants USB permission.
        System.setProperty(UsbMassStorageDevice.STICK_DIR_PROPERTY, stick.getAbsolutePath());
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(UsbMassStorageDevice.getMassStorageDevices(app)[0].getUsbDevice(), true);
        // Reinitialised after the device is added, so UsbMassStorageManager sees the stick.
        UsbMassStorageManager.reInitInstance();
        // Joint number, job name, then the date.
        AppPrefs.setPreferredFileNamingFormat("IbJb");

        JointReportListActivity list = start(JointReportListActivity.class, new Intent());
        export(list);
        // The export finishes later. clickDialog reset ShadowAlertDialog, so any showing dialog
        // here is the result dialog.
        until("export complete dialog", null, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.usb_export_successful), dialogMessage());

        List<String> names;
        // The walk goes into subfolders, and only the file names are compared.
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(stick.toPath())) {
            names = files.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
        // Both lists are sorted, so the check does not depend on which report was exported first.
        List<String> expected = new ArrayList<>(List.of(exportName(first, "Joint 7 Main Street "), exportName(second, "Joint 8 Gas Line ")));
        expected.sort(null);
        assertEquals(expected, names);
        // Progress shows two of two, meaning both reports were handled.
        assertEquals("2 / 2", text(list, R.id.progressTextView));

        // The report's log, opened from its summary, tells of the export.
        Intent open = new Intent(app, JointReportActivity.class).setAction(Intent.ACTION_EDIT).putExtra("jointReportId", first);
        JointReportActivity report = start(JointReportActivity.class, open);
        report.findViewById(R.id.vaultLogButton).performClick();
        JointReportLogActivity log = start(JointReportLogActivity.class, shadowOf(report).getNextStartedActivity());
        ListView entries = log.findViewById(R.id.listView);
        // Exactly one log entry: the export just made.
        assertEquals(1, entries.getAdapter().getCount());
        assertEquals(app.getString(R.string.export_complete),
                ((TextView) row(entries, 0).findViewById(R.id.logMessage)).getText().toString());
    }

    @Test
    public void exportWithoutStickAsksToReinsertIt() throws Exception {
        // tearDown cleared the stick property and no device is added here, so the export has no
        // stick to write to.
        JointReportListActivity list = start(JointReportListActivity.class, new Intent());
        export(list);
        until("export failed dialog", null, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.usb_export_not_successful_reinsert), dialogMessage());
    }

    @Test
    public void localExportKeepsTheOtherDocuments() throws Exception {
        // A file that was already in Documents must still exist after the local export.
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File letter = new File(documents, "letter.txt");
        documents.mkdirs();
        Files.write(letter.toPath(), new byte[]{1});

        JointReportListActivity list = start(JointReportListActivity.class, new Intent());
        list.findViewById(R.id.buttonRight).performClick();
        // localButton is chosen instead of flashButton, then the confirmation is accepted.
        list.findViewById(R.id.localButton).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        until("export complete dialog", null, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.local_export_successful), dialogMessage());
        assertTrue(letter.exists());
        // One file per report in the Joint Reports subfolder.
        assertEquals(2, new File(documents, "Joint Reports").list().length);
    }

    @Test
    public void backupTabListsReportsCopiedToRemovableMediaAndOneOpensWithItsNotes() throws Exception {
        // The note is saved before the service starts, so the backup copies it along with the
        // report.
        JointNote note = new JointNote();
        note.setJointId(first);
        note.setNote("Cold weather shelter used");
        note.setCreateTime(System.currentTimeMillis());
        JointNoteService.save(note);

        // A removable card: the app's external files dir lies on it.
        File card = tmp.newFolder("card");
        // ReflectionHelpers sets ShadowEnvironment's static EXTERNAL_FILES_DIR to the card folder.
        // The app folder under it is then marked removable.
        ReflectionHelpers.setStaticField(ShadowEnvironment.class, "EXTERNAL_FILES_DIR", card.toPath());
        ShadowEnvironment.setExternalStorageRemovable(new File(card, "Android/data/" + app.getPackageName()), true);

        // The main screen starts the media service; it finds the card and backs the reports up.
        startMediaService();
        File backups = new File(card, "Joint Reports");
        // The test also waits for isBackupInProgress to turn false, so the list is not read while
        // the backup is still running.
        until("two backups on the card", null, () -> backups.list() != null && backups.list().length == 2
                && !mediaService.isBackupInProgress());

        JointReportListActivity list = start(JointReportListActivity.class, new Intent());
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        // Three tabs. Index 1 is the backup list.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(1).select();
        until("backup rows", null, () -> {
            RecyclerView recycler = list.findViewById(R.id.jointreport_list);
            return recycler != null && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2;
        });
        RecyclerView recycler = list.findViewById(R.id.jointreport_list);
        // RecyclerView creates its child views only during layout, so it is measured and laid out
        // at 480 by 800 before its children are read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        View joint7 = null;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            // Rows are matched on the joint number, since their order is not assumed.
            if ("7".contentEquals(((TextView) child.findViewById(R.id.jointNumber)).getText())) {
                joint7 = child;
            }
        }
        assertNotNull(joint7);
        joint7.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SdcardReportActivity.class.getName(), open.getComponent().getClassName());

        SdcardReportActivity backup = start(SdcardReportActivity.class, open);
        // The backup summary fills in later, so the test waits for the job name to appear.
        until("backup summary", null, () -> "Main Street".contentEquals(((TextView) backup.findViewById(R.id.rJobName)).getText()));
        assertEquals("Pat Welder", text(backup, R.id.rOperatorName));
        ListView notes = backup.findViewById(R.id.rNotesListView);
        assertEquals(1, notes.getAdapter().getCount());
        assertEquals("Cold weather shelter used",
                ((TextView) notes.getAdapter().getView(0, null, notes).findViewById(R.id.noteTextView)).getText().toString());
    }

    // ---- the reports

    private static int saveReport(String job, String operator, int jointNumber, String machine, int[] pressures) {
        // Each report is as many minutes old as its joint number, so joint 7 and joint 8 get
        // different create times and different export names.
        long created = System.currentTimeMillis() - jointNumber * 60_000L;
        StringBuilder p = new StringBuilder();
        StringBuilder s = new StringBuilder();
        // The maximum starts at 0, so a list of only negative pressures would still give 0.
        int max = 0;
        // For {0, 25, 120} this builds pressures "0,25,120" and seconds "0,1000,2000". The maximum
        // comes out as 120; for joint 7 it is 160.
        for (int i = 0; i < pressures.length; i++) {
            p.append(i > 0 ? "," : "").append(pressures[i]);
            s.append(i > 0 ? "," : "").append(i * 1000);
            max = Math.max(max, pressures[i]);
        }
        JointReport report = new JointReport();
        report.setCreateTime(created);
        report.setProcessType("FUSION");
        report.setFusionType("BUTT");
        report.setFusionSpecification("BUTT_ASTM_F2620_20");
        report.setJobName(job);
        report.setOperatorName(operator);
        report.setJointNumber(jointNumber);
        report.setMachineId(machine);
        report.setMachineDescription("Big Iron");
        report.setJointLanguage("en");
        report.setWeatherConditions("");
        report.setPressureUnit("psi");
        report.setRecHeaterTempUnit("F");
        report.setPistonArea(4.71);
        report.setNumHeaterTemperatures(1);
        report.setRecOpenCloseTime(5);
        report.setMaxFusePressurePSI(170);
        // For joint 8 this gives {"pressureArray":[0,25,120],"secondsArray":[0,1000,2000]}.
        report.setPressureData("{\"pressureArray\":[" + p + "],\"secondsArray\":[" + s + "]}");
        report.setNumberOfPlotPoints(pressures.length);
        report.setAbsoluteMaxPressurePsi(max);
        report.setShiftStartTime(0L);
        report.setFuseStartTime(0L);
        report.setAbortFlag(0);
        report.setVerifyReqdFlag(1);
        report.setVerifiedFlag(0);
        report.setVaultId(0);
        report.setVaultFirstSent(0L);
        report.setVaultLastAttempt(0L);
        report.setVaultLastSent(0L);
        report.setResendVaultFlag(0);
        report.setJmFirstSent(0L);
        report.setJmLastAttempt(0L);
        report.setJmLastSent(0L);
        report.setResendJmFlag(0);
        // The id that save returns is used to link the pipe rows and is returned to the caller.
        int id = JointReportService.save(report);

        // The primary and secondary pipe sizes are identical.
        JointPipeSize pipe = new JointPipeSize();
        pipe.setJointId(id);
        pipe.setPipeSize(8.0);
        pipe.setPipeUnits("inchIPS");
        pipe.setPipeWt(11.0);
        pipe.setPipeWtUnit("DR");
        pipe.setMaterial("PE4710");
        pipe.setCreateTime(created);
        JointPipeSizeService.save(pipe);
        JointSecondaryPipeSize pipe2 = new JointSecondaryPipeSize();
        pipe2.setJointId(id);
        pipe2.setPipeSize(8.0);
        pipe2.setPipeUnits("inchIPS");
        pipe2.setPipeWt(11.0);
        pipe2.setPipeWtUnit("DR");
        pipe2.setMaterial("PE4710");
        pipe2.setCreateTime(created);
        JointSecondaryPipeSizeService.save(pipe2);
        return id;
    }

    private static String exportName(int id, String prefix) {
        // The create time is read back from the database, so the name uses the stored value.
        long created = JointReportService.findById(id).getCreateTime();
        // The result is the prefix, the date as yyyy-MM-dd, " at ", the time as HH-mm-ss, then a
        // dot and AppPrefs.getIdentity() as the extension. Both formats use the JVM's default time
        // zone.
        return prefix + new SimpleDateFormat("yyyy-MM-dd").format(created) + " at "
                + new SimpleDateFormat("HH-mm-ss").format(created) + "." + AppPrefs.getIdentity();
    }

    // ---- the screens

    /**
     * As the main screen does on a device, the removable media service is started.
     */
    private void startMediaService() {
        // The returned service is cast and kept so tearDown can end it. idle lets its posted work
        // run.
        mediaService = (RemovableMediaService) HostJobScheduler.start(new ComponentName(app, RemovableMediaService.class));
        idle();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        // setup takes the activity through create, start and resume. idle then runs what those
        // steps posted.
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /**
     * The export button of the device tab, the USB choice, then yes.
     */
    private void export(JointReportListActivity list) {
        list.findViewById(R.id.buttonRight).performClick();
        // The export layout must show before its buttons are pressed.
        assertEquals(View.VISIBLE, list.findViewById(R.id.exportLayout).getVisibility());
        list.findViewById(R.id.flashButton).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static void clickDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Fails with a NullPointerException if the dialog has no button of that kind.
        dialog.getButton(which).performClick();
        // After the reset, getLatestAlertDialog stays null until a new dialog appears. That is why
        // the until conditions check for null first.
        ShadowAlertDialog.reset();
        idle();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static View row(ListView list, int position) {
        // Inflates a fresh row with no recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private static Location gpsFix(double latitude, double longitude, int secondsLater) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy is 3 m.
        fix.setAccuracy(3.0f);
        // Both the wall time and the elapsed realtime move by the same offset, so a later fix
        // looks newer by both clocks.
        fix.setTime(System.currentTimeMillis() + secondsLater * 1000L);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + secondsLater * 1_000_000_000L);
        return fix;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, doing the given step each round, until the condition holds (10 s).
     */
    private static void until(String what, Runnable step, Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of real time. Each round runs the step, idles, and tests the
        // condition. It then sleeps 50 ms for background threads and moves the looper clock 500
        // ms, so delayed posts such as repeating location requests fall due.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            if (step != null) step.run();
            idle();
            if (condition.call()) return;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        // The message names what was awaited, so a timeout says which step stalled.
        throw new AssertionError("timed out waiting for " + what);
    }
}
