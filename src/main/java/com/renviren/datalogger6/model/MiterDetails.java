package com.renviren.datalogger6.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * <p>
 * Miter fusions have additional details over most fusions: miter angle
 * and surface area. Miter angle affects the fusion melt times, and surface
 * area affects the drag pressure, and thus the fusion heat pressure. SDR
 * comes from a shared control, it is not here.
 * </p>
 */
public class MiterDetails {

    /**
     * These are expected values for miterSurfaceAreaUnits. The setter does not check the field
     * against them.
     */
    public static final String MITER_AREA_UNIT_INCH = "in2";
    public static final String MITER_AREA_UNIT_MM = "mm2";

    private boolean miterAngleSpecified;
    private Double miterAngle;
    private boolean miterFirstWyeJoint;

    private Double miterSurfaceArea;
    private String miterSurfaceAreaUnits;

    public MiterDetails() {
        // The angle counts as specified by default even though it starts at 0.0. Units stay null
        // until set.
        this.miterAngleSpecified = true;
        this.miterAngle = 0.0;
        this.miterFirstWyeJoint = false;
        this.miterSurfaceArea = 0.0;
        this.miterSurfaceAreaUnits = null;
    }

    /**
     * re-create object with a json string from getJson method
     *
     * @param miterDetailsJson String from getJson
     */
    public MiterDetails(String miterDetailsJson) {

        // Defaults are set first so that a null or malformed string yields the same object as the
        // no-arg constructor.
        this.miterAngleSpecified = true;
        this.miterAngle = 0.0;
        this.miterFirstWyeJoint = false;
        this.miterSurfaceArea = 0.0;
        this.miterSurfaceAreaUnits = null;

        MiterDetails otherOne = null;

        Gson gson = new Gson();

        try {
            // Only JsonSyntaxException is caught. Fields absent from the JSON keep the defaults
            // from the no-arg constructor, including miterAngleSpecified as true.
            otherOne = gson.fromJson(miterDetailsJson, this.getClass());
        } catch (JsonSyntaxException e) {
            // ignore
            e.printStackTrace();
        }
        if (otherOne != null) {
            this.miterAngleSpecified = otherOne.miterAngleSpecified;
            this.miterAngle = otherOne.miterAngle;
            this.miterFirstWyeJoint = otherOne.miterFirstWyeJoint;
            this.miterSurfaceArea = otherOne.miterSurfaceArea;
            this.miterSurfaceAreaUnits = otherOne.miterSurfaceAreaUnits;
        }
    }

    /**
     * Returns null if serialization throws. With Gson's defaults, null units are left out of the
     * output and come back null on reload.
     */
    public String getJson(){
        String data = null;
        Gson gson = new Gson();

        try {
            data = gson.toJson(this);
        } catch (Exception e) {
            // ignore
        }
        return data;
    }

    public boolean isMiterAngleSpecified() {
        return miterAngleSpecified;
    }

    public void setMiterAngleSpecified(boolean miterAngleSpecified) {
        this.miterAngleSpecified = miterAngleSpecified;
    }

    public Double getMiterAngle() {
        return miterAngle;
    }

    public void setMiterAngle(Double miterAngle) {
        this.miterAngle = miterAngle;
    }

    public boolean isMiterFirstWyeJoint() {
        return miterFirstWyeJoint;
    }

    public void setMiterFirstWyeJoint(boolean miterFirstWyeJoint) {
        this.miterFirstWyeJoint = miterFirstWyeJoint;
    }

    public Double getMiterSurfaceArea() {
        return miterSurfaceArea;
    }

    public void setMiterSurfaceArea(Double miterSurfaceArea) {
        this.miterSurfaceArea = miterSurfaceArea;
    }

    public String getMiterSurfaceAreaUnits() {
        return miterSurfaceAreaUnits;
    }

    public void setMiterSurfaceAreaUnits(String miterSurfaceAreaUnits) {
        this.miterSurfaceAreaUnits = miterSurfaceAreaUnits;
    }
}
