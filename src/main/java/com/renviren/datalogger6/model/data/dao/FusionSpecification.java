/*
 * Maps one row of the fusion_specification table to an object and back through the shared col_
 * constants. Two helpers classify a specification purely by prefix and suffix tests on specName,
 * so their answers depend only on how the names are spelled in the table.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class FusionSpecification
{
    public static final String TABLE = "fusion_specification";

    public static final String col_id = "_id";
    public static final String col_specName = "specName";
    public static final String col_description = "description";
    public static final String col_seq = "seq";

    private Integer _id;
    private String specName;
    private String description;
    private Integer seq;

    public FusionSpecification()
    {

    }

    /**
     * Reads the current cursor row without moving it. specName and description come from getString
     * and may be null, which the classification methods allow for.
     */
    public FusionSpecification(Cursor initializeFromCursor)
    {
        setId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_id)));
        setSpecName(initializeFromCursor.getString(initializeFromCursor.getColumnIndex(col_specName)));
        setDescription(initializeFromCursor.getString(initializeFromCursor.getColumnIndex(col_description)));
        setSeq(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_seq)));
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put(col_id, getId());
        values.put(col_specName, getSpecName());
        values.put(col_description, getDescription());
        values.put(col_seq, getSeq());

        return values;
    }

    // Return true if a UK specification.
    public boolean isUKSpecification()
    {
        // Starts false so that a null name, or one matching no prefix, falls through to false.
        boolean status = false;

        String mySpecName = getSpecName();

        if (mySpecName != null) {
            // Matching is case-sensitive and by prefix only, so "DVS_2207_1" is accepted while
            // "dvs_2207" is not.
            if (mySpecName.startsWith("BUTT_WIS") ||
                mySpecName.startsWith("BUTT_GIS") ||
                mySpecName.startsWith("DVS_2207") ||
                mySpecName.startsWith("BUTT_PROFUSE")) {
                status = true;
            }
        }

        return status;
    }

    // Return true if an ASTM F2620 specification whose name does not end in "_OC".
    public boolean isASTMWithoutOC()
    {
        boolean status = false;

        String mySpecName = getSpecName();

        if (mySpecName != null) {
            // Both tests must pass. "BUTT_ASTM_F2620" gives true, "BUTT_ASTM_F2620_OC" gives
            // false, and any name without the prefix gives false whatever its ending.
            if (mySpecName.startsWith("BUTT_ASTM_F2620")) {
                if (!mySpecName.endsWith("_OC")) {
                    status = true;
                }
            }
        }

        return status;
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
