package com.renviren.datalogger6;

import java.util.ArrayList;
import java.util.List;

/**
 * A Highland welder's weld log as read from its info.txt and XML log files: the weld's header
 * fields, kept as the text the welder wrote, and its data points in file order. It mirrors the JointEfWeldLog
 * row without the joint link.
 */
public class HighlandWeldLog {

    private String welderReportedStartTime;
    private String customerNumber;
    private String startTime;
    private String expectedTime;
    private String timeZone;
    private String serial;
    private String deviceType;
    private String operatorId;
    private String barcode;
    private String calibrationStatus;
    private String lat;
    private String lon;
    private List<HighlandWeldDataPoint> dataPoints = new ArrayList<HighlandWeldDataPoint>();

    public String getWelderReportedStartTime() {
        return welderReportedStartTime;
    }

    public void setWelderReportedStartTime(String welderReportedStartTime) {
        this.welderReportedStartTime = welderReportedStartTime;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getExpectedTime() {
        return expectedTime;
    }

    public void setExpectedTime(String expectedTime) {
        this.expectedTime = expectedTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCalibrationStatus() {
        return calibrationStatus;
    }

    public void setCalibrationStatus(String calibrationStatus) {
        this.calibrationStatus = calibrationStatus;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    /**
     * The live list, never null; the parser appends to it.
     */
    public List<HighlandWeldDataPoint> getDataPoints() {
        return dataPoints;
    }
}
