/*
 * Builds and sends the app's outbound HTTP calls: version checks for the app package and for CCM
 * and VCM firmware, plus remote log uploads. The public methods fill a request record, serialize
 * it to JSON through a wrapper class, and hand it to one of the protected POST/PUT/GET helpers.
 * Each helper blocks on the calling thread and reports failure through the returned string rather
 * than by throwing. The version checks first resolve the target host on a helper thread, with a
 * time limit, and return a localized "could not connect" message instead of contacting the server
 * when that lookup fails.
 */
package com.renviren.datalogger6.util;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.model.data.service.UpdateWebService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generic web request class to do outbound HTTP request.
 *
 */
public class WebRequest extends AsyncTask<Object, Object, Object> {

    private static final String TAG = "WebRequest";

    /**
     * Picks the host and URL by the external flag. External means HTTPS to the vault host plus the
     * version-check path, with a JSON POST carrying device, location, sensor and user details.
     * Internal means plain HTTP GET to the internal host plus its path with the stored identity
     * appended. The result is the server body, an error text from the helper, or the network-check
     * resource string.
     */
    public String getLatestVersion(CbManager cbManager, String deviceId, Integer packagVersion, double latitude, double longitude, boolean external, String packageName){
        String version = "";
        String url = "";
        String host = "";
        if (external){
            host = App.getContext().getResources().getString(R.string.vault_host);
            url = "https://" + host + App.getContext().getResources().getString(R.string.versioncheck_path);
        }else{
            host = App.getContext().getResources().getString(R.string.internal_vault_host);
            url =  App.getContext().getResources().getString(R.string.internal_versioncheck_path) + AppPrefs.getIdentity();
            url = "http://" + host + url;
        }
        // Resolves the host before any connection, so an unreachable DNS costs at most the
        // ten-second resolver wait rather than a connect attempt.
        if (testDNS(host)){
            if (external){
                SoftwareVersion softwareVersion = new SoftwareVersion();
                softwareVersion.setDeviceId(deviceId);
                softwareVersion.setPackageName(packageName);
                softwareVersion.setIdentity(AppPrefs.getIdentity());
                softwareVersion.setPackageVersion(packagVersion);
                // BigDecimal.valueOf goes through Double.toString, so a latitude of 51.5
                // serializes as 51.5 rather than as a long binary expansion.
                softwareVersion.setLat(BigDecimal.valueOf(latitude));
                softwareVersion.setLon(BigDecimal.valueOf(longitude));
                // Sensor serial and calibration date are sent only when a manager is supplied;
                // otherwise those fields stay unset on the record.
                if (cbManager != null) {
                    softwareVersion.setSensorSerialNumber(cbManager.getStrSensorSerialNumber());
                    softwareVersion.setSensorCalibrationDate(cbManager.getStrCalibrationDateStamp());
                }
                softwareVersion.setUserId(AppPrefs.getVaultUserId());
                SoftwareVersionWrapper softwareVersionWrapper = new SoftwareVersionWrapper(softwareVersion);
                version = doPostJson(url, softwareVersionWrapper.getJson());
            }else {
                version = doGetRequest(url);
            }
        }else{
            // This is a user-facing message resource, not a server reply, yet it is returned
            // through the same string as a real response.
            version = App.getContext().getString(R.string.could_not_connect_network_check);
        }
        return version;
    }

