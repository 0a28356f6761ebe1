/*
 * Holds product and device details, including identifiers, a package version and download path,
 * coordinates, ECU version numbers, a part number and a model code, and moves them to and from
 * JSON. An instance is filled from a JSON string through Gson, from an org.json JSONObject field
 * by field, or through setters. It is written back out through Gson with or without HTML escaping.
 * Only ecuMajor and ecuMinor start with a value, 0; every other field is null until set.
 */
package com.renviren.datalogger6.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

public class ProdInfo implements Serializable {
    private String deviceId;
    private String packageName;
    private Integer packageVersion;
    private String downloadPath;
    /**
     * BigDecimal holds the coordinates as exact decimals, so no binary floating-point rounding
     * happens when they are read or written.
     */
    private BigDecimal lat;
    private BigDecimal lon;
    private String identity;
    private Integer dlMachineId;
    private Integer ecuType;
    /**
     * The no-arg and string constructors keep these zeros unless the JSON supplies a value. The
     * JSONObject constructor always overwrites them with whatever JsonUtil returns.
     */
    private Integer ecuMajor = 0;
    private Integer ecuMinor = 0;
    private String fwPartno;
    private Integer modelCode;
    private String vaultName;


    public ProdInfo() {
        super();
    }

    /**
     * Maps a JSON string to the ProdInfo model
     */
    public ProdInfo(String json) {
        // A constructor cannot replace this, so Gson parses into a temporary instance and its
        // fields are copied below. Gson builds that instance with the public no-arg constructor,
        // so ecuMajor and ecuMinor stay 0 when the JSON omits them.
        ProdInfo prodInfo;
        Gson gson = new Gson();
        try {
            // this.getClass() makes a subclass's JSON parse into that subclass, but only the
            // fields declared in this class are copied.
            prodInfo = gson.fromJson(json, this.getClass());
        } catch (JsonSyntaxException jse) {
            // Malformed JSON is logged and passed on to the caller.
            jse.printStackTrace();
            // The exception propagates as an unchecked JsonSyntaxException, so the caller never
            // receives a partly built object.
            throw jse;
        }
        // Gson returns null for null input, and then every field keeps its default.
        if (prodInfo != null) {
            this.deviceId = prodInfo.deviceId;
            this.packageName = prodInfo.packageName;
            this.packageVersion = prodInfo.packageVersion;
            this.downloadPath = prodInfo.downloadPath;
            this.lat = prodInfo.lat;
            this.lon = prodInfo.lon;
            this.dlMachineId = prodInfo.dlMachineId;
            this.ecuType = prodInfo.ecuType;
            this.ecuMajor = prodInfo.ecuMajor;
            this.ecuMinor = prodInfo.ecuMinor;
            this.identity = prodInfo.identity;
            this.fwPartno = prodInfo.fwPartno;
            this.modelCode = prodInfo.modelCode;
            this.vaultName = prodInfo.vaultName;
        }
    }

    /**
     * Maps a JsonObject to the ProdInfo model
     */
    public ProdInfo(JSONObject jso) {
        // A null object leaves every field at its default. Each value is read through JsonUtil, so
        // how missing or mistyped keys turn out depends on JsonUtil.
        if (jso != null) {
            this.deviceId = JsonUtil.getJsonString(jso, "deviceId");
            this.packageName = JsonUtil.getJsonString(jso, "packageName");
            this.packageVersion = JsonUtil.getJsonInteger(jso, "packageVersion");
            this.downloadPath = JsonUtil.getJsonString(jso, "downloadPath");
            this.lat = JsonUtil.getJsonBigDecimal(jso, "lat");
            this.lon = JsonUtil.getJsonBigDecimal(jso, "lon");
            this.dlMachineId = JsonUtil.getJsonInteger(jso, "dlMachineId");
            this.ecuType = JsonUtil.getJsonInteger(jso, "ecuType");
            this.ecuMajor = JsonUtil.getJsonInteger(jso, "ecuMajor");
            this.ecuMinor = JsonUtil.getJsonInteger(jso, "ecuMinor");
            this.identity = JsonUtil.getJsonString(jso, "identity");
            this.fwPartno = JsonUtil.getJsonString(jso, "fwPartno");
            this.modelCode = JsonUtil.getJsonInteger(jso, "modelCode");
            this.vaultName = JsonUtil.getJsonString(jso, "vaultName");
        }
    }
    /**
     * Return the JsonString
     */
    public String getJson() {
        // Serializes every non-transient field with default Gson settings, which leave out null
        // fields and write characters such as <, > and & as Unicode escapes. Any failure is
        // swallowed and null is returned.
        String json = null;
        Gson gson = new Gson();
        try {
            json = gson.toJson(this);
        } catch (Exception ignore) {
            //Do nothing
        }

        return json;
    }

    /**
     * Same output as getJson, except that characters such as <, > and & are written literally.
     */
    public String getUnescapedJson() {
        String json = null;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        try {
            json = gson.toJson(this);
        } catch (Exception ignore) {
            //Do nothing
        }

        return json;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(Integer packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public void setLat(BigDecimal lat) {
        this.lat = lat;
    }

    public BigDecimal getLon() {
        return lon;
    }

    public void setLon(BigDecimal lon) {
        this.lon = lon;
    }


    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public Integer getDlMachineId() {
        return dlMachineId;
    }

    public void setDlMachineId(Integer dlMachineId) {
        this.dlMachineId = dlMachineId;
    }

    public Integer getEcuType() {
        return ecuType;
    }

    public void setEcuType(Integer ecuType) {
        this.ecuType = ecuType;
    }

    public Integer getEcuMajor() {
        return ecuMajor;
    }

    public void setEcuMajor(Integer ecuMajor) {
        this.ecuMajor = ecuMajor;
    }

    public Integer getEcuMinor() {
        return ecuMinor;
    }

    public void setEcuMinor(Integer ecuMinor) {
        this.ecuMinor = ecuMinor;
    }

    public String getFwPartno() {
        return fwPartno;
    }

    public void setFwPartno(String fwPartno) {
        this.fwPartno = fwPartno;
    }

    public Integer getModelCode() {
        return modelCode;
    }

    public void setModelCode(Integer modelCode) {
        this.modelCode = modelCode;
    }

    public String getVaultName() {
        return vaultName;
    }

    public void setVaultName(String vaultName) {
        this.vaultName = vaultName;
    }

}
