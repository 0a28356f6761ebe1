package com.renviren.datalogger6.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one multipart/form-data POST over HttpURLConnection: form fields and file parts are
 * written as they are added, and finish() ends the body and returns the reply's lines.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    /**
     * Opens the connection and its request body at once, so an unreachable host throws here.
     */
    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // A boundary that cannot occur in the parts, for example "===1700000000000===".
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setConnectTimeout(10000);
        httpConn.setReadTimeout(20000);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Sends the file's content under its own name.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writePartHeader(fieldName, fileName, contentTypeOf(fileName, "application/octet-stream"));
        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
        }
        writePartEnd();
    }

    public void addFilePart(String fieldName, String fileName, byte[] content) throws IOException {
        writePartHeader(fieldName, fileName, "application/octet-stream");
        outputStream.write(content);
        writePartEnd();
    }

    /**
     * Like addFilePart, with the image type taken from the file name (image/jpeg when unknown).
     */
    public void addImagePart(String fieldName, String fileName, byte[] image) throws IOException {
        writePartHeader(fieldName, fileName, contentTypeOf(fileName, "image/jpeg"));
        outputStream.write(image);
        writePartEnd();
    }

    /**
     * Ends the body and reads the reply. Only a 200 reply is read; any other status throws.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();

        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        int status = httpConn.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(httpConn.getInputStream(), charset));
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
            httpConn.disconnect();
        } else {
            throw new IOException("Server returned non-OK status: " + status);
        }
        return response;
    }

    private void writePartHeader(String fieldName, String fileName, String contentType) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // The header must reach the stream before the raw bytes are written to it.
        writer.flush();
    }

    private void writePartEnd() throws IOException {
        outputStream.flush();
        writer.append(LINE_FEED);
        writer.flush();
    }

    private static String contentTypeOf(String fileName, String fallback) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type != null ? type : fallback;
    }
}
