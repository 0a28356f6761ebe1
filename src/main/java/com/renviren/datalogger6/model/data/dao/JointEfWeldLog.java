/*
 * Carries one row of the joint_ef_weldlog table between SQLite and Java. Each column has a name
 * constant and a boxed field. getContentValues writes every field under its column name, and the
 * Cursor constructor reads those same 15 columns back by name. A row can therefore be built for
 * insert or update and rebuilt from a query. When a column is added or renamed, the constant, the
 * field, the accessors and both conversion methods must change together, or reads and writes will
 * disagree.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class JointEfWeldLog {

    // Table info
    public static final String TABLE = "joint_ef_weldlog";

    // Column names
    public static final String col_id = "_id";
    /**
     * Each constant is both the key written by getContentValues and the name looked up by the
     * Cursor constructor, so it must match the schema's column name exactly.
     */
    public static final String col_joint_id = "joint_id";
    /**
     * Unlike _id, joint_id and createTime, the names from here to lon are not final, and both
     * conversion methods read them at call time.
     */
    public static String col_welderReportedStartTime = "welderReportedStartTime";
    public static String col_customerNumber = "customerNumber";
    public static String col_startTime = "startTime";
    public static String col_expectedTime = "expectedTime";
    public static String col_timeZone = "timeZone";
    public static String col_serial = "serial";
    public static String col_deviceType = "deviceType";
    public static String col_operatorId = "operatorId";
    public static String col_barcode = "barcode";
    public static String col_calibrationStatus = "calibrationStatus";
    public static String col_lat = "lat";
    public static String col_lon = "lon";
    public static final String col_createTime = "createTime";

    // DB column data
    private Integer _id;
    /**
     * Boxed types let every field stay null until set; an object from the no-arg constructor has
     * all 15 null.
     */
    private Integer jointId;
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
    /**
     * Times, coordinates and identifiers are held as text exactly as given; nothing here parses or
     * checks them, so lat and lon are strings, not numbers.
     */
    private String lat;
    private String lon;
    private Long createTime;

    /**
     * Puts all 15 columns with null fields included, so the result always has 15 keys and a null
     * _id goes in as an explicit null. Example: new JointEfWeldLog() with only setJointId(3)
     * yields 15 entries, 14 of them null.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(col_id, getId());
        values.put(col_joint_id, getJointId());
        values.put(col_welderReportedStartTime, getWelderReportedStartTime());
        values.put(col_customerNumber, getCustomerNumber());
        values.put(col_startTime, getStartTime());
        values.put(col_expectedTime, getExpectedTime());
        values.put(col_timeZone, getTimeZone());
        values.put(col_serial, getSerial());
        values.put(col_deviceType, getDeviceType());
        values.put(col_operatorId, getOperatorId());
        values.put(col_barcode, getBarcode());
        values.put(col_calibrationStatus, getCalibrationStatus());
        values.put(col_lat, getLat());
        values.put(col_lon, getLon());
        values.put(col_createTime, getCreateTime());
        return values;
    }


    public JointEfWeldLog() {}

    /**
     * Reads the cursor's current row, so the cursor must already sit on a row and its query must
     * select all 15 columns; getColumnIndex returns -1 for a missing name, and reading at -1
     * fails. getInt and getLong return primitives, so a NULL _id, joint_id or createTime arrives
     * as a number rather than null.
     */
    public JointEfWeldLog(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));
        setWelderReportedStartTime(cursor.getString(cursor.getColumnIndex(col_welderReportedStartTime)));
        setCustomerNumber(cursor.getString(cursor.getColumnIndex(col_customerNumber)));
        setStartTime(cursor.getString(cursor.getColumnIndex(col_startTime)));
        setExpectedTime(cursor.getString(cursor.getColumnIndex(col_expectedTime)));
        setTimeZone(cursor.getString(cursor.getColumnIndex(col_timeZone)));
        setSerial(cursor.getString(cursor.getColumnIndex(col_serial)));
        setDeviceType(cursor.getString(cursor.getColumnIndex(col_deviceType)));
        setOperatorId(cursor.getString(cursor.getColumnIndex(col_operatorId)));
        setBarcode(cursor.getString(cursor.getColumnIndex(col_barcode)));
        setCalibrationStatus(cursor.getString(cursor.getColumnIndex(col_calibrationStatus)));
        setLat(cursor.getString(cursor.getColumnIndex(col_lat)));
        setLon(cursor.getString(cursor.getColumnIndex(col_lon)));
        setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));
    }

    /**
     * Unboxing a null id into int throws NullPointerException, which can happen for objects not
     * built from a cursor until setId is called.
     */
    public Integer getId() {
        return _id;
    }

    public void setId(Integer id) {
        this._id = id;
    }

    public Integer getJointId() {
        return jointId;
    }

    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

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

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * No unit or clock is applied; the value is stored and written exactly as passed.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
