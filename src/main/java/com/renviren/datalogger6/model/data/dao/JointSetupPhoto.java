/*
 * Holds one row of the joint_setup_photo table: a description and image bytes for a joint, with a
 * creation time. Rows are read from a Cursor by the col_ names and written back through
 * getContentValues, which puts the image as a blob. getVaultPhotoFileName builds a file name from
 * the joint id and the creation time.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.model.ExcludeJson;

public class JointSetupPhoto {
    // Instance private variables
    private Integer _id;
    private Integer jointId;
    private String description;
    @ExcludeJson
    private byte[] image;
    private Long createTime;

    // Table and column names
    public static final String TABLE = "joint_setup_photo";
    public static final String col_id = "_id";
    public static final String col_joint_id = "joint_id";
    public static final String col_description = "description";
    public static final String col_image = "image";
    public static final String col_createTime = "createTime";

    public JointSetupPhoto() {
    }

    public JointSetupPhoto(Cursor cursor) {
        // Begin Initialization from Cursor
        this.setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        this.setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));
        this.setDescription(cursor.getString(cursor.getColumnIndex(col_description)));
        // The image column is read with getBlob, and the array it returns is kept as the field.
        this.setImage(cursor.getBlob(cursor.getColumnIndex(col_image)));
        this.setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));
    }

    // Handle Database Update / Inserts with Content Values
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        // Need to get the contentvalues and put them in it
        values.put(col_id,this.getId());
        values.put(col_joint_id,this.getJointId());
        values.put(col_description,this.getDescription());
        values.put(col_image,this.getImage());
        values.put(col_createTime, this.getCreateTime());

        return values;
    }

    public String getVaultPhotoFileName() {
        // Example: joint 7 created at 1500 gives image_7_1500.jpg. createTime must be set because
        // toString is called on it, and two photos of one joint with the same time get the same
        // name.
        return "image_" + this.getJointId() + "_" + this.getCreateTime().toString() + ".jpg";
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the held array itself, not a copy, so changes made through it alter this row's image
     * and what getContentValues writes.
     */
    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
