package com.renviren.datalogger6.model.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.util.FileUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import me.jahnen.libaums.fs.FileSystem;
import me.jahnen.libaums.fs.UsbFile;
import me.jahnen.libaums.fs.UsbFileStreamFactory;

/**
 * DatabaseManager for preserving the SQLite state and backup & restore
 */
public class DatabaseManager {

    /**
     * Single process-wide instance. Every method works on the database file of the helper passed
     * to initializeInstance, and the open, close and file-copy methods all synchronize on this
     * instance.
     */
    private static DatabaseManager instance;
    private static DBHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Counts openDatabase calls not yet matched by closeDatabase. The connection is closed only
     * when this count drops to zero or below.
     */
    private Integer mOpenCounter = 0;

    /** Backup file latest version was higher then the current code. */
    public static final String DB_RESTORE_VERSION = "com.renviren.datalogger6.DB_RESTORE_BACKWARD";
    /** Restoring the db file from the SD failed, likely, no file exists, or SD was not found. */
    public static final String DB_RESTORE_FAIL = "com.renviren.datalogger6.DB_RESTORE_FAIL";
    /** Restore was successful. */
    public static final String DB_RESTORE_SUCCESS = "com.renviren.datalogger6.DB_RESTORE_SUCCESS";

    /**
     * Initialize this instance
     */
    public static synchronized void initializeInstance(DBHelper helper) {
        // Only the first call has any effect. A helper passed in a later call is ignored, even if
        // it is a different one.
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    /**
     * Get the instance associated with this master
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Open the database
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Every call asks the helper for the writable database again, so mDatabase always holds
        // the most recent handle.
        mOpenCounter++;
        if (mOpenCounter >= 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Close the sqlite database
     */
    public synchronized void closeDatabase() {
        // mDatabase must already have been set by an earlier openDatabase, because it is
        // dereferenced here once the count reaches zero.
        mOpenCounter--;
        if (mOpenCounter <= 0) {
            int tries = 0;
            // SQLiteDatabase.close() releases one reference. Calling it up to 10 times while the
            // database is still open makes the connection really shut before the file is deleted,
            // copied or replaced.
            while (tries++ < 10 && mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }

    /**
     * Get the version of the db, this opens and closes the db in the process
     */
    public int getVersion() {
        // This method is not synchronized itself, but openDatabase and closeDatabase are. The lock
        // is reentrant, so the import and export methods can call this while holding it.
        SQLiteDatabase sqLiteDb = openDatabase();
        int version = sqLiteDb.getVersion();
        closeDatabase();
        return version;
    }

    public synchronized boolean dropDatabase() throws IOException {
        // Closing until the count is zero shuts the connection even if other callers still hold
        // handles from openDatabase. Those handles are closed too.
        while (mOpenCounter > 0) {
            closeDatabase();
        }
        boolean ret = false;
        // Returns false when the file is absent or cannot be deleted.
        var currentDBPath = App.getContext().getDatabasePath(mDatabaseHelper.getDatabaseName()).getPath();
        var currentDB = new File(currentDBPath);
        if(currentDB.exists())
            ret = (currentDB.delete());
        return ret;
    }

    /**
     * Import the backup database file to the phone
     */
    public synchronized String importDatabase() throws IOException {
        while (mOpenCounter > 0) {
            closeDatabase();
        }
        var ret = DB_RESTORE_FAIL;
        // Read after the close loop, so the count goes 0, 1, 0. The value is handed to FileUtils
        // to choose a backup this code can read.
        var curVersion = getVersion();
        var currentDBPath = App.getContext().getDatabasePath(mDatabaseHelper.getDatabaseName()).getPath();
        var currentDB = new File(currentDBPath);
        // A restore only replaces a database file that already exists. With no file on the device
        // the result is DB_RESTORE_FAIL.
        if(currentDB.exists()) {
            // Replace with restored backup
            var usbPath = FileUtils.getUsbFlashStoragePath(null);
            if (!ScUtils.isBlank(usbPath)) {
                var fi = FileUtils.getFile(usbPath, "backup.db", true, "db", curVersion);
                var sdFile = fi.file;
                if (fi.foundVersion >= 0 && sdFile != null && sdFile.exists()) {
                    var success = FileUtils.copyFileAndDecrypt(sdFile, currentDB);

                    // Open and close the restored database - this forces DBHelper.onUpgrade() to be called if needed
                    openDatabase();
                    closeDatabase();

                    // The database is reopened even when the copy reports failure, and
                    // DB_RESTORE_FAIL is then returned.
                    if (success)
                        ret = DB_RESTORE_SUCCESS;
                } else {
                    // When no usable backup is found, a found version above maxVersion is reported
                    // as DB_RESTORE_VERSION, so a backup that is too new can be told apart from a
                    // missing one.
                    if (fi.foundVersion > fi.maxVersion) {
                        ret = DB_RESTORE_VERSION;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Import the backup database file from usb using the MSM android library
     */
    public synchronized String importDatabaseUsingMSM() throws IOException {
        // Same flow as importDatabase(), but the backup is read through the libaums file system
        // instead of a path.
        while (mOpenCounter > 0) {
            closeDatabase();
        }
        var ret = DB_RESTORE_FAIL;
        var curVersion = getVersion();
        var currentDBPath = App.getContext().getDatabasePath(mDatabaseHelper.getDatabaseName()).getPath();
        var currentDB = new File(currentDBPath);
        if (currentDB.exists()) {
            // Replace with restored backup
            var usbFileSystem = FileUtils.getMSMUsbFileSystem();
            var fi = FileUtils.getMSMUsbFile(usbFileSystem, "backup.db", true, "db", curVersion);
            var sdFile = fi.usbFile;
            // A null file system ends in DB_RESTORE_FAIL or DB_RESTORE_VERSION without touching
            // the current file.
            if (fi.foundVersion >= 0 && sdFile != null && usbFileSystem != null) {
                var stream = UsbFileStreamFactory.createBufferedInputStream(sdFile, usbFileSystem);
                var success = FileUtils.copyFileAndDecrypt(stream, currentDB);

                // Open and close the restored database - this forces DBHelper.onUpgrade() to be called if needed
                openDatabase();
                closeDatabase();

                if (success)
                    ret = DB_RESTORE_SUCCESS;
            } else {
                if (fi.foundVersion > fi.maxVersion) {
                    ret = DB_RESTORE_VERSION;
                }
            }
        }
        return ret;
    }

    /**
     * Import a file and perform all the necessary database backups
     * @param context to use
     * @param fileUri the android Uri
     */
    public synchronized String importDatabase(Context context, String fileUri) throws IOException {
        while (mOpenCounter > 0) {
            closeDatabase();
        }
        var ret = DB_RESTORE_FAIL;
        var currentDBPath = App.getContext().getDatabasePath(mDatabaseHelper.getDatabaseName()).getPath();
        var currentDB = new File(currentDBPath);
        // Unlike the USB imports, no backup version is checked here. The reopen below is what
        // brings an older schema up to date.
        if(!ScUtils.isBlank(fileUri)) {
            if (currentDB.exists()) {
                // Replace with restored backup
                var stream = (FileInputStream) context.getContentResolver().openInputStream(Uri.parse(fileUri));
                var success = FileUtils.copyFileAndDecrypt(stream, currentDB);

                // Open and close the restored database - this forces DBHelper.onUpgrade() to be called if needed
                openDatabase();
                closeDatabase();

                if (success)
                    ret = DB_RESTORE_SUCCESS;
            }
        }
        return ret;
    }

    /**
     * Export the db to a given file location
     * @param file to save result to
     * @return true if success, false if not
     */
    public synchronized boolean exportDatabase(File file) throws IOException {
        boolean ret = false;
        while (mOpenCounter > 0) {
            closeDatabase();
        }
        var currentDBPath = App.getContext().getDatabasePath(mDatabaseHelper.getDatabaseName()).getPath();
        var currentDB = new File(currentDBPath);
        // The target file must already exist, because this method never creates it.
        if (currentDB.exists() && file.exists()) {
            ret = FileUtils.copyFileAndEncrypt(currentDB, file);

            // Re-open and close the database after the copy
            openDatabase();
            closeDatabase();
        }
        return ret;
    }

    /**
     * Backup the database file and return true or false for success or failure
     */
    public synchronized boolean exportDatabase() throws IOException {
        boolean ret = false;
        while (mOpenCounter > 0) {
            closeDatabase();
        }
        var currentDBPath = App.getContext().getDatabasePath(mDatabaseHelper.getDatabaseName()).getPath();
        var currentDB = new File(currentDBPath);
        var usbPath = FileUtils.getUsbFlashStoragePath();
        if (!ScUtils.isBlank(usbPath)) {
            // The version becomes part of the file name: version 7 gives "backup.db7". A negative
            // version, or an exception while reading it, gives "backup.db0".
            var curVersion = 0;
            try {
                var dbManager = DatabaseManager.getInstance();
                curVersion = dbManager.getVersion();
                if (curVersion < 0)
                    curVersion = 0; // Don't store -1
            } catch (Exception ex) {
                // ignore, fall back to version 0
                ex.printStackTrace();
            }
            // Old backups are cleared before the new one is written.
            FileUtils.deleteUsbBackupFiles(usbPath);
            var sdFile = new File(usbPath + "/backup.db" + curVersion);
            if (!sdFile.exists()) {
                sdFile.createNewFile();
            }
            // If the database file is missing, the empty backup file just created stays on the
            // drive and false is returned.
            if (currentDB.exists() && sdFile.exists()) {
                ret = FileUtils.copyFileAndEncrypt(currentDB, sdFile);
            }
        }
        return ret;
    }

    /**
     * Backup the database file to usb using the MSM android library and return true or false for success or failure
     */
    public synchronized boolean exportDatabaseUsingMsm(AsyncTask asyncTask) throws IOException {
        boolean ret = false;
        while (mOpenCounter > 0) {
            closeDatabase();
        }
        var currentDBPath = App.getContext().getDatabasePath(mDatabaseHelper.getDatabaseName()).getPath();
        var currentDB = new File(currentDBPath);
        if (currentDB.exists()) {
            var curVersion = 0;
            try {
                var dbManager = DatabaseManager.getInstance();
                curVersion = dbManager.getVersion();
                if (curVersion < 0)
                    curVersion = 0; // Don't store -1
            } catch (Exception ex) {
                // ignore, fall back to version 0
                ex.printStackTrace();
            }
            // Same naming as exportDatabase(): version 3 gives "backup.db3" in the root folder of
            // the USB file system.
            var fileName = "backup.db" + curVersion;
            var usbFileSystem = FileUtils.getMSMUsbFileSystem();
            if (usbFileSystem != null) {
                FileUtils.deleteMSMUsbBackupFiles(usbFileSystem);
                var sdFile = FileUtils.createMSMUsbFile(usbFileSystem, "/", fileName, true);
                if (sdFile == null)
                    return ret;
                // Errors during the copy are printed and reported as false rather than thrown.
                try {
                    ret = FileUtils.copyFileAndEncrypt(currentDB, sdFile, asyncTask);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

}
