/*
 * Holds the traceability data decoded from an electrofusion pipe or fitting barcode and
 * round-trips it through JSON. There are three ways to build one. The no-argument constructor
 * gives empty strings, zero numbers and false flags. The F2897Decode constructor fills the F2897
 * fields only when the decoder reports a valid barcode, and maps the component type code to a
 * fitting type id. The String constructor parses text produced by getJson with Gson and copies
 * every field from the parsed copy. The ISO 12176 fields are filled only through setters or JSON,
 * never by a decoding constructor here.
 */
package com.renviren.datalogger6.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renviren.datalogger6.util.F2897Decode;
import com.renviren.datalogger6.util.ScUtils;

/**
 * <p>
 * Fields associated with decoding a 2D barcode that describe the electrofusion pipe or fitting. The decoding may
 * come from a completely decoded ISO 12176-1 or 12176-2 identification number, or a SM355B, or an older SM750A which used an older
 * version of ISO12167 that had less fields (F2897). In most cases, ISO12176 is used for PE pipe and SM750A is used for fittings.
 * </p><p>
 * This class is designed specifically for being included in an AbstractWeld, not using as a standalone object.
 * </p>
 */
public class EfPipeTrace {

    // constants to identify the trace type
    public static final Integer TRACE_TYPE_ISO12176 = 1;
    /**
     * The F2897Decode constructor assigns this value; nothing in this class assigns
     * TRACE_TYPE_ISO12176. Every constructor starts traceType at 0, which matches neither constant
     * and so means no trace type has been set.
     */
    public static final Integer TRACE_TYPE_F2897 = 2;

    // what kind of fusion trace is the active job using
    // only allowed value is EfPipeTrace.TRACE_TYPE_ISO12176, EfPipeTrace.TRACE_TYPE_F2897
    private Integer traceType;

    // Electrofusion fittings can have variable bases, with different
    // associated heating times. SM710C reads the barcode on the fitting and provides
    // type of fitting and dimension to DataLogger6. Format can vary, but example is
    // "200 RECT", which is parsed and converted into a fittingTypeId
    // and dimension on AbstractWeld.
    private Integer f2897FittingTypeId;
    /**
     * Starts as "" and is never filled by the decoding constructor, so it only changes through
     * setStrDimension or JSON.
     */
    private String strDimension;

    // The main size is found in 2D barcode.
    private Double pipeSize;
    /**
     * Left null by the no-argument constructor and by a rejected decode; a valid F2897 decode
     * copies the main-size unit string here without converting pipeSize.
     */
    private String pipeUnits;

    // The outlet size is found in 2D barcode.
    private Double outletSize;
    /**
     * Null until a valid F2897 decode or JSON supplies it, like pipeUnits.
     */
    private String outletUnits;

    // ----- descriptive fields

    // "Scanned" tells if the user has used the barcode at all.
    private Boolean scannedBarcode;

    // includes checksum
    private String barcode;

    // barcode checksum valid.
    private Boolean checksumPassed;

    // valid description: barcode is a length of at least 40
    // and the ISO characters are there
    private Boolean validBarcode;

    /**
     * This field and the ISO fields below stay "" after an F2897 decode, because that constructor
     * copies only into the pipe, outlet and f2897 fields.
     */
    private String manufacturerCode;
    private String componentTypeCode; // 2

    // unused most of the time, since we use 50A,51A,51B,52A,52B, etc. to define the SDR
    private String extraInfo1; // 3 for F2897 slave
    private String extraInfo2; // 4 for F2897 slave

    // 3+5+6
    private String meltFlowRate;
    private String peCompound;
    private String peProductName;
    private String peProductSite;
    private String peCompany;

    // 7
    private String materialTypeCode;
    private String peDesignationCode;

    // 8
    private Integer sdrValue;
    /**
     * Kept beside sdrValue; both default to empty (0 and ""), and nothing here keeps the two in
     * step.
     */
    private String sdrString;

