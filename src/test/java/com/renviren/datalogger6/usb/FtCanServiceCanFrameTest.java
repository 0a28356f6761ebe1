/*
 * Drives FtCanService end to end over a file-backed serial adapter. A shadow USB device with the
 * CAN board's ids is registered, the service is started and bound, and a client Messenger on its
 * own HandlerThread registers. One ISO CAN frame packet is then appended to the input file, and
 * the client must receive it as a MSG_READ_MESSAGE carrying a matching CanMessage. Finally the
 * test stops the services and checks that the usbserial-input reader thread ends. tearDown stops
 * services, ends the client thread and clears the input property even if an earlier assertion
 * failed.
 */
package com.renviren.datalogger6.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.felhr.usbserial.UsbSerialDevice;
import com.renviren.datalogger6.HostJobScheduler;
import com.renviren.datalogger6.genx.HmCanData;
import com.renviren.datalogger6.genx.HmCanFrame;
import com.renviren.datalogger6.genx.HmIsoCanFrame;
import com.zalrarex.canlib.CanMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A CAN frame from the fusion machine, framed by the CAN board as HmIsoCanFrame serial packets,
 * comes in through the serial adapter (the usbserial stand-in reading a file) and reaches
 * FtCanService's registered clients as a CanMessage with the frame's 29-bit id and data.
 */
@RunWith(RobolectricTestRunner.class)
public class FtCanServiceCanFrameTest {

    /**
     * Kept in a field so tearDown can quit its looper whether or not the test reached the end.
     */
    private HandlerThread clientThread;

    @After
    public void tearDown() {
        HostJobScheduler.stopServices();
        if (clientThread != null) clientThread.quit();
        System.clearProperty(UsbSerialDevice.PROPERTY_INPUT);
    }

    @Test
    public void machineFrameArrivesAsCanMessage() throws Exception {
        // The serial adapter's input: empty until the client is registered.
        File input = File.createTempFile("ftcan", ".bin");
        input.deleteOnExit();
        // Must be set before the service opens the port, since the adapter reads from this path.
        System.setProperty(UsbSerialDevice.PROPERTY_INPUT, input.getPath());

        // The CAN board's serial adapter, product id 24577.
        Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
        // IUsbSerialReader is loaded by name and satisfied with a dynamic proxy whose every method
        // returns null, to fill the UsbDevice constructor's reader parameter.
        Object noSerial = Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[] {serialReader},
                (proxy, method, args) -> null);
        // 1027 and 24577 are 0x0403 and 0x6001 written in decimal, the same ids given to the
        // transducer adapter in AnalogTransducerPathTest. The constructor is reached through
        // reflection, with its 16 parameters listed by type.
        UsbDevice adapter = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 1027),
                ClassParameter.from(int.class, 24577),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(serialReader, noSerial),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // true grants the app permission for the device up front, so this test sends no permission
        // broadcast.
        shadowOf(usbManager).addOrUpdateUsbDevice(adapter, true);

        // Started and bound as CbManager does.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Context context = RuntimeEnvironment.getApplication();
        // As in CbManager, the service is both enqueued as work and bound; the binding's callback
        // runs only once the main looper idles.
        FtCanService.enqueueWork(context, new Intent(context, FtCanService.class));
        final FtCanService[] bound = new FtCanService[1];
        context.bindService(new Intent(context, FtCanService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((FtCanService.UsbBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        FtCanService service = bound[0];
        assertNotNull("service bound", service);
        // The messenger appears on another thread, so this waits up to 5 s for it without running
        // the main looper.
        long deadline = System.currentTimeMillis() + 5000;
        while (service.getMessenger() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertNotNull("service messenger", service.getMessenger());

        // A client, as CbManager's worker thread is one.
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        clientThread = new HandlerThread("client");
        clientThread.start();
        Messenger client = new Messenger(new Handler(clientThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a Message after handleMessage returns, so a copy is queued
                // for the test thread.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                received.add(copy);
            }
        });
        Message register = Message.obtain(null, FtCanService.MSG_REGISTER_CLIENT);
        register.replyTo = client;
        // Registration must be acknowledged with MSG_REGISTER_CLIENT before any data is written,
        // so the frame cannot be broadcast before the client is known.
        service.getMessenger().send(register);
        Message ack = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("no registration reply", ack);
        assertEquals(FtCanService.MSG_REGISTER_CLIENT, ack.what);

        // Machine (source address 9) frame PGN FF2A, priority 6; the data holds a byte equal to the
        // frame delimiter, which the board escapes.
        int id = 0x18FF2A09;
        // 0xF8 is the last data byte; the escaped packet must still decode back to this exact
        // array.
        byte[] data = {0x01, 0x1E, 0x03, 0x04, 0x05, 0x06, 0x07, (byte) 0xF8};
        // With true and eight data bytes, one frame is expected, as the next assertion checks.
        HmCanFrame[] frames = HmIsoCanFrame.createIsoDataFrames(new HmCanData(id, data), true);
        assertEquals(1, frames.length);
        try (FileOutputStream out = new FileOutputStream(input, true)) {
            // Appending the packet to the input file is what the adapter reads as arriving serial
            // bytes.
            out.write(frames[0].toPacket());
        }

        Message read = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no CAN message broadcast", read);
        assertEquals(FtCanService.MSG_READ_MESSAGE, read.what);
        CanMessage message = (CanMessage) read.obj;
        assertEquals(id, message.id);
        assertEquals(8, message.dlc);
        assertArrayEquals(data, message.data);
        // The id is above the 11-bit range, so the message must carry the EXTENDED_ID flag; RX
        // marks it as received.
        assertTrue(message.isFlagSet(CanMessage.MessageFlags.EXTENDED_ID));
        assertEquals(CanMessage.Direction.RX, message.getDirection());

        // Once the service is destroyed, its serial port is closed: the adapter's reader ends.
        Thread reader = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().equals("usbserial-input")).findFirst().get();
        HostJobScheduler.stopServices();
        // join waits at most 5 s; a reader still alive after that means the port was not closed.
        reader.join(5000);
        assertFalse("serial port left open", reader.isAlive());
    }
}
