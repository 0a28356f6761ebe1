// Stand-in for UsbFile of the me.jahnen.libaums library (USB mass storage), which no registry
// serves. Written from this project's callers (FileUtils, ExportReportsService, AppPrefs,
// FlashActivity). Each UsbFile is a file or directory inside the directory that plays the stick.
package me.jahnen.libaums.fs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A file or directory on a USB stick. Paths are those on the stick, "/" being its root.
 */
public class UsbFile {

    final File file;
    private final UsbFile parent;

    UsbFile(File file, UsbFile parent) {
        this.file = file;
        this.parent = parent;
    }

    /** "" for the root directory. */
    public String getName() {
        return parent == null ? "" : file.getName();
    }

    /** The path on the stick, e.g. "/reports/a.zip". */
    public String getAbsolutePath() {
        if (parent == null) {
            return "/";
        }
        String parentPath = parent.getAbsolutePath();
        return (parentPath.endsWith("/") ? parentPath : parentPath + "/") + getName();
    }

    /** Null for the root directory. */
    public UsbFile getParent() {
        return parent;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** Size in bytes, 0 for a directory. */
    public long getLength() {
        return file.isDirectory() ? 0 : file.length();
    }

    /** Reserves or cuts the file to the given size. */
    public void setLength(long length) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
    }

    /** The entries of this directory, by name. */
    public UsbFile[] listFiles() throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            throw new IOException(getAbsolutePath() + " is not a directory");
        }
        Arrays.sort(children, Comparator.comparing(File::getName));
        UsbFile[] files = new UsbFile[children.length];
        for (int i = 0; i < children.length; i++) {
            files[i] = new UsbFile(children[i], this);
        }
        return files;
    }

    /** The entry of this directory with that name, or null. */
    public UsbFile search(String name) throws IOException {
        if (!file.isDirectory()) {
            throw new IOException(getAbsolutePath() + " is not a directory");
        }
        File child = new File(file, name);
        return child.exists() ? new UsbFile(child, this) : null;
    }

    public UsbFile createDirectory(String name) throws IOException {
        File child = new File(file, name);
        if (!child.mkdir()) {
            throw new IOException("Cannot create directory " + name + " in " + getAbsolutePath());
        }
        return new UsbFile(child, this);
    }

    public UsbFile createFile(String name) throws IOException {
        File child = new File(file, name);
        if (!child.createNewFile()) {
            throw new IOException("Cannot create file " + name + " in " + getAbsolutePath());
        }
        return new UsbFile(child, this);
    }

    /** Deletes the file, or the directory with all it holds. */
    public void delete() throws IOException {
        delete(file);
    }

    private static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!f.delete()) {
            throw new IOException("Cannot delete " + f);
        }
    }

    /** Streams write straight to the file, so nothing is left to flush here. */
    public void close() throws IOException {
    }
}
