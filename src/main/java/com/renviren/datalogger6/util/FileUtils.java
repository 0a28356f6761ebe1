/*
 * Provides static file helpers for a data logger. They zip files, copy files with or without a
 * symmetric stream cipher, copy to and from a USB mass-storage filesystem through libaums, delete
 * directories and backup or log files, find the newest versioned file, and strip unwanted
 * characters from file names. Every cipher path builds a new Cipher from the shared static
 * algorithm, transformation and key fields. Every USB path first asks getMSMUsbFileSystem for the
 * manager's current filesystem and does nothing when it is null. Most methods catch their own
 * exceptions, print the stack trace and report failure through a false or null result. The writing
 * methods then re-list the parent directory and compare the written file's length as a final
 * check.
 */
package com.renviren.datalogger6.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.ProgressDelegate;
import com.renviren.datalogger6.model.ProgressDetails;
import com.renviren.datalogger6.usb.UsbMassStorageManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import me.jahnen.libaums.UsbMassStorageDevice;
import me.jahnen.libaums.fs.FileSystem;
import me.jahnen.libaums.fs.UsbFile;
import me.jahnen.libaums.fs.UsbFileStreamFactory;

public class FileUtils {

    /**
     * Code points that cleanFileName removes. binarySearch only gives correct answers on an
     * ascending array, so the literal order here does not matter only because of the static sort
     * below.
     */
    static final int[] illegalChars = {34, 60, 62, 124, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 58, 42, 63, 92, 47};

    static {
        // Runs once when the class loads, before any cleanFileName call, so the table is in the
        // order binarySearch requires.
        Arrays.sort(illegalChars);
    }

    /**
     * Chunk size in bytes for the zip and decrypt copy loops, and the read buffer size for each
     * zip source.
     */
    private static final int BUFFER = 2048;
    public final static int REQUEST_USB_DOCUMENTS = 9983;
    /**
     * Algorithm name given to SecretKeySpec, while transformation is given to Cipher.getInstance;
     * each encrypt, decrypt and transform call uses both, with the key's UTF-8 bytes as key
     * material.
     */
    static String algorithm = "RC4";
    private static String key = "YOUR_RC4_KEY_HERE";
    static String transformation = "RC4";
    /**
     * Broadcast action sent by the File-to-File encrypting copy, with totalCount and currentCount
     * extras in bytes.
     */
    public final static String COPY_UPDATE = "com.renviren.datalogger6.copyProgress";

