/*
 * Drives the app's screens under Robolectric from the review screen to the saved joint report,
 * with the devices played from the test side. For butt fusion, plugInCanBoard points the serial
 * library at a temporary file, and send appends CAN frames to it; CbManager reads them as machine
 * state and transducer pressure. For electrofusion, HighlandWelderPlayer answers the app's welder
 * requests. Both flows have the same order: build ReviewActivity, wait with until, build
 * DataLoggingActivity from the intent it started, wait until it finishes, then read the joint id
 * from the notes intent. CbManager and the AppState flags are static and outlive a test, so setUp
 * and tearDown reset them.
 */
package com.renviren.datalogger6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.felhr.usbserial.UsbSerialDevice;
import com.renviren.datalogger6.genx.CarriageSubState;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.genx.HmCanData;
import com.renviren.datalogger6.genx.HmCanFrame;
import com.renviren.datalogger6.genx.HmIsoCanFrame;
import com.renviren.datalogger6.model.EfPipeFitting;
import com.renviren.datalogger6.model.PipePressure;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.JointEfWeldDataPoint;
import com.renviren.datalogger6.model.data.dao.JointEfWeldLog;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.model.data.service.EfSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionTypeService;
import com.renviren.datalogger6.model.data.service.JointEfWeldDataPointService;
import com.renviren.datalogger6.model.data.service.JointEfWeldLogService;
import com.renviren.datalogger6.model.data.service.JointIseriesService;
import com.renviren.datalogger6.model.data.service.JointMachineService;
import com.renviren.datalogger6.model.data.service.JointOperatorService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.JointSetupPhotoService;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.model.data.service.OperatorService;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * A joint logged from the review screen's start to the new joint report: a butt fusion on an
 * iSeries machine whose state and pressure come as CAN frames through the CAN board's serial
 * adapter, and Highland electrofusion welds from a welder that HighlandWelderPlayer plays over
 * Bluetooth LE to HighlandEfService (a pressure test, fed by the transducer, is
 * PressureTestScreensTest's). The report screens then show what was logged.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoggingActivityTest {

    /**
     * Source address in the low byte of every frame id that machineSends builds; with 0x09 the
     * state frame 0xFF0E gets id 0x18FF0E09.
     */
    private static final int MACHINE = 0x09;
    /**
     * Source address of the pressure frames, so the app can tell them from the machine frames;
     * sendPressure uses it.
     */
    private static final int TRANSDUCER = 0x01;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Static so that the static send helpers, which other tests also call, can reach it; send
     * fails until plugInCanBoard has set it.
     */
    private static File canInput;
    /**
     * Each controller built in a test is recorded here so tearDown can destroy it, including
     * screens left open when an assertion fails.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() {
        // A CbManager or service left by an earlier test in the same JVM would otherwise keep its
        // timers running and read the new test's frames.
        endMachineLink();
        app = RuntimeEnvironment.getApplication();
        // The user has granted what the screens ask for at start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void tearDown() {
        // Controllers are torn down in the order they were built; the review screen may already be
        // finishing, so a failure on one must not stop the rest.
        for (ActivityController<?> controller : activities) {
            try {
                controller.pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        // The destroyed screens may have left CbManager's timers running, so the link is cleared
        // again and the next test starts without a CbManager.
        endMachineLink();
        // Without this, the serial library in a later test would still read the deleted temporary
        // file.
        System.clearProperty(UsbSerialDevice.PROPERTY_INPUT);
        AppState.setCanbusCapable(false);
        AppState.setPreferFtCanbus(false);
        AppState.setUseCanbus(false);
        AppState.setUseHydacSensor(false);
        AppState.setUseNextgenMachine(false);
    }

    /**
     * Ends the machine link as the app's process end would: CbManager (kept in a static, possibly
     * by an earlier test's screens) and the services the screens started.
     */
    static void endMachineLink() {
        // The timers are private fields and are reached by name through reflection, so renaming
        // them in CbManager silently turns this into a null check that skips the cancel.
        CbManager cbManager = CbManager.getInstance();
        if (cbManager != null) {
            Timer pulse = ReflectionHelpers.getField(cbManager, "pulseTimer");
            if (pulse != null) pulse.cancel();
            Timer broadcast = ReflectionHelpers.getField(cbManager, "canBroadcastTimer");
            if (broadcast != null) broadcast.cancel();
        }
        // Clearing the singleton makes the next screens create a fresh CbManager bound to the new
        // test's input file.
        ReflectionHelpers.setStaticField(CbManager.class, "instance", null);
        HostJobScheduler.stopServices();
    }

    @Test
    public void buttFusionOnIseriesMachineEndsInReportWithItsPressureCurve() throws Exception {
        // Must come before the review screen is built, since its CbManager looks for the serial
        // adapter and the CAN flags when it starts.
        plugInCanBoard();

        // Job, operator, machine, fusion and pipe as the earlier screens stored them.
        int operatorId = saveOperator("Pat Welder", "OP-77");
        // The carriage serial set here must match the serial the machine later sends in its 0xFF82
        // frame, or the start condition never holds.
        MyMachine machine = new MyMachine();
        machine.setMachineId(89);
        machine.setMachineType(FusionMachine.MACHINE_TYPE_ISERIES);
        machine.setMachineDescription("Big Iron");
        machine.setMachineIdNumber("M-42");
        machine.setCarriageSerial("SN123456");
        machine.setTepa(0.0);
        machine.setOtherMachineFlag(0);
        machine.setRtdOffset(0);
        machine.setCreateTime(System.currentTimeMillis());
        int machineId = MyMachineService.save(machine);
        AppPrefs.setJobName("Main Street");
        AppPrefs.setOperatorID(operatorId);
        AppPrefs.setMyMachineID(machineId);
        // The joint number the report must show; saving the joint moves the stored number on by
        // one, which is checked below as 13.
        AppPrefs.setJointNumber(12);
        AppPrefs.setProcessTypeID(ProcessTypeService.findByName("FUSION").getId());
        AppPrefs.setFusionTypeID(FusionTypeService.findByName("BUTT").getId());
        AppPrefs.setSpecID(FusionSpecificationService.findByName("BUTT_ASTM_F2620_20").getId());
        AppPrefs.setPipeSize(pipe(8.0, 11.0));
        AppPrefs.setSecondaryPipeSize(pipe(8.0, 11.0));
        // The drag pressure stored for the job is 30 psi, the same value the machine frames report
        // through rawFor(30) while it waits.
        PipePressure pipePressure = new PipePressure();
        pipePressure.setDragPsi(30.0);
        AppPrefs.setPipePressure(pipePressure);

        ActivityController<ReviewActivity> reviewController = Robolectric.buildActivity(ReviewActivity.class);
        activities.add(reviewController);
        ReviewActivity review = reviewController.setup().get();
        // CbManager exists only after the review screen has set up, so it is fetched here and not
        // before.
        final CbManager cbManager = CbManager.getInstance();
        until("CAN service connected", null, new Callable<Boolean>() {
            public Boolean call() {
                return cbManager.isCanServiceConnected();
            }
        });

        // The machine says which carriage it is and that it waits for a fusion start.
        final int drag = rawFor(30);
        // drag is 518: rawFor(30) is ceil(30 / 0.05801508) = ceil(517.1), and psi(518) truncates
        // 30.05 back to 30.
        final TextView startButton = review.findViewById(R.id.startButton);
        until("start enabled", new Runnable() {
            public void run() {
                // The three frames are sent again on each round of until, as a real machine
                // repeats them, because the app may not yet be reading when the first copies are
                // written.
                machineSends(0xFF7A, new byte[]{1, 2, 3, 0, 0, 0, 0, 0});
                machineSends(0xFF82, "SN123456".getBytes(StandardCharsets.US_ASCII));
                sendState(CarriageSubState.FUSION_REQUEST_WAITING, drag);
            }
        }, new Callable<Boolean>() {
            public Boolean call() {
                // All three must hold, not only the enabled button, so the click below happens
                // after CbManager has taken the carriage identity frames.
                return startButton.isEnabled()
                        && "SN123456".equals(cbManager.getCarriageState().getMmiSerialno())
                        && cbManager.getCarriageState().getCarriageModelCode() == 3;
            }
        });
        startButton.performClick();

        // The fusion starts: the review screen moves on to the logging screen.
        final Intent[] next = new Intent[1];
        // The heat-init state is what moves the review screen on; polling getNextStartedActivity
        // picks up the intent as soon as it is started.
        until("logging started", new Runnable() {
            public void run() {
                sendState(CarriageSubState.HEAT_INIT_DELAY, drag);
            }
        }, new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(review).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull("started " + next[0], next[0].getComponent());
        assertEquals(DataLoggingActivity.class.getName(), next[0].getComponent().getClassName());
        // The logging screen is built from the exact intent the review screen started, so any
        // extras it carries reach DataLoggingActivity.
        ActivityController<DataLoggingActivity> loggingController = Robolectric.buildActivity(DataLoggingActivity.class, next[0]);
        activities.add(loggingController);
        final DataLoggingActivity logging = loggingController.setup().get();

        // Bead-up, heat soak, open/close, fuse and cool, each held for a while.
        int bead = rawFor(150);
        int soak = rawFor(40);
        int fuse = rawFor(160);
        // Each step waits until CbManager reports that sub-state and pressure, then lets 2, 3, 1,
        // 3 and 3 seconds pass on the main looper so the logging screen records points at each
        // level.
        runStep(CarriageSubState.BEAD_UP_SETUP, bead, 2);
        runStep(CarriageSubState.SOAK1, soak, 3);
        // Pressure 0 while open gives the 0 that the curve check below expects between soak and
        // fuse.
        runStep(CarriageSubState.OPEN_FOR_HEATER_REMOVAL_INDEX_LOCKED, 0, 1);
        runStep(CarriageSubState.FUSING, fuse, 3);
        runStep(CarriageSubState.COOLING, fuse, 3);

        // Back at drag request the fusion is over.
        until("logging ended", new Runnable() {
            // Drag request after cooling ends the fusion; the logging screen saves the joint and
            // finishes, which is the only condition checked.
            public void run() {
                sendState(CarriageSubState.DRAG_REQUEST_WAITING, 0);
            }
        }, new Callable<Boolean>() {
            public Boolean call() {
                return logging.isFinishing();
            }
        });

        // The saved joint's id reaches this test only through the notes screen intent that the
        // logging screen starts when it finishes.
        int jointReportId = nextIsNotesFor(logging);
        JointReport report = JointReportService.findById(jointReportId);
        assertNotNull(report);
        assertEquals("FUSION", report.getProcessType());
        assertEquals("BUTT", report.getFusionType());
        assertEquals("BUTT_ASTM_F2620_20", report.getFusionSpecification());
        assertEquals(Integer.valueOf(12), report.getJointNumber());
        // 0 means the joint was not aborted; a state missed or out of order would show up here or
        // in the times below.
        assertEquals(Integer.valueOf(0), report.getAbortFlag());
        assertTrue(report.getShiftStartTime() > 0);
        assertTrue(report.getFuseStartTime() > report.getShiftStartTime());
        // Saving moved the stored joint number from 12 to 13 for the next joint.
        assertEquals(Integer.valueOf(13), AppPrefs.getJointNumber());
        assertNotNull(JointOperatorService.findByJointId(jointReportId));
        assertNotNull(JointMachineService.findByJointId(jointReportId));
        assertNotNull(JointIseriesService.findByJointId(jointReportId));
        assertTrue(JointReportService.listAllIds().contains(jointReportId));

        JointReportActivity reportActivity = openReport(jointReportId);
        assertEquals("Pat Welder", text(reportActivity, R.id.rOperatorName));
        assertEquals("Main Street", text(reportActivity, R.id.rJobName));
        assertEquals("12", text(reportActivity, R.id.rJointNumber));
        assertEquals("M-42", text(reportActivity, R.id.rMachineName));
        assertEquals("Big Iron", text(reportActivity, R.id.rMachineDescription));
        assertTrue(text(reportActivity, R.id.rPipeSize).startsWith("8 "));
        assertEquals(String.valueOf(report.getNumberOfPlotPoints()), text(reportActivity, R.id.rDataPoints));
        // The highest pressure logged was the fuse and cool level, 2758 raw, so the report's
        // maximum is 160 psi.
        assertEquals(psi(fuse), report.getAbsoluteMaxPressurePsi().intValue());

        // The charts draw the logged curve: drag, bead, soak, open, fuse and cool.
        List<Integer> curve = chartPressures(reportActivity, 3);
        // 30, 150, 40, 0 and 160 must appear in that order along the drawn curve, with other
        // points allowed between them.
        assertInOrder(curve, psi(drag), psi(bead), psi(soak), 0, psi(fuse));
    }

    @Test
    public void eachHighlandWeldStartsOneLoggingScreenAndSavesOneJointWithItsWeldLog() throws Exception {
        HighlandWelderPlayer welder = new HighlandWelderPlayer("00:1E:C0:4A:7B:21", "Supercell", "HV-001");
        highlandJob(welder);

        // Starts at joint number 5 and two current readings, so one report, a weld log and two
        // data points are expected.
        int first = weldFromReview(welder, 1712345678, 5100, 5080);
        assertEquals(1, JointReportService.listAllIds().size());
        JointReport report = JointReportService.findById(first);
        assertEquals("ELECTROFUSION", report.getFusionType());
        assertEquals("ASTM_F1290_19", report.getFusionSpecification());
        // The first weld moved the stored joint number from 5 to 6.
        assertEquals(Integer.valueOf(6), AppPrefs.getJointNumber());
        JointEfWeldLog weldLog = JointEfWeldLogService.findByJointId(first);
        assertEquals("1712345678", weldLog.getWelderReportedStartTime());
        assertEquals("HV-001", weldLog.getSerial());
        List<JointEfWeldDataPoint> points = JointEfWeldDataPointService.listAllForJoint(first);
        // One data point per milliamp value handed to the welder player, in the order given.
        assertEquals(2, points.size());
        assertEquals("5080", points.get(1).getWeldMilliamps());
        // The setup photo saved before the weld, with no joint, is now tied to this joint, so none
        // stays unassociated.
        assertEquals(1, JointSetupPhotoService.listAllForJoint(first).size());
        assertTrue(JointSetupPhotoService.listAllUnassociated().isEmpty());

        // The next joint: another weld on the same welder.
        int second = weldFromReview(welder, 1712349999, 4900, 4950, 4970);
        // The second weld adds a second report and leaves the first one and its weld log in place.
        assertEquals(2, JointReportService.listAllIds().size());
        assertEquals("1712349999", JointEfWeldLogService.findByJointId(second).getWelderReportedStartTime());
        points = JointEfWeldDataPointService.listAllForJoint(second);
        assertEquals(3, points.size());
        assertEquals("4970", points.get(2).getWeldMilliamps());

        // The first joint's report still shows the operator, the machine and the welder serial
        // stored with it.
        JointReportActivity reportActivity = openReport(first);
        assertEquals("Sam Fuser", text(reportActivity, R.id.rOperatorName));
        assertEquals("EF-7", text(reportActivity, R.id.rMachineName));
        assertEquals("Vortex", text(reportActivity, R.id.rMachineDescription));
        assertTrue(text(reportActivity, R.id.rPipeSize).startsWith("4 "));
        assertEquals("HV-001", text(reportActivity, R.id.rEfSerial));
        assertEquals("2024-01-15", text(reportActivity, R.id.rEfCalibrationDate));
    }

    /**
     * One joint from the review screen: the user takes a setup photo, the welder welds and the
     * logging screen saves the joint. Returns the saved joint's id.
     */
    private int weldFromReview(HighlandWelderPlayer welder, int startTime, int... milliamps) throws Exception {
        // The photo is saved before the review screen is built, as the photo screen would have
        // done earlier in the flow.
        saveSetupPhoto();
        ActivityController<ReviewActivity> reviewController = Robolectric.buildActivity(ReviewActivity.class);
        activities.add(reviewController);
        // startWeld returns the one DataLoggingActivity intent, so this screen is built from it
        // exactly as the app would start it.
        Intent next = startWeld(reviewController.setup().get(), welder, startTime, milliamps);
        ActivityController<DataLoggingActivity> loggingController = Robolectric.buildActivity(DataLoggingActivity.class, next);
        activities.add(loggingController);
        DataLoggingActivity logging = loggingController.setup().get();
        endWeld(logging, welder);
        return nextIsNotesFor(logging);
    }

    // ---- the CAN board and what is on the bus

    /**
     * The CAN board's serial adapter is plugged in on a CAN-capable unit; the screens' CbManager
     * starts and binds its service.
     */
    private void plugInCanBoard() throws Exception {
        // Each test gets its own empty file in the temporary folder, so no frames remain from
        // another test.
        plugInCanBoard(app, tmp.newFile("can-in"));
    }

    /**
     * The same for another test: the CAN frames that {@link #send} writes go to the given file.
     */
    static void plugInCanBoard(Application app, File input) {
        canInput = input;
        // The system property points UsbSerialDevice at the file; the frames that send appends to
        // it become what the adapter reads.
        System.setProperty(UsbSerialDevice.PROPERTY_INPUT, canInput.getAbsolutePath());
        // The adapter is registered as attached with permission granted, so the screens find it
        // without a permission prompt.
        UsbDevice adapter = new UsbDevice.Builder("/dev/bus/usb/001/002", 1027, 24577, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[0], null,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(adapter, true);

        // Prefers the serial CAN board over the other board type and turns CAN use on; tearDown
        // turns these flags off again.
        AppState.setPreferFtCanbus(true);
        AppState.setPreferZalrarexCanbus(false);
        AppState.setCanbusCapable(true);
        AppState.setUseCanbus(true);
    }

    static void send(int sourceAddress, int pgn, byte[] data) {
        // The 16-bit pgn fills bits 8 to 23 and the source address bits 0 to 7; a pgn above 0xFFFF
        // would spill into the fixed high bits.
        int id = 0x18000000 | (pgn << 8) | sourceAddress;
        // Opened in append mode, so every call adds frames behind those already written; each call
        // opens and closes the file, so each write is complete on its own.
        try (FileOutputStream out = new FileOutputStream(canInput, true)) {
            // Data longer than one frame, such as the 8-byte serial, may be split into several
            // frames; every frame is written in order.
            for (HmCanFrame frame : HmIsoCanFrame.createIsoDataFrames(new HmCanData(id, data), true)) {
                out.write(frame.toPacket());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void machineSends(int pgn, byte[] data) {
        send(MACHINE, pgn, data);
    }

    /**
     * The carriage state frame with the sub-state code in bytes 5 and 6, and the transducer's
     * pressure frame.
     */
    static void sendState(CarriageSubState substate, int pressureRaw) {
        // The sub-state code is little-endian in bytes 5 and 6; the other bytes stay 0.
        byte[] state = new byte[8];
        state[5] = (byte) (substate.getState() & 0xff);
        state[6] = (byte) ((substate.getState() >> 8) & 0xff);
        machineSends(0xFF0E, state);
        sendPressure(pressureRaw);
    }

    static void sendPressure(int pressureRaw) {
        // The raw count goes little-endian into bytes 0 and 1, so only counts up to 0xFFFF fit;
        // higher bits are dropped.
        send(TRANSDUCER, 0xFF03, new byte[]{(byte) (pressureRaw & 0xff), (byte) ((pressureRaw >> 8) & 0xff), 0, 0, 0, 0, 0, 0});
    }

    static void holdState(final CarriageSubState substate, final int pressureRaw) throws Exception {
        final CbManager cbManager = CbManager.getInstance();
        until(substate + " at CbManager", new Runnable() {
            public void run() {
                sendState(substate, pressureRaw);
            }
        }, new Callable<Boolean>() {
            public Boolean call() {
                // Compares the pressure CbManager reports with psi of the raw count, so a
                // CbManager that has not yet read the new pressure frame keeps until looping.
                return cbManager.getCarriageState().getCarriageSubState() == substate
                        && Integer.valueOf(psi(pressureRaw)).equals(cbManager.getCurrentPressureInPSI());
            }
        });
    }

    /**
     * The machine reports the step, and the step lasts the given seconds.
     */
    static void runStep(CarriageSubState substate, int pressureRaw, int seconds) throws Exception {
        // Waits for CbManager first, so the seconds below are counted from the moment the app has
        // the new step.
        holdState(substate, pressureRaw);
        idle(seconds);
    }

    /**
     * The transducer's raw count for a pressure, and the psi the app reads from it.
     */
    static int rawFor(int psi) {
        // Rounds up so that psi(rawFor(p)) gives p back for the pressures used here; for 40 psi,
        // 689.47 rounds up to 690 and psi(690) = 40.03, which truncates to 40.
        return (int) Math.ceil(psi / (4 * 0.01450377d));
    }

    static int psi(int raw) {
        // Truncates toward zero, so any raw count maps down to a whole psi.
        return (int) (raw * 4 * 0.01450377d);
    }

    // ---- the Highland welder

    /**
     * The welder has the fitting connected; on the review screen the user continues, confirms the
     * scraping and starts the weld. The welder's reports while it welds reach the review screen
     * until the logging screen is up; returns the one start of that screen.
     */
    static Intent startWeld(ReviewActivity review, HighlandWelderPlayer welder, int startTime, int... milliamps) throws Exception {
        TextView start = review.findViewById(R.id.startButton);
        // The welder player is loaded with this weld's start time and currents before the screen
        // asks for them.
        welder.nextWeld(startTime, milliamps);
        welder.status = HighlandWelderPlayer.READY;
        // The start button first reads continue once the welder reports ready; only then does a
        // click show the scraping confirmation.
        until("continue offered", null, () -> start.isEnabled() && "continue".contentEquals(start.getText()));
        start.performClick();
        // Confirms the scraping in the dialog the click opened; without it the button never leaves
        // the continue text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("ready to start", null, () -> start.isEnabled() && !"continue".contentEquals(start.getText()));
        // The counts are taken before the click, so the waits below look for new remote starts and
        // polls and not for old ones.
        int starts = welder.remoteStarts;
        start.performClick();
        until("welding", null, () -> welder.remoteStarts == starts + 1);
        int polls = welder.statusPolls;
        // More than three new status polls, so the welding status has reached the review screen
        // several times before the started intents are read.
        until("welding reported", null, () -> welder.statusPolls > polls + 3);
        List<Intent> logging = new ArrayList<>();
        // Drains every intent the review screen started, keeping those for DataLoggingActivity;
        // exactly one is allowed, so a second start from repeated reports fails the test.
        for (Intent next; (next = shadowOf(review).getNextStartedActivity()) != null; ) {
            if (DataLoggingActivity.class.getName().equals(next.getComponent().getClassName())) logging.add(next);
        }
        assertEquals(1, logging.size());
        return logging.get(0);
    }

    /**
     * The logging screen follows the welder through cooling; once the welder's log is read the
     * screen saves the joint and closes.
     */
    static void endWeld(DataLoggingActivity logging, HighlandWelderPlayer welder) throws Exception {
        // The logging screen must show welding before the welder player is switched to cooling, or
        // the cooling wait could pass over the welding state.
        until("welding shown", null, () -> "Welding in progress".equals(text(logging, R.id.statusValue)));
        welder.status = HighlandWelderPlayer.COOLING;
        until("cooling shown", null, () -> "Cooling".equals(text(logging, R.id.statusValue)));
        // Cooling alone must not save the joint; the screen stays open until the weld log can be
        // read.
        assertFalse(logging.isFinishing());
        // Only after the weld ends does the logging screen read the log, save the joint and
        // finish.
        welder.finishWeld();
        until("joint saved", null, logging::isFinishing);
    }

    /** The electrofusion job on the Highland machine, as the job and pipe screens store it. */
    static void highlandJob(HighlandWelderPlayer welder) {
        AppPrefs.setJobName("Gas Main");
        AppPrefs.setOperatorID(saveOperator("Sam Fuser", "OP-12"));
        AppPrefs.setMyMachineID(saveHighlandMachine(welder));
        AppPrefs.setJointNumber(5);
        AppPrefs.setProcessTypeID(ProcessTypeService.findByName("FUSION").getId());
        AppPrefs.setFusionTypeID(FusionTypeService.findByName("ELECTROFUSION").getId());
        AppPrefs.setEfSpecID(EfSpecificationService.findByName("ASTM_F1290_19").getId());
        AppPrefs.setPipeSize(pipe(4.0, 11.0));
        AppPrefs.setSecondaryPipeSize(pipe(4.0, 11.0));
        AppPrefs.setEfPipeFitting(scannedFitting());
    }

    /**
     * The Highland machine as the machine screens store it, its processor the given welder.
     */
    static int saveHighlandMachine(HighlandWelderPlayer welder) {
        MyMachine machine = new MyMachine();
        machine.setMachineId(1101);
        machine.setMachineType(FusionMachine.MACHINE_TYPE_EF_HIGHLAND);
        machine.setMachineDescription("Vortex");
        machine.setMachineIdNumber("EF-7");
        machine.setEfSerialNumber("HV-001");
        machine.setEfCalDate("2024-01-15");
        // The machine is stored with the player's Bluetooth address, so the app connects to that
        // player.
        machine.setEfMacAddress(welder.device.getAddress());
        machine.setTepa(0.0);
        machine.setOtherMachineFlag(0);
        machine.setRtdOffset(0);
        machine.setCreateTime(System.currentTimeMillis());
        return MyMachineService.save(machine);
    }

    /**
     * The fitting as the traceability screens store its scanned barcode.
     */
    static EfPipeFitting scannedFitting() {
        EfPipeFitting fitting = new EfPipeFitting();
        // A 23-character barcode marked as scanned and valid, with the fitting's voltage,
        // resistance and times, as the traceability screens would store it.
        fitting.setBarcode("12345678901234567890123");
        fitting.setScannedBarcode(true);
        fitting.setValidBarcode(true);
        fitting.setVoltage(39.5);
        fitting.setResistance(1.25);
        fitting.setHeatingSeconds(120);
        fitting.setCoolMinutes(10);
        return fitting;
    }

    static void saveSetupPhoto() {
        JointSetupPhoto photo = new JointSetupPhoto();
        // Any bytes serve as the image; the checks only count photos per joint.
        photo.setImage(new byte[]{1, 2, 3});
        photo.setDescription("setup");
        photo.setCreateTime(System.currentTimeMillis());
        JointSetupPhotoService.save(photo);
    }

    // ---- the earlier screens' data

    static int saveOperator(String name, String idNumber) {
        Operator operator = new Operator();
        operator.setOperatorName(name);
        operator.setOperatorIdNumber(idNumber);
        operator.setIdIssuer("ACME");
        operator.setCreateTime(System.currentTimeMillis());
        return OperatorService.save(operator);
    }

    static PipeSize pipe(double inches, double dr) {
        PipeSize pipeSize = new PipeSize();
        // The report's pipe size field starts with this number, 8 or 4, followed by a space.
        pipeSize.setPipeSize(inches);
        pipeSize.setPipeUnits("inchIPS");
        pipeSize.setPipeWt(dr);
        pipeSize.setPipeWtUnit("DR");
        pipeSize.setMaterial("PE4710");
        return pipeSize;
    }

    // ---- the screens after logging

    private int nextIsNotesFor(DataLoggingActivity logging) {
        // Only the next started activity is read, so it must be the notes screen that the logging
        // screen started after saving.
        Intent notes = shadowOf(logging).getNextStartedActivity();
        assertNotNull(notes);
        assertEquals(JointNotesActivity.class.getName(), notes.getComponent().getClassName());
        // Defaults to -1 when the extra is missing, which the check below rejects along with 0.
        int jointReportId = notes.getIntExtra("jointReportId", -1);
        assertTrue(jointReportId > 0);
        return jointReportId;
    }

    private JointReportActivity openReport(int jointReportId) {
        Intent intent = new Intent(app, JointReportActivity.class);
        // The report screen is opened as a view of this joint id, the way the app opens an
        // existing report.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("jointReportId", jointReportId);
        ActivityController<JointReportActivity> controller = Robolectric.buildActivity(JointReportActivity.class, intent);
        activities.add(controller);
        JointReportActivity activity = controller.setup().get();
        // Runs the work the report screen has posted, such as loading its data and fragments,
        // before its fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The pressures of the logged curve as the report's charts draw it, after showing the given
     * tab. The summary chart is the one that draws the whole curve.
     */
    static List<Integer> chartPressures(JointReportActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Shows the tab without animation and runs the main looper, so the chart fragment for that
        // tab has a view.
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        XYSeries curve = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, as their plots are not yet built.
            if (fragment instanceof JointReportChartFragment && fragment.getView() != null) {
                XYPlot plot = fragment.getView().findViewById(R.id.reportXYPlot);
                for (Object series : plot.getRegistry().getSeriesList()) {
                    XYSeries xy = (XYSeries) series;
                    // Keeps the longest series over all visible charts; on equal sizes the first
                    // one found stays.
                    if (curve == null || xy.size() > curve.size()) {
                        curve = xy;
                    }
                }
            }
        }
        assertNotNull("no chart drawn", curve);
        List<Integer> pressures = new ArrayList<>();
        for (int i = 0; i < curve.size(); i++) {
            // Pressures are truncated to whole numbers so they can be compared with psi values.
            pressures.add(curve.getY(i).intValue());
        }
        return pressures;
    }

    static void assertInOrder(List<Integer> curve, int... values) {
        // Each search runs from the index of the previous match, not past it; for curve 30, 150,
        // 40 and values 30, 150, from stays 0, then becomes 1.
        int from = 0;
        for (int value : values) {
            int at = curve.subList(from, curve.size()).indexOf(value);
            assertTrue("pressure " + value + " not in " + curve.subList(from, curve.size()), at >= 0);
            from += at;
        }
    }

    static String text(android.app.Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view fails here with a clear assertion and not with a null pointer later.
        assertNotNull(view);
        return view.getText().toString();
    }

    // ---- time

    /**
     * Lets the given seconds pass on the screens' clock.
     */
    static void idle(int seconds) {
        // Only the main looper's clock moves; the test thread's wall time is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Repeats what the devices send until the app shows the condition, as a machine repeats its
     * frames.
     */
    static void until(String what, Runnable send, Callable<Boolean> condition) throws Exception {
        // A fixed 15 second wall-clock limit, checked only after a full round, so a wait can run
        // up to about 200 ms past it.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            if (send != null) send.run();
            // One send per round, then up to ten checks about 20 ms apart, each after running the
            // main looper; the condition is read only after a looper run.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
            // A round that sees the condition true has already returned, so this limit is reached
            // only when the condition stayed false.
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting for " + what);
        }
    }
}
