/*
 * Maps one row of the SQLite table joint_iseries onto a plain Java object and back, using the
 * column-name constants as the only link between fields and columns. An instance comes from the
 * no-argument constructor plus setters, from another instance through the copy constructor (which
 * takes a new joint id and creation time), or from the current row of a Cursor. getContentValues
 * then turns it into the key/value map Android's database API takes for inserts and updates. The
 * Cursor constructor and getContentValues walk the same column list, so a new column needs a
 * field, a constant, a getter and setter, a read in the Cursor constructor and a put in
 * getContentValues.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Every field is a boxed type, so any value may be null until set; nothing in the class checks
 * ranges, units or formats, it only carries values as given.
 */
public class JointIseries {

    /**
     * Row key held in the _id column; the copy constructor never sets it, so a copied instance has
     * a null id until setId is called.
     */
    private Integer _id;
    /**
     * Set by every non-empty constructor; the copy constructor takes it from its argument rather
     * than from the source instance.
     */
    private Integer jointId;

    private String carriageSerial;
    private String vehicleSerial;
    private String ccmSerial;

    private String vcmSerial;
    private Integer dlFusionMachineId;
    private Integer coachLevel;

    private Integer vehicleVersionMajor;
    private Integer vehicleVersionMinor;
    private Integer vehicleModelCode;

    private Integer vehicleDisplayMajor;
    private Integer vehicleDisplayMinor;
    private Integer vehicleDisplayConfig;

    /**
     * Decimal readings are Double fields, read with getDouble and written with the Double overload
     * of ContentValues.put, so they keep their fractions through a round trip; whole-number fields
     * use Integer, getInt and the Integer overload.
     */
    private Double engineTotalHoursOfOperation;
    private Double engineOilPressureKpa;
    private Double fuelPercentage;

    private Double engineCoolantTempC;
    private Double intakeTempC;
    private Double exhaustTempC;

    private Double hydraulicTempF;
    private Integer carriageVersionMajor;
    private Integer carriageVersionMinor;

    private Integer carriageModelCode;
    private Double pcmHoursInternal;
    private Integer indexerPositionPct;

    private Integer carriagePositionPct;
    private Integer indexerSwitchPct;
    private Double facerArcPosition;

    private Double heaterArcPosition;
    private Integer carriageLeverPct;

    private String logName;
    private Integer dragType;
    private Integer previousDragPresent;
    /**
     * The only Long field, read with getLong, so it holds values wider than an int; the copy
     * constructor takes it from its argument, not from the source.
     */
    private Long createTime;

    /**
     * Table name for callers that build queries or inserts; no method in this class uses it.
     */
    public static final String TABLE = "joint_iseries";

    /**
     * These strings are used both as the lookup names in the Cursor constructor and as the keys in
     * getContentValues, so changing one changes the column both paths read and write.
     */
    public static final String col_id = "_id";
    /**
     * Unlike the other column names this one is snake case and differs from its field name
     * jointId, so a search by field name won't find it.
     */
    public static final String col_joint_id = "joint_id";

    public static final String col_carriageSerial = "carriageSerial";
    public static final String col_vehicleSerial = "vehicleSerial";
    public static final String col_ccmSerial = "ccmSerial";
    public static final String col_vcmSerial = "vcmSerial";
    public static final String col_dlFusionMachineId = "dlFusionMachineId";
    public static final String col_coachLevel = "coachLevel";
    public static final String col_vehicleVersionMajor = "vehicleVersionMajor";
    public static final String col_vehicleVersionMinor = "vehicleVersionMinor";
    public static final String col_vehicleModelCode = "vehicleModelCode";
    public static final String col_vehicleDisplayMajor = "vehicleDisplayMajor";
    public static final String col_vehicleDisplayMinor = "vehicleDisplayMinor";
    public static final String col_vehicleDisplayConfig = "vehicleDisplayConfig";
    public static final String col_engineTotalHoursOfOperation = "engineTotalHoursOfOperation";
    public static final String col_engineOilPressureKpa = "engineOilPressureKpa";
    public static final String col_fuelPercentage = "fuelPercentage";
    public static final String col_engineCoolantTempC = "engineCoolantTempC";
    public static final String col_intakeTempC = "intakeTempC";
    public static final String col_exhaustTempC = "exhaustTempC";
    public static final String col_hydraulicTempF = "hydraulicTempF";
    public static final String col_carriageVersionMajor = "carriageVersionMajor";
    public static final String col_carriageVersionMinor = "carriageVersionMinor";
    public static final String col_carriageModelCode = "carriageModelCode";
    public static final String col_pcmHoursInternal = "pcmHoursInternal";
    public static final String col_indexerPositionPct = "indexerPositionPct";
    public static final String col_carriagePositionPct = "carriagePositionPct";
    public static final String col_indexerSwitchPct = "indexerSwitchPct";
    public static final String col_facerArcPosition = "facerArcPosition";
    public static final String col_heaterArcPosition = "heaterArcPosition";
    public static final String col_carriageLeverPct = "carriageLeverPct";
    public static final String col_logName = "logName";
    public static final String col_dragType = "dragType";
    public static final String col_previousDragPresent = "previousDragPresent";
    public static final String col_createTime = "createTime";