    /**
     * Writes each non-null path in files as one entry of the archive at dest. It returns true only
     * when every entry was written and the post-write length check did not fail. Two source paths
     * with the same last segment produce a duplicate entry name, which ZipOutputStream rejects
     * with an exception, so the method returns false.
     */
    public static boolean createZip(String[] files, File dest) {
        // actuallyWritePassed becomes true only after the whole loop; actuallyChecked starts true
        // at the same point and can be cleared by the length check in the finally block.
        boolean actuallyChecked = false;
        boolean actuallyWritePassed = false;
        ZipOutputStream out = null;
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(dest);
            out = new ZipOutputStream(new BufferedOutputStream( fileOut ) );
            byte data[] = new byte[BUFFER];

            for (String file : files) {
                if (file != null) {
                    FileInputStream fi = new FileInputStream(file);
                    BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                    try {
                        // The entry name is the text after the last slash, for example
                        // "/sdcard/logs/a.csv" gives "a.csv". A path with no slash gives
                        // lastIndexOf -1, so the whole string is used.
                        ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                    } finally {
                        // Closing in an inner finally releases the source even when a read or
                        // putNextEntry throws; closeEntry runs only when the copy loop finished.
                        origin.close();
                    }
                    out.closeEntry();
                }
            }
            actuallyChecked = true;
            actuallyWritePassed = true;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // finish writes the archive's central directory before the flush, and the
                    // descriptor sync forces the bytes to storage so the length compared below is
                    // the stored size.
                    out.finish();
                    out.flush();
                    fileOut.getFD().sync();
                    out.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            // Covers the case where the FileOutputStream was opened but out was never assigned; in
            // the normal path out.close has already closed it, and closing again has no effect.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            // Looks dest up by name in its parent's listing and clears actuallyChecked on a length
            // mismatch. If listFiles returns null, the loop throws, the catch prints it, and the
            // flag keeps its value.
            File parent = dest.getParentFile();
            if (parent != null) {
                try {
                    File[] files2 = parent.listFiles();
                    if (files2.length > 0) {
                        for (File f : files2) {
                            if (f.getName().equals(dest.getName())) {
                                if (f.length() != dest.length()) {
                                    actuallyChecked = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return actuallyWritePassed && actuallyChecked;
    }

    /**
     * Copies the whole source channel, from position 0 through its current size, into the
     * destination channel. Closing a channel obtained from getChannel also closes its stream, so
     * both caller-supplied streams end closed whether or not the copy succeeded.
     */
    public static boolean copyFile(FileInputStream fromFile, FileOutputStream toFile) {
        boolean copied = false;
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = fromFile.getChannel();
            toChannel = toFile.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            copied = true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The nested finally closes toChannel even when closing fromChannel throws.
            try {
                if(fromChannel != null){
                    fromChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (toChannel != null) {
                        toChannel.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copied;
    }

    /**
     * Encrypts originFile into destinationFile in 4096-byte chunks and broadcasts COPY_UPDATE
     * after each chunk. It returns true only when the streams and cipher were set up, the whole
     * source was read, and the destination is listed with a matching, non-zero length.
     */
    public static boolean copyFileAndEncrypt(File originFile, File destinationFile){
        boolean actuallyChecked = false;
        boolean actuallyCreated = false;
        try {
            // One intent is reused for every broadcast; putExtra overwrites the previous counts
            // before each send.
            Intent intentUpdate = new Intent(COPY_UPDATE);
            FileInputStream input = null;
            FileOutputStream output = null;
            Cipher cipher = null;
            try {
                input = new FileInputStream(originFile);
                output = new FileOutputStream(destinationFile);
                // Set before cipher setup, so a failure in getInstance or init still resets it to
                // false in the catch, and both opened streams are closed there.
                actuallyCreated = true;
                cipher = Cipher.getInstance(transformation);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            } catch (Exception e) {
                actuallyCreated = false;
                try {
                    if (input != null) input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                try {
                    if (output != null) output.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if(actuallyCreated) {
                CipherOutputStream cipherOutputStream = new CipherOutputStream(output, cipher);
                try {
                    // With a stream cipher the output has the same length as the input, so
                    // currentCount ends equal to totalCount. For example, a 10000-byte file
                    // broadcasts 4096, then 8192, then 10000.
                    intentUpdate.putExtra("totalCount", originFile.length());
                    byte[] data = new byte[4096];
                    int read = 0;
                    long written = 0;
                    while ((read = input.read(data)) != -1) {
                        cipherOutputStream.write(data, 0, read);
                        written += read;
                        intentUpdate.putExtra("currentCount", written);
                        // Sent once per chunk through the application context, so a 1 MB file
                        // sends 256 broadcasts.
                        App.getContext().sendBroadcast(intentUpdate);
                    }
                    // Closed here and again in the finally block; the second close of a
                    // FileInputStream has no effect.
                    input.close();
                    actuallyChecked = true;
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Flushing the cipher stream pushes processed bytes into output before
                        // output is synced and closed below.
                        cipherOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The sync comes before the close and before the length check, so the
                        // check sees the stored size.
                        output.getFD().sync();
                        output.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    try {
                        output.flush();
                    }catch (IOException ioe){
                        ioe.printStackTrace();
                    }

                    // Runs only after a complete copy. A zero length fails the check, so an empty
                    // source file makes this method return false.
                    File parent = destinationFile.getParentFile();
                    if (actuallyChecked && parent != null) {
                        try {
                            File[] files = parent.listFiles();
                            if (files.length > 0) {
                                for (File f : files) {
                                    if (f.getName().equals(destinationFile.getName())) {
                                        if (f.length() != destinationFile.length() || f.length() <= 0) {
                                            actuallyChecked = false;
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actuallyCreated && actuallyChecked;
    }

    /**
     * Same encrypting copy to a USB file, with no progress reporting.
     */
    public static boolean copyFileAndEncrypt(File originFile, UsbFile destinationFile) {
        return copyFileAndEncrypt(originFile, destinationFile, null);
    }

    /**
     * Encrypts a local file into a UsbFile on the manager's current filesystem. Progress goes to
     * task only when it implements ProgressDelegate, using one ProgressDetails object updated in
     * place. The copy runs only when the filesystem exists and originFile is non-null and
     * non-empty. It returns true only when setup succeeded, the whole source was written, and the
     * parent listing shows a matching non-zero length.
     */
    public static boolean copyFileAndEncrypt(File originFile, UsbFile destinationFile, AsyncTask task) {
        boolean actuallyChecked = false;
        boolean actuallyCreated = false;
        ProgressDetails details = null;
        ProgressDelegate delegate = null;
        try {
            // A null task or one that does not implement ProgressDelegate fails instanceof,
            // leaving delegate and details null so every progress step is skipped.
            if (task instanceof ProgressDelegate) {
                delegate = (ProgressDelegate) task;
                details = new ProgressDetails();
            }
            FileSystem fs = getMSMUsbFileSystem();
            // A missing filesystem, a null source or a zero-length source skips the copy; the else
            // branch then only reports completion, and the method returns false.
            if (fs != null && originFile != null && originFile.length() > 0) {
                actuallyCreated = true;
                // Sizes the destination to the source length before writing; the stream cipher
                // writes exactly as many bytes as it reads, so the final size matches.
                destinationFile.setLength(originFile.length());
                FileInputStream input = null;
                OutputStream  output = null;
                Cipher cipher = null;
                try {
                    input = new FileInputStream(originFile);
                    output = UsbFileStreamFactory.createBufferedOutputStream(destinationFile, fs);
                    actuallyCreated = true;
                    cipher = Cipher.getInstance(transformation);
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
                } catch (Exception e) {
                    // Any failure in opening the streams or setting up the cipher makes
                    // actuallyCreated false, so the copy block is skipped and the method returns
                    // false.
                    actuallyCreated = false;
                }
                if (actuallyCreated) {
                    CipherOutputStream cipherOutputStream = new CipherOutputStream(output, cipher);
                    try {
                        if (delegate != null) {
                            details.setTotalCount(originFile.length());
                            // The first report carries only the total, before any bytes are
                            // written.
                            delegate.onProgress(details);
                        }
                        // Each read fills at most one filesystem chunk, so each cipher write hands
                        // the buffered USB stream one chunk.
                        byte[] data = new byte[fs.getChunkSize()];
                        int read = 0;
                        long written = 0;
                        while ((read = input.read(data)) != -1) {
                            cipherOutputStream.write(data, 0, read);
                            written += read;
                            if (delegate != null) {
                                details.setCurrentCount(written);
                                delegate.onProgress(details);
                            }
                        }
                        input.close();
                        // The last report repeats the final count and sets the complete flag,
                        // which the delegate can use to finish its progress display.
                        if (delegate != null) {
                            details.setCurrentCount(written);
                            details.setComplete(true);
                            delegate.onProgress(details);
                        }
                        actuallyChecked = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            cipherOutputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            output.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        try {
                            output.flush();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        try {
                            // Closes the UsbFile handle itself, after its stream, before the
                            // parent directory is listed for the check.
                            destinationFile.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        UsbFile parent = destinationFile.getParent();
                        if (actuallyChecked && parent != null) {
                            try {
                                UsbFile[] files = parent.listFiles();
                                if (files.length > 0) {
                                    for (UsbFile f : files) {
                                        if (f.getName().equals(destinationFile.getName())) {
                                            // The comparison reads destinationFile's own length
                                            // along with the listed entry's, and a length of zero
                                            // or less fails the check.
                                            if (f.getLength() != destinationFile.getLength() || destinationFile.getLength() <= 0) {
                                                actuallyChecked = false;
                                            }
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // The skip path still tells the delegate the work is complete, with no counts set.
                if (delegate != null) {
                    details.setComplete(true);
                    delegate.onProgress(details);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actuallyCreated && actuallyChecked;
    }

    /**
     * Copies a USB file to a local file one filesystem chunk at a time, with no cipher and no
     * length check. It returns true only when the filesystem exists, originFile is non-null, both
     * streams opened, and the read loop reached end of stream.
     */
    public static boolean copyFile(UsbFile originFile, File destinationFile) {
        boolean actuallyCreated = false;
        try {
            FileSystem fs = getMSMUsbFileSystem();
            if (fs != null && originFile != null) {
                actuallyCreated = true;
                BufferedInputStream input = null;
                OutputStream output  = null;
                try {
                    input = UsbFileStreamFactory.createBufferedInputStream(originFile, fs);
                    output = new FileOutputStream(destinationFile);
                    actuallyCreated = true;
                } catch (Exception e) {
                    // A failure opening either stream lands here; an input that was already opened
                    // is closed, and output is never assigned when its constructor throws.
                    actuallyCreated = false;
                    try {
                        if (input != null) input.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                if (actuallyCreated) {
                    try {
                        byte[] data = new byte[fs.getChunkSize()];
                        int read = 0;
                        while ((read = input.read(data)) != -1) {
                            output.write(data, 0, read);
                        }
                        input.close();
                        // The flag is true again only when the loop ended normally; the catch
                        // below resets it to false after a read or write error.
                        actuallyCreated = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        actuallyCreated = false;
                    } finally {
                        try {
                            input.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        try {
                            output.flush();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        try {
                            output.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        try {
                            output.flush();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actuallyCreated;
    }

    /**
     * Deletes every entry under the app's cache directory, deepest first, and then tries to delete
     * the directory itself. Any exception is swallowed, so the caller gets no result.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir, false);
            }
        } catch (Exception e) {
            // silently fail
        }
    }

    /**
     * Requests a single media scan of one path. The constructor connects, the connected callback
     * starts the scan, and the completion callback disconnects, so creating an instance is all a
     * caller needs to do.
     */
    public static class MyMediaScannerConnectionClient
            implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mConn;
        private String mFilename;
        private String mMimetype;

        public MyMediaScannerConnectionClient(Context ctx, File file, String mimetype) {
            mFilename = file.getAbsolutePath();
            mMimetype = mimetype;
            mConn = new MediaScannerConnection(ctx, this);
            mConn.connect();
        }

        /**
         * Used by deleteDir; mMimetype is never set here, so scanFile receives a null MIME type.
         */
        public MyMediaScannerConnectionClient(Context ctx, String path, String mimetype) {
            mFilename = path;
            mConn = new MediaScannerConnection(ctx, this);
            mConn.connect();
        }

        /**
         * Called by the scanner service once connect succeeds; only then may scanFile be called on
         * mConn.
         */
        public void onMediaScannerConnected() {
            mConn.scanFile(mFilename, mMimetype);
        }

        public void onScanCompleted(String path, Uri uri) {
            mConn.disconnect();
        }
    }

    /**
     * Deletes a file or directory tree depth-first. The first failure returns false and leaves the
     * remaining siblings and parents in place. A null argument returns true. For example, a
     * directory a holding b.txt and c/d.txt removes b.txt and d.txt, then c, then a, although the
     * order of siblings follows dir.list.
     */
    public static boolean deleteDir(File dir, boolean sendDeleteIntent) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // The flag is passed down, so with sendDeleteIntent every deleted file and
                // directory gets its own scan request, not just the top one.
                boolean success = deleteDir(new File(dir, children[i]), sendDeleteIntent);
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        if (dir != null) {
            if (sendDeleteIntent) {
                String path = dir.getAbsolutePath();
                // The path is saved before the delete so the scan request can name an entry that
                // no longer exists.
                boolean deleted = dir.delete();
                new MyMediaScannerConnectionClient(App.getContext(), path, null);
                return deleted;
            }

            return dir.delete();
        }
        return true;
    }

    /**
     * Opens the source and hands the stream to the InputStream overload. A missing or unreadable
     * file is caught as an IOException and returns false.
     */
    public static boolean copyFileAndDecrypt(File originFile, File destinationFile){
        try {
            FileInputStream input = new FileInputStream(originFile);
            return copyFileAndDecrypt(input, destinationFile);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
    }

    /**
     * Decrypts fromFile into toFile in BUFFER-sized chunks. The destination is created or
     * truncated before the cipher is set up. On success the caller's stream is closed. It returns
     * true only when the cipher was set up, the stream was read to its end, and toFile is listed
     * with the same non-zero length.
     */
    public static boolean copyFileAndDecrypt(InputStream fromFile, File toFile){
        boolean actuallyCreated = false;
        boolean actuallyChecked = false;
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(toFile);
            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance(transformation);
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
                actuallyCreated = true;
            } catch (Exception e) {
                actuallyCreated = false;
            }
            if(actuallyCreated) {
                CipherInputStream cipherInputStream = new CipherInputStream(fromFile, cipher);
                try {
                    byte[] data = new byte[BUFFER];
                    int read = 0;
                    while ((read = cipherInputStream.read(data)) != -1) {
                        output.write(data, 0, read);
                    }
                    // Closing the CipherInputStream also closes fromFile beneath it; the explicit
                    // second close has no effect.
                    cipherInputStream.close();
                    fromFile.close();
                    actuallyChecked = true;
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    try {
                        output.getFD().sync();
                        output.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    try {
                        output.flush();
                    }catch (IOException ioe){
                        ioe.printStackTrace();
                    }
                    // An empty decrypted result fails the non-zero length test, so an empty
                    // encrypted source returns false.
                    File parent = toFile.getParentFile();
                    if (actuallyChecked && parent != null) {
                        try {
                            File[] files = parent.listFiles();
                            if (files.length > 0) {
                                for (File f : files) {
                                    if (f.getName().equals(toFile.getName())) {
                                        if (f.length() != toFile.length() || f.length() <= 0) {
                                            actuallyChecked = false;
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actuallyCreated && actuallyChecked;
    }

    /**
     * Casting to InputStream makes the call resolve to the InputStream overload; without the cast,
     * the FileInputStream argument would pick this method again and recurse without end.
     */
    public static boolean copyFileAndDecrypt(FileInputStream fromFile, File toFile){
        return copyFileAndDecrypt((InputStream)fromFile, toFile);
    }

    /**
     * Decrypts a whole file into a caller-supplied buffer. It returns false when the file cannot
     * be opened, the cipher cannot be set up, or a read fails, and the buffer may then hold a
     * partial result. IOExceptions other than FileNotFoundException can only come from inside the
     * inner catch, so none escape.
     */
    public static boolean decryptFile(File originFile, ByteArrayOutputStream byteArrayOutputStream){
        boolean actuallyCreated = false;
        boolean actuallyChecked = false;
        try {
            FileInputStream input = null;
            Cipher cipher = null;
            input = new FileInputStream(originFile);
            try {
                cipher = Cipher.getInstance(transformation);
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
                actuallyCreated = true;
            } catch (Exception e) {
                actuallyCreated = false;
            }
            if(actuallyCreated) {
                CipherInputStream cipherInputStream = new CipherInputStream(input, cipher);
                try {
                    byte[] data = new byte[BUFFER];
                    int read = 0;
                    while ((read = cipherInputStream.read(data)) != -1) {
                        byteArrayOutputStream.write(data, 0, read);
                    }
                    cipherInputStream.close();
                    input.close();
                    actuallyChecked = true;
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    try {
                        // Closing a ByteArrayOutputStream has no effect, so the caller can still
                        // call toByteArray afterwards.
                        byteArrayOutputStream.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    try {
                        byteArrayOutputStream.flush();
                    }catch (IOException ioe){
                        ioe.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return actuallyCreated && actuallyChecked;
    }

    /**
     * Same as decryptFile but reads from a caller-supplied stream, which is closed on success. The
     * result is actuallyChecked alone, which can only become true after actuallyCreated.
     */
    public static boolean decryptData(InputStream inputStream, ByteArrayOutputStream byteArrayOutputStream) {
        boolean actuallyChecked = false;
        boolean actuallyCreated = false;
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            actuallyCreated = true;
        } catch (Exception e) {
            actuallyCreated = false;
        }
        if(actuallyCreated) {
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
            try {
                byte[] data = new byte[BUFFER];
                int read = 0;
                while ((read = cipherInputStream.read(data)) != -1) {
                    byteArrayOutputStream.write(data, 0, read);
                }
                cipherInputStream.close();
                inputStream.close();
                actuallyChecked = true;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                try {
                    byteArrayOutputStream.flush();
                }catch (IOException ioe){
                    ioe.printStackTrace();
                }
            }
        }
        return actuallyChecked;
    }

    /**
     * Copies a file's raw bytes into the caller's buffer without any cipher. It returns false when
     * the file is missing or a read fails.
     */
    public static boolean getFileData(File sourceFile, ByteArrayOutputStream byteArrayOutputStream){
        boolean passed = false;
        try {
            FileInputStream input = new FileInputStream(sourceFile);
            try {
                int read = 0;
                byte[] buffer = new byte[BUFFER];
                while((read = input.read(buffer)) != -1){
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                input.close();
                passed = true;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                try {
                    byteArrayOutputStream.flush();
                }catch (IOException ioe){
                    ioe.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return passed;
    }

    /**
     * Returns null when the key file is absent at the fixed mount path, "found" when it exists but
     * fails verifyFile, and "verified" when it passes. Read errors from verifyFile propagate to
     * the caller.
     */
    public static String verifyUgsiKey() throws IOException {
        String status = null;
        File ugsiKey = new File("/storage/usbdisk/ugsiKey.txt");
        if (ugsiKey.exists()) {
            status = "found";
            if (verifyFile(ugsiKey)) {
                status = "verified";
            }
        }
        return status;
    }

    /**
     * Reads the whole file and splits its text after 171 characters. The head is Base64-decoded
     * with the no-padding and no-wrap flags and decrypted with transform, and the tail's bytes
     * must equal the result byte for byte. With ASCII content, 171 Base64 characters decode to 128
     * bytes and the stream cipher keeps that length, so a passing file is 171 + 128 = 299 bytes.
     * Files of 171 bytes or fewer return false.
     */
    public static boolean verifyFile(File file) throws IOException {
        boolean result = false;
        FileInputStream in = new FileInputStream(file);
        int fileLength = (int)file.length();
        byte[] buffer = new byte[fileLength];
        int bytesRead = 0;
        int offset = 0;
        // Loops until read returns less than 1. Once offset reaches fileLength, the requested
        // length is 0 and read returns 0, which ends the loop even before end of stream.
        while((bytesRead = in.read(buffer, offset, fileLength - offset)) >= 1){
            offset += bytesRead;
        }
        in.close();
        final int internalKeyLength = 171;
        if(fileLength > internalKeyLength){
            String fileStr = new String(buffer);
            String internalKeyStr = fileStr.substring(0, internalKeyLength);
            String externalKeyStr = fileStr.substring(internalKeyLength);
            byte[] decrypted = FileUtils.transform(Base64.decode(internalKeyStr, Base64.NO_PADDING | Base64.NO_WRAP), false);
            byte[] external = externalKeyStr.getBytes();
            int havePassed = 0;
            // Counting equal positions and comparing the count with the length requires every byte
            // to match. A null or empty decryption, or any length difference, leaves result false.
            if(decrypted != null && decrypted.length > 0 && decrypted.length == external.length){
                for(int x = 0; x < decrypted.length; x++){
                    if(decrypted[x] == external[x]){
                        havePassed++;
                    }
                }
                if(havePassed == decrypted.length){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Runs a whole byte array through the cipher in encrypt or decrypt mode, chosen by isEncrypt,
     * and collects the output in memory. Each call builds a fresh Cipher, so calls share no
     * keystream position. The result is null when the outer try fails.
     */
    public static byte[] transform(byte[] bytes, boolean isEncrypt) {
        byte[] returnValue = null;
        int mode = Cipher.ENCRYPT_MODE;
        if(!isEncrypt){
            mode = Cipher.DECRYPT_MODE;
        }
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        } catch (Exception e) {
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        CipherOutputStream cipherOutputStream = null;
        try{
            cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, cipher);
            try {
                // Input of up to 16384 bytes passes to the cipher stream in a single write; longer
                // input is split into writes of that size.
                byte[] buffer = new byte[16384];
                int read = 0;
                while ((read = byteArrayInputStream.read(buffer)) != -1) {
                    cipherOutputStream.write(buffer, 0, read);
                }
                byteArrayInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            returnValue = byteArrayOutputStream.toByteArray();
        }catch (Exception e){
            returnValue = null;
        }finally {
            try {
                if(cipherOutputStream != null) {
                    cipherOutputStream.flush();
                    cipherOutputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            try {
                byteArrayOutputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Converts the string with the platform default charset before transforming it; a null string
     * returns null without touching the cipher.
     */
    public static byte[] transform(String stringToTransform, boolean isEncrypt) {
        byte[] returnValue = null;
        if (stringToTransform != null) {
            returnValue = transform(stringToTransform.getBytes(), isEncrypt);
        }
        return returnValue;
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        // Only the fully mounted state counts as writable; a read-only mount returns false here.
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        boolean hasStorage = false;
        state = Environment.getExternalStorageState();
        // Accepts both the mounted and the read-only mounted states. The state is queried again
        // inside the condition, so the local state variable plays no part in the result.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            hasStorage = true;
        }
        return hasStorage;
    }

    public static String getUsbFlashStoragePath() {
        return getUsbFlashStoragePath(null);
    }

    /**
     * Returns a fixed USB mount path only when the stored device fingerprint, lower-cased,
     * contains a particular marker, and an empty string otherwise. Any exception while reading the
     * fingerprint, such as a null value, also yields the empty string.
     */
    public static String getUsbFlashStoragePath(Activity activity) {
        String path = "";
        try {
            String deviceFingerPrint = AppPrefs.getDeviceFingerprint();
            if (deviceFingerPrint.toLowerCase().contains("getac")) {
                path = "/storage/usbdisk";
            }
        } catch (Exception e) {
        }
        return path;
    }

    public static UsbMassStorageDevice getUsbMassStorageDevice() {
        return UsbMassStorageManager.getInstance().getUsbMassStorageDevice();
    }

    /**
     * Returns the manager's current filesystem, or null when there is none or the lookup throws;
     * each USB helper here checks for that null before doing anything.
     */
    public static FileSystem getMSMUsbFileSystem() {
        FileSystem currentFileSystem = null;
        try {
            currentFileSystem = UsbMassStorageManager.getInstance().getCurrentFs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentFileSystem;
    }

    public static FileInfo getMSMUsbFile(String filename) {
        return getMSMUsbFile(getMSMUsbFileSystem(), filename);
    }

    /**
     * Creates a directory either at the filesystem root, when rootPath is "/", or inside a
     * top-level directory whose name equals rootPath ignoring case, for example "Logs" matching
     * "LOGS". Only direct children of the root are compared, so a nested path such as "a/b" never
     * matches. With clobber, an existing entry of that name is deleted first. The result is null
     * for blank names, a null filesystem, no matching directory, or an IOException.
     */
    public static UsbFile createMSMUsbDir(FileSystem fs, String rootPath, String dirName, boolean clobber) {
        UsbFile dir = null;
        try {
            if (ScUtils.isNonBlank(dirName) && ScUtils.isNonBlank(rootPath) && fs != null) {
                UsbFile root = fs.getRootDirectory();
                if (rootPath.equalsIgnoreCase("/")) {
                    UsbFile file = root.search(dirName);
                    if(file != null && clobber) {
                        file.delete();
                    }
                    dir = root.createDirectory(dirName);
                } else {
                    UsbFile[] files = root.listFiles();
                    for (UsbFile file: files) {
                        if (file.isDirectory()) {
                            if (file.getName().equalsIgnoreCase(rootPath)) {
                                UsbFile existing = file.search(dirName);
                                if(existing != null && clobber) {
                                    existing.delete();
                                }
                                dir = file.createDirectory(dirName);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return dir;
    }

    /**
     * Same lookup and clobber rules as createMSMUsbDir, but creates a file. The local named dir
     * holds that file.
     */
    public static UsbFile createMSMUsbFile(FileSystem fs, String rootPath, String fileName, boolean clobber) {
        UsbFile dir = null;
        try {
            if (ScUtils.isNonBlank(fileName) && ScUtils.isNonBlank(rootPath) && fs != null) {
                UsbFile root = fs.getRootDirectory();
                if (rootPath.equalsIgnoreCase("/")) {
                    UsbFile file = root.search(fileName);
                    if(file != null && clobber) {
                        file.delete();
                    }
                    dir = root.createFile(fileName);
                } else {
                    UsbFile[] files = root.listFiles();
                    for (UsbFile file: files) {
                        if (file.isDirectory()) {
                            if (file.getName().equalsIgnoreCase(rootPath)) {
                                UsbFile existing = file.search(fileName);
                                if(existing != null && clobber) {
                                    existing.delete();
                                }
                                dir = file.createFile(fileName);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return dir;
    }

    public static FileInfo getMSMUsbFile(FileSystem fs, String filename) {
        return getMSMUsbFile(fs, filename, false, null, 0);
    }

    /**
     * Deletes the plain files directly in usbRootPath whose names start with "backup.db", such as
     * "backup.db" and "backup.db.3". Subdirectories are neither searched nor removed, and failed
     * deletes are not reported.
     */
    public static void deleteUsbBackupFiles(String usbRootPath) {
        if (ScUtils.isBlank(usbRootPath)) return;
        try {
            File usbRootDir = new File(usbRootPath);
            if (usbRootDir.isDirectory()) {
                File[] files = usbRootDir.listFiles();
                for (File file: files) {
                    if (!file.isDirectory()) {
                        if (file.getName().startsWith("backup.db")) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same prefix rule as deleteUsbBackupFiles, applied to the root directory of the USB
     * filesystem.
     */
    public static void deleteMSMUsbBackupFiles(FileSystem fs) {
        if (fs == null) return;
        try {
            UsbFile usbRootDir = fs.getRootDirectory();
            UsbFile[] files = usbRootDir.listFiles();
            for (UsbFile file: files) {
                if (!file.isDirectory()) {
                    if (file.getName().startsWith("backup.db")) {
                        file.delete();
                    }
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Removes plain files starting with "log_" or "canlog_" from the app's external Documents
     * directory. getExternalFilesDir returns null when that storage is unavailable; the resulting
     * exception is caught and printed.
     */
    public static void deleteCanLogs() {
        try {
            File canLogsDir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (canLogsDir.isDirectory()) {
                File[] files = canLogsDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.isDirectory()) {
                            if (file.getName().startsWith("log_") || file.getName().startsWith("canlog_")) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without versioning, returns the first root file whose name equals filename ignoring case.
     * With versioning, considers root files whose names start with filename (case-sensitive) and
     * picks the one with the highest numeric suffix. Then, if that suffix exceeds version, it
     * drops the file but still reports the suffix. For example, "cfg.v2" and "cfg.v5" with
     * delimiter "v" and version 4 give usbFile null and foundVersion 5; with version 6 they give
     * "cfg.v5".
     */
    public static FileInfo getMSMUsbFile(FileSystem fs, String filename, boolean checkForVersions, String versionDelim, int version) {
        FileInfo foundFile = new FileInfo();
        foundFile.maxVersion = version;
        foundFile.foundVersion = -1;
        try {
            if (ScUtils.isNonBlank(filename) && fs != null) {
                UsbFile usbRootDir = fs.getRootDirectory();
                UsbFile file = null;
                // Starts at 0, so a match found later reports 0 rather than the -1 default.
                // foundVersion stays -1 only when the search never ran or the listing threw.
                int foundFileVersion = 0;
                boolean useVersions = false;
                if (checkForVersions && versionDelim != null && versionDelim.length() > 0) {
                    useVersions = true;
                }
                UsbFile[] files = usbRootDir.listFiles();
                for (UsbFile f : files) {
                    if (!f.isDirectory()) {
                        if (useVersions) {
                            if (f.getName().startsWith(filename)) {
                                int fSuffixPos = f.getName().lastIndexOf(".");
                                // The suffix starts one character after the last dot, past as many
                                // characters as versionDelim has. Those characters are skipped by
                                // count, not compared; for "data.v12" and "v" the dot is at index
                                // 4, and 4 + 1 + 1 = 6 gives "12". The length test requires at
                                // least one character after that point.
                                if (fSuffixPos > 0 && f.getName().length() > (fSuffixPos + versionDelim.length() + 1)) {
                                    String possibleFileVersion = f.getName().substring(fSuffixPos + versionDelim.length() + 1);
                                    if (ScUtils.isNonBlank(possibleFileVersion)) {
                                        int newVersion;
                                        try {
                                            newVersion = Integer.parseInt(possibleFileVersion);
                                        } catch (NumberFormatException nfe) {
                                            // A suffix that is not an integer rules that file out
                                            // without ending the scan.
                                            continue;
                                        }
                                        // With >=, an equal version later in the listing replaces
                                        // the earlier file; a file whose suffix is "0" also
                                        // replaces an unversioned match.
                                        if (newVersion >= foundFileVersion) {
                                            foundFileVersion = newVersion;
                                            file = f;
                                        }
                                    }
                                } else {
                                    // A name with no usable suffix is taken only while no numbered
                                    // file has been chosen, and a later unversioned name replaces
                                    // an earlier one.
                                    if (foundFileVersion == 0) { // no version suffix found yet
                                        file = f;
                                    }
                                }
                            }
                        } else {
                            if (f.getName().equalsIgnoreCase(filename)) {
                                file = f;
                                break;
                            }
                        }
                    }
                }
                if (useVersions) {
                    // A found version above the caller's ceiling clears the file, but foundVersion
                    // still carries it, so callers can tell a newer file is present.
                    if (foundFileVersion > version) {
                        file = null;
                    }
                }
                foundFile.foundVersion = foundFileVersion;
                foundFile.usbFile = file;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return foundFile;
    }

    /**
     * One firmware package found on the USB root: its type letter, the file, the part number tied
     * to that type, and the version parsed from its name.
     */
    public static class RpakFileInfo {
        public String type;
        public UsbFile file;
        public String fwPartno;
        public int major;
        public int minor;
    }

    /**
     * Result of a file lookup. Exactly one of file or usbFile is set, by the local or USB search.
     * maxVersion echoes the caller's ceiling, and foundVersion is -1 when the search did not run.
     */
    public static class FileInfo {
        public File file;
        public UsbFile usbFile;
        public int maxVersion;
        public int foundVersion;
    }

    public static FileInfo getFile(String path, String filename) {
        return getFile(path, filename, false, null, 0);
    }

    /**
     * Returns at most two packages from the USB root, the newest "C." one first and then the
     * newest "V." one, each chosen by major version and then minor. An empty list comes back for a
     * null filesystem or when nothing matches.
     */
    public static List<RpakFileInfo> getRpakFiles(FileSystem fs) {
        ArrayList<RpakFileInfo> goodFiles = new ArrayList<>();

        if (fs == null) return goodFiles;

        try {
            ArrayList<RpakFileInfo> files = new ArrayList<RpakFileInfo>();

            UsbFile usbRootDir = fs.getRootDirectory();
            boolean isCamera = false;
            RpakFileInfo camRpak = null;
            RpakFileInfo videoRpak = null;
            UsbFile[] usbFiles = usbRootDir.listFiles();

            for (UsbFile f : usbFiles) {
                if (f.getName().endsWith(".rpak") && (f.getName().startsWith("C.") || f.getName().startsWith("V."))) {
                    isCamera = f.getName().startsWith("C.");
                    int major;
                    int minor;
                    try {
                        // The major version is the single character at index 2 and the minor the
                        // two at indices 4 and 5. For example, "C.3.07.rpak" gives major 3 and
                        // minor 7, and the character at index 3 is not checked. A name too short
                        // or not numeric there is skipped.
                        major = Integer.parseInt(f.getName().substring(2, 3));
                        minor = Integer.parseInt(f.getName().substring(4, 6));
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    RpakFileInfo fw = new RpakFileInfo();
                    fw.file = f;
                    fw.major = major;
                    fw.minor = minor;
                    fw.type = isCamera ? "C" : "V";
                    fw.fwPartno = isCamera ? "T48P0898279" : "T48P0898281";
                    files.add(fw);
                }
            }

            // Now pull out the latest versions...
            for (RpakFileInfo rpakInfo : files) {
                isCamera = rpakInfo.type.equals("C");
                int major = rpakInfo.major;
                int minor = rpakInfo.minor;
                // Only a strictly newer version replaces the current pick, so between equal
                // versions the one listed first wins. A camera entry that is not newer falls to
                // the else branch, where its type fails the video test and nothing changes.
                if (isCamera && (camRpak == null || major > camRpak.major || (major == camRpak.major && minor > camRpak.minor))) {
                    camRpak = rpakInfo;
                } else {
                    if (!isCamera && (videoRpak == null || major > videoRpak.major || (major == videoRpak.major && minor > videoRpak.minor))) {
                        videoRpak = rpakInfo;
                    }
                }
            }
            if (camRpak != null) {
                goodFiles.add(camRpak);
            }
            if (videoRpak != null) {
                goodFiles.add(videoRpak);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return goodFiles;
    }

    /**
     * Local-directory counterpart of the USB lookup, with the same suffix and ceiling rules.
     * Without versioning it builds path + "/" + filename without checking that the file exists,
     * and reports foundVersion 0. Unlike the USB lookup, a suffix that is not a number throws out
     * of the scan; the outer catch then returns the FileInfo with file null and foundVersion -1. A
     * path that is not a directory also leaves foundVersion -1.
     */
    public static FileInfo getFile(String path, String filename, boolean checkForVersions, String versionDelim, int version) {
        FileInfo foundFile = new FileInfo();
        foundFile.maxVersion = version;
        foundFile.foundVersion = -1;
        try {
            if (ScUtils.isNonBlank(filename) && ScUtils.isNonBlank(path)) {
                File file = null;
                // Starts at -1 and becomes 0 only when versioning is on or the direct path is
                // built, so the unversioned-match rule below applies only in versioned scans.
                int foundFileVersion = -1;
                boolean useVersions = false;
                if (checkForVersions && versionDelim != null && versionDelim.length() > 0) {
                    useVersions = true;
                    foundFileVersion = 0;
                }
                File usbRootDir = new File(path);
                if (usbRootDir.isDirectory()) {
                    if (useVersions == false) {
                        file = new File(path + "/" + filename);
                        foundFileVersion = 0;
                    } else {
                        File[] files = usbRootDir.listFiles();
                        for (File f : files) {
                            if (!f.isDirectory()) {
                                if (f.getName().startsWith(filename)) {
                                    int fSuffixPos = f.getName().lastIndexOf(".");
                                    if (fSuffixPos > 0 && f.getName().length() > (fSuffixPos + versionDelim.length() + 1)) {
                                        String possibleFileVersion = f.getName().substring(fSuffixPos + versionDelim.length() + 1);
                                        if (ScUtils.isNonBlank(possibleFileVersion)) {
                                            int newVersion = Integer.parseInt(possibleFileVersion);
                                            if (newVersion >= foundFileVersion) {
                                                foundFileVersion = newVersion;
                                                file = f;
                                            }
                                        }
                                    } else {
                                        if (foundFileVersion == 0) { // no version suffix found yet
                                            file = f;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (useVersions) {
                        if (foundFileVersion > version) {
                            file = null;
                        }
                    }
                    foundFile.foundVersion = foundFileVersion;
                    foundFile.file = file;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foundFile;
    }

	/**
	 * Rebuilds the name keeping only code points not found in illegalChars. It moves through the
	 * string by code point, so a character outside the Basic Multilingual Plane, stored as two
	 * chars, is tested and copied as one unit and count advances by 2. A null fileName throws
	 * NullPointerException.
	 */
	public static String cleanFileName(String fileName) {
		StringBuilder cleanFileName = new StringBuilder();
		int charAt = 0;
		int cp = 0;
		for(int count = 0; count < fileName.length(); count += Character.charCount(cp)) {
			charAt = count;
			cp = fileName.codePointAt(charAt);
			// binarySearch returns a negative value when the code point is absent, which relies on
			// the sort done when the class loads.
			if (Arrays.binarySearch(illegalChars, cp) < 0) {
				cleanFileName.appendCodePoint(cp);
			}
		}
		return cleanFileName.toString();
   	}
}
