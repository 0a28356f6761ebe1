/*
 * Computes the recommended gauge pressures and tolerance bands for the bead, soak, fuse and cool
 * phases of a fusion, using the pipe pressure preference and a FusionSpecRule built from it. The
 * constructor reads the process type and fusion type from AppPrefs. Unless the process is a
 * pressure test or electrofusion, it calls getRecommendedPressure once for each phase and copies
 * each PressureData result into that phase's fields. All calculation happens during construction,
 * so later getters return cached results. Many other getters delegate straight to the rule, and
 * the temperature getters convert the rule's Fahrenheit limits.
 */
package com.renviren.datalogger6.util;

import com.renviren.datalogger6.model.PipePressure;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.dao.ProcessType;

import java.math.BigDecimal;

public class FusionCalc {
    public static Integer NOT_CONNECTED = -9000;

    private FusionSpecRule fusionSpecRule = null; // Rule that is used to calculate all the values, accessed through this class.

    /**
     * Display text for each phase: a value and a unit label in the user's drag unit, or in the
     * force unit on the force path. Each stays empty when its phase was not computed.
     */
    private String recBeadPressureFormatted = "";
    private String recSoakPressureFormatted = "";
    private String recFusePressureFormatted = "";
    private String recCoolPressureFormatted = "";

    /**
     * Recommended gauge pressure, including drag, converted to the user's drag unit. It is set
     * only when the phase produced valid pressure data.
     */
    private Double recBeadPressure = 0.0;
    private Double recSoakPressure = 0.0;
    private Double recFusePressure = 0.0;
    private Double recCoolPressure = 0.0;

    /**
     * Force in the user's force unit. It is filled only on the force path, which requires the pipe
     * pressure to be in force mode rather than IFP mode.
     */
    private Double recBeadForce = 0.0;
    private Double recSoakForce = 0.0;
    private Double recFuseForce = 0.0;
    private Double recCoolForce = 0.0;

    /**
     * Hydraulic psi derived from the interfacial pressure and the area ratio, before drag is
     * added.
     */
    private Double recBeadPsi = 0.0;
    private Double recSoakPsi = 0.0;
    private Double recFusePsi = 0.0;
    private Double recCoolPsi = 0.0;

    /**
     * Raw pound values taken directly from the rule for the force path.
     */
    private Double recBeadFtLbs = 0.0;
    private Double recSoakFtLbs = 0.0;
    private Double recFuseFtLbs = 0.0;
    private Double recCoolFtLbs = 0.0;

    /**
     * Gauge band limits in whole psi, with drag included. A pair of 0 and 0 means no band applies
     * to that phase.
     */
    private Integer maxBeadPressurePSI = 0;
    private Integer minBeadPressurePSI = 0;
    private Integer maxSoakPressurePSI = 0;
    private Integer minSoakPressurePSI = 0;
    private Integer maxFusePressurePSI = 0;
    private Integer minFusePressurePSI = 0;
    private Integer maxCoolPressurePSI = 0;
    private Integer minCoolPressurePSI = 0;

    /**
     * Set in the constructor from the process type. The setters can change these flags later, but
     * doing so does not recompute any phase values.
     */
    private boolean isPressureTest = false;

    private boolean isFusionType = false;

    protected boolean isElectrofusion = false;

    /**
     * Copied from the rule at construction. setRtdOffsetC changes only this copy.
     */
    private BigDecimal rtdOffsetC = BigDecimal.ZERO;

    /**
     * Read again inside getRecommendedPressure, so the choice between IFP mode and force mode
     * follows the preference as it stands at that call.
     */
    private PipePressure pipePressure;

