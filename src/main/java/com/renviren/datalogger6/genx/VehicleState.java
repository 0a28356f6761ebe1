/*
 * Holds one snapshot of vehicle readings and switch states, and turns it into a JSON packet
 * string. Callers fill the numeric and boolean fields through plain setters. Part, serial and MMI
 * serial numbers arrive as byte chunks, which are handed to ten RejectingString holders.
 * serializeState writes every non-excluded field under its short @SerializedName key through one
 * static Gson. It then appends the three joined chunk strings as "sa", "sb" and "sc" and nests the
 * result as packet.vstate. Separate getters sum the faults counters of the chunk holders, per
 * group and overall.
 */
package com.renviren.datalogger6.genx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.renviren.datalogger6.model.AnnotationExclusionStrategy;
import com.renviren.datalogger6.model.ExcludeJson;
import com.renviren.datalogger6.util.BooleanSerializer;

import java.nio.charset.StandardCharsets;

/**
 * General vehicle state: engine sensors, switch and output states, version info and
 * non-volatile part/serial number faults. Serialized to JSON with short keys.
 */
public class VehicleState {

  /**
   * Model code values, held as boxed Integer. vehicleModelCode is a primitive int, so comparing it
   * with one of these using == unboxes the constant and compares numbers. Gson skips static fields
   * by default, so these constants are not written.
   */
  public static final Integer VEHICLE_MODELTYPE_1200 = 0;
  public static final Integer VEHICLE_MODELTYPE_900630 = 1;
  public static final Integer VEHICLE_MODELTYPE_TRITAN560 = 7;

  @SerializedName("pn") private double fuelPercentage = 0.0;
  /**
   * A NaN or infinite value in this or any other double field makes serializeState throw
   * IllegalArgumentException. The builder does not enable Gson's special floating-point values, so
   * those values cannot be written.
   */
  @SerializedName("po") private double dcVoltage = 0.0;
  @SerializedName("pp") private double acVoltage = 0.0;
  @SerializedName("pq") private double acFrequency = 0.0;
  @SerializedName("pr") private double acCurrent = 0.0;
  @SerializedName("ps") private double engineCoolantTempC = 0.0;
  @SerializedName("pt") private double intakeTempC = 0.0;
  @SerializedName("pu") private double exhaustTempC = 0.0;
  @SerializedName("pv") private double hydraulicTempF = 0.0;
  @SerializedName("pw") private double hydraulicFluidLevelPct = 0.0;

  /**
   * engineRpm (key px, int) is separate from engineRPM (key mu, double). setEngineRpm and
   * setEngineRPM write different fields, and both values go out in the JSON.
   */
  @SerializedName("px") private int engineRpm = 0;
  /**
   * supplyPressurePSI (key py) and supplyPressure (key mq) are two independent ints, each with its
   * own setter.
   */
  @SerializedName("py") private int supplyPressurePSI = 0;

  // Part and serial numbers are assembled from chunks and added to the JSON separately
  @ExcludeJson private RejectingString partno1 = new RejectingString();
  @ExcludeJson private RejectingString partno2 = new RejectingString();
  @ExcludeJson private RejectingString partno3 = new RejectingString();

  /**
   * Four serial chunks, joined in order 1 to 4 by getSerialno and written under key sb.
   */
  @ExcludeJson private RejectingString serialno1 = new RejectingString();
  @ExcludeJson private RejectingString serialno2 = new RejectingString();
  @ExcludeJson private RejectingString serialno3 = new RejectingString();
  @ExcludeJson private RejectingString serialno4 = new RejectingString();

  /**
   * Three chunks, joined in order by getMmiSerialno and written under key sc.
   */
  @ExcludeJson private RejectingString mmisn1 = new RejectingString();
  @ExcludeJson private RejectingString mmisn2 = new RejectingString();
  @ExcludeJson private RejectingString mmisn3 = new RejectingString();

  /**
   * These boolean flags, and those below, are written by the shared BooleanSerializer registered
   * for boolean.class, not by Gson's default writer. How they are rendered depends on that
   * serializer.
   */
  @SerializedName("pg") private boolean estopEngaged;
  @SerializedName("ph") private boolean carriageOffOverride;
  @SerializedName("pi") private boolean gfciReset;
  @SerializedName("pj") private boolean engineSpeedCalibrationMode;
  @SerializedName("pd") private boolean hydraulicsDisabled;
  @SerializedName("nq") private boolean throtCalReq;
  @SerializedName("pe") private boolean verifyButtonPressed;
  @SerializedName("nz") private boolean dumpValve;
  @SerializedName("pf") private boolean facerOn;
  @SerializedName("nj") private boolean silenceAlarmFull;
  /**
   * Despite their capitalized names, EStopCount and GFCIMode are ordinary instance ints. Only the
   * keys on and ni reach the JSON.
   */
  @SerializedName("on") private int EStopCount;
  @SerializedName("ni") private int GFCIMode;

  @SerializedName("nm") private int hydraulicOilType;
  @SerializedName("op") private int waitToStart;
  @SerializedName("nx") private int engReqPosMin;
  @SerializedName("ny") private int engReqPosMax;

  @SerializedName("pc") private int internalEngineHours;

  @SerializedName("qj") private int serialPart1Display;
  @SerializedName("qk") private int serialPart2Display;

