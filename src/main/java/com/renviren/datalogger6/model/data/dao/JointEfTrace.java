/*
 * Maps one row of the joint_ef_trace table to a Java object and back, holding the trace details
 * recorded for a joint. A row comes in through the Cursor constructor, which looks up every column
 * by its constant name. It goes out through getContentValues, which writes the same set of names.
 * A third constructor fills the object from an EfPipeTrace tied to a joint id and a creation time.
 * Apart from the Boolean-to-integer barcode flag, every value passes through its setter unchanged,
 * and no setter checks or converts what it receives.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.model.EfPipeTrace;

public class JointEfTrace {

    /**
     * The column constants below are the keys used both to find cursor columns and to fill
     * ContentValues. Each one must match the real column name in the database, or lookups by name
     * fail on read and the write goes to a wrong key.
     */
    public static final String TABLE = "joint_ef_trace";
    /**
     * Shared by the Cursor constructor and getContentValues; the EfPipeTrace constructor never
     * fills the matching field.
     */
    public static final String col_id = "_id";
    public static final String col_joint_id = "joint_id";
    public static final String col_pipeSize = "pipeSize";
    public static final String col_pipeUnits = "pipeUnits";
    public static final String col_outletSize = "outletSize";
    public static final String col_outletUnits = "outletUnits";
    /**
     * Column for an integer flag, not a Boolean: the EfPipeTrace constructor writes 1 when the
     * trace's value is true and 0 when it is false or null.
     */
    public static final String col_scannedBarcode = "scannedBarcode";
    public static final String col_barcode = "barcode";
    public static final String col_manufacturerCode = "manufacturerCode";
    public static final String col_componentTypeCode = "componentTypeCode";
    public static final String col_extraInfo1 = "extraInfo1";
    public static final String col_extraInfo2 = "extraInfo2";
    public static final String col_meltFlowRate = "meltFlowRate";
    public static final String col_peCompound = "peCompound";
    public static final String col_peProductName = "peProductName";
    public static final String col_peProductSite = "peProductSite";
    public static final String col_peCompany = "peCompany";
    public static final String col_materialTypeCode = "materialTypeCode";
    public static final String col_peDesignationCode = "peDesignationCode";
    public static final String col_sdrValue = "sdrValue";
    public static final String col_sdrString = "sdrString";
    public static final String col_f2897FittingTypeId = "f2897FittingTypeId";
    public static final String col_f2897PipeWt = "f2897PipeWt";
    public static final String col_f2897PipeWtUnit = "f2897PipeWtUnit";
    public static final String col_f2897OutletWt = "f2897OutletWt";
    public static final String col_f2897OutletWtUnit = "f2897OutletWtUnit";
    public static final String col_f2897CompManufacturer = "f2897CompManufacturer";
    public static final String col_f2897MfgLotCode = "f2897MfgLotCode";
    public static final String col_f2897ProductionDate = "f2897ProductionDate";
    public static final String col_f2897Material = "f2897Material";
    public static final String col_f2897ComponentType = "f2897ComponentType";
    public static final String col_productionBatch = "productionBatch";
    public static final String col_productionSite = "productionSite";
    public static final String col_createTime = "createTime";


    /**
     * Stays null until set, and the EfPipeTrace constructor never sets it, so an object built that
     * way carries a null id into getContentValues.
     */
    private Integer _id;
    private Integer jointId;
    /**
     * Supplied by the caller of the EfPipeTrace constructor or read with getLong from the cursor;
     * no unit or clock is fixed by this class.
     */
    private Long createTime;
    /**
     * Defaults such as 0.0, 0 and empty strings last only for objects made with the no-argument
     * constructor. The two other constructors call the setter for every one of these fields, and
     * the setters accept null.
     */
    private Double pipeSize = 0.0;
    /**
     * pipeUnits, outletUnits, barcode and manufacturerCode have no declared default and start as
     * null.
     */
    private String pipeUnits;
    private Double outletSize = 0.0;
    private String outletUnits;
    /**
     * Kept as an Integer so it maps directly onto an integer column; 0 by default.
     */
    private Integer scannedBarcode = 0;
    private String barcode;
    private String manufacturerCode;
    private String componentTypeCode = "";
    private String extraInfo1 = "";
    private String extraInfo2 = "";
    private String meltFlowRate = "";
    private String peCompound = "";
    private String peProductName = "";
    private String peProductSite = "";
    private String peCompany = "";
    private String materialTypeCode = "";
    private String peDesignationCode = "";
    private Integer sdrValue = 0;
    private String sdrString = "";
    private Integer f2897FittingTypeId = 0;
    private Double f2897PipeWt = 0.0;
    private String f2897PipeWtUnit = "";
    private Double f2897OutletWt = 0.0;
    private String f2897OutletWtUnit = "";
    private String f2897CompManufacturer = "";
    private String f2897MfgLotCode = "";
    private String f2897ProductionDate = "";
    private String f2897Material = "";
    private String f2897ComponentType = "";
    private String productionBatch = "";
    private String productionSite = "";


    /**
     * Leaves every field at its declared default, with _id, jointId, createTime, pipeUnits,
     * outletUnits, barcode and manufacturerCode null; callers fill it through the setters before
     * calling getContentValues.
     */
    public JointEfTrace() {}

    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor onto a row
     * first. Each column is found by name, so every column listed here must be in the query's
     * projection; getColumnIndex gives -1 for a name that is absent. On SQLite cursors a SQL NULL
     * text column yields null, replacing the empty-string default, while getInt, getDouble and
     * getLong return 0 for NULL, so a NULL joint_id loads as 0 rather than null.
     */
    public JointEfTrace(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));
        setPipeSize(cursor.getDouble(cursor.getColumnIndex(col_pipeSize)));
        setPipeUnits(cursor.getString(cursor.getColumnIndex(col_pipeUnits)));
        setOutletSize(cursor.getDouble(cursor.getColumnIndex(col_outletSize)));
        setOutletUnits(cursor.getString(cursor.getColumnIndex(col_outletUnits)));
        // The stored 0/1 flag comes back as an int and stays an int; it is not turned back into a
        // Boolean.
        setScannedBarcode(cursor.getInt(cursor.getColumnIndex(col_scannedBarcode)));
        setBarcode(cursor.getString(cursor.getColumnIndex(col_barcode)));
        setManufacturerCode(cursor.getString(cursor.getColumnIndex(col_manufacturerCode)));
        setComponentTypeCode(cursor.getString(cursor.getColumnIndex(col_componentTypeCode)));
        setExtraInfo1(cursor.getString(cursor.getColumnIndex(col_extraInfo1)));
        setExtraInfo2(cursor.getString(cursor.getColumnIndex(col_extraInfo2)));
        setMeltFlowRate(cursor.getString(cursor.getColumnIndex(col_meltFlowRate)));
        setPeCompound(cursor.getString(cursor.getColumnIndex(col_peCompound)));
        setPeProductName(cursor.getString(cursor.getColumnIndex(col_peProductName)));
        setPeProductSite(cursor.getString(cursor.getColumnIndex(col_peProductSite)));
        setPeCompany(cursor.getString(cursor.getColumnIndex(col_peCompany)));
        setMaterialTypeCode(cursor.getString(cursor.getColumnIndex(col_materialTypeCode)));
        setPeDesignationCode(cursor.getString(cursor.getColumnIndex(col_peDesignationCode)));
        // sdrValue is read as an int, so a NULL in this column loads as 0, the same as the field's
        // default.
        setSdrValue(cursor.getInt(cursor.getColumnIndex(col_sdrValue)));
        setSdrString(cursor.getString(cursor.getColumnIndex(col_sdrString)));
        setF2897FittingTypeId(cursor.getInt(cursor.getColumnIndex(col_f2897FittingTypeId)));
        setF2897PipeWt(cursor.getDouble(cursor.getColumnIndex(col_f2897PipeWt)));
        setF2897PipeWtUnit(cursor.getString(cursor.getColumnIndex(col_f2897PipeWtUnit)));
        setF2897OutletWt(cursor.getDouble(cursor.getColumnIndex(col_f2897OutletWt)));
        setF2897OutletWtUnit(cursor.getString(cursor.getColumnIndex(col_f2897OutletWtUnit)));
        setF2897CompManufacturer(cursor.getString(cursor.getColumnIndex(col_f2897CompManufacturer)));
        setF2897MfgLotCode(cursor.getString(cursor.getColumnIndex(col_f2897MfgLotCode)));
        setF2897ProductionDate(cursor.getString(cursor.getColumnIndex(col_f2897ProductionDate)));
        setF2897Material(cursor.getString(cursor.getColumnIndex(col_f2897Material)));
        setF2897ComponentType(cursor.getString(cursor.getColumnIndex(col_f2897ComponentType)));
        setProductionBatch(cursor.getString(cursor.getColumnIndex(col_productionBatch)));
        setProductionSite(cursor.getString(cursor.getColumnIndex(col_productionSite)));
        // Read with getLong to match the Long field, so the value keeps its full 64-bit width.
        setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));

    }

    /**
     * Builds a new row for the given joint from a pipe trace, copying each trace value across
     * through its setter. _id is left null. Values are passed with no null check, so any null the
     * trace returns replaces the field's default; for example a null peCompany from the trace
     * leaves peCompany null instead of "".
     */
    public JointEfTrace(Integer jointId, EfPipeTrace trace, Long createTime) {
        setJointId(jointId);
        setPipeSize(trace.getPipeSize());
        setPipeUnits(trace.getPipeUnits());
        setOutletSize(trace.getOutletSize());
        setOutletUnits(trace.getOutletUnits());
        // Turns the trace's Boolean into the integer flag: true gives 1, false gives 0 and null
        // gives 0. The null check runs first because unboxing a null Boolean in the inner
        // condition would throw a NullPointerException.
        setScannedBarcode(trace.getScannedBarcode() == null ? 0 : trace.getScannedBarcode() ? 1 : 0);
        setBarcode(trace.getBarcode());
        setManufacturerCode(trace.getManufacturerCode());
        setComponentTypeCode(trace.getComponentTypeCode());
        setExtraInfo1(trace.getExtraInfo1());
        setExtraInfo2(trace.getExtraInfo2());
        setMeltFlowRate(trace.getMeltFlowRate());
        setPeCompound(trace.getPeCompound());
        setPeProductName(trace.getPeProductName());
        setPeProductSite(trace.getPeProductSite());
        setPeCompany(trace.getPeCompany());
        setMaterialTypeCode(trace.getMaterialTypeCode());
        setPeDesignationCode(trace.getPeDesignationCode());
        setSdrValue(trace.getSdrValue());
        setSdrString(trace.getSdrString());
        setF2897FittingTypeId(trace.getF2897FittingTypeId());
        setF2897PipeWt(trace.getF2897PipeWt());
        setF2897PipeWtUnit(trace.getF2897PipeWtUnit());
        setF2897OutletWt(trace.getF2897OutletWt());
        setF2897OutletWtUnit(trace.getF2897OutletWtUnit());
        setF2897CompManufacturer(trace.getF2897CompManufacturer());
        setF2897MfgLotCode(trace.getF2897MfgLotCode());
        setF2897ProductionDate(trace.getF2897ProductionDate());
        setF2897Material(trace.getF2897Material());
        setF2897ComponentType(trace.getF2897ComponentType());
        setProductionBatch(trace.getProductionBatch());
        setProductionSite(trace.getProductionSite());
        // createTime comes from the caller, not from the trace.
        setCreateTime(createTime);

    }


    /**
     * Puts every column, including _id, into a new ContentValues under the same names the Cursor
     * constructor reads, so a value written here is found by the same key when read back. The put
     * overload is chosen by each getter's type, so Integer, Long, Double and String values go in
     * with their own types. Null fields are stored as explicit nulls; for an object from the
     * EfPipeTrace constructor _id is such a null.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(col_id, this.getId());
        values.put(col_joint_id, this.getJointId());
        values.put(col_pipeSize, this.getPipeSize());
        values.put(col_pipeUnits, this.getPipeUnits());
        values.put(col_outletSize, this.getOutletSize());
        values.put(col_outletUnits, this.getOutletUnits());
        // Writes whatever int the field holds; only the EfPipeTrace constructor limits it to 0 or
        // 1.
        values.put(col_scannedBarcode, this.getScannedBarcode());
        values.put(col_barcode, this.getBarcode());
        values.put(col_manufacturerCode, this.getManufacturerCode());
        values.put(col_componentTypeCode, this.getComponentTypeCode());
        values.put(col_extraInfo1, this.getExtraInfo1());
        values.put(col_extraInfo2, this.getExtraInfo2());
        values.put(col_meltFlowRate, this.getMeltFlowRate());
        values.put(col_peCompound, this.getPeCompound());
        values.put(col_peProductName, this.getPeProductName());
        values.put(col_peProductSite, this.getPeProductSite());
        values.put(col_peCompany, this.getPeCompany());
        values.put(col_materialTypeCode, this.getMaterialTypeCode());
        values.put(col_peDesignationCode, this.getPeDesignationCode());
        values.put(col_sdrValue, this.getSdrValue());
        values.put(col_sdrString, this.getSdrString());
        values.put(col_f2897FittingTypeId, this.getF2897FittingTypeId());
        values.put(col_f2897PipeWt, this.getF2897PipeWt());
        values.put(col_f2897PipeWtUnit, this.getF2897PipeWtUnit());
        values.put(col_f2897OutletWt, this.getF2897OutletWt());
        values.put(col_f2897OutletWtUnit, this.getF2897OutletWtUnit());
        values.put(col_f2897CompManufacturer, this.getF2897CompManufacturer());
        values.put(col_f2897MfgLotCode, this.getF2897MfgLotCode());
        values.put(col_f2897ProductionDate, this.getF2897ProductionDate());
        values.put(col_f2897Material, this.getF2897Material());
        values.put(col_f2897ComponentType, this.getF2897ComponentType());
        values.put(col_productionBatch, this.getProductionBatch());
        values.put(col_productionSite, this.getProductionSite());
        // createTime goes in as a Long, or as null for an object from the no-argument constructor
        // that was never given one.
        values.put(col_createTime, this.getCreateTime());

        return values;
    }


    /**
     * Null for objects from the no-argument or EfPipeTrace constructor until setId is called; from
     * a cursor it is the row's _id, or 0 if that column was NULL.
     */
    public Integer getId() {
        return _id;
    }

    public void setId(Integer id) {
        _id = id;
    }

    public Integer getJointId() {
        return jointId;
    }

    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

    /**
     * Null unless set by a constructor or the setter; the no-argument constructor leaves it null.
     */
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

    /**
     * Returns the integer flag: 1 or 0 when filled by the EfPipeTrace constructor, any stored int
     * when read from a cursor, 0 by default.
     */
    public Integer getScannedBarcode() {
        return scannedBarcode;
    }

    /**
     * Accepts any Integer, including null; nothing here limits the value to 0 or 1.
     */
    public void setScannedBarcode(Integer scannedBarcode) {
        this.scannedBarcode = scannedBarcode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getExtraInfo1() {
        return extraInfo1;
    }

    public void setExtraInfo1(String extraInfo1) {
        this.extraInfo1 = extraInfo1;
    }

    public String getComponentTypeCode() {
        return componentTypeCode;
    }

    public void setComponentTypeCode(String componentTypeCode) {
        this.componentTypeCode = componentTypeCode;
    }

    public Double getOutletSize() {
        return outletSize;
    }

    public void setOutletSize(Double outletSize) {
        this.outletSize = outletSize;
    }

    public String getOutletUnits() {
        return outletUnits;
    }

    public void setOutletUnits(String outletUnits) {
        this.outletUnits = outletUnits;
    }

    public String getExtraInfo2() {
        return extraInfo2;
    }

    public void setExtraInfo2(String extraInfo2) {
        this.extraInfo2 = extraInfo2;
    }

    public String getMeltFlowRate() {
        return meltFlowRate;
    }

    public void setMeltFlowRate(String meltFlowRate) {
        this.meltFlowRate = meltFlowRate;
    }

    public String getPeCompound() {
        return peCompound;
    }

    public void setPeCompound(String peCompound) {
        this.peCompound = peCompound;
    }

    public String getPeProductName() {
        return peProductName;
    }

    public void setPeProductName(String peProductName) {
        this.peProductName = peProductName;
    }

    public String getPeProductSite() {
        return peProductSite;
    }

    public void setPeProductSite(String peProductSite) {
        this.peProductSite = peProductSite;
    }

    public String getPeCompany() {
        return peCompany;
    }

    public void setPeCompany(String peCompany) {
        this.peCompany = peCompany;
    }

    public String getMaterialTypeCode() {
        return materialTypeCode;
    }

    public void setMaterialTypeCode(String materialTypeCode) {
        this.materialTypeCode = materialTypeCode;
    }

    public String getPeDesignationCode() {
        return peDesignationCode;
    }

    public void setPeDesignationCode(String peDesignationCode) {
        this.peDesignationCode = peDesignationCode;
    }

    public Integer getSdrValue() {
        return sdrValue;
    }

    /**
     * Takes an Integer, so a null replaces the default of 0 and getContentValues then writes a
     * null sdrValue.
     */
    public void setSdrValue(Integer sdrValue) {
        this.sdrValue = sdrValue;
    }

    public String getSdrString() {
        return sdrString;
    }

    public void setSdrString(String sdrString) {
        this.sdrString = sdrString;
    }

    public Integer getF2897FittingTypeId() {
        return f2897FittingTypeId;
    }

    public void setF2897FittingTypeId(Integer f2897FittingTypeId) {
        this.f2897FittingTypeId = f2897FittingTypeId;
    }

    public Double getF2897PipeWt() {
        return f2897PipeWt;
    }

    public void setF2897PipeWt(Double f2897PipeWt) {
        this.f2897PipeWt = f2897PipeWt;
    }

    public String getF2897PipeWtUnit() {
        return f2897PipeWtUnit;
    }

    public void setF2897PipeWtUnit(String f2897PipeWtUnit) {
        this.f2897PipeWtUnit = f2897PipeWtUnit;
    }

    public Double getF2897OutletWt() {
        return f2897OutletWt;
    }

    public void setF2897OutletWt(Double f2897OutletWt) {
        this.f2897OutletWt = f2897OutletWt;
    }

    public String getF2897OutletWtUnit() {
        return f2897OutletWtUnit;
    }

    public void setF2897OutletWtUnit(String f2897OutletWtUnit) {
        this.f2897OutletWtUnit = f2897OutletWtUnit;
    }

    public String getF2897CompManufacturer() {
        return f2897CompManufacturer;
    }

    public void setF2897CompManufacturer(String f2897CompManufacturer) {
        this.f2897CompManufacturer = f2897CompManufacturer;
    }

    public String getF2897MfgLotCode() {
        return f2897MfgLotCode;
    }

    public void setF2897MfgLotCode(String f2897MfgLotCode) {
        this.f2897MfgLotCode = f2897MfgLotCode;
    }

    public String getF2897ProductionDate() {
        return f2897ProductionDate;
    }

    public void setF2897ProductionDate(String f2897ProductionDate) {
        this.f2897ProductionDate = f2897ProductionDate;
    }

    public String getF2897Material() {
        return f2897Material;
    }

    public void setF2897Material(String f2897Material) {
        this.f2897Material = f2897Material;
    }

    public String getF2897ComponentType() {
        return f2897ComponentType;
    }

    public void setF2897ComponentType(String f2897ComponentType) {
        this.f2897ComponentType = f2897ComponentType;
    }

    public String getProductionBatch() {
        return productionBatch;
    }

    public void setProductionBatch(String productionBatch) {
        this.productionBatch = productionBatch;
    }

    /**
     * Like productionBatch, defaults to an empty string but can become null through either loading
     * constructor or the setter.
     */
    public String getProductionSite() {
        return productionSite;
    }

    public void setProductionSite(String productionSite) {
        this.productionSite = productionSite;
    }
}
