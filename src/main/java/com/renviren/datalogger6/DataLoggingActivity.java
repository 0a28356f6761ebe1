/*
 * Logs one joint from start to save: a handler on the main looper runs sampleTask every 250 ms,
 * and each pass records a pressure sample, refreshes the live readings, and checks the Highland
 * welder state. The run ends in one of four ways: the stop button, a carriage abort, the carriage
 * reaching drag request, or the Highland weld's upload folder appearing. All four go through
 * endLogging, which acts only once because loggingEnded latches. saveJoint writes the JointReport
 * first to get its id, then the child rows keyed by that id, and advances the joint or pressure
 * test counter last. The sample lists, step times, aborted flag and welder start time are fields
 * shared between the sampling pass and the save.
 */
package com.renviren.datalogger6;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.ble.EfProcessorState;
import com.renviren.datalogger6.ble.EfProcessorUserState;
import com.renviren.datalogger6.ble.HighlandEfProcessor;
import com.renviren.datalogger6.ble.HighlandUtils;
import com.renviren.datalogger6.ble.MyBluetoothManager;
import com.renviren.datalogger6.genx.CarriageState;
import com.renviren.datalogger6.genx.CarriageSubState;
import com.renviren.datalogger6.genx.VehicleState;
import com.renviren.datalogger6.model.MiterDetails;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.WeatherDetails;
import com.renviren.datalogger6.model.data.dao.EfSpecification;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.FusionSpecification;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.dao.JointEfFitting;
import com.renviren.datalogger6.model.data.dao.JointEfTrace;
import com.renviren.datalogger6.model.data.dao.JointElectrofusion;
import com.renviren.datalogger6.model.data.dao.JointFitting;
import com.renviren.datalogger6.model.data.dao.JointInnerPipeSize;
import com.renviren.datalogger6.model.data.dao.JointIseries;
import com.renviren.datalogger6.model.data.dao.JointMachine;
import com.renviren.datalogger6.model.data.dao.JointOperator;
import com.renviren.datalogger6.model.data.dao.JointPipeSize;
import com.renviren.datalogger6.model.data.dao.JointPressureTest;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.dao.JointSecondaryPipeSize;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.model.data.dao.PtestMedium;
import com.renviren.datalogger6.model.data.dao.PtestSpecification;
import com.renviren.datalogger6.model.data.service.JointEfFittingService;
import com.renviren.datalogger6.model.data.service.JointEfTraceService;
import com.renviren.datalogger6.model.data.service.JointEfWeldDataPointService;
import com.renviren.datalogger6.model.data.service.JointEfWeldLogService;
import com.renviren.datalogger6.model.data.service.JointElectrofusionService;
import com.renviren.datalogger6.model.data.service.JointFittingService;
import com.renviren.datalogger6.model.data.service.JointInnerPipeSizeService;
import com.renviren.datalogger6.model.data.service.JointIseriesService;
import com.renviren.datalogger6.model.data.service.JointMachineService;
import com.renviren.datalogger6.model.data.service.JointOperatorService;
import com.renviren.datalogger6.model.data.service.JointPipeSizeService;
import com.renviren.datalogger6.model.data.service.JointPressureTestService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.JointSecondaryPipeSizeService;
import com.renviren.datalogger6.model.data.service.JointSetupPhotoService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.FusionCalc;
import com.renviren.datalogger6.util.LocaleUtils;
import com.renviren.datalogger6.util.PressureUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The screen on which a joint is logged. While the fusion, weld or pressure test runs it shows the
 * live machine state and records the pressure over time. When the run ends it saves the joint
 * report with its joint rows from what the earlier screens stored, advances the joint number and
 * moves on to the joint notes.
 */
