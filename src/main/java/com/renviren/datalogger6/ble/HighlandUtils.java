/*
 * Turns a weld record directory into a HighlandWeldLog, and also offers small logging and
 * file-name helpers. processWeldFiles reads the comma-separated info.txt and accepts it only when
 * its timestamp field equals the given welder start time. It then picks an XML file name and hands
 * it to upload_file. upload_file calls parseXmlFile, which leaves the parsed document in the dom
 * field, and only then calls parseDocument, which reads dom and builds the log with its data
 * points. Every field lookup goes through getTextValue, so a missing tag becomes a null value
 * instead of an error.
 */
package com.renviren.datalogger6.ble;

import android.util.Log;

import com.renviren.datalogger6.HighlandWeldDataPoint;
import com.renviren.datalogger6.HighlandWeldLog;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.util.ScUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HighlandUtils {

    /**
     * Set by parseXmlFile and read by parseDocument, so the two must run in that order on the same
     * instance. Concurrent calls on one instance share this field.
     */
    Document dom = null;

    //********************************************************************************************************
    public static void LogToFile(String msg)
    {
        // Writes the message to logcat and appends it, followed by CR LF (0x0d 0x0a), to log.txt
        // in the app's external files directory. A null message does nothing at all.
        if (msg == null)
            return;

        Log.d("Highland", msg);

        // Get the file path

        File sdcard = App.getContext().getExternalFilesDir("SAFE_PARCELABLE_NULL_STRING");
        File logfile = new File(sdcard,"log.txt");
        // createNewFile reports failure by returning false rather than throwing. The exists and
        // canWrite check below then skips the write.
        try {
            if (!logfile.exists())
            {
                if (!logfile.createNewFile())
                {
                    Log.d("Highland", "Can't create log.txt");
                }
            }

            if (logfile.exists() && logfile.canWrite())
            {
                // The true flag opens the file in append mode, so each call adds one line after
                // the earlier ones. getBytes uses the platform default charset.
                FileOutputStream stream = new FileOutputStream(logfile, true);
                try {
                    stream.write(msg.getBytes());
                    stream.write(0x0d);
                    stream.write(0x0a);
                } finally {
                    // Closing in finally releases the file even when a write throws. That
                    // IOException then reaches the catch below.
                    stream.close();
                }
            }
        }
        catch(IOException e)
        {
            Log.d("Highland", "Failed to create log.txt");
            Log.d("Highland", e.getMessage());
        }
    }
    //********************************************************************************************************
    public static void Log(String msg)
    {
        // Logs to logcat only; a null message is dropped.
        if (msg == null)
            return;

        Log.d("Highland", msg);
    }
    //********************************************************************************************************
    public static String make_file_safe(String str)  // replace unsafe characters with hex values
    {
        // Builds the result one character at a time. Letters, digits, space, underscore and hyphen
        // are kept, and any other char becomes its upper-case hex code with no padding or
        // separator. For example "AB:1/2" gives "AB3A12F2", since ':' is 0x3A and '/' is 0x2F. A
        // null str throws NullPointerException at length().
        String new_string;
        new_string = "";
        for (int i = 0; i < str.length(); i++)
        {
            int ch = str.charAt(i);
            if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == ' ' || ch == '_' || ch == '-')
            {
                new_string = new_string + Character.toString((char) ch);
            } else
            {
                new_string = new_string + Integer.toHexString(ch).toUpperCase();
            }
        }
        return new_string;
    }
    //********************************************************************************************************
    class upload_field
    {
        /**
         * Holds one name/value pair. As an inner class, each instance keeps a reference to its
         * enclosing HighlandUtils.
         */
        upload_field(String n, String v) {name = n; value = v; }
        String name;
        String value;
    }
    //********************************************************************************************************
    public HighlandWeldLog processWeldFiles(File filePath, int weld_start_time)
    {
        // Returns null when info.txt cannot be read, when its timestamp does not match, or when
        // parsing yields no log.
        List<String> myList = null;
        File newxmlfile;

        // read the info.txt file

        newxmlfile = new File(filePath,"info.txt");
        String file_content;
        try {
            // info.txt sits directly in filePath. getFileContent reads it whole, and the stream is
            // closed in finally whatever happens.
            FileInputStream stream = new FileInputStream(newxmlfile);
            try {
                file_content = getFileContent(stream);
            } finally {
                stream.close();
            }

            // The fields are read by position: 0 user, 1 device type, 2 device id, 3 timestamp, 4
            // lat, 5 lon, 6 accuracy, and an optional 7 log number. Fewer than seven fields makes
            // get throw IndexOutOfBoundsException, which the IOException handler does not catch.
            myList = new ArrayList<String>(Arrays.asList(file_content.split(",")));
            Log(myList.get(0));
            Log(myList.get(1));
            Log(myList.get(2));
            Log(myList.get(3));
            Log(myList.get(4));
            Log(myList.get(5));
            Log(myList.get(6));
            // The eighth field is optional, so it is logged only when present.
            if (myList.size() >= 8)
                Log(myList.get(7));

        } catch(IOException e) {
            Log("Exception reading info.txt");
            Log(e.getMessage());
            return null;
        }

        // if info.txt doesn't match the welder start time or if the start time was 0 return without uploading anything

        String timestamp = myList.get(3);

        String device_type = myList.get(1);
        String device_id = myList.get(2);
        String safe_device_id = make_file_safe(device_id);

        String user = myList.get(0);

        String lat = myList.get(4);
        String lon = myList.get(5);
        String accuracy = myList.get(6);

        // The timestamp must equal the decimal text of weld_start_time exactly. Start time 1234
        // matches "1234" but not " 1234" or "01234". A start time of zero or less rejects the
        // record.
        if (null == timestamp || weld_start_time <= 0 || !timestamp.equals(String.valueOf(weld_start_time)))
        {
            return null;
        }
        else
        {
            // Stays 0 when there is no eighth field, which selects the data log branch below. A
            // non-numeric eighth field makes parseInt throw NumberFormatException, which is not
            // caught here.
            int log_number = 0;

            // The whole file was read, so a trailing newline stays on the last field. It is
            // trimmed before parseInt so that "3\n" reads as 3.
            if (myList.size() >= 8)
                log_number = Integer.parseInt(myList.get(7).trim());

            List<upload_field> upload_fields = new ArrayList<upload_field>();

            // operator info string

            upload_fields.add(new upload_field("username", "Operator"));
            upload_fields.add(new upload_field("password", "none"));
            upload_fields.add(new upload_field("timestamp", timestamp));
            upload_fields.add(new upload_field("device_type", device_type));
            upload_fields.add(new upload_field("device_id", device_id));
            upload_fields.add(new upload_field("user", user));
            upload_fields.add(new upload_field("lat", lat));
            upload_fields.add(new upload_field("lon", lon));
            upload_fields.add(new upload_field("accuracy", accuracy));

            // Log number 0 reads the data log XML. A non-empty user field selects LOG_<device
            // type>_<safe device id>_<timestamp>.xml and passes the timestamp on, while an empty
            // user selects OLD_LOG.xml with no start time. For example, type "3", id "A:1" and
            // timestamp "1234" give LOG_3_A3A1_1234.xml.
            if (log_number == 0)
            {
                upload_fields.add(new upload_field("action", "send_data_log"));

                // process the xml file

                if (user.length() > 0)
                    return upload_file(filePath, String.format("LOG_%s_%s_%s.xml", myList.get(1), safe_device_id, timestamp), timestamp);
                else
                    return upload_file(filePath, String.format("OLD_LOG.xml"), null);
            }
            else
            {
                upload_fields.add(new upload_field("action", "start_weld"));
            }

            return upload_file(filePath, null, null);
        }
    }
    //********************************************************************************************************
    private HighlandWeldLog upload_file(File filePath, String loadFile, String timestamp){
        // Any exception from building the path, parsing or mapping is printed and turned into a
        // null result.
        try {
            File file = new File(filePath, loadFile);
            parseXmlFile(file);
            HighlandWeldLog log = null;
            // parseXmlFile leaves dom null after a failed parse, so this check yields a null log
            // instead of reading an earlier document.
            if(dom != null){
                log = parseDocument(timestamp);
            }
            return log;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    //********************************************************************************************************
    public String getFileContent(FileInputStream fis) throws IOException {
        // Decodes the stream as UTF-8 and collects it in 1024-char chunks until read reports the
        // end of the stream with -1. The caller owns the stream and closes it.
        StringBuilder fileContent = new StringBuilder();

        Reader mReader = new InputStreamReader(fis, "UTF-8");
        char[] buffer = new char[1024];

        int numRead = mReader.read(buffer);
        while(numRead > 0){
            fileContent.append(buffer, 0, numRead);
            numRead = mReader.read(buffer);
        }

        return fileContent.toString();
    }
    //********************************************************************************************************
    private void parseXmlFile(File file) {
        //get the factory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // disable external entities where the parser supports it
        try {
            // Turning off external general and parameter entities stops the parser from loading
            // content referenced from outside the document. A parser that lacks these features is
            // used as it is.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException pce) {
            // parser does not support these features
        }
        // Parse failures are only printed. dom is cleared first, so it stays null on failure.
        dom = null;
        try {

            //Using factory get an instance of document builder
            DocumentBuilder db = dbf.newDocumentBuilder();
            //parse using builder to get DOM representation of the XML file
            dom = db.parse(file);

        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (SAXException se) {
            se.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    //********************************************************************************************************
    private HighlandWeldLog parseDocument(String startTime){
        //get the root element
        Element docElement = dom.getDocumentElement();
        // Returns null when the first node's name is null. Otherwise it returns a log even when no
        // weld_log_entry exists, and in that case only the reported start time is set.
        if(docElement.getOwnerDocument().getFirstChild().getNodeName() == null){
            Log("Could not determine file type when parsing XML document.");
        }
        else {
            HighlandWeldLog log = new HighlandWeldLog();

            log.setWelderReportedStartTime(startTime);

            //get a nodelist of elements
            NodeList nl = docElement.getChildNodes();

            // getElementsByTagName searches all descendants of the root, so entries at any depth
            // count. Each entry writes the same log fields, so with several entries the last one's
            // values remain.
            NodeList dataLog = docElement.getElementsByTagName("weld_log_entry");
            if(dataLog != null && dataLog.getLength() > 0) {
                for (int i = 0; i < dataLog.getLength(); i++) {

                    Node node = dataLog.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {

                        Element el = (Element) node;

                        // Each lookup takes the first matching descendant of the entry in document
                        // order. A nested element's tag of the same name is returned when it comes
                        // before the entry's own.
                        String customerNumber = getTextValue(el, "number");
                        String startTime2 = getTextValue(el, "start_time");
                        String expectedTime = getTextValue(el, "expected_time");
                        String timeZone = getTextValue(el, "timezone");
                        String serial = getTextValue(el, "serial");
                        String deviceType = getTextValue(el, "device_type");
                        String operatorId = getTextValue(el,"operator_id");
                        String barcode = getTextValue(el,"barcode");
                        String calibrationStatus = getTextValue(el,"calibration_status");


                        log.setCustomerNumber(customerNumber);
                        log.setStartTime(startTime2);
                        log.setExpectedTime(expectedTime);
                        log.setTimeZone(timeZone);
                        log.setSerial(serial);
                        log.setDeviceType(deviceType);
                        log.setOperatorId(operatorId);
                        log.setBarcode(barcode);
                        log.setCalibrationStatus(calibrationStatus);

                        System.out.println(timeZone);
                        System.out.println(calibrationStatus);


                        NodeList traceabilityLog = docElement.getElementsByTagName("traceability");

                        if(traceabilityLog != null && traceabilityLog.getLength() > 0) {
                            for (int a = 0; a < traceabilityLog.getLength(); a++) {

                                Node node2 = traceabilityLog.item(a);
                                if (node2.getNodeType() == Node.ELEMENT_NODE) {
                                    Element el2 = (Element) node2;
                                }
                            }
                        }

                        // Positions are searched across the whole document, not just this entry,
                        // and are reread for every entry. The last position element's lat and lon
                        // end up on the log.
                        NodeList positionLog = docElement.getElementsByTagName("position");

                        if(positionLog != null && positionLog.getLength() > 0) {
                            for (int a = 0; a < positionLog.getLength(); a++) {

                                Node node3 = positionLog.item(a);
                                if (node3.getNodeType() == Node.ELEMENT_NODE) {
                                    Element el3 = (Element) node3;

                                    String lat = getTextValue(el3, "lat");
                                    String lon = getTextValue(el3, "lon");

                                    log.setLat(lat);
                                    log.setLon(lon);
                                }
                            }
                        }

                        // Data points are appended, not replaced. Every data point in the
                        // document is added once, while processing the first entry.
                        NodeList dataPointsLog = docElement.getElementsByTagName("data_points");

                        if(i == 0 && dataPointsLog != null && dataPointsLog.getLength() > 0) {
                            for (int b = 0; b < dataPointsLog.getLength(); b++) {

                                Node node3 = dataPointsLog.item(b);
                                if (node3.getNodeType() == Node.ELEMENT_NODE) {
                                    Element el3 = (Element) node3;

                                    NodeList dataPointList = el3.getElementsByTagName("data_point");

                                    // Field text is stored exactly as read, including null for a
                                    // missing tag; no conversion to numbers happens here.
                                    for(int c = 0; c < dataPointList.getLength(); c++){
                                        Node dataNode = dataPointList.item(c);
                                        if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
                                            Element el4 = (Element) dataNode;
                                            String number = getTextValue(el4, "number");
                                            String timeOffset = getTextValue(el4, "time_offset");
                                            String inputMillivolts = getTextValue(el4, "input_millivolts");
                                            String weldMillivolts = getTextValue(el4, "weld_millivolts");
                                            String weldMilliamps = getTextValue(el4, "weld_milliamps");
                                            String energy = getTextValue(el4, "energy");
                                            String battTemp = getTextValue(el4,"batt_temp_1");
                                            String battTemp2 = getTextValue(el4,"batt_temp_2");
                                            String converterTemp1 = getTextValue(el4,"converter_temp_1");
                                            String converterTemp2 = getTextValue(el4,"converter_temp_2");

                                            HighlandWeldDataPoint weldDataPoint = new HighlandWeldDataPoint();


                                            weldDataPoint.setWeldNumber(number);
                                            weldDataPoint.setTimeOffset(timeOffset);
                                            weldDataPoint.setInputMillivolts(inputMillivolts);
                                            weldDataPoint.setWeldMillivolts(weldMillivolts);
                                            weldDataPoint.setWeldMilliamps(weldMilliamps);
                                            weldDataPoint.setWeldEnergy(energy);
                                            weldDataPoint.setBattTemp1(battTemp);
                                            weldDataPoint.setBattTemp2(battTemp2);
                                            weldDataPoint.setConverterTemp1(converterTemp1);
                                            weldDataPoint.setConverterTemp2(converterTemp2);

                                            log.getDataPoints().add(weldDataPoint);

                                            System.out.println(number);


                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return log;
        }
        return null;
    }
    //********************************************************************************************************
    private String getTextValue(Element el, String tagName) {
        // Returns the value of the first child node of the first descendant named tagName. It
        // gives null when el is null, the name is blank, no such element exists, or the element is
        // empty. Only that first child counts, so for <a>12<!--x-->3</a> the result is "12".
        String value = null;
        if(el != null && !ScUtils.isBlank(tagName)){
            NodeList nl = el.getElementsByTagName(tagName);
            if(nl != null && nl.getLength() > 0) {
                Element eltn = (Element) nl.item(0);
                if( eltn != null && eltn.getFirstChild() != null ){
                    value = eltn.getFirstChild().getNodeValue();
                }
            }
        }
        return value;
    }

    //********************************************************************************************************
    private int getIntValue(Element el, String tagName) {
        // Falls back to 0 when the tag is missing, blank or not a base-10 int. So "42" gives 42,
        // while "4.2" or "42a" give 0, the same as a real 0.
        int value = 0;
        if(el != null && !ScUtils.isBlank(tagName)){
            try {
                String textVal = getTextValue(el, tagName);
                if (ScUtils.isNonBlank(textVal)) {
                    value = Integer.parseInt(textVal);
                }
            }catch(NumberFormatException nfe){
                //do nothing, moving on...
            }
        }
        return value;
    }
}
//************************************************************************************************************
