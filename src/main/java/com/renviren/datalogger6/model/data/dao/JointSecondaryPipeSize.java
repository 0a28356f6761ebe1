/*
 * Holds one row of the joint_secondary_pipe_size table: a pipe size and wall thickness with their
 * unit codes, barcode data and traceability details for a joint. The Cursor constructor and
 * getContentValues map the same col_ columns into and out of SQLite. The getHr methods turn the
 * stored numbers and unit codes into display text through ScUtils. The production-date methods
 * reparse the stored date text with DateUtils and reformat it, falling back to the raw text when
 * that fails. getTraceabilityEntered reports whether any traceability field holds data.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.util.DateUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Date;

public class JointSecondaryPipeSize {
    // Instance private variables
    private Integer _id;
    private Integer jointId;
    /**
     * The numeric fields start at 0.0 for rows made with the no-argument constructor, and the
     * display methods treat 0.0 like null and show nothing.
     */
    private Double pipeSize = 0.0;
    private String pipeUnits;
    private Double pipeWt = 0.0;
    private String pipeWtUnit;
    /**
     * Kept as an Integer rather than a boolean and stored under scannedBarcode exactly as the
     * setter receives it.
     */
    private Integer scannedBarcode = 0;
    private String barcode;
    private String compManufacturer;
    private String mfgLotCode;
    /**
     * Stored as free text in whatever form it was entered; the date getters below parse it on
     * demand instead of keeping a Date.
     */
    private String productionDate;
    private String productionTime;
    private Double pipeLengthInFeet = 0.0;
    private String material;
    private String componentType;
    private Long createTime;

    // Table and column names
    public static final String TABLE = "joint_secondary_pipe_size";
    public static final String col_id = "_id";
    public static final String col_joint_id = "joint_id";
    public static final String col_pipeSize = "pipeSize";
    public static final String col_pipeUnits = "pipeUnits";
    public static final String col_pipeWt = "pipeWt";
    public static final String col_pipeWtUnit = "pipeWtUnit";
    public static final String col_scannedBarcode = "scannedBarcode";
    public static final String col_barcode = "barcode";
    public static final String col_compManufacturer = "compManufacturer";
    public static final String col_mfgLotCode = "mfgLotCode";
    public static final String col_productionDate = "productionDate";
    public static final String col_productionTime = "productionTime";
    public static final String col_pipeLengthInFeet = "pipeLengthInFeet";
    public static final String col_material = "material";
    public static final String col_componentType = "componentType";
    public static final String col_createTime = "createTime";

    public JointSecondaryPipeSize() {
    }

    /**
     * Each value is looked up by column name, so the read order does not need to match the field
     * or column order; every col_ column must still be present in the query.
     */
    public JointSecondaryPipeSize(Cursor cursor) {
        // Begin Initialization from Cursor
        this.setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        this.setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));
        // getDouble returns 0.0 for a NULL pipeSize on SQLite cursors, and getHrPipeSize then
        // shows that as an empty string.
        this.setPipeSize(cursor.getDouble(cursor.getColumnIndex(col_pipeSize)));
        this.setPipeUnits(cursor.getString(cursor.getColumnIndex(col_pipeUnits)));
        this.setPipeWt(cursor.getDouble(cursor.getColumnIndex(col_pipeWt)));
        this.setPipeWtUnit(cursor.getString(cursor.getColumnIndex(col_pipeWtUnit)));
        this.setScannedBarcode(cursor.getInt(cursor.getColumnIndex(col_scannedBarcode)));
        this.setBarcode(cursor.getString(cursor.getColumnIndex(col_barcode)));
        this.setCompManufacturer(cursor.getString(cursor.getColumnIndex(col_compManufacturer)));
        this.setMfgLotCode(cursor.getString(cursor.getColumnIndex(col_mfgLotCode)));
        this.setProductionDate(cursor.getString(cursor.getColumnIndex(col_productionDate)));
        this.setMaterial(cursor.getString(cursor.getColumnIndex(col_material)));
        this.setComponentType(cursor.getString(cursor.getColumnIndex(col_componentType)));
        this.setProductionTime(cursor.getString(cursor.getColumnIndex(col_productionTime)));
        this.setPipeLengthInFeet(cursor.getDouble(cursor.getColumnIndex(col_pipeLengthInFeet)));
        this.setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));
    }

    // Handle Database Update / Inserts with Content Values
    public ContentValues getContentValues() {
        // A new map on each call; _id goes in even when null, and the order of the puts has no
        // effect because the map is keyed by column name.
        ContentValues values = new ContentValues();

        // Need to get the contentvalues and put them in it
        values.put(col_id,this.getId());
        values.put(col_joint_id,this.getJointId());
        values.put(col_pipeSize,this.getPipeSize());
        values.put(col_pipeUnits, this.getPipeUnits());
        values.put(col_pipeWt,this.getPipeWt());
        values.put(col_pipeWtUnit, this.getPipeWtUnit());
        values.put(col_scannedBarcode, this.getScannedBarcode());
        values.put(col_barcode, this.getBarcode());
        values.put(col_compManufacturer, this.getCompManufacturer());
        values.put(col_mfgLotCode, this.getMfgLotCode());
        values.put(col_productionDate, this.getProductionDate());
        values.put(col_material, this.getMaterial());
        values.put(col_componentType, this.getComponentType());
        values.put(col_productionTime, this.getProductionTime());
        values.put(col_pipeLengthInFeet, this.getPipeLengthInFeet());
        values.put(col_createTime,this.getCreateTime());

        return values;
    }

    /**
     * Returns the production date reformatted by DateUtils.getUgsiJulian5FromDate. In three cases
     * the stored text comes back unchanged: the date is blank, multiParse returns null, or
     * formatting throws. For example, an entry multiParse cannot read is returned as typed.
     */
    public String getJulianProductionDate() {
        String retval = this.productionDate;

        if(ScUtils.isNonBlank(this.productionDate)) {
            // A DateUtils instance is created because multiParse is called on an instance, while
            // the formatter is static.
            DateUtils du = new DateUtils();
            Date pdt = du.multiParse(this.productionDate);
            if(pdt != null){
                try {
                    retval = DateUtils.getUgsiJulian5FromDate(pdt);
                } catch(Exception e) {
                    // Do nothing, just return original
                }
            }
        }

        return retval;
    }

    /**
     * Follows the same fallback rules as getJulianProductionDate but formats with
     * DateUtils.getDateString. A null or blank productionDate is returned as is, so the result may
     * be null.
     */
    public String getYmdProductionDate() {
        String retval = this.productionDate;

        if(ScUtils.isNonBlank(this.productionDate)) {
            DateUtils du = new DateUtils();
            Date pdt = du.multiParse(this.productionDate);
            if(pdt != null){
                try {
                    retval = DateUtils.getDateString(pdt);
                } catch(Exception e) {
                    // Do nothing, just return original
                }
            }
        }

        return retval;
    }

    /**
     * Gives an empty string when the size is null, zero or negative. Otherwise it gives the
     * ScUtils.getZeroSuppress text, a space, and the unit text from getHrPipeSizeUnit.
     */
    public String getHrPipeSize() {
        return this.pipeSize != null && this.pipeSize > 0.0 ? ScUtils.getZeroSuppress(this.pipeSize) + " " + this.getHrPipeSizeUnit() : "";
    }

    public String getHrPipeSizeUnit() {
        return ScUtils.getProperty(this.pipeUnits);
    }

    public String getHrWallThickness() {
        // The null check runs first so that unboxing in the comparison cannot throw; a thickness
        // of 0.0 or less shows as empty.
        if(this.pipeWt == null || this.pipeWt <= 0.0) return "";

        String unit = this.getHrWallThicknessUnit();
        // Unit placement depends on the unit text. If it contains "dr" in any case, the unit comes
        // first: thickness 11.0 with unit "DR" gives "DR " followed by getZeroSuppress(11.0). Any
        // other unit follows the number after a space.
        return (unit != null && unit.toLowerCase().contains("dr"))
                ? unit + " " + ScUtils.getZeroSuppress(this.pipeWt)
                : ScUtils.getZeroSuppress(this.pipeWt) + " " + unit;
    }

    public String getHrWallThicknessUnit() {
        return ScUtils.getProperty(this.pipeWtUnit);
    }

    /**
     * True when any of compManufacturer, mfgLotCode, productionDate, componentType or
     * productionTime is non-blank, or when the length is above zero. Barcode, material, size and
     * thickness do not count, so a row with only a barcode reports false.
     */
    public Boolean getTraceabilityEntered() {
        return ScUtils.isNonBlank(this.compManufacturer) || ScUtils.isNonBlank(this.mfgLotCode) || ScUtils.isNonBlank(this.productionDate) || ScUtils.isNonBlank(this.componentType) || ScUtils.isNonBlank(this.productionTime) || (this.pipeLengthInFeet != null && this.pipeLengthInFeet > 0.0);
    }

    // Getter / Setters for Fields
    public Integer getId() {
        return _id;
    }

    public void setId(Integer id) {
        this._id = id;
    }

    public Integer getJointId() {
        return jointId;
    }

    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Double getPipeSize() {
        return pipeSize;
    }

    public void setPipeSize(Double pipeSize) {
        this.pipeSize = pipeSize;
    }

    public String getPipeUnits() {
        return pipeUnits;
    }

    public void setPipeUnits(String pipeUnits) {
        this.pipeUnits = pipeUnits;
    }

    public Double getPipeWt() {
        return pipeWt;
    }

    public void setPipeWt(Double pipeWt) {
        this.pipeWt = pipeWt;
    }

    public String getPipeWtUnit() {
        return pipeWtUnit;
    }

    public void setPipeWtUnit(String pipeWtUnit) {
        this.pipeWtUnit = pipeWtUnit;
    }

    public Integer getScannedBarcode() {
        return scannedBarcode;
    }

    public void setScannedBarcode(Integer scannedBarcode) {
        this.scannedBarcode = scannedBarcode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCompManufacturer() {
        return compManufacturer;
    }

    public void setCompManufacturer(String compManufacturer) {
        this.compManufacturer = compManufacturer;
    }

    public String getMfgLotCode() {
        return mfgLotCode;
    }

    public void setMfgLotCode(String mfgLotCode) {
        this.mfgLotCode = mfgLotCode;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getProductionTime() {
        return productionTime;
    }

    public void setProductionTime(String productionTime) {
        this.productionTime = productionTime;
    }

    public Double getPipeLengthInFeet() {
        return pipeLengthInFeet;
    }

    public void setPipeLengthInFeet(Double pipeLengthInFeet) {
        // A length of null or 0.0 counts as not entered in getTraceabilityEntered.
        this.pipeLengthInFeet = pipeLengthInFeet;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }
}
