/*
 * Maps one row of the joint_can_log table to an object and back. Each row belongs to a joint
 * through joint_id and records a message id, a dlc value, a data string, a time value and a
 * direction. The Cursor constructor and getContentValues use the same col_ constants, so the class
 * is a passive record with no checks on the values.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class JointCanLog
{
    public static final String TABLE = "joint_can_log";

    public static final String col_id = "_id";
    public static final String col_joint_id = "joint_id";
    public static final String col_msgid = "msgid";
    public static final String col_dlc = "dlc";
    public static final String col_data = "data";
    public static final String col_time = "time";
    /**
     * The dir field is stored under the column name "direction", so here the field name and the
     * column name differ.
     */
    public static final String col_dir = "direction";

    private Integer _id;
    private Integer jointId;
    /**
     * These five fields are public as well as having setters, so code may assign them directly.
     * Both routes write the same fields that getContentValues reads.
     */
    public Integer msgid;
    public Integer dlc;
    public String data;
    public Long time;
    public Integer dir;

    public JointCanLog()
    {

    }

    public JointCanLog(Cursor initializeFromCursor)
    {
        setId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_id)));
        setJointId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_joint_id)));
        setMsgid(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_msgid)));
        setDlc(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_dlc)));
        setData(initializeFromCursor.getString(initializeFromCursor.getColumnIndex(col_data)));
        // time is read with getLong and stored as a Long, so values beyond the int range survive
        // the round trip.
        setTime(initializeFromCursor.getLong(initializeFromCursor.getColumnIndex(col_time)));
        setDir(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_dir)));
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put(col_id, getId());

        values.put(col_joint_id, getJointId());
        values.put(col_msgid, getMsgid());
        values.put(col_dlc, getDlc());
        values.put(col_data, getData());
        values.put(col_time, getTime());
        values.put(col_dir, getDir());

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

    public Integer getJointId() { return jointId; }

    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

    public Integer getMsgid() {
        return msgid;
    }

    public void setMsgid(Integer msgid) {
        this.msgid = msgid;
    }

    public Integer getDlc() {
        return dlc;
    }

    public void setDlc(Integer dlc) {
        this.dlc = dlc;
    }

    public String getData() { return data; }

    public void setData(String data) {
        this.data = data;
    }

    public Long getTime() { return time; }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getDir() {
        return dir;
    }

    public void setDir(Integer dir) {
        this.dir = dir;
    }

}
