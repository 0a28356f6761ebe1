/*
 * Shows a read-only summary of one stored joint report, whose id comes in through the fragment
 * arguments. onCreateView inflates the layout, binds every widget to a field and hides the
 * sections that may have no data. onResume then loads the report's related records through the
 * service classes: pipe sizes, electrofusion data, notes, coordinates, fitting and pressure test.
 * It sorts the report into pressure test, electrofusion, manual fusion or machine fusion, and
 * shows, hides, relabels and fills each section to match. The verify toggle keeps a pending edit
 * in the in-memory report as 2 or -2, and onDetach compares it with the database before it saves
 * the report and flags it for resend. The host context must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package com.renviren.datalogger6;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.renviren.datalogger6.model.FittingPressureMethodEnum;
import com.renviren.datalogger6.model.FittingShapeEnum;
import com.renviren.datalogger6.model.FittingTypeEnum;
import com.renviren.datalogger6.model.WeatherDetails;
import com.renviren.datalogger6.model.data.JointCoordinateCursorAdapter;
import com.renviren.datalogger6.model.data.JointNoteCursorAdapter;
import com.renviren.datalogger6.model.data.dao.EfSpecification;
import com.renviren.datalogger6.model.data.dao.FusionSpecification;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.dao.JointElectrofusion;
import com.renviren.datalogger6.model.data.dao.JointFitting;
import com.renviren.datalogger6.model.data.dao.JointInnerPipeSize;
import com.renviren.datalogger6.model.data.dao.JointPipeSize;
import com.renviren.datalogger6.model.data.dao.JointPressureTest;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.JointSecondaryPipeSize;
import com.renviren.datalogger6.model.data.dao.ProcessType;
import com.renviren.datalogger6.model.data.service.EfSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionTypeService;
import com.renviren.datalogger6.model.data.service.JointCoordinateService;
import com.renviren.datalogger6.model.data.service.JointElectrofusionService;
import com.renviren.datalogger6.model.data.service.JointFittingService;
import com.renviren.datalogger6.model.data.service.JointInnerPipeSizeService;
import com.renviren.datalogger6.model.data.service.JointNoteService;
import com.renviren.datalogger6.model.data.service.JointPipeSizeService;
import com.renviren.datalogger6.model.data.service.JointPressureTestService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.JointSecondaryPipeSizeService;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.util.UnitConversion;
import com.renviren.datalogger6.view.ViewUtility;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link JointReportSummaryFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link JointReportSummaryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JointReportSummaryFragment extends Fragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_JOINT_REPORT_ID = "jointReportId";

    // DateFormat is not thread-safe!
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

    /**
     * Stays -1 until the arguments are read, and onResume fills nothing unless it is positive, so
     * a fragment built without arguments shows an empty layout.
     */
    private Integer jointReportId = -1;
    /**
     * Loaded from the database in onCreateView and then shared by onResume (display), onClick
     * (verify edits) and onDetach (save), which change its verified flag in memory.
     */
    private JointReport jointReport = null;
    /**
     * Vault and JointMeter rows that onResume hides one by one when the matching id or timestamp
     * is missing.
     */
    private TableRow vaultLastSentRow = null;
    private TableRow vaultFirstSentRow = null;
    private TableRow vaultLastAttemptRow = null;
    private TableRow vaultIdRow = null;
    private TableRow jmLastSentRow = null;
    private TableRow jmFirstSentRow = null;
    private TableRow jmLastAttemptRow = null;
    private TableRow jmIdRow = null;

    // data from the report
    private TextView rJointNumber = null;
    /**
     * Header widgets for the joint; the pressure-test layout has its own copies of the number,
     * time, name and abort values.
     */
    private TextView rCreateTime = null;
    private TextView rJobName = null;
    private TextView rOperatorName = null;
    private TextView rAbortedJoint = null;
    /**
     * Notes and locations are cursor-backed lists and are not filled from the report object.
     */
    private ListView rNotesListView = null;
    private ListView rLocationListView = null;
    /**
     * Replaced on every onResume; the old adapter's cursor is released with changeCursor(null)
     * first, and again in onDestroyView.
     */
    private JointNoteCursorAdapter jointNoteCursorAdapter;
    private JointCoordinateCursorAdapter jointCoordinateCursorAdapter;
    private TextView rMachineName = null;
    private TextView rMachineModel = null;
    private TextView rMachineDescription = null;
    private TextView rCarriageSerial = null;
    private TextView rVehicleSerial = null;
    /**
     * Receives the report's piston-area text; the row holding it is hidden for electrofusion and
     * manual fusion.
     */
    private TextView rTepa = null;
    private TextView rPipeMaterial = null;
    private TextView rPipeSize = null;
    private TextView rWallThickness = null;
    /**
     * Secondary and inner pipe values are optional; when their records are missing the rows are
     * hidden instead of left blank.
     */
    private TextView rSecondaryPipeMaterial = null;
    private TextView rSecondaryPipeSize = null;
    private TextView rSecondaryWallThickness = null;

    private TextView rInnerPipeMaterial = null;
    private TextView rInnerPipeSize = null;
    private TextView rInnerWallThickness = null;
    /**
     * Bead, soak, fuse and cool each have a measured value (Ifp) and a gauge value; for UGSI the
     * Ifp column is made invisible.
     */
    private TextView rDragPressure = null;
    private TextView rBeadIfp = null;
    private TextView rBeadGauge = null;
    private TextView rSoakIfp = null;
    private TextView rSoakGauge = null;
    private TextView rFuseIfp = null;
    private TextView rFuseGauge = null;
    private TextView rCoolIfp = null;
    private TextView rCoolGauge = null;
    private TextView rUsingFittingRecForce = null;
    private TextView rFusionType = null;
    /**
     * Specification fields come from the recommended values stored on the report, and the spec
     * name decides which rows stay visible.
     */
    private TextView rSpecification = null;
    private TextView rBeadSize = null;
    private TextView rSoakTime = null;
    private TextView rFuseTime = null;
    private TextView rCoolTime = null;
    private TextView rOpenCloseTime = null;
    /**
     * Min and max pressures are stored in psi and converted to the report's pressure unit before
     * display.
     */
    private TextView rMinBeadPressure = null;
    private TextView rMaxBeadPressure = null;
    private TextView rMinSoakPressure = null;
    private TextView rMaxSoakPressure = null;
    private TextView rMinFusePressure = null;
    private TextView rMaxFusePressure = null;
    private TextView rMinCoolPressure = null;
    private TextView rMaxCoolPressure = null;
    /**
     * Four heater-temperature columns; the headers are relabeled and the columns reordered for
     * UGSI, and trailing columns are hidden when fewer heaters were recorded.
     */
    private TextView rTempHeader1 = null;
    private TextView rTempHeader2 = null;
    private TextView rTempHeader3 = null;
    private TextView rTempHeader4 = null;
    private TextView rTempA1 = null;
    private TextView rTempA2 = null;
    private TextView rTempA3 = null;
    private TextView rTempA4 = null;
    private TextView rTempB1 = null;
    private TextView rTempB2 = null;
    private TextView rTempB3 = null;
    private TextView rTempB4 = null;
    /**
     * Device and software details; the sensor rows and the EF rows take turns, depending on
     * whether the joint is an electrofusion.
     */
    private TextView rDlSerial = null;
    private TextView rSensorSerial = null;
    private TextView rSensorFirmwareVersion = null;
    private TextView rSensorCalibrationDate = null;
    private TextView rSoftwareVersion = null;
    private TextView rSoftwareProduct = null;
    private TextView rDataPoints = null;
    private TextView rTotalTime = null;
    private TextView rMaxPressure = null;
    /**
     * Vault upload state: status text, id and three timestamps.
     */
    private TextView rVaultStatus = null;
    private TextView rVaultId = null;
    private TextView rVaultLastAttempt = null;
    private TextView rVaultFirstSent = null;
    private TextView rVaultLastSent = null;
    /**
     * JointMeter upload state, shown inside jmTableLayout only after an upload was attempted.
     */
    private TextView rJmStatus = null;
    private TextView rJmId = null;
    private TextView rJmLastAttempt = null;
    private TextView rJmFirstSent = null;
    private TextView rJmLastSent = null;
    private TextView rEfSerial = null;
    private TextView rEfCalibrationDate = null;
    /**
     * Rows and layouts toggled by onResume according to report type and specification.
     */
    private TableRow rFittingForceRow = null;
    private TableRow rFuseRow = null;
    private TableRow rCoolRow = null;
    private TableRow rFuseSpecRow = null;
    private TableRow rCoolSpecRow = null;
    private TableRow rCoolTimeRow = null;
    private TableRow rFuseTimeRow = null;
    private TableRow rBeadSizeSpecRow = null;
    private TableRow rHeatSoakSpecRow = null;
    private TableRow rSoakSpecRow = null;
    private TableRow rSoakRow = null;
    private TableRow sensorSerialRow = null;
    private TableRow sensorFirmwareRow = null;
    private TableRow sensorCalibrationRow = null;
    private TableRow efSerialRow = null;
    private TableRow efCalibrationRow = null;
    private TableRow secondaryMaterialRow = null;
    private TableRow secondarySizeRow = null;
    private TableRow secondaryWallRow = null;
    private TableRow innerMaterialRow = null;
    private TableRow innerSizeRow = null;
    private TableRow innerWallRow = null;
    /**
     * Top-level report sections; onResume sets each one visible or gone on every pass so that one
     * type's layout does not carry over into another.
     */
    private TableLayout fittingTableLayout = null;
    private TableLayout rSpecificationParametersTableLayout = null;
    private TableLayout rSpecificationPressuresTableLayout = null;
    private TableLayout reportFusionJobLayout = null;
    private TableLayout reportExtendedJobLayout = null;
    private TableLayout reportSetupChecklistLayout = null;
    private TableLayout reportVerificationLayout = null;
    private TableLayout reportEfSetupChecklistLayout = null;
    private TableLayout reportEfInspectionChecklistLayout = null;
    private TableLayout reportNotesLayout = null;
    private TableLayout reportFusionMachineLayout = null;
    private TableLayout reportPipeSpecLayout = null;
    private TableLayout reportWeatherLayout = null;
    private TableLayout reportTraceabilityLayoutUgsi = null;
    /**
     * Heading of the UGSI traceability block, set to the production-data text.
     */
    private TextView traceabilityLabel = null;

    // row labels that change with the data shown
    private TextView rFuseIfpLabel;
    private TextView rCoolIfpLabel;
    private TextView rFuseSpecLabel;
    private TextView rCoolSpecLabel;
    private TextView rBeadSpecLabel;
    private TextView rBeadLabel;
    private TextView rFuseTimeLabel;
    private TextView rCoolTimeLabel;

    /**
     * Column heading for the Ifp values, made invisible together with those values for UGSI.
     */
    private TextView rInterfacialLabel = null;
    /**
     * Rows hidden by default on every resume and reopened only for UGSI, or for UK and ASTM
     * specifications in the case of the dummy-joint and reduced-cooling rows.
     */
    private TableRow debeadingRow = null;
    private TableRow intermediateFusionRow = null;
    private TableRow rFacingPressureRow = null;
    private TableRow finalPipeTemperatureRow = null;
    private TableRow dummyJointRow = null;
    private TableRow reducedCoolingRow = null;
    private TableRow projectNumberRow = null;
    private TableRow pullNumberRow = null;
    private TableRow jobsiteRow = null;
    /**
     * Weather and site fields, shown for every report type; temperatures are converted from F to
     * the report's unit.
     */
    private TextView rAmbientTemperature = null;
    private TextView rPipeTemperature = null;
    private TextView rFinalPipeTemperature = null;
    private TextView rWeatherConditions = null;
    private TextView rWindText = null;
    private TextView rShelterText = null;
    private TextView rInDitchText = null;
    private TextView rTieInText = null;
    private TextView rInternalDebeadingRequired = null;
    private TextView rIntermediateFusion = null;
    private TextView rFacingPressure = null;
    /**
     * UGSI traceability values: lot, production date, time and pipe length for the left (primary)
     * and right (secondary) pipe.
     */
    private TextView rLeftLotUgs = null;
    private TextView rLeftProdDateUgs = null;
    private TextView rLeftProdTimeUgs = null;
    private TextView rLeftPipeLengthUgs = null;
    private TextView rRightLotUgs = null;
    private TextView rRightProdDateUgs = null;
    private TextView rRightProdTimeUgs = null;
    private TextView rRightPipeLengthUgs = null;
    /**
     * Relabeled to the project-name text for UGSI reports.
     */
    private TextView rJobNameLabel = null;
    private TextView rProjectNumber = null;
    private TextView rPullNumber = null;
    private TextView rJobsiteName = null;
    private TextView rDummyJointText = null;
    private TextView rPiggedText = null;
    private TextView rShavingsText = null;
    private TextView rAlignmentText = null;
    private TextView rReducedCoolingText = null;

    /**
     * Fitting details, shown only for sidewall fusion joints.
     */
    private TextView rFittingType = null;
    private TextView rFittingShape = null;
    private TextView rFittingPressureMethod = null;
    private TextView rFittingMaterial = null;

    /**
     * Holds every JointMeter row; it is hidden in onCreateView and in onResume unless an upload
     * attempt exists.
     */
    private TableLayout jmTableLayout = null;

    // for pressure test reports
    private TextView rPtestSpec = null;
    private TextView rPtestMedium = null;
    private TextView rPtestNumber = null;
    private TextView rPtestTime = null;
    private TextView rPtestName = null;
    private TextView rPtestInstallerName = null;
    private TextView rPtestInstallerNames = null;
    private TextView rAbortedPtest = null;
    private TextView rPtestBuilding = null;
    private TextView rPtestAddress = null;
    private TextView rPtestCity = null;
    private TextView rPtestState = null;
    private TextView rPtestZip = null;
    private TextView rPtestOwner = null;
    private TextView rPtestFloors = null;
    private TextView rPtestType = null;
    private TextView rPtestApplication = null;
    private TextView rPtestSysPressure = null;
    private TextView rPtestSysTemp = null;
    private TextView rPtestCopper = null;
    private TextView rPtestRecirc = null;

    /**
     * Extended job fields, filled only when at least one of them is non-blank.
     */
    private TextView rWeldName = null;
    private TextView rProcedureName = null;
    private TextView rVariationName = null;
    private TextView rAreaName = null;
    private TextView rPyrometerSerial = null;

    /**
     * Verification section widgets, filled by setupVerificationRow.
     */
    private TableRow verificationMsgRow = null;
    private TableRow verificationRow = null;
    private TextView rOperatorVerifyName = null;
    private TextView rVerifyReqdText = null;
    private TextView rVerifiedText = null;
    /**
     * Opens the report log activity; this fragment is its click listener.
     */
    private Button vaultLogButton;
    /**
     * Its selected state holds the current verified choice, and its checked state is kept equal to
     * it so the toggle shows the same thing.
     */
    private ToggleButton verifyButton = null;

    /**
     * Pipe traceability layouts for the non-UGSI case; the outer layout appears once any of the
     * first, second or inner pipes has traceability entered.
     */
    private TableLayout reportHeaterLayout = null;
    private TableLayout reportFusionTypeLayout = null;
    private TableLayout reportFusionPressuresLayout = null;
    private TableLayout reportPtestJobLayout = null;
    private TableLayout reportTraceabilityLayout = null;
    private TableLayout rFirstTraceabilityLayout = null;
    private TableLayout rSecondTraceabilityLayout = null;
    private TableLayout rInnerTraceabilityLayout = null;
    private TextView rLeftMfg = null;
    private TextView rLeftLot = null;
    private TextView rLeftProdDate = null;
    private TextView rRightMfg = null;
    private TextView rRightLot = null;
    private TextView rRightProdDate = null;
    private TextView rInnerMfg = null;
    private TextView rInnerLot = null;
    private TextView rInnerProdDate = null;

    // checklist fields
    private TextView rEfPreStoreCool = null;
    private TextView rEfPreSadWitnessMarks = null;
    private TextView rEfPreSadPeel = null;
    private TextView rEfPreNonsadWitnessMarks = null;
    private TextView rEfPreNonsadPeel = null;
    private TextView rEfPreNoPipeDamage = null;
    private TextView rEfPreNoDamage = null;
    private TextView rEfPreContinuity = null;
    private TextView rEfPreProtectedShaded = null;
    private TextView rEfPreNonsadCircumference = null;
    private TextView rEfPreNonsadSquare = null;
    private TextView rEfPreNonsadMeasurement = null;
    private TextView rEfPreCleanPipe = null;
    private TextView rEfPreAlignment = null;
    private TextView rEfPostAssemblyMarked = null;
    private TextView rEfPostAssemblyTrue = null;
    private TextView rEfPostAssemblyUnmoved = null;
    private TextView rEfPostIndicatorPins = null;
    private TextView rEfPostMolten = null;

    /**
     * Rows that belong only to machine fusion and are hidden for electrofusion or manual fusion.
     */
    private TableRow inDitchRow = null;
    private TableRow pistonAreaRow = null;
    private TableRow vehicleSerialRow = null;
    private TableRow carriageSerialRow = null;
    private TableRow numDataPointsRow = null;
    private TableRow maxPressureRow = null;

    /**
     * Report type flags, reset and recomputed at the start of each onResume. At most one of
     * isPressureTest, isElectrofusion and isFusionType is true, and isManualFusion is only set
     * together with isFusionType.
     */
    private boolean isFusionType = false;
    private boolean isPressureTest = false;
    private boolean isElectrofusion = false;
    private boolean isManualFusion = false;

    /**
     * Set in onAttach and cleared in onDetach; it is null while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    public JointReportSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment JointReportSummaryFragment.
     */
    public static JointReportSummaryFragment newInstance(Integer jointReportId) {
        // The id is unboxed by putInt, so a null argument throws here; the Bundle becomes the
        // fragment arguments that onCreate and onCreateView read back.
        JointReportSummaryFragment fragment = new JointReportSummaryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_JOINT_REPORT_ID, jointReportId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the id early; without arguments it keeps its -1 default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calls super first, as the Fragment lifecycle requires.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jointReportId = getArguments().getInt(ARG_JOINT_REPORT_ID);
        }
    }

    /**
     * Inflates the summary layout and, for a positive id only, loads the report and binds all
     * widgets. With a nonpositive id every widget field stays null, which is safe only because
     * onResume checks the id before touching them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_joint_report_summary, container, false);

        if (getArguments() != null) {
            // The id is read again here so that view creation does not depend on onCreate having
            // stored it.
            jointReportId = getArguments().getInt(ARG_JOINT_REPORT_ID);
            if (jointReportId > 0) {
                // The report may be null when no row matches; the widgets are still bound, but
                // onResume then skips all filling.
                jointReport = JointReportService.findById(jointReportId);

                vaultLastSentRow = (TableRow) view.findViewById(R.id.vaultLastSentRow);
                vaultFirstSentRow = (TableRow) view.findViewById(R.id.vaultFirstSentRow);
                vaultLastAttemptRow = (TableRow) view.findViewById(R.id.vaultLastAttemptRow);
                vaultIdRow = (TableRow) view.findViewById(R.id.vaultIdRow);
                jmLastSentRow = (TableRow) view.findViewById(R.id.jmLastSentRow);
                jmFirstSentRow = (TableRow) view.findViewById(R.id.jmFirstSentRow);
                jmLastAttemptRow = (TableRow) view.findViewById(R.id.jmLastAttemptRow);
                jmIdRow = (TableRow) view.findViewById(R.id.jmIdRow);
                rJointNumber = (TextView) view.findViewById(R.id.rJointNumber);
                rCreateTime = (TextView) view.findViewById(R.id.rCreateTime);
                rJobName = (TextView) view.findViewById(R.id.rJobName);
                rOperatorName = (TextView) view.findViewById(R.id.rOperatorName);
                rAbortedJoint = (TextView) view.findViewById(R.id.rAbortedJoint);
                rNotesListView = (ListView) view.findViewById(R.id.rNotesListView);
                rLocationListView = (ListView) view.findViewById(R.id.rLocationListView);

                rMachineName = (TextView) view.findViewById(R.id.rMachineName);
                rMachineModel = (TextView) view.findViewById(R.id.rMachineModel);
                rMachineDescription = (TextView) view.findViewById(R.id.rMachineDescription);
                rCarriageSerial = (TextView) view.findViewById(R.id.rCarriageSerial);
                rVehicleSerial = (TextView) view.findViewById(R.id.rVehicleSerial);
                rTepa = (TextView) view.findViewById(R.id.rTepa);
                rPipeMaterial = (TextView) view.findViewById(R.id.rPipeMaterial);
                rPipeSize = (TextView) view.findViewById(R.id.rPipeSize);
                rWallThickness = (TextView) view.findViewById(R.id.rWallThickness);
                rSecondaryPipeMaterial = (TextView) view.findViewById(R.id.rSecondaryPipeMaterial);
                rSecondaryPipeSize = (TextView) view.findViewById(R.id.rSecondaryPipeSize);
                rSecondaryWallThickness = (TextView) view.findViewById(R.id.rSecondaryWallThickness);
                rInnerPipeMaterial = (TextView) view.findViewById(R.id.rInnerPipeMaterial);
                rInnerPipeSize = (TextView) view.findViewById(R.id.rInnerPipeSize);
                rInnerWallThickness = (TextView) view.findViewById(R.id.rInnerWallThickness);
                rDragPressure = (TextView) view.findViewById(R.id.rDragPressure);
                rBeadIfp = (TextView) view.findViewById(R.id.rBeadIfp);
                rBeadGauge = (TextView) view.findViewById(R.id.rBeadGauge);
                rSoakIfp = (TextView) view.findViewById(R.id.rSoakIfp);
                rSoakGauge = (TextView) view.findViewById(R.id.rSoakGauge);
                rFuseIfp = (TextView) view.findViewById(R.id.rFuseIfp);
                rFuseGauge = (TextView) view.findViewById(R.id.rFuseGauge);
                rCoolIfp = (TextView) view.findViewById(R.id.rCoolIfp);
                rCoolGauge = (TextView) view.findViewById(R.id.rCoolGauge);
                rUsingFittingRecForce = (TextView) view.findViewById(R.id.rUsingFittingRecForce);

                rFusionType = (TextView) view.findViewById(R.id.rFusionType);
                rSpecification = (TextView) view.findViewById(R.id.rSpecification);
                rBeadSize = (TextView) view.findViewById(R.id.rBeadSize);
                rSoakTime = (TextView) view.findViewById(R.id.rSoakTime);
                rFuseTime = (TextView) view.findViewById(R.id.rFuseTime);
                rCoolTime = (TextView) view.findViewById(R.id.rCoolTime);
                rOpenCloseTime = (TextView) view.findViewById(R.id.rOpenCloseTime);
                rMinBeadPressure = (TextView) view.findViewById(R.id.rMinBeadPressure);
                rMaxBeadPressure = (TextView) view.findViewById(R.id.rMaxBeadPressure);
                rMinSoakPressure = (TextView) view.findViewById(R.id.rMinSoakPressure);
                rMaxSoakPressure = (TextView) view.findViewById(R.id.rMaxSoakPressure);
                rMinFusePressure = (TextView) view.findViewById(R.id.rMinFusePressure);
                rMaxFusePressure = (TextView) view.findViewById(R.id.rMaxFusePressure);
                rMinCoolPressure = (TextView) view.findViewById(R.id.rMinCoolPressure);
                rMaxCoolPressure = (TextView) view.findViewById(R.id.rMaxCoolPressure);
                rTempHeader1 = (TextView) view.findViewById(R.id.rTempHeader1);
                rTempHeader2 = (TextView) view.findViewById(R.id.rTempHeader2);
                rTempHeader3 = (TextView) view.findViewById(R.id.rTempHeader3);
                rTempHeader4 = (TextView) view.findViewById(R.id.rTempHeader4);
                rTempA1 = (TextView) view.findViewById(R.id.rTempA1);
                rTempA2 = (TextView) view.findViewById(R.id.rTempA2);
                rTempA3 = (TextView) view.findViewById(R.id.rTempA3);
                rTempA4 = (TextView) view.findViewById(R.id.rTempA4);
                rTempB1 = (TextView) view.findViewById(R.id.rTempB1);
                rTempB2 = (TextView) view.findViewById(R.id.rTempB2);
                rTempB3 = (TextView) view.findViewById(R.id.rTempB3);
                rTempB4 = (TextView) view.findViewById(R.id.rTempB4);
                rDlSerial = (TextView) view.findViewById(R.id.rDlSerial);
                rSensorSerial = (TextView) view.findViewById(R.id.rSensorSerial);
                rSensorFirmwareVersion = (TextView) view.findViewById(R.id.rSensorFirmwareVersion);
                rSensorCalibrationDate = (TextView) view.findViewById(R.id.rSensorCalibrationDate);
                rSoftwareVersion = (TextView) view.findViewById(R.id.rSoftwareVersion);
                rSoftwareProduct = (TextView) view.findViewById(R.id.rSoftwareProduct);
                rDataPoints = (TextView) view.findViewById(R.id.rDataPoints);
                rTotalTime = (TextView) view.findViewById(R.id.rTotalTime);
                rMaxPressure = (TextView) view.findViewById(R.id.rMaxPressure);
                rVaultStatus = (TextView) view.findViewById(R.id.rVaultStatus);
                rVaultId = (TextView) view.findViewById(R.id.rVaultId);
                rVaultLastAttempt = (TextView) view.findViewById(R.id.rVaultLastAttempt);
                rVaultFirstSent = (TextView) view.findViewById(R.id.rVaultFirstSent);
                rVaultLastSent = (TextView) view.findViewById(R.id.rVaultLastSent);

                // The JointMeter table is bound before the hide call below, which needs it to be
                // non-null.
                jmTableLayout = (TableLayout) view.findViewById(R.id.jmTableLayout);
                rJmStatus = (TextView) view.findViewById(R.id.rJmStatus);
                rJmId = (TextView) view.findViewById(R.id.rJmId);
                rJmLastAttempt = (TextView) view.findViewById(R.id.rJmLastAttempt);
                rJmFirstSent = (TextView) view.findViewById(R.id.rJmFirstSent);
                rJmLastSent = (TextView) view.findViewById(R.id.rJmLastSent);
                rEfSerial = (TextView) view.findViewById(R.id.rEfSerial);
                rEfCalibrationDate = (TextView) view.findViewById(R.id.rEfCalibrationDate);

                // hide JM table until we know we need it
                jmTableLayout.setVisibility(View.GONE);

                // Parameter and pressure specification tables; the specification rules in onResume
                // hide one or both.
                rSpecificationParametersTableLayout = (TableLayout) view.findViewById(R.id.rSpecificationParametersTableLayout);
                rSpecificationPressuresTableLayout = (TableLayout) view.findViewById(R.id.rSpecificationPressuresTableLayout);

                rFittingType = (TextView) view.findViewById(R.id.rFittingType);
                rFittingShape = (TextView) view.findViewById(R.id.rFittingShape);
                rFittingPressureMethod = (TextView) view.findViewById(R.id.rFittingPressureMethod);
                rFittingMaterial = (TextView) view.findViewById(R.id.rFittingMaterial);

                // for pressure test report
                rPtestSpec = (TextView) view.findViewById(R.id.rPtestSpec);
                rPtestMedium = (TextView) view.findViewById(R.id.rPtestMedium);
                rPtestNumber = (TextView) view.findViewById(R.id.rPtestNumber);
                rPtestTime = (TextView) view.findViewById(R.id.rPtestTime);
                rPtestName = (TextView) view.findViewById(R.id.rPtestName);
                rPtestInstallerName = (TextView) view.findViewById(R.id.rPtestInstallerName);
                rPtestInstallerNames = (TextView) view.findViewById(R.id.rPtestInstallerNames);
                rAbortedPtest = (TextView) view.findViewById(R.id.rAbortedPtest);
                rPtestBuilding = (TextView) view.findViewById(R.id.rPtestBuilding);
                rPtestAddress = (TextView) view.findViewById(R.id.rPtestAddress);
                rPtestCity = (TextView) view.findViewById(R.id.rPtestCity);
                rPtestState = (TextView) view.findViewById(R.id.rPtestState);
                rPtestZip = (TextView) view.findViewById(R.id.rPtestZip);
                rPtestOwner = (TextView) view.findViewById(R.id.rPtestOwner);
                rPtestFloors = (TextView) view.findViewById(R.id.rPtestFloors);
                rPtestType = (TextView) view.findViewById(R.id.rPtestType);
                rPtestApplication = (TextView) view.findViewById(R.id.rPtestApplication);
                rPtestSysPressure = (TextView) view.findViewById(R.id.rPtestSysPressure);
                rPtestSysTemp = (TextView) view.findViewById(R.id.rPtestSysTemp);
                rPtestCopper = (TextView) view.findViewById(R.id.rPtestCopper);
                rPtestRecirc = (TextView) view.findViewById(R.id.rPtestRecirc);

                rWeldName = (TextView) view.findViewById(R.id.rWeldName);
                rProcedureName = (TextView) view.findViewById(R.id.rProcedureName);
                rVariationName = (TextView) view.findViewById(R.id.rVariationName);
                rAreaName = (TextView) view.findViewById(R.id.rAreaName);
                rPyrometerSerial = (TextView) view.findViewById(R.id.rPyrometerSerial);

                // Rows hidden or shown by the fuse and cool presence checks and by the
                // specification name.
                rFittingForceRow = (TableRow) view.findViewById(R.id.rFittingForceRow);
                rFuseRow = (TableRow) view.findViewById(R.id.rFuseRow);
                rCoolRow = (TableRow) view.findViewById(R.id.rCoolRow);
                rSoakRow = (TableRow) view.findViewById(R.id.rSoakRow);
                rFuseSpecRow = (TableRow) view.findViewById(R.id.rFuseSpecRow);
                rCoolSpecRow = (TableRow) view.findViewById(R.id.rCoolSpecRow);
                rCoolTimeRow = (TableRow) view.findViewById(R.id.rCoolTimeRow);
                rFuseTimeRow = (TableRow) view.findViewById(R.id.rFuseTimeRow);
                rSoakSpecRow = (TableRow) view.findViewById(R.id.rSoakSpecRow);
                rBeadSizeSpecRow = (TableRow) view.findViewById(R.id.rBeadSizeSpecRow);
                rHeatSoakSpecRow = (TableRow) view.findViewById(R.id.rHeatSoakSpecRow);

                // set up sensor rows for hide/show later
                sensorSerialRow = (TableRow) view.findViewById(R.id.sensorSerialRow);
                sensorFirmwareRow = (TableRow) view.findViewById(R.id.sensorFirmwareRow);
                sensorCalibrationRow = (TableRow) view.findViewById(R.id.sensorCalibrationRow);
                efSerialRow = (TableRow) view.findViewById(R.id.efSerialRow);
                efCalibrationRow = (TableRow) view.findViewById(R.id.efCalibrationRow);
                // always hide EF rows at start
                efSerialRow.setVisibility(View.GONE);
                efCalibrationRow.setVisibility(View.GONE);

                rFuseIfpLabel = (TextView) view.findViewById(R.id.rFuseIfpLabel);
                rCoolIfpLabel = (TextView) view.findViewById(R.id.rCoolIfpLabel);
                rFuseSpecLabel = (TextView) view.findViewById(R.id.rFuseSpecLabel);
                rCoolSpecLabel = (TextView) view.findViewById(R.id.rCoolSpecLabel);
                rBeadSpecLabel = (TextView) view.findViewById(R.id.rBeadSpecLabel);
                rBeadLabel = (TextView) view.findViewById(R.id.rBeadLabel);
                rFuseTimeLabel = (TextView) view.findViewById(R.id.rFuseTimeLabel);
                rCoolTimeLabel = (TextView) view.findViewById(R.id.rCoolTimeLabel);

                secondaryMaterialRow = (TableRow) view.findViewById(R.id.secondaryMaterialRow);
                secondarySizeRow = (TableRow) view.findViewById(R.id.secondarySizeRow);
                secondaryWallRow = (TableRow) view.findViewById(R.id.secondaryWallRow);
                innerMaterialRow = (TableRow) view.findViewById(R.id.innerMaterialRow);
                innerSizeRow = (TableRow) view.findViewById(R.id.innerSizeRow);
                innerWallRow = (TableRow) view.findViewById(R.id.innerWallRow);

                vaultLogButton = (Button) view.findViewById(R.id.vaultLogButton);
                // Both buttons share this fragment as listener; onClick tells them apart by view
                // id.
                vaultLogButton.setOnClickListener(this);

                // The UGSI traceability heading uses its own view id, separate from the standard
                // traceability layout.
                traceabilityLabel = (TextView) view.findViewById(R.id.traceabilityLabelUgs);

                rInterfacialLabel = (TextView) view.findViewById(R.id.rInterfacialLabel);
                debeadingRow = (TableRow) view.findViewById(R.id.debeadingRow);
                intermediateFusionRow = (TableRow) view.findViewById(R.id.intermediateFusionRow);
                finalPipeTemperatureRow = (TableRow) view.findViewById(R.id.finalPipeTemperatureRow);
                rFacingPressureRow = (TableRow) view.findViewById(R.id.rFacingPressureRow);
                dummyJointRow = (TableRow) view.findViewById(R.id.dummyJointRow);
                reducedCoolingRow = (TableRow) view.findViewById(R.id.reducedCoolingRow);
                projectNumberRow = (TableRow) view.findViewById(R.id.projectNumberRow);
                pullNumberRow = (TableRow) view.findViewById(R.id.pullNumberRow);
                jobsiteRow = (TableRow) view.findViewById(R.id.jobsiteRow);
                rAmbientTemperature = (TextView) view.findViewById(R.id.rAmbientTemperature);
                rPipeTemperature = (TextView) view.findViewById(R.id.rPipeTemperature);
                rFinalPipeTemperature = (TextView) view.findViewById(R.id.rFinalPipeTemperature);
                rWeatherConditions = (TextView) view.findViewById(R.id.rWeatherConditions);
                rWindText = (TextView) view.findViewById(R.id.rWindText);
                rShelterText = (TextView) view.findViewById(R.id.rShelterText);
                rInDitchText = (TextView) view.findViewById(R.id.rInDitchText);
                rTieInText = (TextView) view.findViewById(R.id.rTieInText);
                rInternalDebeadingRequired = (TextView) view.findViewById(R.id.rInternalDebeadingRequired);
                rIntermediateFusion = (TextView) view.findViewById(R.id.rIntermediateFusion);
                rFacingPressure = (TextView) view.findViewById(R.id.rFacingPressure);
                rLeftLotUgs = (TextView) view.findViewById(R.id.rLeftLotUgs);
                rLeftProdDateUgs = (TextView) view.findViewById(R.id.rLeftProdDateUgs);
                rLeftProdTimeUgs = (TextView) view.findViewById(R.id.rLeftProdTimeUgs);
                rLeftPipeLengthUgs = (TextView) view.findViewById(R.id.rLeftPipeLengthUgs);
                rRightLotUgs = (TextView) view.findViewById(R.id.rRightLotUgs);
                rRightProdDateUgs = (TextView) view.findViewById(R.id.rRightProdDateUgs);
                rRightProdTimeUgs = (TextView) view.findViewById(R.id.rRightProdTimeUgs);
                rRightPipeLengthUgs = (TextView) view.findViewById(R.id.rRightPipeLengthUgs);
                rJobNameLabel = (TextView) view.findViewById(R.id.rJobNameLabel);
                rProjectNumber = (TextView) view.findViewById(R.id.rProjectNumber);
                rPullNumber = (TextView) view.findViewById(R.id.rPullNumber);
                rJobsiteName = (TextView) view.findViewById(R.id.rJobsiteName);
                rDummyJointText = (TextView) view.findViewById(R.id.rDummyJointText);
                rReducedCoolingText = (TextView) view.findViewById(R.id.rReducedCoolingText);
                rPiggedText = (TextView) view.findViewById(R.id.rPiggedText);
                rShavingsText = (TextView) view.findViewById(R.id.rShavingsText);
                rAlignmentText = (TextView) view.findViewById(R.id.rAlignmentText);

                // The verify toggle's starting state comes from the report loaded above.
                verifyButton = (ToggleButton) view.findViewById(R.id.verifyButton);
                verifyButton.setOnClickListener(this);
                // Any verified flag greater than zero counts as verified, so both the stored 1 and
                // a pending edit of 2 start selected, while 0, -2 and null start unselected.
                verifyButton.setSelected(jointReport != null && jointReport.getVerifiedFlag() != null && jointReport.getVerifiedFlag() > 0);
                // Checked state follows selected state so the toggle's look matches the value
                // onClick reads.
                verifyButton.setChecked(verifyButton.isSelected());

                verificationMsgRow = (TableRow) view.findViewById(R.id.verificationMsgRow);
                verificationRow = (TableRow) view.findViewById(R.id.verificationRow);
                rOperatorVerifyName = (TextView) view.findViewById(R.id.rOperatorVerifyName);
                rVerifiedText = (TextView) view.findViewById(R.id.rVerifiedText);
                rVerifyReqdText = (TextView) view.findViewById(R.id.rVerifyReqdText);

                // Section layouts that onResume sets visible or gone according to the report type
                // and the checklist flags.
                reportFusionJobLayout = (TableLayout) view.findViewById(R.id.report_fusionjob_layout);
                reportExtendedJobLayout = (TableLayout) view.findViewById(R.id.report_extended_fusionjob_layout);
                reportEfSetupChecklistLayout = (TableLayout) view.findViewById(R.id.report_ef_setup_checklist_layout);
                reportEfInspectionChecklistLayout = (TableLayout) view.findViewById(R.id.report_ef_inspection_checklist_layout);
                reportSetupChecklistLayout = (TableLayout) view.findViewById(R.id.report_setup_checklist_layout);
                reportVerificationLayout = (TableLayout) view.findViewById(R.id.report_verification_layout);
                reportNotesLayout = (TableLayout) view.findViewById(R.id.report_notes_layout);
                reportWeatherLayout = (TableLayout) view.findViewById(R.id.report_weather_layout);
                reportFusionMachineLayout = (TableLayout) view.findViewById(R.id.report_fusionmachine_layout);
                reportPipeSpecLayout = (TableLayout) view.findViewById(R.id.report_pipespec_layout);
                // The UGSI traceability block is separate from the standard traceability layout
                // bound below.
                reportTraceabilityLayoutUgsi = (TableLayout)view.findViewById(R.id.report_pipetraceability_layout_ugsi);

                fittingTableLayout = (TableLayout) view.findViewById(R.id.report_fusionfitting_layout);
                reportFusionPressuresLayout = (TableLayout) view.findViewById(R.id.report_fusionpressures_layout);
                reportFusionTypeLayout = (TableLayout) view.findViewById(R.id.report_fusiontype_layout);

                reportHeaterLayout = (TableLayout) view.findViewById(R.id.report_heater_layout);
                reportPtestJobLayout = (TableLayout) view.findViewById(R.id.report_ptestjob_layout);
                reportTraceabilityLayout = (TableLayout) view.findViewById(R.id.report_pipetraceability_layout);
                rFirstTraceabilityLayout = (TableLayout) view.findViewById(R.id.rFirstTraceabilityLayout);
                rSecondTraceabilityLayout = (TableLayout) view.findViewById(R.id.rSecondTraceabilityLayout);
                rInnerTraceabilityLayout = (TableLayout) view.findViewById(R.id.rInnerTraceabilityLayout);
                // Standard traceability fields for the first (left), second (right) and inner
                // pipe.
                rLeftMfg = (TextView) view.findViewById(R.id.rLeftMfg);
                rLeftLot = (TextView) view.findViewById(R.id.rLeftLot);
                rLeftProdDate = (TextView) view.findViewById(R.id.rLeftProdDate);
                rRightMfg = (TextView) view.findViewById(R.id.rRightMfg);
                rRightLot = (TextView) view.findViewById(R.id.rRightLot);
                rRightProdDate = (TextView) view.findViewById(R.id.rRightProdDate);
                rInnerMfg = (TextView) view.findViewById(R.id.rInnerMfg);
                rInnerLot = (TextView) view.findViewById(R.id.rInnerLot);
                rInnerProdDate = (TextView) view.findViewById(R.id.rInnerProdDate);

                // EF checklist fields, written only when the matching checklist flag equals 1.
                rEfPreStoreCool = (TextView) view.findViewById(R.id.rEfPreStoreCool);
                rEfPreSadWitnessMarks = (TextView) view.findViewById(R.id.rEfPreSadWitnessMarks);
                rEfPreSadPeel = (TextView) view.findViewById(R.id.rEfPreSadPeel);
                rEfPreNonsadWitnessMarks = (TextView) view.findViewById(R.id.rEfPreNonsadWitnessMarks);
                rEfPreNonsadPeel = (TextView) view.findViewById(R.id.rEfPreNonsadPeel);
                rEfPreNoPipeDamage = (TextView) view.findViewById(R.id.rEfPreNoPipeDamage);
                rEfPreNoDamage = (TextView) view.findViewById(R.id.rEfPreNoDamage);
                rEfPreContinuity = (TextView) view.findViewById(R.id.rEfPreContinuity);
                rEfPreProtectedShaded = (TextView) view.findViewById(R.id.rEfPreProtectedShaded);
                rEfPreNonsadCircumference = (TextView) view.findViewById(R.id.rEfPreNonsadCircumference);
                rEfPreNonsadSquare = (TextView) view.findViewById(R.id.rEfPreNonsadSquare);
                rEfPreNonsadMeasurement = (TextView) view.findViewById(R.id.rEfPreNonsadMeasurement);
                rEfPreCleanPipe = (TextView) view.findViewById(R.id.rEfPreCleanPipe);
                rEfPreAlignment = (TextView) view.findViewById(R.id.rEfPreAlignment);
                rEfPostAssemblyMarked = (TextView) view.findViewById(R.id.rEfPostAssemblyMarked);
                rEfPostAssemblyTrue = (TextView) view.findViewById(R.id.rEfPostAssemblyTrue);
                rEfPostAssemblyUnmoved = (TextView) view.findViewById(R.id.rEfPostAssemblyUnmoved);
                rEfPostIndicatorPins = (TextView) view.findViewById(R.id.rEfPostIndicatorPins);
                rEfPostMolten = (TextView) view.findViewById(R.id.rEfPostMolten);

                // Machine-fusion-only rows, hidden later for electrofusion and manual fusion.
                carriageSerialRow = (TableRow) view.findViewById(R.id.carriageSerialRow);
                vehicleSerialRow = (TableRow) view.findViewById(R.id.vehicleSerialRow);
                pistonAreaRow = (TableRow) view.findViewById(R.id.pistonAreaRow);
                inDitchRow = (TableRow) view.findViewById(R.id.inDitchRow);
                numDataPointsRow = (TableRow) view.findViewById(R.id.numDataPointsRow);
                maxPressureRow = (TableRow) view.findViewById(R.id.maxPressureRow);

                // Show/hide the fitting info
                rFittingForceRow.setVisibility(View.GONE);
                // The fitting table stays hidden unless onResume finds a sidewall fusion joint.
                fittingTableLayout.setVisibility(View.GONE);

                // hide traceability initially, since they may not be present
                reportTraceabilityLayout.setVisibility(View.GONE);
                // Each traceability sub-table is reopened in onResume only when its pipe record
                // has traceability entered.
                rFirstTraceabilityLayout.setVisibility(View.GONE);
                rSecondTraceabilityLayout.setVisibility(View.GONE);
                rInnerTraceabilityLayout.setVisibility(View.GONE);
            }
        }

        // The inflated view is returned even when no report was loaded, in which case the layout
        // appears with its default contents.
        return view;
    }

    /**
     * Runs on every resume, so the notes and location cursors and all displayed values are
     * reloaded from the services each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        // Calls super first, as the Fragment lifecycle requires.
        super.onResume();

        // Both checks are needed: the id gates the widget binding in onCreateView, and the report
        // can be null when the lookup finds nothing.
        if (jointReportId > 0 && jointReport != null) {
            // Report types are looked up by the name stored on the report, and an unknown name
            // falls back to the FUSION process type so the layout still has a type to work from.
            ProcessType processType = ProcessTypeService.findByName(jointReport.getProcessType());
            if (processType == null)
                processType = ProcessTypeService.findByName("FUSION");

            // Display the notes cursor
            if (jointNoteCursorAdapter != null)
                jointNoteCursorAdapter.changeCursor(null);
            // A new cursor is opened for each resume; the previous adapter's cursor was released
            // just above so cursors do not pile up across resumes.
            Cursor jointNoteCursor = JointNoteService.getCursorAllForJoint(jointReportId);
            jointNoteCursorAdapter = new JointNoteCursorAdapter(this.getContext(), jointNoteCursor, 0);
            rNotesListView.setAdapter(jointNoteCursorAdapter);
            // Called after the adapter is set, so the helper works on the new note items.
            ViewUtility.setListViewHeightBasedOnItems(rNotesListView);

            // Display the location cursor
            if (jointCoordinateCursorAdapter != null)
                jointCoordinateCursorAdapter.changeCursor(null);
            Cursor jointLocationCursor = JointCoordinateService.getCursorAllForJoint(jointReportId);
            // Same pattern as the notes list: release the old cursor, open a new one, attach a new
            // adapter and resize the list.
            jointCoordinateCursorAdapter = new JointCoordinateCursorAdapter(this.getContext(), jointLocationCursor, 0);
            rLocationListView.setAdapter(jointCoordinateCursorAdapter);
            ViewUtility.setListViewHeightBasedOnItems(rLocationListView);

            // read the data into the screen
            JointPipeSize jointPipeSize = JointPipeSizeService.findByJointId(jointReportId);
            JointSecondaryPipeSize jointSecondaryPipeSize =
                    JointSecondaryPipeSizeService.findByJointId(jointReportId);
            JointInnerPipeSize jointInnerPipeSize =
                    JointInnerPipeSizeService.findByJointId(jointReportId);
            JointElectrofusion jointElectrofusion =
                    JointElectrofusionService.findByJointId(jointReportId);

            // Reset so that flags from an earlier resume do not survive a change in the data.
            isPressureTest = false;
            isFusionType = false;
            isElectrofusion = false;
            isManualFusion = false;

            // A PTEST name gives a pressure test; a FUSION name gives an electrofusion when an
            // electrofusion record exists and a fusion type otherwise. Any other name leaves all
            // flags false, which skips the specification block and falls into the machine fusion
            // layout branch below.
            if (processType.getTypeName().equals("PTEST")) {
                isPressureTest = true;
            } else if (processType.getTypeName().equals("FUSION")) {
                isElectrofusion = jointElectrofusion != null;
                if (!isElectrofusion)
                    isFusionType = true;
            }

            // a fusion joint without a piston area is a manual fusion
            if (isFusionType && !isElectrofusion && !isPressureTest) {
                // A zero piston area marks a manual fusion; the value is read with doubleValue, so
                // a fusion-type report must have a non-null piston area. For example, an area of
                // 0.0 gives the manual layout, while 3.1 gives the machine layout.
                if (jointReport.getPistonArea().doubleValue() == 0.0) {
                    isManualFusion = true;
                }
            }
            // display the Vault status
            boolean uploaded = (jointReport.getVaultFirstSent() > 0) ||
                    (jointReport.getVaultLastSent() > 0);
            // The report counts as uploaded when either the first-sent or the last-sent time is
            // positive; both at zero show pending.
            if (uploaded) {
                rVaultStatus.setText(R.string.vault_uploaded);
            } else {
                rVaultStatus.setText(R.string.vault_pending);
            }

            // display the vaultId, if any, and the Vault store times
            if (jointReport.getVaultId() > 0) {
                // The id is shown only when it is positive, and its row is hidden otherwise.
                rVaultId.setText(jointReport.getVaultId() != null ?
                        jointReport.getVaultId().toString() : "0");
            } else {
                vaultIdRow.setVisibility(View.GONE);
            }
            // Timestamps are numbers of epoch milliseconds, which DateFormat.format(Object)
            // accepts; zero or less shows the none text instead of a 1970 date.
            if (jointReport.getVaultLastAttempt() > 0) {
                rVaultLastAttempt.setText(dateFormat.format(jointReport.getVaultLastAttempt()));
            } else {
                rVaultLastAttempt.setText(R.string.none);
            }
            if (jointReport.getVaultFirstSent() > 0) {
                // Unlike last attempt, the first-sent and last-sent rows are hidden rather than
                // showing none when their times are zero.
                rVaultFirstSent.setText(dateFormat.format(jointReport.getVaultFirstSent()));
            } else {
                vaultFirstSentRow.setVisibility(View.GONE);
            }
            if (jointReport.getVaultLastSent() > 0) {
                rVaultLastSent.setText(dateFormat.format(jointReport.getVaultLastSent()));
            } else {
                vaultLastSentRow.setVisibility(View.GONE);
            }

            // show the JM table only if an upload to JM was ever attempted
            boolean jmAttempted = false;  // JointMeter Cloud operation attempted
            boolean jmUploaded = false;   // JointMeter Cloud upload successful
            // Upload was attempted when a last-attempt time exists, and succeeded when there is
            // also a first-sent or last-sent time. For example, attempt 1700 ms with both sent
            // times at 0 gives attempted and pending.
            jmAttempted = (jointReport.getJmLastAttempt() > 0);
            jmUploaded = (jointReport.getJmLastAttempt() > 0) && ((jointReport.getJmFirstSent() > 0) || (jointReport.getJmLastSent() > 0));
            if (jmAttempted) {
                // Shown explicitly because the table is hidden in onCreateView and may have been
                // hidden on an earlier resume.
                jmTableLayout.setVisibility(View.VISIBLE);
                if (jmUploaded) {
                    rJmStatus.setText(R.string.vault_uploaded);
                } else {
                    rJmStatus.setText(R.string.vault_pending);
                }
                // display the GUID, if any
                if (ScUtils.isNonBlank(jointReport.getGuid())) {
                    // Reached only for a non-blank GUID; otherwise the id row is hidden.
                    rJmId.setText(jointReport.getGuid() != null ?
                            jointReport.getGuid() : "");
                } else {
                    jmIdRow.setVisibility(View.GONE);
                }
                // display the JM store times
                if (jointReport.getJmLastAttempt() > 0) {
                    // The JointMeter times follow the same rules as the Vault times: a missing
                    // attempt shows none, and missing sent times hide their rows.
                    rJmLastAttempt.setText(dateFormat.format(jointReport.getJmLastAttempt()));
                } else {
                    rJmLastAttempt.setText(R.string.none);
                }
                if (jointReport.getJmFirstSent() > 0) {
                    rJmFirstSent.setText(dateFormat.format(jointReport.getJmFirstSent()));
                } else {
                    jmFirstSentRow.setVisibility(View.GONE);
                }
                if (jointReport.getJmLastSent() > 0) {
                    rJmLastSent.setText(dateFormat.format(jointReport.getJmLastSent()));
                } else {
                    jmLastSentRow.setVisibility(View.GONE);
                }

            } else {
                // With no attempt the whole JointMeter table stays hidden, whatever its sent times
                // hold.
                jmTableLayout.setVisibility(View.GONE);
            }

            // A null joint number displays as 0 rather than leaving the field empty.
            rJointNumber.setText(jointReport.getJointNumber() != null ?
                    jointReport.getJointNumber().toString() : "0");
            // The creation time is formatted with the shared pattern, which includes the time
            // zone.
            rCreateTime.setText(dateFormat.format(jointReport.getCreateTime()));
            rJobName.setText(jointReport.getJobName());
            rOperatorName.setText(jointReport.getOperatorName());
            // Only an abort flag of exactly 1 shows yes; null, 0 and any other value show no.
            rAbortedJoint.setText(jointReport.getAbortFlag() != null && jointReport.getAbortFlag() == 1 ?
                    getString(R.string.yes) : getString(R.string.no));
            // Machine and carriage details are copied as they are stored; the rows that do not
            // apply are hidden later by the report type branches.
            rMachineName.setText(jointReport.getMachineId());
            rMachineModel.setText(jointReport.getMachineModel());
            rMachineDescription.setText(jointReport.getMachineDescription());
            rCarriageSerial.setText(jointReport.getCarriageSerial());
            rVehicleSerial.setText(jointReport.getVehicleSerial());
            // Pipe and pressure text comes ready-formatted from the report and pipe-size models
            // and is not converted here.
            rTepa.setText(jointReport.getHrPistonArea());
            if (jointPipeSize != null) {
                // With no primary pipe record the fields keep whatever text the layout already
                // had.
                rPipeMaterial.setText(jointPipeSize.getMaterial());
                rPipeSize.setText(jointPipeSize.getHrPipeSize());
                rWallThickness.setText(jointPipeSize.getHrWallThickness());
            }
            // Secondary and inner pipes are optional, so when a record is missing its three rows
            // are hidden rather than left blank.
            if (jointSecondaryPipeSize != null) {
                rSecondaryPipeMaterial.setText(jointSecondaryPipeSize.getMaterial());
                rSecondaryPipeSize.setText(jointSecondaryPipeSize.getHrPipeSize());
                rSecondaryWallThickness.setText(jointSecondaryPipeSize.getHrWallThickness());
            } else {
                secondaryMaterialRow.setVisibility(View.GONE);
                secondarySizeRow.setVisibility(View.GONE);
                secondaryWallRow.setVisibility(View.GONE);
            }
            if (jointInnerPipeSize != null) {
                rInnerPipeMaterial.setText(jointInnerPipeSize.getMaterial());
                rInnerPipeSize.setText(jointInnerPipeSize.getHrPipeSize());
                rInnerWallThickness.setText(jointInnerPipeSize.getHrWallThickness());
            } else {
                innerMaterialRow.setVisibility(View.GONE);
                innerSizeRow.setVisibility(View.GONE);
                innerWallRow.setVisibility(View.GONE);
            }

            // Drag pressure text comes ready-formatted from the report.
            rDragPressure.setText(jointReport.getHrDragPressure());

            // Pick up the incoming values from the joint report
            rBeadIfp.setText(jointReport.getHrBeadPressure());
            rBeadGauge.setText(jointReport.getHrRecBeadPressure());
            rSoakIfp.setText(jointReport.getHrSoakPressure());
            rSoakGauge.setText(jointReport.getHrRecSoakPressure());
            rFuseIfp.setText(jointReport.getHrFusePressure());
            rFuseGauge.setText(jointReport.getHrRecFusePressure());
            rCoolIfp.setText(jointReport.getHrCoolPressure());
            rCoolGauge.setText(jointReport.getHrRecCoolPressure());

            // A fuse or cool Ifp value counts as present only when it is non-null and greater than
            // zero.
            boolean fuseHasIfp = false;
            boolean coolHasIfp = false;
            if (jointReport.getIfpFusePressure() != null && jointReport.getIfpFusePressure() > 0.0) {
                fuseHasIfp = true;
            }
            if (jointReport.getIfpCoolPressure() != null && jointReport.getIfpCoolPressure() > 0.0) {
                coolHasIfp = true;
            }

            // Rows with no Ifp value are removed from the layout.
            rFuseRow.setVisibility(fuseHasIfp ? View.VISIBLE : View.GONE);
            rCoolRow.setVisibility(coolHasIfp ? View.VISIBLE : View.GONE);
            // When exactly one of fuse and cool is present, both labels get the combined fuse/cool
            // text, since only that one row remains visible. For example, fuse 120.0 with cool
            // null shows the fuse row labeled fuse/cool. When both are present each row gets its
            // own label, and when neither is, the labels are left alone because both rows are
            // hidden.
            if ((fuseHasIfp && !coolHasIfp) ||
                    (!fuseHasIfp && coolHasIfp)) {
                rFuseIfpLabel.setText(R.string.fuse_cool);
                rCoolIfpLabel.setText(R.string.fuse_cool);
            } else {
                if (fuseHasIfp)
                    rFuseIfpLabel.setText(R.string.fuse);
                if (coolHasIfp)
                    rCoolIfpLabel.setText(R.string.cool);
            }

            // fittings are shown for SIDEWALL only (a fusion type of the report)
            if (isFusionType && "SIDEWALL".equals(jointReport.getFusionType())) {
                // Show the fitting info area
                fittingTableLayout.setVisibility(View.VISIBLE);
                // Only non-electrofusion fusion joints whose fusion type is SIDEWALL show
                // fittings; the constant-first equals also handles a null fusion type.
                rFittingForceRow.setVisibility(View.VISIBLE);
                // see if we have a fitting to display
                JointFitting jf = JointFittingService.findByJointId(jointReport.getId());
                // With no fitting record the fitting table stays visible but its fields keep their
                // layout defaults.
                if (jf != null) {
                    rFittingMaterial.setText(jf.getMaterial());
                    // Each enum lookup returns null for an unknown id, and in that case its field
                    // is left unchanged.
                    FittingTypeEnum fte = FittingTypeEnum.getByTypeId(jf.getFittingTypeId());
                    if (fte != null)
                        rFittingType.setText(fte.toString());
                    FittingShapeEnum fse = FittingShapeEnum.getByShapeId(jf.getFittingShapeId());
                    if (fse != null)
                        rFittingShape.setText(fse.toString());
                    FittingPressureMethodEnum fpme = FittingPressureMethodEnum.getByMethodId(jf.getFittingPressureMethodId());
                    if (fpme != null) {
                        rFittingPressureMethod.setText(fpme.toString());
                        // The recommended-force row shows YES only for the METHOD_LABEL pressure
                        // method.
                        rUsingFittingRecForce.setText(fpme == FittingPressureMethodEnum.METHOD_LABEL ? "YES" : "NO");
                    }
                }
            }

            // default visibility, before spec-specific changes
            reportWeatherLayout.setVisibility(View.VISIBLE);
            // Defaults are restored on every resume so that sections a UGSI report opened do not
            // stay open when the data changes; the specification rules below reopen what they
            // need.
            reportTraceabilityLayoutUgsi.setVisibility(View.GONE);
            debeadingRow.setVisibility(View.GONE);
            intermediateFusionRow.setVisibility(View.GONE);
            finalPipeTemperatureRow.setVisibility(View.GONE);
            rFacingPressureRow.setVisibility(View.GONE);
            dummyJointRow.setVisibility(View.GONE);
            reducedCoolingRow.setVisibility(View.GONE);
            projectNumberRow.setVisibility(View.GONE);
            pullNumberRow.setVisibility(View.GONE);
            jobsiteRow.setVisibility(View.GONE);
            reportNotesLayout.setVisibility(View.VISIBLE);
            reportPipeSpecLayout.setVisibility(View.VISIBLE);

            // Stored pressures and temperatures are passed with psi or F as the first argument and
            // these report units as the second.
            String pressureUnit = jointReport.getPressureUnit();
            String tempUnit = jointReport.getRecHeaterTempUnit();

            // show extended fusion job info if any is present
            if (ScUtils.isNonBlank(jointReport.getWeldName()) ||
                    ScUtils.isNonBlank(jointReport.getProcedureName()) ||
                    ScUtils.isNonBlank(jointReport.getVariationName()) ||
                    ScUtils.isNonBlank(jointReport.getAreaName()) ||
                    ScUtils.isNonBlank(jointReport.getPyrometerSerial()))
                reportExtendedJobLayout.setVisibility(View.VISIBLE);
            else
                reportExtendedJobLayout.setVisibility(View.GONE);

            // show checklist blocks only when their flags are set
            reportSetupChecklistLayout.setVisibility(View.GONE);
            // All three checklist blocks are hidden first, so each one shows only when its own
            // flag is set on this pass.
            reportEfSetupChecklistLayout.setVisibility(View.GONE);
            reportEfInspectionChecklistLayout.setVisibility(View.GONE);
            // Only a checklist flag of exactly 1 opens the setup checklist.
            if (jointReport.getChecklistFlag() != null && jointReport.getChecklistFlag() == 1) {
                reportSetupChecklistLayout.setVisibility(View.VISIBLE);
            }
            // see if we have detailed EF info to view
            if (isElectrofusion && jointElectrofusion != null) {
                // The null check repeats what isElectrofusion already guarantees; each checklist
                // opens only when its flag equals 1, and each item shows yes only for a value of
                // exactly 1.
                if (jointElectrofusion.getSetupChecklistFlag() != null &&
                        jointElectrofusion.getSetupChecklistFlag() == 1) {
                    reportEfSetupChecklistLayout.setVisibility(View.VISIBLE);
                    rEfPreStoreCool.setText(
                            jointElectrofusion.getStoreCoolFlag() != null && jointElectrofusion.getStoreCoolFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreSadWitnessMarks.setText(
                            jointElectrofusion.getSadWitnessMarksFlag() != null && jointElectrofusion.getSadWitnessMarksFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreSadPeel.setText(
                            jointElectrofusion.getSadPeelFlag() != null && jointElectrofusion.getSadPeelFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreNonsadWitnessMarks.setText(
                            jointElectrofusion.getNonsadWitnessMarksFlag() != null && jointElectrofusion.getNonsadWitnessMarksFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreNonsadPeel.setText(
                            jointElectrofusion.getNonsadPeelFlag() != null && jointElectrofusion.getNonsadPeelFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreNoPipeDamage.setText(
                            jointElectrofusion.getNoPipeDamageFlag() != null && jointElectrofusion.getNoPipeDamageFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreNoDamage.setText(
                            jointElectrofusion.getNoDamageFlag() != null && jointElectrofusion.getNoDamageFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    // The continuity value is shown with at most three decimals and no trailing
                    // zeros; for example 12.34567 shows as 12.346 and 0.5 shows as 0.5.
                    DecimalFormat contFormat = new DecimalFormat("##.###");
                    rEfPreContinuity.setText(contFormat.format(jointElectrofusion.getContinuityValue()));
                    rEfPreProtectedShaded.setText(
                            jointElectrofusion.getProtectedShadedFlag() != null && jointElectrofusion.getProtectedShadedFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreNonsadCircumference.setText(
                            jointElectrofusion.getNonsadCircumferenceFlag() != null && jointElectrofusion.getNonsadCircumferenceFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreNonsadSquare.setText(
                            jointElectrofusion.getNonsadSquareFlag() != null && jointElectrofusion.getNonsadSquareFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreNonsadMeasurement.setText(
                            jointElectrofusion.getNonsadMeasurementFlag() != null && jointElectrofusion.getNonsadMeasurementFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreCleanPipe.setText(
                            jointElectrofusion.getCleanPipeFlag() != null && jointElectrofusion.getCleanPipeFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPreAlignment.setText(
                            jointElectrofusion.getAlignmentFlag() != null && jointElectrofusion.getAlignmentFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                }
                // The inspection checklist is handled on its own, so it can be shown without the
                // setup checklist and the other way round.
                if (jointElectrofusion.getInspectionChecklistFlag() != null &&
                        jointElectrofusion.getInspectionChecklistFlag() == 1) {
                    reportEfInspectionChecklistLayout.setVisibility(View.VISIBLE);
                    rEfPostAssemblyMarked.setText(
                            jointElectrofusion.getAssemblyMarkedFlag() != null && jointElectrofusion.getAssemblyMarkedFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPostAssemblyTrue.setText(
                            jointElectrofusion.getAssemblyTrueFlag() != null && jointElectrofusion.getAssemblyTrueFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPostAssemblyUnmoved.setText(
                            jointElectrofusion.getAssemblyUnmovedFlag() != null && jointElectrofusion.getAssemblyUnmovedFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPostIndicatorPins.setText(
                            jointElectrofusion.getIndicatorPinsFlag() != null && jointElectrofusion.getIndicatorPinsFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                    rEfPostMolten.setText(
                            jointElectrofusion.getMoltenFlag() != null && jointElectrofusion.getMoltenFlag() == 1 ?
                                    getString(R.string.yes) : getString(R.string.no));
                }
            }

            // The verification section appears only when verification is required, and
            // setupVerificationRow fills its name, required and verified text.
            if (jointReport.getVerifyReqdFlag() != null && jointReport.getVerifyReqdFlag() == 1) {
                reportVerificationLayout.setVisibility(View.VISIBLE);
                setupVerificationRow();
            } else {
                reportVerificationLayout.setVisibility(View.GONE);
            }

            // Exactly one of the four branches below runs, and each sets the visibility of all the
            // type-specific layouts it cares about.
            if(isPressureTest) {
                // A pressure test hides every fusion section and shows the pressure-test job
                // layout instead.
                reportFusionJobLayout.setVisibility(View.GONE);
                reportFusionMachineLayout.setVisibility(View.GONE);
                reportFusionPressuresLayout.setVisibility(View.GONE);
                reportFusionTypeLayout.setVisibility(View.GONE);
                reportHeaterLayout.setVisibility(View.GONE);

                reportPtestJobLayout.setVisibility(View.VISIBLE);

                // Its fields are read without a null check, so a PTEST report needs a matching
                // pressure-test record.
                JointPressureTest jointPressureTest = JointPressureTestService.findByJointId(jointReportId);

                // read the pressure test report data here
                rPtestSpec.setText(jointPressureTest.getPtestSpecDesc());
                rPtestMedium.setText(jointPressureTest.getMediumDesc());
                // Number, time, job name and abort flag come from the joint report itself, with
                // the same fallbacks as the fusion header.
                rPtestNumber.setText(jointReport.getJointNumber() != null ?
                        jointReport.getJointNumber().toString() : "0");
                rPtestTime.setText(dateFormat.format(jointReport.getCreateTime()));
                rPtestName.setText(jointReport.getJobName());
                rPtestInstallerName.setText(jointPressureTest.getInstaller());
                rPtestInstallerNames.setText(jointPressureTest.getInstallers());
                rAbortedPtest.setText(jointReport.getAbortFlag() != null && jointReport.getAbortFlag() == 1 ?
                        getString(R.string.yes) : getString(R.string.no));
                rPtestBuilding.setText(jointPressureTest.getBuildingName());
                rPtestAddress.setText(jointPressureTest.getAddress1());
                rPtestCity.setText(jointPressureTest.getCity());
                rPtestState.setText(jointPressureTest.getState());
                rPtestZip.setText(jointPressureTest.getZipcode());
                rPtestOwner.setText(jointPressureTest.getOwnerName());
                rPtestFloors.setText(jointPressureTest.getFloors());
                rPtestType.setText(jointPressureTest.getProjectType());
                rPtestApplication.setText(jointPressureTest.getApplications());
                // System pressure is stored in psi and system temperature in F; both are converted
                // to the report's units.
                rPtestSysPressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                        jointPressureTest.getSysPsi()));
                rPtestSysTemp.setText(UnitConversion.formatTemp("F", tempUnit,
                        jointPressureTest.getSysTempF()));
                // Copper and recirculation show yes only for a stored value of exactly 1.
                rPtestCopper.setText(jointPressureTest.getHasCopper() != null && jointPressureTest.getHasCopper() == 1 ?
                        getString(R.string.yes) : getString(R.string.no));
                rPtestRecirc.setText(jointPressureTest.getHasDomRecirc() != null && jointPressureTest.getHasDomRecirc() == 1 ?
                        getString(R.string.yes) : getString(R.string.no));

            } else if (isElectrofusion) {
                // Electrofusion shows the job, machine and fusion-type sections but hides the
                // pressure specification table, the fusion pressures, the heater section and the
                // machine-only rows.
                reportFusionJobLayout.setVisibility(View.VISIBLE);
                reportFusionMachineLayout.setVisibility(View.VISIBLE);
                reportFusionTypeLayout.setVisibility(View.VISIBLE);
                rSpecificationPressuresTableLayout.setVisibility(View.GONE);
                inDitchRow.setVisibility(View.GONE);

                pistonAreaRow.setVisibility(View.GONE);
                vehicleSerialRow.setVisibility(View.GONE);
                carriageSerialRow.setVisibility(View.GONE);
                numDataPointsRow.setVisibility(View.GONE);
                maxPressureRow.setVisibility(View.GONE);
                reportFusionPressuresLayout.setVisibility(View.GONE);
                reportHeaterLayout.setVisibility(View.GONE);
                reportPtestJobLayout.setVisibility(View.GONE);

            } else if (isManualFusion) {
                // Manual fusion keeps the heater section and in-ditch row but hides the pressure
                // specification and machine-only rows, since a manual joint has no piston area.
                reportFusionJobLayout.setVisibility(View.VISIBLE);
                reportFusionMachineLayout.setVisibility(View.VISIBLE);
                reportFusionTypeLayout.setVisibility(View.VISIBLE);
                inDitchRow.setVisibility(View.VISIBLE);
                reportHeaterLayout.setVisibility(View.VISIBLE);

                rSpecificationPressuresTableLayout.setVisibility(View.GONE);
                pistonAreaRow.setVisibility(View.GONE);
                vehicleSerialRow.setVisibility(View.GONE);
                carriageSerialRow.setVisibility(View.GONE);
                numDataPointsRow.setVisibility(View.GONE);
                maxPressureRow.setVisibility(View.GONE);

                reportFusionPressuresLayout.setVisibility(View.GONE);
                reportPtestJobLayout.setVisibility(View.GONE);

            } else {
                // Machine fusion shows every fusion section. This branch is also reached when the
                // process type is neither PTEST nor FUSION.
                reportFusionJobLayout.setVisibility(View.VISIBLE);
                reportFusionMachineLayout.setVisibility(View.VISIBLE);
                reportFusionPressuresLayout.setVisibility(View.VISIBLE);
                reportFusionTypeLayout.setVisibility(View.VISIBLE);
                reportHeaterLayout.setVisibility(View.VISIBLE);

                reportPtestJobLayout.setVisibility(View.GONE);
            }

            // show ambient temperature
            rAmbientTemperature.setText(UnitConversion.formatTemp("F", tempUnit,
                    jointReport.getAmbientTempF()));
            // Weather and site values are filled for every report type, with temperatures
            // converted from F to the report's unit.
            rPipeTemperature.setText(UnitConversion.formatTemp("F", tempUnit,
                    jointReport.getAmbientPipeTempF()));
            // The weather and wind text come from the stored conditions, worded in the joint's
            // language.
            rWeatherConditions.setText(WeatherDetails.getWeatherText(jointReport.getWeatherConditions(),
                    jointReport.getJointLanguage()));
            rWindText.setText(WeatherDetails.getWindYesNo(jointReport.getWeatherConditions(),
                    jointReport.getJointLanguage()));
            // A null shelter type shows the none text; the yes/no flags below show yes only for a
            // value of exactly 1.
            rShelterText.setText(jointReport.getShelterType() != null ?
                    jointReport.getShelterType() : getString(R.string.none));
            rInDitchText.setText(jointReport.getInDitchKitFlag() != null && jointReport.getInDitchKitFlag() == 1 ?
                    getString(R.string.yes) : getString(R.string.no));
            rTieInText.setText(jointReport.getTieInFlag() != null && jointReport.getTieInFlag() == 1 ?
                    getString(R.string.yes) : getString(R.string.no));
            rDummyJointText.setText(jointReport.getDummyJointFlag() != null && jointReport.getDummyJointFlag() == 1 ?
                    getString(R.string.yes) : getString(R.string.no));
            rReducedCoolingText.setText(jointReport.getReducedCoolingFlag() != null && jointReport.getReducedCoolingFlag() == 1 ?
                    getString(R.string.yes) : getString(R.string.no));
            rPiggedText.setText(jointReport.getPiggedFlag() != null && jointReport.getPiggedFlag() == 1 ?
                    getString(R.string.yes) : getString(R.string.no));
            rShavingsText.setText(jointReport.getShavingsFlag() != null && jointReport.getShavingsFlag() == 1 ?
                    getString(R.string.yes) : getString(R.string.no));
            rAlignmentText.setText(jointReport.getAlignmentFlag() != null && jointReport.getAlignmentFlag() == 1 ?
                    getString(R.string.yes) : getString(R.string.no));

            // Populate the fusion type and specification information
            if (isFusionType || isElectrofusion) {
                // Read the fusion type and spec records, and use their descriptions for display.
                FusionType fusionType = null;
                if (ScUtils.isNonBlank(jointReport.getFusionType())) {
                    // Only a non-blank fusion type name is looked up, and the field keeps its
                    // layout text when no type is found.
                    fusionType = FusionTypeService.findByName(jointReport.getFusionType());
                }
                if (fusionType != null) {
                    rFusionType.setText(fusionType.getDescription());
                }
                // The same stored specification name is looked up as a fusion specification and,
                // for electrofusion, as an EF specification; a fusion specification match wins
                // because it is tested first.
                FusionSpecification fusionSpecification =
                        FusionSpecificationService.findByName(jointReport.getFusionSpecification());
                EfSpecification efSpecification = null;
                if (isElectrofusion) {
                    efSpecification = EfSpecificationService.findByName(jointReport.getFusionSpecification());
                }
                if (fusionSpecification != null) {
                    rSpecification.setText(fusionSpecification.getDescription());
                    // Use the spec name to hide the parameters that aren't shown.
                    if (fusionSpecification.getSpecName().startsWith("BUTT_ASTM_F2620") ||
                            fusionSpecification.getSpecName().startsWith("BUTT_ASTM_F3372")) {
                        // Specification names starting with BUTT_ASTM_F2620 or BUTT_ASTM_F3372
                        // hide only the cool Ifp row; other names keep it.
                        rCoolRow.setVisibility(View.GONE);
                    } else if (fusionSpecification.getSpecName().equals("OTHER")) {
                        // The OTHER specification hides the whole parameter table.
                        rSpecificationParametersTableLayout.setVisibility(View.GONE);
                    } else if (fusionSpecification.getSpecName().equals("UGSI")) {
                        // UGSI removes the soak rows, the cool Ifp row, and the bead size and
                        // heat-soak specification rows.
                        rSoakRow.setVisibility(View.GONE);
                        rSoakSpecRow.setVisibility(View.GONE);
                        rCoolRow.setVisibility(View.GONE);
                        rBeadSizeSpecRow.setVisibility(View.GONE);
                        rHeatSoakSpecRow.setVisibility(View.GONE);
                        // INVISIBLE rather than GONE keeps the space of the Ifp column, so the
                        // gauge values stay in their table columns.
                        rInterfacialLabel.setVisibility(View.INVISIBLE);
                        rBeadIfp.setVisibility(View.INVISIBLE);
                        rSoakIfp.setVisibility(View.INVISIBLE);
                        rFuseIfp.setVisibility(View.INVISIBLE);
                        rCoolIfp.setVisibility(View.INVISIBLE);
                        // UGSI relabels the bead rows as heat; the fuse time label set here can be
                        // overwritten by the fuse and cool label rules further down.
                        rBeadLabel.setText(R.string.heat);
                        rBeadSpecLabel.setText(R.string.heat);
                        rFuseTimeLabel.setText(R.string.fuse_cool_time);

                        rJobNameLabel.setText(R.string.project_name);

                        // Weather is already visible by default; UGSI adds its own traceability
                        // block and the rows that the defaults hid.
                        reportWeatherLayout.setVisibility(View.VISIBLE);
                        reportTraceabilityLayoutUgsi.setVisibility(View.VISIBLE);
                        traceabilityLabel.setText(getString(R.string.production_data));

                        debeadingRow.setVisibility(View.VISIBLE);
                        intermediateFusionRow.setVisibility(View.VISIBLE);
                        finalPipeTemperatureRow.setVisibility(View.VISIBLE);
                        rFacingPressureRow.setVisibility(View.VISIBLE);
                        projectNumberRow.setVisibility(View.VISIBLE);
                        pullNumberRow.setVisibility(View.VISIBLE);
                        jobsiteRow.setVisibility(View.VISIBLE);

                        // Final pipe temperature, like the other UGSI values, is filled only for
                        // this specification.
                        rFinalPipeTemperature.setText(
                                UnitConversion.formatTemp("F", tempUnit, jointReport.getFinalPipeTempF()));
                        rInternalDebeadingRequired.setText(getString(
                                jointReport.getDebeadRequiredFlag() != null && jointReport.getDebeadRequiredFlag() == 1 ?
                                        R.string.yes : R.string.no));
                        rIntermediateFusion.setText(getString(
                                jointReport.getIntermediateFusionFlag() != null && jointReport.getIntermediateFusionFlag() == 1 ?
                                        R.string.yes : R.string.no));
                        rFacingPressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                                jointReport.getFacingPressurePsi()));

                        if (jointPipeSize != null) {
                            rLeftLotUgs.setText(jointPipeSize.getMfgLotCode());
                            rLeftProdDateUgs.setText(jointPipeSize.getJulianProductionDate());
                            rLeftProdTimeUgs.setText(jointPipeSize.getProductionTime());
                            // A pipe length is shown only when it is positive, with at most two
                            // decimals; for example 40.125 shows as 40.12 under the default
                            // half-even rounding, while 0 or null shows empty text.
                            if (jointPipeSize.getPipeLengthInFeet() != null && jointPipeSize.getPipeLengthInFeet() > 0.0) {
                                DecimalFormat myFormatter = new DecimalFormat("######.##");
                                rLeftPipeLengthUgs.setText(myFormatter.format(jointPipeSize.getPipeLengthInFeet()));
                            } else {
                                rLeftPipeLengthUgs.setText("");
                            }
                        }
                        // The secondary pipe fills the right-hand UGSI values in the same way as
                        // the primary pipe fills the left.
                        if (jointSecondaryPipeSize != null) {
                            rRightLotUgs.setText(jointSecondaryPipeSize.getMfgLotCode());
                            rRightProdDateUgs.setText(jointSecondaryPipeSize.getJulianProductionDate());
                            rRightProdTimeUgs.setText(jointSecondaryPipeSize.getProductionTime());
                            if (jointSecondaryPipeSize.getPipeLengthInFeet() != null && jointSecondaryPipeSize.getPipeLengthInFeet() > 0.0) {
                                DecimalFormat myFormatter = new DecimalFormat("######.##");
                                rRightPipeLengthUgs.setText(myFormatter.format(jointSecondaryPipeSize.getPipeLengthInFeet()));
                            } else {
                                rRightPipeLengthUgs.setText("");
                            }
                        }
                        // Null project and pull numbers display as 0.
                        rProjectNumber.setText(jointReport.getProjectNumber() != null ?
                                jointReport.getProjectNumber().toString() : "0");
                        rPullNumber.setText(jointReport.getPullNumber() != null ?
                                jointReport.getPullNumber().toString() : "0");
                        rJobsiteName.setText(jointReport.getJobsiteName());
                    }

                    // Show the spec-specific rows
                    if (fusionSpecification.isUKSpecification()) {
                        // These two rows are hidden by default on each resume and reopened here
                        // only when the specification reports that it applies.
                        dummyJointRow.setVisibility(View.VISIBLE);
                    }
                    if (fusionSpecification.isASTMWithoutOC()) {
                        reducedCoolingRow.setVisibility(View.VISIBLE);
                    }

                } else if (efSpecification != null) {
                    // An EF specification shows its description and hides the parameter table,
                    // because electrofusion has none of those parameters.
                    rSpecification.setText(efSpecification.getDescription());
                    rSpecificationParametersTableLayout.setVisibility(View.GONE);
                }

                // show heater temperatures; UGSI uses a different column order
                if (fusionSpecification != null && fusionSpecification.getSpecName().equals("UGSI")) {
                    // For UGSI the columns are reordered: column 1 shows stored A2 and B2, column
                    // 2 shows A4 and B4, column 3 shows A1 and B1, and column 4 shows A3 and B3.
                    // The source and target units are both tempUnit, so the values are formatted
                    // without conversion.
                    rTempA1.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempA2()));
                    rTempA2.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempA4()));
                    rTempA3.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempA1()));
                    rTempA4.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempA3()));
                    rTempB1.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempB2()));
                    rTempB2.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempB4()));
                    rTempB3.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempB1()));
                    rTempB4.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempB3()));
                    // UGSI replaces the four column headers with its own header strings.
                    rTempHeader1.setText(getString(R.string._3));
                    rTempHeader2.setText(getString(R.string._6));
                    rTempHeader3.setText(getString(R.string._9));
                    rTempHeader4.setText(getString(R.string._12));
                } else {
                    // Other specifications show the temperatures in stored order, and the headers
                    // keep their layout text.
                    rTempA1.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempA1()));
                    rTempA2.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempA2()));
                    rTempA3.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempA3()));
                    rTempA4.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempA4()));
                    rTempB1.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempB1()));
                    rTempB2.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempB2()));
                    rTempB3.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempB3()));
                    rTempB4.setText(UnitConversion.formatTemp(tempUnit, tempUnit, jointReport.getTempB4()));

                    // Each pipe with traceability entered opens its own sub-table and the shared
                    // outer layout; UGSI skips this because it uses its own traceability block.
                    if (jointPipeSize != null && jointPipeSize.getTraceabilityEntered()) {
                        reportTraceabilityLayout.setVisibility(View.VISIBLE);
                        rFirstTraceabilityLayout.setVisibility(View.VISIBLE);
                        rLeftMfg.setText(jointPipeSize.getCompManufacturer());
                        rLeftLot.setText(jointPipeSize.getMfgLotCode());
                        rLeftProdDate.setText(jointPipeSize.getYmdProductionDate());
                    }
                    if (jointSecondaryPipeSize != null && jointSecondaryPipeSize.getTraceabilityEntered()) {
                        reportTraceabilityLayout.setVisibility(View.VISIBLE);
                        rSecondTraceabilityLayout.setVisibility(View.VISIBLE);
                        rRightMfg.setText(jointSecondaryPipeSize.getCompManufacturer());
                        rRightLot.setText(jointSecondaryPipeSize.getMfgLotCode());
                        rRightProdDate.setText(jointSecondaryPipeSize.getYmdProductionDate());
                    }
                    if (jointInnerPipeSize != null && jointInnerPipeSize.getTraceabilityEntered()) {
                        reportTraceabilityLayout.setVisibility(View.VISIBLE);
                        rInnerTraceabilityLayout.setVisibility(View.VISIBLE);
                        rInnerMfg.setText(jointInnerPipeSize.getCompManufacturer());
                        rInnerLot.setText(jointInnerPipeSize.getMfgLotCode());
                        rInnerProdDate.setText(jointInnerPipeSize.getYmdProductionDate());
                    }
                }

                // Recommended bead size and times come as ready-formatted text and are filled for
                // electrofusion as well.
                rBeadSize.setText(jointReport.getRecBeadSize());
                rSoakTime.setText(jointReport.getRecSoakTimeFormatted());
                rFuseTime.setText(jointReport.getRecFuseTimeFormatted());
                rCoolTime.setText(jointReport.getRecCoolTimeFormatted());
                rOpenCloseTime.setText(jointReport.getRecOpenCloseTimeFormatted());

                // See which fuse and cool parameters we have.
                // Electrofusion displays no pressures at all, so its fuse and cool rows are hidden.
                boolean displayFuse = false;
                boolean displayCool = false;
                // Fuse and cool specification rows need a positive maximum pressure. intValue
                // truncates, so a maximum of 0.7 psi counts as absent, and electrofusion always
                // leaves both false.
                if (!isElectrofusion) {
                    displayFuse = jointReport.getMaxFusePressurePSI() != null && jointReport.getMaxFusePressurePSI().intValue() > 0;
                    displayCool = jointReport.getMaxCoolPressurePSI() != null && jointReport.getMaxCoolPressurePSI().intValue() > 0;
                }

                // A false presence flag removes both the specification row and the time row for
                // that stage.
                rFuseSpecRow.setVisibility(displayFuse ? View.VISIBLE : View.GONE);
                rFuseTimeRow.setVisibility(displayFuse ? View.VISIBLE : View.GONE);
                rCoolSpecRow.setVisibility(displayCool ? View.VISIBLE : View.GONE);
                rCoolTimeRow.setVisibility(displayCool ? View.VISIBLE : View.GONE);
                // The same single-row labeling rule as the Ifp rows applies, now to the
                // specification and time labels. For example, fuse 60 with cool 0 shows only the
                // fuse rows, labeled fuse/cool and fuse/cool time.
                if ((displayFuse && !displayCool) ||
                        (!displayFuse && displayCool)) {
                    rFuseSpecLabel.setText(R.string.fuse_cool);
                    rCoolSpecLabel.setText(R.string.fuse_cool);
                    rFuseTimeLabel.setText(R.string.fuse_cool_time);
                    rCoolTimeLabel.setText(R.string.fuse_cool_time);
                } else {
                    // With both present each row gets its own label and time label, and with
                    // neither present all four rows are hidden.
                    if (displayFuse) {
                        rFuseSpecLabel.setText(R.string.fuse);
                        rFuseTimeLabel.setText(R.string.fuse_time);
                    }
                    if (displayCool) {
                        rCoolSpecLabel.setText(R.string.cool);
                        rCoolTimeLabel.setText(R.string.cool_time);
                    }
                }

                if (!isElectrofusion) {
                    // Every stored min and max pressure is in psi and is converted to the report's
                    // pressure unit.
                    rMinBeadPressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                            jointReport.getMinBeadPressurePSI()));
                    rMaxBeadPressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                            jointReport.getMaxBeadPressurePSI()));
                    rMinSoakPressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                            jointReport.getMinSoakPressurePSI()));
                    rMaxSoakPressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                            jointReport.getMaxSoakPressurePSI()));

                    rMinFusePressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                            jointReport.getMinFusePressurePSI()));
                    rMaxFusePressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                            jointReport.getMaxFusePressurePSI()));

                    rMinCoolPressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                            jointReport.getMinCoolPressurePSI()));
                    rMaxCoolPressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                            jointReport.getMaxCoolPressurePSI()));

                    // hide temperatures when not used (Heaters)
                    if (fusionSpecification == null || !fusionSpecification.getSpecName().equals("UGSI")) {
                        // Trailing heater columns are hidden by count: 2 heaters hide columns 3
                        // and 4, and 1 heater also hides column 2. UGSI always shows all four, and
                        // this check does not run for electrofusion.
                        if (jointReport.getNumHeaterTemperatures() < 4) {
                            rTempHeader4.setVisibility(View.GONE);
                            rTempA4.setVisibility(View.GONE);
                            rTempB4.setVisibility(View.GONE);
                        }
                        if (jointReport.getNumHeaterTemperatures() < 3) {
                            rTempHeader3.setVisibility(View.GONE);
                            rTempA3.setVisibility(View.GONE);
                            rTempB3.setVisibility(View.GONE);
                        }
                        if (jointReport.getNumHeaterTemperatures() < 2) {
                            rTempHeader2.setVisibility(View.GONE);
                            rTempA2.setVisibility(View.GONE);
                            rTempB2.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Fill the extended job info if any is present
            if (ScUtils.isNonBlank(jointReport.getWeldName()) || ScUtils.isNonBlank(jointReport.getProcedureName()) ||
                    ScUtils.isNonBlank(jointReport.getVariationName()) || ScUtils.isNonBlank(jointReport.getAreaName()) ||
                    ScUtils.isNonBlank(jointReport.getPyrometerSerial())) {
                // Filled under the same five-field test that decided whether the extended job
                // layout is visible.
                rWeldName.setText(jointReport.getWeldName());
                rProcedureName.setText(jointReport.getProcedureName());
                rVariationName.setText(jointReport.getVariationName());
                rAreaName.setText(jointReport.getAreaName());
                rPyrometerSerial.setText(jointReport.getPyrometerSerial());
            }

            // Electrofusion shows the EF unit instead of the sensor
            if (!isElectrofusion) {
                // Hide EF rows
                efSerialRow.setVisibility(View.GONE);
                // EF rows are hidden again here and the sensor rows are shown, so the rows are
                // right on every resume.
                efCalibrationRow.setVisibility(View.GONE);
                sensorSerialRow.setVisibility(View.VISIBLE);
                sensorFirmwareRow.setVisibility(View.VISIBLE);
                sensorCalibrationRow.setVisibility(View.VISIBLE);

                // Sensor details, the plot-point count and the absolute maximum pressure are shown
                // only for non-electrofusion reports.
                rSensorSerial.setText(jointReport.getSensorSerialNumber());
                rSensorFirmwareVersion.setText(jointReport.getFirmwareVersion());
                rSensorCalibrationDate.setText(jointReport.getSensorCalibrationDate());

                // A null plot-point count displays as 0.
                rDataPoints.setText(jointReport.getNumberOfPlotPoints() != null
                        ? jointReport.getNumberOfPlotPoints().toString() : "0");
                rMaxPressure.setText(UnitConversion.formatPressureWithUnits("psi", pressureUnit,
                        jointReport.getAbsoluteMaxPressurePsi()));
            } else {
                // Hide sensor rows
                sensorSerialRow.setVisibility(View.GONE);
                // Electrofusion swaps the sensor rows for the EF unit rows.
                sensorFirmwareRow.setVisibility(View.GONE);
                sensorCalibrationRow.setVisibility(View.GONE);

                // Show and populate EF rows
                efSerialRow.setVisibility(View.VISIBLE);
                efCalibrationRow.setVisibility(View.VISIBLE);
                // isElectrofusion is set only when an electrofusion record was found, so the
                // record is non-null here.
                rEfSerial.setText(jointElectrofusion.getSerialNumber());
                rEfCalibrationDate.setText(jointElectrofusion.getCalDate());
            }
            // Logger, software and total time details are filled for every report type.
            rDlSerial.setText(jointReport.getComputerSerialNumber());
            rSoftwareVersion.setText(jointReport.getSoftwareVersion());
            rSoftwareProduct.setText(jointReport.getSoftwareProductName());
            rTotalTime.setText(jointReport.getMaxTimeFormatted());
        }
    }

    /**
     * Fills the verification section from the in-memory report; it is called from onResume when
     * verification is required and from onClick after each toggle. The verified text changes only
     * when verification is required, and any flag above zero shows yes, so a pending edit of 2
     * already reads yes before it is saved.
     */
    private void setupVerificationRow() {
        rOperatorVerifyName.setText(jointReport.getOperatorName());
        rVerifyReqdText.setText(jointReport.getVerifyReqdFlag() != null && jointReport.getVerifyReqdFlag() == 1 ?
                getString(R.string.yes) : getString(R.string.no));
        if (jointReport.getVerifyReqdFlag() != null && jointReport.getVerifyReqdFlag() == 1) {
            if (jointReport.getVerifiedFlag() != null && jointReport.getVerifiedFlag() > 0) {
                rVerifiedText.setText(getString(R.string.yes));
            } else {
                rVerifiedText.setText(getString(R.string.no));
            }
        }
    }

    /**
     * Forwards the uri to the host listener only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Releases both adapters' cursors before the view goes away; the adapters stay in their
     * fields, and onResume releases and replaces them again.
     */
    @Override
    public void onDestroyView() {
        if (jointNoteCursorAdapter != null)
            jointNoteCursorAdapter.changeCursor(null);
        if (jointCoordinateCursorAdapter != null)
            jointCoordinateCursorAdapter.changeCursor(null);
        super.onDestroyView();
    }

    /**
     * Calls super first, then requires the context to implement OnFragmentInteractionListener; any
     * other host makes attach fail with a RuntimeException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Runs only when a pending edit of 2 or -2 is present; flags of 0 and 1 came from the database
     * and need no write.
     */
    @Override
    public void onDetach() {
        // Don't send the verify flag every time we enter this screen!
        // So, we use values -2 & 2 to convey an edit, and 0 & 1 to convey a normal
        // value from the database.  We strip off the edit value here, and only
        // mark the report for a Vault resend when it differs from the database.
        if (jointReport != null && jointReport.getVerifiedFlag() != null &&
                (jointReport.getVerifiedFlag() == 2 || jointReport.getVerifiedFlag() == -2)) {
            // read the DB to see if the box was really changed
            JointReport checkJr = JointReportService.findById(jointReport.getId());
            // If the report row is no longer found, the pending flag is left as it is and nothing
            // is saved.
            if (checkJr != null) {
                // strip off the edit flag
                if (jointReport.getVerifiedFlag() == 2) {
                    // The edit marker is mapped back to a stored value: 2 becomes 1 and -2 becomes
                    // 0.
                    jointReport.setVerifiedFlag(1);
                } else {
                    jointReport.setVerifiedFlag(0);
                }
                // check the final values against the database, and upload if they differ
                boolean changedVerification = true;
                // Integer equals compares the values, so a null stored flag always counts as
                // changed. For example, stored 1 and pending -2 strip to 0, which differs, so the
                // report is flagged for Vault resend and saved.
                if (jointReport.getVerifiedFlag().equals(checkJr.getVerifiedFlag()))
                    changedVerification = false;
                if (changedVerification) {
                    // mark the report for resend to the Vault
                    jointReport.setResendVaultFlag(1);

                    // Write back to the DB here, only if we actually changed checkbox contents
                    JointReportService.save(jointReport);
                }
            }
        }
        // Calls super before clearing the listener reference.
        super.onDetach();
        mListener = null;
    }

    /**
     * Handles both buttons, which share this fragment as their listener, and tells them apart by
     * comparing view ids.
     */
    @Override
    public void onClick(View v) {
        // Starts the log activity, passing the report id under the same key used for the fragment
        // arguments.
        if (v.getId() == vaultLogButton.getId()) {
            // open the Vault log activity
            Intent vaultLogIntent = new Intent(getContext(), JointReportLogActivity.class);
            vaultLogIntent.setAction(Intent.ACTION_VIEW);
            vaultLogIntent.putExtra(ARG_JOINT_REPORT_ID, jointReportId);
            startActivity(vaultLogIntent);
        } else if (v.getId() == verifyButton.getId()) {
            // toggle on/off to show verification
            verifyButton.setSelected(!verifyButton.isSelected());
            // The selected state is flipped and mirrored into the checked state, and the new value
            // is compared with the report's current flag.
            verifyButton.setChecked(verifyButton.isSelected());

            // tag the report so the verified flag can be sent to the Vault cloud, but only if it changed
            boolean originalFlag = (jointReport.getVerifiedFlag() != null && jointReport.getVerifiedFlag() > 0);
            // check to see if we've been selected and the original field was not, or the reverse
            boolean changedVerification = (verifyButton.isSelected() && !originalFlag) ||
                    (!verifyButton.isSelected() && originalFlag);

            // Only bother with the change if we differ from the database
            if (changedVerification) {
                // keep the edit in memory; onDetach resolves it
                if (verifyButton.isSelected())
                    jointReport.setVerifiedFlag(2);  // edited to YES
                else
                    jointReport.setVerifiedFlag(-2); // edited to NO
            }
            // Refreshes the verified text so it shows the pending choice at once.
            setupVerificationRow();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
