/*
 * Maps one row of the joint_completion_photo table, including the image bytes, to an object and
 * back. It also derives a file name for the photo from its joint id and creation time. The image
 * is read with getBlob and written back under the same column, so a full round trip carries the
 * whole byte array.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.model.ExcludeJson;

public class JointCompletionPhoto
{
    public static final String TABLE = "joint_completion_photo";

    public static final String col_id = "_id";
    public static final String col_joint_id = "joint_id";
    public static final String col_description = "description";
    public static final String col_image = "image";
    public static final String col_createTime = "createTime";

    private Integer _id;
    private Integer jointId;
    private String description;
    /**
     * The image is marked with ExcludeJson, yet getContentValues still writes it to the image
     * column, so the marker has no effect on the database round trip here.
     */
    @ExcludeJson
    private byte[] image;
    private Long createTime;

    public JointCompletionPhoto()
    {

    }

    public JointCompletionPhoto(Cursor initializeFromCursor)
    {
        setId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_id)));
        setJointId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_joint_id)));
        setDescription(initializeFromCursor.getString(initializeFromCursor.getColumnIndex(col_description)));
        setImage(initializeFromCursor.getBlob(initializeFromCursor.getColumnIndex(col_image)));
        setCreateTime(initializeFromCursor.getLong(initializeFromCursor.getColumnIndex(col_createTime)));
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put(col_id, getId());
        values.put(col_joint_id, getJointId());
        values.put(col_description, getDescription());
        values.put(col_image, getImage());
        values.put(col_createTime, getCreateTime());

        return values;
    }

    /////////////////////////////////////////////////////////////////
    ///
    /// Vault Photo File
    ///
    /////////////////////////////////////////////////////////////////

    public String getVaultPhotoFileName()
    {
        // Builds the name by concatenation: jointId 42 and createTime 1500 give
        // "image_42_1500.jpg". createTime must be set, because toString is called on it and a null
        // value throws NullPointerException, whereas a null jointId just prints as "null".
        return "image_" + getJointId() + "_" + getCreateTime().toString() + ".jpg";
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

    public String getDescription() { return description; }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getImage()
    {
        return image;
    }

    public void setImage(byte[] image)
    {
        this.image = image;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

}
