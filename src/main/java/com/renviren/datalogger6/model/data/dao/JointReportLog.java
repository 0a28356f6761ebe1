/*
 * Holds one row of the joint_log table: a message and its mtype, tied to a joint through joint_id,
 * together with a creation time. The Cursor constructor reads a stored row by the col_ names.
 * getContentValues writes the same columns back, so the read and write paths stay in step through
 * these shared constants.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

// Database row for log lines related to a Joint / Report
public class JointReportLog {
    // Instance private variables
    private Integer _id;
    private Integer jointId;
    private String message;
    private String mtype;
    private Long createTime;

    // Table and column names
    public static final String TABLE = "joint_log";
    public static final String col_id = "_id";
    public static final String col_joint_id = "joint_id";
    public static final String col_message = "message";
    public static final String col_mtype = "mtype";
    public static final String col_createTime = "createTime";

    public JointReportLog() {
    }

    /**
     * Reads the row the cursor currently points at. Every col_ column must be in the query,
     * because a missing name gives index -1 to the getters.
     */
    public JointReportLog(Cursor cursor) {
        // Begin Initialization from Cursor
        this.setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        this.setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));
        this.setMessage(cursor.getString(cursor.getColumnIndex(col_message)));
        this.setMtype(cursor.getString(cursor.getColumnIndex(col_mtype)));
        this.setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));
    }

    // Handle Database Update / Inserts with Content Values
    public ContentValues getContentValues() {
        // A new map on each call; _id is put even when null, as for a log line built with the
        // no-argument constructor that has not yet been stored.
        ContentValues values = new ContentValues();

        // Need to get the contentvalues and put them in it
        values.put(col_id,this.getId());
        values.put(col_joint_id,this.getJointId());
        values.put(col_message,this.getMessage());
        values.put(col_mtype, this.getMtype());
        values.put(col_createTime, this.getCreateTime());

        return values;
    }

    // Getter / Setters for Fields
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    /**
     * Filled with getLong by the Cursor constructor, so a NULL stored time comes back as 0 on
     * SQLite cursors rather than null.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
