/*
 * Opens every attached Zalrarex CAN interface and gives bound clients a Messenger to it. onCreate
 * registers a receiver for permission, attach and detach broadcasts and starts a background
 * thread. That thread builds the CanClientHandler and Messenger on its own looper, then does the
 * first device scan. Each scan, run first by that thread and again by the receiver, goes through
 * updateDeviceList. It closes every open interface, reopens the permitted ones and reports the
 * result by broadcasts, by a message to the handler given through setHandler, and to the clients.
 * deviceList is shared between these threads and is read and changed only under the service's
 * lock.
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
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.renviren.datalogger6.util.AppUtils;
import com.zalrarex.canlib.CanDriverType;
import com.zalrarex.canlib.CanLibException;
import com.zalrarex.canlib.CanMessage;
import com.zalrarex.canlib.CanPredefinedBitRates;
import com.zalrarex.canlib.ChipState;
import com.zalrarex.canlib.ChipStateListener;
import com.zalrarex.canlib.KvDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Service for Zalrarex USB CAN interfaces (com.zalrarex.canlib). Every attached interface the app
 * may use is opened, each channel at 250 kbit/s and on the bus; received frames reach the
 * registered Messenger clients through CanChannelListener and CanClientHandler (what 5, or 17 for
 * flash responses, arg1 device index, arg2 channel), chip states as what 15. Clients send frames
 * with what 4 and ask for the device count (11), channel counts (3) and device info (10).
 */
public class ZalrarexCanService extends JobIntentService {

    private static final String TAG = "ZalrarexCanService";