    /**
     * Builds the recommended bead, soak, fuse and cool pressures from the current preferences.
     * Values that cannot be calculated stay at 0.
     */
    public FusionCalc()
            throws Exception {
        ProcessType processType;

        // The rule is built from the same PipePressure, so the areas and drag it reports match
        // this preference.
        pipePressure = AppPrefs.getPipePressure();

        fusionSpecRule = new FusionSpecRule(pipePressure);
        rtdOffsetC = fusionSpecRule.getRtdOffsetC();
        // Set up fusion type
        isPressureTest = false;
        isFusionType = false;

        isElectrofusion = false; // assume butt fusion unless we find out

        processType = AppPrefs.getProcessType();

        if (processType.getTypeName().equals("PTEST")) {
            isPressureTest = true;
        } else if (processType.getTypeName().equals("FUSION")) {
            FusionType fusionType = AppPrefs.getFusionType();
            // A null fusion type, or a null type name, is treated as butt fusion.
            isElectrofusion = (fusionType != null && fusionType.getTypeName() != null && fusionType.getTypeName().equals("ELECTROFUSION"));
            if (!isElectrofusion) {
                isFusionType = true;
            }
        }

        // The phases are computed for every process that is neither a pressure test nor
        // electrofusion, including process types other than FUSION.
        if (!isPressureTest && !isElectrofusion) {
            PressureData recBeadP = getRecommendedPressure("bead");
            if (recBeadP.isValidPressureData) {
                recBeadPressureFormatted = recBeadP.formattedPressureString;
                recBeadPressure = recBeadP.pressureInUserUnits;
                recBeadPsi = recBeadP.pressurePsi;
                // When the spec gives neither a maximum bead IFP nor a tolerance percent,
                // getRecommendedPressure places both limits at drag alone. For example, with drag
                // 20 the band would be 20 to 20, so this clears both limits to 0 instead.
                if (fusionSpecRule.getMaxBeadIFPpsi().doubleValue() == 0 && fusionSpecRule.getBeadPressureTolerancePct().doubleValue() == 0) {
                    minBeadPressurePSI = 0;
                    maxBeadPressurePSI = 0;
                } else {
                    maxBeadPressurePSI = recBeadP.maxGaugePSI;
                    minBeadPressurePSI = recBeadP.minGaugePSI;
                }
            } else if (recBeadP.isValidForceData) {
                recBeadPressureFormatted = recBeadP.formattedPressureString;
                recBeadForce = recBeadP.forceInUserUnits;
                recBeadFtLbs = recBeadP.ftLbs;
            }

            PressureData recSoakP = getRecommendedPressure("soak");
            if (recSoakP.isValidPressureData) {
                recSoakPressureFormatted = recSoakP.formattedPressureString;
                recSoakPressure = recSoakP.pressureInUserUnits;
                recSoakPsi = recSoakP.pressurePsi;
                maxSoakPressurePSI = recSoakP.maxGaugePSI;
                // The soak minimum is always 0 here, so soak has only an upper limit. Its maximum
                // comes from the maximum soak IFP, because the tolerance passed for soak is 0.
                minSoakPressurePSI = 0;
            } else if (recSoakP.isValidForceData) {
                recSoakPressureFormatted = recSoakP.formattedPressureString;
                recSoakForce = recSoakP.forceInUserUnits;
                recSoakFtLbs = recSoakP.ftLbs;
            }

            PressureData recFuseP = getRecommendedPressure("fuse");
            if (recFuseP.isValidPressureData) {
                recFusePressureFormatted = recFuseP.formattedPressureString;
                recFusePressure = recFuseP.pressureInUserUnits;
                recFusePsi = recFuseP.pressurePsi;

                // This uses the same rule as bead: with no maximum fuse IFP and no tolerance, the
                // band is cleared to 0 and 0.
                if (fusionSpecRule.getMaxFuseIFPpsi().doubleValue() == 0 && fusionSpecRule.getFusePressureTolerancePct().doubleValue() == 0) {
                    minFusePressurePSI = 0;
                    maxFusePressurePSI = 0;
                } else {
                    maxFusePressurePSI = recFuseP.maxGaugePSI;
                    minFusePressurePSI = recFuseP.minGaugePSI;
                }
            } else if (recFuseP.isValidForceData) {
                recFusePressureFormatted = recFuseP.formattedPressureString;
                recFuseForce = recFuseP.forceInUserUnits;
                recFuseFtLbs = recFuseP.ftLbs;
            }

            PressureData recCoolP = getRecommendedPressure("cool");
            if (recCoolP.isValidPressureData) {
                recCoolPressureFormatted = recCoolP.formattedPressureString;
                recCoolPressure = recCoolP.pressureInUserUnits;
                recCoolPsi = recCoolP.pressurePsi;
                // Only the maximum IFP is checked, because cool always passes a tolerance of 0 and
                // so never has a tolerance band.
                if (fusionSpecRule.getMaxCoolIFPpsi().doubleValue() == 0) {
                    minCoolPressurePSI = 0;
                    maxCoolPressurePSI = 0;
                } else {
                    maxCoolPressurePSI = recCoolP.maxGaugePSI;
                    minCoolPressurePSI = recCoolP.minGaugePSI;
                }
            } else if (recCoolP.isValidForceData) {
                recCoolPressureFormatted = recCoolP.formattedPressureString;
                recCoolForce = recCoolP.forceInUserUnits;
                recCoolFtLbs = recCoolP.ftLbs;
            }
        }
    }

