/*
 * Keeps one process-wide handle on a USB mass-storage device and the file system of its first
 * partition, using libaums. The constructor gets the UsbManager, unregisters and then registers a
 * receiver for permission, attach and detach broadcasts, and then scans devices that are already
 * plugged in. Attach and permission broadcasts go through handleDevice to setupDevice, which
 * initialises the matching libaums device and stores it with its file system; a detach broadcast
 * closes and clears them. initializeInstance must run before getInstance, and reInitInstance
 * builds a fresh manager that repeats registration and discovery.
 */
package com.renviren.datalogger6.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.util.AppUtils;

import java.io.IOException;

import me.jahnen.libaums.UsbMassStorageDevice;
import me.jahnen.libaums.fs.FileSystem;
import me.jahnen.libaums.partition.Partition;

public class UsbMassStorageManager {
    /**
     * Action string for the permission PendingIntent; because the receiver's filter includes it,
     * the system's permission result comes back to this class.
     */
    public static final String ACTION_USB_PERMISSION = "com.renviren.datalogger6.msm.USB_PERMISSION";
    private static final String TAG = UsbMassStorageManager.class.getSimpleName();
    private static UsbMassStorageManager instance;
    /**
     * Static, yet assigned in every constructor, so reInitInstance overwrites it.
     */
    private static UsbManager usbManager;
    /**
     * Last result of getMassStorageDevices; setupDevice searches only this array, so handleDevice
     * refreshes it before each setupDevice call.
     */
    private UsbMassStorageDevice[] usbMassStorageDevices = null;
    /**
     * Set only after a matching device has a partition whose file system was read; null before
     * setup, after a detach of this device, or after a setup failure.
     */
    private UsbMassStorageDevice usbMassStorageDevice = null;
    private FileSystem currentFs;

    private UsbMassStorageManager() {
        // Get UsbManager from Android.
        usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);

        // register intentfilter to react on events
        IntentFilter filter = new IntentFilter();
        // on permission
        filter.addAction(UsbMassStorageManager.ACTION_USB_PERMISSION);
        // on attach/detach
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        //============================================================//
        //                      Register broadcast receiver           //
        //============================================================//
        AppUtils.unregisterReceiver(App.getContext(), usbReceiver);
        AppUtils.registerReceiverOnce(App.getContext(), usbReceiver, filter, "usbReceiver");

