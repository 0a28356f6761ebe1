/*
 * Connects the app to the vault web service: it checks credentials, fetches security tokens,
 * firmware lists and joint reports, lists reports, adds coordinates, notes and completion photos,
 * and uploads joint reports, diagnostics and CAN logs. Each public method checks its input and
 * starts an inner AsyncTask. That task's doInBackground calls a private request method, and its
 * onPostExecute hands the result to the AsyncTaskDelegate given at construction and usually
 * broadcasts VAULT_STATUS_UPDATE. Every request method first runs testDNS on the vault host; on a
 * failed check, a blank reply or a parse error, most of them return an empty or rejected result
 * object rather than throwing. Report upload is a chain: sendReports verifies the stored
 * credentials through a second VaultService whose delegate is this instance. onTaskCompleted then
 * runs PostJointReportTask, which updates stored report records and may queue a CAN log upload.
 */
package com.renviren.datalogger6.model.data.service;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.AnnotationExclusionStrategy;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.AsyncTaskUpdateDelegate;
import com.renviren.datalogger6.model.EcuFirmware;
import com.renviren.datalogger6.model.ExportException;
import com.renviren.datalogger6.model.ExportReportResult;
import com.renviren.datalogger6.model.VaultCanlogResponse;
import com.renviren.datalogger6.model.VaultCredentialsResponse;
import com.renviren.datalogger6.model.VaultDiagnosticsResponse;
import com.renviren.datalogger6.model.VaultJointDetail;
import com.renviren.datalogger6.model.VaultReportResponse;
import com.renviren.datalogger6.model.VaultSecurityToken;
import com.renviren.datalogger6.model.data.dao.JointCompletionPhoto;
import com.renviren.datalogger6.model.data.dao.JointEfFitting;
import com.renviren.datalogger6.model.data.dao.JointEfTrace;
import com.renviren.datalogger6.model.data.dao.JointEfWeldDataPoint;
import com.renviren.datalogger6.model.data.dao.JointEfWeldLog;
import com.renviren.datalogger6.model.data.dao.JointElectrofusion;
import com.renviren.datalogger6.model.data.dao.JointFitting;
import com.renviren.datalogger6.model.data.dao.JointInnerPipeSize;
import com.renviren.datalogger6.model.data.dao.JointIseries;
import com.renviren.datalogger6.model.data.dao.JointMachine;
import com.renviren.datalogger6.model.data.dao.JointOperator;
import com.renviren.datalogger6.model.data.dao.JointPipeSize;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.JointReportLog;
import com.renviren.datalogger6.model.data.dao.JointSecondaryPipeSize;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;
import com.renviren.datalogger6.model.data.vault.JointCoordinate;
import com.renviren.datalogger6.model.data.vault.JointCoordinateComparator;
import com.renviren.datalogger6.model.data.vault.JointDetail;
import com.renviren.datalogger6.model.data.vault.JointNote;
import com.renviren.datalogger6.model.data.vault.JointNoteComparator;
import com.renviren.datalogger6.model.data.vault.ReportPicture;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.FileUtils;
import com.renviren.datalogger6.util.MultipartUtility;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.WebRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import us.tordalor.pointlocation6709.Angle;
import us.tordalor.pointlocation6709.Latitude;
import us.tordalor.pointlocation6709.Longitude;
import us.tordalor.pointlocation6709.PointLocation;
import us.tordalor.pointlocation6709.format.FormatterException;
import us.tordalor.pointlocation6709.format.PointLocationFormatType;
import us.tordalor.pointlocation6709.format.PointLocationFormatter;

/**
 * Extends WebRequest for the testDNS, doGetRequest, doPost, doPostJson and doPutJson helpers used
 * below. Implements AsyncTaskDelegate so that sendReports can receive the credential result from a
 * nested VaultService and start report posting from onTaskCompleted.
 */