    /**
     * Result for one phase. At most one of the two valid flags is set, and when neither is set the
     * caller leaves that phase's fields untouched.
     */
    private class PressureData {
        String formattedPressureString;
        boolean isValidPressureData;
        Integer maxGaugePSI;
        Integer minGaugePSI;
        Double pressureInUserUnits;
        Double pressurePsi;

        /**
         * These force fields start at 0, so a pressure result carries zeros here.
         */
        Double forceInUserUnits = 0.0;
        Double ftLbs = 0.0;
        Double minFtLbs = 0.0;
        Double maxFtLbs = 0.0;
        boolean isValidForceData = false;
    }

    /**
     * pressureType must be exactly bead, soak, fuse or cool in lower case. Any other string
     * matches no case and leaves every peak value at 0. In IFP mode with a positive pipe area,
     * that still produces a valid result whose pressure and both limits equal drag alone.
     */
    private PressureData getRecommendedPressure(String pressureType) {

        fusionSpecRule.getDefaultDragPsi();

        pipePressure = AppPrefs.getPipePressure();


        Double peakForcePounds = 0.0;
        Double peakIFPpsi = 0.0;
        Double peakMaxIFPpsi = 0.0;
        Double peakMinIFPpsi = 0.0;

        Double peakMaxForcePounds = 0.0;
        Double peakMinForcePounds = 0.0;

        Double toleranceIFPpsi = 0.0;

        // The defaults describe an invalid result with a zero band. They are returned as they are
        // when neither calculation path applies.
        PressureData pressureData = new PressureData();
        pressureData.maxGaugePSI = 0;
        pressureData.minGaugePSI = 0;
        pressureData.isValidPressureData = false;
        pressureData.isValidForceData = false;
        pressureData.formattedPressureString = null;
        pressureData.pressureInUserUnits = 0.0;
        pressureData.pressurePsi = 0.0;


        switch (pressureType) {

            case "bead":
                if (pipePressure.isIfp()) {
                    peakIFPpsi = fusionSpecRule.getBeadIFPpsi();
                    peakMaxIFPpsi = fusionSpecRule.getMaxBeadIFPpsi();
                    peakMinIFPpsi = fusionSpecRule.getMinBeadIFPpsi();
                    toleranceIFPpsi = fusionSpecRule.getBeadPressureTolerancePct();
                } else {
                    // Force
                    peakForcePounds = fusionSpecRule.getBeadForcePounds();
                    peakMaxForcePounds = fusionSpecRule.getMaxBeadForcePounds();
                    peakMinForcePounds = fusionSpecRule.getMinBeadForcePounds();
                }
                break;

            case "soak":

                if (pipePressure.isIfp()) {
                    peakIFPpsi = fusionSpecRule.getSoakIFPpsi();
                    peakMaxIFPpsi = fusionSpecRule.getMaxSoakIFPpsi();
                    peakMinIFPpsi = fusionSpecRule.getMinSoakIFPpsi();
                    // Soak and cool pass a tolerance of 0, so their band always comes from the
                    // rule's maximum and minimum IFP.
                    toleranceIFPpsi = 0.0;
                } else {
                    // Force
                    peakForcePounds = fusionSpecRule.getSoakForcePounds();
                    peakMaxForcePounds = fusionSpecRule.getMaxSoakForcePounds();
                    peakMinForcePounds = fusionSpecRule.getMinSoakForcePounds();
                }
                break;

            case "fuse":

                if (pipePressure.isIfp()) {
                    peakIFPpsi = fusionSpecRule.getFuseIFPpsi();
                    peakMaxIFPpsi = fusionSpecRule.getMaxFuseIFPpsi();
                    peakMinIFPpsi = fusionSpecRule.getMinFuseIFPpsi();
                    toleranceIFPpsi = fusionSpecRule.getFusePressureTolerancePct();
                } else {
                    // Force
                    peakForcePounds = fusionSpecRule.getFuseForcePounds();
                    peakMaxForcePounds = fusionSpecRule.getMaxFuseForcePounds();
                    peakMinForcePounds = fusionSpecRule.getMinFuseForcePounds();
                }
                break;
            case "cool":

                if (pipePressure.isIfp()) {
                    peakIFPpsi = fusionSpecRule.getCoolIFPpsi();
                    peakMaxIFPpsi = fusionSpecRule.getMaxCoolIFPpsi();
                    peakMinIFPpsi = fusionSpecRule.getMinCoolIFPpsi();
                    toleranceIFPpsi = 0.0;

                } else {
                    // Force
                    peakForcePounds = fusionSpecRule.getCoolForcePounds();
                    peakMaxForcePounds = fusionSpecRule.getMaxCoolForcePounds();
                    peakMinForcePounds = fusionSpecRule.getMinCoolForcePounds();
                }
                break;
        }

        if (pipePressure.isIfp()) {
            // A pipe area of 0 or less leaves the result invalid, so that phase keeps its initial
            // field values.
            if (fusionSpecRule.getPipeAreaInInches() > 0) {
                // The interfacial pressure is scaled by pipe area over piston area. For example,
                // IFP 75 psi on a 10 in² pipe area with a 5 in² piston area gives 75 × 10 / 5 =
                // 150 psi.
                pressureData.pressurePsi = (peakIFPpsi * fusionSpecRule.getPipeAreaInInches()) / fusionSpecRule.getPistonAreaInch();

                // Drag is truncated to an integer and then added. With drag 20, the recommended
                // gauge value is 170 psi.
                double maxGagePsi2 = fusionSpecRule.getDragPressurePsi().intValue() + pressureData.pressurePsi;

                // The tolerance percent is used only when no maximum IFP is given and the
                // tolerance is positive. For example, 10% of 170 rounds to 17, giving a maximum of
                // 187 and a minimum of 153.
                if (peakMaxIFPpsi == 0.0 && toleranceIFPpsi > 0) {
                    // Use tolerance in percent to calculate max and min pressure rather than user specified Max percent and Min Percent
                    pressureData.maxGaugePSI = (int) Math.round(maxGagePsi2 + Math.round((toleranceIFPpsi / 100) * maxGagePsi2));
                    pressureData.minGaugePSI = (int) Math.round(maxGagePsi2 - Math.round((toleranceIFPpsi / 100) * maxGagePsi2));
                } else {
                    // max IFPpsi given by user
                    pressureData.maxGaugePSI = (int) (Math.round(
                            (double) fusionSpecRule.getDragPressurePsi() + ((peakMaxIFPpsi * fusionSpecRule.getPipeAreaInInches()) / fusionSpecRule.getPistonAreaInch())));
                    pressureData.minGaugePSI = (int) (Math.round(
                            (double) fusionSpecRule.getDragPressurePsi() + ((peakMinIFPpsi * fusionSpecRule.getPipeAreaInInches()) / fusionSpecRule.getPistonAreaInch())));
                }

                // This clamps the minimum at 0, which matters when drag or the minimum IFP makes
                // the sum negative.
                if (pressureData.minGaugePSI < 0) {
                    pressureData.minGaugePSI = 0;
                }

                // The text shows the recommended gauge value, not a band limit, converted to the
                // user's drag unit and followed by that unit's label.
                pressureData.formattedPressureString = (PressureUtils.convertPSItoUserPressureValue(maxGagePsi2, fusionSpecRule.getUserDragUnitInx()) + " " + PressureUtils.unitFromPressureInx(
                        fusionSpecRule.getUserDragUnitInx()));
                pressureData.pressureInUserUnits = PressureUtils.convertPSItoUserPressureDouble(maxGagePsi2, fusionSpecRule.getUserDragUnitInx());
                pressureData.isValidPressureData = true;
            }
        } else {
            if (peakIFPpsi > 0) {
                pressureData.maxGaugePSI = (int) Math.round((double) fusionSpecRule.getDragPressurePsi()
                        + (peakMaxIFPpsi / fusionSpecRule.getPistonAreaInch()));
                pressureData.minGaugePSI = (int) Math.round((double) fusionSpecRule.getDragPressurePsi()
                        + peakMinIFPpsi / fusionSpecRule.getPistonAreaInch());
                pressureData.pressurePsi = peakIFPpsi / fusionSpecRule.getPistonAreaInch();
                double maxGagePsi2 = fusionSpecRule.getDragPressurePsi().intValue() + pressureData.pressurePsi;


                pressureData.formattedPressureString = (PressureUtils.convertPSItoUserPressureValue(maxGagePsi2, fusionSpecRule.getUserDragUnitInx()) + " " + PressureUtils.unitFromPressureInx(
                        fusionSpecRule.getUserDragUnitInx()));
                pressureData.pressureInUserUnits = PressureUtils.convertPSItoUserPressureDouble(maxGagePsi2, fusionSpecRule.getUserDragUnitInx());

                pressureData.isValidPressureData = true;
            } else if (peakForcePounds > 0) {
                pressureData.ftLbs = peakForcePounds;

                pressureData.maxFtLbs = peakMaxForcePounds;
                pressureData.minFtLbs = peakMinForcePounds;

                // The unit label is looked up with the force unit index through the same helper
                // that is used for pressure units.
                pressureData.formattedPressureString = (PressureUtils.convertFtLbstoUserForceValue(peakForcePounds, fusionSpecRule.getUserForceUnitInx()) + " " + PressureUtils.unitFromPressureInx(
                        fusionSpecRule.getUserForceUnitInx()));
                pressureData.forceInUserUnits = PressureUtils.convertPSItoUserForceDouble(peakForcePounds, fusionSpecRule.getUserForceUnitInx());
                pressureData.isValidForceData = true;

            }
        }
        return pressureData;
    }

