/*
 * Exports every stored joint report as an encrypted archive, either to a "Joint Reports" folder
 * under the public Documents directory or to a USB drive, as work for a JobIntentService.
 * onHandleWork runs ExportJointReportTask on its own thread. The task first prepares the
 * destination in the shared destDir or destUsbDir field, then exports each joint. For each joint,
 * exportReport attaches the related records, serialises the report to JSON with Gson, zips the
 * JSON and photos into a cache file, and copies that file encrypted to the destination. Each
 * result is logged as a JointReportLog and announced with EXPORT_UPDATE, the full list goes out
 * with EXPORT_COMPLETE, and the loop stops at the first report that is not accepted.
 */
package com.renviren.datalogger6.model.data.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.AnnotationExclusionStrategy;
import com.renviren.datalogger6.model.ExportException;
import com.renviren.datalogger6.model.ExportReportResult;
import com.renviren.datalogger6.model.ExportReportSimpleResult;
import com.renviren.datalogger6.model.data.dao.JointCompletionPhoto;
import com.renviren.datalogger6.model.data.dao.JointCoordinate;
import com.renviren.datalogger6.model.data.dao.JointEfFitting;
import com.renviren.datalogger6.model.data.dao.JointEfTrace;
import com.renviren.datalogger6.model.data.dao.JointEfWeldDataPoint;
import com.renviren.datalogger6.model.data.dao.JointEfWeldLog;
import com.renviren.datalogger6.model.data.dao.JointElectrofusion;
import com.renviren.datalogger6.model.data.dao.JointFitting;
import com.renviren.datalogger6.model.data.dao.JointInnerPipeSize;
import com.renviren.datalogger6.model.data.dao.JointIseries;
import com.renviren.datalogger6.model.data.dao.JointMachine;
import com.renviren.datalogger6.model.data.dao.JointNote;
import com.renviren.datalogger6.model.data.dao.JointOperator;
import com.renviren.datalogger6.model.data.dao.JointPipeSize;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.JointReportLog;
import com.renviren.datalogger6.model.data.dao.JointSecondaryPipeSize;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.FileUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.jahnen.libaums.fs.FileSystem;
import me.jahnen.libaums.fs.UsbFile;

/**
 * The intent action chooses a local or a USB export, and callers learn the outcome only through
 * the EXPORT_UPDATE and EXPORT_COMPLETE broadcasts.
 */
public class ExportReportsService extends JobIntentService {

    private static final String TAG = ExportReportsService.class.getSimpleName();

    /**
     * Request actions: onHandleWork starts an export only for this value or EXPORT_USB_REQUEST and
     * ignores any other action.
     */
    public static final String EXPORT_LOCAL_REQUEST  = "com.renviren.datalogger6.content.EXPORT_LOCAL_REQUEST";
    public static final String EXPORT_USB_REQUEST  = "com.renviren.datalogger6.content.EXPORT_USB_REQUEST";
    /**
     * Sent after each report result is logged, with the extras totalCount and exportCount so a
     * progress display can be updated.
     */
    public static final String EXPORT_UPDATE = "com.renviren.datalogger6.EXPORT_UPDATE";
    /**
     * Sent once per handled request with a Bundle under "bundle" that holds the result list under
     * "responses", including when that list is empty.
     */
    public static final String EXPORT_COMPLETE = "com.renviren.datalogger6.EXPORT_COMPLETE";

    /**
     * Passed to JobIntentService with every enqueue of this service, which expects one consistent
     * id per service class.
     */
    private static final int JOB_ID = 1007;

    /**
     * Queues the intent for onHandleWork; its action must be one of the two request constants, or
     * nothing is exported and nothing is broadcast.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ExportReportsService.class, JOB_ID, work);
    }

    /**
     * Used only to timestamp the USB destination folder name, so each USB export gets a fresh
     * folder.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * Shared between the init methods and doInBackground. The init methods reset success and
     * exportFailMessage, and they throw ExportException when success ends false.
     */
    boolean success = false;
    /**
     * Set by initLocalExport, and by initUsbExport below Android 8.0. doInBackground checks it
     * before destUsbDir, so a non-null destDir wins.
     */
    private File destDir = null;
    /**
     * Set only by initUsbExport on Android 8.0 and later, where the drive is reached through the
     * USB mass storage file system instead of a path.
     */
    private UsbFile destUsbDir = null;
    private String exportFailMessage = "";