    // Gets the latest version of the *CCM* firmware
    public String getLatestCcmVersion(CbManager cbManager, String deviceId, Integer packagVersion, double latitude, double longitude, boolean external, String packageName,
                                   Integer dlMachineId, String fwPartno, int modelCode){
        // Only the external branch assigns url and host, so when external is false both stay null
        // going into the DNS check and the POST.
        String url = null;
        String host = null;
        if (external){
            host = App.getContext().getResources().getString(R.string.vault_host);
            url = "https://" + host + App.getContext().getResources().getString(R.string.ecu_versioncheck_path);
        }
        if (!testDNS(host)){
            return App.getContext().getString(R.string.could_not_connect_network_check);
        }

        SoftwareVersion softwareVersion = new SoftwareVersion();
        softwareVersion.setDeviceId(deviceId);
        softwareVersion.setPackageName(packageName);
        softwareVersion.setPackageVersion(packagVersion);
        softwareVersion.setLat(BigDecimal.valueOf(latitude));
        softwareVersion.setLon(BigDecimal.valueOf(longitude));
        softwareVersion.setIdentity(AppPrefs.getIdentity());
        // The ECU type constant is the only field that separates this request from the VCM check,
        // which otherwise sends identical content to the same path.
        softwareVersion.setEcuType(UpdateWebService.CCM_TYPE);
        softwareVersion.setDlMachineId(dlMachineId);
        softwareVersion.setFwPartno(fwPartno);
        softwareVersion.setModelCode(modelCode);
        // Major and minor are always sent as zero here, so the server sees no installed ECU
        // version from this call.
        softwareVersion.setEcuMajor(0);
        softwareVersion.setEcuMinor(0);
        if (cbManager != null) {
            softwareVersion.setSensorSerialNumber(cbManager.getStrSensorSerialNumber());
            softwareVersion.setSensorCalibrationDate(cbManager.getStrCalibrationDateStamp());
        }
        softwareVersion.setUserId(AppPrefs.getVaultUserId());
        SoftwareVersionWrapper softwareVersionWrapper = new SoftwareVersionWrapper(softwareVersion);
        return doPostJson(url, softwareVersionWrapper.getJson());
    }

    /**
     * Mirrors the CCM check field for field but tags the request with the VCM type. The result is
     * the POST response, an error text, or the network-check message when the host does not
     * resolve.
     */
    public String getLatestVcmVersion(CbManager cbManager, String deviceId, Integer packagVersion, double latitude, double longitude, boolean external, String packageName,
                                   Integer dlMachineId, String fwPartno, int modelCode){
        String url = null;
        String host = null;
        if (external){
            host = App.getContext().getResources().getString(R.string.vault_host);
            url = "https://" + host + App.getContext().getResources().getString(R.string.ecu_versioncheck_path);
        }
        if (!testDNS(host)){
            return App.getContext().getString(R.string.could_not_connect_network_check);
        }

        SoftwareVersion softwareVersion = new SoftwareVersion();
        softwareVersion.setDeviceId(deviceId);
        softwareVersion.setPackageName(packageName);
        softwareVersion.setPackageVersion(packagVersion);
        softwareVersion.setLat(BigDecimal.valueOf(latitude));
        softwareVersion.setLon(BigDecimal.valueOf(longitude));
        softwareVersion.setIdentity(AppPrefs.getIdentity());
        softwareVersion.setEcuType(UpdateWebService.VCM_TYPE);
        softwareVersion.setDlMachineId(dlMachineId);
        softwareVersion.setFwPartno(fwPartno);
        softwareVersion.setModelCode(modelCode);
        softwareVersion.setEcuMajor(0);
        softwareVersion.setEcuMinor(0);
        if (cbManager != null) {
            softwareVersion.setSensorSerialNumber(cbManager.getStrSensorSerialNumber());
            softwareVersion.setSensorCalibrationDate(cbManager.getStrCalibrationDateStamp());
        }
        softwareVersion.setUserId(AppPrefs.getVaultUserId());
        SoftwareVersionWrapper softwareVersionWrapper = new SoftwareVersionWrapper(softwareVersion);
        return doPostJson(url, softwareVersionWrapper.getJson());
    }

    /**
     * Sends one log entry as a JSON PUT, with no DNS pre-check. Any exception raised while
     * building or sending is swallowed and null is returned. An I/O failure inside the helper
     * instead yields an empty string.
     */
    public String postRemoteLog(String deviceId, Integer packageVersion, String packageName, String source, String message){
        String url = null;
        String result = null;
        try {
            RemoteDlLog remoteDlLog = new RemoteDlLog();
            remoteDlLog.setDeviceId(deviceId);
            remoteDlLog.setPackageName(packageName);
            remoteDlLog.setPackageVersion(packageVersion);
            remoteDlLog.setMessage(message);
            remoteDlLog.setSource(source);
            // Creation time is epoch milliseconds taken from the device clock at the moment of the
            // call.
            remoteDlLog.setCreateTime(Calendar.getInstance().getTimeInMillis());
            url = "https://vault.vendor.example/dv/rest/api/dllog";
            RemoteLogWrapper logWrapper = new RemoteLogWrapper(remoteDlLog);
            result = doPutJson(url, logWrapper.getJson());
        }catch(Exception e){
        }
        return result;
    }

