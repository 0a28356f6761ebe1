/*
 * Feeds one transducer reading through the real service chain and checks that CbManager ends up
 * holding its fields. The test points usbserial's input and output at temporary files and sets the
 * unit up for a serial sensor. It lets CbManager start UsbSerialService, binds to it, then plugs
 * in a shadow FTDI device and grants permission. It waits for the app's pressure request to appear
 * in the output file, appends a reading line to the input file and polls until CbManager reports
 * it. unplug undoes the system properties, the services and the CbManager singleton so later tests
 * start fresh.
 */
package com.renviren.datalogger6.usb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.Looper;

import com.felhr.usbserial.UsbSerialDevice;
import com.renviren.datalogger6.HostJobScheduler;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;

/**
 * The serial pressure transducer path: a line that the transducer sends (its bytes fed to the
 * usbserial port through -Dusbserial.input) goes through UsbSerialService and AnalogTransducerDevice
 * to CbManager's worker thread and ends as CbManager's current pressure.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalogTransducerPathTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void unplug() {
        System.clearProperty(UsbSerialDevice.PROPERTY_INPUT);
        System.clearProperty(UsbSerialDevice.PROPERTY_OUTPUT);
        HostJobScheduler.stopServices();
        // Clearing the singleton by reflection makes the next initializeInstance build a new
        // CbManager instead of reusing this one.
        ReflectionHelpers.setStaticField(CbManager.class, "instance", null);
    }

    @Test
    public void transducerLineBecomesCurrentPressure() throws Exception {
        File fromTransducer = tmp.newFile("from-transducer");
        File toTransducer = tmp.newFile("to-transducer");
        // These are set before CbManager starts the service, so the serial port it later opens
        // reads and writes these files.
        System.setProperty(UsbSerialDevice.PROPERTY_INPUT, fromTransducer.getAbsolutePath());
        System.setProperty(UsbSerialDevice.PROPERTY_OUTPUT, toTransducer.getAbsolutePath());

        // A unit with a serial sensor port, no CAN and no remote logging
        Application app = RuntimeEnvironment.getApplication();
        AppState.setCanbusCapable(false);
        AppState.setSerialCapable(true);
        AppState.setUseSerialSensor(true);
        AppPrefs.setRemoteLogEnabled(false);

        // CbManager starts the service, with no adapter plugged in, and binds to it.
        CbManager.initializeInstance();
        final CbManager cbManager = CbManager.getInstance();
        // A one-element array lets the anonymous connection hand the service out. It is filled
        // only when the main looper runs at the next idle.
        final UsbSerialService[] bound = new UsbSerialService[1];
        app.bindService(new Intent(app, UsbSerialService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((UsbSerialService.UsbBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        final UsbSerialService service = bound[0];
        // The messenger appears asynchronously, so it is polled rather than read right away.
        waitFor("service messenger", new Callable<Boolean>() {
            public Boolean call() {
                return service.getMessenger() != null;
            }
        });

        // The transducer's FTDI adapter is plugged in, and the user grants access.
        UsbDevice adapter = new UsbDevice.Builder("/dev/bus/usb/001/007", 0x0403, 0x6001, 0, 0, 0,
                "FTDI", "Pressure transducer", "1.0", new UsbConfiguration[0], null,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // true grants the app permission for this device in the shadow UsbManager; the broadcast
        // that follows tells the service that the grant arrived.
        shadowOf(usbManager).addOrUpdateUsbDevice(adapter, true);
        app.sendBroadcast(new Intent(UsbSerialService.ACTION_USB_PERMISSION)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("transducer device", new Callable<Boolean>() {
            public Boolean call() {
                return service.getAnalogTransducerDevice() != null;
            }
        });

        // The app asked the transducer for readings, and the transducer sends one.
        waitFor("pressure request", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The file must hold exactly "P\r\n", so a repeated or extra request would keep
                // this wait from ending.
                return "P\r\n".equals(new String(Files.readAllBytes(toTransducer.toPath()), StandardCharsets.US_ASCII));
            }
        });
        // APPEND keeps the bytes already in the file, and the port reads the new ones as they
        // arrive. The comma-separated fields are the pressure in PSI, the sensor serial number,
        // the calibration date stamp and the version, as asserted below.
        Files.write(fromTransducer.toPath(), "1250,TX104233,2023-04-18,2.1\r\n".getBytes(StandardCharsets.US_ASCII),
                StandardOpenOption.APPEND);

        waitFor("pressure at CbManager", new Callable<Boolean>() {
            public Boolean call() {
                // Comparing through Integer.valueOf(1250).equals avoids a NullPointerException
                // while CbManager has no reading yet.
                return Integer.valueOf(1250).equals(cbManager.getCurrentPressureInPSI());
            }
        });
        assertEquals("TX104233", cbManager.getStrSensorSerialNumber());
        assertEquals("2023-04-18", cbManager.getStrCalibrationDateStamp());
        assertEquals("2.1", cbManager.getStrDL4fmVersionNumber());
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Checks the condition first, then idles the main looper and sleeps 20 ms per round for up
        // to 10 s. Parts of the path run on other threads and parts on the main looper, so both
        // need time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