    /**
     * Chunk size used when copying the JSON and photo bytes into zip entries.
     */
    private static final int BUFFER = 2048;

    /**
     * A new instance is created for each request, so the progress counters start at zero for every
     * export pass.
     */
    private class ExportJointReportTask extends AsyncTask<String, Void, ArrayList<ExportReportSimpleResult>> {

        /**
         * The number of joint ids found, including ids whose report cannot be loaded, so
         * exportCount can finish below it.
         */
        private Integer totalCount = 0;
        private Integer exportCount = 0;

        @Override
        protected ArrayList<ExportReportSimpleResult> doInBackground(String... params) {
            // The intent action is the only parameter, and it selects which init method runs.
            String type = params[0];
            ExportReportResult rlt = null;
            ArrayList<ExportReportSimpleResult> resultList = new ArrayList<>();
            try {
                switch (type) {
                    case EXPORT_LOCAL_REQUEST:
                        // Both init methods throw ExportException on failure. The catch below
                        // turns that into one rejected result and exports nothing.
                        this.initLocalExport();
                        break;
                    case EXPORT_USB_REQUEST:
                        this.initUsbExport();
                        break;
                }
                boolean donext;
                // Every stored joint id is exported on each run. An id whose report cannot be
                // loaded is skipped without producing a result.
                List<Integer> jointIds = JointReportService.listAllIds();
                totalCount = jointIds.size();
                for (Integer jointId : jointIds) {
                    JointReport report = JointReportService.findById(jointId);
                    if (report != null) {
                        // exportReport returns null only when given a null report, which is
                        // excluded above; a failed export comes back with accepted set to false.
                        if (destDir != null) {
                            rlt = exportReport(report, destDir);
                            if (rlt != null && rlt.getExportedFile() != null) {
                                broadCastToMediaScanner(App.getContext(), rlt.getExportedFile());
                            }
                        } else if (destUsbDir != null) {
                            rlt = exportReport(report, destUsbDir);
                            if (rlt != null && rlt.getExportedUsbFile() != null) {
                                broadCastToMediaScanner(App.getContext(), rlt.getExportedUsbFile());
                            }

                        }

                        if (rlt != null) {
                            ExportReportSimpleResult resultInfo = new ExportReportSimpleResult();
                            resultInfo.setAccepted(rlt.getAccepted());
                            resultInfo.setMessage(rlt.getMessage());
                            resultInfo.setObjectId(rlt.getObjectId());
                            // By default the destination counts as USB only when USB mass storage
                            // was used. A written file refines this: a local file under Documents
                            // lacks "usbdisk" and counts as "local", while a pre-8.0 USB file
                            // counts as "usb" only if its flash storage path contains "usbdisk".
                            boolean isUsb = destUsbDir != null;
                            if (rlt.getExportedFile() != null) {
                                isUsb = rlt.getExportedFile().getAbsolutePath().contains("usbdisk");
                            } else if (rlt.getExportedUsbFile() != null) {
                                isUsb = true;
                            }
                            resultInfo.setExportDestination(isUsb ? "usb" : "local");
                            // The result is logged and broadcast before it is added, so the
                            // EXPORT_UPDATE counts already include this report.
                            processExportResult(resultInfo);
                            resultList.add(resultInfo);
                        }

                        // A null or false acceptance ends the run at once. The results so far are
                        // returned, and the remaining joints are not attempted.
                        donext = (rlt == null || rlt.getAccepted() == null || rlt.getAccepted().equals(false)) ? false : true;
                        if (!donext) {
                            return resultList;
                        }
                    }
                }
            } catch (Exception ee) {
                // Results collected before the exception stay in resultList, and this failure is
                // appended after them. Its objectId is null, so no JointReportLog is written for
                // it.
                String destinationType = "";
                if (type != null) {
                    switch (type) {
                        case EXPORT_LOCAL_REQUEST:
                            destinationType = "local";
                            break;
                        case EXPORT_USB_REQUEST:
                            destinationType = "usb";
                            break;
                    }
                }
                ExportReportSimpleResult resultInfo = new ExportReportSimpleResult();
                resultInfo.setAccepted(false);
                resultInfo.setMessage(ee.getMessage());
                resultInfo.setObjectId(null);
                resultInfo.setExportDestination(destinationType);
                resultList.add(resultInfo);
            }
            return resultList;
        }

