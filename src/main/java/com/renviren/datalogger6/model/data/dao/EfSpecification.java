package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of ef_specification, an electrofusion specification offered for selection. The cursor
 * constructor needs all four columns in the projection.
 */
public class EfSpecification
{
    public static final String TABLE = "ef_specification";

    public static final String col_id = "_id";
    public static final String col_specName = "specName";
    public static final String col_description = "description";
    public static final String col_seq = "seq";

    private Integer _id;
    private String specName;
    private String description;
    private Integer seq;

    public EfSpecification()
    {

    }

    /**
     * _id and seq are read with getInt, so they are never null after loading; specName and
     * description may be.
     */
    public EfSpecification(Cursor initializeFromCursor)
    {
        setId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_id)));
        setSpecName(initializeFromCursor.getString(initializeFromCursor.getColumnIndex(col_specName)));
        setDescription(initializeFromCursor.getString(initializeFromCursor.getColumnIndex(col_description)));
        setSeq(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_seq)));
    }

    /**
     * _id is put even when null, so a row built without an id is inserted as a new row.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put(col_id, getId());
        values.put(col_specName, getSpecName());
        values.put(col_description, getDescription());
        values.put(col_seq, getSeq());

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

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getDescription() { return description; }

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