    // ----- PE branch specific
    // 9+10+11
    private String productionBatch;
    private String productionSite;

    /*
     * Data gleaned from F2897 barcode
     */
    // 1-2 (mm/inch)
    private Double f2897PipeWt;
    /**
     * Unit strings for the F2897 wall thicknesses stay null unless a valid decode or JSON sets
     * them; the thickness values themselves default to 0.0.
     */
    private String f2897PipeWtUnit;
    // 3-4 (mm/inch)
    private Double f2897OutletWt;
    private String f2897OutletWtUnit;
    // 5
    private String f2897CompManufacturer;
    // 6
    private String f2897MfgLotCode;
    // 7
    private String f2897ProductionDate;
    // 8
    private String f2897Material;
    // 9
    private String f2897ComponentType;

    /**
     * Gives the empty state that the other constructors also start from. Every field not assigned
     * here stays null, for example pipeUnits, barcode, f2897FittingTypeId and the f2897
     * descriptive strings.
     */
    public EfPipeTrace() {
        traceType = 0;
        strDimension = "";
        pipeSize = 0.0;
        outletSize = 0.0;
        checksumPassed = false;
        validBarcode = false;
        manufacturerCode = "";
        componentTypeCode = "";
        extraInfo1 = "";
        extraInfo2 = "";
        meltFlowRate = "";
        peCompound = "";
        peProductName = "";
        peProductSite = "";
        peCompany = "";
        materialTypeCode = "";
        peDesignationCode = "";
        sdrValue = 0;
        sdrString = "";
        productionBatch = "";
        productionSite = "";
        f2897PipeWt = 0d;
        f2897OutletWt = 0d;
        // Only this constructor sets scannedBarcode in its defaults; the decode constructor sets
        // it on both of its branches, and the JSON constructor takes it from the parsed copy.
        scannedBarcode = false;
    }

