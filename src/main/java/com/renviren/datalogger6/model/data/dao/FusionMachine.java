/*
 * Maps one row of the fusion_machine table to an object, with the Cursor constructor and
 * getContentValues sharing the col_ constants in both directions. The machineType column holds one
 * of the MACHINE_TYPE_ codes. The three is...Machine methods classify a machine by comparing that
 * code, so callers can branch on the kind of machine without handling the raw numbers.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class FusionMachine
{
    public static final String TABLE = "fusion_machine";

    public static final String col_id = "_id";
    public static final String col_machineName = "machineName";
    public static final String col_tepa = "tepa";
    public static final String col_cyl = "cyl";
    public static final String col_minPipe = "minPipe";
    public static final String col_maxPipe = "maxPipe";
    public static final String col_sortSeq = "sortSeq";
    public static final String col_machineType = "machineType";

    // Machine Type column values
    public static final Integer MACHINE_TYPE_DEFAULT = 0;
    public static final Integer MACHINE_TYPE_UNLISTED = 1;
    public static final Integer MACHINE_TYPE_MANUAL = 2;
    public static final Integer MACHINE_TYPE_EF = 3;
    public static final Integer MACHINE_TYPE_ISERIES = 4;
    public static final Integer MACHINE_TYPE_EF_HIGHLAND = 5;

    /**
     * All fields start null, so an object from the no-argument constructor puts null values for
     * every column in getContentValues until its setters are called.
     */
    private Integer _id;
    private String machineName;
    private Double tepa;
    private String cyl;
    private Integer minPipe;
    private Integer maxPipe;
    private Integer sortSeq;
    private Integer machineType;

    public FusionMachine()
    {

    }

    /**
     * Reads the cursor's current row without moving it. Because getInt returns a primitive, _id,
     * minPipe, maxPipe, sortSeq and machineType are never null after this constructor, so the null
     * checks in the type tests only matter for objects built by hand.
     */
    public FusionMachine(Cursor initializeFromCursor)
    {
        setId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_id)));
        setMachineName(initializeFromCursor.getString(initializeFromCursor.getColumnIndex(col_machineName)));
        setTepa(initializeFromCursor.getDouble(initializeFromCursor.getColumnIndex(col_tepa)));
        setCyl(initializeFromCursor.getString(initializeFromCursor.getColumnIndex(col_cyl)));
        setMinPipe(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_minPipe)));
        setMaxPipe(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_maxPipe)));
        setSortSeq(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_sortSeq)));
        setMachineType(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_machineType)));
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put(col_id, getId());
        values.put(col_machineName, getMachineName());
        values.put(col_tepa, getTepa());
        values.put(col_cyl, getCyl());
        values.put(col_minPipe, getMinPipe());
        values.put(col_maxPipe, getMaxPipe());
        values.put(col_sortSeq, getSortSeq());
        values.put(col_machineType, getMachineType());

        return values;
    }

    public boolean isManualMachine()
    {
        return (getMachineType() != null && getMachineType().equals(MACHINE_TYPE_MANUAL));
    }

    /**
     * True for MACHINE_TYPE_EF (3) and MACHINE_TYPE_EF_HIGHLAND (5) alike. A machine with type 5
     * passes both this test and isEfHighlandMachine, while type 3 passes only this one. A null
     * type gives false instead of throwing.
     */
    public boolean isEfMachine()
    {
        return (getMachineType() != null &&
                (getMachineType().equals(MACHINE_TYPE_EF) || getMachineType().equals(MACHINE_TYPE_EF_HIGHLAND))
                );
    }

    /**
     * Only code 5 qualifies. In an if-else chain this test has to come before isEfMachine, which
     * is also true for code 5, or the highland branch is never reached.
     */
    public boolean isEfHighlandMachine()
    {
        return (getMachineType() != null &&
                getMachineType().equals(MACHINE_TYPE_EF_HIGHLAND)
            );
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

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public Double getTepa() {
        return tepa;
    }

    public void setTepa(Double tepa) {
        this.tepa = tepa;
    }

    public String getCyl() {
        return cyl;
    }

    public void setCyl(String cyl) {
        this.cyl = cyl;
    }

    public Integer getMinPipe() {
        return minPipe;
    }

    public void setMinPipe(Integer minPipe) {
        this.minPipe = minPipe;
    }

    public Integer getMaxPipe() {
        return maxPipe;
    }

    public void setMaxPipe(Integer maxPipe) {
        this.maxPipe = maxPipe;
    }

    public Integer getSortSeq() {
        return sortSeq;
    }

    public void setSortSeq(Integer sortSeq) {
        this.sortSeq = sortSeq;
    }

    public Integer getMachineType() { return machineType; }

    public void setMachineType(Integer machineType) { this.machineType = machineType; }

}
