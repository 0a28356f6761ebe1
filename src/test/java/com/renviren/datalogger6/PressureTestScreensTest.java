/*
 * Drives the pressure-test screens under Robolectric by clicking their views and handing each
 * started Intent to a newly built activity, so one screen's outcome becomes the next screen's
 * input. The screens mostly share their choices through AppPrefs (specification, medium,
 * PtestDetails, pipe size), which the tests either preset or read back. Each controller built by
 * start is recorded in activities, so resume can find it and tearDown can shut it down. The full
 * run feeds pressure lines into a temporary file that the serial device reads through system
 * properties, then checks the saved JointReport, the JointPressureTest and the report screen.
 */
package com.renviren.datalogger6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;


import com.felhr.usbserial.UsbSerialDevice;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.model.PtestDetails;
import com.renviren.datalogger6.model.data.dao.JointPressureTest;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.JointPressureTestService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
import com.renviren.datalogger6.model.data.service.PtestMediumService;
import com.renviren.datalogger6.model.data.service.PtestSpecificationService;
import com.renviren.datalogger6.usb.UsbSerialService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A pressure test set up the way a new user does it: the job screen in pressure-test mode, the
 * specification and medium, the test details, the installers and the installation, then the
 * setup, pipe and review screens and a run logged from the serial pressure transducer, ending in
 * the report. The CAN run of a pressure test is DataLoggingActivityTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class PressureTestScreensTest {

    /**
     * Gives each test fresh files and deletes them afterwards; plugInTransducer creates the
     * transducer's input and output files here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, used for permission grants, string lookups, the USB system
     * service and broadcasts.
     */
    private Application app;
    /**
     * Set only by plugInTransducer, so transducerReads must run after it; transducerReads appends
     * the transducer's reading lines to this file.
     */
    private File fromTransducer;
    /**
     * Each controller that start builds, in build order, so resume can match a live activity to
     * its controller and tearDown can close them all.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These permissions are granted before any activity is built in a test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Puts every test in pressure-test mode by storing the id of the process type found by the
        // name PTEST.
        AppPrefs.setProcessTypeID(ProcessTypeService.findByName("PTEST").getId());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : activities) {
            // A controller whose activity has already finished may throw while it is paused or
            // stopped; the catch keeps the remaining controllers and the cleanup below running.
            try {
                controller.pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        // Stops the services started through HostJobScheduler, such as the UsbSerialService that
        // plugInTransducer fetches.
        HostJobScheduler.stopServices();
        // System properties are global to the JVM, so without clearing them the temporary file
        // paths would carry over into the next test.
        System.clearProperty(UsbSerialDevice.PROPERTY_INPUT);
        System.clearProperty(UsbSerialDevice.PROPERTY_OUTPUT);
        // plugInTransducer sets both flags to true; they are reset so later tests start without
        // the serial sensor.
        AppState.setSerialCapable(false);
        AppState.setUseSerialSensor(false);
    }

    @Test
    public void pressureTestJobLeadsToSpecificationAndMedium() {
        AppPrefs.setJobName("Tower C");
        // The saved operator's name becomes the primary installer shown on the job screen, which
        // is what the next-but-one assert reads.
        AppPrefs.setOperatorID(DataLoggingActivityTest.saveOperator("Kim Fitter", "OP-9"));
        JobActivity job = start(JobActivity.class, null);
        assertEquals(View.VISIBLE, job.findViewById(R.id.jobPtestLayout).getVisibility());
        assertEquals("Kim Fitter", text(job, R.id.ptestInstallerName));
        click(job, R.id.buttonRight);
        PtestProcessActivity process = startNext(job, PtestProcessActivity.class, null);
        // The medium can't be picked until a specification has been chosen.
        assertFalse(process.findViewById(R.id.testMediumButton).isEnabled());

        // The spec list is the database's; a tap marks the spec, Next returns.
        chooseFrom(process, R.id.specificationButton, PtestSpecActivity.class, "ISO 15874-1:2013");
        assertEquals("ISO 15874-1:2013", text(process, R.id.specName));
        assertTrue(process.findViewById(R.id.testMediumButton).isEnabled());
        chooseFrom(process, R.id.testMediumButton, PtestMediumActivity.class, "COMPRESSED AIR");
        assertEquals("COMPRESSED AIR", text(process, R.id.testMediumName));
        // The pickers show display names, while AppPrefs holds the stored names: the row "ISO
        // 15874-1:2013" is stored as ISO_15874_2013, and "COMPRESSED AIR" as AIR.
        assertEquals("ISO_15874_2013", AppPrefs.getPtestSpecification().getSpecName());
        assertEquals("AIR", AppPrefs.getPtestMedium().getMediumName());

        // A hydrostatic test is done with water: the medium follows the spec and is locked.
        chooseFrom(process, R.id.specificationButton, PtestSpecActivity.class, "ASTM F2164-13 HYDROSTATIC");
        assertEquals("WATER", text(process, R.id.testMediumName));
        assertFalse(process.findViewById(R.id.testMediumButton).isEnabled());
        assertEquals("WATER", AppPrefs.getPtestMedium().getMediumName());

        click(process, R.id.buttonRight);
        // With both a specification and a medium set, Next raises no refusal dialog, and the
        // details screen is started.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        startNext(process, PtestDetailsActivity.class, null);
    }

    @Test
    public void testDetailsEnteredOnTheirScreensShowOnTheForm() {
        // Built without a parent, so the form reads all of its values from AppPrefs.
        PtestDetailsActivity form = start(PtestDetailsActivity.class, null);
        // Arguments after the type extra come in field-id and text pairs; address1 is padded with
        // spaces so that trimming can be checked below.
        enter(form, R.id.buildingButton, "building", R.id.buildingName, "Tower C", R.id.address1, " 12 Elm St ",
                R.id.city, "Akron", R.id.state, "OH", R.id.zipcode, "44301");
        enter(form, R.id.ownerButton, "owner", R.id.ownerName, "Acme Holdings");
        enter(form, R.id.floorsButton, "floors", R.id.floors, "6");
        enter(form, R.id.typeButton, "projecttype", R.id.projectType, "Hospital");
        enter(form, R.id.applButton, "applications", R.id.applications, "Potable water");
        resume(form);

        assertEquals("Tower C", text(form, R.id.buildingText));
        assertEquals("Acme Holdings", text(form, R.id.ownerText));
        assertEquals("6", text(form, R.id.floorsText));
        assertEquals("Hospital", text(form, R.id.typeText));
        assertEquals("Potable water", text(form, R.id.applText));
        // Each screen saved only its own fields, trimmed.
        PtestDetails details = AppPrefs.getPtestDetails();
        assertEquals("12 Elm St", details.getAddress1());
        assertEquals("44301", details.getZipcode());

        // The fields reopen with what was saved.
        click(form, R.id.buildingButton);
        // The building screen opens again with the type extra "building", and its city field is
        // refilled with the "Akron" saved earlier.
        PtestInputActivity building = startNext(form, PtestInputActivity.class, "building");
        assertEquals("Akron", ((EditText) building.findViewById(R.id.city)).getText().toString());

        // Next on the details form goes on to the installation screen.
        click(form, R.id.buttonRight);
        startNext(form, PtestInstallationActivity.class, null);
    }

    @Test
    public void additionalInstallersAreEnteredFromTheJobScreen() {
        AppPrefs.setJobName("Tower C");
        AppPrefs.setOperatorID(DataLoggingActivityTest.saveOperator("Kim Fitter", "OP-9"));
        JobActivity job = start(JobActivity.class, null);

        click(job, R.id.ptestInstallersButton);
        PtestInputActivity installers = startNext(job, PtestInputActivity.class, "installers");
        type(installers, R.id.installer1, "Ann Lee");
        // installer2 and installer4 are left blank, and Bo Park is padded, so that both
        // blank-skipping and trimming are checked.
        type(installers, R.id.installer3, " Bo Park ");
        type(installers, R.id.installer5, "Cy Dunn");
        click(installers, R.id.buttonRight);
        // Delivers the input screen's result to the job screen and resumes it, so it redraws the
        // joined names.
        returnTo(job, installers);

        // Blank fields are left out.
        assertEquals("Ann Lee, Bo Park, Cy Dunn", text(job, R.id.ptestInstallerNames));
        // The additional installers are kept apart from the primary installer, which is still the
        // operator's name.
        assertEquals("Kim Fitter", AppPrefs.getPtestDetails().getInstaller());

        // Reopened, the names fill the fields from the first.
        click(job, R.id.ptestInstallersButton);
        installers = startNext(job, PtestInputActivity.class, "installers");
        // Worked case: names typed into fields 1, 3 and 5 come back compacted into fields 1, 2 and
        // 3, so Bo Park moves from field 3 to field 2 and field 4 is empty.
        assertEquals("Bo Park", ((EditText) installers.findViewById(R.id.installer2)).getText().toString());
        assertEquals("Cy Dunn", ((EditText) installers.findViewById(R.id.installer3)).getText().toString());
        assertEquals("", ((EditText) installers.findViewById(R.id.installer4)).getText().toString());
    }

    @Test
    public void installationTakesSystemPressureTemperatureAndPiping() {
        PtestInstallationActivity installation = start(PtestInstallationActivity.class, null);

        click(installation, R.id.pressureButton);
        PressureEntryActivity pressure = startNext(installation, PressureEntryActivity.class, null);
        // The pressure screen is opened with the phase extra "ptestsysop", which is the phase it
        // is asserted to receive here.
        assertEquals("ptestsysop", pressure.getIntent().getStringExtra("pressurePhase"));
        // Keypad presses 8 then 0 enter 80, which is stored as getSysPsi below.
        keys(pressure, R.id.btnNum8Id, R.id.btnNum0Id);
        click(pressure, R.id.buttonRight);
        returnTo(installation, pressure);

        click(installation, R.id.temperatureButton);
        TemperatureActivity temperature = startNext(installation, TemperatureActivity.class, null);
        assertEquals("ptestsysop", temperature.getIntent().getStringExtra("temperatureType"));
        // With no preferred unit set, the keys 1, 2, 0 give 120, which is stored unchanged as
        // getSysTempF.
        keys(temperature, R.id.btnNum1Id, R.id.btnNum2Id, R.id.btnNum0Id);
        click(temperature, R.id.buttonRight);
        returnTo(installation, temperature);

        // The details are read right after the tap, because click has already run the main looper.
        click(installation, R.id.copperButton);
        PtestDetails details = AppPrefs.getPtestDetails();
        assertEquals(Integer.valueOf(80), details.getSysPsi());
        assertEquals(Integer.valueOf(120), details.getSysTempF());
        assertTrue(details.isHasCopper());
        assertFalse(details.isHasDomRecirc());
        assertTrue(((ToggleButton) installation.findViewById(R.id.copperButton)).isChecked());
        assertTrue(text(installation, R.id.pressureText).startsWith("80"));
        assertTrue(text(installation, R.id.temperatureText).startsWith("120"));

        // A second tap takes it back.
        click(installation, R.id.copperButton);
        assertFalse(AppPrefs.getPtestDetails().isHasCopper());
        assertFalse(((ToggleButton) installation.findViewById(R.id.copperButton)).isChecked());

        click(installation, R.id.buttonRight);
        // Next is only checked by the intent it starts; no SetupPhotoActivity is built here.
        assertEquals(SetupPhotoActivity.class.getName(), shadowOf(installation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCelsiusSystemTemperatureIsStoredAsTheNearestWholeFahrenheit() {
        // The preferred unit is set before the screen is built, so the keypad value is taken as
        // Celsius.
        AppPrefs.setPreferredTemperatureUnit("\u00B0C");
        PtestInstallationActivity installation = start(PtestInstallationActivity.class, null);

        click(installation, R.id.temperatureButton);
        TemperatureActivity temperature = startNext(installation, TemperatureActivity.class, null);
        // The keys 2 and 1 enter 21; the stored 70 shows the result is rounded to the nearest
        // degree, not cut down to 69.
        keys(temperature, R.id.btnNum2Id, R.id.btnNum1Id);
        click(temperature, R.id.buttonRight);

        // 21 °C is 69.8 °F.
        assertEquals(Integer.valueOf(70), AppPrefs.getPtestDetails().getSysTempF());
    }

    @Test
    public void runFromInstallationWithTheTransducerEndsInReportShowingTheTest() throws Exception {
        // Runs first, so CbManager and the serial service already hold the transducer before any
        // screen is built.
        plugInTransducer();
        AppPrefs.setJobName("Tower C");
        AppPrefs.setOperatorID(DataLoggingActivityTest.saveOperator("Kim Fitter", "OP-9"));
        // Test number 7 becomes the report's joint number and shows as "7" on the report screen.
        AppPrefs.setPtestNumber(7);
        // The specification and medium are set by database id instead of through the pickers.
        AppPrefs.setPtestSpecID(PtestSpecificationService.findByName("ISO_15874_2013").getId());
        AppPrefs.setPtestMediumID(PtestMediumService.findByName("AIR").getId());
        // What the details, installer and installation screens stored.
        PtestDetails details = AppPrefs.getPtestDetails();
        details.setInstaller("Kim Fitter");
        details.setInstallers("Ann Lee, Bo Park");
        details.setBuildingName("Tower C");
        details.setOwnerName("Acme Holdings");
        details.setFloors("6");
        details.setProjectType("Hospital");
        details.setApplications("Potable water");
        details.setSysPsi(80);
        details.setSysTempF(120);
        // Recirculation is set and copper never is, which gives the report's "Yes" and "No"
        // further down.
        details.setHasDomRecirc(true);
        // The edited details are stored back, so the screens and the saved test read these values
        // from AppPrefs.
        AppPrefs.setPtestDetails(details);

        // Installation, setup photos and ambient conditions lead to the pipe.
        PtestInstallationActivity installation = start(PtestInstallationActivity.class, null);
        click(installation, R.id.buttonRight);
        SetupPhotoActivity photos = startNext(installation, SetupPhotoActivity.class, null);
        click(photos, R.id.buttonRight);
        AmbientConditionsActivity ambient = startNext(photos, AmbientConditionsActivity.class, null);
        click(ambient, R.id.buttonRight);
        PipeActivity pipe = startNext(ambient, PipeActivity.class, null);
        // The pipe size is stored while PipeActivity is already up, so resume makes it read the
        // size; without a size, Next is refused, as requiredEntriesLeftEmptyAreRefused shows.
        AppPrefs.setPipeSize(DataLoggingActivityTest.pipe(3.0, 11.0));
        resume(pipe);
        click(pipe, R.id.buttonRight);
        ReviewActivity review = startNext(pipe, ReviewActivity.class, null);
        // In pressure-test mode the review screen shows the specification row, with the display
        // name.
        assertEquals(View.VISIBLE, review.findViewById(R.id.ptestSpecRow).getVisibility());
        assertEquals("ISO 15874-1:2013", text(review, R.id.ptestSpecText));

        // A reading of 0 before Start makes the logged curve begin at 0, which the last assert
        // checks with curve.get(0).
        transducerReads(0);
        click(review, R.id.startButton);
        DataLoggingActivity logging = startNext(review, DataLoggingActivity.class, null);

        // Pressurised, held, a little lost, then stopped.
        transducerReads(150);
        // Lets logging run at 150 before the pressure drops to 146.
        DataLoggingActivityTest.idle(10);
        transducerReads(146);
        DataLoggingActivityTest.idle(5);
        // Next ends logging; the screen finishes and starts the notes screen with the saved
        // report's id.
        click(logging, R.id.buttonRight);
        assertTrue(logging.isFinishing());
        Intent notes = shadowOf(logging).getNextStartedActivity();
        assertEquals(JointNotesActivity.class.getName(), notes.getComponent().getClassName());
        // The default of -1 is returned only when the extra is missing.
        int jointReportId = notes.getIntExtra("jointReportId", -1);

        JointReport report = JointReportService.findById(jointReportId);
        assertEquals("PTEST", report.getProcessType());
        assertEquals(Integer.valueOf(7), report.getJointNumber());
        // The absolute maximum is the peak of 150, not the last reading of 146.
        assertEquals(150, report.getAbsoluteMaxPressurePsi().intValue());
        // The test details and choices from AppPrefs are saved with the joint in a
        // JointPressureTest found by the report id.
        JointPressureTest test = JointPressureTestService.findByJointId(jointReportId);
        assertEquals("ISO_15874_2013", test.getPtestSpecification());
        assertEquals("AIR", test.getMedium());
        assertEquals("Ann Lee, Bo Park", test.getInstallers());
        assertEquals("Hospital", test.getProjectType());
        assertEquals(Integer.valueOf(80), test.getSysPsi());
        assertEquals(Integer.valueOf(120), test.getSysTempF());

        // The summary shows the test as it was set up, the charts its curve.
        JointReportActivity reportActivity = openReport(jointReportId);
        assertEquals("ISO 15874-1:2013", text(reportActivity, R.id.rPtestSpec));
        assertEquals("COMPRESSED AIR", text(reportActivity, R.id.rPtestMedium));
        assertEquals("7", text(reportActivity, R.id.rPtestNumber));
        assertEquals("Kim Fitter", text(reportActivity, R.id.rPtestInstallerName));
        assertEquals("Ann Lee, Bo Park", text(reportActivity, R.id.rPtestInstallerNames));
        assertEquals("Tower C", text(reportActivity, R.id.rPtestBuilding));
        assertEquals("Acme Holdings", text(reportActivity, R.id.rPtestOwner));
        assertEquals("6", text(reportActivity, R.id.rPtestFloors));
        assertEquals("Hospital", text(reportActivity, R.id.rPtestType));
        assertEquals("Potable water", text(reportActivity, R.id.rPtestApplication));
        assertTrue(text(reportActivity, R.id.rPtestSysPressure).startsWith("80"));
        assertTrue(text(reportActivity, R.id.rPtestSysTemp).startsWith("120"));
        assertEquals("No", text(reportActivity, R.id.rPtestCopper));
        assertEquals("Yes", text(reportActivity, R.id.rPtestRecirc));
        assertTrue(text(reportActivity, R.id.rPipeSize).startsWith("3 "));
        // The pressures plotted on the report's chart; there should be one per stored plot point.
        List<Integer> curve = DataLoggingActivityTest.chartPressures(reportActivity, 1);
        assertEquals(report.getNumberOfPlotPoints().intValue(), curve.size());
        // Worked check: the curve starts at 0, reaches 150 at index held, which must be above 0,
        // and 146 appears at or after held, so the order 0, 150, 146 holds; the message prints the
        // whole curve on failure.
        int held = curve.indexOf(150);
        assertTrue(curve.toString(), curve.get(0) == 0 && held > 0 && curve.subList(held, curve.size()).contains(146));
    }

    @Test
    public void requiredEntriesLeftEmptyAreRefused() {
        // The job screen wants a project name, then a primary installer.
        JobActivity job = start(JobActivity.class, null);
        // No job name is set yet, so the first refusal is about the project name; with a name but
        // no operator, the second is about the primary installer.
        click(job, R.id.buttonRight);
        assertRefused(job, R.string.enter_project_name);
        AppPrefs.setJobName("Tower C");
        click(job, R.id.buttonRight);
        assertRefused(job, R.string.enter_primary_installer);

        // The process screen wants a specification, then a medium.
        PtestProcessActivity process = start(PtestProcessActivity.class, null);
        click(process, R.id.buttonRight);
        assertRefused(process, R.string.please_select_ptest_specification);
        // A specification is set directly, so the second refusal is about the missing medium.
        AppPrefs.setPtestSpecID(PtestSpecificationService.findByName("OTHER").getId());
        click(process, R.id.buttonRight);
        assertRefused(process, R.string.please_select_ptest_medium);

        // The pipe screen wants a pipe size.
        PipeActivity pipe = start(PipeActivity.class, null);
        // No pipe size is stored, so Next is refused.
        click(pipe, R.id.buttonRight);
        assertRefused(pipe, R.string.please_enter_pipe_size);
    }

    // ---- screens

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent is passed on when given, so extras reach getIntent(); otherwise Robolectric
        // builds a default intent for the class.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        // Recorded before setup, so tearDown still reaches a controller even if setup throws.
        activities.add(controller);
        // setup runs create, start, postCreate, resume and visible, in that order.
        T activity = controller.setup().get();
        // Runs the work posted during setup, such as loads and redraws, before the caller reads
        // any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The screen the given one started next, of the given type (and "type" extra when given),
     * brought up.
     */
    private <T extends Activity> T startNext(Activity from, Class<T> type, String typeExtra) {
        // getNextStartedActivity takes the intent out of the shadow's queue, so each started
        // intent is consumed once, and a later call sees only newer starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        if (typeExtra != null) {
            // PtestInputActivity is opened from several rows; the "type" extra, such as "building"
            // or "installers", tells those openings apart.
            assertEquals(typeExtra, next.getStringExtra("type"));
        }
        // The new screen is built from the very intent that was started, so it receives the same
        // extras as on a device.
        return start(type, next);
    }

    /**
     * The child screen has finished: its result goes back and the parent resumes, as on the
     * device.
     */
    private void returnTo(Activity parent, Activity child) {
        // The child must have finished; until then its result code and data are not final.
        assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
        // receiveResult matches the child's intent to the launch that started it and calls the
        // parent's onActivityResult with the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        resume(parent);
    }

    private void resume(Activity activity) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                // Pausing and then resuming replays what happens as a child screen covers the
                // parent and leaves, so onResume can reread AppPrefs; only the controller owning
                // this activity is touched.
                controller.pause().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a picker from the button, taps the row showing the given text, and comes back with
     * Next.
     */
    private void chooseFrom(Activity parent, int buttonId, Class<? extends Activity> pickerType, String row) {
        click(parent, buttonId);
        Activity picker = startNext(parent, pickerType, null);
        ListView list = picker.findViewById(R.id.listView);
        // Creates the list's child views without a layout pass, so the rows can be searched.
        shadowOf(list).populateItems();
        Button tapped = null;
        // There is no break, so if two rows carry the same text, the last one is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            Button button = list.getChildAt(i).findViewById(R.id.itemButton);
            if (row.equals(button.getText().toString())) {
                tapped = button;
            }
        }
        assertNotNull(row + " not listed", tapped);
        tapped.performClick();
        // The rows are rebuilt after the tap so that they reflect the new selection.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            Button button = list.getChildAt(i).findViewById(R.id.itemButton);
            // Every row must be selected exactly when its text is the chosen one, so one tap
            // leaves a single marked row; the message names the row that fails.
            assertEquals(button.getText().toString(), row.equals(button.getText().toString()), button.isSelected());
        }
        click(picker, R.id.buttonRight);
        returnTo(parent, picker);
    }

    /**
     * Opens the input screen from the form's row and saves the given field values (id, text
     * pairs).
     */
    private void enter(Activity form, int buttonId, String typeExtra, Object... fields) {
        click(form, buttonId);
        PtestInputActivity input = startNext(form, PtestInputActivity.class, typeExtra);
        // fields holds id and text pairs; an odd count would throw ArrayIndexOutOfBoundsException,
        // and a wrong type would throw ClassCastException.
        for (int i = 0; i < fields.length; i += 2) {
            type(input, (Integer) fields[i], (String) fields[i + 1]);
        }
        click(input, R.id.buttonRight);
        returnTo(form, input);
    }

    private static void type(Activity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        // The text is set directly, without key events.
        field.setText(value);
    }

    private static void keys(Activity activity, int... ids) {
        for (int id : ids) {
            // Each key press goes through click, so the looper runs between presses.
            click(activity, id);
        }
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // Runs the click handler on the calling thread.
        view.performClick();
        // Runs the work the click posted, such as a dialog or an activity start, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // The null check turns a view missing from this layout into a plain assert failure instead
        // of a NullPointerException.
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    private void assertRefused(Activity activity, int messageId) {
        // The refusal must have raised an alert dialog whose message equals the given string
        // resource.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(messageId), shadowOf(dialog).getMessage().toString());
        // Refused means nothing was started from the screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Clearing the latest dialog keeps the next assertRefused from passing on an old dialog.
        ShadowAlertDialog.reset();
    }

    // ---- data the other screens keep

    // ---- the serial pressure transducer

    /**
     * The transducer's serial adapter is plugged in and allowed, as in AnalogTransducerPathTest.
     */
    private void plugInTransducer() throws Exception {
        // UsbSerialDevice.PROPERTY_INPUT points at this file, and transducerReads appends reading
        // lines to it.
        fromTransducer = tmp.newFile("from-transducer");
        System.setProperty(UsbSerialDevice.PROPERTY_INPUT, fromTransducer.getAbsolutePath());
        System.setProperty(UsbSerialDevice.PROPERTY_OUTPUT, tmp.newFile("to-transducer").getAbsolutePath());
        // CAN is off and the serial sensor is on, so CbManager takes its pressure from the serial
        // transducer.
        AppState.setCanbusCapable(false);
        AppState.setSerialCapable(true);
        AppState.setUseSerialSensor(true);
        // Remote logging is turned off for this run.
        AppPrefs.setRemoteLogEnabled(false);
        // CbManager is created only after the flags are set; idling the looper runs the work it
        // posts.
        CbManager.initializeInstance();
        shadowOf(Looper.getMainLooper()).idle();

        // A USB device for the transducer's serial adapter, built with the given vendor and
        // product ids and no configurations.
        UsbDevice adapter = new UsbDevice.Builder("/dev/bus/usb/001/007", 0x0403, 0x6001, 0, 0, 0,
                "FTDI", "Pressure transducer", "1.0", new UsbConfiguration[0], null,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The device is attached with permission already granted.
        shadowOf(usbManager).addOrUpdateUsbDevice(adapter, true);
        // Sends the permission broadcast with the granted extra, as the system would after the
        // user allows access.
        app.sendBroadcast(new Intent(UsbSerialService.ACTION_USB_PERMISSION)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The unit's serial sensor port, the service that CbManager started and bound.
        final UsbSerialService service = (UsbSerialService) HostJobScheduler.start(new ComponentName(app, UsbSerialService.class));
        // Waits up to 15 seconds until the service holds the transducer device; until raises an
        // AssertionError if it never does.
        until("transducer device", new Callable<Boolean>() {
            public Boolean call() {
                return service.getAnalogTransducerDevice() != null;
            }
        });
    }

    /**
     * The transducer sends its reading line until CbManager holds that pressure.
     */
    private void transducerReads(final int psi) throws Exception {
        // Read once; CbManager.getInstance() depends on plugInTransducer having called
        // initializeInstance.
        final CbManager cbManager = CbManager.getInstance();
        until(psi + " psi at CbManager", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each attempt appends another line that starts with the pressure, so one call may
                // write the same reading several times before it is seen.
                Files.write(fromTransducer.toPath(), (psi + ",TX104233,2023-04-18,2.1\r\n").getBytes(StandardCharsets.US_ASCII),
                        StandardOpenOption.APPEND);
                // Up to ten checks, 20 ms apart, per line written; if all fail, until idles,
                // sleeps and calls again, which writes the line again.
                for (int i = 0; i < 10; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    if (Integer.valueOf(psi).equals(cbManager.getCurrentPressureInPSI())) return true;
                    Thread.sleep(20);
                }
                return false;
            }
        });
    }

    // ---- the report

    private JointReportActivity openReport(int jointReportId) {
        // ACTION_VIEW with the report id opens the report as a viewer of that saved joint.
        Intent intent = new Intent(app, JointReportActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("jointReportId", jointReportId);
        return start(JointReportActivity.class, intent);
    }

    // ---- time

    private static void until(String what, Callable<Boolean> condition) throws Exception {
        // A 15-second deadline; the condition is checked before any wait, so an immediate success
        // returns at once.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting for " + what);
            // Each round runs the main looper, so callbacks posted from other threads can complete
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
