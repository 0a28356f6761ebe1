/*
 * Maps one row of the joint_coordinate table, a location record tied to a joint through joint_id,
 * to an object and back. The Cursor constructor reads each column with the getter that matches its
 * field type. getContentValues writes the same eight columns under the same col_ constants, so a
 * row that is read and written back keeps its column set.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class JointCoordinate
{
    public static final String TABLE = "joint_coordinate";

    public static final String col_id = "_id";
    public static final String col_joint_id = "joint_id";
    public static final String col_latitude = "latitude";
    public static final String col_longitude = "longitude";
    public static final String col_satelliteFixCount = "satelliteFixCount";
    public static final String col_accuracyValue = "accuracyValue";
    public static final String col_provider = "provider";
    public static final String col_createTime = "createTime";

    private Integer _id;
    private Integer jointId;
    private Double latitude;
    private Double longitude;
    private Integer satelliteFixCount;
    /**
     * accuracyValue is the only Float field. It is read with getFloat and written as a Float, so
     * it keeps single precision, while latitude and longitude use Double.
     */
    private Float accuracyValue;
    private String provider;

    private Long createTime;

    public JointCoordinate()
    {

    }

    /**
     * Reads the cursor's current row without moving it. getColumnIndex returns -1 for any of the
     * eight columns missing from the query's projection, so the query must select them all.
     * Numeric fields come back non-null because the cursor getters return primitives, while
     * provider may be null.
     */
    public JointCoordinate(Cursor initializeFromCursor)
    {
        setId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_id)));
        setJointId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_joint_id)));
        setLatitude(initializeFromCursor.getDouble(initializeFromCursor.getColumnIndex(col_latitude)));
        setLongitude(initializeFromCursor.getDouble(initializeFromCursor.getColumnIndex(col_longitude)));
        setSatelliteFixCount(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_satelliteFixCount)));
        setAccuracyValue(initializeFromCursor.getFloat(initializeFromCursor.getColumnIndex(col_accuracyValue)));
        setProvider(initializeFromCursor.getString(initializeFromCursor.getColumnIndex(col_provider)));
        setCreateTime(initializeFromCursor.getLong(initializeFromCursor.getColumnIndex(col_createTime)));
    }

    /**
     * _id is included in the map. When it is null, the key is still present with a null value
     * rather than left out.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put(col_id, getId());
        values.put(col_joint_id, getJointId());
        values.put(col_latitude, getLatitude());
        values.put(col_longitude, getLongitude());
        values.put(col_satelliteFixCount, getSatelliteFixCount());
        values.put(col_accuracyValue, getAccuracyValue());
        values.put(col_provider, getProvider());
        values.put(col_createTime, getCreateTime());

        return values;
    }

    // GETTERS & SETTERS
    public Integer getId()
    {
        return this._id;
    }

    public void setId(Integer _id)
    {
        this._id = _id;
    }

    public Integer getJointId() {
        return jointId;
    }

    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

    public Double getLatitude() { return latitude; }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getSatelliteFixCount() {
        return satelliteFixCount;
    }

    public void setSatelliteFixCount(Integer satelliteFixCount) {
        this.satelliteFixCount = satelliteFixCount;
    }

    public Float getAccuracyValue() {
        return accuracyValue;
    }

    public void setAccuracyValue(Float accuracyValue) {
        this.accuracyValue = accuracyValue;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

}
