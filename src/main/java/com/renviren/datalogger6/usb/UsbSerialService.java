/*
 * Finds a USB serial device by product ID, gets the user's permission, opens it and reads it as a
 * long-running bound service. usbReceiver drives the sequence: an attach leads to
 * connectSerialPortDevice, then requestUserPermission, then the permission broadcast, then
 * openDevice, and ConnectionThread then configures the port and registers the read callbacks.
 * Incoming bytes build up in byteBuffer, where updateReceivedData passes complete analog frames to
 * AnalogTransducerDevice, and a throttled text copy goes to the handler given to setHandler. A
 * one-second timer compares lastReceivedTime with the clock and broadcasts transducer connected or
 * disconnected. BackgroundThread owns the looper behind usbSerialClientHandler and the Messenger
 * that clients use.
 */
package com.renviren.datalogger6.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ByteArray;
import com.renviren.datalogger6.util.FusionCalc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UsbSerialService extends JobIntentService {

    public final static String ACTION_USB_PERMISSION = "com.renviren.datalogger6.usb.USB_PERMISSION";
    public final static String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public final static String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public final static String ACTION_USB_CONNECTED = "com.renviren.datalogger6.usb.ACTION_USB_CONNECTED";
    public final static String ACTION_USB_READY = "com.renviren.datalogger6.usb.USB_READY";
    public final static String ACTION_CDC_DRIVER_NOT_WORKING = "com.renviren.datalogger6.usb.ACTION_CDC_DRIVER_NOT_WORKING";
    public final static String ACTION_USB_DEVICE_NOT_WORKING = "com.renviren.datalogger6.usb.ACTION_USB_DEVICE_NOT_WORKING";
    public static final String ACTION_USB_NOT_SUPPORTED = "com.renviren.datalogger6.usb.USB_NOT_SUPPORTED";
    public static final String ACTION_NO_USB = "com.renviren.datalogger6.usb.NO_USB";
    public static final String ACTION_USB_DISCONNECTED = "com.renviren.datalogger6.usb.ACTION_USB_DISCONNECTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.renviren.datalogger6.usb.USB_PERMISSION_NOT_GRANTED";
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.renviren.datalogger6.usb.USB_PERMISSION_GRANTED";
    public static final String ACTION_DATA_AVAILABLE = "com.renviren.datalogger6.usb.ACTION_DATA_AVAILABLE";
    public static final String PRESSURE_TRANSDUCER_CONNECTED = "com.renviren.datalogger6.usb.PRESSURE_TRANSDUCER_CONNECTED";
    public static final String PRESSURE_TRANSDUCER_DISCONNECTED = "com.renviren.datalogger6.usb.PRESSURE_TRANSDUCER_DISCONNECTED";
    /**
     * Set true in onCreate and false in onDestroy, so other code can check whether an instance is
     * alive.
     */
    public static boolean SERVICE_CONNECTED;
    /**
     * Reset to FusionCalc.NOT_CONNECTED each time notifyTransducerDisconnect runs.
     */
    public static int currentPressureInPSI;
    /**
     * Message.what codes sent through mHandler; UsbSerialServiceMessageHandler switches on these
     * values.
     */
    public static final int MESSAGE_FROM_SERIAL_PORT = 0;
    static final int ERROR_ILLEGAL_ARGUMENT = -1;
    public static final int CTS_CHANGE = 1;
    public static final int DSR_CHANGE = 2;
    private static final int BAUD_RATE = 9600;
    public static final int PRESSURE_TRANSDUCER_FOUND = 3;
    public static final int PRESSURE_TRANSDUCER_NOT_FOUND = 4;
    public static final int MSG_REGISTER_CLIENT = 0x104;
    public static final int MSG_UNREGISTER_CLIENT = 0x105;
    public static final int MSG_SEND_MESSAGE = 0x108;
    public static final int MSG_READ_MESSAGE = 0x109;

    /**
     * JobIntentService needs one fixed job id per service class, so enqueueWork always passes this
     * value.
     */
    private static final int JOB_ID = 1003;

    private Handler mHandler;
    private UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbSerialDevice serialPort;
    private UsbDevice device;
    private boolean serialPortConnected;
    private IBinder binder = new UsbBinder();
    private BackgroundThread backgroundThread;
    /**
     * True while data has arrived within the last 5 s; connectSerialPortDevice skips the
     * permission request while it is set.
     */
    boolean bPulseFound = false;
    private Timer pulseTimer;
    private Context context;
    /**
     * Shared by the read callback and updateReceivedData, which clears it once it holds more than
     * 255 bytes.
     */
    private ByteArray byteBuffer = new ByteArray(256);
    private AnalogTransducerDevice analogTransducerDevice;
    private UsbSerialClientHandler usbSerialClientHandler;
    private Messenger mMessenger;
    /**
     * Starts at 0, so takePulse reports a disconnect until the first bytes arrive, since now minus
     * 0 is far above 5000.
     */
    private long lastReceivedTime = 0;
    /**
     * Time of the last forward to mHandler, used only by the 200 ms throttle.
     */
    private long lastBroadcastTime = 0;
    private static int instanceCount = 0;
    /**
     * Stays empty until findSerialPortDevice matches a device; "analog" or "mesacan" then choose
     * the baud rate and how the buffer is parsed.
     */
    private String serialDeviceType = "";

    /*
     *  Data received from serial port will be received here.
     */
    private UsbSerialInterface.UsbReadCallback usbSerialReadCallback = new UsbSerialInterface.UsbReadCallback() {
        @Override
        public void onReceivedData(byte[] bytes) {
            // takePulse reads this value on the timer thread to decide whether the transducer is
            // still alive.
            lastReceivedTime = System.currentTimeMillis();
            // Decoded only for the handler message; the raw bytes are what get buffered and
            // parsed.
            String data = new String(bytes, StandardCharsets.UTF_8);
            byteBuffer.addAll(bytes);
            updateReceivedData();
            // Forward to the handler at most every 200 ms
            if ((lastReceivedTime - lastBroadcastTime) > 200) {
                lastBroadcastTime = lastReceivedTime;
                if (mHandler != null)
                    mHandler.obtainMessage(MESSAGE_FROM_SERIAL_PORT, data).sendToTarget();
            }
        }
    };

    /*
     * State changes in the CTS line will be received here
     */
    private UsbSerialInterface.UsbCTSCallback usbSerialCtsCallback = new UsbSerialInterface.UsbCTSCallback() {
        @Override
        public void onCTSChanged(boolean b) {
            if (mHandler != null)
                mHandler.obtainMessage(CTS_CHANGE).sendToTarget();
        }
    };

    /*
     * State changes in the DSR line will be received here
     */
    private UsbSerialInterface.UsbDSRCallback usbSerialDsrCallback = new UsbSerialInterface.UsbDSRCallback() {
        @Override
        public void onDSRChanged(boolean b) {
            if (mHandler != null)
                mHandler.obtainMessage(DSR_CHANGE).sendToTarget();
        }
    };

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // findSerialPortDevice also refreshes device and serialDeviceType. Together with
            // connection == null, this keeps a second permission broadcast from opening the device
            // again.
            if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                if (findSerialPortDevice() && connection == null) {
                    boolean bPermissionGranted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);

                    // If permission is granted we are good to open our connection
                    if (bPermissionGranted) {
                        context.sendBroadcast(new Intent(ACTION_USB_PERMISSION_GRANTED) );

                        try {
                            // The connection must exist before ConnectionThread starts, because
                            // that thread passes it to createUsbSerialDevice.
                            connection = usbManager.openDevice(device);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // Port creation and configuration run on their own thread rather than
                        // inside onReceive.
                        new ConnectionThread().start();
                    } else {// Permission not granted
                        context.sendBroadcast(new Intent(ACTION_USB_PERMISSION_NOT_GRANTED));
                    }
                }
            } else if (intent.getAction().equals(ACTION_USB_ATTACHED)) {
                // An attach only restarts discovery; opening waits for the permission result.
                connectSerialPortDevice();
            } else if (intent.getAction().equals(ACTION_USB_DETACHED)) {
                // Teardown happens only when no accepted device is left, so unplugging an
                // unrelated USB device leaves the port open.
                if (!findSerialPortDevice()) {
                    // Cleared before notifyTransducerDisconnect, so that method's analog reset
                    // branch does not run on this path.
                    serialDeviceType = "";
                    // Resetting to 0 makes the next pulse report the transducer as gone.
                    lastReceivedTime = 0;
                    notifyTransducerDisconnect();
                    context.sendBroadcast(new Intent(ACTION_USB_DISCONNECTED));

                    if (serialPort != null) {
                        serialPort.close();
                    }
                    serialPortConnected = false;
                }
            }
        }
    };

    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, UsbSerialService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        instanceCount = instanceCount + 1;
        Log.w("ContentValues", "UsbSerialService onCreate instances: " + instanceCount);

        this.context = this;
        serialPortConnected = false;
        UsbSerialService.SERVICE_CONNECTED = true;
        // The receiver is registered before connectSerialPortDevice, so the permission result it
        // triggers is caught.
        setFilter();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // Handles a device that was already plugged in when the service started.
        connectSerialPortDevice();

        // The client handler and Messenger are created on that thread, so getMessenger can return
        // null briefly after onCreate.
        if (backgroundThread == null) {
            backgroundThread = new BackgroundThread();
            backgroundThread.start();
        }

        // Runs takePulse at once and then every 1000 ms on the Timer's own thread.
        pulseTimer = new Timer();
        pulseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                takePulse();
            }
        }, 0, 1000);
    }

    private void takePulse() {
        // No data for 5 seconds means the transducer is gone
        if (System.currentTimeMillis() - lastReceivedTime >= 5000) {
            notifyTransducerDisconnect();
        } else {
            // Connected is broadcast on every tick while data flows, not only when the state
            // changes.
            bPulseFound = true;

            Intent intent1 = new Intent(PRESSURE_TRANSDUCER_CONNECTED);
            context.sendBroadcast(intent1);
        }
    }

    /**
     * Called every second by the pulse while no data arrives, so its handler message and broadcast
     * repeat.
     */
    private void notifyTransducerDisconnect() {
        bPulseFound = false;
        currentPressureInPSI = FusionCalc.NOT_CONNECTED;

        if (mHandler != null) {
            mHandler.obtainMessage(PRESSURE_TRANSDUCER_NOT_FOUND).sendToTarget();
        }
        Intent intent2 = new Intent(PRESSURE_TRANSDUCER_DISCONNECTED);
        context.sendBroadcast(intent2);

        if (serialDeviceType.equals("analog")) {
            if (analogTransducerDevice != null)
                analogTransducerDevice.resetFlags();
        }

    }

    @Override
    protected void onHandleWork(Intent intent) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients get the UsbBinder, whose getService returns this instance directly.
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        instanceCount = instanceCount - 1;
        Log.w("ContentValues", "UsbSerialService onDestroy instances: " + instanceCount);

        if (pulseTimer != null) {
            pulseTimer.cancel();
        }

        if (backgroundThread != null) {
            backgroundThread.interrupt();
        }
        if (usbSerialClientHandler != null) {
            usbSerialClientHandler.getLooper().quit();
        }
        // The serial port is closed before the underlying connection it reads from.
        if (serialPort != null) {
            serialPort.close();
        }
        if (connection != null) {
            connection.close();
        }
        serialPortConnected = false;
        pulseTimer = null;
        backgroundThread = null;
        // The receiver is unregistered so attach and detach events no longer reach a destroyed
        // service.
        AppUtils.unregisterReceiver(this, usbReceiver);
        UsbSerialService.SERVICE_CONNECTED = false;
    }

    /**
     * Silently does nothing until ConnectionThread has created the port.
     */
    public void write(byte[] data) {
        if (serialPort != null)
            serialPort.write(data);
    }

    /**
     * Receives MESSAGE_FROM_SERIAL_PORT, CTS_CHANGE, DSR_CHANGE and PRESSURE_TRANSDUCER_NOT_FOUND;
     * a null handler turns these messages off.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Messenger getMessenger() {
        return mMessenger;
    }

    private class ConnectionThread extends Thread {
        @Override
        public void run() {
            // Per the comment below, a null result means no driver fits the device.
            serialPort = UsbSerialDevice.createUsbSerialDevice(device, connection);
            if (serialPort != null) {
                if (serialPort.open()) {
                    serialPortConnected = true;
                    // Only the mesacan type sets a baud rate here.
                    if (serialDeviceType.equals("mesacan"))
                        serialPort.setBaudRate(115200);
                    serialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
                    serialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
                    serialPort.setParity(UsbSerialInterface.PARITY_NONE);
                    serialPort.setDTR(true);
                    serialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
                    // The callbacks are registered after configuration, so data is delivered at
                    // the final line settings.
                    serialPort.read(usbSerialReadCallback);
                    serialPort.getCTS(usbSerialCtsCallback);
                    serialPort.getDSR(usbSerialDsrCallback);

                    // Broadcast the connection
                    Intent intent = new Intent(UsbSerialService.ACTION_USB_READY);
                    context.sendBroadcast(intent);
                    // Connected is broadcast before any data arrives. If lastReceivedTime is still
                    // stale, the next pulse within a second broadcasts disconnected.
                    Intent intent1 = new Intent(PRESSURE_TRANSDUCER_CONNECTED);
                    context.sendBroadcast(intent1);

                    if (serialDeviceType.equals("analog")) {
                        // usbSerialClientHandler may still be null if BackgroundThread has not run
                        // yet; that thread passes it later through setCanClientHandler.
                        analogTransducerDevice = new AnalogTransducerDevice(serialPort, usbSerialClientHandler);
                        try {
                            // Asks the transducer for its first reading; an IOException is only
                            // logged.
                            analogTransducerDevice.requestPressureData();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else if (serialDeviceType.equals("mesacan")) {

                    }
                } else {
                    // Serial port could not be opened
                    Intent intent = new Intent(ACTION_USB_DEVICE_NOT_WORKING);
                    context.sendBroadcast(intent);
                }
            } else {
                // No driver for given device, even generic CDC driver could not be loaded
                Intent intent = new Intent(ACTION_USB_NOT_SUPPORTED);
                context.sendBroadcast(intent);
            }
        }
    }

    private class BackgroundThread extends Thread {
        @Override
        public void run() {
            // Looper.prepare must come before creating the handler on this thread.
            Looper.prepare();
            usbSerialClientHandler = new UsbSerialClientHandler(UsbSerialService.this);
            mMessenger = new Messenger(usbSerialClientHandler);
            // Covers the case where ConnectionThread created the device before this thread's
            // handler existed.
            if (analogTransducerDevice != null)
                analogTransducerDevice.setCanClientHandler(usbSerialClientHandler);
            Looper.loop();
        }
    }

    /**
     * Synchronized with findSerialPortDevice because both onCreate and usbReceiver call it.
     */
    private synchronized void connectSerialPortDevice() {
        // No permission is requested while a pulse is seen, so a reattach while data is flowing
        // does not prompt the user.
        if (findSerialPortDevice() && device != null)
            if (!bPulseFound)
                requestUserPermission();
    }

    private synchronized boolean findSerialPortDevice() {
        boolean bFoundDevice = false;

        if (usbManager == null)
            return false;

        HashMap<String, UsbDevice> usbDevices;
        try {
            // If listing fails, the method returns false without clearing fields or broadcasting
            // ACTION_NO_USB.
            usbDevices = usbManager.getDeviceList();
        } catch (Exception e) {
            return false;
        }

        if (!usbDevices.isEmpty()) {
            boolean bKeep = true;
            // HashMap order is unspecified, so when both product IDs are present, which one wins
            // is not fixed.
            for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                int devicePID = entry.getValue().getProductId();
                // Only these two product IDs are accepted; the first match wins
                if (devicePID == 0x6015 || devicePID == 0x6001) {
                    bFoundDevice = true;
                    device = entry.getValue();

                    // 0x6001 always means analog; 0x6015 means mesacan only when
                    // AppState.useCanbus() is true.
                    if (devicePID == 0x6001)
                        serialDeviceType = "analog";
                    else if (devicePID == 0x6015) {
                        if (AppState.useCanbus())
                            serialDeviceType = "mesacan";
                        else
                            serialDeviceType = "analog";
                    }

                    bKeep = false;
                    break;
                }
            }
            bFoundDevice = !bKeep;
        }
        // With no match, device and connection are cleared so that usbReceiver's connection ==
        // null check allows a later reopen.
        if (!bFoundDevice) {
            connection = null;
            device = null;
            sendBroadcast(new Intent(ACTION_NO_USB));
        }

        return bFoundDevice;
    }

    private void setFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_DETACHED);
        filter.addAction(ACTION_USB_ATTACHED);
        AppUtils.registerReceiverOnce(this, usbReceiver, filter);
    }

    private void requestUserPermission() {
        // The user's answer comes back as an ACTION_USB_PERMISSION broadcast, which usbReceiver
        // handles.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        usbManager.requestPermission(device, mPendingIntent);
    }

    private void updateReceivedData() {

        if (serialDeviceType.equals("analog")) {
            if (analogTransducerDevice != null) {
                // Needs at least 6 bytes ending in 13, 10. A lone CR LF of 2 bytes keeps waiting
                // for more data.
                if (byteBuffer.size() > 5) {
                    // A complete analog reading ends with CR LF
                    if (byteBuffer.get(byteBuffer.size()-2) == 13 && byteBuffer.get(byteBuffer.size()-1) == 10) {
                        analogTransducerDevice.processBuffer(byteBuffer);
                        byteBuffer.clear();
                    }
                }
            }
        } else if (serialDeviceType.equals("mesacan")) {
            // CAN data is dropped here and not parsed.
            byteBuffer.clear();
        }

        // The cap also catches analog data that never ends in CR LF, or that arrives before the
        // device exists.
        if (byteBuffer.size() > 255)
            byteBuffer.clear();
    }

    /**
     * Turns each byte into 8 characters, most significant bit first. The mask starts at bit 0 with
     * j at 7, so bit 0 lands last. Example: 0x05 gives "00000101".
     */
    public static String toBitString(byte[] bytes)
    {
        char[] bits = new char[8 * bytes.length];
        for(int i = 0; i < bytes.length; i++)
        {
            byte byteval = bytes[i];
            int bytei = i << 3;
            int mask = 0x1;
            for(int j = 7; j >= 0; j--, mask <<= 1)
            {
                if((byteval & mask) == 0) {
                    bits[bytei + j] = '0';
                } else {
                    bits[bytei + j] = '1';
                }
            }
        }
        return String.valueOf(bits);
    }

    public class UsbBinder extends Binder {
        public UsbSerialService getService() {
            return UsbSerialService.this;
        }
    }

    /**
     * Null until ConnectionThread opens an analog device.
     */
    public AnalogTransducerDevice getAnalogTransducerDevice() {
        return analogTransducerDevice;
    }
}