  @SerializedName("ql") private int gnrtrAvrageLineLineACRMSVoltage;
  @SerializedName("qm") private int gnrtrAvrgLneNeutralACRMSVoltage;
  @SerializedName("qn") private double generatorAverageACFrequency;
  @SerializedName("qo") private int generatorAverageACRMSCurrent;

  @SerializedName("mb") private int vehicleVersionMinor;
  @SerializedName("ma") private int vehicleVersionMajor;
  @SerializedName("oy") private double aftertreatmentAmbientAirTempC;
  @SerializedName("oz") private double ambientAirTemperatureC;
  @SerializedName("ox") private double engineChargeAirCooler1OutletTempC;
  @SerializedName("pa") private double engineIntakeTempC;
  @SerializedName("pb") private double engineOilPressureKpa;
  @SerializedName("qf") private double engineTotalHoursOfOperation;

  @SerializedName("nn") private int trackMode;

  @SerializedName("nu") private int consoleSTrack;
  @SerializedName("nv") private int moveSTrack;
  @SerializedName("nw") private int fixedSTrack;
  @SerializedName("nt") private int engineSTrack;

  @SerializedName("nr") private boolean backLight;
  @SerializedName("ns") private boolean beaconLight;

  @SerializedName("mv") private boolean heaterRequestState;

  @SerializedName("nh") private boolean gateRequirement;
  @SerializedName("ng") private boolean facerActuation;
  @SerializedName("nf") private boolean facerActuationMode;

  @SerializedName("md") private boolean radialHeater;
  @SerializedName("no") private boolean primePump;
  @SerializedName("nk") private boolean perkinsDM3Trigger;
  @SerializedName("np") private boolean facerOption;

  @SerializedName("om") private boolean highPressFilterSwitch;
  @SerializedName("oo") private double highPressFilterSwitchTime;
  @SerializedName("mc") private int vehicleModelCode;

  /**
   * carriageOpen and carriageClose are separate flags. Nothing in this class keeps both from being
   * true at once; the same holds for the pipe lift up and down pairs.
   */
  @SerializedName("oc") private boolean carriageOpen;
  @SerializedName("od") private boolean carriageClose;

  @SerializedName("oe") private boolean facer;
  @SerializedName("og") private boolean fan1;
  @SerializedName("oh") private boolean fan2;

  @SerializedName("oj") private boolean fuelValve;
  @SerializedName("ok") private boolean fuelState;
  @SerializedName("oi") private boolean driveLights;
  @SerializedName("ob") private boolean glowPlug;
  @SerializedName("mg") private boolean alarmOutput;

  @SerializedName("mq") private int supplyPressure;
  @SerializedName("mr") private int throttleFeedback;

  @SerializedName("mk") private boolean outriggerFixedEnd;
  @SerializedName("ml") private boolean outriggerMoveableEnd;
  @SerializedName("mi") private boolean outriggerVehicleConsole;

  @SerializedName("mj") private boolean outriggerPowerPack;

  @SerializedName("mw") private int vehicleSelection;

  @SerializedName("ow") private int engineOperatingState;
  @SerializedName("me") private boolean hydraulicFluidLevelSwitch;
  @SerializedName("mf") private boolean waterInFuel;
  @SerializedName("pl") private boolean filterBypass;
  @SerializedName("mt") private boolean tracksActive;

  @SerializedName("mh") private int filterBypassPressure;

  /**
   * Eight independent reset flags, keyed mx, my, mz and then na through ne.
   */
  @SerializedName("mx") private boolean servRem1Reset;
  @SerializedName("my") private boolean servRem2Reset;
  @SerializedName("mz") private boolean servRem3Reset;
  @SerializedName("na") private boolean servRem4Reset;
  @SerializedName("nb") private boolean servRem5Reset;
  @SerializedName("nc") private boolean servRem6Reset;
  @SerializedName("nd") private boolean servRem7Reset;
  @SerializedName("ne") private boolean servRem8Reset;

  @SerializedName("mm") private boolean pipeLiftFixedEndUp;
  @SerializedName("mn") private boolean pipeLiftFixedEndDown;
  @SerializedName("mo") private boolean pipeLiftMoveableEndUp;
  @SerializedName("mp") private boolean pipeLiftMoveableEndDown;

  @SerializedName("pm") private boolean heaterOn;

  @SerializedName("ol") private boolean coolantLevel;
  @SerializedName("of") private boolean leftBrake;
  @SerializedName("oa") private boolean rightBrake;

  @SerializedName("pk") private boolean inDitch;

  @SerializedName("ms") private double engineTorquePct;
  @SerializedName("mu") private double engineRPM;

  @SerializedName("ov") private int engineCoolantLevelLowLampData;
  @SerializedName("ou") private int engineOilPressureLowLampCommand;
  @SerializedName("ot") private int exhaustSysHighTempLampCommand;

  @SerializedName("oq") private int DPFLampCommand;
  @SerializedName("or") private int DPFActiveRegenerationStatus;
  @SerializedName("os") private int DPFInhibitedDuetoInhibitSwitch;

  @SerializedName("nl") private int heaterRTDMode;

  @SerializedName("pz") private boolean GFCITripped;
  @SerializedName("qa") private boolean heaterTripped;
  @SerializedName("qb") private boolean HEFDTripped;
  @SerializedName("qc") private double currentofTrip;

  @SerializedName("qg") private int vehicleDisplayMajor;
  @SerializedName("qh") private int vehicleDisplayMinor;
  @SerializedName("qi") private int vehicleDisplayConfig;

