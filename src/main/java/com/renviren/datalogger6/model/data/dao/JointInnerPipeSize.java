/*
 * Maps one row of the joint_inner_pipe_size SQLite table to an object and back, and turns its
 * stored fields into display text. The Cursor constructor reads every column named by the col_
 * constants and getContentValues writes them all back under those same names. The getHr methods
 * and getYmdProductionDate build display strings through ScUtils and DateUtils, falling back to an
 * empty string or the raw stored value when there is nothing to format. getTraceabilityEntered
 * reports whether any traceability data was recorded.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.util.DateUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Date;

public class JointInnerPipeSize {
    private Integer _id;
    private Integer jointId;
    private Double pipeSize;
    private String pipeUnits;
    private Double pipeWt;
    private String pipeWtUnit;
    /**
     * Stored as an integer flag defaulting to 0 rather than a Boolean, matching the integer column
     * it is read from and written to.
     */
    private Integer scannedBarcode;
    private String barcode;
    private String compManufacturer;
    private String mfgLotCode;
    private String productionDate;
    private String material;
    private String componentType;
    private String productionTime;
    /**
     * Checked by getTraceabilityEntered, where only a value above zero counts, so the 0.0 default
     * means nothing was recorded.
     */
    private Double pipeLengthInFeet;
    private Long createTime;

    public static final String TABLE = "joint_inner_pipe_size";

    public static final String col_id = "_id";                       // for the Primary Key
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
    public static final String col_material = "material";
    public static final String col_componentType = "componentType";
    public static final String col_productionTime = "productionTime";
    public static final String col_pipeLengthInFeet = "pipeLengthInFeet";
    public static final String col_createTime = "createTime";

    /**
     * Starts the three Double fields at 0.0 and the scan flag at 0; ids, strings and createTime
     * stay null.
     */
    public JointInnerPipeSize() {
        this.pipeSize = 0.0;
        this.pipeWt = 0.0;
        this.scannedBarcode = 0;
        this.pipeLengthInFeet = 0.0;
    }

    /**
     * Reads the row at the cursor's current position; each col_ constant must name a column in the
     * projection, since getColumnIndex returns -1 for a name it cannot find.
     */
    public JointInnerPipeSize(final Cursor cursor) {
        this.pipeSize = 0.0;
        this.pipeWt = 0.0;
        this.scannedBarcode = 0;
        this.pipeLengthInFeet = 0.0;
        setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));
        setPipeSize(cursor.getDouble(cursor.getColumnIndex(col_pipeSize)));
        setPipeUnits(cursor.getString(cursor.getColumnIndex(col_pipeUnits)));
        setPipeWt(cursor.getDouble(cursor.getColumnIndex(col_pipeWt)));
        setPipeWtUnit(cursor.getString(cursor.getColumnIndex(col_pipeWtUnit)));
        setScannedBarcode(cursor.getInt(cursor.getColumnIndex(col_scannedBarcode)));
        setBarcode(cursor.getString(cursor.getColumnIndex(col_barcode)));
        setCompManufacturer(cursor.getString(cursor.getColumnIndex(col_compManufacturer)));
        setMfgLotCode(cursor.getString(cursor.getColumnIndex(col_mfgLotCode)));
        setProductionDate(cursor.getString(cursor.getColumnIndex(col_productionDate)));
        setMaterial(cursor.getString(cursor.getColumnIndex(col_material)));
        setComponentType(cursor.getString(cursor.getColumnIndex(col_componentType)));
        setProductionTime(cursor.getString(cursor.getColumnIndex(col_productionTime)));
        setPipeLengthInFeet(cursor.getDouble(cursor.getColumnIndex(col_pipeLengthInFeet)));
        setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));
    }

    /**
     * Writes all sixteen fields, _id included, so null fields appear as explicit null entries
     * rather than missing keys.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(col_id, getId() );
        values.put(col_joint_id, getJointId() );
        values.put(col_pipeSize, getPipeSize() );
        values.put(col_pipeUnits, getPipeUnits() );
        values.put(col_pipeWt, getPipeWt() );
        values.put(col_pipeWtUnit, getPipeWtUnit() );
        values.put(col_scannedBarcode, getScannedBarcode() );
        values.put(col_barcode, getBarcode() );
        values.put(col_compManufacturer, getCompManufacturer() );
        values.put(col_mfgLotCode, getMfgLotCode() );
        values.put(col_productionDate, getProductionDate() );
        values.put(col_material, getMaterial() );
        values.put(col_componentType, getComponentType() );
        values.put(col_productionTime, getProductionTime() );
        values.put(col_pipeLengthInFeet, getPipeLengthInFeet() );
        values.put(col_createTime, getCreateTime() );
        return values;
    }

    /**
     * Returns the date reformatted through DateUtils.getDateString when DateUtils.multiParse can
     * read the stored text, and otherwise the stored text itself. A value ScUtils.isNonBlank
     * rejects skips parsing, a null from multiParse skips formatting, and an exception while
     * formatting is swallowed; each case returns the stored value, null included.
     */
    public String getYmdProductionDate() {
        String hrProdDate = productionDate;
        if( ScUtils.isNonBlank(productionDate)) {
            // normalize whatever format was stored into the standard date string
            final Date proDate = new DateUtils().multiParse(this.productionDate);
            if (proDate != null) {
                try {
                    hrProdDate = DateUtils.getDateString(proDate);
                } catch (Exception e) {
                    // keep the stored value as it is
                }
            }
        }
        return hrProdDate;
    }

    /**
     * Returns the zero-suppressed size, a space and the text from getHrPipeSizeUnit, or an empty
     * string when the size is null, zero or negative.
     */
    public String getHrPipeSize() {
        return ( pipeSize != null && pipeSize > 0 ? ScUtils.getZeroSuppress(pipeSize) + " " + getHrPipeSizeUnit() : "");
    }

    /**
     * Passes the stored unit value through ScUtils.getProperty and returns what it gives.
     */
    public String getHrPipeSizeUnit() {
        return ScUtils.getProperty(pipeUnits);
    }

    /**
     * Same null-or-non-positive rule as getHrPipeSize. The unit text decides the order: if it
     * contains "dr" in any letter case the unit comes first, so a unit text "DR" and a thickness
     * of 11 give "DR" followed by the zero-suppressed 11; any other unit follows the number.
     */
    public String getHrWallThickness() {
        if( pipeWt != null && pipeWt > 0) {
            final String suffix = getHrWallThicknessUnit();
            if( suffix != null && suffix.toLowerCase().contains("dr") ) { return suffix + " " + ScUtils.getZeroSuppress(pipeWt); }
            else                                                        { return ScUtils.getZeroSuppress(pipeWt) + " " + suffix; }
        }
        return "";
    }

    public String getHrWallThicknessUnit() {
        return ScUtils.getProperty(pipeWtUnit);
    }

    /**
     * True when at least one of manufacturer, lot code, production date, component type or
     * production time passes ScUtils.isNonBlank, or the pipe length is above zero. Barcode, scan
     * flag and material are not considered, so a row with only a scanned barcode reports false.
     */
    public Boolean getTraceabilityEntered() {
        boolean entered = false;
        if( ScUtils.isNonBlank(compManufacturer)
                || ScUtils.isNonBlank(mfgLotCode)
                || ScUtils.isNonBlank(productionDate)
                || ScUtils.isNonBlank(componentType)
                || ScUtils.isNonBlank(productionTime)
                || (pipeLengthInFeet != null && pipeLengthInFeet > 0)
                ) {
            entered = true;
        }
        return entered;
    }

    /**
     * Plain accessors with no validation; the Cursor constructor reads through the setters and
     * getContentValues through the getters, so logic added here affects both directions.
     */
    public Integer getId() { return _id; }
    public void setId(final Integer _id) { this._id = _id; }

    public Integer getJointId() { return jointId; }
    public void setJointId(final Integer jointId) { this.jointId = jointId; }

    public Long getCreateTime() { return createTime; }
    public void setCreateTime(final Long createTime) { this.createTime = createTime;    }

    public Double getPipeSize() { return pipeSize; }
    public void setPipeSize(final Double pipeSize) { this.pipeSize = pipeSize; }

    public String getPipeUnits() { return pipeUnits; }
    public void setPipeUnits(final String pipeUnits) { this.pipeUnits = pipeUnits; }

    public Double getPipeWt() { return pipeWt; }
    public void setPipeWt(final Double pipeWt) { this.pipeWt = pipeWt; }

    public String getPipeWtUnit() { return pipeWtUnit; }
    public void setPipeWtUnit(final String pipeWtUnit) { this.pipeWtUnit = pipeWtUnit; }

    public Integer getScannedBarcode() { return scannedBarcode; }
    public void setScannedBarcode(final Integer scannedBarcode) { this.scannedBarcode = scannedBarcode; }

    public String getBarcode() { return barcode; }
    public void setBarcode(final String barcode) { this.barcode = barcode; }

    public String getCompManufacturer() { return compManufacturer; }
    public void setCompManufacturer(final String compManufacturer) { this.compManufacturer = compManufacturer; }

    public String getMfgLotCode() { return mfgLotCode; }
    public void setMfgLotCode(final String mfgLotCode) { this.mfgLotCode = mfgLotCode; }

    public String getProductionDate() { return productionDate; }
    public void setProductionDate(final String productionDate) { this.productionDate = productionDate; }

    public String getProductionTime() { return productionTime; }
    public void setProductionTime(final String productionTime) { this.productionTime = productionTime; }

    public Double getPipeLengthInFeet() { return pipeLengthInFeet; }
    public void setPipeLengthInFeet(final Double pipeLengthInFeet) { this.pipeLengthInFeet = pipeLengthInFeet; }

    public String getMaterial() { return material; }
    public void setMaterial(final String material) { this.material = material; }

    public String getComponentType() { return componentType; }
    public void setComponentType(final String componentType) { this.componentType = componentType; }

}