    /**
     * Leaves every field null; callers fill it through setters, and getContentValues writes a null
     * value for each field left unset.
     */
    public JointIseries() {
    }

    /**
     * Copies every reading from the given instance but takes jointId and createTime from the
     * arguments and leaves _id null, so the result carries the same readings as a row with no id
     * yet, tied to the given joint. A null jointIseries throws NullPointerException at the first
     * getter call. Setters replace references, so later setter calls on either object don't change
     * the other.
     */
    public JointIseries(Integer jointId, JointIseries jointIseries, Long createTime) {
        setJointId(jointId);

        setCarriageSerial(jointIseries.getCarriageSerial());
        setVehicleSerial(jointIseries.getVehicleSerial());
        setCcmSerial(jointIseries.getCcmSerial());
        setVcmSerial(jointIseries.getVcmSerial());
        setDlFusionMachineId(jointIseries.getDlFusionMachineId());

        setCoachLevel(jointIseries.getCoachLevel());

        setVehicleVersionMajor(jointIseries.getVehicleVersionMajor());
        setVehicleVersionMinor(jointIseries.getVehicleVersionMinor());
        setVehicleModelCode(jointIseries.getVehicleModelCode());

        setVehicleDisplayMajor(jointIseries.getVehicleDisplayMajor());
        setVehicleDisplayMinor(jointIseries.getVehicleDisplayMinor());
        setVehicleDisplayConfig(jointIseries.getVehicleDisplayConfig());

        setEngineTotalHoursOfOperation(jointIseries.getEngineTotalHoursOfOperation());
        setEngineOilPressureKpa(jointIseries.getEngineOilPressureKpa());
        setFuelPercentage(jointIseries.getFuelPercentage());

        setEngineCoolantTempC(jointIseries.getEngineCoolantTempC());
        setIntakeTempC(jointIseries.getIntakeTempC());
        setExhaustTempC(jointIseries.getExhaustTempC());
        setHydraulicTempF(jointIseries.getHydraulicTempF());

        setCarriageVersionMajor(jointIseries.getCarriageVersionMajor());
        setCarriageVersionMinor(jointIseries.getCarriageVersionMinor());
        setCarriageModelCode(jointIseries.getCarriageModelCode());

        setPcmHoursInternal(jointIseries.getPcmHoursInternal());
        setIndexerPositionPct(jointIseries.getIndexerPositionPct());
        setCarriagePositionPct(jointIseries.getCarriagePositionPct());
        setIndexerSwitchPct(jointIseries.getIndexerSwitchPct());
        setFacerArcPosition(jointIseries.getFacerArcPosition());
        setHeaterArcPosition(jointIseries.getHeaterArcPosition());
        setCarriageLeverPct(jointIseries.getCarriageLeverPct());
        // The log name and both drag fields are copied as well; only _id, jointId and createTime
        // differ from the source.
        setLogName(jointIseries.getLogName());
        setDragType(jointIseries.getDragType());
        setPreviousDragPresent(jointIseries.getPreviousDragPresent());

        // Set from the argument; the source's createTime is never read.
        setCreateTime(createTime);
    }

