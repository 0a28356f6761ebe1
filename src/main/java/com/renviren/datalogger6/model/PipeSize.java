/*
 * Holds the pipe description and traceability data for one joining cycle: size and wall thickness
 * with units, barcode details, manufacturer, lot, production date and time, length and material.
 * An instance is built empty, filled from a decoded F2897 barcode, or rebuilt from getJson output,
 * and clearTraceability wipes the traceability part while keeping size, wall thickness and
 * material. getTraceabilityEntered reports whether any traceability value is present, and
 * getJulianProductionDate reformats the stored date through DateUtils when it can be parsed.
 */
package com.renviren.datalogger6.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renviren.datalogger6.util.DateUtils;
import com.renviren.datalogger6.util.F2897Decode;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Date;

/**
 * PipeSize - the entity model for pipe data for a joining cycle
 */
public class PipeSize {
    // pipe fields
    private Double pipeSize = 0.0;
    private String pipeUnits;
    private Double pipeWt = 0.0;
    private String pipeWtUnit;
    private Boolean scannedBarcode = false;
    private String barcode;
    private String compManufacturer;
    private String mfgLotCode;
    private String productionDate;
    private String productionTime;
    /**
     * Starts at 0.0, but clearTraceability sets it to null, so readers must check for null as
     * getTraceabilityEntered does.
     */
    private Double pipeLengthInFeet = 0.0;
    private String material;
    private String componentType;

    /**
     * default constructor
     */
    public PipeSize() {
    }

    /**
     * constructor with extraction from a scanned 2897 barcode
     */
    public PipeSize(F2897Decode f2897Decode) {
        // A null or invalid decode leaves every field at its initializer with scannedBarcode
        // false.
        if (f2897Decode != null && f2897Decode.isValidBarcode) {
            scannedBarcode = true;
            pipeSize = f2897Decode.mainSize;
            pipeUnits = f2897Decode.strMainUnit;
            pipeWt = f2897Decode.mainWt;
            pipeWtUnit = f2897Decode.strMainWtUnit;
            barcode = f2897Decode.barcode;
            compManufacturer = f2897Decode.strCompManufacturer;
            mfgLotCode = f2897Decode.strMfgLotCode;
            productionDate = f2897Decode.strProductionDate;
            material = f2897Decode.strMaterial;
            componentType = f2897Decode.strComponentType;
            // Production time and length are not taken from the decode and are reset to null and
            // 0.0.
            productionTime = null;
            pipeLengthInFeet = 0.0;
        } else {
            scannedBarcode = false;
        }
    }

    /**
     * constructor with extraction from a serialized json string representation
     */
    public PipeSize(String pipeSizeJson) {
        PipeSize p = null;
        Gson gson = new Gson();
        try {
            // Gson fills a temporary through the no-argument constructor and its fields are copied
            // over; null, empty or malformed JSON leaves this instance at its defaults, and a
            // length cleared to null is omitted by getJson, so it comes back as 0.0.
            p = gson.fromJson(pipeSizeJson, this.getClass());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (p != null) {
            this.scannedBarcode = p.scannedBarcode;
            this.pipeSize = p.pipeSize;
            this.pipeUnits = p.pipeUnits;
            this.pipeWt = p.pipeWt;
            this.pipeWtUnit = p.pipeWtUnit;
            this.barcode = p.barcode;
            this.compManufacturer = p.compManufacturer;
            this.mfgLotCode = p.mfgLotCode;
            this.productionDate = p.productionDate;
            this.material = p.material;
            this.componentType = p.componentType;
            this.productionTime = p.productionTime;
            this.pipeLengthInFeet = p.pipeLengthInFeet;
        }
    }

    /**
     * Keeps pipeSize, units, wall thickness and material so the pipe dimensions survive; every
     * other field tied to the individual component is nulled or set false.
     */
    public void clearTraceability() {
        scannedBarcode = false;
        barcode = null;
        compManufacturer = null;
        mfgLotCode = null;
        productionDate = null;
        componentType = null;
        productionTime = null;
        pipeLengthInFeet = null;
    }

    /**
     * returns json string representation of this class
     */
    public String getJson() {
        String pipeSizeJson;
        Gson gson = new Gson();
        try {
            pipeSizeJson = gson.toJson(this);
        } catch (Exception e) {
            pipeSizeJson = null;
        }
        return pipeSizeJson;
    }

    public String getJulianProductionDate() {
        // Falls back to the stored string unchanged when it is blank, cannot be parsed by
        // multiParse, or the conversion throws, so the result may be the original text, null or
        // empty.
        String julian = productionDate;
        if (ScUtils.isNonBlank(productionDate)) {
            DateUtils dateUtils = new DateUtils();
            Date d = dateUtils.multiParse(productionDate);
            if (d != null) {
                try {
                    julian = DateUtils.getUgsiJulian5FromDate(d);
                } catch (Exception e) {
                }
            }
        }
        return julian;
    }

    public Boolean getTraceabilityEntered() {
        boolean traceabilityEntered = false;
        // Barcode, scannedBarcode and material do not count, and length counts only when above
        // zero; for example all strings blank with length 12.0 gives true, while length 0.0 or
        // null gives false.
        if (ScUtils.isNonBlank(compManufacturer) ||
                ScUtils.isNonBlank(mfgLotCode) ||
                ScUtils.isNonBlank(productionDate) ||
                ScUtils.isNonBlank(componentType) ||
                ScUtils.isNonBlank(productionTime) ||
                (pipeLengthInFeet != null && pipeLengthInFeet > 0)) {
            traceabilityEntered = true;
        }
        return traceabilityEntered;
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

    public String getProductionTime() {
        return productionTime;
    }

    public void setProductionTime(String productionTime) {
        this.productionTime = productionTime;
    }

    public Double getPipeLengthInFeet() {
        return pipeLengthInFeet;
    }

    public void setPipeLengthInFeet(Double pipeLengthInFeet) {
        this.pipeLengthInFeet = pipeLengthInFeet;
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
}
