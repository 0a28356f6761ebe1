/*
 * Maps one row of the joint_report table to a Java object and back. The Cursor constructor copies
 * the cursor's current row into boxed fields through the setters, and getContentValues puts those
 * same fields under the same col_ keys for an insert or update. The col_ constants are the only
 * column names either direction uses, so a new column needs a constant, a field, a line in each
 * mapping method, and a getter and setter. Related child records (operator, machine, pipe sizes,
 * notes, photos, electrofusion data) sit in separate fields that neither mapping method touches;
 * callers attach them with their own setters. The getHr and Formatted methods turn stored numbers
 * into display strings through ScUtils, UnitConversion and a private H:MM:SS formatter.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.UnitConversion;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A plain mutable holder with no synchronisation. Every field starts null, and a field changes
 * only through its setter or the Cursor constructor, which itself calls the setters.
 */
public class JointReport {

    /**
     * The class never runs a query itself, so callers pair TABLE with the map from
     * getContentValues or with a cursor opened over this table.
     */
    public static final String TABLE = "joint_report";

    /**
     * The _id name follows the Android row-key convention. The constructor reads it with getInt,
     * and getContentValues writes it back, so an update built from that map carries the id along
     * with the data columns.
     */
    public static final String col_id = "_id";
    /**
     * The constant names below are the literal column names in the table; both mapping methods
     * look each one up by name, so renaming a constant's value renames the column for reads and
     * writes at once.
     */
    public static final String col_absoluteMaxPressurePsi = "absoluteMaxPressurePsi";
    public static final String col_dragPressure = "dragPressure";
    public static final String col_dragPressureUnit = "dragPressureUnit";
    /**
     * Read with getDouble, so fractional seconds survive. getMaxTimeFormatted later drops the
     * fraction when it formats this value.
     */
    public static final String col_elapsedTimeSeconds = "elapsedTimeSeconds";
    public static final String col_fileName = "fileName";
    public static final String col_firmwareVersion = "firmwareVersion";
    public static final String col_fusionType = "fusionType";
    public static final String col_fusionSpecification = "fusionSpecification";
    public static final String col_ifpBeadPressure = "ifpBeadPressure";
    public static final String col_ifpCoolPressure = "ifpCoolPressure";
    public static final String col_ifpFusePressure = "ifpFusePressure";
    public static final String col_ifpSoakPressure = "ifpSoakPressure";
    public static final String col_jobName = "jobName";
    public static final String col_jointLanguage = "jointLanguage";
    public static final String col_jointNumber = "jointNumber";
    public static final String col_localTimeZone = "localTimeZone";
    public static final String col_machineId = "machineId";
    public static final String col_machineModel = "machineModel";
    public static final String col_machineDescription = "machineDescription";
    public static final String col_carriageSerial = "carriageSerial";
    public static final String col_vehicleSerial = "vehicleSerial";
    /**
     * The eight min and max pressure columns are whole numbers read with getInt, unlike the ifp
     * and rec pressures, which are read with getDouble.
     */
    public static final String col_maxBeadPressurePSI = "maxBeadPressurePSI";
    public static final String col_maxCoolPressurePSI = "maxCoolPressurePSI";
    public static final String col_maxFusePressurePSI = "maxFusePressurePSI";
    public static final String col_maxSoakPressurePSI = "maxSoakPressurePSI";
    public static final String col_minBeadPressurePSI = "minBeadPressurePSI";
    public static final String col_minCoolPressurePSI = "minCoolPressurePSI";
    public static final String col_minFusePressurePSI = "minFusePressurePSI";
    public static final String col_minSoakPressurePSI = "minSoakPressurePSI";
    public static final String col_miterAngle = "miterAngle";
    public static final String col_miterFirstWyeJoint = "miterFirstWyeJoint";
    public static final String col_numberOfPlotPoints = "numberOfPlotPoints";
    public static final String col_operatorName = "operatorName";
    public static final String col_operatorIdNumber = "operatorIdNumber";
    public static final String col_operatorIdIssuer = "operatorIdIssuer";
    public static final String col_pipeArea = "pipeArea";
    public static final String col_pipeAreaUnit = "pipeAreaUnit";
    public static final String col_pistonArea = "pistonArea";
    public static final String col_pistonAreaUnit = "pistonAreaUnit";
    /**
     * The only column the Cursor constructor can skip, controlled by its omit_pressure_data
     * argument.
     */
    public static final String col_pressureData = "pressureData";
    /**
     * A single unit string shared by the ifp and rec pressure display methods; drag pressure has
     * its own unit column.
     */
    public static final String col_pressureUnit = "pressureUnit";
    public static final String col_recBeadPressure = "recBeadPressure";
    public static final String col_recBeadSize = "recBeadSize";
    public static final String col_recCoolPressure = "recCoolPressure";
    /**
     * The four rec time columns are whole seconds read with getInt, and getTotalSpecTimeInSeconds
     * adds them together.
     */
    public static final String col_recCoolTime = "recCoolTime";
    public static final String col_recFusePressure = "recFusePressure";
    public static final String col_recFuseTime = "recFuseTime";
    public static final String col_recHeaterTemp = "recHeaterTemp";
    public static final String col_recHeaterTempUnit = "recHeaterTempUnit";
    public static final String col_recOpenCloseTime = "recOpenCloseTime";
    public static final String col_recSoakPressure = "recSoakPressure";
    public static final String col_recSoakTime = "recSoakTime";
    public static final String col_sensorEnabled = "sensorEnabled";
    public static final String col_sensorSerialNumber = "sensorSerialNumber";
    public static final String col_sensorCalibrationDate = "sensorCalibrationDate";
    public static final String col_computerSerialNumber = "computerSerialNumber";
    public static final String col_softwareProductName = "softwareProductName";
    public static final String col_softwareVersion = "softwareVersion";
    public static final String col_numHeaterTemperatures = "numHeaterTemperatures";
    /**
     * Eight separate integer temperature columns, A1 to A4 and B1 to B4, each mapped on its own
     * rather than as a list.
     */
    public static final String col_tempA1 = "tempA1";
    public static final String col_tempA2 = "tempA2";
    public static final String col_tempA3 = "tempA3";
    public static final String col_tempA4 = "tempA4";
    public static final String col_tempB1 = "tempB1";
    public static final String col_tempB2 = "tempB2";
    public static final String col_tempB3 = "tempB3";
    public static final String col_tempB4 = "tempB4";
    /**
     * The vault and jm timestamp columns are read with getLong and held as Long fields; this class
     * never computes with them.
     */
    public static final String col_vaultFirstSent = "vaultFirstSent";
    public static final String col_vaultId = "vaultId";
    public static final String col_vaultLastAttempt = "vaultLastAttempt";
    public static final String col_vaultLastSent = "vaultLastSent";
    public static final String col_resendVaultFlag = "resendVaultFlag";
    public static final String col_ambientTempF = "ambientTempF";
    public static final String col_abortFlag = "abortFlag";
    public static final String col_guid = "guid";
    public static final String col_jmFirstSent = "jmFirstSent";
    public static final String col_jmLastAttempt = "jmLastAttempt";
    public static final String col_jmLastSent = "jmLastSent";
    public static final String col_resendJmFlag = "resendJmFlag";
    /**
     * Like the phase start times and shift times below, this column is read with getLong and only
     * passed through.
     */
    public static final String col_createTime = "createTime";
    public static final String col_facingPressurePsi = "facingPressurePsi";
    public static final String col_ambientPipeTempF = "ambientPipeTempF";
    public static final String col_finalPipeTempF = "finalPipeTempF";
    public static final String col_weatherConditions = "weatherConditions";
    public static final String col_intermediateFusionFlag = "intermediateFusionFlag";
    public static final String col_debeadRequiredFlag = "debeadRequiredFlag";
    public static final String col_jobsiteName = "jobsiteName";
    public static final String col_projectNumber = "projectNumber";
    public static final String col_pullNumber = "pullNumber";
    public static final String col_shiftStartTime = "shiftStartTime";
    public static final String col_beadStartTime = "beadStartTime";
    public static final String col_soakStartTime = "soakStartTime";
    public static final String col_fuseStartTime = "fuseStartTime";
    public static final String col_coolStartTime = "coolStartTime";
    public static final String col_fusionSpecDesc = "fusionSpecDesc";
    public static final String col_shelterType = "shelterType";
    public static final String col_inDitchKitFlag = "inDitchKitFlag";
    public static final String col_tieInFlag = "tieInFlag";
    public static final String col_checklistFlag = "checklistFlag";
    public static final String col_piggedFlag = "piggedFlag";
    public static final String col_shavingsFlag = "shavingsFlag";
    public static final String col_alignmentFlag = "alignmentFlag";
    public static final String col_processType = "processType";
    public static final String col_weldName = "weldName";
    public static final String col_procedureName = "procedureName";
    public static final String col_variationName = "variationName";
    public static final String col_areaName = "areaName";
    public static final String col_pyrometerSerial = "pyrometerSerial";
    public static final String col_verifyReqdFlag = "verifyReqdFlag";
    public static final String col_verifiedFlag = "verifiedFlag";
    public static final String col_shiftCloseStartTime = "shiftCloseStartTime";
    public static final String col_dummyJointFlag = "dummyJointFlag";
    public static final String col_shiftEndTime = "shiftEndTime";
    public static final String col_reducedCoolingFlag = "reducedCoolingFlag";