        /**
         * Clears both destinations so that a directory from an earlier run cannot be reused. It
         * then names the folder as identity, a dash and the current time.
         */
        private void initUsbExport() throws ExportException{
            destUsbDir = null;
            destDir = null;
            success = false;
            exportFailMessage = App.getContext().getString(R.string.usb_export_not_successful);

//            Create a destination directory named with the identity and date time
            String dateTimeStr = dateFormat.format(Calendar.getInstance().getTimeInMillis());
            String destFolder = AppPrefs.getIdentity() + "-" + dateTimeStr;

            // Below Android 8.0 the USB flash storage path is used, from Android 8.0 onwards
            // USB Mass Storage is used instead

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

                // A blank flash storage path leaves destDir null and success false, which ends in
                // the exception below.
                String usbStorage = FileUtils.getUsbFlashStoragePath();
                if (ScUtils.isNonBlank(usbStorage)) {
                    destDir = new File(usbStorage + "/" + destFolder);
                }

                if (destDir != null) {
                    if (!destDir.exists()) {
                        try {
                            // mkdir creates only the last path part, so the flash storage root
                            // must already exist.
                            success = destDir.mkdir();
                        } catch (Exception e) {
                            success = false;
                        }
                    } else {
                        success = true;
                    }
                }
            } else {

                FileSystem mFs = FileUtils.getMSMUsbFileSystem();
                // The folder is created at the root of the USB file system; a null result means
                // the drive could not be reached.
                destUsbDir = FileUtils.createMSMUsbDir(mFs, "/", destFolder, true);
                success = destUsbDir != null ? true : false;

                // if the path is null, ask the user to re-insert the USB MSM Device
                if (!success) {
                    exportFailMessage = App.getContext().getString(R.string.usb_export_not_successful_reinsert);
                }
            }

            // The message set above becomes the message of the single failure result built in
            // doInBackground.
            if (!success) {
                throw new ExportException(exportFailMessage);
            }

        }

        /**
         * Unlike the USB folder, the local folder has a fixed name. Deleting it first means each
         * local export replaces all files from the previous one.
         */
        private void initLocalExport() throws ExportException {
            success = false;
            exportFailMessage = App.getContext().getString(R.string.local_export_not_successful);

            String reportsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString();
            FileUtils.deleteDir(new File(reportsDir + File.separator + "Joint Reports"), true);  // cleanup old local reports

            // mkdirs also creates any missing parent directories, so a missing Documents directory
            // is created too.
            reportsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Joint Reports";
            destDir = new File(reportsDir);
            if (!destDir.exists()) {
                try {
                    success = destDir.mkdirs();
                } catch (Exception e) {
                    success = false;
                }
            } else {
                success = true;
            }

            if (!success) {
                throw new ExportException(exportFailMessage);
            }

            // add the local export folder to Android MediaScanner
            broadCastToMediaScanner(App.getContext(), destDir);
        }

