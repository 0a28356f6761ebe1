/*
 * Fetches operator manuals and joint pictures from the vault host over HTTPS on background
 * AsyncTasks, and hands each result to one AsyncTaskDelegate. Each public download method starts a
 * task. The task's doInBackground checks its two string parameters and calls requestDocument or
 * requestPicture, and onPostExecute then passes the response object to the delegate on the main
 * thread. Both request methods build the URL from string resources and return a response whose
 * success flag starts false. That flag becomes true only after the manual is written to the app's
 * external documents directory or the picture decodes into a Bitmap.
 */
package com.renviren.datalogger6.model.data.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.AsyncTaskDelegate;
import com.renviren.datalogger6.model.DocumentRequestResponse;
import com.renviren.datalogger6.model.PictureRequestResponse;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.WebRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DocumentService extends WebRequest {
    private static final String TAG = "DocumentService";
    /**
     * Receives every completed response from both task types; when it is null, results are still
     * computed but then dropped.
     */
    private AsyncTaskDelegate delegate = null;

    public DocumentService(AsyncTaskDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Converts the id to a string because both task parameters are strings, so a null machineId
     * throws NullPointerException here on the calling thread before any task starts. Each call
     * creates a new task instance, since an AsyncTask can execute only once.
     */
    public void downloadOperatorManual(Integer machineId,String locale){
        new OperatorManualTask().execute(machineId.toString(),locale);
    }

    /**
     * The joint id travels as a string and is parsed back to an Integer inside VaultPictureTask.
     */
    public void downloadVaultPicture(String ticket,Integer jointId){
        new VaultPictureTask().execute(ticket,jointId.toString());
    }

    /**
     * Expects exactly two parameters, machine id then locale; any other count yields a failed
     * response with a message and no request.
     */
    private class OperatorManualTask extends AsyncTask<String, Void, DocumentRequestResponse> {

        @Override
        protected DocumentRequestResponse doInBackground(String... urls) {
            DocumentRequestResponse response;
            if (urls.length == 2) {
                String machineId = urls[0];
                String locale = urls[1];
                String errorMessage = "";

                // UTF-8 is a charset every Java platform must support, so these catch blocks are
                // not expected to run. If both did run, only the locale message would remain,
                // because the second assignment overwrites the first.
                try {
                    machineId = URLEncoder.encode(machineId, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    errorMessage = App.getContext().getString(R.string.machine_id_invalid_characters);
                }
                try {
                    locale = URLEncoder.encode(locale, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    errorMessage = App.getContext().getString(R.string.locale_invalid_characters);
                }
                // The encoded values are the ones requestDocument places into the URL path and
                // later stores as the response locale.
                if (ScUtils.isBlank(errorMessage)) {
                    response = requestDocument(machineId, locale);
                } else {
                    response = new DocumentRequestResponse();
                    response.setSuccess(false);
                    response.setMessage(errorMessage);
                }
            } else {
                response = new DocumentRequestResponse();
                response.setSuccess(false);
                response.setMessage(App.getContext().getString(R.string.machine_id_locale_required));
            }
            return response;
        }

        @Override
        protected void onPostExecute(DocumentRequestResponse result) {

            if (delegate != null)
            {
                delegate.onTaskCompleted(result);
            }
        }

    } //end of OperatorManualTask class

    private class VaultPictureTask extends AsyncTask<String, Void, PictureRequestResponse> {

        @Override
        protected PictureRequestResponse doInBackground(String... urls) {
            PictureRequestResponse response;
            // Unlike the manual task, a wrong parameter count here gives a failed response with no
            // message.
            if (urls.length == 2) {
                String ticket = urls[0];
                // Integer.valueOf throws NumberFormatException for a non-numeric string; values
                // from downloadVaultPicture always parse because they come from Integer.toString.
                Integer jointId = Integer.valueOf(urls[1]);

                response = requestPicture(ticket, jointId);
            } else {
                response = new PictureRequestResponse();
                response.setSuccess(false);
            }
            return response;
        }

        @Override
        protected void onPostExecute(PictureRequestResponse result) {

            if (delegate != null)
            {
                delegate.onTaskCompleted(result);
            }
        }

    } //end of VaultPictureTask class

    /**
     * Returns a response that stays unsuccessful unless the body is fully copied to a local file.
     * A message is set for an unreachable host, a non-200 status or an unusable file name; an
     * IOException from connecting, the directory check or writing sets no message.
     */
    private DocumentRequestResponse requestDocument(String machineId, String locale) {
        final String VAULT_HOST = App.getContext().getResources().getString(R.string.vault_host);
        DocumentRequestResponse response = new DocumentRequestResponse();
        response.setSuccess(false);

        // testDNS, inherited from WebRequest, gates the whole request; when it returns false no
        // connection is opened.
        if (testDNS(VAULT_HOST)) {
            String urlStr = "https://" +
                    VAULT_HOST +
                    App.getContext().getResources().getString(R.string.usermanual_path) + "/" +
                    locale + "/" +
                    machineId;
            try {
                URL url = new URL(urlStr);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "");
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();

                // Only status 200 proceeds; any other code gets the not-successful message.
                if (responseCode == 200) {
                    String fileName = "";
                    String headStr = urlConnection.getHeaderField("Content-Disposition");
                    int n;
                    if (headStr != null) {
                        // Takes the server's file name from Content-Disposition. For example,
                        // attachment; filename="manual.pdf" locates the marker, the text after it
                        // is manual.pdf" and cutting at the next quote leaves manual.pdf. Without
                        // the header or the marker, the name stays blank.
                        n = headStr.indexOf("filename=\"");
                        if (n > 0) {
                            fileName = headStr.substring(n + "filename=\"".length());
                            if (ScUtils.isNonBlank(fileName)) {
                                n = fileName.indexOf("\"");
                                if (n > 0) {
                                    fileName = fileName.substring(0, n);
                                }
                            }
                        }
                    }


                    if (ScUtils.isBlank(fileName)) {
                        response.setMessage(App.getContext().getString(R.string.manual_file_name_not_determined));
                    } else {
                        InputStream is;
                        try {
                            is = new BufferedInputStream(urlConnection.getInputStream());
                        } catch (IOException e) {
                            e.printStackTrace();
                            return response;
                        }
                        //get locale and see if locale has been pre-pended to file name
                        String outFileName = fileName;
                        // Non-English manuals are stored under a locale prefix so that each
                        // language gets its own file. Locale de with name manual.pdf gives
                        // de_manual.pdf, while en, a blank locale or a name already starting with
                        // de_ keeps the server name. The response still reports the unprefixed
                        // name.
                        if (ScUtils.isNonBlank(locale) &&
                                !locale.equalsIgnoreCase("en") &&
                                !fileName.startsWith(locale + "_")) {
                            //prepend the locale
                            outFileName = locale + "_" + fileName;
                        }

                        // path to write the file
                        File sdCardDir =
                                App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

                        // getExternalFilesDir returns null when shared storage is unavailable;
                        // then nothing is written and the response stays unsuccessful with no
                        // message.
                        if (sdCardDir != null) {

                            try {
                                if (!sdCardDir.exists()) sdCardDir.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File outFile = new File(sdCardDir, outFileName);
                            // The name comes from the server and may contain path segments, so the
                            // file is refused unless its canonical path stays under the documents
                            // directory. The refusal returns the same file-name message.
                            if (!isInsideDirectory(sdCardDir, outFile)) {
                                is.close();
                                response.setMessage(App.getContext().getString(R.string.manual_file_name_not_determined));
                                return response;
                            }

                            //download the file
                            try {
                                if (!outFile.exists()) outFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(outFile);
                                byte[] buffer = new byte[4096];
                                int count;
                                // Copies the body in 4096-byte chunks until read returns -1; an
                                // existing file with the same name is overwritten because
                                // FileOutputStream truncates it.
                                while ((count = is.read(buffer)) != -1)
                                    fos.write(buffer, 0, count);
                                is.close();
                                fos.close();
                                // Success is recorded only after both streams have closed without
                                // error.
                                response.setFileName(fileName);
                                response.setLocale(locale);
                                response.setSuccess(true);
                                response.setMessage("");
                                return response;
                            } catch (IOException e) {
                                e.printStackTrace();
                                try {
                                    is.close();
                                } catch (IOException ignored) {
                                }
                                // When the output stream was opened, the partly written file is
                                // deleted so a truncated manual does not remain in the documents
                                // directory.
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException ignored) {
                                    }
                                    outFile.delete();
                                }
                            }
                        }
                    }
                } else {
                    response.setMessage(App.getContext().getString(R.string.document_request_not_successful));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            response.setMessage(App.getContext().getString(R.string.could_not_connect_network));
        }
        return response;
    }

    /**
     * Appending the separator makes a sibling such as /x/docs2/a.pdf fail the prefix test for
     * /x/docs. Canonical paths resolve .. segments, so a name like ../a.pdf points outside the
     * directory and returns false.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Uses the same reachability and status handling as requestDocument, but keeps the body in
     * memory and decodes it instead of writing it to disk. Success requires a non-empty body that
     * decodes to a Bitmap.
     */
    private PictureRequestResponse requestPicture(String vaultTicket, Integer jointId) {
        final String VAULT_HOST = App.getContext().getResources().getString(R.string.vault_host);
        PictureRequestResponse response = new PictureRequestResponse();
        response.setSuccess(false);

        if (testDNS(VAULT_HOST)) {
            String urlStr = "https://" +
                    VAULT_HOST +
                    App.getContext().getResources().getString(R.string.vault_picture_path) +"/joint/" +
                    jointId;
            try {
                URL url = new URL(urlStr);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "");
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                // With a null ticket the request is sent without the ticket header.
                if(vaultTicket != null){
                    urlConnection.setRequestProperty("ticket",vaultTicket);
                }

                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();

                if (responseCode == 200) {

                   InputStream is;
                    try {
                        is = new BufferedInputStream(urlConnection.getInputStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                        return response;
                    }

                    try {

                        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            outstr.write(buffer, 0, len);
                        }
                        is.close();
                        outstr.close();
                        int arrSize = outstr.size();
                        // An empty body leaves the response unsuccessful with no message.
                        if (arrSize > 0) {
                            byte[] ba = outstr.toByteArray();
                            // the picture body is Base64-encoded image data
                            byte[] decoded = Base64.decode(ba, 0);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                            // decodeByteArray returns null for bytes it cannot read as an image;
                            // the response then stays unsuccessful with no message.
                            if(bitmap != null) {

                                response.setBitmap(bitmap);
                                response.setSuccess(true);
                                response.setMessage("");
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                        urlConnection.disconnect();
                    }
                } else{
                    response.setMessage(App.getContext().getString(R.string.document_request_not_successful));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            response.setMessage(App.getContext().getString(R.string.could_not_connect_network));
        }
        return response;
    }
}