  @SerializedName("qd") private double rawADC;
  @SerializedName("qe") private double flags;

  /**
   * Each instance gets its own ten RejectingString holders from the field initializers. Two
   * VehicleState objects share chunk state only if a RejectingString setter installs the same
   * holder in both.
   */
  public VehicleState() {}

  /**
   * Declared before gb because static initializers run in text order. If it were moved below gb,
   * it would still be null when passed to registerTypeAdapter. The same instance serves both
   * registrations.
   */
  static BooleanSerializer serializer = new BooleanSerializer();
  /**
   * This one builder is configured once here, and the Gson used by serializeState is created from
   * it once, after the adapters are registered. A Gson created before registration would not use
   * them.
   */
  // Both the boxed and the primitive boolean type are registered because Gson matches adapters
  // by exact type. Every flag field here is a primitive boolean, so registering only
  // Boolean.class would leave them all on Gson's default writer.
  static GsonBuilder gb = new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy())
      .registerTypeAdapter(Boolean.class, serializer)
      .registerTypeAdapter(boolean.class, serializer);
  /**
   * Built once, at class initialization, from gb. gb stays a mutable, package-visible static, but
   * later changes to it do not reach this instance. Gson instances can be used from several
   * threads, so concurrent serializeState calls can share this one.
   */
  private static final Gson gson = gb.create();

  /**
   * Builds the wire string for one state in three steps: the reflective field tree, then the
   * appended identity strings, then two wrapper objects.
   */
  public static String serializeState(VehicleState state) {

    // toJsonTree walks the instance fields and skips static members such as the constants and this
    // Gson. The cast holds for any non-null state. A null state yields JsonNull, and the cast then
    // throws ClassCastException.
    JsonObject vstateJson = (JsonObject) gson.toJsonTree(state);
    // The UTF-8 encode and decode returns an equal string for well-formed text. An unpaired
    // surrogate in a chunk would come back as a question mark, because String.getBytes replaces
    // input it cannot encode. JsonObject keeps insertion order, so sa, sb and sc are the last
    // three properties, after all reflective fields.
    vstateJson.addProperty("sa", new String(state.getPartno().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
    vstateJson.addProperty("sb", new String(state.getSerialno().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
    vstateJson.addProperty("sc", new String(state.getMmiSerialno().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));

    // The result has the shape {"packet":{"vstate":{"pn":…,"po":…,…,"sa":…,"sb":…,"sc":…}}}. The
    // two wrappers hold nothing but their single child.
    JsonObject vstateWrapper = new JsonObject();
    vstateWrapper.add("vstate", vstateJson);
    JsonObject packetJson = new JsonObject();
    packetJson.add("packet", vstateWrapper);

    // JsonObject.toString writes compact JSON, with no spaces or line breaks between tokens.
    return packetJson.toString();
  }

  /**
   * Joins the three part chunks' toString values in order. If they give "AB", "12" and "", the
   * result is "AB12". A chunk set to null through setPartno1(RejectingString) makes this throw
   * NullPointerException, and serializeState fails with it.
   */
  public String getPartno() {
    return partno1.toString() + partno2.toString() + partno3.toString();
  }

  /**
   * Same join over four chunks; serializeState uses the result for key sb.
   */
  public String getSerialno() {
    return serialno1.toString() + serialno2.toString() + serialno3.toString() + serialno4.toString();
  }

  /**
   * Same join over three chunks; serializeState uses the result for key sc.
   */
  public String getMmiSerialno() {
    return mmisn1.toString() + mmisn2.toString() + mmisn3.toString();
  }

  /**
   * Each byte[] overload passes the bytes to the add method of the holder currently in its field.
   * It therefore targets whatever a RejectingString setter last installed. A call with a literal
   * null does not compile, because it fits both the byte[] and the RejectingString overloads
   * equally.
   */
  public void setPartno1(byte[] bytes) { getPartno1().add(bytes); }
  public void setPartno2(byte[] bytes) { getPartno2().add(bytes); }
  public void setPartno3(byte[] bytes) { getPartno3().add(bytes); }
  public void setSerialno1(byte[] bytes) { getSerialno1().add(bytes); }
  public void setSerialno2(byte[] bytes) { getSerialno2().add(bytes); }
  public void setSerialno3(byte[] bytes) { getSerialno3().add(bytes); }
  public void setSerialno4(byte[] bytes) { getSerialno4().add(bytes); }
  public void setMmisn1(byte[] bytes) { getMmisn1().add(bytes); }
  public void setMmisn2(byte[] bytes) { getMmisn2().add(bytes); }
  public void setMmisn3(byte[] bytes) { getMmisn3().add(bytes); }

  /**
   * Returns the int field boxed as Integer, so the result is never null.
   */
  public Integer getEngineRpm() {
    return engineRpm;
  }

  /**
   * Takes a boxed Integer and unboxes it into the int field. Passing null throws
   * NullPointerException and leaves the old value in place.
   */
  public void setEngineRpm(Integer engineRpm) {
    this.engineRpm = engineRpm;
  }

  public Integer getSupplyPressurePSI() {
    return supplyPressurePSI;
  }

  /**
   * Same unboxing rule as setEngineRpm: a null argument throws NullPointerException.
   */
  public void setSupplyPressurePSI(Integer supplyPressurePSI) {
    this.supplyPressurePSI = supplyPressurePSI;
  }

  public boolean isHydraulicsDisabled() {
    return hydraulicsDisabled;
  }

  public void setHydraulicsDisabled(boolean hydraulicsDisabled) {
    this.hydraulicsDisabled = hydraulicsDisabled;
  }

  public boolean isVerifyButtonPressed() {
    return verifyButtonPressed;
  }

  public void setVerifyButtonPressed(boolean verifyButtonPressed) {
    this.verifyButtonPressed = verifyButtonPressed;
  }

  public boolean isFacerOn() {
    return facerOn;
  }

  public void setFacerOn(boolean facerOn) {
    this.facerOn = facerOn;
  }

  public double getFuelPercentage() {
    return fuelPercentage;
  }

  public void setFuelPercentage(double fuelPercentage) {
    this.fuelPercentage = fuelPercentage;
  }

  public double getDcVoltage() {
    return dcVoltage;
  }

  public void setDcVoltage(double dcVoltage) {
    this.dcVoltage = dcVoltage;
  }

  public boolean isEstopEngaged() {
    return estopEngaged;
  }

  public void setEstopEngaged(boolean estopEngaged) {
    this.estopEngaged = estopEngaged;
  }

  public boolean isCarriageOffOverride() {
    return carriageOffOverride;
  }

  public void setCarriageOffOverride(boolean carriageOffOverride) {
    this.carriageOffOverride = carriageOffOverride;
  }

  public boolean isGfciReset() {
    return gfciReset;
  }

  public void setGfciReset(boolean gfciReset) {
    this.gfciReset = gfciReset;
  }

  public boolean isEngineSpeedCalibrationMode() {
    return engineSpeedCalibrationMode;
  }

  public void setEngineSpeedCalibrationMode(boolean engineSpeedCalibrationMode) {
    this.engineSpeedCalibrationMode = engineSpeedCalibrationMode;
  }

  public double getAcVoltage() {
    return acVoltage;
  }

  public void setAcVoltage(double acVoltage) {
    this.acVoltage = acVoltage;
  }

  public double getAcFrequency() {
    return acFrequency;
  }

  public void setAcFrequency(double acFrequency) {
    this.acFrequency = acFrequency;
  }

  public double getAcCurrent() {
    return acCurrent;
  }

  public void setAcCurrent(double acCurrent) {
    this.acCurrent = acCurrent;
  }

  public double getIntakeTempC() {
    return intakeTempC;
  }

  public void setIntakeTempC(double intakeTempC) {
    this.intakeTempC = intakeTempC;
  }

  public double getExhaustTempC() {
    return exhaustTempC;
  }

  public void setExhaustTempC(double exhaustTempC) {
    this.exhaustTempC = exhaustTempC;
  }

  public double getEngineCoolantTempC() {
    return engineCoolantTempC;
  }

  public void setEngineCoolantTempC(double engineCoolantTempC) {
    this.engineCoolantTempC = engineCoolantTempC;
  }

  public boolean isInDitch() {
    return inDitch;
  }

  public void setInDitch(boolean inDitch) {
    this.inDitch = inDitch;
  }

  public boolean isFilterBypass() {
    return filterBypass;
  }

  public void setFilterBypass(boolean filterBypass) {
    this.filterBypass = filterBypass;
  }

  public boolean isHeaterOn() {
    return heaterOn;
  }

  public void setHeaterOn(boolean heaterOn) {
    this.heaterOn = heaterOn;
  }

  public double getHydraulicTempF() {
    return hydraulicTempF;
  }

  public void setHydraulicTempF(double hydraulicTempF) {
    this.hydraulicTempF = hydraulicTempF;
  }

  public double getHydraulicFluidLevelPct() {
    return hydraulicFluidLevelPct;
  }

  public void setHydraulicFluidLevelPct(double hydraulicFluidLevelPct) {
    this.hydraulicFluidLevelPct = hydraulicFluidLevelPct;
  }


  /**
   * Major and minor are two separate ints under ma and mb. A version 2.10 therefore goes out as ma
   * 2 and mb 10, not as one number.
   */
  public void setVehicleVersionMajor(int vehicleVersionMajor) {
    this.vehicleVersionMajor = vehicleVersionMajor;
  }
  public int getVehicleVersionMajor() { return this.vehicleVersionMajor; }
  public void setVehicleVersionMinor(int vehicleVersionMinor) {
    this.vehicleVersionMinor = vehicleVersionMinor;
  }
  public int getVehicleVersionMinor() { return this.vehicleVersionMinor; }
  /**
   * Stores any int without checking it against the VEHICLE_MODELTYPE constants. The value is
   * written under key mc exactly as given.
   */
  public void setVehicleModelCode(int vehicleModelCode) {
    this.vehicleModelCode = vehicleModelCode;
  }
  public int getVehicleModelCode() { return this.vehicleModelCode; }
  public void setRadialHeater(boolean radialHeater) {
    this.radialHeater = radialHeater;
  }
  public boolean getRadialHeater() { return this.radialHeater; }
  public void setHydraulicFluidLevelSwitch(boolean hydraulicFluidLevelSwitch) {
    this.hydraulicFluidLevelSwitch = hydraulicFluidLevelSwitch;
  }
  public boolean getHydraulicFluidLevelSwitch() { return this.hydraulicFluidLevelSwitch; }
  public void setWaterInFuel(boolean waterInFuel) {
    this.waterInFuel = waterInFuel;
  }
  public boolean getWaterInFuel() { return this.waterInFuel; }
  public void setAlarmOutput(boolean alarmOutput) {
    this.alarmOutput = alarmOutput;
  }
  public boolean getAlarmOutput() { return this.alarmOutput; }
  public void setFilterBypassPressure(int filterBypassPressure) {
    this.filterBypassPressure = filterBypassPressure;
  }
  public int getFilterBypassPressure() { return this.filterBypassPressure; }
  public void setOutriggerVehicleConsole(boolean outriggerVehicleConsole) {
    this.outriggerVehicleConsole = outriggerVehicleConsole;
  }
  public boolean getOutriggerVehicleConsole() { return this.outriggerVehicleConsole; }
  public void setOutriggerPowerPack(boolean outriggerPowerPack) {
    this.outriggerPowerPack = outriggerPowerPack;
  }
  public boolean getOutriggerPowerPack() { return this.outriggerPowerPack; }
  public void setOutriggerFixedEnd(boolean outriggerFixedEnd) {
    this.outriggerFixedEnd = outriggerFixedEnd;
  }
  public boolean getOutriggerFixedEnd() { return this.outriggerFixedEnd; }
  public void setOutriggerMoveableEnd(boolean outriggerMoveableEnd) {
    this.outriggerMoveableEnd = outriggerMoveableEnd;
  }
  public boolean getOutriggerMoveableEnd() { return this.outriggerMoveableEnd; }
  public void setPipeLiftFixedEndUp(boolean pipeLiftFixedEndUp) {
    this.pipeLiftFixedEndUp = pipeLiftFixedEndUp;
  }
  public boolean getPipeLiftFixedEndUp() { return this.pipeLiftFixedEndUp; }
  public void setPipeLiftFixedEndDown(boolean pipeLiftFixedEndDown) {
    this.pipeLiftFixedEndDown = pipeLiftFixedEndDown;
  }
  public boolean getPipeLiftFixedEndDown() { return this.pipeLiftFixedEndDown; }
  public void setPipeLiftMoveableEndUp(boolean pipeLiftMoveableEndUp) {
    this.pipeLiftMoveableEndUp = pipeLiftMoveableEndUp;
  }
  public boolean getPipeLiftMoveableEndUp() { return this.pipeLiftMoveableEndUp; }
  public void setPipeLiftMoveableEndDown(boolean pipeLiftMoveableEndDown) {
    this.pipeLiftMoveableEndDown = pipeLiftMoveableEndDown;
  }
  public boolean getPipeLiftMoveableEndDown() { return this.pipeLiftMoveableEndDown; }
  /**
   * Writes supplyPressure (mq), not supplyPressurePSI (py).
   */
  public void setSupplyPressure(int supplyPressure) { this.supplyPressure = supplyPressure; }
  public int getSupplyPressure() { return this.supplyPressure; }
  public void setThrottleFeedback(int throttleFeedback) {
    this.throttleFeedback = throttleFeedback;
  }
  public int getThrottleFeedback() { return this.throttleFeedback; }
  public void setEngineTorquePct(double engineTorquePct) {
    this.engineTorquePct = engineTorquePct;
  }
  public double getEngineTorquePct() { return this.engineTorquePct; }
  public void setTracksActive(boolean tracksActive) {
    this.tracksActive = tracksActive;
  }
  public boolean getTracksActive() { return this.tracksActive; }
  /**
   * Writes the double engineRPM field under key mu, not the int engineRpm that setEngineRpm sets.
   */
  public void setEngineRPM(double engineRPM) {
    this.engineRPM = engineRPM;
  }
  public double getEngineRPM() { return this.engineRPM; }
  public void setHeaterRequestState(boolean heaterRequestState) {
    this.heaterRequestState = heaterRequestState;
  }
  public boolean getHeaterRequestState() { return this.heaterRequestState; }
  public void setVehicleSelection(int vehicleSelection) {
    this.vehicleSelection = vehicleSelection;
  }
  public int getVehicleSelection() { return this.vehicleSelection; }
  public void setServRem1Reset(boolean servRem1Reset) {
    this.servRem1Reset = servRem1Reset;
  }
  public boolean isServRem1Reset() { return this.servRem1Reset; }
  public boolean isServRem2Reset() {
    return servRem2Reset;
  }
  public void setServRem2Reset(boolean servRem2Reset) {
    this.servRem2Reset = servRem2Reset;
  }
  public boolean isServRem3Reset() {
    return servRem3Reset;
  }
  public void setServRem3Reset(boolean servRem3Reset) {
    this.servRem3Reset = servRem3Reset;
  }
  public boolean isServRem4Reset() {
    return servRem4Reset;
  }
  public void setServRem4Reset(boolean servRem4Reset) {
    this.servRem4Reset = servRem4Reset;
  }
  public boolean isServRem5Reset() {
    return servRem5Reset;
  }
  public void setServRem5Reset(boolean servRem5Reset) {
    this.servRem5Reset = servRem5Reset;
  }
  public boolean isServRem6Reset() {
    return servRem6Reset;
  }
  public void setServRem6Reset(boolean servRem6Reset) {
    this.servRem6Reset = servRem6Reset;
  }
  public boolean isServRem7Reset() {
    return servRem7Reset;
  }
  public void setServRem7Reset(boolean servRem7Reset) {
    this.servRem7Reset = servRem7Reset;
  }
  public boolean isServRem8Reset() {
    return servRem8Reset;
  }
  public void setServRem8Reset(boolean servRem8Reset) {
    this.servRem8Reset = servRem8Reset;
  }
  public void setFacerActuationMode(boolean facerActuationMode) {
    this.facerActuationMode = facerActuationMode;
  }
  public boolean getFacerActuationMode() { return this.facerActuationMode; }
  public void setFacerActuation(boolean facerActuation) {
    this.facerActuation = facerActuation;
  }
  public boolean getFacerActuation() { return this.facerActuation; }
  public void setGateRequirement(boolean gateRequirement) {
    this.gateRequirement = gateRequirement;
  }
  public boolean getGateRequirement() { return this.gateRequirement; }
  public void setGFCIMode(int GFCIMode) {
    this.GFCIMode = GFCIMode;
  }
  public int getGFCIMode() { return this.GFCIMode; }
  public void setSilenceAlarmFull(boolean silenceAlarmFull) {
    this.silenceAlarmFull = silenceAlarmFull;
  }
  public boolean getSilenceAlarmFull() { return this.silenceAlarmFull; }
  public void setPerkinsDM3Trigger(boolean perkinsDM3Trigger) {
    this.perkinsDM3Trigger = perkinsDM3Trigger;
  }
  public boolean getPerkinsDM3Trigger() { return this.perkinsDM3Trigger; }
  public void setHeaterRTDMode(int heaterRTDMode) {
    this.heaterRTDMode = heaterRTDMode;
  }
  public int getHeaterRTDMode() { return this.heaterRTDMode; }
  public void setHydraulicOilType(int hydraulicOilType) {
    this.hydraulicOilType = hydraulicOilType;
  }
  public int getHydraulicOilType() { return this.hydraulicOilType; }
  public void setTrackMode(int trackMode) {
    this.trackMode = trackMode;
  }
  public int getTrackMode() { return this.trackMode; }
  public void setPrimePump(boolean primePump) {
    this.primePump = primePump;
  }
  public boolean getPrimePump() { return this.primePump; }
  public void setFacerOption(boolean facerOption) {
    this.facerOption = facerOption;
  }
  public boolean getFacerOption() { return this.facerOption; }
  public void setThrotCalReq(boolean throtCalReq) {
    this.throtCalReq = throtCalReq;
  }
  public boolean getThrotCalReq() { return this.throtCalReq; }
  public void setBackLight(boolean backLight) {
    this.backLight = backLight;
  }
  public boolean getBackLight() { return this.backLight; }
  public void setBeaconLight(boolean beaconLight) {
    this.beaconLight = beaconLight;
  }
  public boolean getBeaconLight() { return this.beaconLight; }
  public void setEngineSTrack(int engineSTrack) {
    this.engineSTrack = engineSTrack;
  }
  public int getEngineSTrack() { return this.engineSTrack; }
  public void setConsoleSTrack(int consoleSTrack) {
    this.consoleSTrack = consoleSTrack;
  }
  public int getConsoleSTrack() { return this.consoleSTrack; }
  public void setMoveSTrack(int moveSTrack) {
    this.moveSTrack = moveSTrack;
  }
  public int getMoveSTrack() { return this.moveSTrack; }
  public void setFixedSTrack(int fixedSTrack) {
    this.fixedSTrack = fixedSTrack;
  }
  public int getFixedSTrack() { return this.fixedSTrack; }
  public void setEngReqPosMin(int engReqPosMin) {
    this.engReqPosMin = engReqPosMin;
  }
  public int getEngReqPosMin() { return this.engReqPosMin; }
  public void setEngReqPosMax(int engReqPosMax) {
    this.engReqPosMax = engReqPosMax;
  }
  public int getEngReqPosMax() { return this.engReqPosMax; }
  public void setDumpValve(boolean dumpValve) {
    this.dumpValve = dumpValve;
  }
  public boolean getDumpValve() { return this.dumpValve; }
  public void setRightBrake(boolean rightBrake) {
    this.rightBrake = rightBrake;
  }
  public boolean getRightBrake() { return this.rightBrake; }
  public void setGlowPlug(boolean glowPlug) {
    this.glowPlug = glowPlug;
  }
  public boolean getGlowPlug() { return this.glowPlug; }
  public void setCarriageOpen(boolean carriageOpen) {
    this.carriageOpen = carriageOpen;
  }
  public boolean getCarriageOpen() { return this.carriageOpen; }
  public void setCarriageClose(boolean carriageClose) {
    this.carriageClose = carriageClose;
  }
  public boolean getCarriageClose() { return this.carriageClose; }
  public void setFacer(boolean facer) {
    this.facer = facer;
  }
  public boolean getFacer() { return this.facer; }
  public void setLeftBrake(boolean leftBrake) {
    this.leftBrake = leftBrake;
  }
  public boolean getLeftBrake() { return this.leftBrake; }
  public void setFan1(boolean fan1) {
    this.fan1 = fan1;
  }
  public boolean getFan1() { return this.fan1; }
  public void setFan2(boolean fan2) {
    this.fan2 = fan2;
  }
  public boolean getFan2() { return this.fan2; }
  public void setDriveLights(boolean driveLights) {
    this.driveLights = driveLights;
  }
  public boolean getDriveLights() { return this.driveLights; }
  public void setFuelValve(boolean fuelValve) {
    this.fuelValve = fuelValve;
  }
  public boolean getFuelValve() { return this.fuelValve; }
  public void setFuelState(boolean fuelState) {
    this.fuelState = fuelState;
  }
  public boolean getFuelState() { return this.fuelState; }
  public void setCoolantLevel(boolean coolantLevel) {
    this.coolantLevel = coolantLevel;
  }
  public boolean getCoolantLevel() { return this.coolantLevel; }
  public void setHighPressFilterSwitch(boolean highPressFilterSwitch) {
    this.highPressFilterSwitch = highPressFilterSwitch;
  }
  public boolean getHighPressFilterSwitch() { return this.highPressFilterSwitch; }
  public void setEStopCount(int EStopCount) {
    this.EStopCount = EStopCount;
  }
  public int getEStopCount() { return this.EStopCount; }
  public void setHighPressFilterSwitchTime(double highPressFilterSwitchTime) {
    this.highPressFilterSwitchTime = highPressFilterSwitchTime;
  }
  public double getHighPressFilterSwitchTime() { return this.highPressFilterSwitchTime; }
  public void setWaitToStart(int waitToStart) {
    this.waitToStart = waitToStart;
  }
  public int getWaitToStart() { return this.waitToStart; }
  public void setDPFLampCommand(int DPFLampCommand) {
    this.DPFLampCommand = DPFLampCommand;
  }
  public int getDPFLampCommand() { return this.DPFLampCommand; }
  public void setDPFActiveRegenerationStatus(int DPFActiveRegenerationStatus) {
    this.DPFActiveRegenerationStatus = DPFActiveRegenerationStatus;
  }
  public int getDPFActiveRegenerationStatus() { return this.DPFActiveRegenerationStatus; }
  public void setDPFInhibitedDuetoInhibitSwitch(int DPFInhibitedDuetoInhibitSwitch) {
    this.DPFInhibitedDuetoInhibitSwitch = DPFInhibitedDuetoInhibitSwitch;
  }
  public int getDPFInhibitedDuetoInhibitSwitch() { return this.DPFInhibitedDuetoInhibitSwitch; }
  public void setExhaustSysHighTempLampCommand(int exhaustSysHighTempLampCommand) {
    this.exhaustSysHighTempLampCommand = exhaustSysHighTempLampCommand;
  }
  public int getExhaustSysHighTempLampCommand() { return this.exhaustSysHighTempLampCommand; }
  public void setEngineOilPressureLowLampCommand(int engineOilPressureLowLampCommand) {
    this.engineOilPressureLowLampCommand = engineOilPressureLowLampCommand;
  }
  public int getEngineOilPressureLowLampCommand() { return this.engineOilPressureLowLampCommand; }
  public void setEngineCoolantLevelLowLampData(int engineCoolantLevelLowLampData) {
    this.engineCoolantLevelLowLampData = engineCoolantLevelLowLampData;
  }
  public int getEngineCoolantLevelLowLampData() { return this.engineCoolantLevelLowLampData; }
  public void setEngineOperatingState(int engineOperatingState) {
    this.engineOperatingState = engineOperatingState;
  }
  public int getEngineOperatingState() { return this.engineOperatingState; }
  public void setEngineChargeAirCooler1OutletTempC(
      double engineChargeAirCooler1OutletTempC) {
    this.engineChargeAirCooler1OutletTempC = engineChargeAirCooler1OutletTempC;
  }
  public double getEngineChargeAirCooler1OutletTempC() {
    return this.engineChargeAirCooler1OutletTempC;
  }
  public void setAftertreatmentAmbientAirTempC(
      double aftertreatmentAmbientAirTempC) {
    this.aftertreatmentAmbientAirTempC = aftertreatmentAmbientAirTempC;
  }
  public double getAftertreatmentAmbientAirTempC() {
    return this.aftertreatmentAmbientAirTempC;
  }
  public void setAmbientAirTemperatureC(double ambientAirTemperatureC) {
    this.ambientAirTemperatureC = ambientAirTemperatureC;
  }
  public double getAmbientAirTemperatureC() {
    return this.ambientAirTemperatureC;
  }
  public void setEngineIntakeTempC(double engineIntakeTempC) {
    this.engineIntakeTempC = engineIntakeTempC;
  }
  public double getEngineIntakeTempC() {
    return this.engineIntakeTempC;
  }
  public void setEngineOilPressureKpa(double engineOilPressureKpa) {
    this.engineOilPressureKpa = engineOilPressureKpa;
  }
  public double getEngineOilPressureKpa() {
    return this.engineOilPressureKpa;
  }
  public void setInternalEngineHours(int internalEngineHours) {
    this.internalEngineHours = internalEngineHours;
  }
  public int getInternalEngineHours() {
    return this.internalEngineHours;
  }
  /**
   * GFCITripped (pz) is independent of gfciReset (pi) and GFCIMode (ni). Setting one leaves the
   * other two unchanged.
   */
  public void setGFCITripped(boolean GFCITripped) {
    this.GFCITripped = GFCITripped;
  }
  public boolean getGFCITripped() {
    return this.GFCITripped;
  }
  public void setHeaterTripped(boolean heaterTripped) {
    this.heaterTripped = heaterTripped;
  }
  public boolean getHeaterTripped() {
    return this.heaterTripped;
  }
  public void setHEFDTripped(boolean HEFDTripped) {
    this.HEFDTripped = HEFDTripped;
  }
  public boolean getHEFDTripped() {
    return this.HEFDTripped;
  }
  public void setCurrentofTrip(double currentofTrip) {
    this.currentofTrip = currentofTrip;
  }
  public double getCurrentofTrip() {
    return this.currentofTrip;
  }
  public void setRawADC(double rawADC) {
    this.rawADC = rawADC;
  }
  public double getRawADC() {
    return this.rawADC;
  }
  /**
   * Accepts any finite double. Gson writes whole values with a trailing .0, so 3 appears under key
   * qe as 3.0, not as an integer or bit field.
   */
  public void setFlags(double flags) {
    this.flags = flags;
  }
  public double getFlags() {
    return this.flags;
  }


  /**
   * Returns the live holder, not a copy. Adding to it changes what getPartno and getPartnoNvFaults
   * report.
   */
  public RejectingString getPartno1() { return partno1; }

  /**
   * Adds the three group totals. Example: part faults 1, 0 and 2, serial faults all 0, and MMI
   * faults 0, 1 and 0 give 3 + 0 + 1 = 4.
   */
  public int getTotalNvFaults() {
    return getPartnoNvFaults() + getSerialnoNvFaults() + getMmiserialNvFaults();
  }

  /**
   * Reads each holder's faults field directly. A holder that was set to null throws
   * NullPointerException here and in getTotalNvFaults.
   */
  public int getPartnoNvFaults() {
      return partno1.faults + partno2.faults + partno3.faults;
  }

  /**
   * Covers all four serial chunks, one more than the part and MMI groups.
   */
  public int getSerialnoNvFaults() {
    return serialno1.faults + serialno2.faults + serialno3.faults + serialno4.faults;
  }

  public int getMmiserialNvFaults() {
    return mmisn1.faults + mmisn2.faults + mmisn3.faults;
  }

  /**
   * Replaces the holder outright. The old holder's content and faults no longer count anywhere,
   * and later byte[] calls for this chunk go to the new holder.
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

  /**
   * engineTotalHoursOfOperation is a double under qf. internalEngineHours (pc) is a separate int
   * that this setter does not touch.
   */
  public void setEngineTotalHoursOfOperation(double engineTotalHoursOfOperation) {
    this.engineTotalHoursOfOperation = engineTotalHoursOfOperation;
  }
  public double getEngineTotalHoursOfOperation() {
    return this.engineTotalHoursOfOperation;
  }
  /**
   * The display version fields qg, qh and qi are stored apart from the vehicle version in ma and
   * mb.
   */
  public void setVehicleDisplayMajor(int vehicleDisplayMajor) {
    this.vehicleDisplayMajor = vehicleDisplayMajor;
  }
  public int getVehicleDisplayMajor() {
    return this.vehicleDisplayMajor;
  }
  public void setVehicleDisplayMinor(int vehicleDisplayMinor) {
    this.vehicleDisplayMinor = vehicleDisplayMinor;
  }
  public int getVehicleDisplayMinor() {
    return this.vehicleDisplayMinor;
  }
  public void setVehicleDisplayConfig(int vehicleDisplayConfig) {
    this.vehicleDisplayConfig = vehicleDisplayConfig;
  }
  public int getVehicleDisplayConfig() {
    return this.vehicleDisplayConfig;
  }
  /**
   * serialPart1Display and serialPart2Display are ints under qj and qk. They are independent of
   * the serial string that getSerialno builds from the serialno chunks.
   */
  public void setSerialPart1Display(int serialPart1Display) {
    this.serialPart1Display = serialPart1Display;
  }
  public int getSerialPart1Display() {
    return this.serialPart1Display;
  }
  public void setSerialPart2Display(int serialPart2Display) {
    this.serialPart2Display = serialPart2Display;
  }
  public int getSerialPart2Display() {
    return this.serialPart2Display;
  }
  /**
   * The line-to-line and line-to-neutral voltages and the current are ints.
   * generatorAverageACFrequency is a double, so only the frequency can carry a fraction in the
   * JSON.
   */
  public void setGnrtrAvrageLineLineACRMSVoltage(
      int gnrtrAvrageLineLineACRMSVoltage) {
    this.gnrtrAvrageLineLineACRMSVoltage = gnrtrAvrageLineLineACRMSVoltage;
  }
  public int getGnrtrAvrageLineLineACRMSVoltage() {
    return this.gnrtrAvrageLineLineACRMSVoltage;
  }
  public void setGnrtrAvrgLneNeutralACRMSVoltage(
      int gnrtrAvrgLneNeutralACRMSVoltage) {
    this.gnrtrAvrgLneNeutralACRMSVoltage = gnrtrAvrgLneNeutralACRMSVoltage;
  }
  public int getGnrtrAvrgLneNeutralACRMSVoltage() {
    return this.gnrtrAvrgLneNeutralACRMSVoltage;
  }
  public void setGeneratorAverageACFrequency(double generatorAverageACFrequency) {
    this.generatorAverageACFrequency = generatorAverageACFrequency;
  }
  public double getGeneratorAverageACFrequency() {
    return this.generatorAverageACFrequency;
  }
  public void setGeneratorAverageACRMSCurrent(int generatorAverageACRMSCurrent) {
    this.generatorAverageACRMSCurrent = generatorAverageACRMSCurrent;
  }
  public int getGeneratorAverageACRMSCurrent() {
    return this.generatorAverageACRMSCurrent;
  }
}
