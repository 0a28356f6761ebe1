// Stand-in for UsbFileStreamFactory of the me.jahnen.libaums library (USB mass storage), which no
// registry serves. Written from this project's callers (FileUtils, AppPrefs, DatabaseManager).
package me.jahnen.libaums.fs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Buffered streams over a UsbFile, buffered by the file system's chunk size.
 */
public final class UsbFileStreamFactory {

    private UsbFileStreamFactory() {
    }

    public static BufferedInputStream createBufferedInputStream(UsbFile file, FileSystem fs) throws IOException {
        return new BufferedInputStream(new FileInputStream(file.file), fs.getChunkSize());
    }

    /** Writes from the start of the file; what was there is replaced. */
    public static BufferedOutputStream createBufferedOutputStream(UsbFile file, FileSystem fs) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(file.file), fs.getChunkSize());
    }
}