        // Discovery runs after the receiver is registered, so permission results requested here
        // reach the receiver.
        discoverDevices();
    }

    //============================================================//
    //                      Singleton related declarations        //
    //============================================================//
    public static synchronized void initializeInstance() {
        // Created lazily once; later calls keep the existing instance.
        if (instance == null) {
            instance = new UsbMassStorageManager();
        }
    }
    public static synchronized void reInitInstance() {
        // Always builds a new manager, rerunning receiver registration and device discovery.
        instance = new UsbMassStorageManager();
    }

    public static synchronized UsbMassStorageManager getInstance() {
        if (instance == null) {
            // Throws rather than creating, so initializeInstance must be called before any
            // getInstance.
            throw new IllegalStateException(UsbMassStorageManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    //============================================================//
    //                      Broadcast receiver                    //
    //============================================================//
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each branch acts only when the intent carries a device; handleDevice then switches
            // on the action again.
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Log.d(TAG, "USB device permission");
                if (device != null) {
                    handleDevice(intent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Log.d(TAG, "USB device attached");
                if (device != null) {
                    handleDevice(intent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Log.d(TAG, "USB device detached");
                if (device != null) {
                    handleDevice(intent);
                }
            }
        }
    };

    private void handleDevice(Intent intent) {
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // these product ids are ignored here
        switch (usbDevice.getProductId()) {
            // These product IDs are skipped before the action is examined, so permission, attach
            // and detach broadcasts for them are all ignored.
            case 24597:
            case 24577:
                return;
            default:
                break;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_USB_PERMISSION:
                // Only a granted permission proceeds; the device list is refreshed because
                // setupDevice matches against it.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    usbMassStorageDevices = UsbMassStorageDevice.getMassStorageDevices(App.getContext());
                    setupDevice(usbDevice);
                }
                break;
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                usbMassStorageDevices = UsbMassStorageDevice.getMassStorageDevices(App.getContext());
                // An empty list means libaums sees no mass-storage device, so no permission is
                // requested.
                if (usbMassStorageDevices.length == 0) {
                    Log.w(TAG, "no device found!");
                    return;
                }
                if (usbManager.hasPermission(usbDevice)){
                    Log.d(TAG, "received usb device via intent");
                    setupDevice(usbDevice);
                } else {
                    // The system answers this request with an ACTION_USB_PERMISSION broadcast
                    // carrying EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED, which the receiver
                    // routes back into handleDevice.
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(App.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
                    usbManager.requestPermission(usbDevice, permissionIntent);
                }
                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                // Only the currently selected device is closed, and only when the intent names it.
                // usbMassStorageDevice and currentFs are then cleared.
                if (usbMassStorageDevice != null && usbMassStorageDevice.getUsbDevice().equals(usbDevice)) {
                    usbMassStorageDevice.close();
                    usbMassStorageDevice = null;
                    currentFs = null;
                }
                break;
        }
    }

    private void setupDevice(UsbDevice device) {
        // Remembers which device had init called so the catch block can close it.
        UsbMassStorageDevice initialisedDevice = null;
        try {
            // Matches by UsbDevice equality; when nothing matches, the stored device and file
            // system keep their previous values.
            for (UsbMassStorageDevice massStorageDevice : usbMassStorageDevices) {
                if (massStorageDevice.getUsbDevice().equals(device)) {
                    massStorageDevice.init();
                    initialisedDevice = massStorageDevice;

                    // we always use the first partition of the device
                    if (massStorageDevice.getPartitions().size() > 0) {
                        currentFs = massStorageDevice.getPartitions().get(0).getFileSystem();
                        Log.d(TAG, "Capacity: " + currentFs.getCapacity());
                        Log.d(TAG, "Occupied Space: " + currentFs.getOccupiedSpace());
                        Log.d(TAG, "Free Space: " + currentFs.getFreeSpace());
                        Log.d(TAG, "Chunk size: " + currentFs.getChunkSize());

                        // you've found the device
                        usbMassStorageDevice = massStorageDevice;
                        // The returned directory is discarded; an IOException from this call
                        // reaches the catch, which closes the device and clears both fields.
                        currentFs.getRootDirectory();
                    }
                }
            }
        } catch (IOException e) {
            // The initialised device is closed, and both the device reference and currentFs
            // are cleared.
            Log.e(TAG, "error setting up device", e);
            if (initialisedDevice != null) {
                initialisedDevice.close();
            }
            usbMassStorageDevice = null;
            currentFs = null;
        }
    }

    private void discoverDevices() {
        // Covers devices attached before the receiver existed.
        usbMassStorageDevices = UsbMassStorageDevice.getMassStorageDevices(App.getContext());

        if (usbMassStorageDevices.length == 0) {
            Log.w(TAG, "no device found!");
            return;
        }

        // Each device is set up or asked for permission; when several already have permission,
        // each setupDevice call overwrites the selection, so the last one with a partition stays
        // selected.
        for (UsbMassStorageDevice device : usbMassStorageDevices) {
            if (usbManager.hasPermission(device.getUsbDevice())) {
                setupDevice(device.getUsbDevice());
            } else {
                PendingIntent permissionIntent = PendingIntent.getBroadcast(App.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
                usbManager.requestPermission(device.getUsbDevice(), permissionIntent);
            }
        }
    }

    /**
     * Returns null until a setup succeeds and again after the selected device is detached or
     * fails.
     */
    public UsbMassStorageDevice getUsbMassStorageDevice() {
        return usbMassStorageDevice;
    }
    public FileSystem getCurrentFs() {
        return currentFs;
    }
}