    /**
     * Reads the row the cursor currently points at, so the caller must move it onto a row first.
     * Each column is found by name with getColumnIndex, so the query must select every column
     * named by the constants, in any order.
     */
    public JointIseries(Cursor cursor) {
        // getInt, getDouble and getLong return primitives that are boxed into the fields, so after
        // this constructor no numeric field is null, even where the stored column held NULL.
        setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));

        // The four serials and the log name are read as text with getString.
        setCarriageSerial(cursor.getString(cursor.getColumnIndex(col_carriageSerial)));
        setVehicleSerial(cursor.getString(cursor.getColumnIndex(col_vehicleSerial)));
        setCcmSerial(cursor.getString(cursor.getColumnIndex(col_ccmSerial)));
        setVcmSerial(cursor.getString(cursor.getColumnIndex(col_vcmSerial)));
        // Read with getInt, unlike the text serials above it.
        setDlFusionMachineId(cursor.getInt(cursor.getColumnIndex(col_dlFusionMachineId)));

        setCoachLevel(cursor.getInt(cursor.getColumnIndex(col_coachLevel)));

        setVehicleVersionMajor(cursor.getInt(cursor.getColumnIndex(col_vehicleVersionMajor)));
        setVehicleVersionMinor(cursor.getInt(cursor.getColumnIndex(col_vehicleVersionMinor)));
        setVehicleModelCode(cursor.getInt(cursor.getColumnIndex(col_vehicleModelCode)));

        setVehicleDisplayMajor(cursor.getInt(cursor.getColumnIndex(col_vehicleDisplayMajor)));
        setVehicleDisplayMinor(cursor.getInt(cursor.getColumnIndex(col_vehicleDisplayMinor)));
        setVehicleDisplayConfig(cursor.getInt(cursor.getColumnIndex(col_vehicleDisplayConfig)));

        // The getter used for each column matches its field's type, so a column moved from Double
        // to Integer must change both the read here and the put in getContentValues.
        setEngineTotalHoursOfOperation(cursor.getDouble(cursor.getColumnIndex(col_engineTotalHoursOfOperation)));
        setEngineOilPressureKpa(cursor.getDouble(cursor.getColumnIndex(col_engineOilPressureKpa)));
        setFuelPercentage(cursor.getDouble(cursor.getColumnIndex(col_fuelPercentage)));

        setEngineCoolantTempC(cursor.getDouble(cursor.getColumnIndex(col_engineCoolantTempC)));
        setIntakeTempC(cursor.getDouble(cursor.getColumnIndex(col_intakeTempC)));
        setExhaustTempC(cursor.getDouble(cursor.getColumnIndex(col_exhaustTempC)));
        setHydraulicTempF(cursor.getDouble(cursor.getColumnIndex(col_hydraulicTempF)));

        setCarriageVersionMajor(cursor.getInt(cursor.getColumnIndex(col_carriageVersionMajor)));
        setCarriageVersionMinor(cursor.getInt(cursor.getColumnIndex(col_carriageVersionMinor)));
        setCarriageModelCode(cursor.getInt(cursor.getColumnIndex(col_carriageModelCode)));

        setPcmHoursInternal(cursor.getDouble(cursor.getColumnIndex(col_pcmHoursInternal)));
        setIndexerPositionPct(cursor.getInt(cursor.getColumnIndex(col_indexerPositionPct)));
        setCarriagePositionPct(cursor.getInt(cursor.getColumnIndex(col_carriagePositionPct)));
        setIndexerSwitchPct(cursor.getInt(cursor.getColumnIndex(col_indexerSwitchPct)));

        setFacerArcPosition(cursor.getDouble(cursor.getColumnIndex(col_facerArcPosition)));
        setHeaterArcPosition(cursor.getDouble(cursor.getColumnIndex(col_heaterArcPosition)));
        setCarriageLeverPct(cursor.getInt(cursor.getColumnIndex(col_carriageLeverPct)));

        setLogName(cursor.getString(cursor.getColumnIndex(col_logName)));
        setDragType(cursor.getInt(cursor.getColumnIndex(col_dragType)));
        setPreviousDragPresent(cursor.getInt(cursor.getColumnIndex(col_previousDragPresent)));
        // Read with getLong, so values beyond the int range survive the read.
        setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));
    }

    /**
     * Builds a new map on each call with one put per column constant, including _id; setters
     * replace field references, so later changes to this object don't alter a map already
     * returned.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        // _id is put even when null, so a map from a copied or freshly built instance carries _id
        // with a null value.
        contentValues.put(col_id, getId());
        // Each put picks the ContentValues overload matching the getter's boxed type, so the
        // stored Java type follows the field: Integer, Double, Long or String.
        contentValues.put(col_joint_id, getJointId());

        contentValues.put(col_carriageSerial, getCarriageSerial());
        contentValues.put(col_vehicleSerial, getVehicleSerial());
        contentValues.put(col_ccmSerial, getCcmSerial());
        contentValues.put(col_vcmSerial, getVcmSerial());
        contentValues.put(col_dlFusionMachineId, getDlFusionMachineId());

        contentValues.put(col_coachLevel, getCoachLevel());

        contentValues.put(col_vehicleVersionMajor, getVehicleVersionMajor());
        contentValues.put(col_vehicleVersionMinor, getVehicleVersionMinor());
        contentValues.put(col_vehicleModelCode, getVehicleModelCode());

        contentValues.put(col_vehicleDisplayMajor, getVehicleDisplayMajor());
        contentValues.put(col_vehicleDisplayMinor, getVehicleDisplayMinor());
        contentValues.put(col_vehicleDisplayConfig, getVehicleDisplayConfig());

        contentValues.put(col_engineTotalHoursOfOperation, getEngineTotalHoursOfOperation());
        contentValues.put(col_engineOilPressureKpa, getEngineOilPressureKpa());
        contentValues.put(col_fuelPercentage, getFuelPercentage());

        contentValues.put(col_engineCoolantTempC, getEngineCoolantTempC());
        contentValues.put(col_intakeTempC, getIntakeTempC());
        contentValues.put(col_exhaustTempC, getExhaustTempC());
        contentValues.put(col_hydraulicTempF, getHydraulicTempF());

        contentValues.put(col_carriageVersionMajor, getCarriageVersionMajor());
        contentValues.put(col_carriageVersionMinor, getCarriageVersionMinor());
        contentValues.put(col_carriageModelCode, getCarriageModelCode());

        contentValues.put(col_pcmHoursInternal, getPcmHoursInternal());
        contentValues.put(col_indexerPositionPct, getIndexerPositionPct());
        contentValues.put(col_carriagePositionPct, getCarriagePositionPct());
        contentValues.put(col_indexerSwitchPct, getIndexerSwitchPct());

        contentValues.put(col_facerArcPosition, getFacerArcPosition());
        contentValues.put(col_heaterArcPosition, getHeaterArcPosition());
        contentValues.put(col_carriageLeverPct, getCarriageLeverPct());

        contentValues.put(col_logName, getLogName());
        contentValues.put(col_dragType, getDragType());
        contentValues.put(col_previousDragPresent, getPreviousDragPresent());
        // Written as a Long, matching the getLong read in the Cursor constructor.
        contentValues.put(col_createTime, getCreateTime());

        // The map has one entry for each of the 35 column constants, the same set the Cursor
        // constructor reads.
        return contentValues;
    }

    /**
     * Returns null until setId is called or the Cursor constructor fills it.
     */
    public Integer getId() {
        return _id;
    }

    /**
     * The setter name drops the underscore used by the field and the column.
     */
    public void setId(Integer id) {
        this._id = id;
    }

    public Integer getJointId() {
        return jointId;
    }

    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

    public String getCarriageSerial() {
        return carriageSerial;
    }

    public void setCarriageSerial(String carriageSerial) {
        this.carriageSerial = carriageSerial;
    }

    public String getVehicleSerial() {
        return vehicleSerial;
    }

    public void setVehicleSerial(String vehicleSerial) {
        this.vehicleSerial = vehicleSerial;
    }

    public String getCcmSerial() {
        return ccmSerial;
    }

    public void setCcmSerial(String ccmSerial) {
        this.ccmSerial = ccmSerial;
    }

    public String getVcmSerial() {
        return vcmSerial;
    }

    public void setVcmSerial(String vcmSerial) {
        this.vcmSerial = vcmSerial;
    }

    public Integer getDlFusionMachineId() {
        return dlFusionMachineId;
    }

    public void setDlFusionMachineId(Integer dlFusionMachineId) {
        this.dlFusionMachineId = dlFusionMachineId;
    }

    public Integer getCoachLevel() {
        return coachLevel;
    }

    public void setCoachLevel(Integer coachLevel) {
        this.coachLevel = coachLevel;
    }

    public Integer getVehicleVersionMajor() {
        return vehicleVersionMajor;
    }

    public void setVehicleVersionMajor(Integer vehicleVersionMajor) {
        this.vehicleVersionMajor = vehicleVersionMajor;
    }

    public Integer getVehicleVersionMinor() {
        return vehicleVersionMinor;
    }

    public void setVehicleVersionMinor(Integer vehicleVersionMinor) {
        this.vehicleVersionMinor = vehicleVersionMinor;
    }

    public Integer getVehicleModelCode() {
        return vehicleModelCode;
    }

    public void setVehicleModelCode(Integer vehicleModelCode) {
        this.vehicleModelCode = vehicleModelCode;
    }

    public Integer getVehicleDisplayMajor() {
        return vehicleDisplayMajor;
    }

    public void setVehicleDisplayMajor(Integer vehicleDisplayMajor) {
        this.vehicleDisplayMajor = vehicleDisplayMajor;
    }

    public Integer getVehicleDisplayMinor() {
        return vehicleDisplayMinor;
    }

    public void setVehicleDisplayMinor(Integer vehicleDisplayMinor) {
        this.vehicleDisplayMinor = vehicleDisplayMinor;
    }

    public Integer getVehicleDisplayConfig() {
        return vehicleDisplayConfig;
    }

    public void setVehicleDisplayConfig(Integer vehicleDisplayConfig) {
        this.vehicleDisplayConfig = vehicleDisplayConfig;
    }

    public Double getEngineTotalHoursOfOperation() {
        return engineTotalHoursOfOperation;
    }

    public void setEngineTotalHoursOfOperation(Double engineTotalHoursOfOperation) {
        this.engineTotalHoursOfOperation = engineTotalHoursOfOperation;
    }

    public Double getEngineOilPressureKpa() {
        return engineOilPressureKpa;
    }

    public void setEngineOilPressureKpa(Double engineOilPressureKpa) {
        this.engineOilPressureKpa = engineOilPressureKpa;
    }

    public Double getFuelPercentage() {
        return fuelPercentage;
    }

    public void setFuelPercentage(Double fuelPercentage) {
        this.fuelPercentage = fuelPercentage;
    }

    public Double getEngineCoolantTempC() {
        return engineCoolantTempC;
    }

    public void setEngineCoolantTempC(Double engineCoolantTempC) {
        this.engineCoolantTempC = engineCoolantTempC;
    }

    public Double getIntakeTempC() {
        return intakeTempC;
    }

    public void setIntakeTempC(Double intakeTempC) {
        this.intakeTempC = intakeTempC;
    }

    public Double getExhaustTempC() {
        return exhaustTempC;
    }

    public void setExhaustTempC(Double exhaustTempC) {
        this.exhaustTempC = exhaustTempC;
    }

    /**
     * The only temperature field whose name ends in F; the class converts no units between it and
     * the C readings, it stores the number given.
     */
    public Double getHydraulicTempF() {
        return hydraulicTempF;
    }

    public void setHydraulicTempF(Double hydraulicTempF) {
        this.hydraulicTempF = hydraulicTempF;
    }

    public Integer getCarriageVersionMajor() {
        return carriageVersionMajor;
    }

    public void setCarriageVersionMajor(Integer carriageVersionMajor) {
        this.carriageVersionMajor = carriageVersionMajor;
    }

    public Integer getCarriageVersionMinor() {
        return carriageVersionMinor;
    }

    public void setCarriageVersionMinor(Integer carriageVersionMinor) {
        this.carriageVersionMinor = carriageVersionMinor;
    }

    public Integer getCarriageModelCode() {
        return carriageModelCode;
    }

    public void setCarriageModelCode(Integer carriageModelCode) {
        this.carriageModelCode = carriageModelCode;
    }

    public Double getPcmHoursInternal() {
        return pcmHoursInternal;
    }

    public void setPcmHoursInternal(Double pcmHoursInternal) {
        this.pcmHoursInternal = pcmHoursInternal;
    }

    public Integer getIndexerPositionPct() {
        return indexerPositionPct;
    }

    public void setIndexerPositionPct(Integer indexerPositionPct) {
        this.indexerPositionPct = indexerPositionPct;
    }

    public Integer getCarriagePositionPct() {
        return carriagePositionPct;
    }

    public void setCarriagePositionPct(Integer carriagePositionPct) {
        this.carriagePositionPct = carriagePositionPct;
    }

    public Integer getIndexerSwitchPct() {
        return indexerSwitchPct;
    }

    public void setIndexerSwitchPct(Integer indexerSwitchPct) {
        this.indexerSwitchPct = indexerSwitchPct;
    }

    public Double getFacerArcPosition() {
        return facerArcPosition;
    }

    public void setFacerArcPosition(Double facerArcPosition) {
        this.facerArcPosition = facerArcPosition;
    }

    public Double getHeaterArcPosition() {
        return heaterArcPosition;
    }

    public void setHeaterArcPosition(Double heaterArcPosition) {
        this.heaterArcPosition = heaterArcPosition;
    }

    public Integer getCarriageLeverPct() {
        return carriageLeverPct;
    }

    public void setCarriageLeverPct(Integer carriageLeverPct) {
        this.carriageLeverPct = carriageLeverPct;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public Integer getDragType() {
        return dragType;
    }

    public void setDragType(Integer dragType) {
        this.dragType = dragType;
    }

    /**
     * An Integer rather than a Boolean, so the meaning of each value is left to callers; the class
     * stores whatever number it receives.
     */
    public Integer getPreviousDragPresent() {
        return previousDragPresent;
    }

    public void setPreviousDragPresent(Integer previousDragPresent) {
        this.previousDragPresent = previousDragPresent;
    }

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * No check on the value; both the copy constructor and the Cursor constructor set it through
     * this method.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
