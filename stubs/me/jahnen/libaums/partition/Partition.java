// Stand-in for Partition of the me.jahnen.libaums library (USB mass storage), which no registry
// serves. Written from this project's callers (UsbMassStorageManager).
package me.jahnen.libaums.partition;

import me.jahnen.libaums.fs.FileSystem;

/**
 * One partition of a USB mass storage device and the file system on it.
 */
public class Partition {

    private final FileSystem fileSystem;

    public Partition(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }
}