public class DataLoggingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DataLoggingActivity.class.getSimpleName();

    /**
     * Time between two pressure samples, in ms.
     */
    private static final int SAMPLE_INTERVAL = 250;

    /**
     * Looked up in onCreateInternal after setContentView and refreshed by updateUi and
     * updateEfState on each sampling pass.
     */
    private TextView statusValue = null;
    private TextView elapsedTimeValue = null;
    private TextView pressureValue = null;
    private TextView heaterTemperatureValue = null;

    /**
     * Bound to the main looper so sampleTask, and the view updates it makes, run on the main
     * thread, as Android requires for views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Wall clock time of the start, stored as the report's create time.
     */
    private long createTime = 0;
    /**
     * Time base of the samples and step times; every stored time is ms after this.
     */
    private long startTime = 0;

    /**
     * Parallel lists: secondsArray holds the ms after the start, pressureArray the psi read then.
     */
    private final ArrayList<Integer> secondsArray = new ArrayList<>();
    private final ArrayList<Integer> pressureArray = new ArrayList<>();
    /**
     * Highest rounded psi seen across all samples. It starts at 0, so a run whose readings are all
     * negative, or that takes no samples (electrofusion), saves 0.
     */
    private int maxPressurePsi = 0;

    /**
     * Step times in ms after the start, taken the first time the carriage records the step. They
     * stay null when the step is never seen.
     */
    private Long beadStartTime = null;
    private Long soakStartTime = null;
    private Long shiftStartTime = null;
    private Long shiftCloseStartTime = null;
    private Long shiftEndTime = null;
    private Long fuseStartTime = null;
    private Long coolStartTime = null;

    /**
     * Set by a carriage abort substate or a Highland WELD_ERROR. endLogging reads it to drop or
     * keep the joint, and saveJoint stores it as the abort flag.
     */
    private boolean aborted = false;
    /**
     * One-way latch set by endLogging. Once true, sampling stops, both update methods return
     * early, and a second end request cannot save the joint twice.
     */
    private boolean loggingEnded = false;

    /**
     * Welder start time of the Highland weld; it names the weld's upload folder.
     */
    private int welderReportedStartTime = 0;

    /**
     * Prints the rounded heater temperature as a bare whole number with no grouping; for example
     * 425.6 rounds to 426 and prints as "426".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("####");

    /**
     * Runs sample, then UI, then welder state, in that order. updateUi or updateEfState may end
     * the run, so the re-post is checked again afterwards. Each pass re-posts 250 ms after it
     * finishes, so the real spacing is a little more than SAMPLE_INTERVAL; the recorded ms values
     * hold the true times.
     */
    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            // Covers a pass that was already queued when the run ended.
            if (loggingEnded) {
                return;
            }
            addSample();
            updateUi();
            updateEfState();
            // Not re-posting here is what stops the loop after an end inside this same pass.
            if (!loggingEnded) {
                handler.postDelayed(this, SAMPLE_INTERVAL);
            }
        }
    };

    /**
     * The pressure is stored as JSON in this field order, which the report pager reads back.
     */
    private static class PressureData {
        /**
         * Gson writes the field names as JSON keys, so renaming either field changes the stored
         * JSON that is read back.
         */
        ArrayList<Integer> pressureArray;
        ArrayList<Integer> secondsArray;
    }

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(R.layout.activity_data_logging);

        titleView.setText(R.string.datalog_title);
        // A pressure test is checked first, so its subtitle wins over the electrofusion one if
        // both flags are set.
        if (isPressureTest) {
            subtitleView.setText(R.string.datalog_logging_pressure_test);
        } else if (isElectrofusion) {
            subtitleView.setText(R.string.datalog_logging_weld);
        } else {
            subtitleView.setText(R.string.datalog_logging_fusion);
        }

        // There is no way back while logging; stop ends the run.
        buttonLeft.setText("");
        buttonLeft.setVisibility(View.GONE);
        buttonRight.setText(R.string.datalog_stop);
        buttonRight.setVisibility(View.VISIBLE);
        // Only the right button is wired to this screen's onClick; the left one is hidden.
        buttonRight.setOnClickListener(this);

        statusValue = (TextView) findViewById(R.id.statusValue);
        elapsedTimeValue = (TextView) findViewById(R.id.elapsedTimeValue);
        pressureValue = (TextView) findViewById(R.id.pressureValue);
        heaterTemperatureValue = (TextView) findViewById(R.id.heaterTemperatureValue);

        // Cleared so no layout placeholder shows before the first pass fills these in; a row whose
        // source never reports stays blank.
        statusValue.setText("");
        pressureValue.setText("");
        heaterTemperatureValue.setText("");

        // an electrofusion weld has no pressure, and only a nextgen machine reports its heater
        if (isElectrofusion) {
            findViewById(R.id.pressureRow).setVisibility(View.GONE);
        }
        if (!AppState.useNextgenMachine()) {
            findViewById(R.id.heaterTemperatureRow).setVisibility(View.GONE);
        }

        // createTime is wall clock time and is also what markStep uses to reject transitions from
        // earlier joints. startTime comes from elapsedRealtime, which is monotonic, so sample
        // times do not jump if the wall clock is changed.
        createTime = Calendar.getInstance().getTimeInMillis();
        startTime = SystemClock.elapsedRealtime();
        // post rather than a direct call, so the first pass runs after creation finishes, with an
        // elapsed time near 0.
        handler.post(sampleTask);
    }

    @Override
    protected void onDestroy() {
        // Removes any queued pass so none runs against the destroyed activity.
        handler.removeCallbacks(sampleTask);
        super.onDestroy();
    }

    /**
     * Back is ignored while logging.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonRight.getId()) {
            if (isHighlandElectrofusion) {
                // the welder stops, and the run ends once its weld log has been read
                if (cbManager != null) {
                    // The stop request passes no callback; the run ends later, when updateEfState
                    // finds the weld's upload folder. If cbManager is null, pressing stop does
                    // nothing.
                    cbManager.requestStopHighlandWeld(null);
                }
            } else {
                // Passing a null folder means no weld log is read.
                endLogging(null);
            }
        }
    }

    /**
     * The pressure in psi, read as the other screens read it. It stays 0 when there is no sensor,
     * no manager or no reading.
     */
    private double getCurrentPressure() {
        // The BLE sensor takes priority. Serial or CAN readings come through cbManager, and any
        // other setup returns 0.
        double currentPressure = 0.0d;
        if (AppState.useBtleSensor()) {
            if (MyBluetoothManager.sensor != null) {
                currentPressure = MyBluetoothManager.sensor.pressure;
            }
        } else if (AppState.useSerialSensor() || AppState.useCanbus()) {
            Integer ipsi = (cbManager != null) ? cbManager.getCurrentPressureInPSI() : null;
            // A missing manager or a missing reading both count as 0 psi.
            if (ipsi == null) ipsi = 0;
            currentPressure = ipsi;
        }
        return currentPressure;
    }

    private int getElapsedMs() {
        // Narrowed to int, which holds up to 2,147,483,647 ms, about 24.8 days of logging.
        return (int) (SystemClock.elapsedRealtime() - startTime);
    }

    private void addSample() {
        // An electrofusion run records no pressure, so both lists stay empty and the saved plot
        // point count is 0.
        if (isElectrofusion) {
            return;
        }
        // Rounds to the nearest whole psi; for example 87.5 becomes 88 and -0.4 becomes 0.
        int psi = (int) Math.round(getCurrentPressure());
        // Both lists are appended together, so index i in each refers to the same sample.
        secondsArray.add(getElapsedMs());
        pressureArray.add(psi);
        if (psi > maxPressurePsi) {
            maxPressurePsi = psi;
        }
    }

    @Override
    protected void updateUi() {
        super.updateUi();

        if (!activityCreated || loggingEnded) {
            return;
        }

        // Integer division truncates to whole seconds; for example 61,999 ms shows as 61 s.
        elapsedTimeValue.setText(ScUtils.getTimeInHmmSS(getElapsedMs() / 1000));

        if (!isElectrofusion) {
            // Readings below -100 psi are shown as zero.
            double currentPressure = getCurrentPressure();
            // For example -150 psi shows as 0, while -50 psi shows as is. The recorded samples are
            // not clamped.
            pressureValue.setText(PressureUtils.getFormattedPressureWithUserUnits(currentPressure >= -100 ? currentPressure : 0.0d));
        }

        if (AppState.useNextgenMachine() && cbManager != null) {
            BigDecimal temp = cbManager.getMeasuredHeaterTemperatureInUserUnits();
            // A null reading leaves the last shown temperature in place.
            if (temp != null) {
                heaterTemperatureValue.setText(decimalFormat.format(Math.round(temp.doubleValue())) + " " + AppPrefs.getPreferredTemperatureUnit());
            }

            CarriageState state = cbManager.getCarriageState();
            CarriageSubState substate = (state != null) ? state.getCarriageSubState() : null;
            if (substate != null) {
                statusValue.setText(substate.toUserString());
                // Called on every pass, but only the first report of each step is kept.
                markStep(state);

                // The run ends where the CAN log ends: back at drag request, or in an abort.
                if (substate == CarriageSubState.ABORT_INIT || substate == CarriageSubState.ABORT1 || substate == CarriageSubState.ABORT2) {
                    aborted = true;
                    // Ending here sets loggingEnded, so updateEfState returns at once in this same
                    // pass and sampleTask does not re-post.
                    endLogging(null);
                } else if (substate == CarriageSubState.DRAG_REQUEST_WAITING) {
                    endLogging(null);
                }
            }
        }
    }

    /**
     * Keeps the time of the first report of each fusion step, from the carriage's last
     * transition record. A record older than this run belongs to an earlier joint.
     */
    private void markStep(CarriageState state) {
        long transitionTime = state.getLastTransitionTime();
        // The carriage keeps its last transition, so a record older than this run's wall clock
        // start is left unused.
        if (transitionTime < createTime) {
            return;
        }
        // the record holds wall clock time; the step times are kept on the samples' time base
        long t = getElapsedMs() - (System.currentTimeMillis() - transitionTime);
        // Each step field is set only while still null, so repeated reports of the same step never
        // move its time.
        switch (state.getLastTransitionType()) {
            case CarriageState.BEAD_STEP:
                if (beadStartTime == null) beadStartTime = t;
                break;
            case CarriageState.SOAK_STEP:
                if (soakStartTime == null) soakStartTime = t;
                break;
            case CarriageState.SHIFT_STEP:
                if (shiftStartTime == null) shiftStartTime = t;
                break;
            case CarriageState.SHIFT_CLOSE_STEP:
                if (shiftCloseStartTime == null) shiftCloseStartTime = t;
                break;
            case CarriageState.SHIFT_END_STEP:
                if (shiftEndTime == null) shiftEndTime = t;
                break;
            case CarriageState.FUSE_STEP:
                if (fuseStartTime == null) fuseStartTime = t;
                break;
            case CarriageState.COOL_STEP:
                if (coolStartTime == null) coolStartTime = t;
                break;
            // Transition types not listed leave every step time unchanged.
            default:
        }
    }

    @Override
    protected void updateEfState() {
        super.updateEfState();

        // Returns unless this is a running Highland weld with a manager; every other setup ends
        // its run elsewhere.
        if (!activityCreated || loggingEnded || !isHighlandElectrofusion || cbManager == null) {
            return;
        }

        EfProcessorState state = cbManager.getEfProcessorState();
        if (state == null || state.getUserState() == null) {
            return;
        }
        statusValue.setText(state.getUserState().toUserString());

        // An error marks the joint aborted but does not end the run; the end still waits for the
        // upload folder.
        if (state.getUserState() == EfProcessorUserState.WELD_ERROR) {
            aborted = true;
        }

        HighlandEfProcessor processor = (state.getProcessorInfo() != null) ? state.getProcessorInfo().getProcessor() : null;
        // Only a positive start time is taken, so a later report of 0 keeps the last known value.
        if (processor != null && processor.getEfWelderReportedStartTime() > 0) {
            welderReportedStartTime = processor.getEfWelderReportedStartTime();
        }

        // The weld is over once the processor has packaged it into its upload folder,
        // uploads/<device type>-<serial>-<welder start time>.
        if (welderReportedStartTime > 0) {
            File uploads = new File(App.getContext().getFilesDir(), "uploads");
            // listFiles returns null when the uploads folder does not exist, and the search is
            // then skipped for this pass.
            File[] folders = uploads.listFiles();
            if (folders != null) {
                for (File folder : folders) {
                    // The leading dash anchors the match; start time 1234 matches a folder ending
                    // in "-1234" but not one ending in "-51234". The folder is searched on every
                    // 250 ms pass until it appears.
                    if (folder.isDirectory() && folder.getName().endsWith("-" + welderReportedStartTime)) {
                        // The first matching folder is passed on, and its weld log is read during
                        // the save.
                        endLogging(folder);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Saves the joint and moves on to the notes. An aborted joint is dropped unless aborted joints
     * are retained.
     */
    private void endLogging(File weldFolder) {
        // Several end triggers can fire, even in the same pass; only the first one acts.
        if (loggingEnded) {
            return;
        }
        loggingEnded = true;
        handler.removeCallbacks(sampleTask);

        Intent intent;
        // A dropped aborted joint saves nothing and does not advance the joint number.
        if (aborted && !AppPrefs.getRetainAbortedJoints()) {
            intent = new Intent(this, MainActivity.class);
            // Clears the back stack, so the main screen is left as the only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            int jointReportId = saveJoint(weldFolder);

            intent = new Intent(this, JointNotesActivity.class);
            // The notes screen receives the saved report's id under this key.
            intent.putExtra("jointReportId", jointReportId);
        }
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
        // Finishing here means back from the notes screen cannot return to a logging screen that
        // has already ended.
        finish();
    }

    /**
     * Writes the joint report and its joint rows, then advances the joint (or pressure test)
     * number. Returns the new report's id.
     */
    private int saveJoint(File weldFolder) {
        // now is the create time of the child rows; the report itself keeps createTime from the
        // start of the run.
        long now = Calendar.getInstance().getTimeInMillis();
        String processTypeName = (processType != null) ? processType.getTypeName() : null;
        // Pressure tests and joints use separate counters, and the matching one is advanced at the
        // end.
        Integer jointNumber = isPressureTest ? AppPrefs.getPtestNumber() : AppPrefs.getJointNumber();
        Operator operator = AppPrefs.getOperator();
        // A pressure test has no machine, so its report gets no machine fields, no JointMachine
        // row, and no machine id in an iSeries row.
        MyMachine myMachine = isPressureTest ? null : AppPrefs.getMyMachine();

        JointReport jointReport = new JointReport();
        jointReport.setCreateTime(createTime);
        jointReport.setProcessType(processTypeName);
        jointReport.setJobName(AppPrefs.getJobName());
        jointReport.setJointNumber(jointNumber);
        jointReport.setJointLanguage(LocaleUtils.getLanguage());
        jointReport.setLocalTimeZone(TimeZone.getDefault().getID());

        if (operator != null) {
            jointReport.setOperatorName(operator.getOperatorName());
            jointReport.setOperatorIdNumber(operator.getOperatorIdNumber());
            jointReport.setOperatorIdIssuer(operator.getIdIssuer());
        }

        if (myMachine != null) {
            jointReport.setMachineId(myMachine.getMachineIdNumber());
            jointReport.setMachineDescription(myMachine.getMachineDescription());
            jointReport.setCarriageSerial(myMachine.getCarriageSerial());
            jointReport.setVehicleSerial(myMachine.getVehicleSerial());
            FusionMachine fusionMachine = AppPrefs.getFusionMachine();
            if (fusionMachine != null) {
                jointReport.setMachineModel(fusionMachine.getMachineName());
            }
        }

        // specification: the pressure test, electrofusion or fusion spec. The report list reads
        // every report with a specification, so a pressure test keeps its spec here too.
        if (isPressureTest) {
            PtestSpecification ptestSpecification = AppPrefs.getPtestSpecification();
            if (ptestSpecification != null) {
                jointReport.setFusionSpecification(ptestSpecification.getSpecName());
                jointReport.setFusionSpecDesc(ptestSpecification.getDescription());
            }
        } else {
            FusionType fusionType = AppPrefs.getFusionType();
            if (fusionType != null) {
                jointReport.setFusionType(fusionType.getTypeName());
            }
            if (isElectrofusion) {
                EfSpecification efSpecification = AppPrefs.getEfSpecification();
                if (efSpecification != null) {
                    jointReport.setFusionSpecification(efSpecification.getSpecName());
                    jointReport.setFusionSpecDesc(efSpecification.getDescription());
                }
            } else {
                FusionSpecification fusionSpecification = AppPrefs.getFusionSpecification();
                if (fusionSpecification != null) {
                    jointReport.setFusionSpecification(fusionSpecification.getSpecName());
                    jointReport.setFusionSpecDesc(fusionSpecification.getDescription());
                }
            }
            if (fusionType != null && "MITER".equals(fusionType.getTypeName())) {
                MiterDetails miterDetails = AppPrefs.getMiterDetails();
                // Miter details are read only for the MITER fusion type.
                jointReport.setMiterAngle(miterDetails.getMiterAngle());
                jointReport.setMiterFirstWyeJoint(miterDetails.isMiterFirstWyeJoint() ? 1 : 0);
            }
        }

        // the recommended values, as the review screen showed them
        jointReport.setPressureUnit(AppPrefs.getPresentablePreferredPressureUnit());
        jointReport.setRecHeaterTempUnit(AppPrefs.getPreferredTemperatureUnit());
        if (isFusionType) {
            FusionCalc f = null;
            // If FusionCalc fails to build, the error is dropped and the report is saved without
            // recommended pressures, times or areas.
            try {
                f = new FusionCalc();
            } catch (Exception e) {
            }
            if (f != null && f.isFusionType()) {
                jointReport.setIfpBeadPressure(f.getBeadIFPpsi());
                jointReport.setIfpSoakPressure(f.getSoakIFPpsi());
                jointReport.setIfpFusePressure(f.getFuseIFPpsi());
                jointReport.setIfpCoolPressure(f.getCoolIFPpsi());
                jointReport.setRecBeadPressure(f.getRecBeadPressure());
                jointReport.setRecSoakPressure(f.getRecSoakPressure());
                jointReport.setRecFusePressure(f.getRecFusePressure());
                jointReport.setRecCoolPressure(f.getRecCoolPressure());
                jointReport.setMinBeadPressurePSI(f.getMinBeadPressurePSI());
                jointReport.setMaxBeadPressurePSI(f.getMaxBeadPressurePSI());
                jointReport.setMinSoakPressurePSI(f.getMinSoakPressurePSI());
                jointReport.setMaxSoakPressurePSI(f.getMaxSoakPressurePSI());
                jointReport.setMinFusePressurePSI(f.getMinFusePressurePSI());
                jointReport.setMaxFusePressurePSI(f.getMaxFusePressurePSI());
                jointReport.setMinCoolPressurePSI(f.getMinCoolPressurePSI());
                jointReport.setMaxCoolPressurePSI(f.getMaxCoolPressurePSI());
                jointReport.setRecBeadSize(f.getRecBeadSize());
                // The recommended times arrive as time strings and are stored as seconds.
                jointReport.setRecSoakTime(ScUtils.getSecondsFromTimeString(f.getRecSoakTime()));
                jointReport.setRecOpenCloseTime(ScUtils.getSecondsFromTimeString(f.getRecOpenCloseTime()));
                jointReport.setRecFuseTime(ScUtils.getSecondsFromTimeString(f.getRecFuseTime()));
                jointReport.setRecCoolTime(ScUtils.getSecondsFromTimeString(f.getRecCoolTime()));
                jointReport.setRecHeaterTemp(f.getHeaterTempRange());
                // Drag pressure is converted from psi to the user's chosen drag unit, and that
                // unit is stored alongside it.
                jointReport.setDragPressure(PressureUtils.convertPSItoUserPressureDouble(f.getDragPressurePsi(), f.getUserDragUnitInx()));
                jointReport.setDragPressureUnit(PressureUtils.unitFromPressureInx(f.getUserDragUnitInx()));
                jointReport.setPipeArea(f.getPipeAreaInInches());
                // Both areas are stored in square inches, as the unit fields state.
                jointReport.setPipeAreaUnit("in2");
                jointReport.setPistonArea(f.getPistonAreaInch());
                jointReport.setPistonAreaUnit("in2");
            }

            jointReport.setNumHeaterTemperatures(AppPrefs.getPreferredTemperaturePoints());
            jointReport.setTempA1(AppPrefs.getTempA1());
            jointReport.setTempA2(AppPrefs.getTempA2());
            jointReport.setTempA3(AppPrefs.getTempA3());
            jointReport.setTempA4(AppPrefs.getTempA4());
            jointReport.setTempB1(AppPrefs.getTempB1());
            jointReport.setTempB2(AppPrefs.getTempB2());
            jointReport.setTempB3(AppPrefs.getTempB3());
            jointReport.setTempB4(AppPrefs.getTempB4());
            // Facing pressure is rounded to whole psi, like the samples.
            jointReport.setFacingPressurePsi((int) Math.round(AppPrefs.getFacingPressurePSI()));
            jointReport.setChecklistFlag(AppPrefs.getSetupChecklist() ? 1 : 0);
            jointReport.setPiggedFlag(AppPrefs.getPiggedFlag() ? 1 : 0);
            jointReport.setShavingsFlag(AppPrefs.getShavingsFlag() ? 1 : 0);
            jointReport.setAlignmentFlag(AppPrefs.getAlignmentFlag() ? 1 : 0);
            jointReport.setDummyJointFlag(AppPrefs.getDummyJointFlag() ? 1 : 0);
            jointReport.setReducedCoolingFlag(AppPrefs.getReducedCoolingFlag() ? 1 : 0);
        }

        // what was logged
        PressureData pressureData = new PressureData();
        pressureData.pressureArray = pressureArray;
        pressureData.secondsArray = secondsArray;
        // Two samples, for example, give {"pressureArray":[0,12],"secondsArray":[3,254]}: 0 psi at
        // 3 ms and 12 psi at 254 ms.
        jointReport.setPressureData(new Gson().toJson(pressureData));
        // The plot point count equals the number of samples, which is 0 for electrofusion.
        jointReport.setNumberOfPlotPoints(pressureArray.size());
        jointReport.setAbsoluteMaxPressurePsi(maxPressurePsi);
        // Stored with its ms fraction; for example 61,999 ms becomes 61.999 s.
        jointReport.setElapsedTimeSeconds(getElapsedMs() / 1000.0d);
        // A step the carriage never reported is saved as null.
        jointReport.setBeadStartTime(beadStartTime);
        jointReport.setSoakStartTime(soakStartTime);
        jointReport.setShiftStartTime(shiftStartTime);
        jointReport.setShiftCloseStartTime(shiftCloseStartTime);
        jointReport.setShiftEndTime(shiftEndTime);
        jointReport.setFuseStartTime(fuseStartTime);
        jointReport.setCoolStartTime(coolStartTime);
        jointReport.setAbortFlag(aborted ? 1 : 0);

        // the sensor and this logger
        boolean sensorEnabled = AppState.useBtleSensor() || AppState.useSerialSensor() || AppState.useCanbus();
        jointReport.setSensorEnabled(sensorEnabled ? 1 : 0);
        // When BLE is not used but a manager exists, the sensor details come from the manager even
        // if no sensor is enabled.
        if (AppState.useBtleSensor()) {
            if (MyBluetoothManager.sensor != null) {
                jointReport.setSensorSerialNumber(MyBluetoothManager.sensor.serialNumber);
                jointReport.setFirmwareVersion(MyBluetoothManager.sensor.firmware);
            }
        } else if (cbManager != null) {
            jointReport.setSensorSerialNumber(cbManager.getStrSensorSerialNumber());
            jointReport.setSensorCalibrationDate(cbManager.getStrCalibrationDateStamp());
            jointReport.setFirmwareVersion(cbManager.getStrDL4fmVersionNumber());
        }
        jointReport.setComputerSerialNumber(AppPrefs.getComputerSerialNumber());
        jointReport.setSoftwareProductName(getString(R.string.app_name));
        jointReport.setSoftwareVersion(AppPrefs.getVersionName() + " (" + AppPrefs.getVersionCode() + ")");

        // ambient conditions; -999 means none was entered
        Integer ambientTempF = AppPrefs.getAmbientTemperatureF();
        // For example, 72 is kept, while -999 is saved as null.
        jointReport.setAmbientTempF(ambientTempF > -999 ? ambientTempF : null);
        Integer ambientPipeTempF = AppPrefs.getAmbientPipeTemperatureF();
        jointReport.setAmbientPipeTempF(ambientPipeTempF > -999 ? ambientPipeTempF : null);
        // the wind is kept as a suffix in the joint's language
        String weatherConditions = AppPrefs.getWeatherConditions();
        if (AppPrefs.getWeatherWindyFlag()) {
            // The wind string is appended directly to the text, with no separator added here.
            weatherConditions += WeatherDetails.getWindString(jointReport.getJointLanguage());
        }
        jointReport.setWeatherConditions(weatherConditions);
        jointReport.setShelterType(AppPrefs.getShelterType());
        jointReport.setInDitchKitFlag(AppPrefs.getInDitchKitFlag() ? 1 : 0);
        jointReport.setTieInFlag(AppPrefs.getTieInFlag() ? 1 : 0);

        // project details
        if (AppPrefs.isUgsiMode()) {
            jointReport.setProjectNumber(AppPrefs.getProjectNumber());
            jointReport.setPullNumber(AppPrefs.getPullNumber());
            jointReport.setJobsiteName(AppPrefs.getJobsiteName());
            Integer finalPipeTempF = AppPrefs.getFinalPipeTemperatureF();
            jointReport.setFinalPipeTempF(finalPipeTempF > -999 ? finalPipeTempF : null);
            jointReport.setIntermediateFusionFlag(AppPrefs.getUgsiIntermediateFusionFlag() ? 1 : 0);
            jointReport.setDebeadRequiredFlag(AppPrefs.getUgsiInternalDebeadingFlag() ? 1 : 0);
        } else if (AppPrefs.getExtendedJobDetails()) {
            jointReport.setWeldName(AppPrefs.getWeldName());
            jointReport.setProcedureName(AppPrefs.getProcedureName());
            jointReport.setVariationName(AppPrefs.getVariationName());
            jointReport.setAreaName(AppPrefs.getAreaName());
            jointReport.setPyrometerSerial(AppPrefs.getPyrometerSerial());
        }

        jointReport.setVerifyReqdFlag(AppPrefs.getConfirmAfterFusion() ? 1 : 0);
        jointReport.setVerifiedFlag(0);

        // not sent yet: the unsent-report query compares these with 0
        jointReport.setVaultId(0);
        jointReport.setVaultFirstSent(0L);
        jointReport.setVaultLastAttempt(0L);
        jointReport.setVaultLastSent(0L);
        jointReport.setResendVaultFlag(0);
        jointReport.setJmFirstSent(0L);
        jointReport.setJmLastAttempt(0L);
        jointReport.setJmLastSent(0L);
        jointReport.setResendJmFlag(0);

        // The report is saved first because every row below needs its id.
        int jointReportId = JointReportService.save(jointReport);
        Log.d(TAG, "saved joint report " + jointReportId);

        if (operator != null) {
            // Operator and machine rows keep a copy of those details as they were at save time.
            JointOperatorService.save(new JointOperator(jointReportId, operator, now));
        }
        if (myMachine != null) {
            JointMachineService.save(new JointMachine(jointReportId, myMachine, now));
        }

        // pipes: the first, the second (the inner one for dual containment), and the fitting for
        // sidewall
        savePipeSize(jointReportId, AppPrefs.getPipeSize(), now);
        // At most one second part is saved: the inner pipe for dual containment, the fitting for
        // sidewall, or the secondary pipe otherwise. A pressure test gets only the first pipe.
        if (isDualContainment) {
            saveInnerPipeSize(jointReportId, AppPrefs.getInnerPipeSize(), now);
        } else if (isSidewall) {
            JointFittingService.save(new JointFitting(jointReportId, AppPrefs.getPipeFitting(), now));
        } else if (!isPressureTest) {
            saveSecondaryPipeSize(jointReportId, AppPrefs.getSecondaryPipeSize(), now);
        }

        if (isPressureTest) {
            PtestSpecification ptestSpecification = AppPrefs.getPtestSpecification();
            PtestMedium ptestMedium = AppPrefs.getPtestMedium();
            // The pressure test row is written only when both its specification and its medium are
            // set.
            if (ptestSpecification != null && ptestMedium != null) {
                JointPressureTestService.save(new JointPressureTest(jointReportId, AppPrefs.getPtestDetails(), ptestSpecification, ptestMedium, now));
            }
        }

        if (isElectrofusion) {
            saveElectrofusion(jointReportId, myMachine, now);
            JointEfFittingService.save(new JointEfFitting(jointReportId, AppPrefs.getEfPipeFitting(), now));
            JointEfTraceService.save(new JointEfTrace(jointReportId, AppPrefs.getEfPipeTrace(), now));
            // Only a run ended by updateEfState has a folder; the stop button on other welds
            // passes null.
            if (weldFolder != null) {
                saveWeldLog(jointReportId, weldFolder, now);
            }
        }

        if (AppState.useNextgenMachine() && cbManager != null) {
            // An iSeries row is saved only for a nextgen machine with a live manager.
            saveIseries(jointReportId, myMachine, now);
        }

        // the setup photos taken for this joint are the ones not yet tied to a joint
        for (JointSetupPhoto photo : JointSetupPhotoService.listAllUnassociated()) {
            photo.setJointId(jointReportId);
            JointSetupPhotoService.save(photo);
        }

        // The counter advances only after all rows are saved; for example, saving joint 14 makes
        // the next joint 15.
        if (isPressureTest) {
            AppPrefs.setPtestNumber(jointNumber + 1);
        } else {
            AppPrefs.setJointNumber(jointNumber + 1);
        }

        return jointReportId;
    }

    /**
     * The three pipe savers copy the same fields into different tables, so a field added to one
     * needs adding to the others.
     */
    private void savePipeSize(int jointReportId, PipeSize pipeSize, long now) {
        JointPipeSize jointPipeSize = new JointPipeSize();
        jointPipeSize.setJointId(jointReportId);
        jointPipeSize.setPipeSize(pipeSize.getPipeSize());
        jointPipeSize.setPipeUnits(pipeSize.getPipeUnits());
        jointPipeSize.setPipeWt(pipeSize.getPipeWt());
        jointPipeSize.setPipeWtUnit(pipeSize.getPipeWtUnit());
        // A null scanned-barcode flag is saved as 0.
        jointPipeSize.setScannedBarcode(pipeSize.getScannedBarcode() != null && pipeSize.getScannedBarcode() ? 1 : 0);
        jointPipeSize.setBarcode(pipeSize.getBarcode());
        jointPipeSize.setCompManufacturer(pipeSize.getCompManufacturer());
        jointPipeSize.setMfgLotCode(pipeSize.getMfgLotCode());
        jointPipeSize.setProductionDate(pipeSize.getProductionDate());
        jointPipeSize.setProductionTime(pipeSize.getProductionTime());
        jointPipeSize.setPipeLengthInFeet(pipeSize.getPipeLengthInFeet());
        jointPipeSize.setMaterial(pipeSize.getMaterial());
        jointPipeSize.setComponentType(pipeSize.getComponentType());
        jointPipeSize.setCreateTime(now);
        JointPipeSizeService.save(jointPipeSize);
    }

    private void saveSecondaryPipeSize(int jointReportId, PipeSize pipeSize, long now) {
        JointSecondaryPipeSize jointPipeSize = new JointSecondaryPipeSize();
        jointPipeSize.setJointId(jointReportId);
        jointPipeSize.setPipeSize(pipeSize.getPipeSize());
        jointPipeSize.setPipeUnits(pipeSize.getPipeUnits());
        jointPipeSize.setPipeWt(pipeSize.getPipeWt());
        jointPipeSize.setPipeWtUnit(pipeSize.getPipeWtUnit());
        jointPipeSize.setScannedBarcode(pipeSize.getScannedBarcode() != null && pipeSize.getScannedBarcode() ? 1 : 0);
        jointPipeSize.setBarcode(pipeSize.getBarcode());
        jointPipeSize.setCompManufacturer(pipeSize.getCompManufacturer());
        jointPipeSize.setMfgLotCode(pipeSize.getMfgLotCode());
        jointPipeSize.setProductionDate(pipeSize.getProductionDate());
        jointPipeSize.setProductionTime(pipeSize.getProductionTime());
        jointPipeSize.setPipeLengthInFeet(pipeSize.getPipeLengthInFeet());
        jointPipeSize.setMaterial(pipeSize.getMaterial());
        jointPipeSize.setComponentType(pipeSize.getComponentType());
        jointPipeSize.setCreateTime(now);
        JointSecondaryPipeSizeService.save(jointPipeSize);
    }

    private void saveInnerPipeSize(int jointReportId, PipeSize pipeSize, long now) {
        JointInnerPipeSize jointPipeSize = new JointInnerPipeSize();
        jointPipeSize.setJointId(jointReportId);
        jointPipeSize.setPipeSize(pipeSize.getPipeSize());
        jointPipeSize.setPipeUnits(pipeSize.getPipeUnits());
        jointPipeSize.setPipeWt(pipeSize.getPipeWt());
        jointPipeSize.setPipeWtUnit(pipeSize.getPipeWtUnit());
        jointPipeSize.setScannedBarcode(pipeSize.getScannedBarcode() != null && pipeSize.getScannedBarcode() ? 1 : 0);
        jointPipeSize.setBarcode(pipeSize.getBarcode());
        jointPipeSize.setCompManufacturer(pipeSize.getCompManufacturer());
        jointPipeSize.setMfgLotCode(pipeSize.getMfgLotCode());
        jointPipeSize.setProductionDate(pipeSize.getProductionDate());
        jointPipeSize.setProductionTime(pipeSize.getProductionTime());
        jointPipeSize.setPipeLengthInFeet(pipeSize.getPipeLengthInFeet());
        jointPipeSize.setMaterial(pipeSize.getMaterial());
        jointPipeSize.setComponentType(pipeSize.getComponentType());
        jointPipeSize.setCreateTime(now);
        JointInnerPipeSizeService.save(jointPipeSize);
    }

    /**
     * The electrofusion row marks the joint as electrofusion in the report screens. It holds the
     * welder's serial and calibration date and the setup checklist answers; the inspection
     * checklist comes later.
     */
    private void saveElectrofusion(int jointReportId, MyMachine myMachine, long now) {
        JointElectrofusion jointElectrofusion = new JointElectrofusion();
        jointElectrofusion.setJointId(jointReportId);
        if (myMachine != null) {
            jointElectrofusion.setSerialNumber(myMachine.getEfSerialNumber());
            jointElectrofusion.setCalDate(myMachine.getEfCalDate());
        }
        jointElectrofusion.setSetupChecklistFlag(AppPrefs.getEfSetupChecklist() ? 1 : 0);
        jointElectrofusion.setInspectionChecklistFlag(0);
        jointElectrofusion.setStoreCoolFlag(AppPrefs.getEfPreStoreCoolFlag() ? 1 : 0);
        jointElectrofusion.setSadWitnessMarksFlag(AppPrefs.getEfPreSadWitnessMarksFlag() ? 1 : 0);
        jointElectrofusion.setSadPeelFlag(AppPrefs.getEfPreSadPeelFlag() ? 1 : 0);
        jointElectrofusion.setNonsadWitnessMarksFlag(AppPrefs.getEfPreNonsadWitnessMarksFlag() ? 1 : 0);
        jointElectrofusion.setNonsadPeelFlag(AppPrefs.getEfPreNonsadPeelFlag() ? 1 : 0);
        jointElectrofusion.setNoPipeDamageFlag(AppPrefs.getEfPreNoPipeDamageFlag() ? 1 : 0);
        jointElectrofusion.setNoDamageFlag(AppPrefs.getEfPreNoDamageFlag() ? 1 : 0);
        // The continuity value is copied as entered, not turned into a flag.
        jointElectrofusion.setContinuityValue(AppPrefs.getEfPreContinuityValue());
        jointElectrofusion.setProtectedShadedFlag(AppPrefs.getEfPreProtectedShadedFlag() ? 1 : 0);
        jointElectrofusion.setNonsadCircumferenceFlag(AppPrefs.getEfPreNonsadCircumferenceFlag() ? 1 : 0);
        jointElectrofusion.setNonsadSquareFlag(AppPrefs.getEfPreNonsadSquareFlag() ? 1 : 0);
        jointElectrofusion.setNonsadMeasurementFlag(AppPrefs.getEfPreNonsadMeasurementFlag() ? 1 : 0);
        jointElectrofusion.setCleanPipeFlag(AppPrefs.getEfPreCleanPipeFlag() ? 1 : 0);
        jointElectrofusion.setAlignmentFlag(AppPrefs.getEfPreAlignmentFlag() ? 1 : 0);
        jointElectrofusion.setCreateTime(now);
        JointElectrofusionService.save(jointElectrofusion);
    }

    /**
     * Reads the Highland weld log from the weld's upload folder. Nothing is saved when the folder
     * holds no complete log.
     */
    private void saveWeldLog(int jointReportId, File weldFolder, long now) {
        // Any failure while reading the weld files is printed and treated as no log.
        HighlandWeldLog weldLog = null;
        try {
            weldLog = new HighlandUtils().processWeldFiles(weldFolder, welderReportedStartTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (weldLog == null) {
            return;
        }

        // The log row takes the joint id and is saved before its data points.
        weldLog.setJointId(jointReportId);
        weldLog.setCreateTime(now);
        JointEfWeldLogService.save(weldLog);

        for (HighlandWeldDataPoint dataPoint : weldLog.getDataPoints()) {
            // Each data point is tied to the joint directly, not through the log row.
            dataPoint.setJointId(jointReportId);
            JointEfWeldDataPointService.save(dataPoint);
        }
    }

    /**
     * The iSeries row keeps what the carriage and vehicle reported for this joint. Its log name
     * is filled once the CAN log is sent to the Vault.
     */
    private void saveIseries(int jointReportId, MyMachine myMachine, long now) {
        // The carriage and vehicle states are read at save time, so they reflect the end of the
        // run.
        CarriageState carriageState = cbManager.getCarriageState();
        VehicleState vehicleState = cbManager.getVehicleState();

        JointIseries jointIseries = new JointIseries();
        jointIseries.setJointId(jointReportId);
        if (myMachine != null) {
            jointIseries.setDlFusionMachineId(myMachine.getMachineId());
        }
        jointIseries.setCoachLevel(AppPrefs.getCoachLevel());
        if (carriageState != null) {
            jointIseries.setCarriageSerial(carriageState.getMmiSerialno());
            jointIseries.setCcmSerial(carriageState.getSerialno());
            jointIseries.setCarriageVersionMajor(carriageState.getCarriageVersionMajor());
            jointIseries.setCarriageVersionMinor(carriageState.getCarriageVersionMinor());
            jointIseries.setCarriageModelCode(carriageState.getCarriageModelCode());
            jointIseries.setPcmHoursInternal(carriageState.getPCMHoursInternal());
            jointIseries.setIndexerPositionPct(carriageState.getIndexerPositionPct());
            jointIseries.setCarriagePositionPct(carriageState.getCarriagePositionPct());
            jointIseries.setIndexerSwitchPct(carriageState.getIndexerSwitchPct());
            jointIseries.setFacerArcPosition(carriageState.getFacerArcPosition());
            jointIseries.setHeaterArcPosition(carriageState.getHeaterArcPosition());
            jointIseries.setCarriageLeverPct(carriageState.getCarriageLeverPct());
            // The two boolean carriage flags are stored as 1 or 0, like the other flags.
            jointIseries.setDragType(carriageState.getDragType() ? 1 : 0);
            jointIseries.setPreviousDragPresent(carriageState.getPreviousDragPresent() ? 1 : 0);
        }
        if (vehicleState != null) {
            jointIseries.setVehicleSerial(vehicleState.getMmiSerialno());
            jointIseries.setVcmSerial(vehicleState.getSerialno());
            jointIseries.setVehicleVersionMajor(vehicleState.getVehicleVersionMajor());
            jointIseries.setVehicleVersionMinor(vehicleState.getVehicleVersionMinor());
            jointIseries.setVehicleModelCode(vehicleState.getVehicleModelCode());
            jointIseries.setVehicleDisplayMajor(vehicleState.getVehicleDisplayMajor());
            jointIseries.setVehicleDisplayMinor(vehicleState.getVehicleDisplayMinor());
            jointIseries.setVehicleDisplayConfig(vehicleState.getVehicleDisplayConfig());
            jointIseries.setEngineTotalHoursOfOperation(vehicleState.getEngineTotalHoursOfOperation());
            jointIseries.setEngineOilPressureKpa(vehicleState.getEngineOilPressureKpa());
            jointIseries.setFuelPercentage(vehicleState.getFuelPercentage());
            jointIseries.setEngineCoolantTempC(vehicleState.getEngineCoolantTempC());
            jointIseries.setIntakeTempC(vehicleState.getIntakeTempC());
            jointIseries.setExhaustTempC(vehicleState.getExhaustTempC());
            jointIseries.setHydraulicTempF(vehicleState.getHydraulicTempF());
        }
        jointIseries.setCreateTime(now);
        JointIseriesService.save(jointIseries);
    }
}
