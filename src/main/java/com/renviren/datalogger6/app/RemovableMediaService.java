/*
 * Backs joint reports up to a "Joint Reports" folder on removable storage and reads back the
 * reports already stored there. A MountReceiver holds the mount flag and media path. A timer asks
 * it to check storage every 30 seconds. A local media state broadcast makes handleStateChange
 * rebuild the backup path, recount the backup files and, when mounted, start a
 * VerifyJointReportTask. That task exports each stored report that has no file on the card yet,
 * logs each result and records the run's start, end and status in AppPrefs, while
 * ListJointReportsTask decrypts and unzips backup files and parses their report JSON for a
 * delegate; changes are announced through the SDCARD_STATUS_UPDATE and SDCARD_BACKUP_UPDATE
 * broadcasts.
 */
package com.renviren.datalogger6.app;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.ExportException;
import com.renviren.datalogger6.model.ExportReportResult;
import com.renviren.datalogger6.model.SdcardJointDetail;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.JointReportLog;
import com.renviren.datalogger6.model.data.service.ExportReportsService;
import com.renviren.datalogger6.model.data.service.JointReportLogService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.FileUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemovableMediaService extends JobIntentService 
{
    /**
     * Action broadcast after every mount state change is handled and after every backup listing
     * finishes.
     */
    public static final String SDCARD_STATUS_UPDATE = "com.renviren.datalogger6.content.SDCARD_STATUS_UPDATE";
    /**
     * Action broadcast after each accepted export and again when a backup run ends.
     */
    public static final String SDCARD_BACKUP_UPDATE = "com.renviren.datalogger6.content.SDCARD_BACKUP_UPDATE";

    public static final String SDCARD_REFRESH = "com.renviren.datalogger6.content.SDCARD_REFRESH";

    /**
     * Returned from onBind so that a bound client can call this running service's public methods
     * directly.
     */
    public class MediaBinder extends Binder 
    {
        public RemovableMediaService getService() 
        {
            return RemovableMediaService.this;
        }
    }

    private IBinder binder = new MediaBinder();

    /**
     * Source of the mount flag and media path that every state query here reads; created in
     * onCreate and asked to check storage on each timer pulse.
     */
    private MountReceiver mountReceiver;

    /**
     * Full backup folder path, rebuilt on each state change and left empty while no card is
     * mounted; the verify task builds export paths from it.
     */
    private String sdcardPath;

    /**
     * Runs takePulse on its own background thread; cancelled and dropped in onDestroy.
     */
    private Timer pulseTimer;

    /**
     * Number of files listBackupFiles(null) found, refreshed when the backup path is set up and
     * after each logged export, and reset to 0 on unmount.
     */
    private int backupFileCount = 0;
    /**
     * Set on the worker thread when a verify task starts and cleared in its onPostExecute;
     * syncData starts no new run while it is set.
     */
    private boolean isBackupInProgress = false;

    /**
     * Backup directory, or null before a card is handled or when the folder could not be created;
     * listing and backup do nothing without it.
     */
    public File backupPath = null;

    /**
     * Job id passed to JobIntentService whenever work is enqueued for this service.
     */
    private static final int JOB_ID = 1006;

    /**
     * Receiver of the next listing result; each listBackupFilesAsync call replaces the previous
     * one.
     */
    private AsyncTaskDelegate delegate = null;

    public RemovableMediaService() 
    {
    }

    public static void enqueueWork(Context context, Intent work) 
    {
        enqueueWork(context, RemovableMediaService.class, JOB_ID, work);
    }

    @Override
    public IBinder onBind(Intent arg0) 
    {
        return binder;
    }

    @Override
    protected void onHandleWork(Intent intent) 
    {
    }

    @Override
    public void onCreate() 
    {
        super.onCreate();

        // setup local receivers
        IntentFilter localFilter = new IntentFilter("com.renviren.datalogger6.media.STATE");
        // Broadcasts with the local media state action drive handleStateChange through
        // mountStateReceiver.
        AppUtils.registerReceiverOnce(this, mountStateReceiver, localFilter);

        // setup mount receiver...
        mountReceiver = new MountReceiver();
        // The mount receiver is registered with the filter it supplies itself.
        AppUtils.registerReceiverOnce(this, mountReceiver, mountReceiver.getIntentFilter());

        pulseTimer = new Timer();
        // First pulse after one second, then every 30 seconds, always off the main thread.
        pulseTimer.schedule(new TimerTask() 
        {
            @Override
            public void run() 
            {
                takePulse();
            }
        }, 1000, 1000 * 30);
    }

    @Override
    public void onDestroy() 
    {
        try 
        {
            // All teardown steps share one try, so an exception in any of them silently skips the
            // steps after it.
            super.onDestroy();

            if (pulseTimer != null) 
            {
                pulseTimer.cancel();
            }

            pulseTimer = null;

            AppUtils.unregisterReceiver(this, mountReceiver);
            AppUtils.unregisterReceiver(this, mountStateReceiver);
        } 
        catch (Exception e) 
        {
            //ignore
        }
    }

    /**
     * Delegates the periodic storage check to the mount receiver and does nothing until onCreate
     * has created it.
     */
    public void takePulse() 
    {
        if (mountReceiver != null) 
        {
            mountReceiver.checkSdStorage(this);
        }
    }

    /**
     * tells whether the sdcard state is mounted or not...
     *
     * @return whether mount state is mounted
     */
    public boolean isMounted() 
    {
        if (mountReceiver != null) 
        {
            return mountReceiver.isMounted;
        }

        return false;
    }

    /**
     * tells whether the sdcard is found or not...
     *
     * @return whether mount state is mounted
     */
    public boolean hasExternalSD() 
    {
        // Reads the same mount flag as isMounted, so both methods return the same value.
        if (mountReceiver != null) 
        {
            return mountReceiver.isMounted;
        }

        return false;
    }

    /**
     * Every broadcast it receives, whatever its extras, leads to a full handleStateChange.
     */
    private BroadcastReceiver mountStateReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context arg0, Intent arg1) 
        {
            handleStateChange();
        }
    };

    /**
     * Reacts to a mount state change: sets up the backup folder and starts a backup run when
     * mounted, then always announces the new state.
     */
    private void handleStateChange() 
    {
        // Cleared first so that an unmounted card leaves no earlier path behind for later export
        // paths.
        sdcardPath = "";

        if (mountReceiver != null) 
        {
            if (mountReceiver.isMounted) 
            {
                // For example a media path of /storage/X gives a backup folder of /storage/X/Joint
                // Reports.
                sdcardPath = mountReceiver.mediaPath + File.separator + "Joint Reports";
                initBackupFilePath();

                // Started only after the path and count are set, because the task reads backupPath
                // and sdcardPath.
                syncData();
            } 
            else 
            {
                // backupPath keeps its last value on unmount; only the count is reset.
                backupFileCount = 0;
            }
        }

        try 
        {
            // Sent whether mounted or not, and even when no mount receiver exists.
            Intent img = new Intent();
            img.setAction(RemovableMediaService.SDCARD_STATUS_UPDATE);
            App.getContext().sendBroadcast(img);
        } 
        catch (Exception ex) 
        {
            //ignore
        }
    }

    private void syncData() 
    {
        if (!isBackupInProgress) 
        {
            // An empty argument array makes the task back up every stored report rather than a
            // single one.
            new VerifyJointReportTask().execute(new JointReport[0]);
        }
    }

    /**
     * initialize backup file path...
     */

    public void initBackupFilePath() 
    {
        backupPath = new File(sdcardPath);    // Backup directory on the sdcard.
        backupPath.mkdirs();                // Make sure the path directory exists.

        // mkdirs reports no error, so the existence check decides whether the folder is usable; on
        // failure both the path and the count are dropped.
        if (!backupPath.exists()) 
        {
            backupPath = null;
            backupFileCount = 0;
        } 
        else 
        {
            try 
            {
                //initialize the backup file count...
                File[] fileList = listBackupFiles(null);

                // File.listFiles returns null when the folder cannot be listed, so that case also
                // counts as zero files.
                if (fileList != null) 
                {
                    backupFileCount = fileList.length;
                }
                else
                {
                    backupFileCount = 0;
                }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses backup files on a worker thread and hands the list to the delegate on the main
     * thread; a blank fileName lists all backup files, otherwise only the file with that exact
     * name.
     */
    public void listBackupFilesAsync(AsyncTaskDelegate delegate, String fileName) 
    {
        this.delegate = delegate;
        new ListJointReportsTask().execute(fileName);
    }

    /**
     * Returns an empty array when no backup path is set or listing throws, and otherwise whatever
     * listFiles returns, which can be null.
     */
    public File[] listBackupFiles(final String fileName) 
    {
        if (backupPath != null) 
        {
            try 
            {
                FileFilter fileFilter = new FileFilter() 
                {
                    @Override
                    public boolean accept(File pathname) 
                    {
                        if(ScUtils.isNonBlank(fileName))
                        {
                            return pathname.getName().equals(fileName);
                        }
                        else
                        {
                            // Without a name, files are picked by suffix: identity "dl7" accepts
                            // names ending in dl6 or dl7, any other identity only dl6, so "a.dl7"
                            // is listed only for dl7.
                            if (AppPrefs.getIdentity().equals("dl7")) 
                            {
                                return pathname.getName().endsWith("dl6") || pathname.getName().endsWith("dl7");
                            } 
                            else 
                            {
                                return pathname.getName().endsWith("dl6");
                            }
                        }
                    }
                };

                return backupPath.listFiles(fileFilter);
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }

        return new File[0];
    }

    /**
     * Looks up a file system type in the output of the shell mount command; the file argument only
     * has to be non-null with a non-blank path for the lookup to run.
     */
    public String getFileSystemType(File file) 
    {
        if (file != null && !ScUtils.isBlank(file.getAbsolutePath())) 
        {
            try 
            {
                Process p = Runtime.getRuntime().exec("mount");
                BufferedReader bri = new BufferedReader(new InputStreamReader(p.getInputStream()));
                // The command is waited for before its output is read line by line.
                p.waitFor();

                String line;
                while ((line = bri.readLine()) != null) 
                {
                    String[] parts = line.split("\\s+");
                    // Stopping one token before the end keeps parts[i + 1] in range; for a line
                    // "/dev/block/x /mnt/media_rw/AB vfat rw" the token after the media_rw mount
                    // point, "vfat", is returned.
                    for (int i = 0; i < parts.length - 1; i++) 
                    {
                        if (parts[i].startsWith("/mnt/media_rw/")) 
                        {
                            bri.close();
                            p.destroy();
                            // The first matching line wins, so with several mounted media only the
                            // first one's type is returned.
                            return parts[i + 1];
                        }
                    }
                }

                bri.close();
                p.destroy();
            } 
            catch (IOException | InterruptedException e) 
            {
                e.printStackTrace();
            }
        }

        // Null when no line matches, the file is missing or blank, or the command fails.
        return null;
    }

    /**
     * Returns one of the DevicePolicyManager ENCRYPTION_STATUS codes, keeping UNSUPPORTED when the
     * policy manager is unavailable.
     */
    public int getDeviceEncryptionStatus() 
    {
        int result = DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
        {
            DevicePolicyManager dpm = (DevicePolicyManager) App.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

            if (dpm != null) 
            {
                result = dpm.getStorageEncryptionStatus();
            }
        }

        return result;
    }

    /**
     * Null when the key is missing, since org.json get throws then, or when the value is not a
     * String, such as a number.
     */
    private String getJsonString(JSONObject json, String key) 
    {
        String result = null;

        try 
        {
            Object temp = json.get(key);
            result = (String) temp;
        } 
        catch (Exception ex) 
        {
            //ignore
        }

        return result;
    }

    /**
     * Yields 0 when the key is missing or holds a non-number, so callers can call longValue,
     * intValue or doubleValue without a null check.
     */
    private Number getJsonNumber(JSONObject json, String key) 
    {
        Number result = 0;

        try 
        {
            Object temp = json.get(key);
            result = (Number) temp;
        } 
        catch (Exception ex) 
        {
            //ignore
        }

        result = (result != null) ? result : 0;

        return result;
    }

    /**
     * False when the key is missing or its value is not a Boolean.
     */
    private Boolean getJsonBoolean(JSONObject json, String key) 
    {
        Boolean result = false;

        try 
        {
            Object temp = json.get(key);
            result = (Boolean) temp;
        } 
        catch (Exception ex) 
        {
            // ignore
        }

        return result;
    }

    /**
     * Decrypts each backup file into a temporary zip, reads its report entry, decrypts that entry
     * again and parses the JSON into one SdcardJointDetail per readable file.
     */
    private class ListJointReportsTask extends AsyncTask<String, Void, ArrayList<SdcardJointDetail>> 
    {
        @Override
        protected ArrayList<SdcardJointDetail> doInBackground(String... params) 
        {
            // if fileName was specified, use it here...
            String fileName = null;

            // Any other number of arguments, including none, lists all backup files.
            if(params.length == 1)
            {
                fileName = params[0];
            }

            File[] fileList = listBackupFiles(fileName);
            File tempFile;

            ZipFile zipFile;
            Enumeration zipEntries;
            ZipEntry zipFileEntry;
            InputStream reportStream;

            ArrayList<SdcardJointDetail> result = new ArrayList<>();
            SdcardJointDetail detail;

            String jsonText;
            boolean status;

            if (fileList != null && fileList.length > 0) 
            {
                for (File entry : fileList) 
                {
                    tempFile = null;

                    try 
                    {
                        // The temporary copy sits in the app's external documents folder as
                        // "<backup name>.tmp" and is removed after the file is handled.
                        File outputDir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                        tempFile = new File(outputDir, entry.getName() + ".tmp");

                        if (!tempFile.exists()) 
                        {
                            tempFile.createNewFile();
                        }

                        // The decrypted copy is read as a zip archive; a false result skips the
                        // file.
                        status = FileUtils.copyFileAndDecrypt(entry, tempFile);

                    } 
                    catch (IOException e) 
                    {
                        e.printStackTrace();
                        status = false;
                    }

                    if (status) 
                    {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        zipFile = null;

                        try 
                        {
                            zipFile = new ZipFile(tempFile);

                            zipEntries = zipFile.entries();

                            while (zipEntries.hasMoreElements()) 
                            {
                                zipFileEntry = (ZipEntry) zipEntries.nextElement();

                                // Only the first entry whose name starts with report_ is read; if
                                // there is none, status stays true and baos stays empty, so the
                                // JSON parse below throws and the file is skipped.
                                if (zipFileEntry != null && zipFileEntry.getName().startsWith("report_")) 
                                {
                                    InputStream in = zipFile.getInputStream(zipFileEntry);

                                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                                    int b;
                                    byte[] buf = new byte[4096];
                                    while ((b = in.read(buf)) != -1) 
                                    {
                                        buffer.write(buf, 0, b);
                                    }

                                    in.close();
                                    buffer.close();

                                    // The entry is buffered whole, then decrypted a second time
                                    // into baos.
                                    reportStream = new ByteArrayInputStream(buffer.toByteArray());

                                    status = FileUtils.decryptData(reportStream, baos);
                                    break;
                                }
                            }
                        } 
                        catch (IOException e) 
                        {
                            e.printStackTrace();
                            status = false;
                        }
                        finally
                        {
                            if (zipFile != null)
                            {
                                try
                                {
                                    zipFile.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // parse the decrypted report json
                        if (status) 
                        {
                            // The decrypted bytes are decoded with the platform default charset.
                            jsonText = baos.toString();

                            try 
                            {
                                JSONObject json = new JSONObject(jsonText);

                                long createTime = getJsonNumber(json, "createTime").longValue();

                                // let's ignore the nano portion of the timestamp...
                                Timestamp fusionDate = new Timestamp(createTime);
                                // setNanos(0) drops the whole sub-second part, not only
                                // nanoseconds: a createTime of 1500 ms becomes a timestamp of
                                // exactly 1 second.
                                fusionDate.setNanos(0);

                                Integer jointNumber = getJsonNumber(json, "jointNumber").intValue();

                                detail = new SdcardJointDetail();

                                // Missing numeric fields become 0 and missing text fields null
                                // instead of failing the parse.
                                detail.setId(getJsonNumber(json, "_id").intValue());
                                detail.setJointNumber(jointNumber);
                                detail.setOperatorId(getJsonString(json, "operatorName"));
                                detail.setMachineId(getJsonString(json, "machineId"));
                                detail.setMachineModel(getJsonString(json, "machineModel"));
                                detail.setJobId(getJsonString(json, "jobName"));
                                detail.setFileName(entry.getName());
                                detail.setSoftwareVersion(getJsonString(json, "softwareVersion"));
                                detail.setJointAborted(getJsonBoolean(json, "abortFlag"));

                                detail.setCarriageSerial(getJsonString(json, "carriageSerial"));
                                detail.setVehicleSerial(getJsonString(json, "vehicleSerial"));

                                // add notes...
                                detail.setNotes(new ArrayList<>());
                                // get throws when notes is absent, so such a report lands in the
                                // catch below and is left out of the result.
                                JSONArray notesArray = (JSONArray) json.get("notes");
                                JSONObject noteObject;
                                String note;

                                for (int i = 0; (notesArray != null && i < notesArray.length()); i++) 
                                {
                                    noteObject = (JSONObject) notesArray.get(i);
                                    note = getJsonString(noteObject, "note");

                                    // Blank notes are dropped and the others are trimmed.
                                    if (ScUtils.isNonBlank(note)) 
                                    {
                                        detail.getNotes().add(note.trim());
                                    }
                                }

                                detail.setFusionDate(fusionDate);
                                detail.setLocLat(BigDecimal.valueOf(getJsonNumber(json, "locLat").doubleValue()));
                                detail.setLocLon(BigDecimal.valueOf(getJsonNumber(json, "locLon").doubleValue()));

                                // Only reports parsed without any exception reach the result.
                                result.add(detail);
                            } 
                            catch (Exception ex) 
                            {
                                // failed to parse the report json
                                System.out.println(Arrays.toString(ex.getStackTrace()));
                            }
                        }

                    }

                    // The temporary copy is deleted for every file, whether decryption and parsing
                    // worked or not.
                    if (tempFile != null && tempFile.exists()) 
                    {
                        tempFile.delete();
                    }
                }
            }

            return result;
        }

        /**
         * Runs on the main thread: the delegate gets the list first, then the status broadcast
         * goes out.
         */
        @Override
        protected void onPostExecute(ArrayList<SdcardJointDetail> result) 
        {
            if (delegate != null) 
            {
                delegate.onTaskCompleted(result);
            }

            try 
            {
                Intent img = new Intent();
                img.setAction(RemovableMediaService.SDCARD_STATUS_UPDATE);
                App.getContext().sendBroadcast(img);
            } 
            catch (Exception ex) 
            {
                // ignore
            }
        }
    }

    /**
     * Writes a "backup" log entry for the joint named in an export result and refreshes the backup
     * file count; a null result does nothing.
     */
    private void processBackupResult(ExportReportResult exportResult) 
    {
        if (exportResult == null) 
        {
            return;
        }

        String objectId = exportResult.getObjectId();

        // objectId is read as "<joint id>:<rest>"; "42:abc" logs against joint 42, while ":abc",
        // "x:abc" and "0:abc" write no log.
        if (ScUtils.isNonBlank(objectId) && objectId.contains(":")) 
        {
            int colonIndex = objectId.indexOf(":");

            if (colonIndex >= 1) 
            {
                String jointNumberStr = objectId.substring(0, colonIndex);
                Integer jointId = null;

                try 
                {
                    jointId = Integer.valueOf(jointNumberStr);
                } 
                catch (NumberFormatException ignored) 
                {
                    // String was not valid...
                }

                if (jointId != null && jointId > 0) 
                {
                    Date now = Calendar.getInstance().getTime();
                    Long createTime = now.getTime();
                    String message = "";

                    try 
                    {
                        message = exportResult.getMessage();
                        message = message != null ? message : "";
                        message = message.trim();

                        // if message is blank and export was accepted, use default text...
                        if (ScUtils.isBlank(message) && (exportResult.getAccepted() != null && exportResult.getAccepted().equals(Boolean.TRUE))) 
                        {
                            message = App.getContext().getString(R.string.export_complete);
                        }

                        JointReportLog log = new JointReportLog();

                        log.setCreateTime(createTime);
                        log.setJointId(jointId);
                        log.setMessage(message);
                        log.setMtype("backup");

                        // The file count is refreshed only after the log is saved; if saving
                        // throws, the count keeps its old value.
                        JointReportLogService.save(log);

                        // update the count of items present in backup directory...
                        try 
                        {
                            backupFileCount = listBackupFiles(null).length;
                        } 
                        catch (Exception ex) 
                        {
                            ex.printStackTrace();
                        }
                    } 
                    catch (Exception e) 
                    {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Exports every stored report, or one given report, that has no file in the backup folder yet,
     * stopping at the first failed export and recording the run in AppPrefs.
     */
    private class VerifyJointReportTask extends AsyncTask<JointReport, Void, ArrayList<ExportReportResult>> 
    {
        /**
         * Number of ids this run tries to back up, compared with the handled count to set the
         * final status.
         */
        int totalCount = 0;

        @Override
        protected ArrayList<ExportReportResult> doInBackground(JointReport... jointReports) 
        {
            // The flag is set on the worker thread, not when the task is queued.
            isBackupInProgress = true;

            // End time 0 and status 0 stay in place if the run returns early or stops on a failed
            // export; status becomes 1 only when every listed id was handled.
            AppPrefs.setLastSdBackupStart((double) Calendar.getInstance().getTimeInMillis());
            AppPrefs.setLastSdBackupEnd(0D);
            AppPrefs.setLastSdBackupStatus(0);

            ArrayList<ExportReportResult> result = new ArrayList<>();

            // Returning here leaves no end time, so AppPrefs keeps end 0 and status 0 when there
            // is no backup directory.
            if (backupPath == null) 
            {
                return result;
            }

            List<Integer> idList = new ArrayList<>();

            if (jointReports.length == 0) 
            {
                // No argument backs up every stored report; with arguments only the first report's
                // id is used.
                idList = JointReportService.listAllIds();
            } 
            else 
            {
                idList.add(jointReports[0].getId());
            }

            totalCount = idList.size();
            int exportedCount = 0;

            JointReport jointReport;
            ExportReportResult exportResult;
            Intent img;
            String exportPath;

            for (Integer id : idList) 
            {
                // An id with no report is not counted, so the run ends with status 0.
                jointReport = JointReportService.findById(id);

                if (jointReport != null) 
                {
                    // The expected file name depends on the report and the device identity; an
                    // existing file with that name marks the report as already backed up.
                    exportPath = sdcardPath + File.separator + ExportReportsService.getExportFileName(jointReport, AppPrefs.getIdentity(), true);

                    // check if we need to backup file...
                    if (!(new File(exportPath)).exists()) 
                    {
                        if (backupPath != null && backupPath.exists()) 
                        {
                            exportResult = null;

                            // attempt to backup file...
                            try 
                            {
                                exportResult = ExportReportsService.exportReport(jointReport, backupPath);

                                // scan the file back...
                                String[] scanPaths = new String[1];
                                scanPaths[0] = exportResult.getExportedFile().getAbsolutePath();
                                // The new file is passed to the media scanner so it becomes
                                // visible to media clients.
                                MediaScannerConnection.scanFile(App.getContext(), scanPaths, null, null);
                            } 
                            catch (ExportException e) 
                            {
                                // Turns an export failure into a rejected result with an objectId
                                // of "<id>:<createTime>", so processBackupResult logs the failure
                                // against the joint.
                                exportResult = new ExportReportResult();

                                exportResult.setAccepted(false);
                                exportResult.setMessage(e.getMessage());
                                exportResult.setObjectId(jointReport.getId().toString() + ":" + jointReport.getCreateTime().toString());
                                exportResult.setExportedFile(null);
                            } 
                            catch (Exception e) 
                            {
                                // failed to back file up
                                // ignore for now
                                e.printStackTrace();
                            }

                            // process backup result...
                            processBackupResult(exportResult);
                            // Null results are added too; processBackupResult ignores them.
                            result.add(exportResult);

                            // A null or unaccepted result ends the run; the remaining reports wait
                            // for a later run and the handled count stays below the total.
                            if (exportResult == null || exportResult.getAccepted() == null || exportResult.getAccepted().equals(Boolean.FALSE)) 
                            {
                                // can't back up to sdcard anymore... stop loop...
                                break;
                            } 
                            else 
                            {
                                try 
                                {
                                    img = new Intent();
                                    img.setAction(RemovableMediaService.SDCARD_BACKUP_UPDATE);
                                    App.getContext().sendBroadcast(img);
                                } 
                                catch (Exception ex) 
                                {
                                    //ignore
                                }
                            }
                        }
                    }

                    // Counts reports already on the card as well as ones just exported; 3 ids with
                    // 2 existing files and 1 accepted export give 3 of 3 and status 1.
                    exportedCount++;
                }
            }

            if (totalCount == exportedCount) 
            {
                AppPrefs.setLastSdBackupStatus(1);
            }

            AppPrefs.setLastSdBackupEnd((double) Calendar.getInstance().getTimeInMillis());

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<ExportReportResult> result) 
        {
            // Cleared on the main thread once the run is over, so a later state change can start a
            // new run.
            isBackupInProgress = false;
            Intent img;

            try 
            {
                img = new Intent();
                img.setAction(RemovableMediaService.SDCARD_BACKUP_UPDATE);
                App.getContext().sendBroadcast(img);
            } 
            catch (Exception ex) 
            {
                //ignore
            }
        }
    }

    public boolean isBackupInProgress() 
    {
        return isBackupInProgress;
    }

    /**
     * The count reflects the last listing, not a live view of the folder.
     */
    public int getBackupFileCount() 
    {
        return backupFileCount;
    }

    public File getBackupPath() 
    {
        return backupPath;
    }
}
