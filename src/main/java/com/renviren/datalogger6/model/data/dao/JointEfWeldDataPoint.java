/*
 * Maps one sample of weld measurements for a joint to and from a row of the
 * joint_ef_weld_datapoint table. The Cursor constructor fills every field by column name and
 * getContentValues writes the same names back, so the two stay matched through the shared column
 * constants. Every measurement, including the time offset, is held as a String, and nothing here
 * parses, checks or converts units.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class JointEfWeldDataPoint {

    public static final String TABLE = "joint_ef_weld_datapoint";
    public static final String col_id = "_id";
    /**
     * Same joint_id column name that JointEfTrace uses, linking a data point to a joint.
     */
    public static final String col_joint_id = "joint_id";
    /**
     * Each measurement column from here down is read and written as text.
     */
    public static String col_weldNumber = "weldNumber";
    public static String col_timeOffset = "timeOffset";
    public static String col_inputMillivolts = "inputMillivolts";
    public static String col_weldMillivolts = "weldMillivolts";
    public static String col_weldMilliamps = "weldMilliamps";
    public static String col_weldEnergy = "weldEnergy";
    public static String col_battTemp1 = "battTemp1";
    public static String col_battTemp2 = "battTemp2";
    public static String col_converterTemp1 = "converterTemp1";
    public static String col_converterTemp2 = "converterTemp2";

    /**
     * No field has a default; all start null.
     */
    private Integer _id;
    private Integer jointId;
    private String weldNumber;
    private String timeOffset;
    private String inputMillivolts;
    private String weldMillivolts;
    private String weldMilliamps;
    private String weldEnergy;
    private String battTemp1;
    private String battTemp2;
    private String converterTemp1;
    private String converterTemp2;

    /**
     * Leaves every field null; callers set them one by one before calling getContentValues.
     */
    public JointEfWeldDataPoint() {}

    /**
     * Reads the row the cursor points at, so the cursor must already be on a row and every named
     * column must be in the query's projection. _id and joint_id come from getInt, where NULL
     * gives 0. The other ten columns are read with getString, so on SQLite each comes back in text
     * form whatever type it was stored as, and a NULL becomes null.
     */
    public JointEfWeldDataPoint(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));
        setWeldNumber(cursor.getString(cursor.getColumnIndex(col_weldNumber)));
        setTimeOffset(cursor.getString(cursor.getColumnIndex(col_timeOffset)));
        setInputMillivolts(cursor.getString(cursor.getColumnIndex(col_inputMillivolts)));
        setWeldMillivolts(cursor.getString(cursor.getColumnIndex(col_weldMillivolts)));
        setWeldMilliamps(cursor.getString(cursor.getColumnIndex(col_weldMilliamps)));
        setWeldEnergy(cursor.getString(cursor.getColumnIndex(col_weldEnergy)));
        setBattTemp1(cursor.getString(cursor.getColumnIndex(col_battTemp1)));
        setBattTemp2(cursor.getString(cursor.getColumnIndex(col_battTemp2)));
        setConverterTemp1(cursor.getString(cursor.getColumnIndex(col_converterTemp1)));
        setConverterTemp2(cursor.getString(cursor.getColumnIndex(col_converterTemp2)));
    }

    /**
     * Writes all twelve columns, including _id, under the names the Cursor constructor reads. A
     * null field becomes an explicit null, and every measurement goes in as a string.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(col_id, this.getId());
        values.put(col_joint_id, this.getJointId());
        values.put(col_weldNumber, this.getWeldNumber());
        values.put(col_timeOffset, this.getTimeOffset());
        values.put(col_inputMillivolts, this.getInputMillivolts());
        values.put(col_weldMillivolts, this.getWeldMillivolts());
        values.put(col_weldMilliamps, this.getWeldMilliamps());
        values.put(col_weldEnergy, this.getWeldEnergy());
        values.put(col_battTemp1, this.getBattTemp1());
        values.put(col_battTemp2, this.getBattTemp2());
        values.put(col_converterTemp1, this.getConverterTemp1());
        values.put(col_converterTemp2, this.getConverterTemp2());

        return values;
    }


    public Integer getId() {
        return _id;
    }

    /**
     * An object from the no-argument constructor keeps a null id until this is called.
     */
    public void setId(Integer id) {
        _id = id;
    }

    public Integer getJointId() {
        return jointId;
    }

    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

    public String getWeldNumber() {
        return weldNumber;
    }

    public void setWeldNumber(String weldNumber) {
        this.weldNumber = weldNumber;
    }

    public String getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getInputMillivolts() {
        return inputMillivolts;
    }

    public void setInputMillivolts(String inputMillivolts) {
        this.inputMillivolts = inputMillivolts;
    }

    public String getWeldMillivolts() {
        return weldMillivolts;
    }

    public void setWeldMillivolts(String weldMillivolts) {
        this.weldMillivolts = weldMillivolts;
    }

    public String getWeldMilliamps() {
        return weldMilliamps;
    }

    public void setWeldMilliamps(String weldMilliamps) {
        this.weldMilliamps = weldMilliamps;
    }

    public String getWeldEnergy() {
        return weldEnergy;
    }

    public void setWeldEnergy(String weldEnergy) {
        this.weldEnergy = weldEnergy;
    }

    public String getBattTemp1() {
        return battTemp1;
    }

    public void setBattTemp1(String battTemp1) {
        this.battTemp1 = battTemp1;
    }

    public String getBattTemp2() {
        return battTemp2;
    }

    public void setBattTemp2(String battTemp2) {
        this.battTemp2 = battTemp2;
    }

    public String getConverterTemp1() {
        return converterTemp1;
    }

    public void setConverterTemp1(String converterTemp1) {
        this.converterTemp1 = converterTemp1;
    }

    public String getConverterTemp2() {
        return converterTemp2;
    }

    /**
     * Stored as given, like every other measurement setter, with no range or format check.
     */
    public void setConverterTemp2(String converterTemp2) {
        this.converterTemp2 = converterTemp2;
    }
}
