/*
 * Each request the app enqueues runs through the same path. enqueue records it through the
 * superclass, marks its row running and registers the Downloads provider if the resolver has none
 * yet. It then copies the URI on a daemon thread, which sets the row's final status and posts the
 * completion broadcast to the main looper. query copies the recorded rows into a plain four-column
 * cursor. The Downloads provider maps an id taken from a URI back to the same recorded request and
 * opens its destination file. The row status is the state shared between the worker thread and
 * query.
 */
package com.renviren.datalogger6;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Part of the Robolectric host (robolectric.properties names it), not app code: the system's
 * download service. Robolectric's DownloadManager only records a request and reads every row's id
 * as 0. Like a device, this fetches the request's URI (HTTPS with the JVM's trust store) into its
 * destination on a worker thread, marks the row successful or failed, and broadcasts
 * ACTION_DOWNLOAD_COMPLETE with EXTRA_DOWNLOAD_ID; its rows carry their ids, and the downloads
 * provider answers the content://downloads/all_downloads/id that getUriForDownloadedFile gives.
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {
    /**
     * Authority root used only to test whether a downloads provider is already registered with the
     * resolver.
     */
    private static final Uri DOWNLOADS = Uri.parse("content://downloads");

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // The superclass records the request and hands out its id; the lambda below captures that
        // id for the broadcast.
        long id = super.enqueue(request);
        ShadowRequest row = Shadow.extract(request);
        // A query made before the copy ends sees the download as running; only the worker moves it
        // to successful or failed.
        row.setStatus(DownloadManager.STATUS_RUNNING);
        Application app = RuntimeEnvironment.getApplication();
        // Registered on the first enqueue that finds no provider for the authority, so later
        // enqueues in the same application reuse it.
        if (ShadowContentResolver.getProvider(DOWNLOADS) == null) {
            Robolectric.setupContentProvider(Downloads.class, "downloads");
        }
        Thread worker = new Thread(() -> {
            // Any IOException, whether from opening the URL (MalformedURLException included) or
            // from writing, lands in the catch and marks the row failed.
            try (InputStream in = new URL(row.getUri().toString()).openStream()) {
                // The destination is read as a file path, and an existing file there is
                // overwritten rather than failing the copy.
                Files.copy(in, new File(row.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                row.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                row.setStatus(DownloadManager.STATUS_FAILED);
            }
            // Sent after success and after failure alike, and posted so receivers run on the main
            // thread; a test has to idle the main looper before it is delivered.
            new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(
                    new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
        }, "download-" + id);
        // A daemon thread, so a download that never ends does not keep the JVM alive after the
        // tests.
        worker.setDaemon(true);
        worker.start();
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Cursor rows = super.query(query);
        // Only these four columns exist in the returned cursor; getColumnIndex for any other
        // column answers -1.
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI,
                DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_URI});
        // Every row the superclass matched, its filter included, is copied over in the same order.
        while (rows.moveToNext()) {
            cursor.addRow(new Object[] {rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID)),
                    rows.getString(rows.getColumnIndex(DownloadManager.COLUMN_URI)),
                    rows.getInt(rows.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                    rows.getString(rows.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))});
        }
        // The source cursor is closed here; the caller owns the returned one.
        rows.close();
        return cursor;
    }

    /** The downloads provider: a finished download's file, as its _data and its content. */
    public static class Downloads extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever projection or selection is asked for, the answer is one row with one _data
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {file(uri).getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        private File file(Uri uri) {
            DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = ((ShadowDownloadManager) Shadow.extract(manager)).getRequest(Long.parseLong(uri.getLastPathSegment()));
            return new File(((ShadowRequest) Shadow.extract(request)).getDestination().getPath());
        }

        /**
         * The remaining operations do nothing, so rows come only from enqueue and are never
         * changed or removed through the provider.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
