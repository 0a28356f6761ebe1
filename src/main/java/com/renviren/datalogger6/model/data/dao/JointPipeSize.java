/*
 * Holds one row of the joint_pipe_size table: pipe size and wall thickness with their units, a
 * barcode, and traceability fields such as manufacturer, lot code and production date. Rows are
 * read from a Cursor and saved with getContentValues under the col_ names. The object also formats
 * values for display. The size and wall-thickness getters return an empty string unless the value
 * is above zero. The production-date getters fall back to the stored text when it cannot be
 * parsed. getTraceabilityEntered reports whether any traceability field holds data.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.util.DateUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Date;

public class JointPipeSize {

    /**
     * Starts the four numeric fields at 0 so the display getters and getTraceabilityEntered see a
     * number rather than null. Ids, createTime and all strings stay null.
     */
    public JointPipeSize() {
        pipeSize = 0D;
        pipeWt = 0D;
        scannedBarcode = 0;
        pipeLengthInFeet=0D;
    }

    /**
     * The defaults below are overwritten by the cursor reads that follow; a SQL NULL in those
     * columns also reads as 0. Every col_ column must be in the query, or getColumnIndex gives -1
     * and the read throws.
     */
    public JointPipeSize(Cursor _Cursor){
        pipeSize = 0D;
        pipeWt = 0D;
        scannedBarcode = 0;
        pipeLengthInFeet=0D;
        setId(_Cursor.getInt(_Cursor.getColumnIndex(col_id)));
        setJointId(_Cursor.getInt(_Cursor.getColumnIndex(col_joint_id)));
        setPipeSize(_Cursor.getDouble(_Cursor.getColumnIndex(col_pipeSize)));
        setPipeUnits(_Cursor.getString(_Cursor.getColumnIndex(col_pipeUnits)));
        setPipeWt(_Cursor.getDouble(_Cursor.getColumnIndex(col_pipeWt)));
        setPipeWtUnit(_Cursor.getString(_Cursor.getColumnIndex(col_pipeWtUnit)));
        setScannedBarcode(_Cursor.getInt(_Cursor.getColumnIndex(col_scannedBarcode)));
        setBarcode(_Cursor.getString(_Cursor.getColumnIndex(col_barcode)));
        setCompManufacturer(_Cursor.getString(_Cursor.getColumnIndex(col_compManufacturer)));
        setMfgLotCode(_Cursor.getString(_Cursor.getColumnIndex(col_mfgLotCode)));
        setProductionDate(_Cursor.getString(_Cursor.getColumnIndex(col_productionDate)));
        setMaterial(_Cursor.getString(_Cursor.getColumnIndex(col_material)));
        setComponentType(_Cursor.getString(_Cursor.getColumnIndex(col_componentType)));
        setProductionTime(_Cursor.getString(_Cursor.getColumnIndex(col_productionTime)));
        setPipeLengthInFeet(_Cursor.getDouble(_Cursor.getColumnIndex(col_pipeLengthInFeet)));
        setCreateTime(_Cursor.getLong(_Cursor.getColumnIndex(col_createTime)));
    }

    /**
     * Puts all sixteen columns, _id included even when null.
     */
    public ContentValues getContentValues(){
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put(col_id, this.getId());
        _ContentValues.put(col_joint_id, this.getJointId());
        _ContentValues.put(col_pipeSize, this.getPipeSize());
        _ContentValues.put(col_pipeUnits, this.getPipeUnits());
        _ContentValues.put(col_pipeWt, this.getPipeWt());
        _ContentValues.put(col_pipeWtUnit, this.getPipeWtUnit());
        _ContentValues.put(col_scannedBarcode, this.getScannedBarcode());
        _ContentValues.put(col_barcode, this.getBarcode());
        _ContentValues.put(col_compManufacturer, this.getCompManufacturer());
        _ContentValues.put(col_mfgLotCode, this.getMfgLotCode());
        _ContentValues.put(col_productionDate, this.getProductionDate());
        _ContentValues.put(col_material, this.getMaterial());
        _ContentValues.put(col_componentType, this.getComponentType());
        _ContentValues.put(col_productionTime, this.getProductionTime());
        _ContentValues.put(col_pipeLengthInFeet, this.getPipeLengthInFeet());
        _ContentValues.put(col_createTime, this.getCreateTime());
        return _ContentValues;
    }

    /**
     * Parses the stored text with multiParse and converts the date with getUgsiJulian5FromDate. A
     * blank value, an unparseable value (null Date) or a conversion that throws all return the
     * stored productionDate unchanged, which may itself be null.
     */
    public String getJulianProductionDate(){
        if (ScUtils.isNonBlank(productionDate)){
            Date mDate = new DateUtils().multiParse(productionDate);
            if (mDate != null){
                try {
                    return DateUtils.getUgsiJulian5FromDate(mDate);
                }
                catch (Exception e){
                    return this.productionDate;
                }
            }
        }
        return this.productionDate;
    }

    /**
     * Same fallback rules as the Julian form, but formats the parsed date with
     * DateUtils.getDateString.
     */
    public String getYmdProductionDate(){
        if (ScUtils.isNonBlank(productionDate)){
            Date mDate = new DateUtils().multiParse(productionDate);
            if (mDate != null){
                try {
                    return DateUtils.getDateString(mDate);
                }
                catch (Exception e){
                    return this.productionDate;
                }
            }
        }
        return this.productionDate;
    }

    /**
     * A null or non-positive size, e.g. the default 0, gives "". Otherwise the result is the
     * zero-suppressed value, a space, then the unit text looked up for pipeUnits.
     */
    public String getHrPipeSize(){
        if (this.pipeSize != null && this.pipeSize > 0) {
            return ScUtils.getZeroSuppress(this.pipeSize) + " " + getHrPipeSizeUnit();
        } else {
            return "";
        }
    }

    public String getHrPipeSizeUnit(){
        return ScUtils.getProperty(pipeUnits);
    }

    /**
     * A null or non-positive thickness gives "". Otherwise the value and the unit text looked up
     * for pipeWtUnit are joined by a space, and their order depends on the unit.
     */
    public String getHrWallThickness(){
        if (this.pipeWt != null && this.pipeWt > 0) {
            String mWtUnit = getHrWallThicknessUnit();
            // DR units are written before the value
            if (mWtUnit != null && mWtUnit.toLowerCase().contains("dr")){
                return mWtUnit + " " + ScUtils.getZeroSuppress(this.pipeWt);
            }
            else {
                // A null unit text ends up as the word "null" here.
                return ScUtils.getZeroSuppress(this.pipeWt) + " " + mWtUnit;
            }

        } else {
            return "";
        }
    }

    public String getHrWallThicknessUnit(){
        return ScUtils.getProperty(pipeWtUnit);
    }

    /**
     * True when any of five text fields is non-blank or the length is above 0. Material, barcode,
     * pipe size and wall thickness do not count, so a row holding only a size returns false.
     */
    public Boolean getTraceabilityEntered (){

        boolean result =
        (
            ScUtils.isNonBlank(compManufacturer)  ||
            ScUtils.isNonBlank(mfgLotCode)        ||
            ScUtils.isNonBlank(productionDate)    ||
            ScUtils.isNonBlank(componentType)     ||
            ScUtils.isNonBlank(productionTime)    ||
            (pipeLengthInFeet != null && pipeLengthInFeet > 0)
        );
        return result;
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

    private Long createTime;
    public Long getCreateTime() { return createTime; }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    private Double pipeSize;
    public Double getPipeSize() { return pipeSize; }
    public void setPipeSize(Double size) {
        this.pipeSize = size;
    }

    private String pipeUnits;
    public String getPipeUnits() { return pipeUnits; }
    public void setPipeUnits(String units) {
        this.pipeUnits = units;
    }

    private Double pipeWt;
    public Double getPipeWt() { return pipeWt; }
    public void setPipeWt(Double wt) {
        this.pipeWt = wt;
    }

    private String pipeWtUnit;
    public String getPipeWtUnit() { return pipeWtUnit; }
    public void setPipeWtUnit(String wtUnit) {
        this.pipeWtUnit = wtUnit;
    }

    /**
     * Integer column, 0 by default; the Cursor path always yields a number.
     */
    private Integer scannedBarcode;
    public Integer getScannedBarcode() { return scannedBarcode; }
    public void setScannedBarcode(Integer scannedBarcode) {
        this.scannedBarcode = scannedBarcode;
    }

    private String barcode;
    public String getBarcode() { return barcode; }
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    private String compManufacturer;
    public String getCompManufacturer() { return compManufacturer; }
    public void setCompManufacturer(String s) {
        this.compManufacturer = s;
    }

    private String mfgLotCode;
    public String getMfgLotCode() { return mfgLotCode; }
    public void setMfgLotCode(String s) {
        this.mfgLotCode = s;
    }

    private String productionDate;
    public String getProductionDate() { return productionDate; }
    public void setProductionDate(String s) {
        this.productionDate = s;
    }

    private String productionTime;
    public String getProductionTime() { return productionTime; }
    public void setProductionTime(String s) {
        this.productionTime = s;
    }

    /**
     * Counts toward getTraceabilityEntered only when above 0, so the default 0 does not mark
     * traceability as entered.
     */
    private Double pipeLengthInFeet;
    public Double getPipeLengthInFeet() { return pipeLengthInFeet; }
    public void setPipeLengthInFeet(Double s) {
        this.pipeLengthInFeet = s;
    }

    private String material;
    public String getMaterial() { return material; }
    public void setMaterial(String s) {
        this.material = s;
    }

    private String componentType;
    public String getComponentType() { return componentType; }
    public void setComponentType(String s) {
        this.componentType = s;
    }

    /**
     * Table and column names shared by the Cursor constructor and getContentValues.
     */
    public static final String TABLE = "joint_pipe_size";
    public static final String col_id = "_id";
    public static final String col_joint_id         = "joint_id";
    public static final String col_pipeSize         = "pipeSize";
    public static final String col_pipeUnits        = "pipeUnits";
    public static final String col_pipeWt           = "pipeWt";
    public static final String col_pipeWtUnit       = "pipeWtUnit";
    public static final String col_scannedBarcode   = "scannedBarcode";
    public static final String col_barcode          = "barcode";
    public static final String col_compManufacturer = "compManufacturer";
    public static final String col_mfgLotCode       = "mfgLotCode";
    public static final String col_productionDate   = "productionDate";
    public static final String col_material         = "material";
    public static final String col_componentType    = "componentType";
    public static final String col_productionTime   = "productionTime";
    public static final String col_pipeLengthInFeet = "pipeLengthInFeet";
    public static final String col_createTime       = "createTime";
}
