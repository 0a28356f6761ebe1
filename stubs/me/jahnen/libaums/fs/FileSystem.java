// Stand-in for FileSystem of the me.jahnen.libaums library (USB mass storage), which no registry
// serves. Written from this project's callers (UsbMassStorageManager, FileUtils, AppPrefs,
// DatabaseManager, ExportReportsService, FlashActivity). The file system is the directory that
// plays the USB stick; sizes are those of the disk holding it.
package me.jahnen.libaums.fs;

import java.io.File;

/**
 * The file system of a USB stick partition.
 */
public class FileSystem {

    /** Read and write unit, the cluster size of a FAT32 stick. */
    private static final int CHUNK_SIZE = 32 * 1024;

    private final File rootDir;

    public FileSystem(File rootDir) {
        this.rootDir = rootDir;
    }

    public UsbFile getRootDirectory() {
        return new UsbFile(rootDir, null);
    }

    /** Size in bytes. */
    public long getCapacity() {
        return rootDir.getTotalSpace();
    }

    /** Bytes in use. */
    public long getOccupiedSpace() {
        return getCapacity() - getFreeSpace();
    }

    /** Bytes free. */
    public long getFreeSpace() {
        return rootDir.getUsableSpace();
    }

    /** Bytes per read or write; callers size their copy buffers by it. */
    public int getChunkSize() {
        return CHUNK_SIZE;
    }
}
