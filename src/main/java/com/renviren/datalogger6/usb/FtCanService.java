/*
 * Bridges a USB serial CAN adapter to the rest of the app as an Android service. The service finds
 * a supported adapter by product id, asks for permission if needed, and opens it on a
 * ConnectionThread. For the "mesacan" type it switches between 115200 and 250000 baud until a
 * valid frame is decoded. Incoming bytes are framed by the read callback and passed to
 * processPacket, which turns each valid frame into a CanMessage for canClientHandler. The sendData
 * methods go the other way through FtCanDevice. State changes are announced as broadcast intents
 * and as messages to mHandler, and a wake lock is held from onCreate until onDestroy.
 */
package com.renviren.datalogger6.usb;

import static android.content.ContentValues.TAG;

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
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;
import com.zalrarex.canlib.CanMessage;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.genx.HmCanData;
import com.renviren.datalogger6.genx.HmCanFrame;
import com.renviren.datalogger6.genx.HmIsoCanFrame;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ByteArray;
import com.renviren.datalogger6.util.FusionCalc;
import com.renviren.datalogger6.util.ScUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class FtCanService extends JobIntentService {

    /**
     * JobIntentService needs the same job id for every enqueue of this service class.
     */
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, FtCanService.class, JOB_ID, intent);
    }


    /**
     * Intent actions broadcast by this service; the permission, attach and detach actions are also
     * the ones usbReceiver listens for.
     */
    public static final String ACTION_USB_PERMISSION        = "com.renviren.datalogger6.ftcan.USB_PERMISSION";
    public static final String ACTION_USB_ATTACHED          = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_DETACHED          = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String ACTION_USB_DISCONNECTED      = "com.renviren.datalogger6.ftcan.ACTION_USB_DISCONNECTED";
    public static final String ACTION_USB_NOT_SUPPORTED     = "com.renviren.datalogger6.ftcan.USB_NOT_SUPPORTED";
    public static final String ACTION_NO_USB                = "com.renviren.datalogger6.usb.NO_USB";
    public static final String ACTION_USB_PERMISSION_GRANTED     = "com.renviren.datalogger6.ftcan.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.renviren.datalogger6.ftcan.USB_PERMISSION_NOT_GRANTED";
    public static final String ACTION_USB_READY             = "com.renviren.datalogger6.ftcan.USB_READY";
    public static final String ACTION_USB_DEVICE_NOT_WORKING= "com.renviren.datalogger6.ftcan.ACTION_USB_DEVICE_NOT_WORKING";

    public static final String CANBUS_CONNECTED = "com.renviren.datalogger6.ftcan.CANBUS_CONNECTED";

    public static final String CANBUS_DISCONNECTED = "com.renviren.datalogger6.ftcan.CANBUS_DISCONNECTED";

    public static final int    CANBUS_FOUND                  = 6999;
    public static final int    CANBUS_NOT_FOUND              = 7999;

    static final int ERROR_ILLEGAL_ARGUMENT = -1;

    /**
     * True from onCreate until onDestroy reaches its last step, so other code can check whether an
     * instance is alive.
     */
    public static boolean       SERVICE_CONNECTED = false;

    /**
     * Returned from onBind, so a local client can call getService() and reach this instance
     * directly.
     */
    private IBinder binder = new UsbBinder();

    private Context context;
    /**
     * Stays null until BackgroundThread has run, so getMessenger can return null just after
     * onCreate.
     */
    private Messenger mMessenger;

    private UsbManager usbManager;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbSerialDevice serialPort;

    /**
     * Set true once the port opens and false when the adapter is detached; nothing in the shown
     * code reads it.
     */
    private boolean serialPortConnected;

    /**
     * Replaced on each baud attempt in ConnectionThread and used by every send method; while it is
     * null, those methods return false.
     */
    private FtCanDevice ftDev;
    /**
     * Supplied by the client through setHandler; the CTS/DSR callbacks and the disconnect path
     * post to it only if it is set.
     */
    private Handler mHandler;

    private PowerManager.WakeLock wakeLock;

    private Timer pulseTimer = null;

    /**
     * connectSerialPortDevice does nothing while this is true; notifyTransducerDisconnect clears
     * it.
     */
    boolean bPulseFound = false;
    private int baud115 = 115200;
    private int baud250 = 250000;
    /**
     * Last baud rate tried by the probe loop; 0 means none yet, which makes the first try 115200.
     */
    private int triedBaud = 0;
    /**
     * Baud rate of the port when the most recent frame was decoded, or 0 if that frame was invalid
     * or nothing has been decoded.
     */
    private int foundBaud = 0;


    private boolean dataError = false;
    private BackgroundThread backgroundThread;

    /**
     * Message codes for canClientHandler traffic; processPacket sends MSG_READ_MESSAGE and
     * MSG_READ_RAPTOR_MESSAGE.
     */
    public static final int MSG_REGISTER_CLIENT = 70;
    public static final int MSG_UNREGISTER_CLIENT = 71;
    public static final int MSG_SEND_MESSAGE = 74;

    public static final int MSG_READ_MESSAGE = 75;

    public static final int MSG_READ_RAPTOR_MESSAGE = 76;

    public static final int MSG_SEND_CANFRAME = 77;

    /**
     * Codes posted to mHandler when the adapter's DSR or CTS line changes.
     */
    public static final int DSR_CHANGE = 2;
    public static final int CTS_CHANGE = 1;

    /**
     * Created on BackgroundThread, so its messages run on that thread's looper; processPacket
     * sends decoded frames through it.
     */
    private FtCanClientHandler canClientHandler;

    /**
     * Updated on every USB read and set to 0 on detach or when the device fails to open.
     */
    private long lastReceivedTime = Long.MIN_VALUE;
    private long lastBroadcastTime = Long.MIN_VALUE;

    /**
     * Either "", "mesacan" or "analog", set by findSerialPortDevice; only "mesacan" runs the baud
     * probe and resets ftDev flags on disconnect.
     */
    private String serialDeviceType = "";

    /**
     * Set to FusionCalc.NOT_CONNECTED when the adapter goes away.
     */
    public static int currentPressureInPSI;

    /**
     * Counts live instances; used only in the onDestroy log line.
     */
    private static int instanceCount;

    /*
     *
     *  Implement USB Serial Callbacks
     *
     */

    private UsbSerialInterface.UsbReadCallback usbSerialReadCallback = new UsbSerialInterface.UsbReadCallback() {

        // Parser state lives in the callback object rather than in onReceivedData, so a packet can
        // span several USB reads.
        boolean  haveStx = false;
        boolean  haveEtx = false;

        boolean escMode = false;
        int lastByte = 0;

        // Holds the raw bytes of the current packet, including its delimiters and escape flags; it
        // is replaced rather than cleared after each packet.
        ByteArray packet = new ByteArray(40);

        @Override
        public void onReceivedData(byte[] data) {

            try {
                lastReceivedTime = System.currentTimeMillis();
                for (byte b1: data) {

                    // Masks to 0..255 so the byte compares correctly with the unsigned stx and
                    // escFlag values.
                    int b = b1 & 0xFF;

                    // An escape flag may only come before stx or another escFlag; any other byte
                    // after it drops the partial packet and resets the parser.
                    if (escMode && b != HmCanFrame.stx &&  b != HmCanFrame.escFlag) {
                        packet = new ByteArray(40);
                        haveStx = haveEtx = escMode = false;
                    }



                    // The byte after an escape flag is treated as data: it never starts or ends a
                    // packet, but it is still stored below.
                    if (escMode) {
                        escMode = false;
                    }
                    else if (b == HmCanFrame.stx) {
                        // Two stx in a row always start a fresh packet, even in the middle of one.
                        // Otherwise the first stx opens a packet and the next lone stx closes it.
                        if (lastByte == HmCanFrame.stx) {
                            packet = new ByteArray(40);
                            haveStx = true;
                            haveEtx = false;
                        }
                        else if (!haveStx) haveStx = true;
                        else haveEtx = true;
                    }
                    else if (b == HmCanFrame.escFlag) {
                        // Only the next byte is affected; the flag byte itself is stored if a
                        // packet is open.
                        escMode = true;
                    }

                    // Bytes before the first stx are dropped; stx and escape bytes inside a packet
                    // are kept for HmIsoCanFrame to decode.
                    if (haveStx) packet.add((byte)b);

                    if (haveEtx) {

                        // Packets under 17 bytes are dropped silently and do not count toward
                        // serialDataErrorCount.
                        if (packet.size() >= 17) processPacket(packet);

                        packet = new ByteArray(40);
                        haveStx = haveEtx = escMode = false;

                    }

                    // Recorded after the byte is handled, so the double-stx check sees the
                    // previous raw byte, escaped or not.
                    lastByte = b;

                }
            }
            catch (Exception e) {
                // Any failure, including one from processPacket, clears the parser so the next stx
                // starts cleanly.
                e.printStackTrace();
                haveStx = haveEtx = escMode = false;
                lastByte = 0;
                packet = new ByteArray(40);
            }

        }
    };

    /**
     * Only the change itself is passed on; the new line level b is not sent to the handler.
     */
    private UsbSerialInterface.UsbCTSCallback usbSerialCtsCallback = new UsbSerialInterface.UsbCTSCallback() {
        @Override
        public void onCTSChanged(boolean b) {
            if(mHandler != null)
                mHandler.obtainMessage(CTS_CHANGE).sendToTarget();
        }
    };

    private UsbSerialInterface.UsbDSRCallback usbSerialDsrCallback = new UsbSerialInterface.UsbDSRCallback() {
        @Override
        public void onDSRChanged(boolean b) {
            if(mHandler != null)
                mHandler.obtainMessage(DSR_CHANGE).sendToTarget();
        }
    };


    /**
     * Handles permission replies plus attach and detach events, all sent to the one receiver
     * registered in setFilter.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                // A granted reply first tells the app, then opens the device that
                // connectSerialPortDevice asked about.
                boolean granted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
                if (granted) {
                    Intent intentOK = new Intent(ACTION_USB_PERMISSION_GRANTED);
                    context.sendBroadcast(intentOK);
                    connectSerialPortDevice();

                } else {
                    Intent intentOK = new Intent(ACTION_USB_PERMISSION_NOT_GRANTED);
                    context.sendBroadcast(intentOK);
                }

            } else if (intent.getAction().equals(ACTION_USB_ATTACHED)) {
                connectSerialPortDevice();

            } else if (intent.getAction().equals(ACTION_USB_DETACHED)) {

                // findSerialPortDevice runs again, so a session is only torn down when no
                // supported adapter is left; it also nulls device and connection, which lets a
                // later attach open the port anew.
                if (!findSerialPortDevice()) {

                    serialDeviceType = "";
                    lastReceivedTime = 0;
                    notifyTransducerDisconnect();

                    if (serialPort != null) serialPort.close();
                    serialPortConnected = false;

                }

            }
        }
    };

    /**
     * Announces loss of the adapter to mHandler as CANBUS_NOT_FOUND and to the app as
     * CANBUS_DISCONNECTED.
     */
    private void notifyTransducerDisconnect() {

        bPulseFound = false;

        currentPressureInPSI = FusionCalc.NOT_CONNECTED;

        if (mHandler != null) {
            mHandler.obtainMessage(CANBUS_NOT_FOUND).sendToTarget();
        }

        final Intent broadcast = new Intent(CANBUS_DISCONNECTED);
        context.sendBroadcast(broadcast);

        // ftDev flags are reset only if the type is still "mesacan" when this runs.
        if (serialDeviceType.equals("mesacan") && ftDev != null) ftDev.resetFlags();

    }

    public class UsbBinder extends Binder {

        public FtCanService getService() {
            return FtCanService.this;
        }

    }

    /**
     * Returns UsbBinder instead of the JobIntentService binder, so binding clients get this
     * service object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns START_STICKY without calling the superclass, so the start intent is ignored and the
     * system may restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;

    }

    /**
     * Order matters: receivers are registered and usbManager is fetched before
     * connectSerialPortDevice, because findSerialPortDevice returns false while usbManager is
     * null.
     */
    @Override
    public void onCreate() {

        instanceCount++;
        this.context = this;
        serialPortConnected = false;

        SERVICE_CONNECTED = true;


        final PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        // Keeps the screen bright, and turns it on, for as long as the service lives; onDestroy
        // releases the lock.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "dl6:ftcan");
        wakeLock.acquire();

        setFilter();

        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        connectSerialPortDevice();

        if (backgroundThread == null) {
            backgroundThread = new BackgroundThread();
            backgroundThread.start();
        }

    }

    /**
     * Gives canClientHandler its own looper, so messages to clients are handled off the main
     * thread.
     */
    private class BackgroundThread extends Thread {

        public void run() {
            Looper.prepare();
            canClientHandler = new FtCanClientHandler(FtCanService.this);
            mMessenger = new Messenger(canClientHandler);


            // ConnectionThread may have built ftDev before this handler existed; this attaches the
            // handler to it afterwards.
            if (ftDev != null) ftDev.setCanClientHandler(canClientHandler);


            // Blocks until onDestroy quits this looper; interrupting the thread alone would not
            // end the loop.
            Looper.loop();
        }


    }

    /**
     * Cleanup errors are swallowed. A failure in an earlier step skips the later ones, including
     * releasing the wake lock and clearing SERVICE_CONNECTED.
     */
    @Override
    public void onDestroy() {

        try {
            super.onDestroy();


            instanceCount--;
            Log.w(TAG, "FtCanService onDestroy instances: " + instanceCount);


            if (pulseTimer != null) pulseTimer.cancel();
            if (serialPort != null) serialPort.close();
            if (connection != null) connection.close();
            if (backgroundThread != null) backgroundThread.interrupt();
            // Quitting the looper is what actually ends BackgroundThread.
            if (canClientHandler != null) canClientHandler.getLooper().quit();

            pulseTimer = null;
            backgroundThread = null;

            AppUtils.unregisterReceiver(this, usbReceiver, "usbReceiver");
            AppUtils.unregisterReceiver(this, screenOnOffReceiver, "screenOnOffReceiver");

            Log.w(TAG, "FtCanService wakeLock release");

            wakeLock.release();

            SERVICE_CONNECTED = false;
        }
        catch (Exception e) {

        }

    }


    /**
     * Writes raw bytes straight to the port, bypassing FtCanDevice framing; does nothing before
     * the port exists.
     */
    public void write(byte[] bytes) {

        if (serialPort != null) serialPort.write(bytes);

    }


    public void setHandler(Handler mHandler) {

        this.mHandler = mHandler;

    }

    public Handler getHandler() {

        return this.mHandler;

    }

    public Messenger getMessenger() {
        return this.mMessenger;
    }


    /**
     * Synchronized with findSerialPortDevice, so the receiver and onCreate cannot race on device
     * and connection. Runs on three paths: onCreate, a granted permission and a USB attach.
     */
    private synchronized void connectSerialPortDevice() {

        if (!findSerialPortDevice()) return;

        if (device == null || bPulseFound) return;

        // Without permission, this asks the user and returns; the ACTION_USB_PERMISSION reply
        // comes back to usbReceiver, which calls this method again.
        if (!usbManager.hasPermission(device)) {

            PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                    new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(device, pi);

            return;

        }

        // A connection that is already open is never reopened, so repeated attach events do not
        // start a second ConnectionThread.
        if (connection == null) {

            try {
                connection = usbManager.openDevice(device);
            }
            catch (Exception e) {

                lastReceivedTime = 0;
                e.printStackTrace();
                return;

            }

            // openDevice answers null when the device cannot be opened, e.g. while it is busy.
            if (connection == null) return;

            // Opening and probing sleep for up to about 11 seconds, so they run off the caller's
            // thread.
            ConnectionThread ct = new ConnectionThread();
            ct.start();

        }

    }

    private class ConnectionThread extends Thread {

        @Override
        public void run() {

            // The felhr library returns null when it has no driver for the device; that leads to
            // ACTION_USB_NOT_SUPPORTED below.
            serialPort = UsbSerialDevice.createUsbSerialDevice(device, connection);

            if (serialPort != null) {
                if (serialPort.open()) {

                    serialPortConnected = true;

                    // The port is set to 8N1 with DTR on and no flow control before reads begin.
                    serialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
                    serialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
                    serialPort.setParity(UsbSerialInterface.PARITY_NONE);
                    serialPort.setDTR(true);
                    serialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);

                    // From here, incoming bytes reach usbSerialReadCallback on the library's read
                    // thread, which sets foundBaud while the loop below runs.
                    serialPort.read(usbSerialReadCallback);

                    serialPort.getCTS(usbSerialCtsCallback);
                    serialPort.getDSR(usbSerialDsrCallback);

                    if (serialDeviceType.equals("mesacan")) {
                        // alternate baud rates until a valid frame reports the working one
                        for (int jj = 0; jj < 10; ++jj) {

                            // Order of tries: 115200, then 250000, then 115200 again, and so on.
                            // Once a valid frame sets foundBaud, that rate is used.
                            int baud = foundBaud != 0 ? foundBaud : triedBaud == 0 || triedBaud == baud250 ? baud115 : baud250;

                            triedBaud = baud;
                            serialPort.setBaudRate(baud);

                            // A fresh FtCanDevice is built for each baud attempt; the last one
                            // built stays in ftDev.
                            ftDev = new FtCanDevice(serialPort, canClientHandler);

                            // Breaks only after ftDev is built at the found rate. With a rate
                            // already known, the first pass ends here.
                            if (foundBaud > 0) break;

                            sendBoardTest();
                            // Each failed try waits 1.1 s, so ten tries take about 11 s before
                            // giving up.
                            try {
                                sleep(100);
                                if (foundBaud <= 0) sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    // Sent even if no baud rate was found; getFoundBaud tells callers whether
                    // frames were seen.
                    final Intent broadcastOk = new Intent(ACTION_USB_READY);
                    context.sendBroadcast(broadcastOk);

                    final Intent broadcastConnect = new Intent(CANBUS_CONNECTED);
                    context.sendBroadcast(broadcastConnect);

                }
                else {

                    final Intent broadcastProblem = new Intent(ACTION_USB_DEVICE_NOT_WORKING);
                    context.sendBroadcast(broadcastProblem);

                }
            }
            else {

                final Intent broadcastUnsup = new Intent(ACTION_USB_NOT_SUPPORTED);
                context.sendBroadcast(broadcastUnsup);

            }

        }

    }



    @Override
    protected void onHandleWork(Intent intent) {

    }


    /**
     * Every call resets device, and for a match also serialDeviceType. HashMap order is not
     * defined, so with two supported adapters the pick is arbitrary.
     */
    private synchronized boolean findSerialPortDevice() {
        // Picks the first attached device with a supported product id
        if (usbManager == null) return false;

        HashMap<String, UsbDevice> usbDevices = new HashMap<>();

        try {
            usbDevices = usbManager.getDeviceList();
        }
        catch (Exception e) {
            return false;

        }

        boolean keepSearching = true;

        if (!usbDevices.isEmpty()) {

            for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                // device is assigned before the product id test, so it holds a non-matching device
                // until the no-match branch clears it.
                device = entry.getValue();
                int deviceVID = device.getVendorId();
                int devicePID = device.getProductId();
                // Product id 24597 maps to "mesacan" or "analog" depending on
                // AppState.useCanbus(); 24577 is always "mesacan".
                if (devicePID == 24597) {
                    device = entry.getValue();
                    keepSearching = false;
                    serialDeviceType = AppState.useCanbus() ? "mesacan" : "analog";

                    break;
                }
                else if (devicePID == 24577) {
                    device = entry.getValue();
                    keepSearching = false;
                    serialDeviceType = "mesacan";

                    break;

                }


            }
        }

        // With no match, connection and device are cleared so the next connect starts from
        // scratch, and ACTION_NO_USB is broadcast.
        if (keepSearching) {
            connection = null;
            device = null;
            final Intent broadcastNoUSB = new Intent(ACTION_NO_USB);
            sendBroadcast(broadcastNoUSB);
        }

        return !keepSearching;
    }

    /**
     * registerReceiverOnce is used because onCreate can run again for a new instance; onDestroy
     * unregisters both receivers by the same names.
     */
    private void setFilter() {

        IntentFilter tfilter = new IntentFilter();

        tfilter.addAction(ACTION_USB_PERMISSION);
        tfilter.addAction(ACTION_USB_DETACHED);
        tfilter.addAction(ACTION_USB_ATTACHED);
        AppUtils.registerReceiverOnce((Context)this, usbReceiver, tfilter, "usbReceiver");

        // The screen receiver is registered only when AppState.useNextgenMachine() is true.
        if (AppState.useNextgenMachine()) {

            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            AppUtils.registerReceiverOnce((Context)this, screenOnOffReceiver, filter, "screenOnOffReceiver");

        }

    }

    /*
     *   Re-acquire the wake lock when the screen turns off
     */

    private final BroadcastReceiver screenOnOffReceiver = new BroadcastReceiver() {
        // Runs on the main thread, so the one-second sleep on screen off blocks it for that long.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null || intent.getAction() == null) return;

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, Intent.ACTION_SCREEN_OFF);

                ScUtils.sleep(1000);
                try {
                    // Releasing throws if the lock is not held, so that error is ignored before a
                    // new lock is made.
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                }

                final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

                // The new lock uses ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the screen back
                // on after it goes off.
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "dl6:ftcan");
                wakeLock.acquire();


            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                Log.d(TAG, Intent.ACTION_SCREEN_ON);

            }

        }
    };

    /**
     * Asks for permission when it is missing or no connection is open yet.
     */
    private void requestUserPermission() {
        if (!usbManager.hasPermission(device) || connection == null) {
            PendingIntent mPendingIntent =
                    PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(device, mPendingIntent);

        }
    }

    /**
     * Called from the read callback for each complete packet; synchronized with the other locked
     * methods, so it cannot run during device lookup or connect.
     */
    private synchronized void processPacket(ByteArray packet) {

        if (packet == null || packet.size() <= 0) return;

        HmIsoCanFrame frame = null;
        int id, canId;

        byte hmCanId;
        boolean isExtended;

        byte[] bytes = packet.toArray();
        frame = new HmIsoCanFrame(bytes);

        // Every packet updates foundBaud. A valid one records the current port rate, and an
        // invalid one resets it to 0, so one bad frame can restart the baud probe.
        dataError = !frame.isValid;

        foundBaud = !dataError && serialPort != null ? serialPort.getBaudRate(): 0;

        HmCanData payload = null;
        // Valid frames fall into three cases: known senders go out as extended-id messages,
        // standard-id frames from others go out as MSG_READ_RAPTOR_MESSAGE, and extended frames
        // from unknown senders are dropped.
        if (frame.isValid) {
            payload = frame.toCanData();

            if (payload != null) {
                // The 29-bit identifier is used for known senders; the ISO 11783 canId is used for
                // standard frames.
                id = frame.getIdentifier29();
                canId = frame.getIso11783ID().canId;
                hmCanId = frame.getSender();
                isExtended = frame.getIso11783ID().isExtended;

                // if known board sender, broadcast can message data
                if (hmCanId == 9 || hmCanId == 1 ||
                        hmCanId == 77 || hmCanId == -16 ||
                        hmCanId == 16 || hmCanId == 4) {

                    // hmCanId is a signed byte, so the -16 in the check above stands for the raw
                    // sender byte 0xF0.
                    CanMessage msg = new CanMessage();
                    msg.setFlag(CanMessage.MessageFlags.EXTENDED_ID);
                    msg.id = id;
                    msg.dlc = payload.data.length;
                    msg.time = frame.getElapsed();
                    msg.data = payload.data;
                    msg.direction = CanMessage.Direction.RX;

                    // Known senders are tagged MSG_READ_MESSAGE, so clients can tell them from the
                    // standard-id path.
                    Message txMsg = Message.obtain(null, MSG_READ_MESSAGE);
                    txMsg.obj = msg;

                    if (canClientHandler != null) {
                        canClientHandler.broadcast(txMsg);
                    }

                    serialDataErrorCount  = 0;


                }
                else if (!isExtended) {

                    CanMessage msg = new CanMessage();
                    msg.setFlag(CanMessage.MessageFlags.STANDARD_ID);
                    msg.id = canId;
                    msg.dlc = payload.data.length;
                    msg.time = frame.getElapsed();
                    msg.data = payload.data;
                    msg.direction = CanMessage.Direction.RX;


                    // MSG_READ_RAPTOR_MESSAGE carries the 11-bit canId instead of the 29-bit
                    // identifier.
                    Message txMsg = Message.obtain(null, MSG_READ_RAPTOR_MESSAGE);
                    txMsg.obj = msg;

                    if (canClientHandler != null) {
                        canClientHandler.broadcast(txMsg);
                    }

                    serialDataErrorCount = 0;


                } else {

                    // Dropped extended frames still count as good data and reset the error count.
                    serialDataErrorCount = 0;

                }

            }

        }

        // Counts consecutive bad packets: an invalid frame or one with no payload adds 1, and any
        // decoded payload resets it to 0.
        if (payload == null || !frame.isValid) {
            serialDataErrorCount++;
        }

    }

    /**
     * Package-private so other code in the package can read the bad-packet streak.
     */
    int serialDataErrorCount;

    /**
     * Splits the data into ISO frames and writes each valid one. The result is that of the last
     * write only, so an earlier failed frame is not reported. Returns false with no open device or
     * no valid frames.
     */
    boolean sendData(HmCanData data) {
        boolean isSent = false;

        if (ftDev != null && ftDev.isOpen()) {
            HmCanFrame[] frames = HmIsoCanFrame.createIsoDataFrames(data, true);
            for (HmCanFrame frame : frames) {
                if (frame.isValid) {
                     isSent = ftDev.write(frame.toPacket());
                }
            }
        }

        return isSent;
    }




    /**
     * The id is checked against the flagged width first. Extended ids must stay below 0x20000000,
     * so 0x1FFFFFFF passes and 0x20000000 is refused. Standard ids must stay below 2048, so 0x7FF
     * passes and 0x800 is refused. With neither flag set, no check is made.
     */
    boolean sendData(CanMessage message) {

        if ((message.isFlagSet(CanMessage.MessageFlags.EXTENDED_ID) && ((message.id & 0x7fffffff) >= 0x20000000)
                || (message.isFlagSet(CanMessage.MessageFlags.STANDARD_ID) && ((message.id ) >= 2048)))) {
            System.out.println("sendData id out of range");
            return false;
        }

        boolean isSent = false;

        if (ftDev != null && ftDev.isOpen()) {
            HmCanFrame[] frames = HmIsoCanFrame.createIsoDataFrames(message);
            for (HmCanFrame frame : frames) {
                if (frame.isValid) {
                    isSent = ftDev.write(frame.toPacket());

                    // Remote logging sends the whole message once for each valid frame written, so
                    // a multi-frame message is logged more than once.
                    if (AppPrefs.getRemoteLogEnabled() && AppState.isLogRoom()) {
                        CbManager cbManager = CbManager.getInstance();
                        if (cbManager != null) {
                            cbManager.sendCbLoggerMessage(null, message);
                        }
                    }


                }
            }
        }

        return isSent;
    }

    /**
     * The probe loop in ConnectionThread calls this after each baud change; it returns false when
     * ftDev is missing or closed.
     */
    public boolean sendBoardTest() {


        if (ftDev != null && ftDev.isOpen()) {
            return ftDev.write(new byte[]{});
        }

        return    false;

    }

    public boolean sendRequestBoardBuildNumber() {

        if (ftDev != null && ftDev.isOpen()) {
            return ftDev.write(new byte[]{});
        }

        return    false;

    }

    public boolean sendTest11bit() {

        if (ftDev != null && ftDev.isOpen()) {
            return ftDev.write(new byte[]{});
        }

        return    false;

    }

    /**
     * May be null before the first connection, and changes on every baud attempt during probing.
     */
    public FtCanDevice getFtDev() {

        return ftDev;

    }

    public FtCanClientHandler getCanClientHandler() {
        return canClientHandler;
    }

    /**
     * 0 means no valid frame has been decoded since the last invalid one.
     */
    public int getFoundBaud() {

        return foundBaud;

    }


}
