/*
 * Holds the pipe and fitting description for one joining cycle: main and outlet sizes with wall
 * thickness units, traceability text, fitting type, shape and pressure method ids, and dimensions
 * for round or rectangular fabricated parts. An instance is built empty, filled from a decoded
 * F2897 barcode, or rebuilt from JSON produced by getJson, and the setters let callers edit it
 * afterwards. The barcode constructor fills the pipe, outlet and traceability fields and maps a
 * component code to a FittingTypeEnum id. The JSON constructor copies every field of a Gson-parsed
 * instance, so getJson output can be turned back into an equivalent object.
 */
package com.renviren.datalogger6.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renviren.datalogger6.util.F2897Decode;
import com.renviren.datalogger6.util.ScUtils;

/**
 * PipeFitting - the entity model for PipeFitting data for a joining cycle
 */
public class PipeFitting {

    // fields for fabricated parts
    // round tube
    private Double roundOD = 0.0;
    /**
     * Numeric fields start at 0.0 rather than null, and the barcode constructor never sets the
     * round or rectangular fields, so a scanned fitting keeps 0.0 for these dimensions and null
     * for their units strings.
     */
    private Double roundWT = 0.0;
    private String roundWTUnits;
    // rectangular tube
    private Double rectHoleDiameter = 0.0;
    private Double rectLength = 0.0;
    private Double rectWidth = 0.0;
    private String rectWTUnits;

    // pipe/fitting fields (universal for all fitting types)
    private Double pipeSize = 0.0;
    private String pipeUnits;
    private Double pipeWt = 0.0;
    private String pipeWtUnit;
    // outlet fields (fittings only)
    private Double outletSize = 0.0;
    private String outletUnits;
    private Double outletWt = 0.0;
    private String outletWtUnit;

    /**
     * True only when built from a decode whose isValidBarcode flag was set, or when restored or
     * set that way; the traceability strings below stay null unless a barcode, JSON or a setter
     * supplies them.
     */
    private Boolean scannedBarcode = false;
    private String barcode;
    private String compManufacturer;
    private String mfgLotCode;
    private String productionDate;
    private String material;
    private String componentType;

    // FittingTypeEnum type id value
    private Integer fittingTypeId;
    /**
     * Shape and pressure method ids are filled only from JSON or their setters; neither
     * constructor derives them from a barcode.
     */
    private Integer fittingShapeId;
    private Integer fittingPressureMethodId;

    /**
     * default constructor
     */
    public PipeFitting() {

    }

    /**
     * constructor with extraction from a scanned 2897 barcode
     */
    public PipeFitting(F2897Decode f2897Decode) {
        // A null decode or one not marked valid leaves every field at its initializer, so
        // fittingTypeId stays null here, unlike the 0 that a valid barcode with an unmapped code
        // gets.
        if (f2897Decode != null && f2897Decode.isValidBarcode) {
            scannedBarcode = true;
            pipeSize = f2897Decode.mainSize;
            pipeUnits = f2897Decode.strMainUnit;
            pipeWt = f2897Decode.mainWt;
            pipeWtUnit = f2897Decode.strMainWtUnit;
            outletSize = f2897Decode.outletSize;
            outletUnits = f2897Decode.strOutletUnit;
            outletWt = f2897Decode.outletWt;
            outletWtUnit = f2897Decode.strOutletWtUnit;
            barcode = f2897Decode.barcode;
            compManufacturer = f2897Decode.strCompManufacturer;
            mfgLotCode = f2897Decode.strMfgLotCode;
            productionDate = f2897Decode.strProductionDate;
            material = f2897Decode.strMaterial;
            componentType = f2897Decode.strComponentType;

            // Defaults to 0 before mapping, so a blank code or one outside the five cases below
            // leaves the id at 0; for example code "8" becomes the TAP_TEE id while "A" stays 0.
            fittingTypeId = 0;
            // The isNonBlank guard also keeps a null code away from the switch, which would throw
            // on a null string; matching is exact and case sensitive.
            if (ScUtils.isNonBlank(f2897Decode.generalComponentTypeCode)) {
                switch (f2897Decode.generalComponentTypeCode) {
                    case "8":
                        fittingTypeId = FittingTypeEnum.TAP_TEE.getTypeId();
                        break;
                    case "9":
                        fittingTypeId = FittingTypeEnum.HIGHTAP_TEE.getTypeId();
                        break;
                    case "B":
                        fittingTypeId = FittingTypeEnum.BRANCH_SADDLE.getTypeId();
                        break;
                    case "D":
                        fittingTypeId = FittingTypeEnum.SERV_TEE.getTypeId();
                        break;
                    case "E":
                        fittingTypeId = FittingTypeEnum.SERV_SADDLE.getTypeId();
                        break;
                }
            }
        } else {
            scannedBarcode = false;
        }
    }