    /**
     * Plain-text POST with equal ten-second connect and read limits. Only an HTTP 200 yields
     * content, each line followed by a newline. Any other status, or an IOException, returns an
     * empty string.
     */
    protected String doPost(String url, String jsonRequest) {

        String response = "";
        int WRITE_TIMEOUT = 10000;
        try {
            URL u = new URL(url);
            HttpURLConnection conn =  (HttpURLConnection) u.openConnection();
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(WRITE_TIMEOUT);
            conn.setReadTimeout(WRITE_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Type", "text/plain");

            DataOutputStream request = new DataOutputStream(conn.getOutputStream());

            //write the json into the output stream
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(request, StandardCharsets.UTF_8));
            writer.write(jsonRequest);
            // Closing the writer flushes the UTF-8 encoder into the connection stream; the body
            // must be fully written before getResponseCode sends the request.
            writer.close();

            request.flush();
            request.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder stringbuilder = new StringBuilder();
                String line = null;
                while ((line = responseStreamReader.readLine()) != null) {
                    stringbuilder.append(line).append("\n");
                }
                responseStreamReader.close();
                response = stringbuilder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;

    }

    /**
     * Same as the JSON POST helper but with the PUT verb and an optional ticket header.
     */
    protected String doPutJson(String url, String jsonRequest, String ticket){
        return doPostJson(url, jsonRequest, ticket, "PUT");
    }

    /**
     * Null ticket and null method, so the full helper falls back to POST with no ticket header.
     */
    protected String doPostJson(String url, String jsonRequest){
        return doPostJson(url, jsonRequest, null, null);
    }

    protected String doPutJson(String url, String jsonRequest){
        return doPostJson(url, jsonRequest, null, "PUT");
    }

    /**
     * Core JSON sender used by every version check and the log upload. The read limit is twice the
     * connect limit (20000 ms against 10000 ms). A 200 response returns the body with a newline
     * after each line. Any other status returns code and reason, for example "404 Not Found". An
     * IOException returns an empty string after disconnecting.
     */
    protected String doPostJson(String url, String jsonRequest, String ticket, String httpMethod){

        String response = "";
        int timeout = 10000;
        HttpURLConnection conn = null;
        try {

            // A null method means POST, which lets the two-argument overload pass null instead of
            // a verb.
            if (httpMethod == null){
                httpMethod = "POST";
            }

            URL u =  new URL(url);
            conn =  (HttpURLConnection)u.openConnection();
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout * 2);

            conn.setRequestMethod(httpMethod);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Type", "application/json");
            // The ticket travels as a custom header named "ticket", and is added only when one is
            // given.
            if (ticket != null){
                conn.setRequestProperty("ticket", ticket);
            }

            DataOutputStream request = new DataOutputStream(conn.getOutputStream() );

            //write the json into the output stream
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(request, StandardCharsets.UTF_8));
            writer.write(jsonRequest);
            writer.close();

            request.flush();
            request.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder stringbuilder = new StringBuilder();
                String line = null;
                while ((line = responseStreamReader.readLine()) != null) {
                    stringbuilder.append(line).append("\n");
                }
                responseStreamReader.close();
                response = stringbuilder.toString();
            }else{
                // Calls getResponseCode again; it returns the already-read status instead of
                // making a second request.
                response = "" + conn.getResponseCode() + " " + conn.getResponseMessage();
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * GET with an optional ticket header. The body is read without checking the status.
     * HttpURLConnection throws on getInputStream for error statuses, so those end in the catch and
     * return whatever was appended, normally an empty string. Lines are joined with no separator.
     */
    protected String doGetRequest(String url, String ticket){

        String webresponse = "";
        StringBuilder response = new StringBuilder(webresponse);

        try {
            URL webURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) webURL.openConnection();
            // Sends an empty User-Agent value instead of the platform default.
            connection.setRequestProperty( "User-Agent", "" );
            if (ticket != null){
                connection.setRequestProperty("ticket", ticket);
            }
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            // This code starts a thread which disconnects the connection once the connect timeout has elapsed.
            Thread t=new Thread(new InterruptThread(Thread.currentThread(), connection));
            // The watchdog sleeps for the connect timeout (10000 ms) and then disconnects this
            // connection whether or not the exchange has finished, so reads running past that
            // point fail with an IOException.
            t.start();
            connection.connect();
            // The reader is never closed here; the watchdog's disconnect releases the connection.
            InputStream responseStream = connection.getInputStream();

            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
            String line = "";
            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response.toString();

    }

    /**
     * GET without a ticket that branches on status. 200 returns the body. 400 returns the
     * error-stream body, or an empty string when there is none. Any other status or an IOException
     * returns an empty string. Lines are concatenated with no separator.
     */
    protected String doGetRequest(String url){

        String webresponse = "";
        StringBuilder response = new StringBuilder(webresponse);

        try {
            URL webURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) webURL.openConnection();
            connection.setRequestProperty( "User-Agent", "" );
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            // This code starts a thread which disconnects the connection once the connect timeout has elapsed.
            Thread t=new Thread(new InterruptThread(Thread.currentThread(), connection));
            t.start();
            connection.connect();
            // getResponseCode triggers the request and blocks until headers arrive or the watchdog
            // disconnects.
            int response_code  = connection.getResponseCode();

            if (response_code == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = connection.getInputStream();
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                while ((line = responseStreamReader.readLine()) != null) {
                    response.append(line);
                }

                responseStreamReader.close();
                return response.toString();
            }else if(response_code == HttpURLConnection.HTTP_BAD_REQUEST){
                // On a 400 the server's explanation lives in the error stream, since
                // getInputStream would throw for this status.
                InputStream responseStream = connection.getErrorStream();
                if (responseStream == null) {
                    return webresponse;
                }
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                while ((line = responseStreamReader.readLine()) != null) {
                    response.append(line);
                }

                responseStreamReader.close();
                return response.toString();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return webresponse;
    }

    /**
     * Performs the lookup on a separate thread so a stalled resolver cannot block the caller
     * indefinitely. Returns true only if an address was stored within the wait. Any exception,
     * including an interrupted join, yields false.
     */
    protected static boolean testDNS(final String host) {
        boolean result = false;
        try{
            DNSResolver dr = new DNSResolver(host);
            Thread t = new Thread(dr);
            t.start();
            // join returns after at most 10000 ms even if the lookup thread is still running; that
            // thread is left to finish on its own.
            t.join(10000);
            // Reads through the synchronized getter, so an address stored by the lookup thread is
            // visible here; a lookup that is unfinished or failed leaves null.
            InetAddress thh = dr.get();
            if( thh != null )
                result = true;
        }catch(Exception e){
        }
        return result;
    }

    /**
     * Returns the text content of the first element with that tag anywhere under the document. It
     * returns an empty string when the document is null, when the tag fails ScUtils.isNonBlank, or
     * when nothing matches.
     */
    protected String getValueForTag(Document doc, String tagName) {
        String tagValue = "";

        if (doc == null || !ScUtils.isNonBlank(tagName)){
            return tagValue;
        }

        NodeList nList = doc.getElementsByTagName(tagName);
        if (nList != null && nList.getLength() > 0){
            // Only the first match counts; with two matching tags, a later one's text is ignored.
            tagValue = nList.item(0).getTextContent();
        }
        return tagValue;
    }

    /**
     * Same lookup as the document overload, but limited to descendants of the given element.
     */
    protected String getValueForTag(Element element, String tagName) {
        String tagValue = "";

        if (element == null || !ScUtils.isNonBlank(tagName)){
            return tagValue;
        }

        NodeList nList = element.getElementsByTagName(tagName);
        if (nList != null && nList.getLength() > 0){
            tagValue = nList.item(0).getTextContent();
        }
        return tagValue;
    }

    /**
     * Simple class to run on a separate thread and disconnect the given connection after its connect timeout.
     */
    public class InterruptThread implements Runnable {
        /**
         * The parent thread is stored but never used by run; only the connection is acted on.
         */
        Thread parent;
        URLConnection connection;

        public  InterruptThread(Thread parent, URLConnection connection) {
            this.parent = parent;
            this.connection = connection;
        }

        @Override
        public void run() {
            try {
                // An interrupt cuts the sleep short and the disconnect still happens immediately.
                Thread.sleep(connection.getConnectTimeout());
            } catch (InterruptedException e) {
            }
            System.out.println("Timer thread forcing parent to quit connection");
            ((HttpURLConnection)connection).disconnect();
            System.out.println("Timer thread closed connection held by parent, exiting");
        }

    }

    /**
     * Holds the result of one name lookup so the waiting thread can read it after join. The field
     * stays null if resolution fails or has not finished.
     */
    private static class DNSResolver implements Runnable {

        private String domain;
        private InetAddress inetAddr;

        DNSResolver(String domain) {
            this.domain = domain;
        }

        @Override
        public void run() {
            try {
                InetAddress addr = InetAddress.getByName(domain);
                set(addr);
            } catch (UnknownHostException e) {
                Log.w("unknown host", e.toString());
            }
        }

        /**
         * Synchronized together with get so the write on the lookup thread and the read on the
         * caller's thread see a consistent value.
         */
        public synchronized void set(InetAddress inetAddr) {
            this.inetAddr = inetAddr;
        }

        public synchronized InetAddress get() {
            return inetAddr;
        }

    }

    /**
     * Does no background work and returns null; the request methods run synchronously on whatever
     * thread calls them, not through AsyncTask execution.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    /**
     * Serializing the wrapper rather than the record nests the entry under a key named after the
     * field, giving JSON such as {"remoteDlLog":{...}}.
     */
    protected class RemoteLogWrapper {

        private RemoteDlLog remoteDlLog;

        public RemoteLogWrapper(RemoteDlLog remoteDlLog) {
            this.remoteDlLog = remoteDlLog;
        }

        public String getJson(){
            String json = null;
            Gson gson = new GsonBuilder().create();
            try {
                // Gson skips the synthetic reference to the enclosing instance, so only the record
                // field is written; any serialization failure leaves json null.
                json = gson.toJson(this);
            }catch(Exception e){
            }
            return json;
        }

    }

    /**
     * Like the log wrapper, this produces an object with a single "softwareVersion" key holding
     * the version record's fields.
     */
    protected class SoftwareVersionWrapper {

        private SoftwareVersion softwareVersion;

        public SoftwareVersionWrapper(SoftwareVersion softwareVersion) {
            this.softwareVersion = softwareVersion;
        }

        public String getJson(){
            String json = null;
            Gson gson = new GsonBuilder().create();
            try {
                json = gson.toJson(this);
            }catch(Exception e){
            }
            return json;
        }

    }

     /**
      * Fields are read by Gson through reflection, so their names become the JSON keys the log
      * endpoint receives; renaming one changes the wire format.
      */
     protected class RemoteDlLog {

        private String packageName;

        private Integer packageVersion;

        private String deviceId;

        private String source;

        private String message;

        /**
         * Boxed, so an entry whose time was never set is written without this key, because Gson
         * omits nulls by default.
         */
        private Long createTime;

         public String getPackageName() {
             return packageName;
         }

         public void setPackageName(String packageName) {
             this.packageName = packageName;
         }

         public Integer getPackageVersion() {
             return packageVersion;
         }

         public void setPackageVersion(Integer packageVersion) {
             this.packageVersion = packageVersion;
         }

         public String getDeviceId() {
             return deviceId;
         }

         public void setDeviceId(String deviceId) {
             this.deviceId = deviceId;
         }

         public String getSource() {
             return source;
         }

         public void setSource(String source) {
             this.source = source;
         }

         public String getMessage() {
             return message;
         }

         public void setMessage(String message) {
             this.message = message;
         }

         public Long getCreateTime() {
             return createTime;
         }

         public void setCreateTime(Long createTime) {
             this.createTime = createTime;
         }
     }

}
