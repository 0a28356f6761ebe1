package com.renviren.datalogger6;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.felhr.usbserial.UsbSerialDevice;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.canlog.CanLogStandIn;

/**
 * Remote logging is on (the default) on a CAN-capable unit: CbManager starts CbLoggerService, which
 * reaches the CAN-log stand-in at R.string.canlog_host and sends its prodinfo. The stand-in watches,
 * so it counts as a viewer of both rooms: the machine's frames, fed through the CAN board's serial
 * adapter, come to it as canlog lines, the carriage state as cstate, and the next prodinfo carries the
 * carriage's version.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCanLogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CanLogStandIn standIn;

    @After
    public void tearDown() {
        DataLoggingActivityTest.endMachineLink();
        System.clearProperty(UsbSerialDevice.PROPERTY_INPUT);
        if (standIn != null) standIn.stop();
    }

    @Test
    public void watchingStandInGetsProdInfoCanLogAndCarriageState() throws Exception {
        String host = RuntimeEnvironment.getApplication().getString(R.string.canlog_host);
        standIn = new CanLogStandIn("--port", host.substring(host.lastIndexOf(':') + 1), "--watch");
        standIn.start();
        AppPrefs.setComputerSerialNumber("DL6-0042");
        DataLoggingActivityTest.plugInCanBoard(RuntimeEnvironment.getApplication(), tmp.newFile("can-in"));

        CbManager.initializeInstance();
        final CbManager cbManager = CbManager.getInstance();
        await(() -> cbManager.isCanServiceConnected() && AppState.isLogRoom() && AppState.isStateRoom()
                && arrived("prodinfo {\"deviceId\":\"DL6-0042\"", "\"packageVersion\":150"));

        // The carriage tells its version, 1.2, model 3.
        byte[] version = {1, 2, 3, 0, 0, 0, 0, 0};
        DataLoggingActivityTest.until("canlog and cstate", () -> DataLoggingActivityTest.machineSends(0xFF7A, version),
                () -> arrived("canlog {\"deviceId\":\"DL6-0042\", \"data\":\"RX FF7A 0102030000000000\"}")
                        && arrived("cstate {\"deviceId\":\"DL6-0042\"", "\\\"cb\\\":2", "\\\"cc\\\":3"));
        // the next tick's prodinfo (every 10 s) sends the version too
        await(() -> arrived("prodinfo", "\"ecuMajor\":1", "\"ecuMinor\":2", "\"modelCode\":3"));
    }

    /** Whether a line has arrived at the stand-in that starts with start and holds the parts. */
    private boolean arrived(String start, String... parts) {
        for (String line : standIn.received()) {
            boolean all = line.startsWith(start);
            for (String part : parts) all &= line.contains(part);
            if (all) return true;
        }
        return false;
    }

    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not within 30 s: " + standIn.received());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
