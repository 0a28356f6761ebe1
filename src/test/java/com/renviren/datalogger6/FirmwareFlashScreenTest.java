/*
 * Drives a firmware flash end to end under Robolectric, from the carriage screen to the
 * bootloader's memory. Each test writes an encrypted Intel hex image to the path the vault rule
 * serves. It then plugs in a simulated USB CAN adapter whose serial input and output are temporary
 * files, and walks from the carriage screen's config button to FlashActivity. Once the adapter
 * port is open, an Ecu thread parses the frames the app writes and answers them as the bootloader
 * would. The tests poll, idling the main looper between checks, until the flash finishes or its
 * error line shows. tearDown undoes the shared state: CbManager's singleton and timers, the
 * serial-file properties and the CAN flags.
 */
package com.renviren.datalogger6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.felhr.usbserial.UsbSerialDevice;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.genx.HmCanData;
import com.renviren.datalogger6.genx.HmCanFrame;
import com.renviren.datalogger6.genx.HmIsoCanFrame;
import com.renviren.datalogger6.model.data.service.VaultStandInRule;
import com.renviren.datalogger6.util.AppState;

import hex.parser.FlashProtocol;
import hex.parser.FlashProtocolTest;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * Controller firmware for an iSeries carriage: the carriage screen opens FlashActivity, which
 * offers what the Vault stand-in holds for the machine; started, the download lands and
 * FlashProtocol reflashes the carriage controller over the CAN board's serial adapter, the test
 * playing the controller's bootloader on the bus. A file the Vault no longer holds ends in the
 * flash error.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareFlashScreenTest {

    /**
     * offered() writes the image here, and the vault rule serves this path as ccm 2.7; the flash
     * screen shows its base name and version, asserted as "C-1200HF-27" and "002.007".
     */
    private static final File FIRMWARE = new File("target/flash-test/C-1200HF-27.rpak");
    /** TracStar 1200i HF: an iSeries machine, model code CARRIAGE_MODELTYPE_1200_HF. */
    private static final int TRACSTAR_1200I_HF = 89;
    /**
     * Where the image must land in bootloader memory: firmware() starts with an extended linear
     * address record of 0x0001, so record offset 0x20 becomes address 0x00010020.
     */
    private static final long BLOCK = 0x00010000L;
    /**
     * 300 bytes make 18 full 16-byte data records and a last one of 12 bytes, so the odd-length
     * tail is flashed too.
     */
    private static final byte[] IMAGE = new byte[300];

    static {
        // The cast keeps the low byte, so the pattern wraps; for example i = 40 gives 283, stored
        // as 27. Neighbouring bytes always differ, so a shifted or dropped byte fails the final
        // array compare.
        for (int i = 0; i < IMAGE.length; i++) IMAGE[i] = (byte) (i * 7 + 3);
    }

    /**
     * Holds the can-in and can-out files that stand for the adapter's serial lines.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Serves FIRMWARE as the ccm firmware, version 2.7, for the flash screen to offer and
     * download.
     */
    @Rule
    public VaultStandInRule vault = new VaultStandInRule("--firmware", "ccm:2.7:" + FIRMWARE.getPath());

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every screen opened by open() is kept so tearDown can destroy it even when a test fails
     * midway.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * canInput is what the app reads from the adapter and the Ecu appends answers to; canOutput is
     * what the app writes and the Ecu reads.
     */
    private File canInput, canOutput;
    /**
     * Set only once the adapter port is open, so it stays null if offered() fails before that.
     */
    private Ecu ecu;

    @Before
    public void setUp() {
        // Services an earlier test's screens started end with its process.
        HostJobScheduler.stopServices();
    }

    @After
    public void tearDown() {
        // Interrupting ends the Ecu's poll loop; its sleep then throws InterruptedException, which
        // run() swallows.
        if (ecu != null) ecu.interrupt();
        for (ActivityController<?> controller : opened) {
            try {
                // Each screen is torn down on its own, so one that fails to stop does not leave
                // the rest running.
                controller.pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        CbManager cbManager = CbManager.getInstance();
        if (cbManager != null) {
            // The private timers are read by reflection and cancelled so they stop firing once the
            // test is over.
            Timer pulse = ReflectionHelpers.getField(cbManager, "pulseTimer");
            if (pulse != null) pulse.cancel();
            Timer broadcast = ReflectionHelpers.getField(cbManager, "canBroadcastTimer");
            if (broadcast != null) broadcast.cancel();
        }
        // Clearing the singleton lets the next test's screens build a fresh CbManager.
        ReflectionHelpers.setStaticField(CbManager.class, "instance", null);
        // With the properties gone, UsbSerialDevice no longer reads and writes this test's
        // temporary files.
        System.clearProperty(UsbSerialDevice.PROPERTY_INPUT);
        System.clearProperty(UsbSerialDevice.PROPERTY_OUTPUT);
        AppState.setCanbusCapable(false);
        AppState.setPreferFtCanbus(false);
        AppState.setUseCanbus(false);
    }

    @Test
    public void vaultFirmwareOfferedThenFlashedIntoTheCarriageController() throws Exception {
        final FlashActivity flash = offered(new Ecu());
        flash.findViewById(R.id.flashButton).performClick();
        final CbManager cbManager = CbManager.getInstance();

        // Progress shows in the tool bar while the controller takes the image.
        final Set<String> shown = new LinkedHashSet<>();
        // The first supplier builds the timeout message from the current state. The condition also
        // samples the progress text on every poll; the LinkedHashSet keeps each distinct value
        // once, in the order seen.
        until(() -> "flash finished: ecu " + ecu.bootloader.started + "/" + ecu.configured + ", app " + cbManager.isFlashActive() + "/"
                + cbManager.isFlashError() + "/" + cbManager.getFlashProgress(), () -> {
            View progress = flash.findViewById(R.id.progressLayout);
            if (progress.getVisibility() == View.VISIBLE) shown.add(text(flash, R.id.progressValue));
            // Done only when the bootloader was started, the app has left flash mode and the
            // configuration frame has arrived.
            return ecu.bootloader.started && !cbManager.isFlashActive() && ecu.configured;
        });
        // Some sampled value must lie strictly between 0 and 100: "42%" counts, while "0%" and
        // "100%" alone would leave midway false.
        boolean midway = false;
        for (String value : shown) {
            int percent = Integer.parseInt(value.replace("%", ""));
            midway |= percent > 0 && percent < 100;
        }
        assertTrue("progress shown: " + shown, midway);
        assertFalse(cbManager.isFlashError());
        assertEquals(100, cbManager.getFlashProgress());
        assertEquals(View.GONE, flash.findViewById(R.id.progressLayout).getVisibility());
        // Reads back exactly IMAGE.length bytes from BLOCK, so every data record must have landed
        // at its offset.
        assertArrayEquals(IMAGE, ecu.bootloader.read(BLOCK, IMAGE.length));
    }

    @Test
    public void eraseRefusedByTheControllerEndsInFlashError() throws Exception {
        Ecu refusing = new Ecu();
        // The bootloader answers the erase command with a refusal, so the flash stops before any
        // write.
        refusing.bootloader.refuse = FlashProtocol.CMD_ERASE;
        final FlashActivity flash = offered(refusing);
        flash.findViewById(R.id.flashButton).performClick();
        final CbManager cbManager = CbManager.getInstance();

        until("flash error shown", () -> flashErrorShown(flash));
        assertEquals("ECU Flash Error. Please Verify Connectivity.", text(flash, R.id.progressError));
        assertFalse(cbManager.isFlashActive());
        // Nothing was written, and no configuration follows a failed flash.
        Thread.sleep(500);
        assertTrue(ecu.bootloader.memory.isEmpty());
        assertFalse(ecu.bootloader.started || ecu.configured);
    }

    @Test
    public void firmwareMissingOnTheVaultEndsInFlashError() throws Exception {
        final FlashActivity flash = offered(new Ecu());
        // Deleted after the offer is shown but before the click, so the offer stands and only the
        // download fails.
        Files.delete(FIRMWARE.toPath());
        flash.findViewById(R.id.flashButton).performClick();

        until("flash error shown", () -> flashErrorShown(flash));
        assertEquals("ECU Flash Error. Please Verify Connectivity.", text(flash, R.id.progressError));
        assertTrue(ecu.bootloader.memory.isEmpty());
    }

    /**
     * From the carriage screen of an iSeries machine to FlashActivity, which offers the Vault's
     * firmware, with the controller (ecu) on the bus; its flash button downloads and flashes it.
     */
    private FlashActivity offered(Ecu controller) throws Exception {
        // The directory under target may not exist yet.
        FIRMWARE.getParentFile().mkdirs();
        Files.write(FIRMWARE.toPath(), firmware(IMAGE));
        // The adapter and CAN flags must be in place before the screens are built, so CbManager
        // finds the board.
        plugInCanBoard();

        Intent carriageIntent = new Intent(app, MyMachineCarriageActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra("myMachineCarriage", "TS1200-0042").putExtra("dlFusionMachineId", TRACSTAR_1200I_HF);
        MyMachineCarriageActivity carriage = open(MyMachineCarriageActivity.class, carriageIntent);
        assertEquals(View.VISIBLE, carriage.findViewById(R.id.controllerLayout).getVisibility());
        ((EditText) carriage.findViewById(R.id.controllerSerialText)).setText("CCM-7781");
        carriage.findViewById(R.id.configButton).performClick();
        // Robolectric records the started intent instead of launching it, so the flash screen is
        // opened from it by hand.
        Intent flashIntent = shadowOf(carriage).getNextStartedActivity();
        assertEquals(FlashActivity.class.getName(), flashIntent.getComponent().getClassName());
        final FlashActivity flash = open(FlashActivity.class, flashIntent);

        // The Vault's CCM firmware for this machine is offered.
        until("firmware offered", () -> flash.findViewById(R.id.flashButtonRow).getVisibility() == View.VISIBLE);
        assertEquals("C-1200HF-27", text(flash, R.id.itemInfo));
        assertEquals("002.007", text(flash, R.id.versionInfo));
        assertEquals(View.GONE, flash.findViewById(R.id.usbFlashButtonRow).getVisibility());

        // The method reference is built from the instance that exists now, not looked up again on
        // each poll.
        until("CAN board connected", CbManager.getInstance()::isCanServiceConnected);
        // The adapter's port opens once the service has the USB permission; what is sent before goes nowhere.
        until("CAN adapter port open", () -> {
            // Reads the private service and its port flag by reflection, since the port opens
            // asynchronously after the USB permission.
            Object service = ReflectionHelpers.getField(CbManager.getInstance(), "ftCanService");
            return service != null && (Boolean) ReflectionHelpers.getField(service, "serialPortConnected");
        });
        // The Ecu starts only after the port is open, so every frame it reads was really sent to
        // the adapter.
        ecu = controller;
        ecu.start();

        return flash;
    }

    /**
     * The carriage controller's bootloader (FlashProtocolTest's) behind the CAN board: reads the
     * frames the app writes to the serial adapter and answers each request on RESPONSE_ID through
     * the adapter's input.
     */
    private class Ecu extends Thread {
        /**
         * Answers each request and keeps the written memory; answer() returns null for a request
         * that gets no reply.
         */
        final FlashProtocolTest.Ecu bootloader = new FlashProtocolTest.Ecu();
        /**
         * Volatile because the Ecu thread sets it while the test thread polls it.
         */
        volatile boolean configured;

        @Override
        public void run() {
            // The output file is read in full on each pass; done is the offset already consumed,
            // so no frame is handled twice.
            int done = 0;
            try {
                while (!isInterrupted()) {
                    byte[] out = Files.readAllBytes(canOutput.toPath());
                    int start;
                    // A frame runs from one mark to the next, both included: with marks at 10 and
                    // 25, bytes 10 to 25 are parsed, and the next search begins at 26.
                    while ((start = indexOfFrameMark(out, done)) >= 0) {
                        int end = indexOfFrameMark(out, start + 1);
                        // No closing mark yet means a partly written frame; it is left for the
                        // next pass.
                        if (end < 0) break;
                        frame(new HmIsoCanFrame(Arrays.copyOfRange(out, start, end + 1)));
                        done = end + 1;
                    }
                    Thread.sleep(5);
                }
            } catch (InterruptedException ignored) {
            } catch (Exception e) {
                // Any other failure ends the thread with an unchecked exception.
                throw new RuntimeException(e);
            }
        }

        private void frame(HmIsoCanFrame frame) throws Exception {
            // Frames that fail their own validity check are dropped without an answer.
            if (!frame.isValid) return;
            if (frame.getIso11783ID().isExtended) {
                // the configuration record the app writes once the image is in
                configured |= frame.getIdentifier29() == 419396128 || frame.getIso11783ID().canId == 419396128;
                return;
            }
            // Only standard-ID requests to the bootloader get through; everything else on the bus
            // is ignored.
            if (frame.getIso11783ID().canId != FlashProtocol.REQUEST_ID) return;
            byte[] data = frame.getData();
            Byte status = bootloader.answer(data);
            if (status == null) return;
            // The reply echoes the request's command byte with the bootloader's status, padded to
            // eight data bytes.
            HmCanFrame[] answer = HmIsoCanFrame.createIsoDataFrames(
                    new HmCanData(FlashProtocol.RESPONSE_ID, new byte[] {data[0], status, 0, 0, 0, 0, 0, 0}), false);
            // Opened in append mode so answers the app has not read yet stay in the file.
            try (FileOutputStream in = new FileOutputStream(canInput, true)) {
                for (HmCanFrame f : answer) in.write(f.toPacket());
            }
        }
    }

    /** The next frame delimiter that is not an escaped data byte. */
    private static int indexOfFrameMark(byte[] bytes, int from) {
        for (int i = from; i < bytes.length; i++) {
            // An escape byte skips the byte after it, so an escaped mark inside data is not taken
            // as a frame edge; [esc, stx, stx] searched from 0 returns 2.
            if (bytes[i] == HmCanFrame.escFlag) i++;
            else if (bytes[i] == HmCanFrame.stx) return i;
        }
        return -1;
    }

    private void plugInCanBoard() throws Exception {
        canInput = tmp.newFile("can-in");
        canOutput = tmp.newFile("can-out");
        System.setProperty(UsbSerialDevice.PROPERTY_INPUT, canInput.getAbsolutePath());
        System.setProperty(UsbSerialDevice.PROPERTY_OUTPUT, canOutput.getAbsolutePath());
        // A bare USB device with the given vendor and product numbers and no interfaces.
        UsbDevice adapter = new UsbDevice.Builder("/dev/bus/usb/001/002", 1027, 24577, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[0], null,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        // Registered with permission already granted, so the app can open the adapter without
        // asking.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(adapter, true);
        // Picks this board type over the alternative one before CAN use is switched on.
        AppState.setPreferFtCanbus(true);
        AppState.setPreferZalrarexCanbus(false);
        AppState.setCanbusCapable(true);
        AppState.setUseCanbus(true);
    }

    /** An Intel hex image at BLOCK, encrypted as the firmware files are. */
    private static byte[] firmware(byte[] image) {
        // Record type 4 sets the upper address half to 0x0001, which places the image at BLOCK.
        StringBuilder hex = new StringBuilder(FlashProtocolTest.record(2, 0, 4, new byte[] {0x00, 0x01}));
        // Data records of up to 16 bytes, at offsets 0, 16, up to 288.
        for (int at = 0; at < image.length; at += 16) {
            byte[] data = Arrays.copyOfRange(image, at, Math.min(at + 16, image.length));
            hex.append(FlashProtocolTest.record(data.length, at, 0, data));
        }
        // The end-of-file record, type 1, with no data.
        hex.append(FlashProtocolTest.record(0, 0, 1, new byte[0]));
        return FlashProtocolTest.encrypt(hex.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views and listeners
        // exist when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The tool bar's flash progress, showing its error line (which the layout starts visible). */
    private static boolean flashErrorShown(FlashActivity flash) {
        return flash.findViewById(R.id.progressLayout).getVisibility() == View.VISIBLE
                && flash.findViewById(R.id.progressError).getVisibility() == View.VISIBLE;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void until(String what, Callable<Boolean> condition) throws Exception {
        until(() -> what, condition);
    }

    private static void until(java.util.function.Supplier<String> what, Callable<Boolean> condition) throws Exception {
        // Gives up after 60 seconds. Each pass idles the main looper so posted UI work runs, then
        // sleeps 10 ms so background threads can move on.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            // The message supplier is called only on timeout, so it describes the state at that
            // moment.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what.get());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