    /**
     * constructor with extraction from a serialized json string representation
     */
    public PipeFitting(String pipeFittingJson) {
        // Gson builds a temporary instance through the no-argument constructor, so fields absent
        // from the JSON keep their initializer values, and those values are then copied onto this
        // object because a constructor cannot replace itself.
        PipeFitting f = null;
        Gson gson = new Gson();
        try {
            // A null or empty JSON string makes fromJson return null, and malformed JSON raising
            // JsonSyntaxException is caught, so in these cases this object stays as the field
            // initializers left it.
            f = gson.fromJson(pipeFittingJson, this.getClass());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (f != null) {
            this.scannedBarcode = f.scannedBarcode;
            this.pipeSize = f.pipeSize;
            this.pipeUnits = f.pipeUnits;
            this.pipeWt = f.pipeWt;
            this.pipeWtUnit = f.pipeWtUnit;
            this.outletSize = f.outletSize;
            this.outletUnits = f.outletUnits;
            this.outletWt = f.outletWt;
            this.outletWtUnit = f.outletWtUnit;
            this.barcode = f.barcode;
            this.compManufacturer = f.compManufacturer;
            this.mfgLotCode = f.mfgLotCode;
            this.productionDate = f.productionDate;
            this.material = f.material;
            this.componentType = f.componentType;

            this.fittingTypeId = f.fittingTypeId;
            this.fittingShapeId = f.fittingShapeId;
            this.fittingPressureMethodId = f.fittingPressureMethodId;

            // The fabricated-part dimensions go through their setters, which only assign, so this
            // has the same effect as the direct field copies above.
            this.setRoundOD(f.getRoundOD());
            this.setRoundWT(f.getRoundWT());
            this.setRoundWTUnits(f.getRoundWTUnits());
            this.setRectHoleDiameter(f.getRectHoleDiameter());
            this.setRectLength(f.getRectLength());
            this.setRectWidth(f.getRectWidth());
            this.setRectWTUnits(f.getRectWTUnits());
        }
    }

    /**
     * returns json string representation of this class
     */
    public String getJson() {
        // Returns null instead of throwing if Gson fails; Gson skips null fields by default, so
        // unset units or ids are absent from the output rather than written as null.
        String fittingJson;
        Gson gson = new Gson();
        try {
            fittingJson = gson.toJson(this);
        } catch (Exception e) {
            fittingJson = null;
        }
        return fittingJson;
    }

    public Double getRoundOD() {
        return roundOD;
    }

    public void setRoundOD(Double roundOD) {
        this.roundOD = roundOD;
    }

    public Double getRoundWT() {
        return roundWT;
    }

    public void setRoundWT(Double roundWT) {
        this.roundWT = roundWT;
    }

    public String getRoundWTUnits() {
        return roundWTUnits;
    }

    public void setRoundWTUnits(String roundWTUnits) {
        this.roundWTUnits = roundWTUnits;
    }

    public Double getRectHoleDiameter() {
        return rectHoleDiameter;
    }

    public void setRectHoleDiameter(Double rectHoleDiameter) {
        this.rectHoleDiameter = rectHoleDiameter;
    }

    public Double getRectLength() {
        return rectLength;
    }

    public void setRectLength(Double rectLength) {
        this.rectLength = rectLength;
    }

    public Double getRectWidth() {
        return rectWidth;
    }

    public void setRectWidth(Double rectWidth) {
        this.rectWidth = rectWidth;
    }

    public String getRectWTUnits() {
        return rectWTUnits;
    }

    public void setRectWTUnits(String rectWTUnits) {
        this.rectWTUnits = rectWTUnits;
    }

    public Double getPipeSize() {
        return pipeSize;
    }

    public void setPipeSize(Double pipeSize) {
        this.pipeSize = pipeSize;
    }

    public String getPipeUnits() {
        return pipeUnits;
    }

    public void setPipeUnits(String pipeUnits) {
        this.pipeUnits = pipeUnits;
    }

    public Double getPipeWt() {
        return pipeWt;
    }

    public void setPipeWt(Double pipeWt) {
        this.pipeWt = pipeWt;
    }

    public String getPipeWtUnit() {
        return pipeWtUnit;
    }

    public void setPipeWtUnit(String pipeWtUnit) {
        this.pipeWtUnit = pipeWtUnit;
    }

    public Double getOutletSize() {
        return outletSize;
    }

    public void setOutletSize(Double outletSize) {
        this.outletSize = outletSize;
    }

    public String getOutletUnits() {
        return outletUnits;
    }

    public void setOutletUnits(String outletUnits) {
        this.outletUnits = outletUnits;
    }

    public Double getOutletWt() {
        return outletWt;
    }

    public void setOutletWt(Double outletWt) {
        this.outletWt = outletWt;
    }

    public String getOutletWtUnit() {
        return outletWtUnit;
    }

    public void setOutletWtUnit(String outletWtUnit) {
        this.outletWtUnit = outletWtUnit;
    }

    public Boolean getScannedBarcode() {
        return scannedBarcode;
    }

    public void setScannedBarcode(Boolean scannedBarcode) {
        this.scannedBarcode = scannedBarcode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCompManufacturer() {
        return compManufacturer;
    }

    public void setCompManufacturer(String compManufacturer) {
        this.compManufacturer = compManufacturer;
    }

    public String getMfgLotCode() {
        return mfgLotCode;
    }

    public void setMfgLotCode(String mfgLotCode) {
        this.mfgLotCode = mfgLotCode;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    /**
     * 0 after a valid scan with an unmapped component code, null when never scanned, set or
     * restored.
     */
    public Integer getFittingTypeId() {
        return fittingTypeId;
    }

    public void setFittingTypeId(Integer fittingTypeId) {
        this.fittingTypeId = fittingTypeId;
    }

    public Integer getFittingShapeId() {
        return fittingShapeId;
    }

    public void setFittingShapeId(Integer fittingShapeId) {
        this.fittingShapeId = fittingShapeId;
    }

    public Integer getFittingPressureMethodId() {
        return fittingPressureMethodId;
    }

    public void setFittingPressureMethodId(Integer fittingPressureMethodId) {
        this.fittingPressureMethodId = fittingPressureMethodId;
    }
}
