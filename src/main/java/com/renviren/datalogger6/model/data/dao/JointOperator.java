/*
 * Holds one row of the joint_operator table: an operator's name, id number, issuer and image,
 * copied onto a joint at a create time. Instances come from a Cursor row or from an Operator plus
 * joint id and time, and are saved through getContentValues. The col_ constants are the column
 * names shared by both paths.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.model.ExcludeJson;

public class JointOperator {

    /**
     * Builds "operimage_<jointId>_<createTime>.jpg", e.g. joint 3 at time 900 gives
     * "operimage_3_900.jpg". A null createTime throws on toString.
     */
    public String getVaultPhotoFileName() {
        return "operimage_" + this.getJointId() + "_" + this.getCreateTime().toString() + ".jpg";
    }

    public JointOperator() {
    }

    /**
     * Reads the current row; every col_ column must be in the query or getColumnIndex returns -1
     * and the read throws. SQL NULL in numeric columns reads as 0.
     */
    public JointOperator(Cursor _Cursor){
        setId(_Cursor.getInt(_Cursor.getColumnIndex(col_id)));
        setJointId(_Cursor.getInt(_Cursor.getColumnIndex(col_joint_id)));
        setOperatorName(_Cursor.getString(_Cursor.getColumnIndex(col_operatorName)));
        setOperatorIdNumber(_Cursor.getString(_Cursor.getColumnIndex(col_operatorIdNumber)));
        setIdIssuer(_Cursor.getString(_Cursor.getColumnIndex(col_idIssuer)));
        setImage(_Cursor.getBlob(_Cursor.getColumnIndex(col_image)));
        setCreateTime(_Cursor.getLong(_Cursor.getColumnIndex(col_createTime)));
    }

    /**
     * Copies an Operator, which must not be null, onto a joint; unlike JointMachine no text is
     * cleaned. _id stays null.
     */
    public JointOperator(Integer _JointId, Operator _Operator, Long _CreateTime){
        setJointId(_JointId);
        setOperatorName(_Operator.getOperatorName());
        setOperatorIdNumber(_Operator.getOperatorIdNumber());
        setIdIssuer(_Operator.getIdIssuer());
        setImage(_Operator.getImage());
        setCreateTime(_CreateTime);
    }

    /**
     * Includes _id even when it is null.
     */
    public ContentValues getContentValues(){
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put(col_id, this.getId());
        _ContentValues.put(col_joint_id, this.getJointId());
        _ContentValues.put(col_operatorName, this.getOperatorName());
        _ContentValues.put(col_operatorIdNumber, this.getOperatorIdNumber());
        _ContentValues.put(col_idIssuer, this.getIdIssuer());
        _ContentValues.put(col_image, this.getImage());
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

    private String operatorName;
    public String getOperatorName() { return operatorName; }
    public void setOperatorName(String username) {
        this.operatorName = username;
    }

    private String operatorIdNumber;
    public String getOperatorIdNumber() { return operatorIdNumber; }
    public void setOperatorIdNumber(String operatorIdNumber) {
        this.operatorIdNumber = operatorIdNumber;
    }

    private String idIssuer;
    public String getIdIssuer() { return idIssuer; }
    public void setIdIssuer(String issuer) {
        this.idIssuer = issuer;
    }

    /**
     * Image blob marked ExcludeJson; the Cursor path fills it with getBlob.
     */
    @ExcludeJson
    private byte[] image;
    public byte[] getImage() { return image; }
    public void setImage(byte[] image) {
        this.image = image;
    }

    private Long createTime;
    public Long getCreateTime() { return createTime; }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public static final String TABLE = "joint_operator";
    public static final String col_id = "_id";
    public static final String col_joint_id          = "joint_id";
    public static final String col_operatorName      = "operatorName";
    public static final String col_operatorIdNumber  = "operatorIdNumber";
    public static final String col_idIssuer          = "idIssuer";
    public static final String col_image             = "image";
    public static final String col_createTime        = "createTime";
}
