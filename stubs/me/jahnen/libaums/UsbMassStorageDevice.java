// Stand-in for UsbMassStorageDevice of the me.jahnen.libaums library (USB mass storage), which no
// registry serves. Written from this project's callers (UsbMassStorageManager, FileUtils).
// There is no USB stick here: the "stick" is a directory of this machine, named by the system
// property datalogger.usbstick.dir. While the property is unset, or names no existing directory,
// no stick is attached.
package me.jahnen.libaums;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.jahnen.libaums.fs.FileSystem;
import me.jahnen.libaums.partition.Partition;

/**
 * An attached USB mass storage device. The stand-in's one device is the directory named by
 * {@link #STICK_DIR_PROPERTY}, with a single partition whose file system is that directory.
 */
public class UsbMassStorageDevice {

    /** System property naming the directory that plays the USB stick. */
    public static final String STICK_DIR_PROPERTY = "datalogger.usbstick.dir";

    /** USB class codes of a mass storage device: mass storage, SCSI, bulk-only transport. */
    private static final int MASS_STORAGE_CLASS = 0x08;
    private static final int SCSI_SUBCLASS = 0x06;
    private static final int BULK_ONLY_PROTOCOL = 0x50;
    private static final String DEVICE_NAME = "/dev/bus/usb/001/002";

    private final File stickDir;
    private final UsbDevice usbDevice;
    private final List<Partition> partitions = new ArrayList<>();

    private UsbMassStorageDevice(File stickDir) {
        this.stickDir = stickDir;
        this.usbDevice = new UsbDevice.Builder(DEVICE_NAME, 0, 0, MASS_STORAGE_CLASS, SCSI_SUBCLASS,
                BULK_ONLY_PROTOCOL, null, "USB stick " + stickDir.getAbsolutePath(), "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    /**
     * One device while the property names an existing directory, otherwise none.
     */
    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        String dir = System.getProperty(STICK_DIR_PROPERTY);
        if (dir == null || dir.trim().isEmpty() || !new File(dir).isDirectory()) {
            return new UsbMassStorageDevice[0];
        }
        return new UsbMassStorageDevice[]{new UsbMassStorageDevice(new File(dir))};
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    /**
     * Reads the partition table, here the one partition covering the directory. Throws
     * IOException when the directory has gone, as a pulled stick would.
     */
    public void init() throws IOException {
        if (!stickDir.isDirectory()) {
            throw new IOException("USB stick directory " + stickDir + " is gone");
        }
        partitions.clear();
        partitions.add(new Partition(new FileSystem(stickDir)));
    }

    /**
     * Empty until init() has run.
     */
    public List<Partition> getPartitions() {
        return partitions;
    }

    /**
     * Nothing to release: a directory holds no USB connection.
     */
    public void close() {
    }
}
