/*
 * Maps a ptest_medium row, holding an id, medium name, description and seq number, to an object
 * and back. The Cursor constructor reads the current row, and getContentValues writes the same
 * four col_ keys.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class PtestMedium {
	
	public static final String TABLE = "ptest_medium";

	public static final String col_id = "_id";
	public static final String col_mediumName = "mediumName";
	public static final String col_description = "description";
	public static final String col_seq = "seq";
	
	private Integer _id;
	private String mediumName;
	private String description;
	private Integer seq;

	public PtestMedium() {}
	/**
	 * Does not move the cursor. _id and seq are read as primitives and so never become null here,
	 * while the two text columns may be null.
	 */
	public PtestMedium(Cursor cur) {
		setId(cur.getInt(cur.getColumnIndex(col_id)));
		setMediumName(cur.getString(cur.getColumnIndex(col_mediumName)));
		setDescription(cur.getString(cur.getColumnIndex(col_description)));
		setSeq(cur.getInt(cur.getColumnIndex(col_seq)));
	}

	/**
	 * Null fields are stored as explicit nulls, so an update with this map clears those columns.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(col_id, getId());
		cv.put(col_mediumName, getMediumName());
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
	public String getMediumName() {
		return mediumName;
	}
	public void setMediumName(String mediumName) {
		this.mediumName = mediumName;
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