        /**
         * Recovers the joint id from the objectId that exportReport builds as id, colon, create
         * time. For example, "42:123" gives pos 2, then "42", then jointId 42.
         */
        private void processExportResult(ExportReportSimpleResult resultInfo) {
            if (resultInfo == null) return;

            String objectId = resultInfo.getObjectId();
            if (ScUtils.isNonBlank(objectId) && objectId.contains(":")) {
                int pos = objectId.indexOf(":");
                // pos 0 would mean an empty id before the colon, so such values are skipped.
                if (pos >= 1) {
                    String strJointId = objectId.substring(0, pos);
                    Integer jointId = null;
                    try {
                      // A non-numeric prefix leaves jointId null, so the result is neither logged
                      // nor counted.
                      jointId = Integer.valueOf(strJointId);
                    } catch (NumberFormatException nfe) {
                    }
                    if (jointId != null && jointId > 0) {
                        Long createTime = Calendar.getInstance().getTime().getTime();
                        try {
                            String message = resultInfo.getMessage();
                            if (message == null) message = "";
                            message = message.trim();
                            // An accepted result with no text gets the export_complete string. A
                            // rejected result with a null message, set by exportReport for most
                            // failures, is logged with an empty message.
                            if (ScUtils.isBlank(message) && resultInfo.getAccepted() != null && resultInfo.getAccepted().equals(true)) {
                                message = App.getContext().getString(R.string.export_complete);
                            }
                            JointReportLog jointReportLog = new JointReportLog();
                            jointReportLog.setCreateTime(createTime);
                            jointReportLog.setJointId(jointId);
                            jointReportLog.setMessage(message);
                            jointReportLog.setMtype("export");
                            // If saving throws, the counter and the broadcast below are skipped,
                            // because the catch swallows the exception.
                            JointReportLogService.save(jointReportLog);

                            exportCount++;

                            // update UI
                            Intent intent = new Intent(EXPORT_UPDATE);
                            intent.putExtra("totalCount", totalCount);
                            intent.putExtra("exportCount", exportCount);
                            App.getContext().sendBroadcast(intent);

                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ExportReportSimpleResult> resultList) {
            // Receives the list that doInBackground returned, because onHandleWork passes it
            // straight in; this builds the single completion broadcast.
            Bundle bundle = new Bundle();


            //the result has to be an ArrayList otherwise responses cannot be retrieved
            bundle.putSerializable("responses", resultList);

            Intent intent = new Intent(EXPORT_COMPLETE);
            intent.putExtra("bundle", bundle);
            App.getContext().sendBroadcast(intent);

        }
    }

    @Override
    protected void onHandleWork(Intent work) {

        // Without a matching action the method returns and sends no EXPORT_COMPLETE, so a caller
        // waiting for it would receive nothing.
        String type = work.getAction();
        if (type == null) return;

        switch (type) {
            case EXPORT_LOCAL_REQUEST:
            case EXPORT_USB_REQUEST:
                // The export runs on this worker thread, so JobIntentService treats the work as
                // done only after it finishes. Callers learn the outcome only from the
                // EXPORT_COMPLETE broadcast.
                ExportJointReportTask task = new ExportJointReportTask();
                task.onPostExecute(task.doInBackground(type));
                break;
        }

    }

    /**
     * Creating the client starts the scan: its constructor connects, and onMediaScannerConnected
     * then scans the path so the file shows up to media browsers.
     */
    private void broadCastToMediaScanner(Context context, File path) {
        MediaScannerConnection.MediaScannerConnectionClient client = new MyMediaScannerConnectionClient(context, path, null);
    }

    /**
     * Same as the File overload, but scans the absolute path reported by the UsbFile.
     */
    private void broadCastToMediaScanner(Context context, UsbFile path) {
        MediaScannerConnection.MediaScannerConnectionClient client = new MyMediaScannerConnectionClient(context, path, null);
    }

    // media scanner client used in broadCastToMediaScanner()
    public class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
        /**
         * The constructors never assign mMimetype, so scanFile receives null and the scanner works
         * out the type itself.
         */
        private MediaScannerConnection mConn;
        private String mFilename;
        private String mMimetype;

        /**
         * MyMediaScannerConnectionClient Constructor
         *
         * @param context  :  context
         * @param file     :  File
         * @param mimetype :  unused
         */
        public MyMediaScannerConnectionClient(Context context, File file, String mimetype) {
            // connect is asynchronous; the scan is requested only once onMediaScannerConnected is
            // called back.
            mFilename = file.getAbsolutePath();
            mConn = new MediaScannerConnection(context, this);
            mConn.connect();
        }

        /**
         * MyMediaScannerConnectionClient Constructor
         *
         * @param context  :  context
         * @param file     :  UsbFile
         * @param mimetype :  unused
         */
        public MyMediaScannerConnectionClient(Context context, UsbFile file, String mimetype) {
            mFilename = file.getAbsolutePath();
            mConn = new MediaScannerConnection(context, this);
            mConn.connect();
        }

        /**
         * MyMediaScannerConnectionClient Constructor
         *
         * @param context  :  context
         * @param path     :  String
         * @param mimetype :  unused
         */
        public MyMediaScannerConnectionClient(Context context, String path, String mimetype) {
            mFilename = path;
            mConn = new MediaScannerConnection(context, this);
            mConn.connect();
        }

        /**
         * @see MediaScannerConnection.MediaScannerConnectionClient#onMediaScannerConnected()
         */
        public void onMediaScannerConnected() {
            // Requests the scan of the one stored path. onScanCompleted then disconnects, so each
            // client serves exactly one scan.
            mConn.scanFile(mFilename, mMimetype);
        }

        /**
         * @param path :   String
         * @param uri  :   Uri
         * @see MediaScannerConnection.MediaScannerConnectionClient#onScanCompleted(String, Uri)
         */
        public void onScanCompleted(String path, Uri uri) {
            mConn.disconnect();
        }
    }

    /**
     * The JSON is built before any file work. If it is null, the overload below returns a rejected
     * result instead of throwing.
     */
    public static ExportReportResult exportReport(JointReport report, UsbFile toDir) throws ExportException {
        String json = getReportJson(report);
        return exportReport(report, json, toDir);
    }

    public static ExportReportResult exportReport(JointReport report, File toDir) throws ExportException {
        String json = getReportJson(report);
        return exportReport(report, json, toDir);
    }

    /**
     * Loads every record tied to the joint id and attaches it to the given report, so the caller's
     * object is changed. Any exception is printed and null is returned, which exportReport reports
     * as export_not_successful.
     */
    private static String getReportJson(JointReport report) {
        String json = null;
        try {
            List<JointNote> notes = JointNoteService.listAllForJoint(report.getId());
            List<JointCoordinate> coordinates = JointCoordinateService.listAllForJoint(report.getId());
            JointOperator jointOperator = JointOperatorService.findByJointId(report.getId());
            JointMachine jointMachine = JointMachineService.findByJointId(report.getId());
            JointFitting jointFitting = JointFittingService.findByJointId(report.getId());
            JointIseries jointIseries = JointIseriesService.findByJointId(report.getId());
            JointElectrofusion jointElectrofusion = JointElectrofusionService.findByJointId(report.getId());
            JointEfFitting jointEfFitting = JointEfFittingService.findByJointId(report.getId());
            JointEfTrace jointEfTrace = JointEfTraceService.findByJointId(report.getId());
            JointPipeSize jointPipeSize = JointPipeSizeService.findByJointId(report.getId());
            JointSecondaryPipeSize jointSecondaryPipeSize = JointSecondaryPipeSizeService.findByJointId(report.getId());
            JointInnerPipeSize jointInnerPipeSize = JointInnerPipeSizeService.findByJointId(report.getId());
            List<JointSetupPhoto> setupPhotos = JointSetupPhotoService.listAllForJoint(report.getId());
            List<JointCompletionPhoto> completionPhotos = JointCompletionPhotoService.listAllForJoint(report.getId());
            JointEfWeldLog jointEfWeldLog = JointEfWeldLogService.findByJointId(report.getId());
            List<JointEfWeldDataPoint> jointEfWeldDataPoints = JointEfWeldDataPointService.listAllForJoint(report.getId());

            // Setters hold whatever the lookups returned, including null for missing records.
            // serializeReport writes those nulls out explicitly.
            report.setNotes(notes);
            report.setCoordinates(coordinates);
            report.setJointFitting(jointFitting);
            report.setJointPipeSize(jointPipeSize);
            report.setJointSecondaryPipeSize(jointSecondaryPipeSize);
            report.setJointInnerPipeSize(jointInnerPipeSize);
            report.setJointIseries(jointIseries);
            report.setJointElectrofusion(jointElectrofusion);
            report.setJointEfFitting(jointEfFitting);
            report.setJointEfTrace(jointEfTrace);
            report.setJointEfWeldLog(jointEfWeldLog);
            report.setEfWeldDataPointList(jointEfWeldDataPoints);

            // The pressure test record is attached only when the process type is "PTEST". A null
            // process type attaches nothing.
            if ("PTEST".equals(report.getProcessType())) {
                report.setJointPressureTest(JointPressureTestService.findByJointId(report.getId()));
            }

            report.setJointOperator(jointOperator);
            report.setJointMachine(jointMachine);
            report.setSetupPhotoList(setupPhotos);
            report.setCompletionPhotoList(completionPhotos);

            json = serializeReport(report);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        return json;
    }

    /**
     * Passes null for the USB target so that the four-argument method chooses its destination by
     * which target is non-null.
     */
    private static ExportReportResult exportReport(JointReport report
            , String reportJson, File toDir) throws ExportException {
        return exportReport(report, reportJson, toDir, null);
    }
    /**
     * Passes null for the File target, so the copy step takes the UsbFile branch.
     */
    private static ExportReportResult exportReport(JointReport report
            , String reportJson, UsbFile toDir) throws ExportException {
        return exportReport(report, reportJson, null, toDir);
    }
    /**
     * Works in stages: build a temporary zip in the cache directory, then copy it encrypted to
     * toDir or toUsbDir. success carries the state between stages, and a stage runs only if the
     * previous ones succeeded.
     */
    private static ExportReportResult exportReport(JointReport report
                                        , String reportJson, File toDir, UsbFile toUsbDir) throws ExportException {
        if (report == null) return null;

        // The temporary archive is assembled in the app's cache directory before anything is
        // written to the destination.
        File cacheDir = App.getContext().getCacheDir();
        if (!cacheDir.exists()) {
            try {
                cacheDir.mkdir();
            } catch (Exception e) {
                throw new ExportException(App.getContext().getString(R.string.export_not_successful));
            }
        }

        // package the report and photo into a .zip file that is individually encrypted
        ExportReportResult rlt = new ExportReportResult();
        rlt.setAccepted(false);
        // Parsed by processExportResult, which uses the part before the colon as the joint id.
        rlt.setObjectId(report.getId().toString() + ":" + report.getCreateTime().toString());
        // With no JSON the result is rejected with a message and no file is created.
        if (reportJson == null) {
            rlt.setMessage(App.getContext().getString(R.string.export_not_successful));
            return rlt;
        }

        // create the file
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat tf = new SimpleDateFormat("HH-mm-ss");

        String dateFormat = df.format(report.getCreateTime());
        String timeFormat = tf.format(report.getCreateTime());
        String jointNumber = "Joint " + report.getJointNumber();

        // The temporary name depends only on identity, create time and joint number. A leftover
        // file with the same name is reused, and the FileOutputStream below overwrites it.
        String filename = AppPrefs.getIdentity().toUpperCase() + " " + dateFormat + " at " + timeFormat + " " + jointNumber + ".tmp";

        byte[] bytes = FileUtils.transform(reportJson, true);

        File zipFile = new File(cacheDir, filename);
        boolean success = true;
        String exportFailMessage = null;

        FileOutputStream fileOutput = null;
        ZipOutputStream zipOutput = null;

        try {
            if (!zipFile.exists()) {
                success = zipFile.createNewFile();
            }
            // Chooses the failure text by destination. A toDir under Documents has no "usbdisk"
            // and gets the local message. A null toDir with a non-null toUsbDir keeps true and
            // gets the USB message.
            if (!success) {
                boolean isUsbExport = true;
                if (toDir != null) {
                    isUsbExport = toDir.getAbsolutePath().contains("usbdisk");
                } else if (toUsbDir == null) {
                    isUsbExport = false;
                }
                exportFailMessage = isUsbExport ? App.getContext().getString(R.string.usb_export_not_successful) : App.getContext().getString(R.string.local_export_not_successful);
            }
            else {
                fileOutput = new FileOutputStream(zipFile);
                zipOutput = new ZipOutputStream(new BufferedOutputStream(fileOutput));

                byte[] buff = new byte[BUFFER];   // reusable buffer

                // create entry in zip for the report
                String entryname = "report_"+ report.getId().toString();
                // The report entry is named "report_" plus the id, for example report_42, and has
                // no extension.
                ZipEntry entry = new ZipEntry(entryname);
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                // success stays false until this entry is fully written. If it fails, every photo
                // block below is skipped and the result is rejected with no message.
                success = false;
                try {
                    zipOutput.putNextEntry(entry);
                    for (int count = bis.read(buff, 0, BUFFER); count != -1; count = bis.read(buff, 0, BUFFER)) {
                        zipOutput.write(buff, 0, count);
                    }
                    bis.close();
                    zipOutput.closeEntry();
                    success = true;
                } catch (Exception bie) {
                    // ignore
                }

                // Each photo block sets success to false before starting its entry, so an
                // exception partway through an entry leaves the export failed.
                if (success) {
                    // create entry for operator photo, if it exists
                    try {
                        JointOperator operator = report.getJointOperator();
                        if (operator != null) {
                            byte[] buffer = operator.getImage();
                            // A missing or empty image adds no entry and leaves success unchanged.
                            if (buffer != null && buffer.length > 0) {
                                String operatorEntryName = operator.getVaultPhotoFileName();
                                // ZipOutputStream rejects a second entry with the same name. Two
                                // photos sharing a photo file name therefore make putNextEntry
                                // throw and fail the export.
                                entry = new ZipEntry(operatorEntryName);
                                bis = new ByteArrayInputStream(buffer);
                                success = false;
                                zipOutput.putNextEntry(entry);
                                for (int count = bis.read(buff, 0, BUFFER); count != -1; count = bis.read(buff, 0, BUFFER)) {
                                    zipOutput.write(buff, 0, count);
                                }
                                bis.close();
                                zipOutput.closeEntry();
                                success = true;
                            }
                        }
                    } catch (Exception bie) {
                        success = false;
                    }
                }

                if (success) {
                    // create entry for machine photo, if it exists
                    try {
                        JointMachine machine = report.getJointMachine();
                        if (machine != null) {
                            byte[] buffer = machine.getImage();
                            if (buffer != null && buffer.length > 0) {
                                String machineEntryName = machine.getVaultPhotoFileName();
                                entry = new ZipEntry(machineEntryName);
                                bis = new ByteArrayInputStream(buffer);
                                success = false;
                                zipOutput.putNextEntry(entry);
                                for (int count = bis.read(buff, 0, BUFFER); count != -1; count = bis.read(buff, 0, BUFFER)) {
                                    zipOutput.write(buff, 0, count);
                                }
                                bis.close();
                                zipOutput.closeEntry();
                                success = true;
                            }
                        }
                    } catch (Exception bie) {
                        success = false;
                    }
                }

                if (success) {
                    // create entries for setup photos, if they exist
                    try {
                        // The list was set by getReportJson. If it is null, the loop throws, the
                        // exception is caught, and success becomes false.
                        for (JointSetupPhoto photo : report.getSetupPhotoList()) {
                            byte[] buffer = photo.getImage();
                            if (buffer != null && buffer.length > 0) {
                                String photoEntryName = photo.getVaultPhotoFileName();
                                entry = new ZipEntry(photoEntryName);
                                bis = new ByteArrayInputStream(buffer);
                                success = false;
                                zipOutput.putNextEntry(entry);
                                for (int count = bis.read(buff, 0, BUFFER); count != -1; count = bis.read(buff, 0, BUFFER)) {
                                    zipOutput.write(buff, 0, count);
                                }
                                bis.close();
                                zipOutput.closeEntry();
                                success = true;
                            }
                        }
                    } catch (Exception bie) {
                        success = false;
                    }
                }

                if (success) {
                    // create entries for completion photos, if they exist
                    try {
                        for (JointCompletionPhoto photo : report.getCompletionPhotoList()) {
                            byte[] buffer = photo.getImage();
                            if (buffer != null && buffer.length > 0) {
                                String photoEntryName = photo.getVaultPhotoFileName();
                                entry = new ZipEntry(photoEntryName);
                                bis = new ByteArrayInputStream(buffer);
                                success = false;
                                zipOutput.putNextEntry(entry);
                                for (int count = bis.read(buff, 0, BUFFER); count != -1; count = bis.read(buff, 0, BUFFER)) {
                                    zipOutput.write(buff, 0, count);
                                }
                                bis.close();
                                zipOutput.closeEntry();
                                success = true;
                            }
                        }
                    } catch (Exception bie) {
                        success = false;
                    }
                }
            }
        } catch (IOException e) {
            // error creating file or copying data - we will exit below
            success = false;
            Log.e("exportReport", e.toString());
        } finally {
            // finish writes the zip's central directory. The flush and sync push it to storage
            // before the file is read back for copying.
            if (zipOutput != null) {
                try {
                    zipOutput.finish();
                    zipOutput.flush();
                    fileOutput.getFD().sync();
                    zipOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (cacheDir != null) {
                    // check the zip file in the cache folder
                    File[] children = cacheDir.listFiles();
                    if (children.length > 0) {
                        for (File f : children) {
                            if (f.getName().equals(zipFile.getName())) {
                                // make sure the final compressed file size matched before copy
                                if (f.length() != zipFile.length()) {
                                    success = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception cex) {
                cex.printStackTrace();
            }

        }

        // as long as there was no error creating the zip file
        // copy it encrypted to the destination
        if (success) {
            // Chooses the final file name. A toDir path containing "sdcard" forces the default
            // naming. USB mass storage passes a null toDir, so the user's naming preference
            // applies there.
            String identity = AppPrefs.getIdentity();
            boolean isCreatedInPhoneSDCardDir = false;
            if (toDir != null) {
                isCreatedInPhoneSDCardDir = toDir.getAbsolutePath().contains("sdcard");
            }
            // The identity string is passed as the extension argument, so it becomes the text
            // after the final dot of the exported file name.
            String exportFilename = getExportFileName(report, identity, isCreatedInPhoneSDCardDir);
            if (toDir != null) {
                File encryptedFile = new File(toDir, exportFilename);
                try {
                    // The createNewFile result is only logged. The copy runs either way, so an
                    // existing file with this name is handed to copyFileAndEncrypt.
                    boolean created = encryptedFile.createNewFile();
                    if (created) {
                        Log.e(TAG, "encryptedFile.createNewFile() yes");
                    } else {
                        Log.e(TAG, "encryptedFile.createNewFile() no");
                    }
                } catch (IOException ioe) {
                    // silent
                }

                try {
                    success = FileUtils.copyFileAndEncrypt(zipFile, encryptedFile);
                    if (success) {
                        rlt.setExportedFile(encryptedFile);
                        // In this branch the temporary zip is deleted only after a successful
                        // copy; after a failed copy it stays in the cache directory.
                        zipFile.delete();
                    }
                } catch (Exception e) {
                    success = false;
                    e.printStackTrace();
                }

            } else if (toUsbDir != null) {

                UsbFile encryptedUsbFile = null;
                try {
                    // An existing file with the same name is deleted first, so the new file takes
                    // its place.
                    UsbFile oldFile = toUsbDir.search(exportFilename);
                    if (oldFile != null) oldFile.delete();
                    encryptedUsbFile = toUsbDir.createFile(exportFilename);
                } catch (IOException ioe) {
                    // silent
                    success = false;
                }

                if (encryptedUsbFile != null) {
                    try {
                        // The copy result decides acceptance.
                        success = FileUtils.copyFileAndEncrypt(zipFile, encryptedUsbFile);
                    } catch (Exception e) {
                        success = false;
                        e.printStackTrace();
                    }
                    if (success) {
                        rlt.setExportedUsbFile(encryptedUsbFile);
                    }
                    // this is the internal temp file in the cacheDir
                    zipFile.delete();
                }
            }
        }

        // exportFailMessage is set only when the temporary file could not be created. Every other
        // failure returns accepted false with a null message.
        rlt.setAccepted(success);
        rlt.setMessage(exportFailMessage);
        return rlt;

    }

    /**
     * Builds the file name either in a fixed default form or from the user's naming pattern, one
     * character at a time. The date and time always follow the pattern, with no separator added.
     * For example, the pattern "Ib" for joint 7 gives "Joint 7 " followed directly by the date.
     */
    public static String getExportFileName(JointReport report, String extension, boolean storeInUsbMDriveDir)
    {

        // create the file
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat tf = new SimpleDateFormat("HH-mm-ss");

        String dateFormat = df.format(report.getCreateTime());
        String timeFormat = tf.format(report.getCreateTime());

        String preferredFileNamingFormat = AppPrefs.getPreferredFileNamingFormat();

        String filename = "";
        // A blank pattern, or a third argument of true, selects the default form: the upper-cased
        // identity, date, "at", time and joint number.
        if (ScUtils.isBlank(preferredFileNamingFormat) || storeInUsbMDriveDir == true) {
            String jointNumber = "Joint " + report.getJointNumber();
            filename = AppPrefs.getIdentity().toUpperCase() + " " + dateFormat + " at " + timeFormat + " " + jointNumber + "." + extension;

        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < preferredFileNamingFormat.length(); i++) {
                char ch = preferredFileNamingFormat.charAt(i);
                sb.append(getNamingOptionText(report, ch));
            }
            sb.append(dateFormat);
            sb.append(" at ");
            sb.append(timeFormat);
            sb.append(".");
            sb.append(extension);
            // Only names built from the pattern pass through cleanFileName; the default form is
            // returned as built.
            filename = FileUtils.cleanFileName(sb.toString());
        }

        return filename;
    }

    /**
     * Maps one pattern character to text. 'I' gives the joint number, 'O' the operator name, 'J'
     * the job name, 'L' the upper-cased identity, 'b' a space, and 'n' or 'N' nothing. Any other
     * character is copied as it is, so a '-' in the pattern appears in the name.
     */
    private static String getNamingOptionText(JointReport report, char ch) {
        String s = "";
        switch (ch) {
            case 'I':
                s = "Joint " + report.getJointNumber();
                break;
          case 'O':
              s = report.getOperatorName();
              break;
          case 'J':
              s = report.getJobName();
              break;
          case 'n':
          case 'N':
              s = "";
              break;
          case 'b':
            s = " ";
            break;
          case 'L':
            s = AppPrefs.getIdentity().toUpperCase();
            break;
          default:
            s = String.valueOf(ch);
            break;
        }
        return s;
    }

    /**
     * AnnotationExclusionStrategy removes the fields it selects. serializeNulls keeps records that
     * were not found as explicit null keys, so the JSON keeps the same keys whether or not records
     * exist.
     */
    private static String serializeReport(JointReport report) {
        GsonBuilder gsonBuilder = new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy());
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        return gson.toJson(report);
    }

}
