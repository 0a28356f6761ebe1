package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Row model for the fusion_type table, one joint type offered for selection (BUTT, SIDEWALL,
 * MITER, DUAL, ELECTROFUSION). The cursor constructor needs all four columns in the projection.
 */
public class FusionType {

	public static final String TABLE = "fusion_type";

	public static final String col_id = "_id";
	public static final String col_typeName = "typeName";
	public static final String col_description = "description";
	public static final String col_seq = "seq";

	private Integer _id;
	private String typeName;
	private String description;
	private Integer seq;

	public FusionType() {}

	/**
	 * _id and seq are read with getInt, so they are never null after loading; typeName and
	 * description may be.
	 */
	public FusionType(Cursor cur) {
		setId(cur.getInt(cur.getColumnIndex(col_id)));
		setTypeName(cur.getString(cur.getColumnIndex(col_typeName)));
		setDescription(cur.getString(cur.getColumnIndex(col_description)));
		setSeq(cur.getInt(cur.getColumnIndex(col_seq)));
	}

	/**
	 * _id is put even when null, as a null value rather than an absent key, so a new row gets its
	 * id from SQLite.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(col_id, getId());
		cv.put(col_typeName, getTypeName());
		cv.put(col_description, getDescription());
		cv.put(col_seq, getSeq());
		return cv;
	}

	public Integer getId() {
		return _id;
	}
	public void setId(Integer id) {
		this._id = id;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Integer getSeq() {
		return seq;
	}
	public void setSeq(Integer seq) {
		this.seq = seq;
	}

}
