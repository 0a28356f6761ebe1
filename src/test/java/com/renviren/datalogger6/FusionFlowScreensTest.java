/*
 * Runs the fusion screens under Robolectric against the devices that DataLoggingActivityTest's
 * helpers simulate: machine CAN frames, a serial transducer fed through files, and a Bluetooth
 * welder player. The short tests check the bar's pressure, state and e-stop colour, the open/close
 * frame written to the machine, transducer readings and the USB attach screen. The flow tests set
 * the job in AppPrefs and open screens with start(). They pick up each screen's launch with
 * started() or next(), click through to a saved JointReport and read it back through the services.
 * setUp and tearDown end the machine link, and tearDown also resets the AppState flags that tests
 * switch on.
 */
package com.renviren.datalogger6;

import static com.renviren.datalogger6.DataLoggingActivityTest.endMachineLink;
import static com.renviren.datalogger6.DataLoggingActivityTest.endWeld;
import static com.renviren.datalogger6.DataLoggingActivityTest.highlandJob;
import static com.renviren.datalogger6.DataLoggingActivityTest.idle;
import static com.renviren.datalogger6.DataLoggingActivityTest.machineSends;
import static com.renviren.datalogger6.DataLoggingActivityTest.pipe;
import static com.renviren.datalogger6.DataLoggingActivityTest.plugInCanBoard;
import static com.renviren.datalogger6.DataLoggingActivityTest.psi;
import static com.renviren.datalogger6.DataLoggingActivityTest.rawFor;
import static com.renviren.datalogger6.DataLoggingActivityTest.runStep;
import static com.renviren.datalogger6.DataLoggingActivityTest.saveOperator;
import static com.renviren.datalogger6.DataLoggingActivityTest.saveSetupPhoto;
import static com.renviren.datalogger6.DataLoggingActivityTest.sendState;
import static com.renviren.datalogger6.DataLoggingActivityTest.startWeld;
import static com.renviren.datalogger6.DataLoggingActivityTest.text;
import static com.renviren.datalogger6.DataLoggingActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.felhr.usbserial.UsbSerialDevice;
import com.renviren.datalogger6.genx.CarriageSubState;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.genx.HmCanData;
import com.renviren.datalogger6.genx.HmIsoCanFrame;
import com.renviren.datalogger6.model.FittingTypeEnum;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.JointElectrofusion;
import com.renviren.datalogger6.model.data.dao.JointNote;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.service.FusionSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionTypeService;
import com.renviren.datalogger6.model.data.service.JointCompletionPhotoService;
import com.renviren.datalogger6.model.data.service.JointEfWeldLogService;
import com.renviren.datalogger6.model.data.service.JointElectrofusionService;
import com.renviren.datalogger6.model.data.service.JointNoteService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
import com.renviren.datalogger6.usb.UsbSerialService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.FusionCalc;
import com.renviren.datalogger6.util.PressureUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The fusion screens joined to the live machine link: BaseActivity's bar fed by the CAN machine
 * and by the serial transducer, a butt fusion on an iSeries machine from the job screen to the
 * joint report through pressures, heater, review, logging, notes and a completion photo, the
 * steps where a manual-machine butt joint, a Highland electrofusion joint and a sidewall joint go
 * their own way, and the USB attach screen. The devices are the stand-ins DataLoggingActivityTest
 * feeds. Run in name order, so the whole flow comes first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FusionFlowScreensTest {

    /**
     * Holds the files that stand for the CAN board's and the transducer's serial lines.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Every controller start() builds, in order, so tearDown can destroy them and a test can reach
     * an earlier screen by index.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() {
        // A machine link left over from an earlier test is ended before this one builds its
        // screens.
        endMachineLink();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens' permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : activities) {
            try {
                // Each screen is torn down on its own, so one failure does not leave the others
                // running.
                controller.pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        // Ends the link again after the screens are gone, so nothing a test started reaches the
        // next one.
        endMachineLink();
        System.clearProperty(UsbSerialDevice.PROPERTY_INPUT);
        System.clearProperty(UsbSerialDevice.PROPERTY_OUTPUT);
        AppState.setCanbusCapable(false);
        AppState.setPreferFtCanbus(false);
        AppState.setUseCanbus(false);
        AppState.setUseHydacSensor(false);
        AppState.setUseNextgenMachine(false);
        AppState.setUseSerialSensor(false);
        AppState.setUseHighlandBle(false);
    }

    @Test
    public void machineFramesShowInTheBarAndAnEstopRaisesTheAlert() throws Exception {
        // The CAN board reads the machine's frames from the can-in file.
        plugInCanBoard(app, tmp.newFile("can-in"));
        JobActivity screen = start(JobActivity.class, null);
        final CbManager cbManager = CbManager.getInstance();
        until("CAN service connected", null, cbManager::isCanServiceConnected);

        final TextView pressure = screen.findViewById(R.id.currentPressurePsi);
        final TextView state = screen.findViewById(R.id.sensorStatusText);
        // The raw transducer value for 85 psi; psi(raw) converts it back for the comparison.
        final int raw = rawFor(85);
        // Sends the waiting substate with that pressure until the status text ends with the
        // substate number in parentheses and the bar shows the pressure formatted as the screen
        // formats it.
        until("machine in the bar", () -> sendState(CarriageSubState.FUSION_REQUEST_WAITING, raw),
                () -> state.getText().toString().endsWith("(" + CarriageSubState.FUSION_REQUEST_WAITING.getState() + ")")
                        && pressure.getText().toString().equals(shown(psi(raw))));
        // With no alert, the bar is black.
        assertEquals(Color.BLACK, barColor(screen));

        // The e-stop is pressed (carriage frame FF08, bit 18), then released.
        until("e-stop alert", () -> machineSends(0xFF08, new byte[]{0, 0, 0x04, 0, 0, 0, 0, 0}),
                () -> barColor(screen) == Color.RED);
        // An all-zero payload clears the e-stop bit, and the bar must return to black.
        until("alert cleared", () -> machineSends(0xFF08, new byte[8]), () -> barColor(screen) == Color.BLACK);
    }

    @Test
    public void openCloseTimeGoesToTheMachineInSeconds() throws Exception {
        // Captures the bytes the app writes to the CAN board.
        File toMachine = tmp.newFile("can-out");
        System.setProperty(UsbSerialDevice.PROPERTY_OUTPUT, toMachine.getAbsolutePath());
        plugInCanBoard(app, tmp.newFile("can-in"));
        start(JobActivity.class, null);
        final CbManager cbManager = CbManager.getInstance();
        until("CAN service connected", null, cbManager::isCanServiceConnected);

        // The open/close frame carries the time in whole seconds in its first byte.
        final String frame = new String(HmIsoCanFrame.createIsoDataFrames(
                new HmCanData(419379232, new byte[]{12, 0, 0, 0, 0, 0, 0, 0}), true)[0].toPacket(), StandardCharsets.ISO_8859_1);
        // The expected packet is built with the same ID and payload; both sides are decoded as
        // ISO-8859-1, which maps each byte to one char, so contains() matches the raw packet
        // bytes.
        until("12 s open/close at the machine", () -> cbManager.sendOpenCloseParameters(null, 12),
                () -> new String(Files.readAllBytes(toMachine.toPath()), StandardCharsets.ISO_8859_1).contains(frame));
    }

    @Test
    public void transducerLinesMoveTheShownPressure() throws Exception {
        // The app reads the transducer's lines from this file and writes its requests to the next
        // one.
        File fromTransducer = tmp.newFile("from-transducer");
        File toTransducer = tmp.newFile("to-transducer");
        System.setProperty(UsbSerialDevice.PROPERTY_INPUT, fromTransducer.getAbsolutePath());
        System.setProperty(UsbSerialDevice.PROPERTY_OUTPUT, toTransducer.getAbsolutePath());
        // With serial-sensor use on, the screens read pressure from the transducer rather than the
        // CAN machine.
        AppState.setUseSerialSensor(true);
        JobActivity screen = start(JobActivity.class, null);

        // The transducer's FTDI adapter is plugged in, and the user grants access.
        UsbDevice adapter = new UsbDevice.Builder("/dev/bus/usb/001/007", 0x0403, 0x6001, 0, 0, 0,
                "FTDI", "Pressure transducer", "1.0", new UsbConfiguration[0], null,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        // Registered with permission already granted.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(adapter, true);
        // The grant is broadcast as the app's permission receiver expects; the app has started the
        // transducer once its first write is "P" and CRLF.
        until("transducer asked for readings", () -> app.sendBroadcast(new Intent(UsbSerialService.ACTION_USB_PERMISSION)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)),
                () -> new String(Files.readAllBytes(toTransducer.toPath()), StandardCharsets.US_ASCII).startsWith("P\r\n"));

        final TextView pressure = screen.findViewById(R.id.currentPressurePsi);
        // Two readings in turn, so the bar must follow a change and not just one value.
        for (int psi : new int[]{1250, 640}) {
            // The first comma field is the pressure; the other fields are filler the app must get
            // past.
            byte[] reading = (psi + ",TX104233,2023-04-18,2.1\r\n").getBytes(StandardCharsets.US_ASCII);
            // The transducer sends a line a reading, as long as it streams.
            until(psi + " psi in the bar", () -> {
                try {
                    // Appends so earlier lines stay in the file as a real stream would keep them.
                    Files.write(fromTransducer.toPath(), reading, StandardOpenOption.APPEND);
                } catch (IOException e) {
                    // Wrapped because the action cannot throw a checked exception.
                    throw new UncheckedIOException(e);
                }
            }, () -> pressure.getText().toString().equals(shown(psi)));
        }
    }

    @Test
    public void usbAttachScreenOnlyNotesTheAttachAndCloses() {
        // The screen is opened as the system would open it on a USB attach.
        DummyFtdiActivity attach = start(DummyFtdiActivity.class,
                new Intent(app, DummyFtdiActivity.class).setAction(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertTrue(attach.isFinishing());
        // attachTime is static; it is reset so later tests do not see this attach.
        assertTrue(DummyFtdiActivity.attachTime > 0);
        DummyFtdiActivity.attachTime = 0;
    }

    @Test
    public void buttFusionFromJobToReportHoldsPressuresHeaterNoteAndPhoto() throws Exception {
        plugInCanBoard(app, tmp.newFile("can-in"));
        // The operator and machine are saved first, since AppPrefs stores their IDs.
        int operatorId = saveOperator("Pat Welder", "OP-77");
        // The carriage serial here must match the one the machine reports below for the job screen
        // to take it as the selected machine.
        int machineId = saveMachine(FusionMachine.MACHINE_TYPE_ISERIES, "M-42", "SN123456");
        AppPrefs.setJobName("Main Street");
        AppPrefs.setOperatorID(operatorId);
        AppPrefs.setMyMachineID(machineId);
        AppPrefs.setJointNumber(12);
        // Process, fusion type and spec IDs are looked up by name from the stored tables.
        AppPrefs.setProcessTypeID(ProcessTypeService.findByName("FUSION").getId());
        AppPrefs.setFusionTypeID(FusionTypeService.findByName("BUTT").getId());
        AppPrefs.setSpecID(FusionSpecificationService.findByName("BUTT_ASTM_F2620_20").getId());
        AppPrefs.setReviewAfterFusion(true);

        // The job screen: the connected carriage is the selected machine.
        JobActivity job = start(JobActivity.class, null);
        final CbManager cbManager = CbManager.getInstance();
        until("CAN service connected", null, cbManager::isCanServiceConnected);
        final int drag = rawFor(30);
        // The machine sends two identity frames, including its serial, and the waiting state; done
        // when CbManager reports that serial.
        until("carriage known", () -> {
            machineSends(0xFF7A, new byte[]{1, 2, 3, 0, 0, 0, 0, 0});
            machineSends(0xFF82, "SN123456".getBytes(StandardCharsets.US_ASCII));
            sendState(CarriageSubState.FUSION_REQUEST_WAITING, drag);
        }, () -> "SN123456".equals(cbManager.getCarriageState().getMmiSerialno()));
        job.findViewById(R.id.buttonRight).performClick();
        // The job screen's Next must have started the fusion process screen.
        assertNotNull(started(job, FusionProcessActivity.class));

        // The pipe as the pipe screen stores it; then the pressures: the fuse IFP typed in, and
        // the drag the machine reports while waiting for the fusion.
        AppPrefs.setPipeSize(pipe(8.0, 11.0));
        AppPrefs.setSecondaryPipeSize(pipe(8.0, 11.0));
        PressureActivity pressures = start(PressureActivity.class, new Intent(app, PressureActivity.class));
        pressures.findViewById(R.id.fuseButton).performClick();
        PressureEntryActivity entry = next(pressures, PressureEntryActivity.class);
        // Keys 7 then 5 enter 75.
        press(entry, R.id.btnNum7Id, R.id.btnNum5Id);
        entry.findViewById(R.id.buttonRight).performClick();
        assertTrue(entry.isFinishing());
        assertEquals(75.0, AppPrefs.getPipePressure().getFuseIfpPsi(), 0.01);
        // Index size minus 2 is the pressure screen, since the entry screen is last; pausing and
        // resuming it makes it show the value just saved.
        activities.get(activities.size() - 2).pause().resume();
        assertEquals("75 " + AppPrefs.getPresentablePreferredPressureUnit(), text(pressures, R.id.fusePressureValue));
        final TextView selectedDrag = pressures.findViewById(R.id.selectedDragValue);
        final int machineDrag = 500; // 30 psi at 0.06 psi a count
        // sendDrag sends the drag count in the state frame, together with the pressure.
        until("machine drag selected", () -> sendDrag(CarriageSubState.FUSION_REQUEST_WAITING, machineDrag, drag),
                () -> selectedDrag.getText().toString().equals(PressureUtils.getFormattedPressureWithUserUnits(30.0)));

        // The heater: the machine's set point one degree lower, then the plate's temperature.
        pressures.findViewById(R.id.buttonRight).performClick();
        HeaterTemperatureActivity heater = next(pressures, HeaterTemperatureActivity.class);
        heater.findViewById(R.id.heaterSettingsButton).performClick();
        NxHeaterActivity nxHeater = next(heater, NxHeaterActivity.class);
        // Non-digits are stripped from the shown set point, so a text such as "420°F" gives 420.
        int setPoint = Integer.parseInt(text(nxHeater, R.id.nxHeaterSetPointText).replaceAll("\\D", ""));
        nxHeater.findViewById(R.id.nxHeaterSetPointDownButton).performClick();
        nxHeater.findViewById(R.id.buttonRight).performClick();
        assertTrue(nxHeater.isFinishing());
        // One press of Down must lower the stored set point by exactly one degree.
        assertEquals(setPoint - 1, AppPrefs.getIseriesSetPointF(new FusionCalc()));
        heater.findViewById(R.id.temperatureButton1).performClick();
        // Keys 4, 2 and 5 enter 425 for the first plate reading.
        press(heater, R.id.btnNum4Id, R.id.btnNum2Id, R.id.btnNum5Id);
        heater.flipHeaterPlate(heater.findViewById(R.id.temperatureButton1));
        // Gives the screen a moment to handle the flip before Next is pressed.
        idle(1);
        heater.findViewById(R.id.buttonRight).performClick();
        assertEquals(Integer.valueOf(425), AppPrefs.getTempA1());

        // Review, then the machine runs the fusion while the logging screen follows it.
        ReviewActivity review = next(heater, ReviewActivity.class);
        final TextView startButton = review.findViewById(R.id.startButton);
        // Start is enabled only after the review screen has seen the machine waiting for the
        // fusion.
        until("start enabled", () -> sendState(CarriageSubState.FUSION_REQUEST_WAITING, drag), startButton::isEnabled);
        startButton.performClick();
        // A one-element array lets the lambda hand the started intent back to the test.
        final Intent[] logIntent = new Intent[1];
        // The machine reports the heat delay, and the review screen answers by starting the
        // logging screen.
        until("logging started", () -> sendState(CarriageSubState.HEAT_INIT_DELAY, drag),
                () -> (logIntent[0] = shadowOf(review).getNextStartedActivity()) != null);
        final DataLoggingActivity logging = start(DataLoggingActivity.class, logIntent[0]);
        // Fuse pressure is the highest value sent, so the report's maximum must equal psi(fuse).
        int fuse = rawFor(160);
        runStep(CarriageSubState.BEAD_UP_SETUP, rawFor(150), 2);
        runStep(CarriageSubState.SOAK1, rawFor(40), 3);
        runStep(CarriageSubState.FUSING, fuse, 3);
        runStep(CarriageSubState.COOLING, fuse, 3);
        // Back to waiting for drag ends the fusion, and the logging screen finishes itself.
        until("logging ended", () -> sendState(CarriageSubState.DRAG_REQUEST_WAITING, 0), logging::isFinishing);

        // A note, then a completion photo, then the new report.
        JointNotesActivity notes = next(logging, JointNotesActivity.class);
        ((EditText) notes.findViewById(R.id.jointNotes)).setText("Bead even all round");
        notes.findViewById(R.id.buttonRight).performClick();
        CompletionPhotoActivity photos = next(notes, CompletionPhotoActivity.class);
        photos.findViewById(R.id.buttonCamera).performClick();
        // nextIntent fails the test when nothing was started, so the camera request must have been
        // made.
        Intent capture = nextIntent(photos);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes a 64 by 48 JPEG to the file the screen named for the camera, then delivers
        // RESULT_OK as the camera would.
        try (FileOutputStream out = new FileOutputStream(photos.photoFile)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photos).receiveResult(capture, Activity.RESULT_OK, null);
        photos.findViewById(R.id.buttonRight).performClick();
        // started() skips any other screens started in between.
        Intent reportScreen = started(photos, JointReportActivity.class);
        assertNotNull(reportScreen);

        int jointReportId = reportScreen.getIntExtra("jointReportId", -1);
        JointReport report = JointReportService.findById(jointReportId);
        assertEquals("FUSION", report.getProcessType());
        assertEquals("BUTT", report.getFusionType());
        assertEquals(Integer.valueOf(425), report.getTempA1());
        assertEquals(Integer.valueOf(12), report.getJointNumber());
        // Of 150, 40 and 160 psi, 160 is the highest, so that is the joint's maximum.
        assertEquals(psi(fuse), report.getAbsoluteMaxPressurePsi().intValue());
        List<JointNote> savedNotes = JointNoteService.listAllForJoint(jointReportId);
        assertEquals(1, savedNotes.size());
        assertEquals("Bead even all round", savedNotes.get(0).getNote());
        assertEquals(1, JointCompletionPhotoService.list(jointReportId).size());
        assertEquals("Pat Welder", report.getOperatorName());
        assertEquals("M-42", report.getMachineId());
    }

    @Test
    public void manualMachineButtJointGoesThroughHeaterToSavedReport() throws Exception {
        // A manual machine with no carriage serial and no CAN link.
        fusionJob(FusionMachine.MACHINE_TYPE_MANUAL, "BUTT", "BUTT_ASTM_F2620_20");

        // A manual machine's pipe screen goes to the heater temperature, not the pressures.
        HeaterTemperatureActivity heater = start(HeaterTemperatureActivity.class, new Intent(app, HeaterTemperatureActivity.class));
        heater.findViewById(R.id.temperatureButton1).performClick();
        press(heater, R.id.btnNum4Id, R.id.btnNum1Id, R.id.btnNum0Id);
        heater.findViewById(R.id.buttonRight).performClick();

        // logUntilStopped also checks the process type and operator.
        JointReport report = logUntilStopped(next(heater, ReviewActivity.class));
        assertEquals("BUTT", report.getFusionType());
        assertEquals(Integer.valueOf(410), report.getTempA1());
        assertEquals("M-9", report.getMachineId());
    }

    @Test
    public void highlandElectrofusionJointGoesThroughTheInspectionChecklistToSavedReport() throws Exception {
        // The simulated Bluetooth welder, given its address, model and serial.
        HighlandWelderPlayer welder = new HighlandWelderPlayer("00:1E:C0:4A:7B:21", "Supercell", "HV-001");
        highlandJob(welder);
        // Checklist on and required, so the notes screen leads to it and Next waits for every
        // item.
        AppPrefs.setEfInspectionChecklist(true);
        AppPrefs.setEfInspectionChecklistRequired(true);
        // A setup photo is saved before the weld starts.
        saveSetupPhoto();

        // The welder welds and cools, then its log is read.
        ReviewActivity review = start(ReviewActivity.class, null);
        // The start and end values are passed to the simulated weld.
        DataLoggingActivity logging = start(DataLoggingActivity.class, startWeld(review, welder, 1712345678, 5100, 5080));
        endWeld(logging, welder);

        // No note; the checklist refuses Next until every item is ticked.
        JointNotesActivity notes = next(logging, JointNotesActivity.class);
        notes.findViewById(R.id.buttonRight).performClick();
        InspectionChecklistActivity checklist = next(notes, InspectionChecklistActivity.class);
        int jointReportId = checklist.getIntent().getIntExtra("jointReportId", -1);
        // Four items are ticked and one is left open, so Next must not start the photo screen.
        press(checklist, R.id.efPostAssemblyMarkedButton, R.id.efPostAssemblyTrueButton,
                R.id.efPostAssemblyUnmovedButton, R.id.efPostIndicatorPinsButton);
        checklist.findViewById(R.id.buttonRight).performClick();
        // assertNull works because started() returns null once every recorded start has been
        // skipped.
        assertNull(started(checklist, CompletionPhotoActivity.class));
        press(checklist, R.id.efPostMoltenButton);
        checklist.findViewById(R.id.buttonRight).performClick();
        CompletionPhotoActivity photos = next(checklist, CompletionPhotoActivity.class);
        photos.findViewById(R.id.buttonRight).performClick();
        Intent reportScreen = started(photos, JointReportActivity.class);
        assertNotNull(reportScreen);
        // The report the checklist screen was given is the one handed on to the report screen.
        assertEquals(jointReportId, reportScreen.getIntExtra("jointReportId", -1));

        JointReport report = JointReportService.findById(jointReportId);
        assertEquals("ELECTROFUSION", report.getFusionType());
        assertEquals("EF-7", report.getMachineId());
        assertNotNull(JointEfWeldLogService.findByJointId(jointReportId));
        JointElectrofusion inspection = JointElectrofusionService.findByJointId(jointReportId);
        // Both the checklist flag and the last item's flag are saved on the joint's electrofusion
        // record.
        assertEquals(Integer.valueOf(1), inspection.getInspectionChecklistFlag());
        assertEquals(Integer.valueOf(1), inspection.getMoltenFlag());
    }

    @Test
    public void sidewallJointGoesFromPressuresThroughPrepareToSavedReport() throws Exception {
        // A default machine with the butt spec, but sidewall as the fusion type.
        fusionJob(FusionMachine.MACHINE_TYPE_DEFAULT, "SIDEWALL", "BUTT_ASTM_F2620_20");
        // The fitting as the fitting screens store it (PipeFittingScreensTest enters one).
        PipeFitting fitting = new PipeFitting();
        fitting.setMaterial("PE4710");
        fitting.setFittingTypeId(FittingTypeEnum.BRANCH_SADDLE.getTypeId());
        AppPrefs.setPipeFitting(fitting);

        PressureActivity pressures = start(PressureActivity.class, new Intent(app, PressureActivity.class));
        // For a sidewall joint, Next on the pressure screen goes to the prepare screen, then the
        // heater.
        pressures.findViewById(R.id.buttonRight).performClick();
        PrepareActivity prepare = next(pressures, PrepareActivity.class);
        prepare.findViewById(R.id.buttonRight).performClick();
        HeaterTemperatureActivity heater = next(prepare, HeaterTemperatureActivity.class);
        heater.findViewById(R.id.buttonRight).performClick();

        JointReport report = logUntilStopped(next(heater, ReviewActivity.class));
        assertEquals("SIDEWALL", report.getFusionType());

        // Its report shows the fitting and its force.
        JointReportActivity summary = start(JointReportActivity.class, new Intent(app, JointReportActivity.class)
                .setAction(Intent.ACTION_EDIT).putExtra("jointReportId", report.getId()));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.report_fusionfitting_layout).getVisibility());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.rFittingForceRow).getVisibility());
        assertEquals("PE4710", ((TextView) summary.findViewById(R.id.rFittingMaterial)).getText().toString());
        assertEquals(FittingTypeEnum.BRANCH_SADDLE.toString(), ((TextView) summary.findViewById(R.id.rFittingType)).getText().toString());
    }

    // ---- the steps shared by the joints above

    private int saveMachine(Integer type, String idNumber, String carriageSerial) {
        MyMachine machine = new MyMachine();
        // The same model code 89 that the firmware flash test opens its carriage screen with.
        machine.setMachineId(89);
        machine.setMachineType(type);
        machine.setMachineDescription("Shop machine");
        machine.setMachineIdNumber(idNumber);
        machine.setCarriageSerial(carriageSerial);
        machine.setTepa(4.71);
        machine.setOtherMachineFlag(0);
        machine.setRtdOffset(0);
        machine.setCreateTime(System.currentTimeMillis());
        // Returns the saved machine's ID for AppPrefs.
        return MyMachineService.save(machine);
    }

    /**
     * A fusion job on a machine without a CAN link, as the job, process and pipe screens store it.
     */
    private void fusionJob(Integer machineType, String fusionType, String spec) {
        AppPrefs.setJobName("Side Road");
        AppPrefs.setOperatorID(saveOperator("Kim Joiner", "OP-5"));
        // No carriage serial, so no CAN carriage is matched to this machine.
        AppPrefs.setMyMachineID(saveMachine(machineType, "M-9", null));
        AppPrefs.setJointNumber(4);
        AppPrefs.setProcessTypeID(ProcessTypeService.findByName("FUSION").getId());
        AppPrefs.setFusionTypeID(FusionTypeService.findByName(fusionType).getId());
        AppPrefs.setSpecID(FusionSpecificationService.findByName(spec).getId());
        AppPrefs.setPipeSize(pipe(6.0, 11.0));
        AppPrefs.setSecondaryPipeSize(pipe(6.0, 11.0));
    }

    /**
     * Starts the joint from the review screen, lets it run, stops it on the logging screen and
     * returns the report the notes screen was given.
     */
    private JointReport logUntilStopped(ReviewActivity review) {
        // Nothing waits on the machine here, so Start goes straight to the logging screen.
        review.findViewById(R.id.startButton).performClick();
        DataLoggingActivity logging = next(review, DataLoggingActivity.class);
        // Lets the logging screen run for a while before Stop is pressed.
        idle(5);
        logging.findViewById(R.id.buttonRight).performClick();
        JointNotesActivity notes = next(logging, JointNotesActivity.class);
        // The ID comes from the intent the notes screen was started with; -1 would find nothing,
        // and the next assert would fail.
        JointReport report = JointReportService.findById(notes.getIntent().getIntExtra("jointReportId", -1));
        assertNotNull(report);
        assertEquals("FUSION", report.getProcessType());
        assertEquals("Kim Joiner", report.getOperatorName());
        return report;
    }

    /**
     * The carriage state frame with the drag count in bytes 3 and 4, and the transducer's
     * pressure.
     */
    private static void sendDrag(CarriageSubState substate, int dragCount, int pressureRaw) {
        byte[] state = new byte[8];
        // Both values are sent low byte first: a count of 500, which is 0x01F4, gives byte 3 =
        // 0xF4 and byte 4 = 0x01.
        state[3] = (byte) (dragCount & 0xff);
        state[4] = (byte) ((dragCount >> 8) & 0xff);
        // The substate number goes in bytes 5 and 6, also low byte first.
        state[5] = (byte) (substate.getState() & 0xff);
        state[6] = (byte) ((substate.getState() >> 8) & 0xff);
        machineSends(0xFF0E, state);
        // The pressure goes out separately, from the transducer rather than in the state frame.
        DataLoggingActivityTest.sendPressure(pressureRaw);
    }

    // ---- screens

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent builds the screen with Robolectric's default launch intent.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        activities.add(controller);
        T activity = controller.setup().get();
        // Runs whatever the screen posted during setup, so its views are filled before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent nextIntent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    /**
     * The next start of the given screen among the screens started so far (the screens left
     * running in the background may have started others), or null.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent;
        do {
            // Each call consumes one recorded start. Starts with no component, such as the camera
            // request, and starts of other screens are skipped and lost for later calls.
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    /**
     * The screen the given one started, brought up with the intent it was given.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        assertNotNull(type.getSimpleName() + " not started from " + from.getClass().getSimpleName(), intent);
        // The screen is brought up with the very intent it was started with, so its extras reach
        // it.
        return start(type, intent);
    }

    private static void press(Activity screen, int... keys) {
        for (int key : keys) {
            // Clicks the views in the given order, as a user pressing keys would.
            screen.findViewById(key).performClick();
        }
    }

    private static String shown(int psi) {
        // The same formatting the bar and the pressure screen use, so the text compare matches the
        // shown value.
        return PressureUtils.getFormattedPressureWithUserUnits((double) psi);
    }

    private static int barColor(Activity screen) {
        View bar = screen.findViewById(R.id.nav_layout);
        // A background that is not a plain colour returns 0, which is neither black nor red.
        return bar.getBackground() instanceof ColorDrawable ? ((ColorDrawable) bar.getBackground()).getColor() : 0;
    }
}