    /**
     * Fixed job id that enqueueWork passes to JobIntentService for this service.
     */
    private static final int JOB_ID = 1002;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, ZalrarexCanService.class, JOB_ID, intent);
    }

    public static final String ACTION_USB_PERMISSION             = "com.renviren.datalogger6.usbcan.USB_PERMISSION";
    /**
     * These two are the platform's own attach and detach action strings, so the receiver gets the
     * system's USB broadcasts.
     */
    public static final String ACTION_USB_ATTACHED               = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_DETACHED               = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String ACTION_USB_CONNECTED              = "com.renviren.datalogger6.usbcan.ACTION_USB_CONNECTED";
    public static final String ACTION_USB_DISCONNECTED           = "com.renviren.datalogger6.usbcan.ACTION_USB_DISCONNECTED";
    public static final String ACTION_USB_NOT_SUPPORTED          = "com.renviren.datalogger6.usbcan.USB_NOT_SUPPORTED";
    public static final String ACTION_NO_USB                     = "com.renviren.datalogger6.usbcan.NO_USB";
    public static final String ACTION_USB_PERMISSION_GRANTED     = "com.renviren.datalogger6.usbcan.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.renviren.datalogger6.usbcan.USB_PERMISSION_NOT_GRANTED";

    public static final String CANBUS_CONNECTED = "com.renviren.datalogger6.usbcan.CANBUS_CONNECTED";
    public static final String CANBUS_DISCONNECTED = "com.renviren.datalogger6.usbcan.CANBUS_DISCONNECTED";

    // Sent to the handler set by setHandler.
    public static final int CANBUS_FOUND = 6999;
    public static final int CANBUS_NOT_FOUND = 7999;

    /**
     * Used as the what of an error reply, sent for an unknown device or channel, a frame that
     * could not be sent, or an unknown request code.
     */
    static final int ERROR_ILLEGAL_ARGUMENT = -1;

    // Messenger message codes, as CbManager and CbWorkerThread use them.
    public static final int MSG_REGISTER_CLIENT = 0;
    public static final int MSG_UNREGISTER_CLIENT = 1;
    public static final int MSG_GET_NUMBER_OF_CHANNELS = 3;
    public static final int MSG_SEND_MESSAGE = 4;
    public static final int MSG_READ_MESSAGE = 5;
    public static final int MSG_GET_DEVICE_INFO = 10;
    public static final int MSG_NUMBER_OF_DEVICES = 11;
    public static final int MSG_CHIP_STATE = 15;
    public static final int MSG_READ_RAPTOR_MESSAGE = 17;

    /**
     * Static, so other code can read it without binding: it is set in onCreate and cleared at the
     * end of onDestroy.
     */
    public static boolean SERVICE_CONNECTED = false;

    /**
     * Counted up in onCreate and down in onDestroy; it is only logged.
     */
    private static int instanceCount;

    /**
     * Local binder returning the service object itself, for callers in the same process.
     */
    private IBinder binder = new UsbBinder();

    private Context context;
    private Messenger mMessenger;
    /**
     * Optional: when it is null, updateDeviceList skips the CANBUS_FOUND and CANBUS_NOT_FOUND
     * messages.
     */
    private Handler mHandler;
    private UsbManager usbManager;
    private CanClientHandler canClientHandler;
    private BackgroundThread backgroundThread;

    /** Opened interfaces; a device's index in this list is its device index for the clients. */
    private final List<KvDevice> deviceList = new ArrayList<>();

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                // Defaults to false when the extra is missing, so a missing result counts as a
                // denial.
                boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                context.sendBroadcast(new Intent(granted ? ACTION_USB_PERMISSION_GRANTED : ACTION_USB_PERMISSION_NOT_GRANTED));
                if (granted) {
                    // A granted permission is followed by a full rescan, which opens the newly
                    // permitted device.
                    updateDeviceList();
                }
            } else if (KvDevice.isKvDevice((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) {
                if (ACTION_USB_ATTACHED.equals(intent.getAction())) {
                    context.sendBroadcast(new Intent(ACTION_USB_CONNECTED));
                    updateDeviceList();
                } else if (ACTION_USB_DETACHED.equals(intent.getAction())) {
                    context.sendBroadcast(new Intent(ACTION_USB_DISCONNECTED));
                    updateDeviceList();
                }
            }
        }
    };

    public class UsbBinder extends Binder {

        public ZalrarexCanService getService() {
            return ZalrarexCanService.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        instanceCount++;
        this.context = this;
        SERVICE_CONNECTED = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_ATTACHED);
        filter.addAction(ACTION_USB_DETACHED);
        AppUtils.registerReceiverOnce(this, usbReceiver, filter);

        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // Starts the thread only once for each service object.
        if (backgroundThread == null) {
            backgroundThread = new BackgroundThread();
            backgroundThread.start();
        }
    }

    /**
     * Runs the client handler's looper. Devices are first opened here, once the handler their
     * channel listeners broadcast through exists.
     */
    private class BackgroundThread extends Thread {

        public void run() {
            // A looper is needed before the Handler is built, because CanClientHandler binds to
            // the current thread's looper, so client requests are handled on this thread.
            Looper.prepare();
            canClientHandler = new CanClientHandler(ZalrarexCanService.this);
            // mMessenger stays null until this line runs, so getMessenger can return null shortly
            // after onCreate.
            mMessenger = new Messenger(canClientHandler);
            updateDeviceList();
            // Blocks here until onDestroy quits the looper.
            Looper.loop();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            instanceCount--;
            Log.w(TAG, "ZalrarexCanService onDestroy instances: " + instanceCount);

            // Devices are closed before the looper quits, while the handler their listeners use
            // still exists.
            closeDevices();
            // Quitting ends Looper.loop so the background thread's run returns; messages still
            // queued are dropped.
            if (canClientHandler != null) canClientHandler.getLooper().quit();
            backgroundThread = null;

            AppUtils.unregisterReceiver(this, usbReceiver);

            SERVICE_CONNECTED = false;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {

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

    public CanClientHandler getCanClientHandler() {
        return canClientHandler;
    }

    /**
     * Number of attached Zalrarex interfaces, opened or not.
     */
    public int getNumberOfDevices() {
        // Counts devices that have no permission yet or failed to open, so it can exceed the size
        // of getDeviceList.
        int count = 0;
        if (usbManager != null) {
            for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                if (KvDevice.isKvDevice(usbDevice)) count++;
            }
        }
        return count;
    }

    /**
     * The opened interfaces, in device index order.
     */
    public synchronized List<KvDevice> getDeviceList() {
        // Returns a copy, so callers can iterate without holding the lock; the KvDevice objects
        // themselves are shared.
        return new ArrayList<>(deviceList);
    }

    synchronized KvDevice getDevice(int deviceIndex) {
        // With two open devices, only indices 0 and 1 are valid; -1 or 2 give null, which
        // CanClientHandler answers with ERROR_ILLEGAL_ARGUMENT.
        return deviceIndex >= 0 && deviceIndex < deviceList.size() ? deviceList.get(deviceIndex) : null;
    }

    /**
     * Closes every opened interface and opens the attached ones again, asking for permission where
     * it is missing, so device indices always follow the current list. Clients are told the new
     * device count (what 11).
     */
    public synchronized void updateDeviceList() {
        // usbManager is set in onCreate; before that, a scan does nothing.
        if (usbManager == null) return;

        // Indices restart at 0 on every scan: with A and B open as 0 and 1, detaching A reopens B
        // as 0.
        closeDevices();

        boolean found = false;
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (!KvDevice.isKvDevice(usbDevice)) continue;
            found = true;
            if (!usbManager.hasPermission(usbDevice)) {
                // The result comes back as ACTION_USB_PERMISSION to usbReceiver, which then scans
                // again.
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
                usbManager.requestPermission(usbDevice, pi);
            } else {
                openDevice(usbDevice);
            }
        }

        // A device still waiting for permission counts as found, so NO_USB is sent only when no
        // Zalrarex device is attached.
        if (!found) {
            sendBroadcast(new Intent(ACTION_NO_USB));
        }

        // Empty also when every device found is waiting for permission or failed to open.
        if (deviceList.isEmpty()) {
            sendBroadcast(new Intent(CANBUS_DISCONNECTED));
            if (mHandler != null) mHandler.obtainMessage(CANBUS_NOT_FOUND).sendToTarget();
        } else {
            sendBroadcast(new Intent(CANBUS_CONNECTED));
            if (mHandler != null) mHandler.obtainMessage(CANBUS_FOUND).sendToTarget();
        }

        if (canClientHandler != null) {
            // arg1 carries the number of open devices, the same form as the reply to a
            // registration.
            canClientHandler.broadcast(Message.obtain(null, MSG_NUMBER_OF_DEVICES, deviceList.size(), 0));
        }
    }

    private void openDevice(UsbDevice usbDevice) {
        UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
        // Null means the device could not be opened; the device is skipped and the scan continues.
        if (connection == null) {
            sendBroadcast(new Intent(ACTION_USB_NOT_SUPPORTED));
            return;
        }
        try {
            KvDevice device = new KvDevice(usbDevice, connection);
            // This is the position the device takes at the deviceList.add below, because devices
            // are added only from here, under the scan's lock.
            final int deviceIndex = deviceList.size();
            for (int channel = 0; channel < device.getNumberOfChannels(); channel++) {
                // A final copy is needed so the anonymous chip-state listener can capture the
                // channel number.
                final int channelIndex = channel;
                // Bit rate and driver type are set before busOn, so the channel joins the bus
                // already configured.
                device.setBusParams(channel, CanPredefinedBitRates.BITRATE_250K);
                device.setDriverType(channel, CanDriverType.NORMAL);
                device.addCanMessageListener(channel, new CanChannelListener(canClientHandler, device, channel, deviceIndex));
                device.addChipStateListener(channel, new ChipStateListener() {
                    @Override
                    public void chipStateEvent(ChipState chipState) {
                        // arg1 is the device index and arg2 the channel, matching how frames are
                        // addressed; obj carries the new chip state.
                        Message msg = Message.obtain(null, MSG_CHIP_STATE, deviceIndex, channelIndex);
                        msg.obj = chipState;
                        if (canClientHandler != null) canClientHandler.broadcast(msg);
                    }
                });
                device.busOn(channel);
            }
            // Added only after every channel is set up, so a device that throws part way is never
            // given an index.
            deviceList.add(device);
        } catch (CanLibException e) {
            e.printStackTrace();
            // The connection is closed here, because the device was not added and closeDevices
            // will not reach it.
            connection.close();
            sendBroadcast(new Intent(ACTION_USB_NOT_SUPPORTED));
        }
    }

    private synchronized void closeDevices() {
        for (KvDevice device : deviceList) {
            device.close();
        }
        // Clearing the list lets the next scan start numbering devices from 0 again.
        deviceList.clear();
    }

    /**
     * Queues one frame on a channel of an opened interface. False for an unknown device or
     * channel.
     */
    boolean sendData(int deviceIndex, int channelIndex, CanMessage message) {
        KvDevice device = getDevice(deviceIndex);
        // For a two-channel device only channels 0 and 1 pass; anything else returns false, which
        // CanClientHandler turns into an error reply.
        if (device == null || channelIndex < 0 || channelIndex >= device.getNumberOfChannels()) {
            return false;
        }
        device.sendMessage(channelIndex, message);
        return true;
    }
}
