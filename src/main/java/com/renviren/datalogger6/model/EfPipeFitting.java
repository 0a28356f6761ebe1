/*
 * Holds the description of one pipe fitting, from sizes, units and barcode flags to type ids and
 * electrical and timing values, and round-trips it through JSON with Gson. The JSON constructor
 * parses into a temporary instance and copies each field across by hand, so a newly declared field
 * is lost from parsed objects unless it is added to that copy. When parsing fails, the object
 * keeps only its field initializers: an empty strDimension, zero sizes, validBarcode false, and
 * every other field null, scannedBarcode included.
 */
package com.renviren.datalogger6.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

@SuppressWarnings({"FieldCanBeLocal", "unused", "WeakerAccess"})
public class EfPipeFitting {
    private Boolean scannedBarcode;
    private String pipeUnits;
    private String outletUnits;
    // These initializers give every new object an empty dimension and 0.0 sizes, whichever
    // constructor runs.
    private String strDimension = "";
    private Double pipeSize = 0.0;
    private Double outletSize = 0.0;
    private String barcode;
    private Integer fittingTypeId;
    private Integer fittingShapeId;
    private Integer fittingPressureMethodId;
    private Boolean validBarcode = false;
    private Integer coolMinutes;
    private String manufacturerCode;
    private String accessoryTypeCode;
    private String temperatureTolerance;
    private Double voltage;
    private Double resistance;
    private String resistanceVariation;
    private Integer heatingSeconds;

    public EfPipeFitting() {
        super();
        scannedBarcode = false;
        validBarcode = false;
    }

    // Gson builds its temporary through the public no-argument constructor, so any field absent
    // from the JSON keeps that default (for example scannedBarcode false and pipeSize 0.0) and is
    // copied across as such.
    public EfPipeFitting(String json) {
        super();
        EfPipeFitting fEf;
        Gson gson = new Gson();
        try {
            fEf = gson.fromJson(json, getClass());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            fEf = null;
        }

        validBarcode = false;
        // fEf is also null when Gson receives null or empty JSON, which gives the same result as a
        // syntax error.
        if (null != fEf) {
            scannedBarcode = fEf.scannedBarcode;
            fittingTypeId = fEf.fittingTypeId;
            fittingShapeId = fEf.fittingShapeId;
            fittingPressureMethodId = fEf.fittingPressureMethodId;
            pipeSize = fEf.pipeSize;
            pipeUnits = fEf.pipeUnits;
            strDimension = fEf.strDimension;
            outletSize = fEf.outletSize;
            outletUnits = fEf.outletUnits;
            barcode = fEf.barcode;
            validBarcode = fEf.validBarcode;
            coolMinutes = fEf.coolMinutes;
            manufacturerCode = fEf.manufacturerCode;
            accessoryTypeCode = fEf.accessoryTypeCode;
            temperatureTolerance = fEf.temperatureTolerance;
            voltage = fEf.voltage;
            resistance = fEf.resistance;
            resistanceVariation = fEf.resistanceVariation;
            heatingSeconds = fEf.heatingSeconds;
        }
    }

    // Serializes every field, including the barcode flags. Gson omits null fields by default, so
    // unset ids and electrical values are absent from the output rather than written as null.
    public String getJson() {
        Gson gson = new Gson();
        String json = null;
        try {
            json = gson.toJson(this);
        } catch (Exception e) {
            // ignore and return null
        }
        return json;
    }

    // Yields 0.0 when the JSON lacked pipeSize or failed to parse, but null after
    // setPipeSize(null) or an explicit JSON null.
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

    // False from the no-argument constructor and from JSON that omits it, but null when the JSON
    // constructor failed to parse.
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

    // Returns a Boolean that is false for new objects but can be null after setValidBarcode(null)
    // or after parsing JSON with an explicit null value.
    public Boolean isValidBarcode() {
        return validBarcode;
    }

    public void setValidBarcode(Boolean validBarcode) {
        this.validBarcode = validBarcode;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getAccessoryTypeCode() {
        return accessoryTypeCode;
    }

    public void setAccessoryTypeCode(String accessoryTypeCode) {
        this.accessoryTypeCode = accessoryTypeCode;
    }

    public Double getVoltage() {
        return voltage;
    }

    public void setVoltage(Double voltage) {
        this.voltage = voltage;
    }

    public Double getResistance() {
        return resistance;
    }

    public void setResistance(Double resistance) {
        this.resistance = resistance;
    }

    public String getResistanceVariation() {
        return resistanceVariation;
    }

    public void setResistanceVariation(String resistanceVariation) {
        this.resistanceVariation = resistanceVariation;
    }

    public Integer getHeatingSeconds() {
        return heatingSeconds;
    }

    public void setHeatingSeconds(Integer heatingSeconds) {
        this.heatingSeconds = heatingSeconds;
    }

    public String getTemperatureTolerance() {
        return temperatureTolerance;
    }

    public void setTemperatureTolerance(String temperatureTolerance) {
        this.temperatureTolerance = temperatureTolerance;
    }

    public Integer getCoolMinutes() {
        return coolMinutes;
    }

    public void setCoolMinutes(Integer coolMinutes) {
        this.coolMinutes = coolMinutes;
    }

    // Starts as an empty string rather than null, unlike the other string fields, unless it is set
    // or parsed to null.
    public String getStrDimension() {
        return strDimension;
    }

    public void setStrDimension(String strDimension) {
        this.strDimension = strDimension;
    }
}
