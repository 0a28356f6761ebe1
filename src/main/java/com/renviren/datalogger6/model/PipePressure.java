/*
 * Holds the pressures for one joining cycle in two parallel sets, interface pressures in psi and
 * forces in pounds for the bead, soak, fuse and cool phases, plus drag and facing psi, a flag
 * choosing which set applies, and a spec name. Setters clamp null or negative numbers to 0.0, and
 * the display helpers convert stored values through PressureUtils to the unit index kept in
 * AppPrefs. getPressurePsi turns user-entered text back into psi, and instances round-trip through
 * getJson and the JSON constructor.
 */
package com.renviren.datalogger6.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.PressureUtils;
import com.renviren.datalogger6.util.ScUtils;

/**
 *  PipePressure the entity model for pipe pressure data for a joining cycle
 */

public class PipePressure {

    /**
     * Both constructors start every numeric field at 0.0, so getters return 0.0 until a setter or
     * JSON supplies a value.
     */
    private Double fuseIfpPsi;
    private Double beadIfpPsi;
    private Double soakIfpPsi;
    private Double coolIfpPsi;

    private Double fuseForcePounds;
    private Double beadForcePounds;
    private Double soakForcePounds;
    private Double coolForcePounds;

    private Double dragPsi;
    private Double facingPsi;

    /**
     * True means the IFP psi fields apply, false means the force fields; it stays true unless
     * setIfp or JSON changes it.
     */
    private boolean isIfp = true; // else force

    private String specName;

    // constructors
    public PipePressure() {
        this.beadIfpPsi = 0.0;
        this.soakIfpPsi = 0.0;
        this.fuseIfpPsi = 0.0;
        this.coolIfpPsi = 0.0;

        this.beadForcePounds = 0.0;
        this.soakForcePounds = 0.0;
        this.fuseForcePounds = 0.0;
        this.coolForcePounds = 0.0;

        this.dragPsi = 0.0;
        this.facingPsi = 0.0;

        this.specName = null;
    }

