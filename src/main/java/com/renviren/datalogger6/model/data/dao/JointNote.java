/*
 * Holds one row of the joint_note table: a text note attached to a joint with its create time. It
 * is read from a Cursor row with the col_ column names and written back by getContentValues under
 * the same names, so the two must list the same columns.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class JointNote {

    public JointNote() {
    }

    /**
     * Needs every col_ column in the query, since a missing one gives index -1 and the read
     * throws. A SQL NULL in joint_id or createTime reads as 0.
     */
    public JointNote(Cursor _Cursor){
        setId(_Cursor.getInt(_Cursor.getColumnIndex(col_id)));
        setJointId(_Cursor.getInt(_Cursor.getColumnIndex(col_joint_id)));
        setNote(_Cursor.getString(_Cursor.getColumnIndex(col_note)));
        setCreateTime(_Cursor.getLong(_Cursor.getColumnIndex(col_createTime)));
    }

    /**
     * _id is put even when null, so a new note's map carries a null _id entry.
     */
    public ContentValues getContentValues(){
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put(col_id, this.getId());
        _ContentValues.put(col_joint_id, this.getJointId());
        _ContentValues.put(col_note, this.getNote());
        _ContentValues.put(col_createTime, this.getCreateTime());
        return _ContentValues;
    }

    private Integer _id;
    public Integer getId() { return _id; }
    public void setId(Integer _id) {
        this._id = _id;
    }

    private Integer jointId;
    public Integer getJointId() { return jointId; }
    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

    private String note;
    public String getNote() { return note; }
    public void setNote(String ans) {
        this.note = ans;
    }

    private Long createTime;
    public Long getCreateTime() { return createTime; }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public static final String TABLE = "joint_note";
    public static final String col_id = "_id";
    public static final String col_joint_id    = "joint_id";
    public static final String col_note        = "note";
    public static final String col_createTime  = "createTime";
}