    /**
     * Every column field is a boxed type, so a report from the no-argument constructor starts as
     * all nulls. A report built from a cursor gets its numbers from the primitive getters, so
     * those numeric fields are not null afterwards.
     */
    private Integer _id;
    private Integer absoluteMaxPressurePsi;
    /**
     * Formatted by getHrDragPressure, which uses dragPressureUnit as both of its unit arguments.
     */
    private Double dragPressure;
    private String dragPressureUnit;
    /**
     * A Double, unlike the Integer rec times, so getMaxTimeFormatted can call the Double formatter
     * directly and get "0:00:00" for null.
     */
    private Double elapsedTimeSeconds;
    private String fileName;
    private String firmwareVersion;
    private String fusionType;
    private String fusionSpecification;
    /**
     * The four ifp pressures are displayed with "psi" as the first unit argument to
     * UnitConversion, while the rec pressures pass pressureUnit for both.
     */
    private Double ifpBeadPressure;
    private Double ifpCoolPressure;
    private Double ifpFusePressure;
    private Double ifpSoakPressure;
    private String jobName;
    private String jointLanguage;
    private Integer jointNumber;
    private String localTimeZone;
    private String machineId;
    private String machineModel;
    private String machineDescription;
    private String carriageSerial;
    private String vehicleSerial;
    private Integer maxBeadPressurePSI;
    private Integer maxCoolPressurePSI;
    private Integer maxFusePressurePSI;
    private Integer maxSoakPressurePSI;
    private Integer minBeadPressurePSI;
    private Integer minCoolPressurePSI;
    private Integer minFusePressurePSI;
    private Integer minSoakPressurePSI;
    private Double miterAngle;
    private Integer miterFirstWyeJoint;
    private Integer numberOfPlotPoints;
    private String operatorName;
    private String operatorIdNumber;
    private String operatorIdIssuer;
    private Double pipeArea;
    private String pipeAreaUnit;
    /**
     * Shown by getHrPistonArea only when it is a positive number.
     */
    private Double pistonArea;
    private String pistonAreaUnit;
    /**
     * Stays null when the Cursor constructor is called with omit_pressure_data set to true,
     * because no other code here assigns it.
     */
    private String pressureData;
    private String pressureUnit;
    private Double recBeadPressure;
    private String recBeadSize;
    private Double recCoolPressure;
    /**
     * The four rec time fields must be non-null before getTotalSpecTimeInSeconds or any rec time
     * Formatted method runs, because each of those unboxes the Integer.
     */
    private Integer recCoolTime;
    private Double recFusePressure;
    private Integer recFuseTime;
    private String recHeaterTemp;
    private String recHeaterTempUnit;
    private Integer recOpenCloseTime;
    private Double recSoakPressure;
    private Integer recSoakTime;
    private Integer sensorEnabled;
    private String sensorSerialNumber;
    private String sensorCalibrationDate;
    private String computerSerialNumber;
    private String softwareProductName;
    private String softwareVersion;
    private Integer numHeaterTemperatures;
    private Integer tempA1;
    private Integer tempA2;
    private Integer tempA3;
    private Integer tempA4;
    private Integer tempB1;
    private Integer tempB2;
    private Integer tempB3;
    private Integer tempB4;
    private Long vaultFirstSent;
    private Integer vaultId;
    private Long vaultLastAttempt;
    private Long vaultLastSent;
    private Integer resendVaultFlag;
    private Integer ambientTempF;
    private Integer abortFlag;
    private String guid;
    private Long jmFirstSent;
    private Long jmLastAttempt;
    private Long jmLastSent;
    private Integer resendJmFlag;
    private Long createTime;
    private Integer facingPressurePsi;
    private Integer ambientPipeTempF;
    private Integer finalPipeTempF;
    private String weatherConditions;
    private Integer intermediateFusionFlag;
    private Integer debeadRequiredFlag;
    private String jobsiteName;
    private Integer projectNumber;
    private Integer pullNumber;
    private Long shiftStartTime;
    private Long beadStartTime;
    private Long soakStartTime;
    private Long fuseStartTime;
    private Long coolStartTime;
    private String fusionSpecDesc;
    private String shelterType;
    private Integer inDitchKitFlag;
    private Integer tieInFlag;
    private Integer checklistFlag;
    private Integer piggedFlag;
    private Integer shavingsFlag;
    private Integer alignmentFlag;
    private String processType;
    private String weldName;
    private String procedureName;
    private String variationName;
    private String areaName;
    private String pyrometerSerial;
    private Integer verifyReqdFlag;
    private Integer verifiedFlag;
    private Long shiftCloseStartTime;
    private Integer dummyJointFlag;
    private Long shiftEndTime;
    private Integer reducedCoolingFlag;

    /**
     * These relation fields are not columns of this table. The Cursor constructor leaves them null
     * and getContentValues leaves them out, so loading and saving them is up to the caller.
     */
    private JointOperator jointOperator;
    private JointMachine jointMachine;
    private JointFitting jointFitting;
    private JointPipeSize jointPipeSize;
    private JointSecondaryPipeSize jointSecondaryPipeSize;
    private JointInnerPipeSize jointInnerPipeSize;
    /**
     * Each list field holds whatever reference its setter received; no copy is made, so changes
     * the caller makes to that list show through this report.
     */
    private List<JointCoordinate> coordinates;
    private JointIseries jointIseries;
    private JointPressureTest jointPressureTest;
    private List<JointNote> notes;
    private List<JointSetupPhoto> setupPhotoList;
    private List<JointCompletionPhoto> completionPhotoList;
    private JointElectrofusion jointElectrofusion;
    private JointEfFitting jointEfFitting;
    private JointEfTrace jointEfTrace;
    private JointEfWeldLog jointEfWeldLog;
    private List<JointEfWeldDataPoint> efWeldDataPointList;

    /**
     * Leaves every field null, which suits building a new report with setters. The four rec times
     * must be set before getTotalSpecTimeInSeconds is called.
     */
    public JointReport() {

    }