    /**
     * Returns an empty string when there is no specification or its name is blank.
     */
    public String getSpecName() {

        if (fusionSpecRule.getFusionSpecification() == null) {
            return "";
        }
        String specName = fusionSpecRule.getFusionSpecification().getSpecName();

        return ScUtils.isNonBlank(specName) ? specName : "";
    }

    /**
     * Returns false when the rule has no specification.
     */
    public boolean isUKSpecification() {

        if (fusionSpecRule.getFusionSpecification() != null) {

            return fusionSpecRule.getFusionSpecification().isUKSpecification();
        }
        return false;
    }

    public String getHeaterTempRange() {
        return fusionSpecRule.getHeaterTempRange();
    }

    public BigDecimal getMinTemperatureInPreferredUnits() {
        // intValue drops any fraction, so whole degrees Fahrenheit are converted into the user's
        // preferred unit.
        return UnitConversion.temp("\u00b0F", AppPrefs.getPreferredTemperatureUnit(), BigDecimal.valueOf(fusionSpecRule.getMinTemperatureF().intValue()));
    }

    public BigDecimal getMaxTemperatureInPreferredUnits() {
        return UnitConversion.temp("\u00b0F", AppPrefs.getPreferredTemperatureUnit(), BigDecimal.valueOf(fusionSpecRule.getMaxTemperatureF().intValue()));
    }