public class VaultService extends WebRequest
        implements AsyncTaskDelegate {

    /**
     * Broadcast action with no extras. It is sent after most task completions and after each
     * upload reply line that parses, so that receivers can re-read vault state such as the last
     * known connectivity flag.
     */
    public static final String VAULT_STATUS_UPDATE =
            "com.renviren.datalogger6.content.VAULT_STATUS_UPDATE";
    public static final String VAULT_REFRESH =
            "com.renviren.datalogger6.content.VAULT_REFRESH";
    private static final String TAG = "VaultService";
    /**
     * FROM_TAG and TO_TAG are delimiters that pack a token and an id range into the single string
     * argument of ListJointReportsTask. Both are three characters long, and the parser there skips
     * exactly three characters after each one, so changing their length means changing that parser
     * too.
     */
    private static final String FROM_TAG = ":^:";
    private static final String TO_TAG = ":~:";
    /**
     * Shared formatter for every server date field in this class. The pattern has no zone field,
     * so parsing uses the device's default time zone, and DateFormat.parse(String) ignores any
     * text left after the seconds.
     */
    private SimpleDateFormat dateWithZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Receives every task result on the UI thread through onTaskCompleted. Every callback site
     * checks it for null, so a service built with a null delegate still runs its tasks.
     */
    private AsyncTaskDelegate asyncTaskDelegate;
    /**
     * Optional progress listener; only VerifyCredentialsTask.onPreExecute uses it, to report that
     * the vault is being contacted.
     */
    private AsyncTaskUpdateDelegate asyncTaskUpdateDelegate;
    /**
     * Chooses the upload path in PostJointReportTask. "file" exports the report to a cache file
     * and sends that file; any other value serializes the report and its related records to JSON
     * and sends them with the photos as multipart parts.
     */
    private String sendMethod = "file";

    /**
     * Leaves asyncTaskUpdateDelegate null, so credential checks made through this instance send no
     * "contacting vault" progress update.
     */
    public VaultService(AsyncTaskDelegate asyncTaskDelegate) {
        this.asyncTaskDelegate = asyncTaskDelegate;
    }

    public VaultService(AsyncTaskDelegate asyncTaskDelegate, AsyncTaskUpdateDelegate asyncTaskUpdateDelegate) {
        this.asyncTaskDelegate = asyncTaskDelegate;
        this.asyncTaskUpdateDelegate = asyncTaskUpdateDelegate;
    }

    /**
     * The raw user name and password go to the background task, which URL-encodes them before they
     * are put into the query string; the result arrives as a VaultCredentialsResponse through the
     * delegate.
     */
    public void validateCredentials(String userName, String password) {
        VerifyCredentialsTask verifyCredentialsTask = new VerifyCredentialsTask();
        verifyCredentialsTask.execute(userName, password);
    }

    /**
     * The result is a VaultSecurityToken that is empty when encoding fails, the host check fails
     * or the reply has no usable token.
     */
    public void requestSecurityToken(String userName, String password) {
        RequestTokenTask requestTokenTask = new RequestTokenTask();
        requestTokenTask.execute(userName, password);
    }

    /**
     * The id travels to the task as a decimal string and is parsed back with Integer.valueOf,
     * because the task's parameters are all Strings.
     */
    public void getJointReport(String token, Integer jointId) {
        GetReportTask getReportTask = new GetReportTask();
        getReportTask.execute(token, jointId.toString());
    }

    public void requestEcuFirmware() {
        RequestFirmwareTask requestFirmwareTask = new RequestFirmwareTask();
        requestFirmwareTask.execute();
    }

    /**
     * A null bound is widened to the full range: fromId 0 and toId Integer.MAX_VALUE. These are
     * the same defaults that ListJointReportsTask falls back on when parsing fails.
     */
    public void listJointReports(String token, Integer fromId, Integer toId) {
        if (fromId == null) {
            fromId = 0;
        }
        if (toId == null) {
            toId = Integer.MAX_VALUE;
        }

        ListJointReportsTask listJointReportsTask = new ListJointReportsTask();
        // Example: token "abc" with ids 0 and 2147483647 becomes "abc:^:0:~:2147483647", which
        // ListJointReportsTask splits back into three values.
        listJointReportsTask.execute(token + FROM_TAG + fromId + TO_TAG + toId);
    }

    public void addCompletionPhoto(Integer jointId, byte[] image, String description, String authToken) {
        // The request is dropped without any callback when the token is missing, the id is not
        // positive, or the image is null or empty, so the delegate hears nothing in those cases.
        if (authToken == null || jointId == null || jointId <= 0 || image == null || image.length == 0) {
            return;
        }
        AddCompletionPhotoTask addCompletionPhotoTask = new AddCompletionPhotoTask();
        // NO_WRAP keeps the Base64 text on one line, because addPhoto places it inside a
        // hand-built JSON string where a raw line break would be out of place.
        String encImage = Base64.encodeToString(image, Base64.NO_WRAP);
        addCompletionPhotoTask.execute(jointId.toString(), encImage, description, authToken);
    }

    /**
     * Unwraps the joint id from a listed vault joint and forwards to the Integer overload, which
     * does the remaining checks; a detail without an id is ignored.
     */
    public void addLocation(VaultJointDetail jointDetail, Double locLat, Double locLon, String authToken) {
        if (authToken != null && jointDetail != null && jointDetail.getId() != null) {
            Integer jointId = jointDetail.getId();
            addLocation(jointId, locLat, locLon, authToken);
        }
    }

    /**
     * Turns decimal degrees into the text form that the coordinate endpoint takes. A missing
     * token, a non-positive id or a null coordinate ends the call with no request and no callback.
     */
    public void addLocation(Integer jointId, Double locLat, Double locLon, String authToken) {
        if (authToken == null || jointId == null || jointId <= 0 || locLat == null || locLon == null) {
            return;
        }

        Angle angleLatitude = Angle.fromDegrees(locLat);
        Angle angleLongitude = Angle.fromDegrees(locLon);
        Latitude latitude = new Latitude(angleLatitude);
        Longitude longitude = new Longitude(angleLongitude);
        PointLocation pointLocation = new PointLocation(latitude, longitude);

        String degrees = null;
        // If formatting throws, degrees stays null and the check below skips the upload, so the
        // delegate is never called for that location.
        try {
            degrees = PointLocationFormatter.formatPointLocation(pointLocation, PointLocationFormatType.HUMAN_LONG);
        } catch (FormatterException e) {
        }
        if (degrees != null) {
            // The code expects the HUMAN_LONG text to hold the latitude and the longitude
            // separated by two spaces; each half is trimmed before use.
            String[] parts = degrees.split("  ");
            String latStr = parts[0].trim();
            String lonStr = parts[1].trim();
            // Every double quote becomes backslash-quote, because addCoordinate pastes these
            // strings between quotes in a JSON body that it builds by concatenation.
            // quoteReplacement makes the backslash literal in the replacement.
            latStr = latStr.replaceAll("\"", Matcher.quoteReplacement("\\\""));
            lonStr = lonStr.replaceAll("\"", Matcher.quoteReplacement("\\\""));
            AddCoordinateTask addCoordinateTask = new AddCoordinateTask();
            addCoordinateTask.execute(jointId.toString(), latStr, lonStr, authToken);
        }
    }

    /**
     * The creation time in epoch milliseconds is passed as a string and parsed back with
     * Long.valueOf in AddNoteTask; addNote also appends it to the note text.
     */
    public void addJointNote(Integer jointId, String note, Long create, String authToken) {
        if (authToken == null || jointId == null || jointId <= 0 || note == null || create == null) {
            return;
        }
        AddNoteTask addNoteTask = new AddNoteTask();
        addNoteTask.execute(jointId.toString(), note, create.toString(), authToken);
    }

    @Override
    public void onTaskCompleted(Object object) {
        if (object != null && object.getClass().equals(VaultCredentialsResponse.class)) {
            VaultCredentialsResponse vaultCredentialsResponse = (VaultCredentialsResponse) object;
            // Connectivity and the vault user id are stored whatever the verification result, so a
            // failed check records false and the id from the reply, or 0 if no id was parsed.
            AppPrefs.setLastKnownVaultConnectivity(vaultCredentialsResponse.getVerified());
            AppPrefs.setVaultUserId(vaultCredentialsResponse.getId());
            if (vaultCredentialsResponse.getVerified()) {
                // Runs with no argument, so the task sends every report that JointReportService
                // lists as unsent.
                new PostJointReportTask().execute();
            }
        }
    }

    /* sends all reports via Android AsyncTask service */
    public void sendReports() {
        // Uses the stored credentials rather than parameters, so the settings must hold them
        // before this is called; missing values make the check fail with a "required" message.
        String userName = AppPrefs.getVaultUserName();
        String password = AppPrefs.getVaultPassword();
        // The nested service's delegate is this instance, so its credential result comes back to
        // onTaskCompleted above and does not go straight to this service's own delegate.
        new VaultService(this).validateCredentials(userName, password);
    }

    public void sendReport(JointReport jointReport) {
        // Runs a host check on the calling thread before starting the task; if the check fails,
        // nothing is sent and the delegate is not called.
        if (isNetworkAvailable()) {
            PostJointReportTask postJointReportTask = new PostJointReportTask();
            postJointReportTask.execute(jointReport);
        }
    }

    /**
     * Only the given file is uploaded; when the host check fails the call does nothing and gives
     * no callback.
     */
    public void sendDiagnostics(File diagsFile) {
        if (isNetworkAvailable()) {
            PostDiagnosticsTask postDiagnosticsTask = new PostDiagnosticsTask();
            postDiagnosticsTask.execute(diagsFile);
        }
    }

    /**
     * Same gate as sendDiagnostics; the CAN log zip goes to the same upload path as diagnostics.
     */
    public void sendCanlog(File canlogFile) {
        if (isNetworkAvailable()) {
            PostCanlogTask postCanlogTask = new PostCanlogTask();
            postCanlogTask.execute(canlogFile);
        }
    }

    /**
     * Reports the inherited testDNS result for the vault host named in resources; it is called
     * from the UI thread by the send methods above.
     */
    public boolean isNetworkAvailable() {
        return testDNS(App.getContext().getResources().getString(R.string.vault_host));
    }

    /**
     * Uploads an exported report file to /dv/ws.action as a multipart form, with the stored
     * credentials as form fields, and reads the XML reply. The returned response starts as
     * rejected and carries the objectId that PostJointReportTask.onPostExecute later uses to find
     * the stored report.
     */
    private VaultReportResponse sendReportToVault(JointReport jointReport, File file) {
        List<String> response = null;

        if (jointReport == null) {
            return null;
        }

        String charset = "UTF-8";
        String vaultHost = App.getContext().getResources().getString(R.string.vault_host);
        String urlServer = "https://" + vaultHost + "/dv/ws.action";
        Integer jointReportId = jointReport.getId();
        VaultReportResponse vaultReportResponse = new VaultReportResponse();
        vaultReportResponse.setAccepted(false);
        // objectId is "<report id>:<create time>", for example "42:1234567". The id locates the
        // stored report later, and the create time confirms that it is the same record.
        vaultReportResponse.setObjectId(jointReport.getId().toString() + ":" + jointReport.getCreateTime().toString());

        // Returning before building the multipart form keeps accepted false and gives a network
        // message, which onPostExecute writes to the report log.
        if (!testDNS(vaultHost)) {
            vaultReportResponse.setMessage(App.getContext().getString(R.string.could_not_connect_network));
            return vaultReportResponse;
        }

        String fileName = file.getName();

        String uid = AppPrefs.getVaultUserName();
        String pwd = AppPrefs.getVaultPassword();

        MultipartUtility multipart = null;

        try {
            multipart = new MultipartUtility(urlServer, charset);
        } catch (IOException e) {
            Log.e("sendReportToVault", e.toString());
        }

        // A constructor failure leaves multipart null; the response then carries a
        // could-not-connect-vault message and no form is sent.
        if (multipart == null) {
            vaultReportResponse.setAccepted(false);
            vaultReportResponse.setMessage(App.getContext().getString(R.string.could_not_connect_vault));
            return vaultReportResponse;
        }

        // Add the form fields
        String clientObjectId = jointReportId.toString() + ":" + jointReport.getCreateTime().toString();
        multipart.addFormField("jreport", "1");
        multipart.addFormField("uid", uid);
        multipart.addFormField("pwd", pwd);
        multipart.addFormField("fileName", fileName);
        multipart.addFormField("clientObjectId", clientObjectId);

        // Add the joint report file and send it to vault
        try {
            multipart.addFilePart("filedata", file);
            // finish sends the request and returns the reply as a list of lines. On IOException
            // the exception message is stored and response stays null, so the response is returned
            // still rejected.
            response = multipart.finish();
        } catch (IOException e) {
            Log.e("finish", e.toString());
            vaultReportResponse.setMessage(e.getMessage());
        }

        Log.e(TAG, "SERVER REPLIED:");

        if (response != null) {
            // Each non-blank line is parsed as its own XML document. Because later lines overwrite
            // the fields, the last line whose root is UploadedFiles decides the result.
            for (String line : response) {
                Log.e(TAG, "Upload Files Response:" + line);
                if (ScUtils.isNonBlank(line)) {
                    try {
                        // parse xml
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new InputSource((new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)))));
                        doc.getDocumentElement().normalize();

                        // PARSE XML
                        String rootNodeName = doc.getDocumentElement().getNodeName();

                        // investigate XML ROOT NODE
                        if (rootNodeName == null || !rootNodeName.equals("UploadedFiles")) {
                            continue;
                        }
                        boolean result;
                        String stringResult = getValueForTag(doc, "Accepted");
                        // Only a case-insensitive "true" counts as accepted; a missing tag or any
                        // other text leaves the report rejected.
                        if (stringResult != null && stringResult.equalsIgnoreCase("true")) {
                            result = true;
                        } else {
                            result = false;
                        }
                        if (result) {
                            AppPrefs.setLastKnownVaultConnectivity(true);
                        }
                        String vaultId = getValueForTag(doc, "JointId");
                        vaultReportResponse.setAccepted(result);
                        vaultReportResponse.setJointId(vaultId);

                        String message = getValueForTag(doc, "Message");
                        // For a rejected report, a message starting "0020" also sets the last
                        // known connectivity to false. Both "0020" and "0040" are four-character
                        // prefixes that are removed before the message is shown.
                        if (!result && ScUtils.isNonBlank(message)) {
                            if (message.startsWith("0020")) {
                                AppPrefs.setLastKnownVaultConnectivity(false);
                                message = message.substring(4);
                            } else if (message.startsWith("0040")) {
                                message = message.substring(4);
                            }
                        }
                        vaultReportResponse.setMessage(message);
                    } catch (Exception e) {
                        vaultReportResponse.setMessage(App.getContext().getString(R.string.unable_send_report));
                        continue;
                    }

                    // Broadcast once per parsed UploadedFiles line, so that listeners see
                    // connectivity changes made above.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(VAULT_STATUS_UPDATE);
                        App.getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                    }

                }
            }
        }

        return vaultReportResponse;
    }

    /**
     * Uploads a serialized report together with its photos. It uses the same endpoint, form
     * fields, reply parsing and objectId scheme as the file variant, but builds the file part from
     * the JSON text in memory.
     */
    private VaultReportResponse sendReportToVault(JointReport jointReport, String reportFileContent) {
        List<String> response = null;

        if (jointReport == null) {
            return null;
        }

        String charset = "UTF-8";
        String vaultHost = App.getContext().getResources().getString(R.string.vault_host);
        String urlServer = "https://" + vaultHost + "/dv/ws.action";
        Integer jointReportId = jointReport.getId();

        VaultReportResponse vaultReportResponse = new VaultReportResponse();
        vaultReportResponse.setAccepted(false);
        vaultReportResponse.setObjectId(jointReport.getId().toString() + ":" + jointReport.getCreateTime().toString());

        if (!testDNS(vaultHost)) {
            vaultReportResponse.setMessage(App.getContext().getString(R.string.could_not_connect_network));
            return vaultReportResponse;
        }

        // Named from the device identity in settings because no real file exists on this path; the
        // attached part is named "jreport.<identity>".
        String fileName = "temp." + AppPrefs.getIdentity();

        String uid = AppPrefs.getVaultUserName();
        String pwd = AppPrefs.getVaultPassword();

        MultipartUtility multipart = null;

        try {
            multipart = new MultipartUtility(urlServer, charset);
        } catch (IOException e) {
            Log.e("sendReportToVault", e.toString());
        }

        if (multipart == null) {
            vaultReportResponse.setAccepted(false);
            vaultReportResponse.setMessage(App.getContext().getString(R.string.could_not_connect_vault));
            return vaultReportResponse;
        }

        // Add the form fields
        String clientObjectId = jointReportId.toString() + ":" + jointReport.getCreateTime().toString();
        multipart.addFormField("jreport", "1");
        multipart.addFormField("uid", uid);
        multipart.addFormField("pwd", pwd);
        multipart.addFormField("fileName", fileName);
        multipart.addFormField("clientObjectId", clientObjectId);

        // Add the joint report file
        byte[] compressBytes = FileUtils.transform(reportFileContent, true);
        try {
            multipart.addFilePart("filedata", "jreport." + AppPrefs.getIdentity(), compressBytes);
        } catch (IOException e) {
            Log.e("addFilePart", e.toString());
        }

        // Operator Image
        if (jointReport.getJointOperator() != null
                && jointReport.getJointOperator().getImage() != null) {

            if (jointReport.getJointOperator().getImage().length > 0) {
                String operImage = jointReport.getJointOperator().getVaultPhotoFileName();
                try {
                    multipart.addImagePart(operImage, operImage, jointReport.getJointOperator().getImage());
                } catch (IOException e) {
                    Log.e("addImagePart", e.toString());
                }
            }
        }

        // Machine Image
        if (jointReport.getJointMachine() != null
                && jointReport.getJointMachine().getImage() != null) {

            if (jointReport.getJointMachine().getImage().length > 0) {
                String machineImage = jointReport.getJointMachine().getVaultPhotoFileName();
                try {
                    multipart.addImagePart(machineImage, machineImage, jointReport.getJointMachine().getImage());
                } catch (IOException e) {
                    Log.e("addImagePart", e.toString());
                }
            }
        }

        // Setup Joint Photos
        if (!ScUtils.isEmpty(jointReport.getSetupPhotoList())) {
            for (JointSetupPhoto setupPhoto : jointReport.getSetupPhotoList()) {
                if (setupPhoto != null && setupPhoto.getImage().length > 0) {
                    String setupPhotoFilename = setupPhoto.getVaultPhotoFileName();

                    try {
                        multipart.addImagePart(setupPhotoFilename, setupPhotoFilename, setupPhoto.getImage());
                    } catch (IOException e) {
                        Log.e("addImagePart", e.toString());
                    }
                }
            }
        }

        // Completion Joint Photos
        if (!ScUtils.isEmpty(jointReport.getCompletionPhotoList())) {
            for (JointCompletionPhoto completionPhoto : jointReport.getCompletionPhotoList()) {
                if (completionPhoto != null && completionPhoto.getImage().length > 0) {
                    String completionPhotoFilename = completionPhoto.getVaultPhotoFileName();

                    try {
                        multipart.addImagePart(completionPhotoFilename, completionPhotoFilename, completionPhoto.getImage());
                    } catch (IOException e) {
                        Log.e("addImagePart", e.toString());
                    }
                }
            }
        }

        // Send file to vault
        try {
            // An IOException here leaves response null, so the report is returned rejected with no
            // message set.
            response = multipart.finish();
        } catch (IOException e) {
            Log.e("finish", e.toString());
        }

        Log.e(TAG, "SERVER REPLIED:");

        if (response != null) {
            for (String line : response) {
                Log.e(TAG, "Upload Files Response:" + line);
                if (ScUtils.isNonBlank(line)) {
                    try {
                        // parse xml
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new InputSource((new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)))));
                        doc.getDocumentElement().normalize();

                        // PARSE XML
                        String rootNodeName = doc.getDocumentElement().getNodeName();

                        // investigate XML ROOT NODE
                        if (rootNodeName == null || !rootNodeName.equals("UploadedFiles")) {
                            continue;
                        }
                        boolean result;
                        String stringResult = getValueForTag(doc, "Accepted");
                        if (stringResult != null && stringResult.equalsIgnoreCase("true")) {
                            result = true;
                        } else {
                            result = false;
                        }
                        if (result) {
                            AppPrefs.setLastKnownVaultConnectivity(true);
                        }
                        String vaultId = getValueForTag(doc, "JointId");
                        vaultReportResponse.setAccepted(result);
                        vaultReportResponse.setJointId(vaultId);
                        String message = getValueForTag(doc, "Message");
                        if (!result && ScUtils.isNonBlank(message)) {
                            if (message.startsWith("0020")) {
                                AppPrefs.setLastKnownVaultConnectivity(false);
                                message = message.substring(4);
                            } else if (message.startsWith("0040")) {
                                message = message.substring(4);
                            }
                        }
                        vaultReportResponse.setMessage(message);
                    } catch (Exception e) {
                        vaultReportResponse.setMessage(App.getContext().getString(R.string.unable_send_report));
                        continue;
                    }

                    try {
                        Intent intent = new Intent();
                        intent.setAction(VAULT_STATUS_UPDATE);
                        App.getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return vaultReportResponse;
    }

    /**
     * Uploads a diagnostics file to the diagupload path and decides acceptance from the reported
     * file size. A null file returns null, which PostDiagnosticsTask passes on to the delegate as
     * is.
     */
    private VaultDiagnosticsResponse sendDiagsToVault(File file) {
        List<String> response = null;

        if (file == null) {
            return null;
        }

        String charset = "UTF-8";
        String vaultHost = App.getContext().getResources().getString(R.string.vault_host);
        String urlServer = "https://" + vaultHost + App.getContext().getResources().getString(R.string.diagupload_path);

        VaultDiagnosticsResponse vaultDiagnosticsResponse = new VaultDiagnosticsResponse();
        vaultDiagnosticsResponse.setAccepted(false);

        if (!testDNS(vaultHost)) {
            vaultDiagnosticsResponse.setMessage(App.getContext().getString(R.string.could_not_connect_network));
            return vaultDiagnosticsResponse;
        }

        MultipartUtility multipart = null;

        try {
            multipart = new MultipartUtility(urlServer, charset);
        } catch (IOException e) {
            Log.e("sendDiagsToVault", e.toString());
        }

        if (multipart == null) {
            vaultDiagnosticsResponse.setAccepted(false);
            vaultDiagnosticsResponse.setMessage(App.getContext().getString(R.string.could_not_connect_vault));
            return vaultDiagnosticsResponse;
        }

        // Add the diagnostics file
        try {
            // A failure to attach the file is only logged, and finish is still called.
            multipart.addFilePart("filedata", file);
        } catch (IOException e) {
            Log.e("addFilePart", e.toString());
        }

        // Send file to vault
        try {
            response = multipart.finish();
        } catch (IOException e) {
            Log.e("finish", e.toString());
        }

        // Carried across all reply lines and all file entries, so the last size found decides the
        // result. A reply with no size at all leaves it false.
        boolean success = false;

        if (response != null) {
            for (String line : response) {
                Log.v(TAG, line);
                try {
                    // JSON form: {"files":[{"size":N},...]}. Each entry overwrites success, so
                    // [{"size":10},{"size":0}] ends false.
                    JSONObject jsonObject = new JSONObject(line);
                    JSONArray filesArray = jsonObject.getJSONArray("files");
                    for (int i = 0; i < filesArray.length(); i++) {
                        int size = filesArray.getJSONObject(i).getInt("size");
                        if (size > 0) {
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                }catch (JSONException jsone) {
                    try {
                        if (line.contains("<size>") && line.contains("</size>")) {
                            int start = line.indexOf("<size>");
                            int end = line.indexOf("</size>");
                            // Example: "<r><size>512</size></r>" gives start 3 and end 12, so
                            // substring(9, 12) is "512" and success is true. A line that begins
                            // with "<size>" has start 0 and is skipped by this test.
                            if (start > 0 && end > (start + 1)) {
                                String sizeStr = line.substring(start + 6, end);
                                int sizeInt = Integer.parseInt(sizeStr);
                                if (sizeInt > 0) {
                                    success = true;
                                } else {
                                    success = false;
                                }
                            }
                        }
                    } catch (NumberFormatException ne) {
                    }
                }
            }
        }

        vaultDiagnosticsResponse.setAccepted(success);
        return vaultDiagnosticsResponse;
    }

    /**
     * Same upload and size-based acceptance as sendDiagsToVault, sent to the same diagupload path
     * but returning a VaultCanlogResponse.
     */
    private VaultCanlogResponse sendCanlogToVault(File file) {
        List<String> response = null;

        if (file == null) {
            return null;
        }

        String charset = "UTF-8";
        String vaultHost = App.getContext().getResources().getString(R.string.vault_host);
        String urlServer = "https://" + vaultHost + App.getContext().getResources().getString(R.string.diagupload_path);

        VaultCanlogResponse vaultCanlogResponse = new VaultCanlogResponse();
        vaultCanlogResponse.setAccepted(false);

        if (!testDNS(vaultHost)) {
            vaultCanlogResponse.setMessage(App.getContext().getString(R.string.could_not_connect_network));
            return vaultCanlogResponse;
        }

        MultipartUtility multipart = null;

        try {
            multipart = new MultipartUtility(urlServer, charset);
        } catch (IOException e) {
            Log.e("sendCanlogToVault", e.toString());
        }

        if (multipart == null) {
            vaultCanlogResponse.setAccepted(false);
            vaultCanlogResponse.setMessage(App.getContext().getString(R.string.could_not_connect_vault));
            return vaultCanlogResponse;
        }

        // Add the canlog file
        try {
            multipart.addFilePart("filedata", file);
        } catch (IOException e) {
            Log.e("addFilePart", e.toString());
        }

        // Send file to vault
        try {
            response = multipart.finish();
        } catch (IOException e) {
            Log.e("finish", e.toString());
        }
        boolean success = false;
        if (response != null) {
            for (String line : response) {
                Log.v(TAG, line);
                try {
                    JSONObject jsonObject = new JSONObject(line);
                    JSONArray filesArray = jsonObject.getJSONArray("files");
                    for (int i = 0; i < filesArray.length(); i++) {
                        int size = filesArray.getJSONObject(i).getInt("size");
                        if (size > 0) {
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                }catch (JSONException jsone) {
                    try {
                        if (line.contains("<size>") && line.contains("</size>")) {
                            int start = line.indexOf("<size>");
                            int end = line.indexOf("</size>");
                            if (start > 0 && end > (start + 1)) {
                                String sizeStr = line.substring(start + 6, end);
                                int sizeInt = Integer.parseInt(sizeStr);
                                if (sizeInt > 0) {
                                    success = true;
                                } else {
                                    success = false;
                                }
                            }
                        }
                    } catch (NumberFormatException ne) {
                    }
                }
            }
        }

        vaultCanlogResponse.setAccepted(success);
        return vaultCanlogResponse;
    }

    /**
     * Checks credentials with a GET to /dv/ws.action?vaccount=1 and parses a VaultUser XML reply.
     * The stored DL feature value is always written back at the end, either unchanged or replaced
     * by the server's value.
     */
    private VaultCredentialsResponse verifyVaultCredentials(String userName, String password) {
        VaultCredentialsResponse vaultCredentialsResponse = new VaultCredentialsResponse();
        vaultCredentialsResponse.setVerified(false);

        // Starts from the stored features, so a failed host check, a blank reply or a parse error
        // keeps the stored value when it is written back below.
        vaultCredentialsResponse.setDlFeatures(AppPrefs.getDlFeatures());

        String url;
        String vaultHost = App.getContext().getResources().getString(R.string.vault_host);
        // The user name and password are already URL-encoded by VerifyCredentialsTask, so they are
        // appended without further escaping.
        url = "https://" + vaultHost
                + "/dv/ws.action?vaccount=1"
                + "&uid=" + userName
                + "&pwd=" + password;

        if (testDNS(vaultHost)) {
            String response = doGetRequest(url);
            if (ScUtils.isNonBlank(response)) {
                try {
                    // parse xml
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new InputSource((new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)))));
                    doc.getDocumentElement().normalize();

                    // PARSE XML
                    String rootNodeName = doc.getDocumentElement().getNodeName();

                    // investigate XML ROOT NODE
                    if (rootNodeName != null && rootNodeName.equals("VaultUser")) {
                        boolean verifiedCredentials;
                        String stringResult = getValueForTag(doc, "VerifiedCredentials");
                        String dlFeatures = getValueForTag(doc, "DlFeatures");
                        String vaultId = getValueForTag(doc, "id");
                        if (stringResult != null && stringResult.equalsIgnoreCase("true")) {
                            verifiedCredentials = true;
                        } else {
                            verifiedCredentials = false;
                        }
                        vaultCredentialsResponse.setVerified(verifiedCredentials);
                        String message = getValueForTag(doc, "Message");
                        vaultCredentialsResponse.setMessage(message);
                        // A reply without DlFeatures sets the features to null, and that null is
                        // then stored by the write-back below.
                        vaultCredentialsResponse.setDlFeatures(dlFeatures);
                        try {
                            // A missing id becomes 0. A non-numeric id throws, and the outer catch
                            // then swaps the message for the unable-to-verify text while the
                            // verified flag and features already set here remain.
                            int id = vaultId != null ? Integer.parseInt(vaultId) : 0;
                            vaultCredentialsResponse.setId(id);
                        } catch (NumberFormatException e) {
                            throw new RuntimeException(e);
                        }
                    }
                } catch (Exception e) {
                    vaultCredentialsResponse.setMessage(App.getContext().getString(R.string.unable_verify_credentials));
                }
            } else {
                vaultCredentialsResponse.setMessage(App.getContext().getString(R.string.unable_verify_credentials));
            }
        } else {
            vaultCredentialsResponse.setMessage(App.getContext().getString(R.string.could_not_connect_network));
        }
        AppPrefs.setDlFeatures(vaultCredentialsResponse.getDlFeatures());
        return vaultCredentialsResponse;
    }

    /**
     * Fetches the ECU firmware list as JSON ({"ecuFirmware":[...]}). It always returns a list,
     * empty when the host check fails or the reply is blank.
     */
    private List<EcuFirmware> requestFirmwareList() {
        List<EcuFirmware> list = new ArrayList<>();

        String vaultHost = App.getContext().getResources().getString(R.string.vault_host);

        String url = null;
        url = "https://" + vaultHost
                + App.getContext().getResources().getString(R.string.vault_ecufirmware_path)
                + "?runoutkey=YOUR_RUNOUT_KEY";

        if (testDNS(vaultHost)) {
            String response = doGetRequest(url);
            if (ScUtils.isNonBlank(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray ecuFirmwareJsonArray = jsonObject.getJSONArray("ecuFirmware");

                    // Entries are added one at a time, so a parse error partway through keeps the
                    // ones already read. A missing id becomes 0 through getJsonNumber.
                    for (int i = 0; i < ecuFirmwareJsonArray.length(); i++) {
                        EcuFirmware firmware = new EcuFirmware();
                        JSONObject object = ecuFirmwareJsonArray.getJSONObject(i);
                        Integer id = getJsonNumber(object, "id").intValue();
                        String partno = getJsonString(object, "partno");
                        String description = getJsonString(object, "description");

                        firmware.setId(id);
                        firmware.setPartno(partno);
                        firmware.setDescription(description);
                        list.add(firmware);
                    }
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    /**
     * Posts the password as the request body to the token path followed by "/<user name>". The
     * returned token object stays empty unless the reply has a non-blank securityToken.token.
     */
    private VaultSecurityToken requestToken(String userName, String password) {
        String vaultHost = App.getContext().getResources().getString(R.string.vault_host);
        VaultSecurityToken securityToken = new VaultSecurityToken();

        if (testDNS(vaultHost)) {
            // Holds the URL-encoded password that RequestTokenTask produced; it is sent as it is,
            // with no other transformation here.
            String password_md5 = password;

            String host = App.getContext().getResources().getString(R.string.vault_host);
            String path = App.getContext().getResources().getString(R.string.vault_token_path) + "/" + userName;

            String response = doPost("https://" + host + path, password_md5);
            if (ScUtils.isNonBlank(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject securityTokenJsonObject = jsonObject.getJSONObject("securityToken");
                    // userId is read only when a token is present, and a missing userId becomes 0.
                    if (securityTokenJsonObject != null) {
                        String token = getJsonString(securityTokenJsonObject, "token");
                        if (ScUtils.isNonBlank(token)) {
                            securityToken.setToken(token);
                            securityToken.setUserId(getJsonNumber(securityTokenJsonObject, "userId").intValue());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        return securityToken;
    }

    /**
     * Fetches one joint's details with the bearer token and maps the JSON jointDetail object into
     * a JointDetail. Any failure leaves the fields that were already set and returns the object
     * rather than null.
     */
    private JointDetail requestJointReport(String token, Integer jointId) {
        String vaultHost = App.getContext().getResources().getString(R.string.vault_host);
        JointDetail jointDetail = new JointDetail();

        if (testDNS(vaultHost)) {
            String host = App.getContext().getResources().getString(R.string.vault_host);
            String path = App.getContext().getResources().getString(R.string.vault_report_path) + "/" + jointId;

            String response = doGetRequest("https://" + host + path, token);
            if (ScUtils.isNonBlank(response)) {
                try {
                    JSONObject jsonJointDetail = new JSONObject(response);
                    JSONObject jointObject = jsonJointDetail.getJSONObject("jointDetail");
                    if (jointObject != null) {
                        // Numeric fields default to 0 when missing or not numbers, so jointNumber
                        // becomes "0" rather than null.
                        Integer id = getJsonNumber(jointObject, "id").intValue();
                        Integer jointNumber = getJsonNumber(jointObject, "jointNumber").intValue();

                        String operator = getJsonString(jointObject, "operatorId");
                        String machine = getJsonString(jointObject, "machineId");
                        String fusionSpec = getJsonString(jointObject, "fusionSpec");
                        String jobId = getJsonString(jointObject, "jobId");

                        jointDetail.setId(id);
                        jointDetail.setStrJointNumber(jointNumber.toString());
                        jointDetail.setOperatorId(operator);
                        jointDetail.setMachineId(machine);
                        jointDetail.setMachineModel(getJsonString(jointObject, "machineModel"));
                        jointDetail.setFusionSpec(fusionSpec);
                        jointDetail.setJobId(jobId);

                        // A missing latitude or longitude becomes 0, so BigDecimal.valueOf(0.0) is
                        // stored rather than null, which differs from listReports.
                        BigDecimal locLat = BigDecimal.valueOf(getJsonNumber(jointObject, "locLat").doubleValue());
                        BigDecimal locLon = BigDecimal.valueOf(getJsonNumber(jointObject, "locLon").doubleValue());
                        jointDetail.setLocLat(locLat);
                        jointDetail.setLocLon(locLon);

                        List<JointCoordinate> jointCoordinateList = new ArrayList();
                        // The server may send a single object or an array. A missing key throws
                        // JSONException and leaves the list empty, and an error partway through an
                        // array keeps the entries already added.
                        try {
                            if (jointObject.get("coordinates") instanceof JSONArray) {
                                JSONArray array = (JSONArray) jointObject.get("coordinates");
                                JSONObject coordinate;
                                for (int j = 0; array != null && j < array.length(); j++) {
                                    coordinate = (JSONObject) array.get(j);
                                    jointCoordinateList.add(getCoordinate(coordinate));
                                }
                            } else {
                                JSONObject coordinate = (JSONObject) jointObject.get("coordinates");
                                jointCoordinateList.add(getCoordinate(coordinate));
                            }
                        } catch (JSONException e) {
                        }
                        // Sorted with JointCoordinateComparator before it is stored; notes below
                        // are sorted the same way with their own comparator.
                        Collections.sort(jointCoordinateList, new JointCoordinateComparator());
                        jointDetail.setCoordinates(jointCoordinateList);

                        String dateLocStr = getJsonString(jointObject, "fusionDate");
                        Date fusionDate = null;
                        try {
                            // A missing or unparseable date leaves fusionDate null; the stack
                            // trace is printed and mapping continues.
                            fusionDate = dateWithZoneFormat.parse(dateLocStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        jointDetail.setFusionDate(fusionDate);

                        List<JointNote> jointNoteList = new ArrayList();
                        // Same single-or-array handling as coordinates; each entry is mapped by
                        // getNote.
                        try {
                            if (jointObject.get("notes") instanceof JSONArray) {
                                JSONArray array = (JSONArray) jointObject.get("notes");
                                JSONObject note;
                                for (int j = 0; array != null && j < array.length(); j++) {
                                    note = (JSONObject) array.get(j);
                                    jointNoteList.add(getNote(note));
                                }
                            } else {
                                JSONObject note = (JSONObject) jointObject.get("notes");
                                jointNoteList.add(getNote(note));
                            }
                        } catch (JSONException e) {
                        }
                        Collections.sort(jointNoteList, new JointNoteComparator());
                        jointDetail.setNotes(jointNoteList);


                        List<ReportPicture> reportPictureList = new ArrayList();
                        // Pictures take the single-or-array handling too but are not sorted, so
                        // picIds keep the server's order.
                        try {
                            if (jointObject.get("pictures") instanceof JSONArray) {
                                JSONArray array = (JSONArray) jointObject.get("pictures");
                                JSONObject note;
                                for (int j = 0; array != null && j < array.length(); j++) {
                                    note = (JSONObject) array.get(j);
                                    reportPictureList.add(getPicture(note));
                                }
                            } else {
                                JSONObject note = (JSONObject) jointObject.get("pictures");
                                reportPictureList.add(getPicture(note));
                            }
                        } catch (JSONException e) {
                        }
                        jointDetail.setPictures(reportPictureList);

                        // Collects each picture's id in list order; an id read as missing is 0.
                        List<Integer> picIds = new ArrayList<Integer>();
                        for (ReportPicture reportPicture : reportPictureList) {
                            picIds.add(reportPicture.getId());
                        }
                        jointDetail.setPicIds(picIds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return jointDetail;
    }

    /**
     * Maps one note object. Server line breaks written as "<br/>" become newlines, and a note that
     * is blank after trimming is left unset rather than stored as empty text.
     */
    private JointNote getNote(JSONObject object) {
        JointNote jointNote = new JointNote();

        Integer id = getJsonNumber(object, "id").intValue();
        Integer jointId = getJsonNumber(object, "jointId").intValue();
        String note = getJsonString(object, "note");
        String dateLocStr = getJsonString(object, "create");

        if (ScUtils.isNonBlank(note)) {
            note = note.replaceAll("<br/>", "\n");
            note = note.trim();
        }
        if (ScUtils.isNonBlank(note)) {
            jointNote.setNote(note);
        }

        // A missing or unparseable create time leaves create null; no exception is raised to the
        // caller.
        Date create = null;
        try {
            create = dateWithZoneFormat.parse(dateLocStr);
        } catch (Exception e) {
        }
        jointNote.setId(id);
        jointNote.setJointId(jointId);
        jointNote.setCreate(create);
        return jointNote;
    }

    /**
     * Keeps the server's latitude and longitude text as given and, when both are non-blank, also
     * derives decimal values. Both strings go through ScUtils.convertLatitudeToSeconds and then
     * Location.convert; any failure leaves the decimal fields unset while the strings stay.
     */
    private JointCoordinate getCoordinate(JSONObject object) {
        JointCoordinate jointCoordinate = new JointCoordinate();
        String latLocStr = getJsonString(object, "latitude");
        String lonLocStr = getJsonString(object, "longitude");

        jointCoordinate.setLatString(latLocStr);
        jointCoordinate.setLonString(lonLocStr);

        if (ScUtils.isNonBlank(latLocStr) && ScUtils.isNonBlank(lonLocStr)) {
            try {
                String secondLatStr = ScUtils.convertLatitudeToSeconds(latLocStr);
                String secondLonStr = ScUtils.convertLatitudeToSeconds(lonLocStr);
                double secondLat = Location.convert(secondLatStr);
                double secondLon = Location.convert(secondLonStr);
                BigDecimal bigDecLat = BigDecimal.valueOf(secondLat);
                BigDecimal bigDecLon = BigDecimal.valueOf(secondLon);
                jointCoordinate.setLocLat(bigDecLat);
                jointCoordinate.setLocLon(bigDecLon);
            } catch (Exception e) {
            }
        }

        return jointCoordinate;
    }

    /**
     * Maps a picture object to its id and description. The description gets the same
     * "<br/>"-to-newline and trim handling as notes, and a blank one stays unset.
     */
    private ReportPicture getPicture(JSONObject object) {
        ReportPicture reportPicture = new ReportPicture();

        Integer id = getJsonNumber(object, "id").intValue();
        String description = getJsonString(object, "description");

        if (ScUtils.isNonBlank(description)) {
            description = description.replaceAll("<br/>", "\n");
            description = description.trim();
        }
        if (ScUtils.isNonBlank(description)) {
            reportPicture.setDescription(description);
        }

        reportPicture.setId(id);

        return reportPicture;
    }


    /**
     * Fetches a joint's pictures endpoint and reads the same jointDetail header fields as
     * requestJointReport. Notes are read only as text, and coordinates and pictures are not read.
     */
    private JointDetail requestJointPicture(String token, Integer jointId) {
        String vaultHost = App.getContext().getResources().getString(R.string.vault_host);
        JointDetail jointDetail = new JointDetail();

        if (testDNS(vaultHost)) {
            String host = App.getContext().getResources().getString(R.string.vault_host);
            String path = App.getContext().getResources().getString(R.string.vault_picture_path) + "/joint/" + jointId;

            String response = doGetRequest("https://" + host + path, token);
            if (ScUtils.isNonBlank(response)) {
                try {
                    JSONObject jsonJointDetail = new JSONObject(response);
                    JSONObject jointObject = jsonJointDetail.getJSONObject("jointDetail");
                    if (jointObject != null) {
                        Integer id = getJsonNumber(jointObject, "id").intValue();
                        Integer jointNumber = getJsonNumber(jointObject, "jointNumber").intValue();
                        String operator = getJsonString(jointObject, "operatorId");
                        String machine = getJsonString(jointObject, "machineId");
                        String fusionSpec = getJsonString(jointObject, "fusionSpec");
                        String jobId = getJsonString(jointObject, "jobId");

                        jointDetail.setId(id);
                        jointDetail.setStrJointNumber(jointNumber.toString());
                        jointDetail.setOperatorId(operator);
                        jointDetail.setMachineId(machine);
                        jointDetail.setMachineModel(getJsonString(jointObject, "machineModel"));
                        jointDetail.setFusionSpec(fusionSpec);
                        jointDetail.setJobId(jobId);

                        BigDecimal locLat = BigDecimal.valueOf(getJsonNumber(jointObject, "locLat").doubleValue());
                        BigDecimal locLon = BigDecimal.valueOf(getJsonNumber(jointObject, "locLon").doubleValue());
                        jointDetail.setLocLat(locLat);
                        jointDetail.setLocLon(locLon);

                        String dateLocStr = getJsonString(jointObject, "fusionDate");
                        Date fusionDate = null;
                        try {
                            fusionDate = dateWithZoneFormat.parse(dateLocStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        jointDetail.setFusionDate(fusionDate);

                        // Notes are cast straight to an array. A single object or a missing key
                        // throws, the outer catch takes it, and the header fields set above stay
                        // while the notes stay unset.
                        JSONArray notes = (JSONArray) jointObject.get("notes");
                        List<JointNote> jointNoteList = new ArrayList<JointNote>();
                        JSONObject noteObj;
                        for (int j = 0; notes != null && j < notes.length(); j++) {
                            noteObj = (JSONObject) notes.get(j);
                            String note = getJsonString(noteObj, "note");
                            if (ScUtils.isNonBlank(note)) {
                                note = note.replaceAll("<br/>", "\n");
                                note = note.trim();
                            }

                            // Only notes that are non-blank after the "<br/>" replacement and
                            // trimming are kept, and each keeps just its text with no id, joint id
                            // or date.
                            if (ScUtils.isNonBlank(note)) {
                                JointNote jointNote = new JointNote();
                                jointNote.setNote(note);
                                jointNoteList.add(jointNote);
                            }
                        }
                        jointDetail.setNotes(jointNoteList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return jointDetail;
    }

    /**
     * Posts an id range to the joint list path with limit=20 and maps each jointOneSubset entry.
     * On any failure it returns the entries read so far, or an empty list.
     */
    private ArrayList<VaultJointDetail> listReports(String token, Integer fromId, Integer toId) {
        String vaultHost = App.getContext().getResources().getString(R.string.vault_host);
        ArrayList<VaultJointDetail> vaultJointDetailList = new ArrayList<>();

        if (testDNS(vaultHost)) {
            String response = doPostJson("https://" + App.getContext().getResources().getString(R.string.vault_host)
                            + App.getContext().getResources().getString(R.string.vault_jlist_path) + "?limit=20",
                    "{jointSubset: {fromId:" + fromId + ",toId:" + toId + "}}", token, null);
            if (ScUtils.isNonBlank(response)) {
                try {
                    JSONObject jsonJointDetail = new JSONObject(response);
                    JSONArray jointOneSubset = jsonJointDetail.getJSONArray("jointOneSubset");
                    if (jointOneSubset != null) {
                        for (int i = 0; i < jointOneSubset.length(); i++) {
                            VaultJointDetail vaultJointDetail = new VaultJointDetail();
                            JSONObject jointObject = jointOneSubset.getJSONObject(i);

                            Integer id = getJsonNumber(jointObject, "id").intValue();
                            Integer jointNumber = getJsonNumber(jointObject, "jointNumber").intValue();
                            Integer ownerId = getJsonNumber(jointObject, "ownerId").intValue();
                            String dateStr = getJsonString(jointObject, "fusionDate");
                            String modifiedStr = getJsonString(jointObject, "lastUpdate");
                            String ownerAccountName = getJsonString(jointObject, "ownerAccountName");
                            String jobId = getJsonString(jointObject, "jobId");
                            String operatorId = getJsonString(jointObject, "operatorId");
                            String machineId = getJsonString(jointObject, "machineId");
                            Date fusionDate = null;
                            Date lastUpdate = null;
                            // Unparseable or missing dates become null for that entry alone and do
                            // not stop the loop.
                            try {
                                fusionDate = dateWithZoneFormat.parse(dateStr);
                            } catch (Exception e) {
                                fusionDate = null;
                            }
                            try {
                                lastUpdate = dateWithZoneFormat.parse(modifiedStr);
                            } catch (Exception e) {
                                lastUpdate = null;
                            }

                            BigDecimal locationLat = null;
                            // getDouble throws when the key is missing or not numeric, so the
                            // location stays null here instead of the 0 that getJsonNumber would
                            // give.
                            try {
                                locationLat = BigDecimal.valueOf(jointObject.getDouble("locLat"));
                            } catch (JSONException e) {
                            }
                            BigDecimal locationLon = null;
                            try {
                                locationLon = BigDecimal.valueOf(jointObject.getDouble("locLon"));
                            } catch (JSONException e) {

                            }

                            vaultJointDetail.setId(id);
                            vaultJointDetail.setJointNumber(jointNumber);
                            vaultJointDetail.setLocLat(locationLat);
                            vaultJointDetail.setLocLon(locationLon);
                            vaultJointDetail.setFusionDate(fusionDate);
                            vaultJointDetail.setLastUpdate(lastUpdate);
                            vaultJointDetail.setOwnerId(ownerId);
                            vaultJointDetail.setOwnerAccountName(ownerAccountName);
                            vaultJointDetail.setJobId(jobId);
                            vaultJointDetail.setOperatorId(operatorId);
                            vaultJointDetail.setMachineId(machineId);

                            vaultJointDetailList.add(vaultJointDetail);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        return vaultJointDetailList;
    }

    /**
     * Sends a coordinate with PUT to the GPS path followed by "/<jointId>". It returns "" when the
     * host check fails, the raw reply when that cannot be parsed, or "<accepted>: <lat> <lon>"
     * built from the coordinate the server echoes back.
     */
    private String addCoordinate(String jointId, String locLat, String locLon, String token) {
        String returnString = "";

        if (testDNS(App.getContext().getResources().getString(R.string.vault_host))) {
            String url =
                    "https://" + App.getContext().getResources().getString(R.string.vault_host) +
                            App.getContext().getResources().getString(R.string.vault_gps_path) +
                            "/" + jointId;

            // Built by concatenation with the values inside double quotes; addLocation escapes
            // quotes in them beforehand.
            String jsonString = "{jointCoordinate: {latitude: \"";
            jsonString += locLat;
            jsonString += "\", longitude: \"";
            jsonString += locLon;
            jsonString += "\"}}";

            returnString = doPutJson(url, jsonString, token);

            if (ScUtils.isNonBlank(returnString)) {
                try {
                    JSONObject jsonObject = new JSONObject(returnString);
                    JSONObject coordinateObject = jsonObject.getJSONObject("jointCoordinate");
                    if (coordinateObject != null) {
                        String latitude = coordinateObject.getString("latitude");
                        String longitude = coordinateObject.getString("longitude");
                        returnString = App.getContext().getResources().getString(R.string.accepted) + ": " + latitude + " " + longitude;
                    }
                } catch (Exception e) {
                }
            }
        }
        return returnString;
    }

    /**
     * Sends a note with PUT to the note path. It returns "" when the host check fails, the
     * accepted text when the reply contains "jointNote", and otherwise the raw reply.
     */
    private String addNote(Integer jointId, String note, Long create, String token) {
        String returnString = "";

        if (testDNS(App.getContext().getResources().getString(R.string.vault_host))) {
            String url =
                    "https://" + App.getContext().getResources().getString(R.string.vault_host) +
                            App.getContext().getResources().getString(R.string.vault_note_path);

            JointNote jointNote = new JointNote();
            // The creation millis are added to the note text after the "~dl6time~" marker and also
            // set as the note's Date, so the server gets the time both ways.
            jointNote.setNote(note + "~dl6time~" + create.toString());
            jointNote.setJointId(jointId);
            jointNote.setCreate(new Date(create));

            String jsonString = null;
            try {
                jsonString = "{\"jointNote\":";
                jsonString += jointNote.getJson();
                jsonString += "}";
            } catch (Exception e) {
            }

            returnString = doPutJson(url, jsonString, token);

            if (ScUtils.isNonBlank(returnString) && returnString.contains("jointNote")) {
                returnString = App.getContext().getResources().getString(R.string.accepted);
            }
        }

        return returnString;
    }

    /**
     * Sends a Base64 JPEG as a jointImage JSON object with PUT to the completion-photo path
     * followed by "/<jointId>". It returns the raw reply, or "" when the host check fails.
     */
    private String addPhoto(String jointId, String image, String description, String token) {
        String returnString = "";

        if (testDNS(App.getContext().getResources().getString(R.string.vault_host))) {
            String url =
                    "https://" + App.getContext().getResources().getString(R.string.vault_host) +
                            App.getContext().getResources().getString(R.string.vault_cphoto_path) +
                            "/" + jointId;

            // Example: joint "42" at millis 1234567 gives "image_42_1234567.jpg", so each upload
            // gets a different name.
            String imageName = "image_" + jointId + "_"
                    + Long.valueOf(Calendar.getInstance().getTime().getTime()).toString()
                    + ".jpg";

            // Escape the user supplied description for use inside a JSON string
            String escapedDescription = description;
            if (description != null) {
                // JSONObject.quote escapes and wraps the text in quotes, and the substring drops
                // that outer pair. For example, He said "hi" becomes He said \"hi\" before it is
                // placed between the body's own quotes.
                String quoted = JSONObject.quote(description);
                escapedDescription = quoted.substring(1, quoted.length() - 1);
            }

            String jsonString = "{jointImage: {name: \"";
            jsonString += imageName;
            jsonString += "\", description: \"";
            jsonString += escapedDescription;
            jsonString += "\", encodedImage: \"";
            jsonString += image;
            jsonString += "\"}}";

            returnString = doPutJson(url, jsonString, token);
        }
        return returnString;
    }

    /**
     * Returns null when the key is missing or its value is not a String, such as a number or JSON
     * null, instead of converting it.
     */
    private String getJsonString(JSONObject jsonObject, String key) {
        String stringVal = null;
        try {
            stringVal = (String) jsonObject.get(key);
        } catch (Exception e) {
        }
        return stringVal;
    }

    /**
     * Returns 0 when the key is missing or the value is not a Number, including JSON null, so
     * callers can call intValue or doubleValue without a null check.
     */
    private Number getJsonNumber(JSONObject jsonObject, String key) {
        Number numberVal = 0;
        try {
            numberVal = (Number) jsonObject.get(key);
        } catch (Exception e) {
        }
        return numberVal != null ? numberVal : 0;
    }

    /**
     * Returns false when the key is missing or its value is not a Boolean.
     */
    private Boolean getJsonBoolean(JSONObject jsonObject, String key) {
        Boolean booleanVal = false;
        try {
            booleanVal = (Boolean) jsonObject.get(key);
        } catch (Exception e) {
        }
        return booleanVal;
    }

    /**
     * Serializes the report with Gson using AnnotationExclusionStrategy. serializeNulls writes
     * null fields as JSON null instead of leaving them out.
     */
    protected String serializeReport(JointReport jointReport) {
        String json = null;
        GsonBuilder builder = new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy());
        builder.serializeNulls();
        Gson gson = builder.create();
        json = gson.toJson(jointReport);
        return json;
    }

    /**
     * Runs the credential check off the UI thread; it expects exactly two arguments, user name
     * then password, and treats any other count as missing credentials.
     */
    private class VerifyCredentialsTask extends AsyncTask<String, Void, VaultCredentialsResponse> {

        @Override
        protected VaultCredentialsResponse doInBackground(String... args) {
            VaultCredentialsResponse vaultCredentialsResponse;
            String password;
            String userName;

            if (args.length == 2) {
                userName = args[0];
                password = args[1];
            } else {
                userName = null;
                password = null;
            }

            // Missing credentials also clear the stored DL features, so a later check has nothing
            // stale to write back.
            if (userName == null || password == null) {
                vaultCredentialsResponse = new VaultCredentialsResponse();
                vaultCredentialsResponse.setVerified(false);
                vaultCredentialsResponse.setMessage(App.getContext().getString(R.string.user_pass_required));
                AppPrefs.setDlFeatures(null);
            } else {
                String errMessage = "";

                try {
                    // Encoding is needed because the values are put into a URL query string. If
                    // both encodings fail, the password message is the one kept.
                    userName = URLEncoder.encode(userName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    errMessage = App.getContext().getString(R.string.user_name_invalid_characters);
                }

                try {
                    password = URLEncoder.encode(password, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    errMessage = App.getContext().getString(R.string.password_invalid_characters);
                }

                // Only an empty error message leads to the network call; otherwise a rejected
                // response is built and the stored features are cleared.
                if (ScUtils.isBlank(errMessage)) {
                    vaultCredentialsResponse = verifyVaultCredentials(userName, password);
                } else {
                    vaultCredentialsResponse = new VaultCredentialsResponse();
                    vaultCredentialsResponse.setVerified(false);
                    vaultCredentialsResponse.setMessage(errMessage);
                    AppPrefs.setDlFeatures(null);
                }
            }

            return vaultCredentialsResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (asyncTaskUpdateDelegate != null) {
                VaultCredentialsResponse vaultCredentialsResponse = new VaultCredentialsResponse();
                vaultCredentialsResponse.setVerified(false);
                vaultCredentialsResponse.setMessage(App.getContext().getString(R.string.contacting_vault));
                asyncTaskUpdateDelegate.onTaskUpdated(vaultCredentialsResponse);
            }
        }

        @Override
        protected void onPostExecute(VaultCredentialsResponse vaultCredentialsResponse) {
            if (asyncTaskDelegate != null) {
                asyncTaskDelegate.onTaskCompleted(vaultCredentialsResponse);
            }

            try {
                Intent intent = new Intent();
                intent.setAction(VAULT_STATUS_UPDATE);
                App.getContext().sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Gets a security token off the UI thread. Wrong argument counts, a null value or an encoding
     * failure return an empty token without any request.
     */
    private class RequestTokenTask extends AsyncTask<String, Void, VaultSecurityToken> {

        @Override
        protected VaultSecurityToken doInBackground(String... args) {
            VaultSecurityToken vaultSecurityToken;
            String userName;
            String password;
            String errMessage;

            if (args.length == 2) {
                errMessage = "";
                userName = args[0];
                password = args[1];
                if (userName != null) {
                    try {
                        // The user name forms a path segment, so the "+" that URLEncoder gives for
                        // a space becomes "%20": "jo smith" turns into "jo+smith" and then
                        // "jo%20smith". A literal plus is already "%2B" and stays as it is.
                        userName = URLEncoder.encode(userName, "UTF-8");
                        userName = userName.replaceAll(" ", "%20");
                        userName = userName.replaceAll("\\+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        errMessage = App.getContext().getString(R.string.user_name_invalid_characters);
                    }
                } else {
                    errMessage = App.getContext().getString(R.string.user_pass_required);
                }

                if (password != null) {
                    try {
                        password = URLEncoder.encode(password, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        errMessage = App.getContext().getString(R.string.password_invalid_characters);
                    }
                } else {
                    errMessage = App.getContext().getString(R.string.user_pass_required);
                }

                // The last error found wins, so a null password after a bad user name reports the
                // required-credentials message; either way, an empty token is returned.
                if (ScUtils.isBlank(errMessage)) {
                    vaultSecurityToken = requestToken(userName, password);
                } else {
                    vaultSecurityToken = new VaultSecurityToken();
                }
            } else {
                vaultSecurityToken = new VaultSecurityToken();
            }

            return vaultSecurityToken;
        }

        @Override
        protected void onPostExecute(VaultSecurityToken vaultSecurityToken) {
            if (asyncTaskDelegate != null) {
                asyncTaskDelegate.onTaskCompleted(vaultSecurityToken);
            }
            try {
                Intent intent = new Intent();
                intent.setAction(VAULT_STATUS_UPDATE);
                App.getContext().sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Expects a token and a decimal joint id; any other argument count yields an empty JointDetail
     * without a request.
     */
    private class GetReportTask extends AsyncTask<String, Void, JointDetail> {

        @Override
        protected JointDetail doInBackground(String... args) {
            JointDetail jointDetail;
            String token;
            Integer jointId;
            if (args.length == 2) {
                token = args[0];
                jointId = Integer.valueOf(args[1]);
                jointDetail = requestJointReport(token, jointId);
            } else {
                jointDetail = new JointDetail();
            }
            return jointDetail;
        }

        @Override
        protected void onPostExecute(JointDetail jointDetail) {
            if (asyncTaskDelegate != null) {
                asyncTaskDelegate.onTaskCompleted(jointDetail);
            }
            try {
                Intent intent = new Intent();
                intent.setAction(VAULT_STATUS_UPDATE);
                App.getContext().sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uploads diagnostics off the UI thread. Only the first file passed is used, so the result
     * list always has one entry, which can be null when that file was null.
     */
    private class PostDiagnosticsTask extends AsyncTask<File, Void, ArrayList<VaultDiagnosticsResponse>> {

        @Override
        protected ArrayList<VaultDiagnosticsResponse> doInBackground(File... diagsFile) {
            File file;
            List<File> diagsFiles = new ArrayList();
            ArrayList<VaultDiagnosticsResponse> responses = new ArrayList<>();
            diagsFiles.add(diagsFile[0]);
            Iterator<File> iterator = diagsFiles.iterator();
            while (iterator.hasNext()) {
                file = iterator.next();
                VaultDiagnosticsResponse uploadResponse = sendDiagsToVault(file);
                responses.add(uploadResponse);
            }
            return responses;
        }

        @Override
        protected void onPostExecute(ArrayList<VaultDiagnosticsResponse> responses) {
            // Each response goes to the delegate separately; no status broadcast is sent for
            // diagnostics.
            for (VaultDiagnosticsResponse vaultResponse : responses) {
                if (asyncTaskDelegate != null) {
                    asyncTaskDelegate.onTaskCompleted(vaultResponse);
                }
            }
        }
    }

    /**
     * Same one-file pattern as PostDiagnosticsTask; it is started from
     * PostJointReportTask.onPostExecute after a CAN log zip is built.
     */
    private class PostCanlogTask extends AsyncTask<File, Void, ArrayList<VaultCanlogResponse>> {

        @Override
        protected ArrayList<VaultCanlogResponse> doInBackground(File... canlogFile) {
            File file;
            List<File> canlogFiles = new ArrayList();
            ArrayList<VaultCanlogResponse> responses = new ArrayList<>();
            canlogFiles.add(canlogFile[0]);
            Iterator<File> iterator = canlogFiles.iterator();
            while (iterator.hasNext()) {
                file = iterator.next();
                VaultCanlogResponse uploadResponse = sendCanlogToVault(file);
                responses.add(uploadResponse);
            }
            return responses;
        }

        @Override
        protected void onPostExecute(ArrayList<VaultCanlogResponse> responses) {
            for (VaultCanlogResponse vaultResponse : responses) {
                if (asyncTaskDelegate != null) {
                    asyncTaskDelegate.onTaskCompleted(vaultResponse);
                }
            }
        }
    }

    /**
     * Unpacks the token and id range that listJointReports packed into one string, then lists
     * reports; any other argument count yields an empty list.
     */
    private class ListJointReportsTask extends AsyncTask<String, Void, ArrayList<VaultJointDetail>> {

        @Override
        protected ArrayList<VaultJointDetail> doInBackground(String... args) {
            ArrayList<VaultJointDetail> value;
            String token = null;
            Integer fromId = 0;
            Integer toId = Integer.MAX_VALUE;
            if (args.length == 1) {
                String combined = args[0];
                if (combined != null && combined.contains(FROM_TAG) && combined.contains(TO_TAG)) {
                    // For "abc:^:0:~:2147483647" the token is "abc", fromId is the text between
                    // index 6 and the ":~:" at 7, which is "0", and toId is everything after index
                    // 10. The token ends at the first ":^:".
                    int fromIdStart = combined.indexOf(FROM_TAG);
                    int toIdStart = combined.indexOf(TO_TAG);
                    int tokenEnd = combined.indexOf(FROM_TAG);

                    token = combined.substring(0, tokenEnd);
                    String fromIdStr = combined.substring(fromIdStart + 3, toIdStart);
                    String toIdStr = combined.substring(toIdStart + 3);

                    if (ScUtils.isNonBlank(fromIdStr)) {
                        try {
                            fromId = Integer.valueOf(fromIdStr);
                        } catch (NumberFormatException e) {
                        }
                    }
                    if (ScUtils.isNonBlank(toIdStr)) {
                        try {
                            toId = Integer.valueOf(toIdStr);
                        } catch (NumberFormatException e) {
                        }
                    }
                }

                // Without both tags the token stays null and the default range is used, so the
                // request goes out with a null token.
                value = listReports(token, fromId, toId);
            } else {
                value = new ArrayList<>();
            }
            return value;
        }

        @Override
        protected void onPostExecute(ArrayList<VaultJointDetail> reportDetailList) {
            if (asyncTaskDelegate != null) {
                asyncTaskDelegate.onTaskCompleted(reportDetailList);
            }
            try {
                Intent intent = new Intent();
                intent.setAction(VAULT_STATUS_UPDATE);
                App.getContext().sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes no arguments; it returns the firmware list, empty on any failure, and then broadcasts
     * a status update.
     */
    private class RequestFirmwareTask extends AsyncTask<String, Void, List<EcuFirmware>> {

        @Override
        protected List<EcuFirmware> doInBackground(String... args) {
            List<EcuFirmware> value = requestFirmwareList();
            return value;
        }

        @Override
        protected void onPostExecute(List<EcuFirmware> firmwareList) {
            if (asyncTaskDelegate != null) {
                asyncTaskDelegate.onTaskCompleted(firmwareList);
            }
            try {
                Intent intent = new Intent();
                intent.setAction(VAULT_STATUS_UPDATE);
                App.getContext().sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Expects the joint id, the escaped latitude and longitude text, and the token, in that order;
     * with another count it returns "" without a request.
     */
    private class AddCoordinateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String value;
            String jointId;
            String locLat;
            String locLon;
            String token;
            if (args.length == 4) {
                jointId = args[0];
                locLat = args[1];
                locLon = args[2];
                token = args[3];
                value = addCoordinate(jointId, locLat, locLon, token);
            } else {
                value = "";
            }
            return value;
        }

        @Override
        protected void onPostExecute(String response) {
            if (asyncTaskDelegate != null) {
                asyncTaskDelegate.onTaskCompleted(response);
            }
            try {
                Intent intent = new Intent();
                intent.setAction(VAULT_STATUS_UPDATE);
                App.getContext().sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Expects joint id, note, creation millis and token, all as strings; the id and millis are
     * parsed back to numbers before addNote is called.
     */
    private class AddNoteTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String value;
            String jointId;
            String note;
            String create;
            String token;
            if (args.length == 4) {
                jointId = args[0];
                note = args[1];
                create = args[2];
                token = args[3];
                value = addNote(Integer.valueOf(jointId), note, Long.valueOf(create), token);
            } else {
                value = "";
            }
            return value;
        }

        @Override
        protected void onPostExecute(String response) {
            if (asyncTaskDelegate != null) {
                asyncTaskDelegate.onTaskCompleted(response);
            }
            try {
                Intent intent = new Intent();
                intent.setAction(VAULT_STATUS_UPDATE);
                App.getContext().sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Expects joint id, Base64 image, description and token; it hands back addPhoto's raw reply or
     * "".
     */
    private class AddCompletionPhotoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String value;
            String jointId;
            String image;
            String description;
            String token;
            if (args.length == 4) {
                jointId = args[0];
                image = args[1];
                description = args[2];
                token = args[3];
                value = addPhoto(jointId, image, description, token);
            } else {
                value = "";
            }
            return value;
        }

        @Override
        protected void onPostExecute(String response) {
            if (asyncTaskDelegate != null) {
                asyncTaskDelegate.onTaskCompleted(response);
            }
            try {
                Intent intent = new Intent();
                intent.setAction(VAULT_STATUS_UPDATE);
                App.getContext().sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uploads joint reports and then updates their stored state. With no argument it sends every
     * unsent report; with arguments it sends only the first one, reloaded by id so that the stored
     * copy is the one sent.
     */
    protected class PostJointReportTask extends AsyncTask<JointReport, Void, ArrayList<VaultReportResponse>> {

        @Override
        protected ArrayList<VaultReportResponse> doInBackground(JointReport... jointReport) {
            JointReport report;
            int length = jointReport.length;
            ArrayList<VaultReportResponse> reportResponses = new ArrayList<>();
            List<Integer> reportIds = new ArrayList<>();
            // An empty varargs array is how onTaskCompleted asks for all unsent reports.
            if (length == 0) {
                reportIds = JointReportService.listUnsentReportIds();
            } else {
                reportIds.add(jointReport[0].getId());
            }
            for (Integer reportId : reportIds) {
                report = JointReportService.findById(reportId);
                if (report != null) {
                    // The attempt time is saved before sending, so it is recorded even when export
                    // or upload fails.
                    report.setVaultLastAttempt(Calendar.getInstance().getTime().getTime());
                    JointReportService.save(report);
                    if (sendMethod.equals("file")) {
                        ExportReportResult exportReportResult = null;
                        String exportError = null;
                        File file;
                        // The export goes to the app cache directory, which is created if it is
                        // missing; a failure there becomes an export-not-successful message.
                        File cacheDirectory = App.getContext().getCacheDir();
                        if (!cacheDirectory.exists()) {
                            try {
                                cacheDirectory.mkdir();
                            } catch (Exception e) {
                                exportError = App.getContext().getString(R.string.export_not_successful);
                            }
                        }
                        if (exportError == null) {
                            try {
                                exportReportResult = ExportReportsService.exportReport(report, cacheDirectory);
                            } catch (ExportException e) {
                                exportError = e.getMessage();
                            }
                        }
                        // Three outcomes: an export error gives a rejected response with that
                        // message; an accepted export is uploaded; otherwise a rejected response
                        // carries the export's own message, if there is one. Each response keeps
                        // the "id:createTime" objectId.
                        if (exportError != null) {
                            VaultReportResponse reportResponse = new VaultReportResponse();
                            reportResponse.setAccepted(false);
                            reportResponse.setObjectId(report.getId().toString() + ":" + report.getCreateTime().toString());
                            reportResponse.setMessage(exportError);
                            reportResponses.add(reportResponse);
                        } else if (exportReportResult != null
                                && exportReportResult.getAccepted() != null
                                && !exportReportResult.getAccepted().equals(Boolean.FALSE)) {
                            file = exportReportResult.getExportedFile();
                            reportResponses.add(sendReportToVault(report, file));
                            try {
                                // The exported file is deleted once the upload returns, whatever
                                // its result; a failed delete is ignored.
                                file.delete();
                            } catch (Exception e) {
                            }
                        } else {
                            VaultReportResponse reportResponse = new VaultReportResponse();
                            reportResponse.setAccepted(false);
                            reportResponse.setObjectId(report.getId().toString() + ":" + report.getCreateTime().toString());
                            if (exportReportResult != null) {
                                reportResponse.setMessage(exportReportResult.getMessage());
                            }
                            reportResponses.add(reportResponse);
                        }
                    } else {
                        // JSON path: loads every related record for the joint from its service and
                        // attaches it to the report, so that one serialized object carries the
                        // whole joint.
                        List<com.renviren.datalogger6.model.data.dao.JointNote> reportNotes = null;
                        List<com.renviren.datalogger6.model.data.dao.JointCoordinate> reportCoordinates = null;
                        JointFitting jointFitting = null;
                        JointIseries jointIseries = null;
                        JointElectrofusion jointElectrofusion = null;
                        JointEfFitting jointEfFitting = null;
                        JointEfTrace jointEfTrace = null;
                        JointPipeSize jointPipeSize = null;
                        JointSecondaryPipeSize jointSecondaryPipeSize = null;
                        JointInnerPipeSize jointInnerPipeSize = null;
                        JointEfWeldLog jointEfWeldLog = null;
                        List<JointEfWeldDataPoint> efWeldDataPointList = null;
                        List<JointSetupPhoto> setupPhotoList = null;
                        List<JointCompletionPhoto> completionPhotoList = null;
                        JointOperator jointOperator = JointOperatorService.findByJointId(report.getId());
                        JointMachine jointMachine = JointMachineService.findByJointId(report.getId());

                        reportNotes = JointNoteService.listAllForJoint(report.getId());
                        reportCoordinates = JointCoordinateService.listAllForJoint(report.getId());
                        jointFitting = JointFittingService.findByJointId(report.getId());
                        jointIseries = JointIseriesService.findByJointId(report.getId());
                        jointElectrofusion = JointElectrofusionService.findByJointId(report.getId());
                        jointEfFitting = JointEfFittingService.findByJointId(report.getId());
                        jointEfTrace = JointEfTraceService.findByJointId(report.getId());
                        jointPipeSize = JointPipeSizeService.findByJointId(report.getId());
                        jointSecondaryPipeSize = JointSecondaryPipeSizeService.findByJointId(report.getId());
                        jointInnerPipeSize = JointInnerPipeSizeService.findByJointId(report.getId());
                        jointEfWeldLog = JointEfWeldLogService.findByJointId(report.getId());
                        efWeldDataPointList = JointEfWeldDataPointService.listAllForJoint(report.getId());
                        setupPhotoList = JointSetupPhotoService.listAllForJoint(report.getId());
                        completionPhotoList = JointCompletionPhotoService.listAllForJoint(report.getId());
                        report.setNotes(reportNotes);
                        report.setCoordinates(reportCoordinates);
                        report.setJointFitting(jointFitting);
                        report.setJointPipeSize(jointPipeSize);
                        report.setJointSecondaryPipeSize(jointSecondaryPipeSize);
                        report.setJointInnerPipeSize(jointInnerPipeSize);
                        report.setJointIseries(jointIseries);
                        report.setJointElectrofusion(jointElectrofusion);
                        report.setJointEfFitting(jointEfFitting);
                        report.setJointEfTrace(jointEfTrace);
                        report.setJointOperator(jointOperator);
                        report.setJointMachine(jointMachine);
                        report.setSetupPhotoList(setupPhotoList);
                        report.setCompletionPhotoList(completionPhotoList);
                        report.setJointEfWeldLog(jointEfWeldLog);
                        report.setEfWeldDataPointList(efWeldDataPointList);
                        // Pressure test data is loaded only for reports whose process type is
                        // "PTEST".
                        if (report.getProcessType().equals("PTEST")) {
                            report.setJointPressureTest(JointPressureTestService.findByJointId(report.getId()));
                        }
                        String json = serializeReport(report);
                        reportResponses.add(sendReportToVault(report, json));
                    }
                }
            }
            return reportResponses;
        }

        @Override
        protected void onPostExecute(ArrayList<VaultReportResponse> responses) {

            for (VaultReportResponse vaultReportResponse : responses) {
                String objectId = vaultReportResponse.getObjectId();
                // The id is the text before the first colon and the create time the text after it;
                // colonPosition >= 1 rejects an empty id.
                if (ScUtils.isNonBlank(objectId) && objectId.contains(":")) {
                    int colonPosition = objectId.indexOf(":");
                    if (colonPosition >= 1) {
                        String idStr = objectId.substring(0, colonPosition);
                        String lastUpdate = objectId.substring(colonPosition + 1);
                        Integer id = null;
                        try {
                            id = Integer.valueOf(idStr);
                        } catch (NumberFormatException e) {
                        }
                        if (id != null && id > 0) {
                            Long vaultTime = Calendar.getInstance().getTime().getTime();
                            String jointId = vaultReportResponse.getJointId();
                            try {
                                String logMessage = vaultReportResponse.getMessage();
                                // A blank message on an accepted report becomes the accepted text,
                                // with the vault reference added when a joint id came back.
                                if (logMessage == null) {
                                    logMessage = "";
                                }
                                logMessage = logMessage.trim();
                                if (ScUtils.isBlank(logMessage) && vaultReportResponse.getAccepted() != null
                                        && vaultReportResponse.getAccepted().equals(Boolean.TRUE)) {
                                    logMessage = App.getContext().getString(R.string.accepted);
                                    if (ScUtils.isNonBlank(jointId)) {
                                        logMessage += ". " + App.getContext().getString(R.string.vault_reference) + " " + jointId;
                                    }
                                }

                                // A log row of type "dlv" is written for every response with a
                                // positive id, accepted or not; a failure here does not stop the
                                // report update below.
                                JointReportLog jointReportLog = new JointReportLog();
                                jointReportLog.setCreateTime(vaultTime);
                                jointReportLog.setJointId(id);
                                jointReportLog.setMessage(logMessage);
                                jointReportLog.setMtype("dlv");
                                JointReportLogService.save(jointReportLog);
                            } catch (Exception e) {
                            }
                            JointReport jointReport = JointReportService.findById(id);
                            if (jointReport != null) {
                                // The report is updated only if its create time still equals the
                                // one sent, so a report replaced since the upload is left alone.
                                if (jointReport.getCreateTime().toString().equals(lastUpdate)) {
                                    if (vaultReportResponse.getAccepted() != null
                                            && vaultReportResponse.getAccepted() == Boolean.TRUE
                                            && ScUtils.isNonBlank(jointId)) {
                                        // The first-sent time is set only once; last-sent, the
                                        // cleared resend flag and the vault id are set on every
                                        // accepted upload.
                                        if (jointReport.getVaultFirstSent() == null || jointReport.getVaultFirstSent() <= 0) {
                                            jointReport.setVaultFirstSent(vaultTime);
                                        }
                                        jointReport.setVaultLastSent(vaultTime);
                                        jointReport.setResendVaultFlag(0);
                                        Integer vaultJointId = Integer.valueOf(jointId);
                                        if (vaultJointId != null && vaultJointId > 0) {
                                            jointReport.setVaultId(vaultJointId);
                                        }
                                    } else {
                                        String errorMessage = vaultReportResponse.getMessage();
                                        // A duplicate rejection is treated as sent when the
                                        // message ends with "See joint reference number: <id>".
                                        // For example, "...See joint reference number: 12345"
                                        // gives vault id 12345.
                                        if (errorMessage != null && errorMessage.contains("Duplicate joint found")) {
                                            String phraseStr = "See joint reference number: ";
                                            int startOfJointId = errorMessage.lastIndexOf(phraseStr);
                                            if (startOfJointId > 0) {
                                                jointId = errorMessage.substring(startOfJointId + phraseStr.length());
                                                // Only a tail of at most seven characters is parsed;
                                                // a longer tail or a non-numeric one leaves the
                                                // report unmarked.
                                                if (jointId.length() <= 7) {
                                                    jointId = jointId.trim();
                                                    Integer vaultJointId = null;
                                                    try {
                                                        vaultJointId = Integer.valueOf(jointId);
                                                    } catch (NumberFormatException e) {
                                                    }
                                                    if (vaultJointId != null && vaultJointId > 0) {
                                                        if (jointReport.getVaultFirstSent() == null || jointReport.getVaultFirstSent() <= 0) {
                                                            jointReport.setVaultFirstSent(vaultTime);
                                                        }
                                                        jointReport.setVaultLastSent(vaultTime);
                                                        jointReport.setResendVaultFlag(0);
                                                        jointReport.setVaultId(vaultJointId);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Saved in every branch, including plain rejections, so
                                    // changes from this response reach storage.
                                    JointReportService.save(jointReport);

                                    // A CAN log is handled only when a vault joint id is known,
                                    // the joint has I-series data with no log name yet, and the
                                    // report has a vault id.
                                    if (ScUtils.isNonBlank(jointId)) {
                                        JointIseries jointIseries = JointIseriesService.findByJointId(jointReport.getId());
                                        if (jointIseries != null) {
                                            if (jointReport.getVaultId() != null && ScUtils.isBlank(jointIseries.getLogName())) {
                                                int logNumber = jointReport.getJointNumber();
                                                boolean canlogCreated = false;

                                                // The log file is looked for as log_<joint
                                                // number>.log in the app's external Documents
                                                // directory; if it is absent, nothing happens.
                                                File appFilesDirectory = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                                                File logFile = new File(appFilesDirectory, "log_" + logNumber + ".log");
                                                if (logFile.exists()) {
                                                    List<String> logFileNames = new ArrayList<>();
                                                    logFileNames.add(logFile.getAbsolutePath());
                                                    String[] logFilePaths = new String[logFileNames.size()];
                                                    logFilePaths = logFileNames.toArray(logFilePaths);
                                                    // Zip all CAN log files for upload to vault if available
                                                    if (logFilePaths != null && logFilePaths.length > 0) {
                                                        // The zip is named after the vault id, for example
                                                        // canlog_12345.zip, and holds the one log file.
                                                        File canlogZipFile = new File(appFilesDirectory, "canlog_" + jointReport.getVaultId() + ".zip");
                                                        try {
                                                            canlogCreated = FileUtils.createZip(logFilePaths, canlogZipFile);
                                                        } catch (Exception e) {
                                                            Log.e("canlog zip exception: ", e.toString());
                                                        }
                                                        // After a successful zip the upload starts, the log
                                                        // name is stored so the zip is not made again, and
                                                        // the resend flag is set with a zero last-attempt
                                                        // time so that the report is sent once more.
                                                        if (canlogCreated) {
                                                            sendCanlog(canlogZipFile);
                                                            jointIseries.setLogName(canlogZipFile.getName());
                                                            JointIseriesService.save(jointIseries);
                                                            jointReport.setResendVaultFlag(1);
                                                            jointReport.setVaultLastAttempt(0L);
                                                            JointReportService.save(jointReport);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every response is passed on, including ones that could not be matched to a
                // stored report.
                if (asyncTaskDelegate != null) {
                    asyncTaskDelegate.onTaskCompleted(vaultReportResponse);
                }
            }
            // When there were no reports to send, the delegate still gets one rejected response
            // with the message "no reports", so callers always receive a completion.
            if (asyncTaskDelegate != null && ScUtils.isEmpty(responses)) {
                VaultReportResponse vaultReportResponse = new VaultReportResponse();
                vaultReportResponse.setAccepted(false);
                vaultReportResponse.setJointId(null);
                vaultReportResponse.setMessage("no reports");
                vaultReportResponse.setObjectId(null);
                asyncTaskDelegate.onTaskCompleted(vaultReportResponse);
            }
        }

    }
}
