/*
 * Maps one row of the asahi_master table to a plain object and back. The Cursor constructor copies
 * the cursor's current row into the fields by column name. getContentValues turns the fields into
 * a ContentValues keyed by the same col_ constants, so a rename of a constant moves the read and
 * the write together. Apart from the constructors and getContentValues, every method is a plain
 * getter or setter with no checks, so no range or consistency rule is enforced here.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class AsahiMaster
{
    /**
     * Table name for queries and inserts of this class. Each col_ constant below is a column name
     * in that table and is used once on read and once on write.
     */
    public static final String TABLE = "asahi_master";

    public static final String col_id = "_id";
    public static final String col_material_id = "material_id";
    public static final String col_innerPipeSizeMM = "innerPipeSizeMM";
    public static final String col_innerPipeSizeIPS = "innerPipeSizeIPS";
    public static final String col_innerPipeWt = "innerPipeWt";
    public static final String col_pipeSizeMM = "pipeSizeMM";
    public static final String col_pipeSizeIPS = "pipeSizeIPS";
    public static final String col_pipeWt = "pipeWt";
    public static final String col_beadSizeMM = "beadSizeMM";
    public static final String col_soakSecs = "soakSecs";
    public static final String col_openCloseTime = "openCloseTime";
    public static final String col_coolTime = "coolTime";
    public static final String col_minTempF = "minTempF";
    public static final String col_maxTempF = "maxTempF";
    public static final String col_wallType = "wallType";

    /**
     * _id and materialId have no initial value. An object made with the no-argument constructor
     * holds null in both until they are set, and getContentValues then carries null for the _id
     * and material_id keys.
     */
    private Integer _id;
    private Integer materialId;
    /**
     * Every other field starts at zero rather than null, so a freshly built object already yields
     * numeric values for those columns in getContentValues.
     */
    private Integer innerPipeSizeMM = 0;
    private Double innerPipeSizeIPS = 0.0;
    private Double innerPipeWt = 0.0;
    private Integer pipeSizeMM = 0;
    private Double pipeSizeIPS = 0.0;
    private Double pipeWt = 0.0;
    private Double beadSizeMM = 0.0;
    private Integer soakSecs = 0;
    private Integer openCloseTime = 0;
    private Integer coolTime = 0;
    private Integer minTempF = 0;
    private Integer maxTempF = 0;
    private Integer wallType = 0;

    public AsahiMaster()
    {

    }

    /**
     * Reads only the row the cursor is currently on and does not move it, so the caller must
     * position the cursor first and keep it open. getColumnIndex returns -1 for a column the query
     * did not select, so the projection has to include all fifteen columns named here.
     */
    public AsahiMaster(Cursor initializeFromCursor)
    {
        // getInt and getDouble return primitives, so each field loaded here is non-null after
        // boxing. How a SQL NULL in the row becomes a number is up to the Cursor implementation.
        setId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_id)));
        setMaterialId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_material_id)));
        setInnerPipeSizeMM(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_innerPipeSizeMM)));
        // The IPS, weight and beadSizeMM columns are read as doubles, and the other numeric
        // columns as ints, matching each field's declared type so the setter calls only box the
        // value.
        setInnerPipeSizeIPS(initializeFromCursor.getDouble(initializeFromCursor.getColumnIndex(col_innerPipeSizeIPS)));
        setInnerPipeWt(initializeFromCursor.getDouble(initializeFromCursor.getColumnIndex(col_innerPipeWt)));
        setPipeSizeMM(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_pipeSizeMM)));
        setPipeSizeIPS(initializeFromCursor.getDouble(initializeFromCursor.getColumnIndex(col_pipeSizeIPS)));
        setPipeWt(initializeFromCursor.getDouble(initializeFromCursor.getColumnIndex(col_pipeWt)));
        setBeadSizeMM(initializeFromCursor.getDouble(initializeFromCursor.getColumnIndex(col_beadSizeMM)));
        setSoakSecs(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_soakSecs)));
        setOpenCloseTime(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_openCloseTime)));
        setCoolTime(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_coolTime)));
        setMinTempF(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_minTempF)));
        setMaxTempF(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_maxTempF)));
        setWallType(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_wallType)));
    }

    /**
     * Builds a fresh ContentValues with all fifteen columns, including _id, on each call. Later
     * changes to the object do not alter a map already returned, because the boxed Integer and
     * Double values are immutable.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put(col_id, getId());
        values.put(col_material_id, getMaterialId());
        values.put(col_innerPipeSizeMM, getInnerPipeSizeMM());
        values.put(col_innerPipeSizeIPS, getInnerPipeSizeIPS());
        values.put(col_innerPipeWt, getInnerPipeWt());
        values.put(col_pipeSizeMM, getPipeSizeMM());
        values.put(col_pipeSizeIPS, getPipeSizeIPS());
        values.put(col_pipeWt, getPipeWt());
        values.put(col_beadSizeMM, getBeadSizeMM());
        values.put(col_soakSecs, getSoakSecs());
        values.put(col_openCloseTime, getOpenCloseTime());
        values.put(col_coolTime, getCoolTime());
        values.put(col_minTempF, getMinTempF());
        values.put(col_maxTempF, getMaxTempF());
        values.put(col_wallType, getWallType());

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

    public Integer getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Integer materialId) {
        this.materialId = materialId;
    }

    public Integer getInnerPipeSizeMM() {
        return innerPipeSizeMM;
    }

    public void setInnerPipeSizeMM(Integer innerPipeSizeMM) {
        this.innerPipeSizeMM = innerPipeSizeMM;
    }

    public Double getInnerPipeSizeIPS() {
        return innerPipeSizeIPS;
    }

    public void setInnerPipeSizeIPS(Double innerPipeSizeIPS) {
        this.innerPipeSizeIPS = innerPipeSizeIPS;
    }

    public Double getInnerPipeWt() {
        return innerPipeWt;
    }

    public void setInnerPipeWt(Double innerPipeWt) {
        this.innerPipeWt = innerPipeWt;
    }

    public Integer getPipeSizeMM() {
        return pipeSizeMM;
    }

    public void setPipeSizeMM(Integer pipeSizeMM) {
        this.pipeSizeMM = pipeSizeMM;
    }

    public Double getPipeSizeIPS() {
        return pipeSizeIPS;
    }

    public void setPipeSizeIPS(Double pipeSizeIPS) {
        this.pipeSizeIPS = pipeSizeIPS;
    }

    public Double getPipeWt() {
        return pipeWt;
    }

    public void setPipeWt(Double pipeWt) {
        this.pipeWt = pipeWt;
    }

    public Double getBeadSizeMM() {
        return beadSizeMM;
    }

    public void setBeadSizeMM(Double beadSizeMM) {
        this.beadSizeMM = beadSizeMM;
    }

    public Integer getSoakSecs() {
        return soakSecs;
    }

    public void setSoakSecs(Integer soakSecs) {
        this.soakSecs = soakSecs;
    }

    public Integer getOpenCloseTime() {
        return openCloseTime;
    }

    public void setOpenCloseTime(Integer openCloseTime) {
        this.openCloseTime = openCloseTime;
    }

    public Integer getCoolTime() {
        return coolTime;
    }

    public void setCoolTime(Integer coolTime) {
        this.coolTime = coolTime;
    }

    public Integer getMinTempF() {
        return minTempF;
    }

    public void setMinTempF(Integer minTempF) {
        this.minTempF = minTempF;
    }

    public Integer getMaxTempF() {
        return maxTempF;
    }

    public void setMaxTempF(Integer maxTempF) {
        this.maxTempF = maxTempF;
    }

    public Integer getWallType() {
        return wallType;
    }

    public void setWallType(Integer wallType) {
        this.wallType = wallType;
    }

}