    /**
     * Reads only the row the cursor is already positioned on; it neither moves nor closes the
     * cursor, so the caller handles both. Each column is found by name with getColumnIndex, so
     * column order in the query does not matter, but each name read below must be in the
     * projection, since getColumnIndex gives -1 for a missing one.
     */
    public JointReport(Cursor cursor, boolean omit_pressure_data) {

        // Integer.valueOf boxes explicitly here; the lines below rely on autoboxing of the
        // primitive getter results, which gives the same Integer values.
        setId(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(col_id))));
        // The primitive cursor getters always hand back a number, so these numeric fields never
        // become null from this constructor. What a database NULL turns into is left to the Cursor
        // implementation.
        setAbsoluteMaxPressurePsi(cursor.getInt(cursor.getColumnIndex(col_absoluteMaxPressurePsi)));
        setDragPressure(cursor.getDouble(cursor.getColumnIndex(col_dragPressure)));
        // String fields take whatever getString returns, so unlike the numeric fields they may be
        // null after loading.
        setDragPressureUnit(cursor.getString(cursor.getColumnIndex(col_dragPressureUnit)));
        setElapsedTimeSeconds(cursor.getDouble(cursor.getColumnIndex(col_elapsedTimeSeconds)));
        setFileName(cursor.getString(cursor.getColumnIndex(col_fileName)));
        setFirmwareVersion(cursor.getString(cursor.getColumnIndex(col_firmwareVersion)));
        // The order of calls here differs from the field declarations in places. That is harmless
        // because each setter stores only its own field and none reads another.
        setFusionSpecification(cursor.getString(cursor.getColumnIndex(col_fusionSpecification)));
        setFusionType(cursor.getString(cursor.getColumnIndex(col_fusionType)));
        setIfpBeadPressure(cursor.getDouble(cursor.getColumnIndex(col_ifpBeadPressure)));
        setIfpCoolPressure(cursor.getDouble(cursor.getColumnIndex(col_ifpCoolPressure)));
        setIfpFusePressure(cursor.getDouble(cursor.getColumnIndex(col_ifpFusePressure)));
        setIfpSoakPressure(cursor.getDouble(cursor.getColumnIndex(col_ifpSoakPressure)));
        setJobName(cursor.getString(cursor.getColumnIndex(col_jobName)));
        setJointLanguage(cursor.getString(cursor.getColumnIndex(col_jointLanguage)));
        setJointNumber(cursor.getInt(cursor.getColumnIndex(col_jointNumber)));
        setLocalTimeZone(cursor.getString(cursor.getColumnIndex(col_localTimeZone)));
        setMachineId(cursor.getString(cursor.getColumnIndex(col_machineId)));
        setMachineModel(cursor.getString(cursor.getColumnIndex(col_machineModel)));
        setMachineDescription(cursor.getString(cursor.getColumnIndex(col_machineDescription)));
        setCarriageSerial(cursor.getString(cursor.getColumnIndex(col_carriageSerial)));
        setVehicleSerial(cursor.getString(cursor.getColumnIndex(col_vehicleSerial)));
        setMaxBeadPressurePSI(cursor.getInt(cursor.getColumnIndex(col_maxBeadPressurePSI)));
        setMaxCoolPressurePSI(cursor.getInt(cursor.getColumnIndex(col_maxCoolPressurePSI)));
        setMaxFusePressurePSI(cursor.getInt(cursor.getColumnIndex(col_maxFusePressurePSI)));
        setMaxSoakPressurePSI(cursor.getInt(cursor.getColumnIndex(col_maxSoakPressurePSI)));
        setMinBeadPressurePSI(cursor.getInt(cursor.getColumnIndex(col_minBeadPressurePSI)));
        setMinCoolPressurePSI(cursor.getInt(cursor.getColumnIndex(col_minCoolPressurePSI)));
        setMinFusePressurePSI(cursor.getInt(cursor.getColumnIndex(col_minFusePressurePSI)));
        setMinSoakPressurePSI(cursor.getInt(cursor.getColumnIndex(col_minSoakPressurePSI)));
        setMiterAngle(cursor.getDouble(cursor.getColumnIndex(col_miterAngle)));
        setMiterFirstWyeJoint(cursor.getInt(cursor.getColumnIndex(col_miterFirstWyeJoint)));
        setNumberOfPlotPoints(cursor.getInt(cursor.getColumnIndex(col_numberOfPlotPoints)));
        setOperatorName(cursor.getString(cursor.getColumnIndex(col_operatorName)));
        setOperatorIdNumber(cursor.getString(cursor.getColumnIndex(col_operatorIdNumber)));
        setOperatorIdIssuer(cursor.getString(cursor.getColumnIndex(col_operatorIdIssuer)));
        setPipeArea(cursor.getDouble(cursor.getColumnIndex(col_pipeArea)));
        setPipeAreaUnit(cursor.getString(cursor.getColumnIndex(col_pipeAreaUnit)));
        setPistonArea(cursor.getDouble(cursor.getColumnIndex(col_pistonArea)));
        setPistonAreaUnit(cursor.getString(cursor.getColumnIndex(col_pistonAreaUnit)));
        // Passing true skips the potentially large pressureData string for list screens and
        // similar light loads. The field then stays null, and getContentValues still puts that
        // null under col_pressureData, so writing such a report back would carry a null for that
        // column.
        if (!omit_pressure_data) {
            setPressureData(cursor.getString(cursor.getColumnIndex(col_pressureData)));
        }
        // Read whether or not pressure data was omitted, so the pressure display methods work on a
        // light load too.
        setPressureUnit(cursor.getString(cursor.getColumnIndex(col_pressureUnit)));
        setRecBeadPressure(cursor.getDouble(cursor.getColumnIndex(col_recBeadPressure)));
        setRecBeadSize(cursor.getString(cursor.getColumnIndex(col_recBeadSize)));
        setRecCoolPressure(cursor.getDouble(cursor.getColumnIndex(col_recCoolPressure)));
        setRecCoolTime(cursor.getInt(cursor.getColumnIndex(col_recCoolTime)));
        setRecFusePressure(cursor.getDouble(cursor.getColumnIndex(col_recFusePressure)));
        setRecFuseTime(cursor.getInt(cursor.getColumnIndex(col_recFuseTime)));
        setRecHeaterTemp(cursor.getString(cursor.getColumnIndex(col_recHeaterTemp)));
        setRecHeaterTempUnit(cursor.getString(cursor.getColumnIndex(col_recHeaterTempUnit)));
        setRecOpenCloseTime(cursor.getInt(cursor.getColumnIndex(col_recOpenCloseTime)));
        setRecSoakPressure(cursor.getDouble(cursor.getColumnIndex(col_recSoakPressure)));
        setRecSoakTime(cursor.getInt(cursor.getColumnIndex(col_recSoakTime)));
        setSensorEnabled(cursor.getInt(cursor.getColumnIndex(col_sensorEnabled)));
        setSensorSerialNumber(cursor.getString(cursor.getColumnIndex(col_sensorSerialNumber)));
        setSensorCalibrationDate(cursor.getString(cursor.getColumnIndex(col_sensorCalibrationDate)));
        setComputerSerialNumber(cursor.getString(cursor.getColumnIndex(col_computerSerialNumber)));
        setSoftwareProductName(cursor.getString(cursor.getColumnIndex(col_softwareProductName)));
        setSoftwareVersion(cursor.getString(cursor.getColumnIndex(col_softwareVersion)));
        setNumHeaterTemperatures(cursor.getInt(cursor.getColumnIndex(col_numHeaterTemperatures)));
        // Each of the eight temperature columns is read with getInt. There is no check against
        // numHeaterTemperatures, so all eight fields are filled whatever that count says.
        setTempA1(cursor.getInt(cursor.getColumnIndex(col_tempA1)));
        setTempA2(cursor.getInt(cursor.getColumnIndex(col_tempA2)));
        setTempA3(cursor.getInt(cursor.getColumnIndex(col_tempA3)));
        setTempA4(cursor.getInt(cursor.getColumnIndex(col_tempA4)));
        setTempB1(cursor.getInt(cursor.getColumnIndex(col_tempB1)));
        setTempB2(cursor.getInt(cursor.getColumnIndex(col_tempB2)));
        setTempB3(cursor.getInt(cursor.getColumnIndex(col_tempB3)));
        setTempB4(cursor.getInt(cursor.getColumnIndex(col_tempB4)));
        // Timestamps go through getLong and are boxed into Long fields; the long values are not
        // interpreted here.
        setVaultFirstSent(cursor.getLong(cursor.getColumnIndex(col_vaultFirstSent)));
        setVaultId(cursor.getInt(cursor.getColumnIndex(col_vaultId)));
        setVaultLastAttempt(cursor.getLong(cursor.getColumnIndex(col_vaultLastAttempt)));
        setVaultLastSent(cursor.getLong(cursor.getColumnIndex(col_vaultLastSent)));
        setResendVaultFlag(cursor.getInt(cursor.getColumnIndex(col_resendVaultFlag)));
        setAmbientTempF(cursor.getInt(cursor.getColumnIndex(col_ambientTempF)));
        setAbortFlag(cursor.getInt(cursor.getColumnIndex(col_abortFlag)));
        setGuid(cursor.getString(cursor.getColumnIndex(col_guid)));
        setJmFirstSent(cursor.getLong(cursor.getColumnIndex(col_jmFirstSent)));
        setJmLastAttempt(cursor.getLong(cursor.getColumnIndex(col_jmLastAttempt)));
        setJmLastSent(cursor.getLong(cursor.getColumnIndex(col_jmLastSent)));
        setResendJmFlag(cursor.getInt(cursor.getColumnIndex(col_resendJmFlag)));
        setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));
        setFacingPressurePsi(cursor.getInt(cursor.getColumnIndex(col_facingPressurePsi)));
        setAmbientPipeTempF(cursor.getInt(cursor.getColumnIndex(col_ambientPipeTempF)));
        setFinalPipeTempF(cursor.getInt(cursor.getColumnIndex(col_finalPipeTempF)));
        setWeatherConditions(cursor.getString(cursor.getColumnIndex(col_weatherConditions)));
        setIntermediateFusionFlag(cursor.getInt(cursor.getColumnIndex(col_intermediateFusionFlag)));
        setDebeadRequiredFlag(cursor.getInt(cursor.getColumnIndex(col_debeadRequiredFlag)));
        setJobsiteName(cursor.getString(cursor.getColumnIndex(col_jobsiteName)));
        setProjectNumber(cursor.getInt(cursor.getColumnIndex(col_projectNumber)));
        setPullNumber(cursor.getInt(cursor.getColumnIndex(col_pullNumber)));
        // The shift start time is read here, the four phase start times further down, and the
        // shift close and end times last; none of them depend on each other.
        setShiftStartTime(cursor.getLong(cursor.getColumnIndex(col_shiftStartTime)));
        setFusionSpecDesc(cursor.getString(cursor.getColumnIndex(col_fusionSpecDesc)));
        setShelterType(cursor.getString(cursor.getColumnIndex(col_shelterType)));
        setInDitchKitFlag(cursor.getInt(cursor.getColumnIndex(col_inDitchKitFlag)));
        setTieInFlag(cursor.getInt(cursor.getColumnIndex(col_tieInFlag)));
        // The process, weld, procedure, variation and area names are plain strings read with
        // getString and stored unchanged.
        setProcessType(cursor.getString(cursor.getColumnIndex(col_processType)));
        setWeldName(cursor.getString(cursor.getColumnIndex(col_weldName)));
        setProcedureName(cursor.getString(cursor.getColumnIndex(col_procedureName)));
        setVariationName(cursor.getString(cursor.getColumnIndex(col_variationName)));
        setAreaName(cursor.getString(cursor.getColumnIndex(col_areaName)));
        setBeadStartTime(cursor.getLong(cursor.getColumnIndex(col_beadStartTime)));
        setSoakStartTime(cursor.getLong(cursor.getColumnIndex(col_soakStartTime)));
        setFuseStartTime(cursor.getLong(cursor.getColumnIndex(col_fuseStartTime)));
        setCoolStartTime(cursor.getLong(cursor.getColumnIndex(col_coolStartTime)));
        setChecklistFlag(cursor.getInt(cursor.getColumnIndex(col_checklistFlag)));
        setPiggedFlag(cursor.getInt(cursor.getColumnIndex(col_piggedFlag)));
        setShavingsFlag(cursor.getInt(cursor.getColumnIndex(col_shavingsFlag)));
        setAlignmentFlag(cursor.getInt(cursor.getColumnIndex(col_alignmentFlag)));
        setPyrometerSerial(cursor.getString(cursor.getColumnIndex(col_pyrometerSerial)));
        setVerifyReqdFlag(cursor.getInt(cursor.getColumnIndex(col_verifyReqdFlag)));
        setVerifiedFlag(cursor.getInt(cursor.getColumnIndex(col_verifiedFlag)));
        setShiftCloseStartTime(cursor.getLong(cursor.getColumnIndex(col_shiftCloseStartTime)));
        setDummyJointFlag(cursor.getInt(cursor.getColumnIndex(col_dummyJointFlag)));
        setShiftEndTime(cursor.getLong(cursor.getColumnIndex(col_shiftEndTime)));
        // The relation fields such as jointOperator and the photo lists remain null after this
        // constructor; callers attach them with their setters.
        setReducedCoolingFlag(cursor.getInt(cursor.getColumnIndex(col_reducedCoolingFlag)));
    }

    /**
     * Builds a fresh ContentValues on every call, so changes to the returned map do not touch this
     * report. It uses the same col_ keys the constructor reads, so a report loaded from a row and
     * written back maps field for field. A null field is put as a null value, which sets that
     * column to NULL when the map is used for an update.
     */
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        // The id is included, so a map built for a new row carries a null id unless setId was
        // called first.
        values.put(col_id, getId());
        values.put(col_absoluteMaxPressurePsi,getAbsoluteMaxPressurePsi());
        values.put(col_dragPressure,getDragPressure());
        values.put(col_dragPressureUnit,getDragPressureUnit());
        values.put(col_elapsedTimeSeconds,getElapsedTimeSeconds());
        values.put(col_fileName,getFileName());
        values.put(col_firmwareVersion,getFirmwareVersion());
        values.put(col_fusionSpecification,getFusionSpecification());
        values.put(col_fusionType,getFusionType());
        values.put(col_ifpBeadPressure,getIfpBeadPressure());
        values.put(col_ifpCoolPressure,getIfpCoolPressure());
        values.put(col_ifpFusePressure,getIfpFusePressure());
        values.put(col_ifpSoakPressure,getIfpSoakPressure());
        values.put(col_jobName,getJobName());
        values.put(col_jointLanguage,getJointLanguage());
        values.put(col_jointNumber,getJointNumber());
        values.put(col_localTimeZone,getLocalTimeZone());
        values.put(col_machineId,getMachineId());
        values.put(col_machineModel,getMachineModel());
        values.put(col_machineDescription,getMachineDescription());
        values.put(col_carriageSerial,getCarriageSerial());
        values.put(col_vehicleSerial,getVehicleSerial());
        values.put(col_maxBeadPressurePSI,getMaxBeadPressurePSI());
        values.put(col_maxCoolPressurePSI,getMaxCoolPressurePSI());
        values.put(col_maxFusePressurePSI,getMaxFusePressurePSI());
        values.put(col_maxSoakPressurePSI,getMaxSoakPressurePSI());
        values.put(col_minBeadPressurePSI,getMinBeadPressurePSI());
        values.put(col_minCoolPressurePSI,getMinCoolPressurePSI());
        values.put(col_minFusePressurePSI,getMinFusePressurePSI());
        values.put(col_minSoakPressurePSI,getMinSoakPressurePSI());
        values.put(col_miterAngle,getMiterAngle());
        values.put(col_miterFirstWyeJoint,getMiterFirstWyeJoint());
        values.put(col_numberOfPlotPoints,getNumberOfPlotPoints());
        values.put(col_operatorName,getOperatorName());
        values.put(col_operatorIdNumber,getOperatorIdNumber());
        values.put(col_operatorIdIssuer,getOperatorIdIssuer());
        values.put(col_pipeArea,getPipeArea());
        values.put(col_pipeAreaUnit,getPipeAreaUnit());
        values.put(col_pistonArea,getPistonArea());
        values.put(col_pistonAreaUnit,getPistonAreaUnit());
        // Written even when the report was loaded with omit_pressure_data set to true, in which
        // case the value put here is null.
        values.put(col_pressureData,getPressureData());
        values.put(col_pressureUnit,getPressureUnit());
        values.put(col_recBeadPressure,getRecBeadPressure());
        values.put(col_recBeadSize,getRecBeadSize());
        values.put(col_recCoolPressure,getRecCoolPressure());
        values.put(col_recCoolTime,getRecCoolTime());
        values.put(col_recFusePressure,getRecFusePressure());
        values.put(col_recFuseTime,getRecFuseTime());
        values.put(col_recHeaterTemp,getRecHeaterTemp());
        values.put(col_recHeaterTempUnit,getRecHeaterTempUnit());
        values.put(col_recOpenCloseTime,getRecOpenCloseTime());
        values.put(col_recSoakPressure,getRecSoakPressure());
        values.put(col_recSoakTime,getRecSoakTime());
        values.put(col_sensorEnabled,getSensorEnabled());
        values.put(col_sensorSerialNumber,getSensorSerialNumber());
        values.put(col_sensorCalibrationDate,getSensorCalibrationDate());
        values.put(col_computerSerialNumber,getComputerSerialNumber());
        values.put(col_softwareProductName,getSoftwareProductName());
        values.put(col_softwareVersion,getSoftwareVersion());
        values.put(col_numHeaterTemperatures,getNumHeaterTemperatures());
        // Each temperature is put under its own key, matching the eight separate reads in the
        // constructor.
        values.put(col_tempA1,getTempA1());
        values.put(col_tempA2,getTempA2());
        values.put(col_tempA3,getTempA3());
        values.put(col_tempA4,getTempA4());
        values.put(col_tempB1,getTempB1());
        values.put(col_tempB2,getTempB2());
        values.put(col_tempB3,getTempB3());
        values.put(col_tempB4,getTempB4());
        values.put(col_vaultFirstSent,getVaultFirstSent());
        values.put(col_vaultId,getVaultId());
        values.put(col_vaultLastAttempt,getVaultLastAttempt());
        values.put(col_vaultLastSent,getVaultLastSent());
        values.put(col_resendVaultFlag,getResendVaultFlag());
        values.put(col_ambientTempF,getAmbientTempF());
        values.put(col_abortFlag,getAbortFlag());
        values.put(col_guid,getGuid());
        values.put(col_jmFirstSent,getJmFirstSent());
        values.put(col_jmLastAttempt,getJmLastAttempt());
        values.put(col_jmLastSent,getJmLastSent());
        values.put(col_resendJmFlag,getResendJmFlag());
        values.put(col_createTime,getCreateTime());
        values.put(col_facingPressurePsi,getFacingPressurePsi());
        values.put(col_ambientPipeTempF,getAmbientPipeTempF());
        values.put(col_finalPipeTempF,getFinalPipeTempF());
        values.put(col_weatherConditions,getWeatherConditions());
        values.put(col_intermediateFusionFlag,getIntermediateFusionFlag());
        values.put(col_debeadRequiredFlag,getDebeadRequiredFlag());
        values.put(col_jobsiteName,getJobsiteName());
        values.put(col_projectNumber,getProjectNumber());
        values.put(col_pullNumber,getPullNumber());
        values.put(col_shiftStartTime,getShiftStartTime());
        values.put(col_fusionSpecDesc,getFusionSpecDesc());
        values.put(col_shelterType,getShelterType());
        values.put(col_inDitchKitFlag,getInDitchKitFlag());
        values.put(col_tieInFlag,getTieInFlag());
        values.put(col_processType,getProcessType());
        values.put(col_weldName,getWeldName());
        values.put(col_procedureName,getProcedureName());
        values.put(col_variationName,getVariationName());
        values.put(col_areaName,getAreaName());
        // The four phase start times are put after the area name, mirroring the constructor's
        // order; ContentValues is keyed by name, so the order has no effect.
        values.put(col_beadStartTime,getBeadStartTime());
        values.put(col_soakStartTime,getSoakStartTime());
        values.put(col_fuseStartTime,getFuseStartTime());
        values.put(col_coolStartTime,getCoolStartTime());
        values.put(col_checklistFlag,getChecklistFlag());
        values.put(col_piggedFlag,getPiggedFlag());
        values.put(col_shavingsFlag,getShavingsFlag());
        values.put(col_alignmentFlag,getAlignmentFlag());
        values.put(col_pyrometerSerial,getPyrometerSerial());
        values.put(col_verifyReqdFlag,getVerifyReqdFlag());
        values.put(col_verifiedFlag,getVerifiedFlag());
        values.put(col_shiftCloseStartTime,getShiftCloseStartTime());
        values.put(col_dummyJointFlag,getDummyJointFlag());
        values.put(col_shiftEndTime,getShiftEndTime());
        // The map ends with the last column field; none of the relation fields or lists are added,
        // because they are not columns of this table.
        values.put(col_reducedCoolingFlag,getReducedCoolingFlag());

        return values;
    }

    /**
     * Returns an empty string unless the area is a positive number. The check !(pistonArea > 0)
     * catches null first, then zero, negatives and NaN, since any comparison with NaN is false.
     * For example, 0.0 gives "" and -3.0 gives "", while a positive area gives the
     * ScUtils.getZeroSuppress text of the number, a space, and the unit text from
     * getHrPistonAreaUnit.
     */
    public String getHrPistonArea() {
        if (pistonArea == null || !(pistonArea > 0)) {
            return "";
        } else {
            return ScUtils.getZeroSuppress(pistonArea) + " " + getHrPistonAreaUnit();
        }
    }

    /**
     * Passes the stored unit string to ScUtils.getProperty and returns its result. The stored
     * value is never shown directly, so what appears depends on that lookup.
     */
    public String getHrPistonAreaUnit() {
        return ScUtils.getProperty(pistonAreaUnit);
    }

    /**
     * The same lookup for the shared pressure unit that the ifp and rec pressure methods below
     * also read.
     */
    public String getHrPressureUnit() {
        return ScUtils.getProperty(pressureUnit);
    }

    /**
     * The same lookup for the drag pressure's own unit column.
     */
    public String getHrDragPressureUnit() {
        return ScUtils.getProperty(dragPressureUnit);
    }

    /**
     * Uses dragPressureUnit as both unit arguments, so the drag pressure is formatted in the unit
     * it was stored with rather than in pressureUnit.
     */
    public String getHrDragPressure() {
        return UnitConversion.formatPressureWithUnits(dragPressureUnit, dragPressureUnit, dragPressure);
    }

    /**
     * The four ifp pressure methods pass "psi" as the first unit argument and pressureUnit as the
     * second, and differ only in which ifp field they format. A new phase pressure stored in the
     * same way should follow this pattern, not the rec one.
     */
    public String getHrBeadPressure() {
        return UnitConversion.formatPressureWithUnits("psi", pressureUnit, ifpBeadPressure);
    }

    /**
     * Same "psi" and pressureUnit pair as the bead method, applied to the soak value.
     */
    public String getHrSoakPressure() {
        return UnitConversion.formatPressureWithUnits("psi", pressureUnit, ifpSoakPressure);
    }

    /**
     * Same "psi" and pressureUnit pair, applied to the fuse value.
     */
    public String getHrFusePressure() {
        return UnitConversion.formatPressureWithUnits("psi", pressureUnit, ifpFusePressure);
    }

    /**
     * Same "psi" and pressureUnit pair, applied to the cool value.
     */
    public String getHrCoolPressure() {
        return UnitConversion.formatPressureWithUnits("psi", pressureUnit, ifpCoolPressure);
    }

    /**
     * The four rec pressure methods pass pressureUnit for both unit arguments, unlike the ifp
     * methods above, so each recommended value is formatted in the unit already stored with the
     * report.
     */
    public String getHrRecBeadPressure() {
        return UnitConversion.formatPressureWithUnits(pressureUnit, pressureUnit, recBeadPressure);
    }

    /**
     * Same pressureUnit pair as the rec bead method, applied to the rec soak value.
     */
    public String getHrRecSoakPressure() {
        return UnitConversion.formatPressureWithUnits(pressureUnit, pressureUnit, recSoakPressure);
    }

    /**
     * Same pressureUnit pair, applied to the rec fuse value.
     */
    public String getHrRecFusePressure() {
        return UnitConversion.formatPressureWithUnits(pressureUnit, pressureUnit, recFusePressure);
    }

    /**
     * Same pressureUnit pair, applied to the rec cool value.
     */
    public String getHrRecCoolPressure() {
        return UnitConversion.formatPressureWithUnits(pressureUnit, pressureUnit, recCoolPressure);
    }

    /**
     * Goes through the Integer overload of getTimeFormatted, so recFuseTime must be non-null. For
     * example, 90 gives "0:01:30".
     */
    public String getRecFuseTimeFormatted() {
        return getTimeFormatted(recFuseTime);
    }

    /**
     * Goes through the Integer overload, so recCoolTime must be non-null. For example, 3600 gives
     * "1:00:00".
     */
    public String getRecCoolTimeFormatted() {
        return getTimeFormatted(recCoolTime);
    }

    /**
     * Goes through the Integer overload, so recSoakTime must be non-null.
     */
    public String getRecSoakTimeFormatted() {
        return getTimeFormatted(recSoakTime);
    }

    /**
     * Formats the full open-close time, while getTotalSpecTimeInSeconds counts only half of it. It
     * goes through the Integer overload, so the field must be non-null.
     */
    public String getRecOpenCloseTimeFormatted() {
        return getTimeFormatted(recOpenCloseTime);
    }

    /**
     * Calls the Double overload directly, so a null elapsedTimeSeconds gives "0:00:00" instead of
     * failing. A value such as 125.8 gives "0:02:05" because the fraction is floored away.
     */
    public String getMaxTimeFormatted() {
        return getTimeFormatted(elapsedTimeSeconds);
    }

    /**
     * Unboxes the Integer to int and widens it to double before Double.valueOf runs, so a null
     * argument fails here and never reaches the null check in the Double overload.
     */
    private String getTimeFormatted(Integer seconds) {
        return getTimeFormatted(Double.valueOf(seconds));
    }

    // formats seconds as H:MM:SS; null, negative or NaN values count as zero
    private String getTimeFormatted(Double seconds) {
        // Both formats are built on each call. df0 prints hours with no padding, so 36000 seconds
        // gives "10:00:00", and df00 pads minutes and seconds to two digits.
        DecimalFormat df0 = new DecimalFormat("0");
        DecimalFormat df00 = new DecimalFormat("00");
        // The int literal 0 and the Double operand make this a numeric conditional, so the zero is
        // held as 0.0. The null test short-circuits before seconds is unboxed.
        Double tempSeconds = (seconds == null || !(seconds > 0)) ? 0 : seconds;
        // Hours come from whole division by 3600 and are not capped at 24. For example, 3725
        // seconds gives floor(1.03...) = 1.
        double hours = Math.floor(tempSeconds / 3600);
        // The remainder after whole hours, divided by 60 and floored. For 3725, 3725 % 3600 = 125
        // and floor(125 / 60) = 2.
        double minutes = Math.floor((tempSeconds % 3600) / 60);
        // The remainder within the minute, floored, so fractions are dropped. For 3725 this gives
        // 125 % 60 = 5, and the method returns "1:02:05".
        double secs = Math.floor((tempSeconds % 3600) % 60);
        return df0.format(hours) + ":" + df00.format(minutes) + ":" + df00.format(secs);
    }

    /**
     * Adds the soak, fuse and cool times to half the open-close time. The halving is integer
     * division, so an odd open-close time loses its half second. For example, soak 60, open-close
     * 9, fuse 30 and cool 600 give 60 + 4 + 30 + 600 = 694. Each getter result is unboxed, so all
     * four fields must be non-null, which a cursor-built report satisfies.
     */
    public int getTotalSpecTimeInSeconds() {
        return (getRecSoakTime() + (getRecOpenCloseTime()/2) + getRecFuseTime() + getRecCoolTime());
    }

    /**
     * The relation getters and setters below read and store the field directly; nothing here loads
     * or persists these objects.
     */
    public JointOperator getJointOperator() { return jointOperator; }
    public void setJointOperator(JointOperator jointOperator) { this.jointOperator = jointOperator; }
    public JointMachine getJointMachine() { return jointMachine; }
    public void setJointMachine(JointMachine jointMachine) { this.jointMachine = jointMachine; }
    public JointFitting getJointFitting() { return jointFitting; }
    public void setJointFitting(JointFitting jointFitting) { this.jointFitting = jointFitting; }
    public JointPipeSize getJointPipeSize() { return jointPipeSize; }
    public void setJointPipeSize(JointPipeSize jointPipeSize) { this.jointPipeSize = jointPipeSize; }
    public JointSecondaryPipeSize getJointSecondaryPipeSize() { return jointSecondaryPipeSize; }
    public void setJointSecondaryPipeSize(JointSecondaryPipeSize jointSecondaryPipeSize) { this.jointSecondaryPipeSize = jointSecondaryPipeSize; }
    public JointInnerPipeSize getJointInnerPipeSize() { return jointInnerPipeSize; }
    public void setJointInnerPipeSize(JointInnerPipeSize jointInnerPipeSize) { this.jointInnerPipeSize = jointInnerPipeSize; }
    /**
     * Returns the same list reference the setter received, or null if none was set; there is no
     * empty-list default.
     */
    public List<JointCoordinate> getCoordinates() { return coordinates; }
    public void setCoordinates(List<JointCoordinate> coordinates) { this.coordinates = coordinates; }
    public JointIseries getJointIseries() { return jointIseries; }
    public void setJointIseries(JointIseries jointIseries) { this.jointIseries = jointIseries; }
    public JointElectrofusion getJointElectrofusion() { return jointElectrofusion; }
    public void setJointElectrofusion(JointElectrofusion jointElectrofusion) { this.jointElectrofusion = jointElectrofusion; }
    public JointEfFitting getJointEfFitting() { return jointEfFitting; }
    public void setJointEfFitting(JointEfFitting jointEfFitting) { this.jointEfFitting = jointEfFitting; }
    public JointEfTrace getJointEfTrace() { return jointEfTrace; }
    public void setJointEfTrace(JointEfTrace jointEfTrace) { this.jointEfTrace = jointEfTrace; }
    /**
     * Notes and the two photo lists follow the same rule: null until set, and shared with whoever
     * passed the list in.
     */
    public List<JointNote> getNotes() { return notes; }
    public void setNotes(List<JointNote> notes) { this.notes = notes; }
    public JointPressureTest getJointPressureTest() { return jointPressureTest; }
    public void setJointPressureTest(JointPressureTest jointPressureTest) { this.jointPressureTest = jointPressureTest; }
    public List<JointSetupPhoto> getSetupPhotoList() { return setupPhotoList; }
    public void setSetupPhotoList(List<JointSetupPhoto> setupPhotoList) { this.setupPhotoList = setupPhotoList; }
    public List<JointCompletionPhoto> getCompletionPhotoList() { return completionPhotoList; }
    public void setCompletionPhotoList(List<JointCompletionPhoto> completionPhotoList) { this.completionPhotoList = completionPhotoList; }
    public JointEfWeldLog getJointEfWeldLog() { return jointEfWeldLog; }
    public void setJointEfWeldLog(JointEfWeldLog jointEfWeldLog) { this.jointEfWeldLog = jointEfWeldLog; }
    /**
     * The electrofusion data point list is likewise null until set and is stored by reference.
     */
    public List<JointEfWeldDataPoint> getEfWeldDataPointList() { return efWeldDataPointList; }
    public void setEfWeldDataPointList(List<JointEfWeldDataPoint> efWeldDataPointList) { this.efWeldDataPointList = efWeldDataPointList; }

    /**
     * The id getter and setter map to the _id column. The constructor sets the id first, and
     * getContentValues puts it first.
     */
    public Integer getId() {
        return _id;
    }

    /**
     * Changing the id before getContentValues changes which _id value the resulting map carries.
     */
    public void setId(Integer id) {
        this._id = id;
    }

    public Integer getAbsoluteMaxPressurePsi() {
        return absoluteMaxPressurePsi;
    }

    public void setAbsoluteMaxPressurePsi(Integer absoluteMaxPressurePsi) {
        this.absoluteMaxPressurePsi = absoluteMaxPressurePsi;
    }

    /**
     * Read by getHrDragPressure. UnitConversion receives the value unchanged even when it is null.
     */
    public Double getDragPressure() {
        return dragPressure;
    }

    public void setDragPressure(Double dragPressure) {
        this.dragPressure = dragPressure;
    }

    /**
     * The raw unit string. The display text comes from getHrDragPressureUnit, which runs it
     * through ScUtils.getProperty.
     */
    public String getDragPressureUnit() {
        return dragPressureUnit;
    }

    public void setDragPressureUnit(String dragPressureUnit) {
        this.dragPressureUnit = dragPressureUnit;
    }

    /**
     * Raw elapsed seconds. getMaxTimeFormatted shows it as H:MM:SS with any fraction floored away.
     */
    public Double getElapsedTimeSeconds() {
        return elapsedTimeSeconds;
    }

    public void setElapsedTimeSeconds(Double elapsedTimeSeconds) {
        this.elapsedTimeSeconds = elapsedTimeSeconds;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFusionSpecification() {
        return fusionSpecification;
    }

    public void setFusionSpecification(String fusionSpecification) {
        this.fusionSpecification = fusionSpecification;
    }

    public String getFusionType() {
        return fusionType;
    }

    public void setFusionType(String fusionType) {
        this.fusionType = fusionType;
    }

    /**
     * The ifp getters return the stored number unchanged; only the getHr methods apply the "psi"
     * and pressureUnit formatting.
     */
    public Double getIfpBeadPressure() {
        return ifpBeadPressure;
    }

    public void setIfpBeadPressure(Double ifpBeadPressure) {
        this.ifpBeadPressure = ifpBeadPressure;
    }

    public Double getIfpCoolPressure() {
        return ifpCoolPressure;
    }

    public void setIfpCoolPressure(Double ifpCoolPressure) {
        this.ifpCoolPressure = ifpCoolPressure;
    }

    public Double getIfpFusePressure() {
        return ifpFusePressure;
    }

    public void setIfpFusePressure(Double ifpFusePressure) {
        this.ifpFusePressure = ifpFusePressure;
    }

    public Double getIfpSoakPressure() {
        return ifpSoakPressure;
    }

    public void setIfpSoakPressure(Double ifpSoakPressure) {
        this.ifpSoakPressure = ifpSoakPressure;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJointLanguage() {
        return jointLanguage;
    }

    public void setJointLanguage(String jointLanguage) {
        this.jointLanguage = jointLanguage;
    }

    public Integer getJointNumber() {
        return jointNumber;
    }

    public void setJointNumber(Integer jointNumber) {
        this.jointNumber = jointNumber;
    }

    public String getLocalTimeZone() {
        return localTimeZone;
    }

    public void setLocalTimeZone(String localTimeZone) {
        this.localTimeZone = localTimeZone;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getMachineModel() {
        return machineModel;
    }

    public void setMachineModel(String machineModel) {
        this.machineModel = machineModel;
    }

    public String getMachineDescription() {
        return machineDescription;
    }

    public void setMachineDescription(String machineDescription) {
        this.machineDescription = machineDescription;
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

    public Integer getMaxBeadPressurePSI() {
        return maxBeadPressurePSI;
    }

    public void setMaxBeadPressurePSI(Integer maxBeadPressurePSI) {
        this.maxBeadPressurePSI = maxBeadPressurePSI;
    }

    public Integer getMaxCoolPressurePSI() {
        return maxCoolPressurePSI;
    }

    public void setMaxCoolPressurePSI(Integer maxCoolPressurePSI) {
        this.maxCoolPressurePSI = maxCoolPressurePSI;
    }

    public Integer getMaxFusePressurePSI() {
        return maxFusePressurePSI;
    }

    public void setMaxFusePressurePSI(Integer maxFusePressurePSI) {
        this.maxFusePressurePSI = maxFusePressurePSI;
    }

    public Integer getMaxSoakPressurePSI() {
        return maxSoakPressurePSI;
    }

    public void setMaxSoakPressurePSI(Integer maxSoakPressurePSI) {
        this.maxSoakPressurePSI = maxSoakPressurePSI;
    }

    public Integer getMinBeadPressurePSI() {
        return minBeadPressurePSI;
    }

    public void setMinBeadPressurePSI(Integer minBeadPressurePSI) {
        this.minBeadPressurePSI = minBeadPressurePSI;
    }

    public Integer getMinCoolPressurePSI() {
        return minCoolPressurePSI;
    }

    public void setMinCoolPressurePSI(Integer minCoolPressurePSI) {
        this.minCoolPressurePSI = minCoolPressurePSI;
    }

    public Integer getMinFusePressurePSI() {
        return minFusePressurePSI;
    }

    public void setMinFusePressurePSI(Integer minFusePressurePSI) {
        this.minFusePressurePSI = minFusePressurePSI;
    }

    public Integer getMinSoakPressurePSI() {
        return minSoakPressurePSI;
    }

    public void setMinSoakPressurePSI(Integer minSoakPressurePSI) {
        this.minSoakPressurePSI = minSoakPressurePSI;
    }

    public Double getMiterAngle() {
        return miterAngle;
    }

    public void setMiterAngle(Double miterAngle) {
        this.miterAngle = miterAngle;
    }

    public Integer getMiterFirstWyeJoint() {
        return miterFirstWyeJoint;
    }

    public void setMiterFirstWyeJoint(Integer miterFirstWyeJoint) {
        this.miterFirstWyeJoint = miterFirstWyeJoint;
    }

    public Integer getNumberOfPlotPoints() {
        return numberOfPlotPoints;
    }

    public void setNumberOfPlotPoints(Integer numberOfPlotPoints) {
        this.numberOfPlotPoints = numberOfPlotPoints;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorIdNumber() {
        return operatorIdNumber;
    }

    public void setOperatorIdNumber(String operatorIdNumber) {
        this.operatorIdNumber = operatorIdNumber;
    }

    public String getOperatorIdIssuer() {
        return operatorIdIssuer;
    }

    public void setOperatorIdIssuer(String operatorIdIssuer) {
        this.operatorIdIssuer = operatorIdIssuer;
    }

    public Double getPipeArea() {
        return pipeArea;
    }

    public void setPipeArea(Double pipeArea) {
        this.pipeArea = pipeArea;
    }

    public String getPipeAreaUnit() {
        return pipeAreaUnit;
    }

    public void setPipeAreaUnit(String pipeAreaUnit) {
        this.pipeAreaUnit = pipeAreaUnit;
    }

    /**
     * The raw area. getHrPistonArea returns "" for null, zero, negative or NaN values, but this
     * getter returns them as stored.
     */
    public Double getPistonArea() {
        return pistonArea;
    }

    public void setPistonArea(Double pistonArea) {
        this.pistonArea = pistonArea;
    }

    /**
     * The raw unit string, which getHrPistonAreaUnit passes to ScUtils.getProperty for display.
     */
    public String getPistonAreaUnit() {
        return pistonAreaUnit;
    }

    public void setPistonAreaUnit(String pistonAreaUnit) {
        this.pistonAreaUnit = pistonAreaUnit;
    }

    /**
     * Null after a cursor load with omit_pressure_data set to true, even when the row holds data.
     */
    public String getPressureData() {
        return pressureData;
    }

    /**
     * Setting this on a light-loaded report means getContentValues writes the new value instead of
     * the null left by the constructor.
     */
    public void setPressureData(String pressureData) {
        this.pressureData = pressureData;
    }

    /**
     * Shared by nine display methods: getHrPressureUnit, the four ifp pressure methods and the
     * four rec pressure methods. Changing it changes how all of them format.
     */
    public String getPressureUnit() {
        return pressureUnit;
    }

    public void setPressureUnit(String pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    /**
     * The rec pressure getters return raw numbers; getHrRecBeadPressure and its siblings add
     * formatting in pressureUnit.
     */
    public Double getRecBeadPressure() {
        return recBeadPressure;
    }

    public void setRecBeadPressure(Double recBeadPressure) {
        this.recBeadPressure = recBeadPressure;
    }

    public String getRecBeadSize() {
        return recBeadSize;
    }

    public void setRecBeadSize(String recBeadSize) {
        this.recBeadSize = recBeadSize;
    }

    public Double getRecCoolPressure() {
        return recCoolPressure;
    }

    public void setRecCoolPressure(Double recCoolPressure) {
        this.recCoolPressure = recCoolPressure;
    }

    /**
     * Used unboxed by getRecCoolTimeFormatted and getTotalSpecTimeInSeconds, so leaving it null
     * makes both of those calls fail.
     */
    public Integer getRecCoolTime() {
        return recCoolTime;
    }

    /**
     * A null set here is accepted and stored; the failure shows up only in the two methods that
     * unbox the value.
     */
    public void setRecCoolTime(Integer recCoolTime) {
        this.recCoolTime = recCoolTime;
    }

    public Double getRecFusePressure() {
        return recFusePressure;
    }

    public void setRecFusePressure(Double recFusePressure) {
        this.recFusePressure = recFusePressure;
    }

    /**
     * Used unboxed by getRecFuseTimeFormatted and getTotalSpecTimeInSeconds.
     */
    public Integer getRecFuseTime() {
        return recFuseTime;
    }

    public void setRecFuseTime(Integer recFuseTime) {
        this.recFuseTime = recFuseTime;
    }

    public String getRecHeaterTemp() {
        return recHeaterTemp;
    }

    public void setRecHeaterTemp(String recHeaterTemp) {
        this.recHeaterTemp = recHeaterTemp;
    }

    public String getRecHeaterTempUnit() {
        return recHeaterTempUnit;
    }

    public void setRecHeaterTempUnit(String recHeaterTempUnit) {
        this.recHeaterTempUnit = recHeaterTempUnit;
    }

    /**
     * Counted at half weight, by integer division, in getTotalSpecTimeInSeconds, but shown in full
     * by getRecOpenCloseTimeFormatted.
     */
    public Integer getRecOpenCloseTime() {
        return recOpenCloseTime;
    }

    public void setRecOpenCloseTime(Integer recOpenCloseTime) {
        this.recOpenCloseTime = recOpenCloseTime;
    }

    public Double getRecSoakPressure() {
        return recSoakPressure;
    }

    public void setRecSoakPressure(Double recSoakPressure) {
        this.recSoakPressure = recSoakPressure;
    }

    /**
     * Used unboxed by getRecSoakTimeFormatted and getTotalSpecTimeInSeconds.
     */
    public Integer getRecSoakTime() {
        return recSoakTime;
    }

    public void setRecSoakTime(Integer recSoakTime) {
        this.recSoakTime = recSoakTime;
    }

    public Integer getSensorEnabled() {
        return sensorEnabled;
    }

    public void setSensorEnabled(Integer sensorEnabled) {
        this.sensorEnabled = sensorEnabled;
    }

    public String getSensorSerialNumber() {
        return sensorSerialNumber;
    }

    public void setSensorSerialNumber(String sensorSerialNumber) {
        this.sensorSerialNumber = sensorSerialNumber;
    }

    public String getSensorCalibrationDate() {
        return sensorCalibrationDate;
    }

    public void setSensorCalibrationDate(String sensorCalibrationDate) {
        this.sensorCalibrationDate = sensorCalibrationDate;
    }

    public String getComputerSerialNumber() {
        return computerSerialNumber;
    }

    public void setComputerSerialNumber(String computerSerialNumber) {
        this.computerSerialNumber = computerSerialNumber;
    }

    public String getSoftwareProductName() {
        return softwareProductName;
    }

    public void setSoftwareProductName(String softwareProductName) {
        this.softwareProductName = softwareProductName;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * The count is stored separately from the eight temperature fields, and nothing here ties the
     * two together.
     */
    public Integer getNumHeaterTemperatures() {
        return numHeaterTemperatures;
    }

    public void setNumHeaterTemperatures(Integer numHeaterTemperatures) {
        this.numHeaterTemperatures = numHeaterTemperatures;
    }

    public Integer getTempA1() {
        return tempA1;
    }

    public void setTempA1(Integer tempA1) {
        this.tempA1 = tempA1;
    }

    public Integer getTempA2() {
        return tempA2;
    }

    public void setTempA2(Integer tempA2) {
        this.tempA2 = tempA2;
    }

    public Integer getTempA3() {
        return tempA3;
    }

    public void setTempA3(Integer tempA3) {
        this.tempA3 = tempA3;
    }

    public Integer getTempA4() {
        return tempA4;
    }

    public void setTempA4(Integer tempA4) {
        this.tempA4 = tempA4;
    }

    public Integer getTempB1() {
        return tempB1;
    }

    public void setTempB1(Integer tempB1) {
        this.tempB1 = tempB1;
    }

    public Integer getTempB2() {
        return tempB2;
    }

    public void setTempB2(Integer tempB2) {
        this.tempB2 = tempB2;
    }

    public Integer getTempB3() {
        return tempB3;
    }

    public void setTempB3(Integer tempB3) {
        this.tempB3 = tempB3;
    }

    public Integer getTempB4() {
        return tempB4;
    }

    public void setTempB4(Integer tempB4) {
        this.tempB4 = tempB4;
    }

    /**
     * The vault id is an Integer read with getInt, while the vault send and attempt times below
     * are Long values read with getLong.
     */
    public Integer getVaultId() {
        return vaultId;
    }

    public void setVaultId(Integer vaultId) {
        this.vaultId = vaultId;
    }

    /**
     * The vault and jm timestamp getters and setters only store and return the Long; no code here
     * compares or updates them.
     */
    public Long getVaultFirstSent() {
        return vaultFirstSent;
    }

    public void setVaultFirstSent(Long vaultFirstSent) {
        this.vaultFirstSent = vaultFirstSent;
    }

    public Long getVaultLastAttempt() {
        return vaultLastAttempt;
    }

    public void setVaultLastAttempt(Long vaultLastAttempt) {
        this.vaultLastAttempt = vaultLastAttempt;
    }

    public Long getVaultLastSent() {
        return vaultLastSent;
    }

    public void setVaultLastSent(Long vaultLastSent) {
        this.vaultLastSent = vaultLastSent;
    }

    public Integer getResendVaultFlag() {
        return resendVaultFlag;
    }

    public void setResendVaultFlag(Integer resendVaultFlag) {
        this.resendVaultFlag = resendVaultFlag;
    }

    public Integer getAmbientTempF() {
        return ambientTempF;
    }

    public void setAmbientTempF(Integer ambientTempF) {
        this.ambientTempF = ambientTempF;
    }

    public Integer getAbortFlag() {
        return abortFlag;
    }

    public void setAbortFlag(Integer abortFlag) {
        this.abortFlag = abortFlag;
    }

    /**
     * A plain string read with getString and written back unchanged; nothing here generates or
     * checks it.
     */
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Long getJmFirstSent() {
        return jmFirstSent;
    }

    public void setJmFirstSent(Long jmFirstSent) {
        this.jmFirstSent = jmFirstSent;
    }

    public Long getJmLastAttempt() {
        return jmLastAttempt;
    }

    public void setJmLastAttempt(Long jmLastAttempt) {
        this.jmLastAttempt = jmLastAttempt;
    }

    public Long getJmLastSent() {
        return jmLastSent;
    }

    public void setJmLastSent(Long jmLastSent) {
        this.jmLastSent = jmLastSent;
    }

    public Integer getResendJmFlag() {
        return resendJmFlag;
    }

    public void setResendJmFlag(Integer resendJmFlag) {
        this.resendJmFlag = resendJmFlag;
    }

    /**
     * Like the other Long time fields, it is read and written as given, with no conversion.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getFacingPressurePsi() {
        return facingPressurePsi;
    }

    public void setFacingPressurePsi(Integer facingPressurePsi) {
        this.facingPressurePsi = facingPressurePsi;
    }

    public Integer getAmbientPipeTempF() {
        return ambientPipeTempF;
    }

    public void setAmbientPipeTempF(Integer ambientPipeTempF) {
        this.ambientPipeTempF = ambientPipeTempF;
    }

    public Integer getFinalPipeTempF() {
        return finalPipeTempF;
    }

    public void setFinalPipeTempF(Integer finalPipeTempF) {
        this.finalPipeTempF = finalPipeTempF;
    }

    public String getWeatherConditions() {
        return weatherConditions;
    }

    public void setWeatherConditions(String weatherConditions) {
        this.weatherConditions = weatherConditions;
    }

    public Integer getIntermediateFusionFlag() {
        return intermediateFusionFlag;
    }

    public void setIntermediateFusionFlag(Integer intermediateFusionFlag) {
        this.intermediateFusionFlag = intermediateFusionFlag;
    }

    public Integer getDebeadRequiredFlag() {
        return debeadRequiredFlag;
    }

    public void setDebeadRequiredFlag(Integer debeadRequiredFlag) {
        this.debeadRequiredFlag = debeadRequiredFlag;
    }

    public String getJobsiteName() {
        return jobsiteName;
    }

    public void setJobsiteName(String jobsiteName) {
        this.jobsiteName = jobsiteName;
    }

    public Integer getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(Integer projectNumber) {
        this.projectNumber = projectNumber;
    }

    public Integer getPullNumber() {
        return pullNumber;
    }

    public void setPullNumber(Integer pullNumber) {
        this.pullNumber = pullNumber;
    }

    /**
     * The shift, phase and shift close times are independent Long fields; no ordering between them
     * is checked here.
     */
    public Long getShiftStartTime() {
        return shiftStartTime;
    }

    public void setShiftStartTime(Long shiftStartTime) {
        this.shiftStartTime = shiftStartTime;
    }

    public Long getBeadStartTime() {
        return beadStartTime;
    }

    public void setBeadStartTime(Long beadStartTime) {
        this.beadStartTime = beadStartTime;
    }

    public Long getSoakStartTime() {
        return soakStartTime;
    }

    public void setSoakStartTime(Long soakStartTime) {
        this.soakStartTime = soakStartTime;
    }

    public Long getFuseStartTime() {
        return fuseStartTime;
    }

    public void setFuseStartTime(Long fuseStartTime) {
        this.fuseStartTime = fuseStartTime;
    }

    public Long getCoolStartTime() {
        return coolStartTime;
    }

    public void setCoolStartTime(Long coolStartTime) {
        this.coolStartTime = coolStartTime;
    }

    public String getFusionSpecDesc() {
        return fusionSpecDesc;
    }

    public void setFusionSpecDesc(String fusionSpecDesc) {
        this.fusionSpecDesc = fusionSpecDesc;
    }

    public String getShelterType() {
        return shelterType;
    }

    public void setShelterType(String shelterType) {
        this.shelterType = shelterType;
    }

    public Integer getInDitchKitFlag() {
        return inDitchKitFlag;
    }

    public void setInDitchKitFlag(Integer inDitchKitFlag) {
        this.inDitchKitFlag = inDitchKitFlag;
    }

    public Integer getTieInFlag() {
        return tieInFlag;
    }

    public void setTieInFlag(Integer tieInFlag) {
        this.tieInFlag = tieInFlag;
    }

    /**
     * The flag getters and setters store the Integer as given; nothing here restricts the values
     * to a set.
     */
    public Integer getChecklistFlag() {
        return checklistFlag;
    }

    public void setChecklistFlag(Integer checklistFlag) {
        this.checklistFlag = checklistFlag;
    }

    public Integer getPiggedFlag() {
        return piggedFlag;
    }

    public void setPiggedFlag(Integer piggedFlag) {
        this.piggedFlag = piggedFlag;
    }

    public Integer getShavingsFlag() {
        return shavingsFlag;
    }

    public void setShavingsFlag(Integer shavingsFlag) {
        this.shavingsFlag = shavingsFlag;
    }

    public Integer getAlignmentFlag() {
        return alignmentFlag;
    }

    public void setAlignmentFlag(Integer alignmentFlag) {
        this.alignmentFlag = alignmentFlag;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public String getWeldName() {
        return weldName;
    }

    public void setWeldName(String weldName) {
        this.weldName = weldName;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public String getVariationName() {
        return variationName;
    }

    public void setVariationName(String variationName) {
        this.variationName = variationName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getPyrometerSerial() {
        return pyrometerSerial;
    }

    public void setPyrometerSerial(String pyrometerSerial) {
        this.pyrometerSerial = pyrometerSerial;
    }

    public Integer getVerifyReqdFlag() {
        return verifyReqdFlag;
    }

    public void setVerifyReqdFlag(Integer verifyReqdFlag) {
        this.verifyReqdFlag = verifyReqdFlag;
    }

    public Integer getVerifiedFlag() {
        return verifiedFlag;
    }

    public void setVerifiedFlag(Integer verifiedFlag) {
        this.verifiedFlag = verifiedFlag;
    }

    public Long getShiftCloseStartTime() {
        return shiftCloseStartTime;
    }

    public void setShiftCloseStartTime(Long shiftCloseStartTime) {
        this.shiftCloseStartTime = shiftCloseStartTime;
    }

    /**
     * The flag fields through reducedCoolingFlag follow the same rule as the other flags: the
     * stored Integer is passed through without checks.
     */
    public Integer getDummyJointFlag() {
        return dummyJointFlag;
    }

    public void setDummyJointFlag(Integer dummyJointFlag) {
        this.dummyJointFlag = dummyJointFlag;
    }

    public Long getShiftEndTime() {
        return shiftEndTime;
    }

    public void setShiftEndTime(Long shiftEndTime) {
        this.shiftEndTime = shiftEndTime;
    }

    public Integer getReducedCoolingFlag() {
        return reducedCoolingFlag;
    }

    /**
     * The last column setter, matching the final read in the constructor and the final put in
     * getContentValues; a new column added after it needs a line in both places.
     */
    public void setReducedCoolingFlag(Integer reducedCoolingFlag) {
        this.reducedCoolingFlag = reducedCoolingFlag;
    }
}