    /**
     * The fusion spec data has the min/max data in Fahrenheit. This will need to be converted to Celcius.
     */
    public BigDecimal getMinTemperatureC() {
        // Always converts to Celsius, whatever the user's preference.
        return UnitConversion.temp("\u00b0F", "\u00b0C", BigDecimal.valueOf(fusionSpecRule.getMinTemperatureF().intValue()));
    }

    /**
     * The fusion spec data has the min/max data in Fahrenheit. This will need to be converted to Celcius.
     */
    public BigDecimal getMaxTemperatureC() {
        return UnitConversion.temp("\u00b0F", "\u00b0C", BigDecimal.valueOf(fusionSpecRule.getMaxTemperatureF().intValue()));
    }

    public String getHeaterTempUnit() {
        return fusionSpecRule.getHeaterTempUnit();
    }

    public String getHeaterTempRangeAndUnit() {
        return fusionSpecRule.getHeaterTempRange() + " " + fusionSpecRule.getHeaterTempUnit();
    }

    public String getRecBeadPressureFormatted() {
        return recBeadPressureFormatted;
    }

    public Integer getUserPressureUnitInx() {
        return fusionSpecRule.getUserPressureUnitInx();
    }

    public Integer getUserDragUnitInx() {
        return fusionSpecRule.getUserDragUnitInx();
    }

    /**
     * Drag in whole psi as the rule reports it. This is the value added to each gauge figure
     * above.
     */
    public Integer getDragPressurePsi() {
        return fusionSpecRule.getDragPressurePsi();
    }

    public Double getRecBeadPressure() {
        return recBeadPressure;
    }

    public Double getRecSoakPressure() {
        return recSoakPressure;
    }

    public Double getRecFusePressure() {
        return recFusePressure;
    }

    public Double getRecCoolPressure() {
        return recCoolPressure;
    }

    public String getRecSoakPressureFormatted() {
        return recSoakPressureFormatted;
    }

    public String getRecFusePressureFormatted() {
        return recFusePressureFormatted;
    }

