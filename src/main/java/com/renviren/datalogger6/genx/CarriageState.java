/*
 * Holds one snapshot of a carriage's readings, flags, requested cycle values and identity strings,
 * and turns it into JSON text nested under packet.cstate. Most fields are plain get/set pairs that
 * Gson writes under the short keys given by @SerializedName. serializeState adds the sub-state
 * number and the part, serial and MMI serial strings by hand; those strings are built from
 * RejectingString pieces that are fed bytes through the byte[] setters. setCarriageSubState stores
 * a new sub-state, maps it to a step constant using the coach level from AppPrefs, and records the
 * type, time and pressure of the last step transition. isCollisionDetected and
 * isCarriageToggleCentered give summary answers from the alert flags and the lever percentage.
 */
package com.renviren.datalogger6.genx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.renviren.datalogger6.ReviewActivity;
import com.renviren.datalogger6.model.AnnotationExclusionStrategy;
import com.renviren.datalogger6.model.ExcludeJson;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.BooleanSerializer;

import java.nio.charset.StandardCharsets;

public class CarriageState {
    /**
     * Gson writes each annotated field under its two-letter key, not its Java name, so a field can
     * be renamed freely but its key must stay the same for readers of the packet. Keys must stay
     * unique: Gson refuses to build a type adapter for a class that declares two fields with the
     * same JSON name.
     */
    @SerializedName("aa")private int dragPressure;
    @SerializedName("ab")private double ambientTempC;
    @SerializedName("ac")private double adjHeatTempCFromDL;
    @SerializedName("ad")private double prvPercentage;
    @SerializedName("ae")private int automationTimer;
    @SerializedName("af")private int actualOpenCloseTime;
    @SerializedName("ag")private double heaterRTD1TempC;
    @SerializedName("ah")private double heaterRTD2TempC;
    @SerializedName("ai")private boolean estopEngaged;
    @SerializedName("aj")private boolean carriageClosing;
    @SerializedName("ak")private boolean carriageOpening;
    @SerializedName("al")private boolean alarmSounding;
    @SerializedName("am")private boolean facerRunning;
    @SerializedName("an")private boolean manualBeadPSIRequest;
    @SerializedName("ao")private boolean manualSoakPSIRequest;
    @SerializedName("ap")private boolean manualFusePSIRequest;
    /**
     * Boxed, so this and the two Integer percentages below can be null; with the default Gson
     * settings used here, null fields are left out of the JSON rather than written as null.
     */
    @SerializedName("aq")private Integer carriagePosition;
    @SerializedName("bk")private Integer carriagePositionPct;
    @SerializedName("bl")private Integer indexerSwitchPct;
    @SerializedName("ar")private int portAPressurePSI;
    @SerializedName("as")private int portXPressurePSI;
    @SerializedName("at")private boolean heaterAlert;
    @SerializedName("au")private boolean facerAlert;
    @SerializedName("av")private boolean fixedJawAlert;
    @SerializedName("aw")private boolean movableJawAlert;
    @SerializedName("ax")private boolean indexLeftAlert;
    @SerializedName("ay")private boolean indexRightAlert;
    @SerializedName("az")private boolean carriageCloseAlert;
    @SerializedName("ba")private boolean collisionResetAlert;
    /**
     * Explicit zeros, the same as the Java default. getStepState reads the fuse pair: with either
     * value at 0, STOP_COOL_REQUEST_WAITING can never be reported as the fuse step.
     */
    @SerializedName("bb")private int requestedFusePsi = 0;
    @SerializedName("bc")private int requestedFuseSec = 0;
    @SerializedName("bd")private int requestedCoolPsi = 0;
    @SerializedName("be")private int requestedCoolSec = 0;
    @SerializedName("bf")private int requestedOcTime;
    @SerializedName("bg")private int requestedBeadPsi;
    @SerializedName("bh")private int requestedBeadSec;
    @SerializedName("bi")private double requestedBeadDisplacement;
    @SerializedName("bj")private int requestedSoakSec;
    @SerializedName("bm")private double facerArcPosition;
    @SerializedName("bn")private double heaterArcPosition;
    @SerializedName("bo")private boolean dragType;
    @SerializedName("bp")private boolean previousDragPresent;
    @SerializedName("bq")private int carriageLeverPct;
    @SerializedName("br")private int leftTrackFWD;
    @SerializedName("bs")private int leftTrackREV;
    @SerializedName("bt")private int rightTrackFWD;
    @SerializedName("bu")private int rightTrackREV;
    @SerializedName("bv")private int meetPoint;
    @SerializedName("bw")private boolean frontPipeUp;
    @SerializedName("bx")private boolean rearPipeUp;
    @SerializedName("by")private boolean frontPipeDown;
    @SerializedName("bz")private boolean rearPipeDown;
    @SerializedName("ca")private int carriageVersionMajor;
    @SerializedName("cb")private int carriageVersionMinor;
    @SerializedName("cc")private int carriageModelCode;
    /**
     * Identity strings arrive in pieces. Each piece is a RejectingString that the byte[] setters
     * feed, and getPartno, getSerialno and getMmiSerialno join the pieces in number order. They
     * are sent only through the fb, fc and fd keys that serializeState adds.
     */
    @ExcludeJson private RejectingString partno1 = new RejectingString();
    @ExcludeJson private RejectingString partno2 = new RejectingString();
    @ExcludeJson private RejectingString partno3 = new RejectingString();
    @ExcludeJson private RejectingString serialno1 = new RejectingString();
    @ExcludeJson private RejectingString serialno2 = new RejectingString();
    @ExcludeJson private RejectingString serialno3 = new RejectingString();
    @ExcludeJson private RejectingString serialno4 = new RejectingString();
    @ExcludeJson private RejectingString mmisn1 = new RejectingString();
    @ExcludeJson private RejectingString mmisn2 = new RejectingString();
    @ExcludeJson private RejectingString mmisn3 = new RejectingString();
    @SerializedName("cn")private int facingPressure;
    @SerializedName("co")private double PCMHoursInternal;
    @SerializedName("cp")private boolean carriageAlarm;
    @SerializedName("cq")private boolean carriageHydDisable;
    @SerializedName("cr")private boolean fixedEndClampDown;
    @SerializedName("cs")private boolean fixedEndClampUp;
    @SerializedName("ct")private boolean moveableEndClampDown;
    @SerializedName("cu")private boolean moveableEndClampUp;
    @SerializedName("cv")private boolean fixedEndJawDown;
    @SerializedName("cw")private boolean fixedEndJawUp;
    @SerializedName("cx")private boolean moveableJawDown;
    @SerializedName("cy")private boolean moveableJawUp;
    @SerializedName("cz")private boolean facerOutBool;
    @SerializedName("da")private boolean facerInBool;
    @SerializedName("db")private boolean heaterOutBool;
    @SerializedName("dc")private boolean heaterInBool;
    @SerializedName("dd")private boolean indxRightBool;
    @SerializedName("de")private boolean indxLeftBool;
    @SerializedName("df")private int indexerPositionPct;
    @SerializedName("dg")private double heaterTempRequestCarriageC;
    @SerializedName("dh")private double RTDoffsetCarriageC;
    @SerializedName("di")private double facingPressureCarriage;
    @SerializedName("dj")private double coachLevelCarriage;
    @SerializedName("dk")private boolean HEFDRequirementCarriage;
    @SerializedName("dl")private boolean threeJawActive;
    @SerializedName("dm")private int lowPrvDC;
    @SerializedName("dn")private int valveSel;
    @SerializedName("do")private double valveDragPsi;
    @SerializedName("dp")private double valveDragPct;
    @SerializedName("dq")private double valveMeetPoint;
    @SerializedName("dr")private int valveClosePct;
    @SerializedName("ds")private int valveOpenPct;
    @SerializedName("dt")private boolean ugsFlagCarriage;
    @SerializedName("du")private boolean faceOffWarning;
    /**
     * Step codes returned by getStepState and kept in lastTransitionType. The value 0 in that
     * field means no transition is recorded, and -1 is returned for a sub-state that is not a
     * step.
     */
    public static final int BEAD_STEP = 1;
    public static final int SOAK_STEP = 2;
    public static final int SHIFT_STEP = 3;
    public static final int SHIFT_CLOSE_STEP = 4;
    public static final int SHIFT_END_STEP = 5;
    public static final int FUSE_STEP = 6;
    public static final int COOL_STEP = 7;
    /**
     * Record of the last step transition, written only by setCarriageSubState and read through the
     * three getLastTransition getters. The time is in epoch milliseconds; all three are 0 before
     * the first transition and after a reset.
     */
    private int lastTransitionType = 0;
    private int lastTransitionPressure = 0;
    private long lastTransitionTime = 0L;
    /**
     * Set by getStepState once the fuse step has been reported. Nothing in this class sets it back
     * to false, so it stays true for the rest of this object's life.
     */
    private boolean fuseStepReached = false;
    /**
     * Boxed Integer constants; comparing one with the int carriageModelCode unboxes it, so the
     * comparison is by value.
     */
    public static final Integer CARRIAGE_MODELTYPE_630_HF = Integer.valueOf(1);
    public static final Integer CARRIAGE_MODELTYPE_900_HF = Integer.valueOf(2);
    public static final Integer CARRIAGE_MODELTYPE_1200_HF = Integer.valueOf(3);
    public static final Integer CARRIAGE_MODELTYPE_630_MF = Integer.valueOf(4);
    public static final Integer CARRIAGE_MODELTYPE_900_MF = Integer.valueOf(5);
    public static final Integer CARRIAGE_MODELTYPE_1200_MF = Integer.valueOf(6);
    public static final Integer CARRIAGE_MODELTYPE_TRITAN560 = Integer.valueOf(7);
    public static final Integer CARRIAGE_MODELTYPE_TRIFECTA_412_LF = Integer.valueOf(8);
    public static final Integer CARRIAGE_MODELTYPE_TRIFECTA_412_MF = Integer.valueOf(9);
    public static final Integer CARRIAGE_MODELTYPE_TRIFECTA_412_HF = Integer.valueOf(10);
    public static final Integer CARRIAGE_MODELTYPE_TRIFECTA_618_LF = Integer.valueOf(11);
    public static final Integer CARRIAGE_MODELTYPE_TRIFECTA_618_MF = Integer.valueOf(12);
    public static final Integer CARRIAGE_MODELTYPE_TRIFECTA_618_HF = Integer.valueOf(13);
    /**
     * Sent only as the number from getState under the key fa in serializeState. Read it through
     * getCarriageSubState, which never returns null.
     */
    @ExcludeJson private CarriageSubState carriageSubState;
    /**
     * Shared static builder. The boolean adapter is registered on it once, and the one Gson made
     * from it writes both boolean and Boolean fields through BooleanSerializer.
     */
    static BooleanSerializer serializer = new BooleanSerializer();
    static GsonBuilder gb = new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy())
            .registerTypeAdapter(Boolean.class, serializer)
            .registerTypeAdapter(boolean.class, serializer);
    /**
     * Built once when the class loads. Changes made to gb after that do not reach this instance,
     * because Gson keeps its own copy of the builder settings. Static fields such as the step and
     * model constants are skipped by Gson by default.
     */
    private static final Gson gson = gb.create();

    /**
     * Builds the packet text for one state object; c must not be null. The sub-state and the
     * joined identity strings are added to the tree after Gson has written the annotated fields.
     */
    public static String serializeState(CarriageState c) {
        // toJsonTree of a plain object gives a JsonObject, so the cast holds and properties can be
        // added to it directly.
        JsonObject gson_string = (JsonObject) gson.toJsonTree(c);
        // getCarriageSubState swaps a null sub-state for UNDEFINED first, so this line writes
        // UNDEFINED's number instead of failing.
        gson_string.addProperty("fa", c.getCarriageSubState().getState());
        // Each joined string is encoded to UTF-8 bytes and decoded back before it is added. Gson
        // escapes quotes and control characters when the tree is turned into text.
        gson_string.addProperty("fb", new String(c.getPartno().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        gson_string.addProperty("fc", new String(c.getSerialno().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
        gson_string.addProperty("fd", new String(c.getMmiSerialno().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));

        // Wraps the fields twice, so the result has the shape
        // {"packet":{"cstate":{...,"fa":n,"fb":"...","fc":"...","fd":"..."}}}.
        JsonObject wrapper = new JsonObject();
        wrapper.add("cstate", gson_string);

        JsonObject gson_json = new JsonObject();
        gson_json.add("packet", wrapper);
        // Compact output with no pretty printing.
        return gson_json.toString();
    }
    /**
     * True when at least one of nine flags is set: the eight alert flags plus faceOffWarning. For
     * example, only indexLeftAlert set gives true, and all nine clear gives false. carriageAlarm,
     * alarmSounding and estopEngaged play no part.
     */
    public boolean isCollisionDetected() {
        if (heaterAlert || facerAlert || fixedJawAlert || movableJawAlert || indexLeftAlert
                || indexRightAlert || carriageCloseAlert || collisionResetAlert || faceOffWarning) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks an inclusive band around the middle of the lever range: 44 gives false, 45 and 55
     * give true, 56 gives false.
     */
    public boolean isCarriageToggleCentered() {
        return (carriageLeverPct >= 45) && (carriageLeverPct <= 55);
    }

    /**
     * Turns a sub-state into one of the seven step codes, or -1, using the table chosen by the
     * coach level. It can also set fuseStepReached, so it is not a pure lookup;
     * setCarriageSubState is its only caller here.
     */
    private int getStepState(CarriageSubState newState) {
        int stepMode = 0;

        // Coach level 0 picks the manual table. Levels 1 and 2 both pick the automated table,
        // since step modes 3 and 2 take the same branch below. Any other level leaves stepMode at
        // 0, so the method returns -1 without touching fuseStepReached.
        switch (AppPrefs.getCoachLevel()) {
            case 0:
                stepMode = 1;
                break;
            case 1:
                stepMode = 3;
                break;
            case 2:
                stepMode = 2;
                break;
        }

        // Manual mode
        if (stepMode == 1) {
            // In the manual table only the MANUAL_* states map to steps, and the shift close and
            // shift end steps are never produced. fuseStepReached is not changed here, and any
            // other sub-state falls through to -1.
            switch (newState) {
                case MANUAL_HEAT_PRESOAK_DELAY:
                case MANUAL_HEAT_SOAK:
                case MANUAL_HEAT_SOAK_DELAY:
                    return SOAK_STEP;
                case MANUAL_OPEN_CLOSE:
                case MANUAL_OPEN_CLOSE_DELAY:
                    return SHIFT_STEP;
                case MANUAL_FUSE_CYCLE:
                case MANUAL_FUSE_DELAY:
                    return FUSE_STEP;
                case MANUAL_HEAT_CYCLE:
                case MANUAL_HEAT_CYCLE_DELAY:
                    return BEAD_STEP;
                case MANUAL_COOL_CYCLE:
                case MANUAL_COOL_DELAY:
                    return COOL_STEP;
            }
        } else if ((stepMode == 2) || (stepMode == 3)) {
            // Automated table. Several sub-states can share one step: for example,
            // HELPER_VALVE_CLOSING, FUSE_INIT and COOL_INIT all give SHIFT_CLOSE_STEP (4), and
            // PRE_FUSE alone gives SHIFT_END_STEP (5).
            switch (newState) {
                case BEAD_UP_SETUP:
                case BEAD_UP_DISP1:
                case BEAD_UP_DISP2:
                case BEAD_UP_TIME:
                    return BEAD_STEP;
                case SOAK1:
                case OC_REQUEST_WAITING:
                    return SOAK_STEP;
                case OPEN_FOR_HEATER_REMOVAL_INDEX_LOCKED:
                    return SHIFT_STEP;
                case HELPER_VALVE_CLOSING:
                case FUSE_INIT:
                case COOL_INIT:
                    return SHIFT_CLOSE_STEP;
                case PRE_FUSE:
                    return SHIFT_END_STEP;
                case FUSING:
                    // Marks that the fuse step has been reported, so a later
                    // STOP_COOL_REQUEST_WAITING reports the cool step instead of a second fuse
                    // step.
                    fuseStepReached = true;
                    return FUSE_STEP;
                case COOLING:
                    return COOL_STEP;
                case STOP_COOL_REQUEST_WAITING:
                    // Lets a fuse step be reported once when fusing was requested but FUSING was
                    // never seen. With requestedFusePsi 150, requestedFuseSec 30 and no FUSING so
                    // far, the first call returns 6 and sets the flag, and the next call with the
                    // same state returns 7. With either requested value at 0 it returns 7 straight
                    // away.
                    if ((requestedFusePsi > 0) && (requestedFuseSec > 0) && !fuseStepReached) {
                        fuseStepReached = true;
                        return FUSE_STEP;
                    } else
                        return COOL_STEP;
            }
        }

        // Not a step for the current table. setCarriageSubState then leaves the transition record
        // as it was.
        return -1;
    }

    public CarriageSubState getCarriageSubState() {
        if (carriageSubState == null) {
            carriageSubState = CarriageSubState.UNDEFINED;
        }
        return carriageSubState;
    }

    /**
     * Order matters: the field is stored first, then the step is worked out, then the transition
     * record is reset, updated or left alone. cbManager is only used when a step is recorded. A
     * null sub-state throws, either in the switch or in getState; the field is already null by
     * then, and the getter reports that as UNDEFINED.
     */
    public void setCarriageSubState(CarriageSubState carriageSubState, CbManager cbManager) {
        this.carriageSubState = carriageSubState;

        // Runs before the drag check, so its fuseStepReached side effect happens even when the
        // record is then reset.
        int stepState = getStepState(carriageSubState);

        // Compares the number codes from getState, not enum identity. The reset happens only while
        // the static ReviewActivity.isCanDisconnected flag is false. When that flag is true,
        // DRAG_REQUEST_WAITING is in neither step table, so getStepState gives -1 and the record
        // is kept.
        if((carriageSubState.getState() == CarriageSubState.DRAG_REQUEST_WAITING.getState()) && !ReviewActivity.isCanDisconnected) {
            lastTransitionType = 0;
            lastTransitionTime = 0L;
            lastTransitionPressure = 0;
        } else if ((stepState == BEAD_STEP) || (stepState == SOAK_STEP) || (stepState == SHIFT_STEP) || (stepState == SHIFT_CLOSE_STEP) || (stepState == SHIFT_END_STEP) ||
                (stepState == FUSE_STEP) || (stepState == COOL_STEP)) {
            // getStepState only returns these seven codes or -1, so this branch runs for every
            // step state. For example, at coach level 2 a move to FUSING while the pressure reads
            // 850 stores type 6, the current time and 850.
            lastTransitionType = stepState;
            lastTransitionTime = System.currentTimeMillis();
            lastTransitionPressure = cbManager.getCurrentPressureInPSI();
        }
    }

    /**
     * Joins the three pieces in number order, and the part number comes out in that order.
     * getSerialno and getMmiSerialno below work the same way with four and three pieces.
     */
    public String getPartno() {
        return partno1.toString() + partno2.toString() + partno3.toString();
    }

    public String getSerialno() {
        return serialno1.toString() + serialno2.toString() + serialno3.toString() + serialno4.toString();
    }

    public String getMmiSerialno() {
        return mmisn1.toString() + mmisn2.toString() + mmisn3.toString();
    }

    /**
     * Adds the fault counters of all ten identity pieces; for example 0 from the part number, 2
     * from the serial and 1 from the MMI serial gives 3.
     */
    public int getTotalNvFaults() {
        return getPartnoNvFaults() + getSerialnoNvFaults() + getMmiserialNvFaults();
    }

    /**
     * Reads the faults field of the pieces held right now, so a piece replaced through a
     * RejectingString setter no longer adds to the total.
     */
    public int getPartnoNvFaults() {
        return partno1.faults + partno2.faults + partno3.faults;
    }

    public int getSerialnoNvFaults() {
        return serialno1.faults + serialno2.faults + serialno3.faults + serialno4.faults;
    }

    public int getMmiserialNvFaults() {
        return mmisn1.faults + mmisn2.faults + mmisn3.faults;
    }

    /**
     * The byte[] overloads pass new bytes to the piece's add method and keep the same
     * RejectingString object. The RejectingString overloads further down replace the object
     * itself.
     */
    public void setPartno1(byte[] part) { getPartno1().add(part); }

    public void setPartno2(byte[] part) { getPartno2().add(part); }

    public void setPartno3(byte[] part) { getPartno3().add(part); }

    public void setSerialno1(byte[] part) { getSerialno1().add(part); }

    public void setSerialno2(byte[] part) { getSerialno2().add(part); }

    public void setSerialno3(byte[] part) { getSerialno3().add(part); }

    public void setSerialno4(byte[] part) { getSerialno4().add(part); }

    public void setMmisn1(byte[] part) { getMmisn1().add(part); }

    public void setMmisn2(byte[] part) {  getMmisn2().add(part); }

    public void setMmisn3(byte[] part) {
        getMmisn3().add(part);
    }

    /**
     * Plain accessors from here on. Fields with a SerializedName key go into the packet exactly as
     * they are stored, with no scaling or range check here.
     */
    public int getDragPressure() {
        return dragPressure;
    }

    public void setDragPressure(int dragPressure) {
        this.dragPressure = dragPressure;
    }

    public double getAmbientTempC() {
        return ambientTempC;
    }

    public double getAdjHeatTempCFromDL() {
        return adjHeatTempCFromDL;
    }

    public void setAdjHeatTempCFromDL(double adjHeatTempCFromDL) { this.adjHeatTempCFromDL = adjHeatTempCFromDL;}

    public double getPrvPercentage() {
        return prvPercentage;
    }

    public void setPrvPercentage(double prvPercentage) {
        this.prvPercentage = prvPercentage;
    }

    public int getAutomationTimer() {
        return automationTimer;
    }

    public void setAutomationTimer(int automationTimer) {
        this.automationTimer = automationTimer;
    }

    public int getActualOpenCloseTime() {
        return actualOpenCloseTime;
    }

    public void setActualOpenCloseTime(int actualOpenCloseTime) {
        this.actualOpenCloseTime = actualOpenCloseTime;
    }

    public double getHeaterRTD1TempC() {
        return heaterRTD1TempC;
    }

    public void setHeaterRTD1TempC(double heaterRTD1TempC) {
        this.heaterRTD1TempC = heaterRTD1TempC;
    }

    public double getHeaterRTD2TempC() {
        return heaterRTD2TempC;
    }

    public void setHeaterRTD2TempC(double heaterRTD2TempC) {
        this.heaterRTD2TempC = heaterRTD2TempC;
    }

    public void setAmbientTempC(double ambientTempC) {
        this.ambientTempC = ambientTempC;
    }

    public boolean isEstopEngaged() {
        return estopEngaged;
    }

    public void setEstopEngaged(boolean estopEngaged) {
        this.estopEngaged = estopEngaged;
    }

    public boolean isCarriageClosing() {
        return carriageClosing;
    }

    public void setCarriageClosing(boolean carriageClosing) {
        this.carriageClosing = carriageClosing;
    }

    public boolean isCarriageOpening() {
        return carriageOpening;
    }

    public void setCarriageOpening(boolean carriageOpening) {
        this.carriageOpening = carriageOpening;
    }

    /**
     * Takes a boxed value, so null is accepted and leaves the field out of the serialized packet.
     */
    public void setCarriagePosition(Integer carriagePosition) { this.carriagePosition = carriagePosition; }

    public Integer getCarriagePosition() {
        return carriagePosition;
    }

    public Integer getCarriagePositionPct() { return carriagePositionPct; }

    public void setCarriagePositionPct(Integer carriagePositionPct) {
        this.carriagePositionPct = carriagePositionPct;
    }

    public Integer getIndexerSwitchPct() { return indexerSwitchPct; }

    public void setIndexerSwitchPct(Integer indexerSwitchPct) { this.indexerSwitchPct = indexerSwitchPct; }
    public double getFacerArcPosition() {
        return facerArcPosition;
    }

    public void setFacerArcPosition(double facerArcPosition) { this.facerArcPosition = facerArcPosition; }

    public double getHeaterArcPosition() { return heaterArcPosition; }

    public void setHeaterArcPosition(double heaterArcPosition) { this.heaterArcPosition = heaterArcPosition; }


    public void setPortAPressurePSI(int portAPressurePSI) {
        this.portAPressurePSI = portAPressurePSI;
    }

    public int getPortAPressurePSI() {
        return portAPressurePSI;
    }

    public void setPortXPressurePSI(int portXPressurePSI) {
        this.portXPressurePSI = portXPressurePSI;
    }

    public int getPortXPressurePSI() {
        return portXPressurePSI;
    }

    /**
     * The requested fuse pressure and time below also control how getStepState treats
     * STOP_COOL_REQUEST_WAITING, so changing them can change which step gets recorded.
     */
    public int getRequestedFusePsi() {
        return requestedFusePsi;
    }

    public void setRequestedFusePsi(int requestedFusePsi) { this.requestedFusePsi = requestedFusePsi; }

    public int getRequestedFuseSec() {
        return requestedFuseSec;
    }

    public void setRequestedFuseSec(int requestedFuseSec) {
        this.requestedFuseSec = requestedFuseSec;
    }

    public int getRequestedCoolPsi() {
        return requestedCoolPsi;
    }

    public void setRequestedCoolPsi(int requestedCoolPsi) {
        this.requestedCoolPsi = requestedCoolPsi;
    }

    public int getRequestedCoolSec() {
        return requestedCoolSec;
    }

    public void setRequestedCoolSec(int requestedCoolSec) {
        this.requestedCoolSec = requestedCoolSec;
    }

    public int getRequestedOcTime() {
        return requestedOcTime;
    }

    public void setRequestedOcTime(int requestedOcTime) {
        this.requestedOcTime = requestedOcTime;
    }

    public int getRequestedBeadPsi() {
        return requestedBeadPsi;
    }

    public void setRequestedBeadPsi(int requestedBeadPsi) {
        this.requestedBeadPsi = requestedBeadPsi;
    }

    public int getRequestedBeadSec() {
        return requestedBeadSec;
    }

    public void setRequestedBeadSec(int requestedBeadSec) {
        this.requestedBeadSec = requestedBeadSec;
    }

    public double getRequestedBeadDisplacement() {
        return requestedBeadDisplacement;
    }

    public void setRequestedBeadDisplacement(double requestedBeadDisplacement) { this.requestedBeadDisplacement = requestedBeadDisplacement; }

    public int getRequestedSoakSec() {
        return requestedSoakSec;
    }

    public void setRequestedSoakSec(int requestedSoakSec) {
        this.requestedSoakSec = requestedSoakSec;
    }

    public void setAlarmSounding(boolean alarmSounding) {
        this.alarmSounding = alarmSounding;
    }

    public boolean isAlarmSounding() {
        return alarmSounding;
    }

    public boolean isFacerRunning() {
        return facerRunning;
    }

    public void setFacerRunning(boolean facerRunning) {
        this.facerRunning = facerRunning;
    }

    public boolean isManualBeadPSIRequest() {
        return manualBeadPSIRequest;
    }

    public void setManualBeadPSIRequest(boolean manualBeadPSIRequest) {
        this.manualBeadPSIRequest = manualBeadPSIRequest;
    }

    public boolean isManualSoakPSIRequest() {
        return manualSoakPSIRequest;
    }

    public void setManualSoakPSIRequest(boolean manualSoakPSIRequest) {
        this.manualSoakPSIRequest = manualSoakPSIRequest;
    }

    public boolean isManualFusePSIRequest() {
        return manualFusePSIRequest;
    }

    public void setManualFusePSIRequest(boolean manualFusePSIRequest) {
        this.manualFusePSIRequest = manualFusePSIRequest;
    }

    /**
     * Each alert flag from here to the collision reset alert feeds isCollisionDetected, and
     * setting any one of them to true makes that method return true.
     */
    public boolean isHeaterAlert() {
        return heaterAlert;
    }

    public void setHeaterAlert(boolean heaterAlert) {
        this.heaterAlert = heaterAlert;
    }

    public boolean isFacerAlert() {
        return facerAlert;
    }

    public void setFacerAlert(boolean facerAlert) {
        this.facerAlert = facerAlert;
    }

    public boolean isFixedJawAlert() {
        return fixedJawAlert;
    }

    public void setFixedJawAlert(boolean fixedJawAlert) {
        this.fixedJawAlert = fixedJawAlert;
    }

    public boolean isMovableJawAlert() {
        return movableJawAlert;
    }

    public void setMovableJawAlert(boolean movableJawAlert) {
        this.movableJawAlert = movableJawAlert;
    }

    public boolean isIndexLeftAlert() {
        return indexLeftAlert;
    }

    public void setIndexLeftAlert(boolean indexLeftAlert) {
        this.indexLeftAlert = indexLeftAlert;
    }

    public boolean isIndexRightAlert() {
        return indexRightAlert;
    }

    public void setIndexRightAlert(boolean indexRightAlert) {
        this.indexRightAlert = indexRightAlert;
    }

    public boolean isCarriageCloseAlert() {
        return carriageCloseAlert;
    }

    public void setCarriageCloseAlert(boolean carriageCloseAlert) {
        this.carriageCloseAlert = carriageCloseAlert;
    }

    public boolean isCollisionResetAlert() {
        return collisionResetAlert;
    }

    public void setCollisionResetAlert(boolean collisionResetAlert) {
        this.collisionResetAlert = collisionResetAlert;
    }

    public void setDragType(boolean dragType) {
        this.dragType = dragType;
    }

    /**
     * Gson reads fields directly, so get and is prefixes on these boolean accessors have no effect
     * on the JSON.
     */
    public boolean getDragType() {
        return dragType;
    }

    public void setPreviousDragPresent(boolean previousDragPresent) {
        this.previousDragPresent = previousDragPresent;
    }

    public boolean getPreviousDragPresent() {
        return previousDragPresent;
    }

    /**
     * Read by isCarriageToggleCentered, which treats 45 to 55 inclusive as centered.
     */
    public void setCarriageLeverPct(int carriageLeverPct) {
        this.carriageLeverPct = carriageLeverPct;
    }

    public int getCarriageLeverPct() { return carriageLeverPct; }

    public void setLeftTrackFWD(int leftTrackFWD) {
        this.leftTrackFWD = leftTrackFWD;
    }

    public int getLeftTrackFWD() {
        return leftTrackFWD;
    }

    public void setLeftTrackREV(int leftTrackREV) {
        this.leftTrackREV = leftTrackREV;
    }

    public int getLeftTrackREV() {
        return leftTrackREV;
    }

    public void setRightTrackFWD(int rightTrackFWD) {
        this.rightTrackFWD = rightTrackFWD;
    }

    public int getRightTrackFWD() {
        return rightTrackFWD;
    }

    public void setRightTrackREV(int rightTrackREV) {
        this.rightTrackREV = rightTrackREV;
    }

    public int getRightTrackREV() {
        return rightTrackREV;
    }

    public void setMeetPoint(int meetPoint) {
        this.meetPoint = meetPoint;
    }

    public int getMeetPoint() {
        return meetPoint;
    }

    public void setFrontPipeUp(boolean frontPipeUp) {
        this.frontPipeUp = frontPipeUp;
    }

    public boolean getFrontPipeUp() {
        return frontPipeUp;
    }

    public void setRearPipeUp(boolean rearPipeUp) {
        this.rearPipeUp = rearPipeUp;
    }

    public boolean getRearPipeUp() {
        return rearPipeUp;
    }

    public void setFrontPipeDown(boolean frontPipeDown) {
        this.frontPipeDown = frontPipeDown;
    }

    public boolean getFrontPipeDown() {
        return frontPipeDown;
    }

    public void setRearPipeDown(boolean rearPipeDown) {
        this.rearPipeDown = rearPipeDown;
    }

    public boolean getRearPipeDown() {
        return rearPipeDown;
    }

    /**
     * Version numbers and model code are written under ca, cb and cc. The model code is an int,
     * while the CARRIAGE_MODELTYPE constants are boxed Integers.
     */
    public int getCarriageVersionMajor() { return carriageVersionMajor; }

    public void setCarriageVersionMajor(int carriageVer) { this.carriageVersionMajor = carriageVer; }

    public int getCarriageVersionMinor() { return carriageVersionMinor; }

    public void setCarriageVersionMinor(int carriageBuild) { this.carriageVersionMinor = carriageBuild; }

    public int getCarriageModelCode() { return carriageModelCode; }

    public void setCarriageModelCode(int carriageModelCode) { this.carriageModelCode = carriageModelCode; }

    public RejectingString getPartno1() {
        return partno1;
    }
    /**
     * Replaces the piece object. Bytes and faults counted by the old piece stop showing in
     * getPartno and getPartnoNvFaults; the same holds for every RejectingString setter below.
     */
    public void setPartno1(RejectingString partno1) {
        this.partno1 = partno1;
    }

    public RejectingString getPartno2() {
        return partno2;
    }
    public void setPartno2(RejectingString partno2) {
        this.partno2 = partno2;
    }

    public RejectingString getPartno3() {
        return partno3;
    }
    public void setPartno3(RejectingString partno3) {
        this.partno3 = partno3;
    }

    public RejectingString getSerialno1() {
        return serialno1;
    }
    public void setSerialno1(RejectingString serialno1) {
        this.serialno1 = serialno1;
    }

    public RejectingString getSerialno2() {
        return serialno2;
    }
    public void setSerialno2(RejectingString serialno2) {
        this.serialno2 = serialno2;
    }

    public RejectingString getSerialno3() {
        return serialno3;
    }
    public void setSerialno3(RejectingString serialno3) {
        this.serialno3 = serialno3;
    }

    public RejectingString getSerialno4() {
        return serialno4;
    }
    public void setSerialno4(RejectingString serialno4) {
        this.serialno4 = serialno4;
    }

    public RejectingString getMmisn1() {
        return mmisn1;
    }
    public void setMmisn1(RejectingString mmisn1) {
        this.mmisn1 = mmisn1;
    }

    public RejectingString getMmisn2() {
        return mmisn2;
    }
    public void setMmisn2(RejectingString mmisn2) {
        this.mmisn2 = mmisn2;
    }

    public RejectingString getMmisn3() {
        return mmisn3;
    }
    public void setMmisn3(RejectingString mmisn3) {
        this.mmisn3 = mmisn3;
    }

    public void setFacingPressure(int facingPressure) { this.facingPressure = facingPressure; }

    public int getFacingPressure() { return facingPressure; }

    /**
     * The capitalised field name does not matter for the packet, since Gson writes this field
     * under co.
     */
    public void setPCMHoursInternal(double PCMHoursInternal) { this.PCMHoursInternal = PCMHoursInternal; }

    public double getPCMHoursInternal() { return PCMHoursInternal; }

    public void setCarriageAlarm(boolean carriageAlarm) { this.carriageAlarm = carriageAlarm; }

    public boolean getCarriageAlarm() { return carriageAlarm; }

    public void setCarriageHydDisable(boolean carriageHydDisable) { this.carriageHydDisable = carriageHydDisable; }

    public boolean getCarriageHydDisable() { return carriageHydDisable; }

    public void setFixedEndClampDown(boolean fixedEndClampDown) { this.fixedEndClampDown = fixedEndClampDown; }

    public boolean getFixedEndClampDown() { return fixedEndClampDown; }

    public void setFixedEndClampUp(boolean fixedEndClampUp) { this.fixedEndClampUp = fixedEndClampUp; }

    public boolean getFixedEndClampUp() { return fixedEndClampUp; }

    public void setMoveableEndClampDown(boolean moveableEndClampDown) { this.moveableEndClampDown = moveableEndClampDown; }

    public boolean getMoveableEndClampDown() { return moveableEndClampDown; }

    public void setMoveableEndClampUp(boolean moveableEndClampUp) { this.moveableEndClampUp = moveableEndClampUp; }

    public boolean getMoveableEndClampUp() { return moveableEndClampUp; }

    public void setFixedEndJawDown(boolean fixedEndJawDown) { this.fixedEndJawDown = fixedEndJawDown; }

    public boolean getFixedEndJawDown() { return fixedEndJawDown; }

    public void setFixedEndJawUp(boolean fixedEndJawUp) { this.fixedEndJawUp = fixedEndJawUp; }

    public boolean getFixedEndJawUp() { return fixedEndJawUp; }

    public void setMoveableJawDown(boolean moveableJawDown) { this.moveableJawDown = moveableJawDown; }

    public boolean getMoveableJawDown() { return moveableJawDown; }

    public void setMoveableJawUp(boolean moveableJawUp) { this.moveableJawUp = moveableJawUp; }

    public boolean getMoveableJawUp() { return moveableJawUp; }

    public void setFacerOutBool(boolean facerOutBool) {
        this.facerOutBool = facerOutBool;
    }

    public boolean getFacerOutBool() { return facerOutBool; }

    public void setFacerInBool(boolean facerInBool) {
        this.facerInBool = facerInBool;
    }

    public boolean getFacerInBool() { return facerInBool; }

    public void setHeaterOutBool(boolean heaterOutBool) {
        this.heaterOutBool = heaterOutBool;
    }

    public boolean getHeaterOutBool() { return heaterOutBool; }

    public void setHeaterInBool(boolean heaterInBool) { this.heaterInBool = heaterInBool; }

    public boolean getHeaterInBool() { return heaterInBool; }

    public void setIndxRightBool(boolean indxRightBool) { this.indxRightBool = indxRightBool; }

    public boolean getIndxRightBool() { return indxRightBool; }

    public void setIndxLeftBool(boolean indxLeftBool) { this.indxLeftBool = indxLeftBool; }

    public boolean getIndxLeftBool() { return indxLeftBool; }

    public void setIndexerPositionPct(int indexerPositionPct) {
        this.indexerPositionPct = indexerPositionPct;
    }

    public int getIndexerPositionPct() { return indexerPositionPct; }

    public void setHeaterTempRequestCarriageC(double heaterTempRequestCarriageC) {
        this.heaterTempRequestCarriageC = heaterTempRequestCarriageC; }

    public double getHeaterTempRequestCarriageC() { return heaterTempRequestCarriageC; }

    public void setRTDoffsetCarriageC(double RTDoffsetCarriageC) { this.RTDoffsetCarriageC = RTDoffsetCarriageC; }

    public double getRTDoffsetCarriageC() { return RTDoffsetCarriageC; }

    public void setFacingPressureCarriage(double facingPressureCarriage) { this.facingPressureCarriage = facingPressureCarriage; }

    public double getFacingPressureCarriage() { return facingPressureCarriage; }

    /**
     * Stores the carriage's own coach level reading as a double and sends it as dj. getStepState
     * does not use it; it reads AppPrefs.getCoachLevel instead.
     */
    public void setCoachLevelCarriage(double coachLevelCarriage) { this.coachLevelCarriage = coachLevelCarriage; }

    public double getCoachLevelCarriage() { return coachLevelCarriage; }

    public void setHEFDRequirementCarriage(boolean HEFDRequirementCarriage) { this.HEFDRequirementCarriage = HEFDRequirementCarriage; }

    public boolean getHEFDRequirementCarriage() { return HEFDRequirementCarriage; }

    public void setThreeJawActive(boolean threeJawActive) {
        this.threeJawActive = threeJawActive;
    }

    public boolean getThreeJawActive() {
        return threeJawActive;
    }

    public void setLowPrvDC(int lowPrvDC) {
        this.lowPrvDC = lowPrvDC;
    }

    public int getLowPrvDC() {
        return lowPrvDC;
    }

    /**
     * Epoch milliseconds of the last recorded step transition, or 0 after a DRAG_REQUEST_WAITING
     * reset or before any step.
     */
    public long getLastTransitionTime() {
        return this.lastTransitionTime;
    }

    /**
     * One of the step codes 1 to 7, or 0 when nothing is recorded; -1 is never stored here.
     */
    public int getLastTransitionType() {
        return this.lastTransitionType;
    }

    /**
     * Pressure from cbManager at the moment the last step was recorded, or 0 when reset.
     */
    public int getLastTransitionPressure() {
        return this.lastTransitionPressure;
    }

    public int getValveSel() { return this.valveSel; }

    public void setValveSel(int valveSel) { this.valveSel = valveSel; }

    public double getValveDragPsi() { return this.valveDragPsi; }

    public void setValveDragPsi(double valveDragPsi) { this.valveDragPsi = valveDragPsi; }

    public double getValveDragPct() { return this.valveDragPct; }

    public void setValveDragPct(double valveDragPct) {
        this.valveDragPct = valveDragPct;
    }

    public double getValveMeetPoint() {
        return this.valveMeetPoint;
    }

    public void setValveMeetPoint(double valveMeetPoint) {this.valveMeetPoint = valveMeetPoint; }

    public int getValveClosePct() {
        return this.valveClosePct;
    }

    public void setValveClosePct(int valveClosePct) { this.valveClosePct = valveClosePct; }

    public int getValveOpenPct() {
        return this.valveOpenPct;
    }

    public void setValveOpenPct(int valveOpenPct) { this.valveOpenPct = valveOpenPct; }

    /**
     * This flag does not feed isCollisionDetected.
     */
    public boolean isUgsFlagCarriage() {
        return ugsFlagCarriage;
    }

    public void setUgsFlagCarriage(boolean ugsFlagCarriage) {
        this.ugsFlagCarriage = ugsFlagCarriage;
    }

    /**
     * Unlike the flag above, this warning is one of the nine flags checked by isCollisionDetected,
     * so setting it true makes that method return true even when no alert flag is set.
     */
    public void setFaceOffWarning(boolean faceOffWarning) {
        this.faceOffWarning = faceOffWarning;
    }

    public boolean isFaceOffWarning() {
        return this.faceOffWarning;
    }
}
