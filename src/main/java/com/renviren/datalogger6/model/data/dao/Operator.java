/*
 * Maps one row of the operator table to an object and back. The Cursor constructor copies the
 * current row's six columns into the fields, and getContentValues puts the same six columns under
 * the same col_ keys. Adding a column means adding a constant, a field, a line in both of those
 * methods and a getter/setter pair.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class Operator {
	
	public static final String TABLE = "operator";
	
	public static final String col_id = "_id";
	public static final String col_operatorName = "operatorName";
	public static final String col_operatorIdNumber = "operatorIdNumber";
	public static final String col_idIssuer = "idIssuer";
	public static final String col_image = "image";
	public static final String col_createTime = "createTime";
	
	private Integer _id;
	private String operatorName;
	private String operatorIdNumber;
	private String idIssuer;
	private byte[] image;
	private Long createTime;
	
	
	public Operator() {}
	/**
	 * Reads only the current row and does not move the cursor. _id and createTime come through
	 * getInt and getLong, so they are never null after this; name, id number, issuer and image can
	 * be null.
	 */
	public Operator(Cursor cur) {
		setId(cur.getInt(cur.getColumnIndex(col_id)));
		setOperatorName(cur.getString(cur.getColumnIndex(col_operatorName)));
		setOperatorIdNumber(cur.getString(cur.getColumnIndex(col_operatorIdNumber)));
		setIdIssuer(cur.getString(cur.getColumnIndex(col_idIssuer)));
		setImage(cur.getBlob(cur.getColumnIndex(col_image)));
		setCreateTime(cur.getLong(cur.getColumnIndex(col_createTime)));
	}
	
	/**
	 * Includes _id and stores null fields as explicit nulls, so an update with this map sets every
	 * unset column to NULL.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put(col_id, getId());
		cv.put(col_operatorName, getOperatorName());
		cv.put(col_operatorIdNumber, getOperatorIdNumber());
		cv.put(col_idIssuer, getIdIssuer());
		cv.put(col_image, getImage());
		cv.put(col_createTime, getCreateTime());
		
		return cv;
	}
	
	public Integer getId() {
		return _id;
	}
	public void setId(Integer id) {
		this._id = id;
	}
	public String getOperatorName() {
		return operatorName;
	}
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	public String getOperatorIdNumber() {
		return operatorIdNumber;
	}
	public void setOperatorIdNumber(String operatorIdNumber) {
		this.operatorIdNumber = operatorIdNumber;
	}
	public String getIdIssuer() {
		return idIssuer;
	}
	public void setIdIssuer(String idIssuer) {
		this.idIssuer = idIssuer;
	}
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