    public String getRecCoolPressureFormatted() {
        return recCoolPressureFormatted;
    }

    public Double getBeadIFPpsi() {
        return fusionSpecRule.getBeadIFPpsi();
    }

    public Double getSoakIFPpsi() {
        return fusionSpecRule.getSoakIFPpsi();
    }

    public Double getFuseIFPpsi() {
        return fusionSpecRule.getFuseIFPpsi();
    }

    public Double getCoolIFPpsi() {
        return fusionSpecRule.getCoolIFPpsi();
    }

    public String getRecBeadSize() {
        return fusionSpecRule.getRecBeadSize();
    }

    public String getRecT1BeadSize() {
        return fusionSpecRule.getRecT1BeadSize();
    }

    /**
     * Numeric form used for auto fusion, alongside the text form in getRecT1BeadSize.
     */
    public Double getRecT1BeadSizeAutoFusion() { return fusionSpecRule.getRecT1BeadSizeAutoFusion(); }

    public Double getRecSoakTimeAutoFusion() {return fusionSpecRule.getRecSoakTimeAutoFusion();}

    public String getRecSoakTime() {
        return fusionSpecRule.getRecSoakTime();
    }

    public String getRecOpenCloseTime() {
        return fusionSpecRule.getRecOpenCloseTime();
    }

    public String getRecFuseTime() {
        return fusionSpecRule.getRecFuseTime();
    }

    public String getRecCoolTime() {
        return fusionSpecRule.getRecCoolTime();
    }


    public Integer getMaxBeadPressurePSI() {
        return maxBeadPressurePSI;
    }

    public Integer getMinBeadPressurePSI() {
        return minBeadPressurePSI;
    }

    public Integer getMaxSoakPressurePSI() {
        return maxSoakPressurePSI;
    }

    public Integer getMinSoakPressurePSI() {
        return minSoakPressurePSI;
    }

    public Integer getMaxFusePressurePSI() {
        return maxFusePressurePSI;
    }

    public Integer getMinFusePressurePSI() {
        return minFusePressurePSI;
    }

    public Integer getMaxCoolPressurePSI() {
        return maxCoolPressurePSI;
    }

    public Integer getMinCoolPressurePSI() {
        return minCoolPressurePSI;
    }

    public Double getPipeAreaInInches() {
        return fusionSpecRule.getPipeAreaInInches();
    }

    public Double getPistonAreaInch() {
        return fusionSpecRule.getPistonAreaInch();
    }

    /**
     * Passes the time difference to the rule. The pressures cached in this object are not
     * recomputed.
     */
    public void updateMcocFuseTime(double difference){
        fusionSpecRule.updateMcocFuseTime(difference);
    }

    public PipeSize getPipeSize(){
        return fusionSpecRule.getPipeSize();
    }

    public boolean isPressureTest() {
        return isPressureTest;
    }

    /**
     * Changing this flag after construction does not add or remove any phase values, because those
     * were settled in the constructor.
     */
    public void setPressureTest(boolean pressureTest) {
        isPressureTest = pressureTest;
    }

    public boolean isFusionType() {
        return isFusionType;
    }

    public void setFusionType(boolean fusionType) {
        isFusionType = fusionType;
    }

    public Double getRecBeadPsi() {
        return recBeadPsi;
    }

    /**
     * Overwrites only the cached psi. The formatted text and the gauge band for this phase stay as
     * the constructor set them.
     */
    public void setRecBeadPsi(Double recBeadPsi) {
        this.recBeadPsi = recBeadPsi;
    }

    public Double getRecSoakPsi() {
        return recSoakPsi;
    }

    public void setRecSoakPsi(Double recSoakPsi) {
        this.recSoakPsi = recSoakPsi;
    }

    public Double getRecFusePsi() {
        return recFusePsi;
    }

    public void setRecFusePsi(Double recFusePsi) {
        this.recFusePsi = recFusePsi;
    }

    public Double getRecCoolPsi() {
        return recCoolPsi;
    }

    public void setRecCoolPsi(Double recCoolPsi) {
        this.recCoolPsi = recCoolPsi;
    }

    public BigDecimal getRtdOffsetC() {
        return rtdOffsetC;
    }

    /**
     * Replaces only this object's copy and does not pass the value to the rule.
     */
    public void setRtdOffsetC(BigDecimal rtdOffsetC) {
        this.rtdOffsetC = rtdOffsetC;
    }
}