    /**
     * Zeroes every numeric field first so a failed parse still leaves an all-zero instance with
     * isIfp true.
     */
    public PipePressure(String pipePressureJson) {
        this.beadIfpPsi = 0.0;
        this.soakIfpPsi = 0.0;
        this.fuseIfpPsi = 0.0;
        this.coolIfpPsi = 0.0;

        this.beadForcePounds = 0.0;
        this.soakForcePounds = 0.0;
        this.fuseForcePounds = 0.0;
        this.coolForcePounds = 0.0;

        this.dragPsi = 0.0;
        this.facingPsi = 0.0;

        PipePressure pp = null;
        this.specName = null;
        Gson gson = new Gson();
        try {
            // Gson constructs the temporary through the no-argument constructor, so values missing
            // from the JSON arrive as 0.0; fields are copied directly, so a negative value in the
            // JSON is kept rather than clamped as the setters would do.
            pp = gson.fromJson(pipePressureJson, this.getClass());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (pp != null) {
            this.isIfp = pp.isIfp;

            this.beadIfpPsi = pp.beadIfpPsi;
            this.soakIfpPsi = pp.soakIfpPsi;
            this.fuseIfpPsi = pp.fuseIfpPsi;
            this.coolIfpPsi = pp.coolIfpPsi;

            this.beadForcePounds = pp.beadForcePounds;
            this.soakForcePounds = pp.soakForcePounds;
            this.fuseForcePounds = pp.fuseForcePounds;
            this.coolForcePounds = pp.coolForcePounds;

            this.dragPsi = pp.dragPsi;
            this.facingPsi = pp.facingPsi;

            this.specName = pp.specName;
        }
    }

    /**
     * True only when all eight phase values are exactly 0.0 and IFP mode is selected; drag, facing
     * and specName are ignored, so an instance whose only value is dragPsi 12.0 still counts as
     * default.
     */
    public boolean isDefaultPressureValues() {
        return getBeadIfpPsi() == 0.0 &&
                getSoakIfpPsi() == 0.0 &&
                getFuseIfpPsi() == 0.0 &&
                getCoolIfpPsi() == 0.0 &&
                getBeadForcePounds() == 0.0 &&
                getSoakForcePounds() == 0.0 &&
                getFuseForcePounds() == 0.0 &&
                getCoolForcePounds() == 0.0 &&
                isIfp();
    }

    public String getJson() {
        String pipePressureJson;
        Gson gson = new Gson();
        try {
            // Null on any serialization failure, so callers must handle a null result.
            pipePressureJson = gson.toJson(this);
        } catch (Exception e) {
            pipePressureJson = null;
        }
        return pipePressureJson;
    }

    /**
     * @param pressureKind "bead", "soak", "fuse", "cool", "face",
     * "nxfacem", for getting the ifp in the user's units
     * @return the pressure value converted from psi to the shown units
     */
    public String getIfpInUserUnits(String pressureKind) {
        // An unrecognised kind leaves 0.0, so for example "drag" yields the converted zero; a null
        // kind throws because Java cannot switch on a null string.
        Double ifp = 0.0;
        switch (pressureKind) {
            case "bead":
                ifp = getBeadIfpPsi();
                break;
            case "soak":
                ifp = getSoakIfpPsi();
                break;
            case "fuse":
                ifp = getFuseIfpPsi();
                break;
            case "cool":
                ifp = getCoolIfpPsi();
                break;
            case "face":
            // Both facing names read the same facingPsi value.
            case "nxfacem":
                ifp = getFacingPsi();
                break;
        }

        // Reads the preference on every call, so a changed unit setting takes effect on the next
        // display without rebuilding this object.
        int prefVal = AppPrefs.getPreferredPressureUnitInx();
        return PressureUtils.convertPSItoUserPressureValue(ifp, prefVal);
    }

    /**
     * @param forceKind "bead", "soak", "fuse", "cool", for getting the force in the user's
     * units
     * @return the pressure value converted from pounds to the shown units
     */
    public String getForceInUserUnits(String forceKind) {
        // As with the IFP lookup, an unknown kind converts 0.0; there is no facing or drag case
        // here.
        Double force = 0.0;
        switch (forceKind) {
            case "bead":
                force = getBeadForcePounds();
                break;
            case "soak":
                force = getSoakForcePounds();
                break;
            case "fuse":
                force = getFuseForcePounds();
                break;
            case "cool":
                force = getCoolForcePounds();
                break;
        }

        int prefVal = AppPrefs.getPreferredPressureUnitInx();
        return PressureUtils.convertPSItoUserPressureValue(force, prefVal);
    }

    /**
     * @param userValStr the pressure value string in the shown units
     * @param userValStrPrefId the PressureUtils.PREF_PRESS_UNIT_xxx index for the units
     * of userValStr.
     * @return the pressure value converted to psi
     */
    public Double getPressurePsi(String userValStr, Integer userValStrPrefId) {
        Double retv = 0.0;
        double val;

        // Blank text or a negative unit index skips conversion and returns 0.0.
        if (ScUtils.isNonBlank(userValStr) && userValStrPrefId >= 0) {
            try {
                // Unparsable text becomes 0 and negative numbers are raised to 0 before
                // conversion, so "abc" and "-3" both convert as 0 in the given units.
                val = Double.valueOf(userValStr);
            } catch (NumberFormatException e) {
                val = 0;
            }
            if (val < 0) {
                val = 0;
            }
            retv = PressureUtils.convertPressureToPSI(val, userValStrPrefId);
        }
        return retv;
    }

    public boolean isIfp() {
        return isIfp;
    }

    public void setIfp(boolean ifp) {
        isIfp = ifp;
    }

    public Double getFuseIfpPsi() {
        return fuseIfpPsi;
    }

    public void setFuseIfpPsi(Double fuseIfpPsi) {
        // A null or negative input is stored as 0.0, so -2.5 becomes 0.0 while 40.0 is kept; the
        // other numeric setters below follow the same rule.
        this.fuseIfpPsi = (fuseIfpPsi == null || fuseIfpPsi < 0 ? 0 : fuseIfpPsi);
    }

    public Double getBeadIfpPsi() {
        return beadIfpPsi;
    }

    public void setBeadIfpPsi(Double beadIfpPsi) {
        this.beadIfpPsi = (beadIfpPsi == null || beadIfpPsi < 0 ? 0 : beadIfpPsi);
    }

    public Double getSoakIfpPsi() {
        return soakIfpPsi;
    }

    public void setSoakIfpPsi(Double soakIfpPsi) {
        this.soakIfpPsi = (soakIfpPsi == null || soakIfpPsi < 0 ? 0 : soakIfpPsi);
    }

    public Double getCoolIfpPsi() {
        return coolIfpPsi;
    }

    public void setCoolIfpPsi(Double coolIfpPsi) {
        this.coolIfpPsi = (coolIfpPsi == null || coolIfpPsi < 0 ? 0 : coolIfpPsi);
    }

    public Double getFuseForcePounds() {
        return fuseForcePounds;
    }

    public void setFuseForcePounds(Double fuseForcePounds) {
        this.fuseForcePounds = (fuseForcePounds == null || fuseForcePounds < 0 ? 0 : fuseForcePounds);
    }

    public Double getBeadForcePounds() {
        return beadForcePounds;
    }

    public void setBeadForcePounds(Double beadForcePounds) {
        this.beadForcePounds = (beadForcePounds == null || beadForcePounds < 0 ? 0 : beadForcePounds);
    }

    public Double getSoakForcePounds() {
        return soakForcePounds;
    }

    public void setSoakForcePounds(Double soakForcePounds) {
        this.soakForcePounds = (soakForcePounds == null || soakForcePounds < 0 ? 0 : soakForcePounds);
    }

    public Double getCoolForcePounds() {
        return coolForcePounds;
    }

    public void setCoolForcePounds(Double coolForcePounds) {
        this.coolForcePounds = (coolForcePounds == null || coolForcePounds < 0 ? 0 : coolForcePounds);
    }

    public Double getDragPsi() {
        return dragPsi;
    }

    public void setDragPsi(Double dragPsi) {
        this.dragPsi = (dragPsi == null || dragPsi < 0 ? 0 : dragPsi);
    }

    public Double getFacingPsi() {
        return facingPsi;
    }

    public void setFacingPsi(Double facingPsi) {
        this.facingPsi = (facingPsi == null || facingPsi < 0 ? 0 : facingPsi);
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }
}
