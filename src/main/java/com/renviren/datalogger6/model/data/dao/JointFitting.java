/*
 * Maps one row of the joint_fitting SQLite table to a mutable object and back. Rows come in
 * through the Cursor constructor, which reads every column by the names held in the col_
 * constants, or through the PipeFitting constructor, which copies a fitting's measurements and
 * traceability text for a given joint and stamps a creation time. getContentValues turns the
 * current field values into the ContentValues map used for writes, keyed by those same constants,
 * so reads and writes stay aligned. The setters carry no checks, and any field may hold null.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.model.PipeFitting;

/**
 * A fitting which is related to a single joint. This class is tailored for SQLite DB I/O.
 */
public class JointFitting {
    /**
     * Stays null until set by the Cursor constructor or setId; the PipeFitting constructor leaves
     * it unset, so a freshly built fitting carries no row key.
     */
    private Integer _id;
    private Integer jointId;
    private Integer fittingTypeId;
    private Integer fittingShapeId;
    private Integer fittingPressureMethodId;
    private Double roundOD;
    private Double roundWT;
    private String roundWTUnits;
    private Double rectHoleDiameter;
    private Double rectLength;
    private Double rectWidth;
    private String rectWTUnits;
    private Double pipeSize;
    private String pipeUnits;
    private Double pipeWt;
    private String pipeWtUnit;
    private Double outletSize;
    private String outletUnits;
    private Double outletWt;
    private String outletWtUnit;
    /**
     * Kept as an Integer flag rather than a Boolean: the PipeFitting constructor stores 1 for a
     * true scan flag and 0 otherwise, while the Cursor constructor takes whatever integer the
     * column holds.
     */
    private Integer scannedBarcode;
    private String barcode;
    private String compManufacturer;
    private String mfgLotCode;
    private String productionDate;
    private String material;
    private String componentType;
    /**
     * Set from the caller's nowMs in the PipeFitting constructor and from the createTime column
     * when read back; nothing in this class sets it on its own.
     */
    private Long createTime;

    /**
     * Table and column names shared by the Cursor constructor and getContentValues; each constant
     * must match a column of the joint_fitting table, and changing one changes both the read and
     * the write side.
     */
    public static final String TABLE = "joint_fitting";
    public static final String col_id = "_id";       // for the Primary Key
    public static final String col_joint_id = "joint_id";
    public static final String col_fittingTypeId = "fittingTypeId";
    public static final String col_fittingShapeId = "fittingShapeId";
    public static final String col_fittingPressureMethodId = "fittingPressureMethodId";
    public static final String col_roundOD = "roundOD";
    public static final String col_roundWT = "roundWT";
    public static final String col_roundWTUnits = "roundWTUnits";
    public static final String col_rectHoleDiameter = "rectHoleDiameter";
    public static final String col_rectLength = "rectLength";
    public static final String col_rectWidth = "rectWidth";
    public static final String col_rectWTUnits = "rectWTUnits";
    public static final String col_pipeSize = "pipeSize";
    public static final String col_pipeUnits = "pipeUnits";
    public static final String col_pipeWt = "pipeWt";
    public static final String col_pipeWtUnit = "pipeWtUnit";
    public static final String col_outletSize = "outletSize";
    public static final String col_outletUnits = "outletUnits";
    public static final String col_outletWt = "outletWt";
    public static final String col_outletWtUnit = "outletWtUnit";
    public static final String col_scannedBarcode = "scannedBarcode";
    public static final String col_barcode = "barcode";
    public static final String col_compManufacturer = "compManufacturer";
    public static final String col_mfgLotCode = "mfgLotCode";
    public static final String col_productionDate = "productionDate";
    public static final String col_material = "material";
    public static final String col_componentType = "componentType";
    public static final String col_createTime= "createTime";

