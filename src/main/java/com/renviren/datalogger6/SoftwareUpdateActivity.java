/*
 * Offers the user a software update and, once they accept, downloads and installs it. On Yes,
 * onClick removes earlier downloads that are failed, running, pending or successful. It then
 * queues the APK at the intent's appUri into the app's external downloads directory and listens on
 * App's download receiver. When a completion broadcast carries the stored downloadReference,
 * downloadIntentReceived launches the package installer, and onActivityResult finishes the
 * activity once the installer returns. downloadManager and downloadReference are set in onClick
 * and read in the callback, so the callback depends on onClick having run first.
 */
package com.renviren.datalogger6;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.DownloadListener;
import com.renviren.datalogger6.util.AppPrefs;

import java.util.Calendar;

public class SoftwareUpdateActivity extends Activity implements View.OnClickListener, DownloadListener {

    private final static String TAG = SoftwareUpdateActivity.class.getSimpleName();

    private ProgressBar downloadProgress;
    private TextView softwareUpdateText;
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; it stays 0 until then and lets the callback ignore broadcasts for
     * other downloads.
     */
    private long downloadReference;
    private String appUri = "";
    private String action = "";
    private Button updateYesButton;
    private Button updateNoButton;

    /**
     * Request code for the installer launch, matched again in onActivityResult.
     */
    static final int DOWNLOAD_COMPLETE = 92929;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_update);
        // Set on entry; only the No branch of onClick sets it back to false.
        App.getInstance().setSuppressCANReset(true);

        updateYesButton = (Button)findViewById(R.id.updateYesButton);
        if (updateYesButton != null)
            updateYesButton.setOnClickListener(this);

        updateNoButton = (Button)findViewById(R.id.updateNoButton);
        if (updateNoButton != null)
            updateNoButton.setOnClickListener(this);

        downloadProgress = (ProgressBar)findViewById(R.id.downloadProgress);
        downloadProgress.setVisibility(View.GONE);

        softwareUpdateText = (TextView)findViewById(R.id.softwareUpdateText);
        Intent intent = getIntent();
        appUri = intent.getStringExtra("appUri");
        action = intent.getStringExtra("action");
        softwareUpdateText.setText(R.string.datalogger_update_available);

        // Stores the moment the prompt was shown as epoch milliseconds converted to double.
        AppPrefs.setLastSoftwareUpdate ((double) Calendar.getInstance().getTimeInMillis());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerListener in onClick, so the receiver stops calling back into a
        // destroyed activity.
        App.getInstance().getDownloadReceiver().unregisterListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // finish() does not end this method, so even for DOWNLOAD_COMPLETE the text and buttons
        // below are still reset.
        downloadProgress.setVisibility(View.GONE);
        if (requestCode == DOWNLOAD_COMPLETE)
            finish ();

        softwareUpdateText.setText(R.string.datalogger_update_available);
        updateYesButton.setEnabled(true);
        updateNoButton.setEnabled(true);
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons stay disabled while a download is under way; they are enabled again on
        // installer failure or when a result comes back.
        updateYesButton.setEnabled(false);
        updateNoButton.setEnabled(false);

        if (v.getId() == updateYesButton.getId()) {
            // Registered before enqueue so the completion broadcast cannot arrive before a
            // listener exists.
            App.getInstance().getDownloadReceiver().registerListener(this);

            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            // Remove any previous downloads
            DownloadManager.Query query = new DownloadManager.Query();
            // Status constants are bit flags, so the OR matches any of the four; paused downloads
            // are not included and are left in place.
            query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_SUCCESSFUL);
            Cursor cursor = downloadManager.query(query);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                downloadManager.remove(id);
            }
            cursor.close();

            Uri uri = Uri.parse(appUri);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");

            String apkFileName = "";
            // Only the identity "dl7" selects the DataLogger7 title and file name; every other
            // value gets the DataLogger6 ones.
            if (AppPrefs.getIdentity().equals("dl7")) {
                request.setTitle("Dl7Update.apk");
                apkFileName = "DataLogger7.apk";
            }
            else {
                request.setTitle("Dl6Update.apk");
                apkFileName = "DataLogger6.apk";
            }

            try {
                // Any exception from choosing the destination or enqueueing closes the activity
                // with no message shown to the user.
                request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apkFileName);
                downloadReference = downloadManager.enqueue(request);
                softwareUpdateText.setText(R.string.download_in_progress);
                downloadProgress.setVisibility(View.VISIBLE);
            }
            catch (Exception exception) {
                exception.printStackTrace();
                finish();
            }
        }
        else {
            App.getInstance().setSuppressCANReset(false);
            finish();
        }
    }

    @Override
    public void downloadIntentReceived(Context context, Intent intent)
    {
        // -1 is the value used when the extra is missing, so such a broadcast does not start an
        // install.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadReference == downloadId)
        {
            Log.v(TAG, getString(R.string.download_app_complete));

            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Content URI of the finished file, which the installer reads.
            Uri apkFile = downloadManager.getUriForDownloadedFile(downloadReference);

            // From Android N onward the installer needs an explicit read grant on this URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            install.setDataAndType(apkFile, "application/vnd.android.package-archive");
            try {
                // When the installer closes, control returns to onActivityResult with
                // DOWNLOAD_COMPLETE.
                startActivityForResult(install, DOWNLOAD_COMPLETE);
            }
            catch (Exception exception) {
                // If the installer cannot be launched, the prompt is restored so the user can try
                // again.
                exception.printStackTrace();
                downloadProgress.setVisibility(View.GONE);
                softwareUpdateText.setText(R.string.datalogger_update_available);
                updateYesButton.setEnabled(true);
                updateNoButton.setEnabled(true);
            }
        }
    }
}