    /**
     * convert from F2897Decode object to EfPipeTrace object
     */
    public EfPipeTrace(F2897Decode fusionDecode) {
        // Same defaults as the no-argument constructor, so a rejected decode yields an object
        // equal in content to an empty one.
        traceType = 0;
        strDimension = "";
        pipeSize = 0.0;
        outletSize = 0.0;
        checksumPassed = false;
        validBarcode = false;
        manufacturerCode = "";
        componentTypeCode = "";
        extraInfo1 = "";
        extraInfo2 = "";
        meltFlowRate = "";
        peCompound = "";
        peProductName = "";
        peProductSite = "";
        peCompany = "";
        materialTypeCode = "";
        peDesignationCode = "";
        sdrValue = 0;
        sdrString = "";
        productionBatch = "";
        productionSite = "";
        f2897PipeWt = 0d;
        f2897OutletWt = 0d;

        // A null decoder or one whose barcode is invalid returns early. The result keeps traceType
        // 0, validBarcode false, barcode null and f2897FittingTypeId null rather than 0.
        if (fusionDecode==null || !fusionDecode.isValidBarcode)
        {
            scannedBarcode = false;
            return;
        }

        // Past the check, the barcode is treated as scanned and valid. checksumPassed is not
        // assigned on this path, so it stays false.
        traceType = TRACE_TYPE_F2897;
        scannedBarcode = true;

        validBarcode = true;

        // Main size and outlet size are copied with their unit strings as the decoder gives them;
        // no unit conversion or range check happens here.
        pipeSize = fusionDecode.mainSize;
        pipeUnits = fusionDecode.strMainUnit;
        f2897PipeWt = fusionDecode.mainWt;
        f2897PipeWtUnit = fusionDecode.strMainWtUnit;
        outletSize = fusionDecode.outletSize;
        outletUnits = fusionDecode.strOutletUnit;
        f2897OutletWt = fusionDecode.outletWt;
        f2897OutletWtUnit = fusionDecode.strOutletWtUnit;

        // Raw barcode text is kept next to the parsed descriptive strings, which are copied
        // unchanged.
        barcode = fusionDecode.barcode;
        f2897CompManufacturer = fusionDecode.strCompManufacturer;
        f2897MfgLotCode = fusionDecode.strMfgLotCode;
        f2897ProductionDate = fusionDecode.strProductionDate;
        f2897Material = fusionDecode.strMaterial;
        f2897ComponentType = fusionDecode.strComponentType;

        // set the default fittingTypeId to "undefined"
        f2897FittingTypeId = 0;

        // A switch on a null String throws NullPointerException, so this check comes first. Codes
        // map to FittingTypeEnum ids, for example "8" gives TAP_TEE (1) and "D" gives SERV_TEE
        // (5). Any other code, or a blank one, keeps the 0 set just above. No FittingTypeEnum has
        // id 0, so FittingTypeEnum.getByTypeId(0) returns null for such barcodes.
        if (ScUtils.isNonBlank(fusionDecode.generalComponentTypeCode)) {
            switch (fusionDecode.generalComponentTypeCode) {
                case "8":
                    f2897FittingTypeId = FittingTypeEnum.TAP_TEE.getTypeId();
                    break;
                case "9":
                    f2897FittingTypeId = FittingTypeEnum.HIGHTAP_TEE.getTypeId();
                    break;
                case "D":
                    f2897FittingTypeId = FittingTypeEnum.SERV_TEE.getTypeId();
                    break;
                case "B":
                    f2897FittingTypeId = FittingTypeEnum.BRANCH_SADDLE.getTypeId();
                    break;
                case "E":
                    f2897FittingTypeId = FittingTypeEnum.SERV_SADDLE.getTypeId();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * re-create object with a json string from getJson method
     *
     * @param json String from getJson
     */
    public EfPipeTrace(String json) {
        // These defaults remain only when parsing fails or yields null; otherwise every field is
        // overwritten from the parsed copy below.
        this.traceType = 0;
        this.strDimension = "";
        this.pipeSize = 0.0;
        this.outletSize = 0.0;
        this.checksumPassed = false;
        this.validBarcode = false;
        this.manufacturerCode = "";
        this.componentTypeCode = "";
        this.extraInfo1 = "";
        this.extraInfo2 = "";
        this.meltFlowRate = "";
        this.peCompound = "";
        this.peProductName = "";
        this.peProductSite = "";
        this.peCompany = "";
        this.materialTypeCode = "";
        this.peDesignationCode = "";
        this.sdrValue = 0;
        this.sdrString = "";
        this.productionBatch = "";
        this.productionSite = "";
        this.f2897PipeWt = 0d;
        this.f2897OutletWt = 0d;

        EfPipeTrace otherOne = null;

        // Gson builds the temporary copy through the no-argument constructor, because the class
        // has one. Fields missing from the JSON therefore keep those defaults before they are
        // copied here.
        Gson gson = new Gson();

        try {
            // A null json string makes Gson return null. Malformed text throws
            // JsonSyntaxException, which is caught and printed, so in both cases this object keeps
            // its empty defaults instead of failing.
            otherOne = gson.fromJson(json, this.getClass());
        } catch (JsonSyntaxException e) {
            // ignore
            e.printStackTrace();
        }
        // Gson cannot fill this instance directly, so it parses into a separate instance and each
        // field is copied across. A field added to the class must also be added to this list, or
        // it will be lost when reading JSON.
        if (otherOne != null) {
            this.traceType = otherOne.traceType;
            this.scannedBarcode = otherOne.scannedBarcode;
            this.strDimension = otherOne.strDimension;
            this.pipeSize = otherOne.pipeSize;
            this.pipeUnits = otherOne.pipeUnits;
            this.outletSize = otherOne.outletSize;
            this.outletUnits = otherOne.outletUnits;
            this.barcode = otherOne.barcode;
            this.checksumPassed = otherOne.checksumPassed;
            this.validBarcode = otherOne.validBarcode;
            this.manufacturerCode = otherOne.manufacturerCode;
            this.componentTypeCode = otherOne.componentTypeCode;
            this.extraInfo1 = otherOne.extraInfo1;
            this.extraInfo2 = otherOne.extraInfo2;
            this.meltFlowRate = otherOne.meltFlowRate;
            this.peCompound = otherOne.peCompound;
            this.peProductName = otherOne.peProductName;
            this.peProductSite = otherOne.peProductSite;
            this.peCompany = otherOne.peCompany;
            this.materialTypeCode = otherOne.materialTypeCode;
            this.peDesignationCode = otherOne.peDesignationCode;
            this.sdrValue = otherOne.sdrValue;
            this.sdrString = otherOne.sdrString;
            this.productionBatch = otherOne.productionBatch;
            this.productionSite = otherOne.productionSite;
            this.f2897FittingTypeId = otherOne.f2897FittingTypeId;
            this.f2897PipeWt = otherOne.f2897PipeWt;
            this.f2897PipeWtUnit = otherOne.f2897PipeWtUnit;
            this.f2897OutletWt = otherOne.f2897OutletWt;
            this.f2897OutletWtUnit = otherOne.f2897OutletWtUnit;
            this.f2897CompManufacturer = otherOne.f2897CompManufacturer;
            this.f2897MfgLotCode = otherOne.f2897MfgLotCode;
            this.f2897ProductionDate = otherOne.f2897ProductionDate;
            this.f2897Material = otherOne.f2897Material;
            this.f2897ComponentType = otherOne.f2897ComponentType;
        }
    }

    /**
     * @return json string representation of the rich object
     */
    public String getJson() {
        // Returns null when serialization throws, so callers must handle a null result. With Gson
        // defaults, null fields such as unset unit strings are left out of the output and read
        // back as null.
        String result = null;
        Gson gson = new Gson();

        try {
            result = gson.toJson(this);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    // ------------------------ GETTERS AND SETTERS ---------------------
    public Integer getTraceType() {
        // 0 means no trace type; see the two TRACE_TYPE constants.
        return traceType;
    }

    public void setTraceType(Integer traceType) {
        this.traceType = traceType;
    }

    public Integer getF2897FittingTypeId() {
        // null after the no-argument constructor or a rejected decode, 0 after a valid decode with
        // an unmapped or blank component code, otherwise a FittingTypeEnum id.
        return f2897FittingTypeId;
    }

    public void setF2897FittingTypeId(Integer f2897FittingTypeId) {
        this.f2897FittingTypeId = f2897FittingTypeId;
    }

    public String getStrDimension() {
        return strDimension;
    }

    public void setStrDimension(String strDimension) {
        this.strDimension = strDimension;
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

    public Boolean getScannedBarcode() {
        return scannedBarcode;
    }

    public void setScannedBarcode(Boolean scannedBarcode) {
        this.scannedBarcode = scannedBarcode;
    }

    public Boolean getChecksumPassed() {
        return checksumPassed;
    }

    public void setChecksumPassed(Boolean checksumPassed) {
        this.checksumPassed = checksumPassed;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Returns the boxed flag, which is set to true only by a valid F2897 decode, by JSON or by the
     * setter.
     */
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

    public String getComponentTypeCode() {
        return componentTypeCode;
    }

    public void setComponentTypeCode(String componentTypeCode) {
        this.componentTypeCode = componentTypeCode;
    }

    public String getExtraInfo2() {
        return extraInfo2;
    }

    public void setExtraInfo2(String extraInfo2) {
        this.extraInfo2 = extraInfo2;
    }

    public String getExtraInfo1() {
        return extraInfo1;
    }

    public void setExtraInfo1(String extraInfo1) {
        this.extraInfo1 = extraInfo1;
    }

    public String getMeltFlowRate() {
        return meltFlowRate;
    }

    public void setMeltFlowRate(String meltFlowRate) {
        this.meltFlowRate = meltFlowRate;
    }

    public String getPeCompound() {
        return peCompound;
    }

    public void setPeCompound(String peCompound) {
        this.peCompound = peCompound;
    }

    public String getMaterialTypeCode() {
        return materialTypeCode;
    }

    public void setMaterialTypeCode(String materialTypeCode) {
        this.materialTypeCode = materialTypeCode;
    }

    public String getPeDesignationCode() {
        return peDesignationCode;
    }

    public void setPeDesignationCode(String peDesignationCode) {
        this.peDesignationCode = peDesignationCode;
    }

    public Integer getSdrValue() {
        // 0 is the default and is used when no SDR has been stored.
        return sdrValue;
    }

    public void setSdrValue(Integer sdrValue) {
        this.sdrValue = sdrValue;
    }

    public String getSdrString() {
        return sdrString;
    }

    public void setSdrString(String sdrString) {
        this.sdrString = sdrString;
    }

    public String getProductionBatch() {
        return productionBatch;
    }

    public void setProductionBatch(String productionBatch) {
        this.productionBatch = productionBatch;
    }

    public String getProductionSite() {
        return productionSite;
    }

    public void setProductionSite(String productionSite) {
        this.productionSite = productionSite;
    }

    public String getPeProductName() {
        return peProductName;
    }

    public void setPeProductName(String peProductName) {
        this.peProductName = peProductName;
    }

    public String getPeProductSite() {
        return peProductSite;
    }

    public void setPeProductSite(String peProductSite) {
        this.peProductSite = peProductSite;
    }

    public String getPeCompany() {
        return peCompany;
    }

    public void setPeCompany(String peCompany) {
        this.peCompany = peCompany;
    }

    public Double getF2897PipeWt() {
        // Reads 0.0 when no F2897 wall thickness was decoded; check the matching unit string,
        // which is null in that case.
        return f2897PipeWt;
    }

    public void setF2897PipeWt(Double f2897PipeWt) {
        this.f2897PipeWt = f2897PipeWt;
    }

    public String getF2897PipeWtUnit() {
        return f2897PipeWtUnit;
    }

    public void setF2897PipeWtUnit(String f2897PipeWtUnit) {
        this.f2897PipeWtUnit = f2897PipeWtUnit;
    }

    public Double getF2897OutletWt() {
        return f2897OutletWt;
    }

    public void setF2897OutletWt(Double f2897OutletWt) {
        this.f2897OutletWt = f2897OutletWt;
    }

    public String getF2897OutletWtUnit() {
        return f2897OutletWtUnit;
    }

    public void setF2897OutletWtUnit(String f2897OutletWtUnit) {
        this.f2897OutletWtUnit = f2897OutletWtUnit;
    }

    public String getF2897CompManufacturer() {
        return f2897CompManufacturer;
    }

    public void setF2897CompManufacturer(String f2897CompManufacturer) {
        this.f2897CompManufacturer = f2897CompManufacturer;
    }

    public String getF2897MfgLotCode() {
        return f2897MfgLotCode;
    }

    public void setF2897MfgLotCode(String f2897MfgLotCode) {
        this.f2897MfgLotCode = f2897MfgLotCode;
    }

    public String getF2897ProductionDate() {
        return f2897ProductionDate;
    }

    public void setF2897ProductionDate(String f2897ProductionDate) {
        this.f2897ProductionDate = f2897ProductionDate;
    }

    public String getF2897Material() {
        return f2897Material;
    }

    public void setF2897Material(String f2897Material) {
        this.f2897Material = f2897Material;
    }

    public String getF2897ComponentType() {
        return f2897ComponentType;
    }

    public void setF2897ComponentType(String f2897ComponentType) {
        this.f2897ComponentType = f2897ComponentType;
    }
}