    /**
     * Starts the nine Double measurements at 0.0 and the scan flag at 0, so a blank fitting
     * reports zeros rather than null for them; ids, unit strings, traceability text and createTime
     * stay null.
     */
    public JointFitting() {
        this.roundOD = 0.0;
        this.roundWT = 0.0;
        this.rectHoleDiameter = 0.0;
        this.rectLength = 0.0;
        this.rectWidth = 0.0;
        this.pipeSize = 0.0;
        this.pipeWt = 0.0;
        this.outletSize = 0.0;
        this.outletWt = 0.0;
        this.scannedBarcode = 0;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must have moved the cursor
     * onto a row first. Every column named by a col_ constant must be in the cursor's projection,
     * because getColumnIndex returns -1 for a name it does not find. The zero defaults set first
     * are replaced by the values read below.
     */
    public JointFitting(final Cursor cursor) {
        this.roundOD = 0.0;
        this.roundWT = 0.0;
        this.rectHoleDiameter = 0.0;
        this.rectLength = 0.0;
        this.rectWidth = 0.0;
        this.pipeSize = 0.0;
        this.pipeWt = 0.0;
        this.outletSize = 0.0;
        this.outletWt = 0.0;
        this.scannedBarcode = 0;
        setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        // jointId links this row to its joint; nothing here checks that such a joint exists.
        setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));
        setFittingTypeId(cursor.getInt(cursor.getColumnIndex(col_fittingTypeId)));
        setFittingShapeId(cursor.getInt(cursor.getColumnIndex(col_fittingShapeId)));
        setFittingPressureMethodId(cursor.getInt(cursor.getColumnIndex(col_fittingPressureMethodId)));
        // Measurements are read with getDouble and unit strings with getString, matching the types
        // getContentValues writes for the same columns.
        setRoundOD(cursor.getDouble(cursor.getColumnIndex(col_roundOD)));
        setRoundWT(cursor.getDouble(cursor.getColumnIndex(col_roundWT)));
        setRoundWTUnits(cursor.getString(cursor.getColumnIndex(col_roundWTUnits)));
        setRectHoleDiameter(cursor.getDouble(cursor.getColumnIndex(col_rectHoleDiameter)));
        setRectLength(cursor.getDouble(cursor.getColumnIndex(col_rectLength)));
        setRectWidth(cursor.getDouble(cursor.getColumnIndex(col_rectWidth)));
        setRectWTUnits(cursor.getString(cursor.getColumnIndex(col_rectWTUnits)));
        setPipeSize(cursor.getDouble(cursor.getColumnIndex(col_pipeSize)));
        setPipeUnits(cursor.getString(cursor.getColumnIndex(col_pipeUnits)));
        setPipeWt(cursor.getDouble(cursor.getColumnIndex(col_pipeWt)));
        setPipeWtUnit(cursor.getString(cursor.getColumnIndex(col_pipeWtUnit)));
        setOutletSize(cursor.getDouble(cursor.getColumnIndex(col_outletSize)));
        setOutletUnits(cursor.getString(cursor.getColumnIndex(col_outletUnits)));
        setOutletWt(cursor.getDouble(cursor.getColumnIndex(col_outletWt)));
        setOutletWtUnit(cursor.getString(cursor.getColumnIndex(col_outletWtUnit)));
        setScannedBarcode(cursor.getInt(cursor.getColumnIndex(col_scannedBarcode)));
        setBarcode(cursor.getString(cursor.getColumnIndex(col_barcode)));
        setCompManufacturer(cursor.getString(cursor.getColumnIndex(col_compManufacturer)));
        setMfgLotCode(cursor.getString(cursor.getColumnIndex(col_mfgLotCode)));
        setProductionDate(cursor.getString(cursor.getColumnIndex(col_productionDate)));
        setMaterial(cursor.getString(cursor.getColumnIndex(col_material)));
        setComponentType(cursor.getString(cursor.getColumnIndex(col_componentType)));
        // Read with getLong, the same Long type the PipeFitting constructor receives as nowMs.
        setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));
    }

    /**
     * Builds a new row for jointId from a PipeFitting without an _id, copying each measurement,
     * unit and traceability field one to one and using nowMs as the creation time. Values pass
     * through the setters unchanged, so a null returned by a fitting getter replaces the 0.0
     * default with null.
     */
    public JointFitting(final Integer jointId, final PipeFitting fitting, final Long nowMs) {
        this.roundOD = 0.0;
        this.roundWT = 0.0;
        this.rectHoleDiameter = 0.0;
        this.rectLength = 0.0;
        this.rectWidth = 0.0;
        this.pipeSize = 0.0;
        this.pipeWt = 0.0;
        this.outletSize = 0.0;
        this.outletWt = 0.0;
        this.scannedBarcode = 0;
        setJointId(jointId);
        setFittingTypeId(fitting.getFittingTypeId());
        setFittingShapeId(fitting.getFittingShapeId());
        setFittingPressureMethodId(fitting.getFittingPressureMethodId());
        setRoundOD(fitting.getRoundOD());
        setRoundWT(fitting.getRoundWT());
        setRoundWTUnits(fitting.getRoundWTUnits());
        setRectHoleDiameter(fitting.getRectHoleDiameter());
        setRectLength(fitting.getRectLength());
        setRectWidth(fitting.getRectWidth());
        setRectWTUnits(fitting.getRectWTUnits());
        setPipeSize(fitting.getPipeSize());
        setPipeUnits(fitting.getPipeUnits());
        setPipeWt(fitting.getPipeWt());
        setPipeWtUnit(fitting.getPipeWtUnit());
        setOutletSize(fitting.getOutletSize());
        setOutletUnits(fitting.getOutletUnits());
        setOutletWt(fitting.getOutletWt());
        setOutletWtUnit(fitting.getOutletWtUnit());
        // Converts the fitting's Boolean scan flag to the stored integer: null and false both give
        // 0 and true gives 1, so a fitting that never recorded a scan reads back as not scanned.
        setScannedBarcode(fitting.getScannedBarcode() == null || !fitting.getScannedBarcode() ? 0 : 1);
        setBarcode(fitting.getBarcode());
        setCompManufacturer(fitting.getCompManufacturer());
        setMfgLotCode(fitting.getMfgLotCode());
        setProductionDate(fitting.getProductionDate());
        setMaterial(fitting.getMaterial());
        setComponentType(fitting.getComponentType());
        setCreateTime(nowMs);
    }

    /**
     * Puts every field, including _id, under its column constant, so the map always has all
     * twenty-eight keys. Fields left null go in as explicit null entries rather than being
     * omitted, which a caller doing a partial update must take into account.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(col_id, getId() );
        values.put(col_joint_id, getJointId() );
        values.put(col_fittingTypeId, getFittingTypeId() );
        values.put(col_fittingShapeId, getFittingShapeId() );
        values.put(col_fittingPressureMethodId, getFittingPressureMethodId() );
        values.put(col_roundOD, getRoundOD() );
        values.put(col_roundWT, getRoundWT() );
        values.put(col_roundWTUnits, getRoundWTUnits() );
        values.put(col_rectHoleDiameter, getRectHoleDiameter() );
        values.put(col_rectLength, getRectLength() );
        values.put(col_rectWidth, getRectWidth() );
        values.put(col_rectWTUnits, getRectWTUnits() );
        values.put(col_pipeSize, getPipeSize() );
        values.put(col_pipeUnits, getPipeUnits() );
        values.put(col_pipeWt, getPipeWt() );
        values.put(col_pipeWtUnit, getPipeWtUnit() );
        values.put(col_outletSize, getOutletSize() );
        values.put(col_outletUnits, getOutletUnits() );
        values.put(col_outletWt, getOutletWt() );
        values.put(col_outletWtUnit, getOutletWtUnit() );
        // The scan flag is written as the stored integer, so rows built from a PipeFitting put 0
        // or 1 in this column.
        values.put(col_scannedBarcode, getScannedBarcode() );
        values.put(col_barcode, getBarcode() );
        values.put(col_compManufacturer, getCompManufacturer() );
        values.put(col_mfgLotCode, getMfgLotCode() );
        values.put(col_productionDate, getProductionDate() );
        values.put(col_material, getMaterial() );
        values.put(col_componentType, getComponentType() );
        values.put(col_createTime, getCreateTime() );
        return values;
    }

    /**
     * Plain accessors with no validation or conversion; the Cursor constructor reads through the
     * setters and getContentValues through the getters, so logic added to one would act on both
     * the read and the write path.
     */
    public Integer getId() { return _id; }
    public void setId(final Integer _id) { this._id = _id; }

    public Integer getJointId() { return jointId; }
    public void setJointId(final Integer jointId) { this.jointId = jointId; }

    public Integer getFittingTypeId() { return fittingTypeId; }
    public void setFittingTypeId(final Integer fittingTypeId) { this.fittingTypeId = fittingTypeId; }

    public Integer getFittingShapeId() { return fittingShapeId; }
    public void setFittingShapeId(final Integer fittingShapeId) { this.fittingShapeId = fittingShapeId; }

    public Integer getFittingPressureMethodId() { return fittingPressureMethodId; }
    public void setFittingPressureMethodId(final Integer fittingPressureMethodId) { this.fittingPressureMethodId = fittingPressureMethodId; }

    public Double getRoundOD() { return roundOD; }
    public void setRoundOD(final Double roundOD) { this.roundOD = roundOD; }

    public Double getRoundWT() { return roundWT; }
    public void setRoundWT(final Double roundWT) { this.roundWT = roundWT; }

    public String getRoundWTUnits() { return roundWTUnits; }
    public void setRoundWTUnits(final String roundWTUnits) { this.roundWTUnits = roundWTUnits; }

    public Double getRectHoleDiameter() { return rectHoleDiameter; }
    public void setRectHoleDiameter(final Double rectHoleDiameter) { this.rectHoleDiameter = rectHoleDiameter; }

    public Double getRectLength() { return rectLength; }
    public void setRectLength(final Double rectLength) { this.rectLength = rectLength; }

    public Double getRectWidth() { return rectWidth; }
    public void setRectWidth(final Double rectWidth) { this.rectWidth = rectWidth; }

    public String getRectWTUnits() { return rectWTUnits; }
    public void setRectWTUnits(final String rectWTUnits) { this.rectWTUnits = rectWTUnits; }

    public Double getPipeSize() { return pipeSize; }
    public void setPipeSize(final Double pipeSize) { this.pipeSize = pipeSize; }

    public String getPipeUnits() { return pipeUnits; }
    public void setPipeUnits(final String pipeUnits) { this.pipeUnits = pipeUnits; }

    public Double getPipeWt() { return pipeWt; }
    public void setPipeWt(final Double pipeWt) { this.pipeWt = pipeWt; }

    public String getPipeWtUnit() { return pipeWtUnit; }
    public void setPipeWtUnit(final String pipeWtUnit) { this.pipeWtUnit = pipeWtUnit; }

    public Double getOutletSize() { return outletSize; }
    public void setOutletSize(final Double outletSize) { this.outletSize = outletSize; }

    public String getOutletUnits() { return outletUnits; }
    public void setOutletUnits(final String outletUnits) { this.outletUnits = outletUnits; }

    public Double getOutletWt() { return outletWt; }
    public void setOutletWt(final Double outletWt) { this.outletWt = outletWt; }

    public String getOutletWtUnit() { return outletWtUnit; }
    public void setOutletWtUnit(final String outletWtUnit) { this.outletWtUnit = outletWtUnit; }

    public Integer getScannedBarcode() { return scannedBarcode; }
    public void setScannedBarcode(final Integer scannedBarcode) { this.scannedBarcode = scannedBarcode; }

    public String getBarcode() { return barcode; }
    public void setBarcode(final String barcode) { this.barcode = barcode; }

    public String getCompManufacturer() { return compManufacturer; }
    public void setCompManufacturer(final String compManufacturer) { this.compManufacturer = compManufacturer; }

    public String getMfgLotCode() { return mfgLotCode; }
    public void setMfgLotCode(final String mfgLotCode) { this.mfgLotCode = mfgLotCode; }

    public String getProductionDate() { return productionDate; }
    /**
     * The parameter is named date but holds the production date text exactly as given; no parsing
     * or formatting happens here.
     */
    public void setProductionDate(final String date) { this.productionDate = date; }

    public String getMaterial() { return material; }
    public void setMaterial(final String material) { this.material = material; }

    public String getComponentType() { return componentType; }
    public void setComponentType(final String componentType) { this.componentType = componentType; }

    public Long getCreateTime() { return createTime; }
    public void setCreateTime(final Long createTime) { this.createTime = createTime;    }
}
