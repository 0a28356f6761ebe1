/*
 * Carries one row of the joint_electrofusion table between SQLite and Java. Each column has a name
 * constant and a boxed field. getContentValues copies every field into a ContentValues keyed by
 * column name for insert or update. The Cursor constructor reads the same 26 columns back by name
 * from a query result. Most columns are integer check values tied to one joint through joint_id,
 * plus a decimal continuity reading, two text fields and a whole-number creation time. When a
 * column is added or renamed, the constant, field, accessors and both conversion methods must
 * change together, or a round trip would lose or misplace that value.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class JointElectrofusion {

    // Table info
    public static final String TABLE = "joint_electrofusion";

    // Column names
    public static final String col_id = "_id";
    /**
     * These constants serve as both the ContentValues keys and the cursor lookup names, so each
     * must equal the schema's column name.
     */
    public static final String col_joint_id = "joint_id";
    /**
     * Unlike _id, joint_id and createTime, the names from here to calDate are not final, and both
     * conversion methods read them each time they run.
     */
    public static String col_setupChecklistFlag = "setupChecklistFlag";
    public static String col_inspectionChecklistFlag = "inspectionChecklistFlag";
    public static String col_storeCoolFlag = "storeCoolFlag";
    public static String col_sadWitnessMarksFlag = "sadWitnessMarksFlag";
    public static String col_sadPeelFlag = "sadPeelFlag";
    public static String col_nonsadWitnessMarksFlag = "nonsadWitnessMarksFlag";
    public static String col_nonsadPeelFlag = "nonsadPeelFlag";
    public static String col_noPipeDamageFlag = "noPipeDamageFlag";
    public static String col_noDamageFlag = "noDamageFlag";
    public static String col_continuityValue = "continuityValue";
    public static String col_protectedShadedFlag = "protectedShadedFlag";
    public static String col_nonsadCircumferenceFlag = "nonsadCircumferenceFlag";
    public static String col_nonsadSquareFlag = "nonsadSquareFlag";
    public static String col_nonsadMeasurementFlag = "nonsadMeasurementFlag";
    public static String col_cleanPipeFlag = "cleanPipeFlag";
    public static String col_alignmentFlag = "alignmentFlag";
    public static String col_assemblyMarkedFlag = "assemblyMarkedFlag";
    public static String col_assemblyTrueFlag = "assemblyTrueFlag";
    public static String col_assemblyUnmovedFlag = "assemblyUnmovedFlag";
    public static String col_indicatorPinsFlag = "indicatorPinsFlag";
    public static String col_moltenFlag = "moltenFlag";
    public static String col_serialNumber = "serialNumber";
    public static String col_calDate = "calDate";
    public static final String col_createTime = "createTime";

    // DB column data
    private Integer _id;
    /**
     * Fields are boxed so each can be null until set; the no-arg constructor leaves all 26 null.
     */
    private Integer jointId;
    /**
     * Every check is an Integer rather than a boolean, and the class imposes no range, so any
     * integer the caller or database supplies is kept unchanged.
     */
    private Integer setupChecklistFlag;
    private Integer inspectionChecklistFlag;
    private Integer storeCoolFlag;
    private Integer sadWitnessMarksFlag;
    private Integer sadPeelFlag;
    private Integer nonsadWitnessMarksFlag;
    private Integer nonsadPeelFlag;
    private Integer noPipeDamageFlag;
    private Integer noDamageFlag;
    /**
     * The only decimal column; it is written with put(String, Double) and read with getDouble, so
     * fractional values survive a round trip.
     */
    private Double continuityValue;
    private Integer protectedShadedFlag;
    private Integer nonsadCircumferenceFlag;
    private Integer nonsadSquareFlag;
    private Integer nonsadMeasurementFlag;
    private Integer cleanPipeFlag;
    private Integer alignmentFlag;
    private Integer assemblyMarkedFlag;
    private Integer assemblyTrueFlag;
    private Integer assemblyUnmovedFlag;
    private Integer indicatorPinsFlag;
    private Integer moltenFlag;
    /**
     * Both are plain text; nothing here parses calDate as a date or checks the serial number's
     * format.
     */
    private String serialNumber;
    private String calDate;
    /**
     * The only long column; unlike the other time-like values in this table, it is numeric.
     */
    private Long createTime;

    /**
     * Writes every field, nulls included, so the result always holds 26 keys and a null _id
     * appears as an explicit null entry. Example: new JointElectrofusion() after setJointId(5) and
     * setContinuityValue(1.2) gives 26 entries, 24 of them null.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(col_id, getId());
        values.put(col_joint_id, getJointId());
        values.put(col_setupChecklistFlag, getSetupChecklistFlag());
        values.put(col_inspectionChecklistFlag, getInspectionChecklistFlag());
        values.put(col_storeCoolFlag, getStoreCoolFlag());
        values.put(col_sadWitnessMarksFlag, getSadWitnessMarksFlag());
        values.put(col_sadPeelFlag, getSadPeelFlag());
        values.put(col_nonsadWitnessMarksFlag, getNonsadWitnessMarksFlag());
        values.put(col_nonsadPeelFlag, getNonsadPeelFlag());
        values.put(col_noPipeDamageFlag, getNoPipeDamageFlag());
        values.put(col_noDamageFlag, getNoDamageFlag());
        values.put(col_continuityValue, getContinuityValue());
        values.put(col_protectedShadedFlag, getProtectedShadedFlag());
        values.put(col_nonsadCircumferenceFlag, getNonsadCircumferenceFlag());
        values.put(col_nonsadSquareFlag, getNonsadSquareFlag());
        values.put(col_nonsadMeasurementFlag, getNonsadMeasurementFlag());
        values.put(col_cleanPipeFlag, getCleanPipeFlag());
        values.put(col_alignmentFlag, getAlignmentFlag());
        values.put(col_assemblyMarkedFlag, getAssemblyMarkedFlag());
        values.put(col_assemblyTrueFlag, getAssemblyTrueFlag());
        values.put(col_assemblyUnmovedFlag, getAssemblyUnmovedFlag());
        values.put(col_indicatorPinsFlag, getIndicatorPinsFlag());
        values.put(col_moltenFlag, getMoltenFlag());
        values.put(col_serialNumber, getSerialNumber());
        values.put(col_calDate, getCalDate());
        values.put(col_createTime, getCreateTime());
        return values;
    }


    /**
     * Empty object for building a new row through setters before calling getContentValues.
     */
    public JointElectrofusion() {}

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     * The query must also return all 26 columns: getColumnIndex yields -1 for a missing name, and
     * reading index -1 fails. Each getter here returns the value for this row only, so one cursor
     * can build many objects by moving it between calls.
     */
    public JointElectrofusion(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));
        // getInt returns a primitive int, so a NULL check column comes back as a number, never
        // null; after a round trip through the database a null flag cannot be told from the
        // cursor's NULL value.
        setSetupChecklistFlag(cursor.getInt(cursor.getColumnIndex(col_setupChecklistFlag)));
        setInspectionChecklistFlag(cursor.getInt(cursor.getColumnIndex(col_inspectionChecklistFlag)));
        setStoreCoolFlag(cursor.getInt(cursor.getColumnIndex(col_storeCoolFlag)));
        setSadWitnessMarksFlag(cursor.getInt(cursor.getColumnIndex(col_sadWitnessMarksFlag)));
        setSadPeelFlag(cursor.getInt(cursor.getColumnIndex(col_sadPeelFlag)));
        setNonsadWitnessMarksFlag(cursor.getInt(cursor.getColumnIndex(col_nonsadWitnessMarksFlag)));
        setNonsadPeelFlag(cursor.getInt(cursor.getColumnIndex(col_nonsadPeelFlag)));
        setNoPipeDamageFlag(cursor.getInt(cursor.getColumnIndex(col_noPipeDamageFlag)));
        setNoDamageFlag(cursor.getInt(cursor.getColumnIndex(col_noDamageFlag)));
        // Like getInt, getDouble returns a primitive, so a NULL continuity reading arrives as a
        // number rather than null.
        setContinuityValue(cursor.getDouble(cursor.getColumnIndex(col_continuityValue)));
        setProtectedShadedFlag(cursor.getInt(cursor.getColumnIndex(col_protectedShadedFlag)));
        setNonsadCircumferenceFlag(cursor.getInt(cursor.getColumnIndex(col_nonsadCircumferenceFlag)));
        setNonsadSquareFlag(cursor.getInt(cursor.getColumnIndex(col_nonsadSquareFlag)));
        setNonsadMeasurementFlag(cursor.getInt(cursor.getColumnIndex(col_nonsadMeasurementFlag)));
        setCleanPipeFlag(cursor.getInt(cursor.getColumnIndex(col_cleanPipeFlag)));
        setAlignmentFlag(cursor.getInt(cursor.getColumnIndex(col_alignmentFlag)));
        setAssemblyMarkedFlag(cursor.getInt(cursor.getColumnIndex(col_assemblyMarkedFlag)));
        setAssemblyTrueFlag(cursor.getInt(cursor.getColumnIndex(col_assemblyTrueFlag)));
        setAssemblyUnmovedFlag(cursor.getInt(cursor.getColumnIndex(col_assemblyUnmovedFlag)));
        setIndicatorPinsFlag(cursor.getInt(cursor.getColumnIndex(col_indicatorPinsFlag)));
        setMoltenFlag(cursor.getInt(cursor.getColumnIndex(col_moltenFlag)));
        // getString keeps a NULL column as null, so these two text fields and the empty-object
        // defaults stay distinguishable from empty text.
        setSerialNumber(cursor.getString(cursor.getColumnIndex(col_serialNumber)));
        setCalDate(cursor.getString(cursor.getColumnIndex(col_calDate)));
        setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));
    }

    /**
     * The id comes back boxed; code that unboxes it into int throws NullPointerException on
     * objects not loaded from a cursor until setId is called.
     */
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

    /**
     * Callers comparing a flag should avoid unboxing directly, since an unset flag is null;
     * compare with equals or check for null first.
     */
    public Integer getSetupChecklistFlag() {
        return setupChecklistFlag;
    }

    public void setSetupChecklistFlag(Integer setupChecklistFlag) {
        this.setupChecklistFlag = setupChecklistFlag;
    }

    public Integer getInspectionChecklistFlag() {
        return inspectionChecklistFlag;
    }

    public void setInspectionChecklistFlag(Integer inspectionChecklistFlag) {
        this.inspectionChecklistFlag = inspectionChecklistFlag;
    }

    public Integer getStoreCoolFlag() {
        return storeCoolFlag;
    }

    public void setStoreCoolFlag(Integer storeCoolFlag) {
        this.storeCoolFlag = storeCoolFlag;
    }

    public Integer getSadWitnessMarksFlag() {
        return sadWitnessMarksFlag;
    }

    public void setSadWitnessMarksFlag(Integer sadWitnessMarksFlag) {
        this.sadWitnessMarksFlag = sadWitnessMarksFlag;
    }

    public Integer getSadPeelFlag() {
        return sadPeelFlag;
    }

    public void setSadPeelFlag(Integer sadPeelFlag) {
        this.sadPeelFlag = sadPeelFlag;
    }

    public Integer getNonsadWitnessMarksFlag() {
        return nonsadWitnessMarksFlag;
    }

    public void setNonsadWitnessMarksFlag(Integer nonsadWitnessMarksFlag) {
        this.nonsadWitnessMarksFlag = nonsadWitnessMarksFlag;
    }

    public Integer getNonsadPeelFlag() {
        return nonsadPeelFlag;
    }

    public void setNonsadPeelFlag(Integer nonsadPeelFlag) {
        this.nonsadPeelFlag = nonsadPeelFlag;
    }

    public Integer getNoPipeDamageFlag() {
        return noPipeDamageFlag;
    }

    public void setNoPipeDamageFlag(Integer noPipeDamageFlag) {
        this.noPipeDamageFlag = noPipeDamageFlag;
    }

    public Integer getNoDamageFlag() {
        return noDamageFlag;
    }

    public void setNoDamageFlag(Integer noDamageFlag) {
        this.noDamageFlag = noDamageFlag;
    }

    /**
     * May be null on objects built with the no-arg constructor, but never null on objects built
     * from a cursor, because getDouble yields a primitive.
     */
    public Double getContinuityValue() {
        return continuityValue;
    }

    /**
     * Accepts null, which getContentValues then writes as an explicit null for this column.
     */
    public void setContinuityValue(Double continuityValue) {
        this.continuityValue = continuityValue;
    }

    public Integer getProtectedShadedFlag() {
        return protectedShadedFlag;
    }

    public void setProtectedShadedFlag(Integer protectedShadedFlag) {
        this.protectedShadedFlag = protectedShadedFlag;
    }

    public Integer getNonsadCircumferenceFlag() {
        return nonsadCircumferenceFlag;
    }

    public void setNonsadCircumferenceFlag(Integer nonsadCircumferenceFlag) {
        this.nonsadCircumferenceFlag = nonsadCircumferenceFlag;
    }

    public Integer getNonsadSquareFlag() {
        return nonsadSquareFlag;
    }

    public void setNonsadSquareFlag(Integer nonsadSquareFlag) {
        this.nonsadSquareFlag = nonsadSquareFlag;
    }

    public Integer getNonsadMeasurementFlag() {
        return nonsadMeasurementFlag;
    }

    public void setNonsadMeasurementFlag(Integer nonsadMeasurementFlag) {
        this.nonsadMeasurementFlag = nonsadMeasurementFlag;
    }

    public Integer getCleanPipeFlag() {
        return cleanPipeFlag;
    }

    public void setCleanPipeFlag(Integer cleanPipeFlag) {
        this.cleanPipeFlag = cleanPipeFlag;
    }

    public Integer getAlignmentFlag() {
        return alignmentFlag;
    }

    public void setAlignmentFlag(Integer alignmentFlag) {
        this.alignmentFlag = alignmentFlag;
    }

    public Integer getAssemblyMarkedFlag() {
        return assemblyMarkedFlag;
    }

    public void setAssemblyMarkedFlag(Integer assemblyMarkedFlag) {
        this.assemblyMarkedFlag = assemblyMarkedFlag;
    }

    public Integer getAssemblyTrueFlag() {
        return assemblyTrueFlag;
    }

    public void setAssemblyTrueFlag(Integer assemblyTrueFlag) {
        this.assemblyTrueFlag = assemblyTrueFlag;
    }

    public Integer getAssemblyUnmovedFlag() {
        return assemblyUnmovedFlag;
    }

    public void setAssemblyUnmovedFlag(Integer assemblyUnmovedFlag) {
        this.assemblyUnmovedFlag = assemblyUnmovedFlag;
    }

    public Integer getIndicatorPinsFlag() {
        return indicatorPinsFlag;
    }

    public void setIndicatorPinsFlag(Integer indicatorPinsFlag) {
        this.indicatorPinsFlag = indicatorPinsFlag;
    }

    public Integer getMoltenFlag() {
        return moltenFlag;
    }

    public void setMoltenFlag(Integer moltenFlag) {
        this.moltenFlag = moltenFlag;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Returns the stored text as given, with no date parsing or time zone handling applied.
     */
    public String getCalDate() {
        return calDate;
    }

    public void setCalDate(String calDate) {
        this.calDate = calDate;
    }

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * Stored and written as passed; no clock is read and no unit is applied here, so the caller
     * decides what the number means.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
