/*
 * Holds one device's package, location, ECU and sensor details, and moves them between JSON and
 * Java fields. It can be built empty, from a JSON string with Gson, or from an org.json JSONObject
 * through JsonUtil lookups. It is written back out with Gson, with or without HTML escaping. The
 * string constructor parses into a separate instance and copies each field across, so malformed
 * input leaves this object holding its field defaults. JSON keys equal the field names in both
 * directions, so getJson output can be fed back to either constructor.
 */
package com.renviren.datalogger6.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

public class SoftwareVersion
  implements Serializable
{
  private String deviceId;
  private String packageName;
  private Integer packageVersion;
  private String downloadPath;
  private BigDecimal lat;
  private BigDecimal lon;
  private String identity;
  private Integer dlMachineId;
  private Integer ecuType;
  /**
   * These defaults hold for the no-arg constructor and for keys absent from a Gson parse. The
   * JSONObject constructor overwrites them with whatever JsonUtil returns.
   */
  private Integer ecuMajor = Integer.valueOf(0);
  private Integer ecuMinor = Integer.valueOf(0);
  private String fwPartno;
  private Integer modelCode;
  private String sensorSerialNumber = "";
  private String sensorCalibrationDate = "";
  
  private Integer userId = Integer.valueOf(0);
  
  /**
   * Gson builds instances through this constructor, which is what lets the field initializers
   * above act as defaults for missing JSON keys.
   */
  public SoftwareVersion() {}
  
  /**
   * Gson returns null for a null or empty string and throws on malformed text. Both cases end with
   * this instance unchanged.
   */
  public SoftwareVersion(String json)
  {
    Gson g = new Gson();
    SoftwareVersion obj = null;
    try
    {
      // getClass() lets Gson build the runtime class, so a subclass's own fields are parsed too
      // before the cast.
      obj = (SoftwareVersion)g.fromJson(json, getClass());
    }
    catch (JsonSyntaxException e) 
    {
      e.printStackTrace();
    }
    // Every field is copied by hand, so a field added to the class must also be added to this
    // list, or the string constructor silently drops it.
    if (obj != null)
    {
      this.deviceId = obj.deviceId;
      this.packageName = obj.packageName;
      this.packageVersion = obj.packageVersion;
      this.downloadPath = obj.downloadPath;
      this.lat = obj.lat;
      this.lon = obj.lon;
      this.dlMachineId = obj.dlMachineId;
      this.ecuType = obj.ecuType;
      this.ecuMajor = obj.ecuMajor;
      this.ecuMinor = obj.ecuMinor;
      this.identity = obj.identity;
      this.fwPartno = obj.fwPartno;
      this.modelCode = obj.modelCode;
      this.sensorSerialNumber = obj.sensorSerialNumber;
      this.sensorCalibrationDate = obj.sensorCalibrationDate;
      this.userId = obj.userId;
    }
  }
  
  /**
   * A null JSONObject leaves the defaults. Otherwise each field takes JsonUtil's result for the
   * key of the same name, including any missing key.
   */
  public SoftwareVersion(JSONObject json)
  {
    if (json != null)
    {
      this.deviceId = JsonUtil.getJsonString(json, "deviceId");
      this.packageName = JsonUtil.getJsonString(json, "packageName");
      this.packageVersion = JsonUtil.getJsonInteger(json, "packageVersion");
      this.downloadPath = JsonUtil.getJsonString(json, "downloadPath");
      this.lat = JsonUtil.getJsonBigDecimal(json, "lat");
      this.lon = JsonUtil.getJsonBigDecimal(json, "lon");
      this.dlMachineId = JsonUtil.getJsonInteger(json, "dlMachineId");
      this.ecuType = JsonUtil.getJsonInteger(json, "ecuType");
      this.ecuMajor = JsonUtil.getJsonInteger(json, "ecuMajor");
      this.ecuMinor = JsonUtil.getJsonInteger(json, "ecuMinor");
      this.identity = JsonUtil.getJsonString(json, "identity");
      this.fwPartno = JsonUtil.getJsonString(json, "fwPartno");
      this.modelCode = JsonUtil.getJsonInteger(json, "modelCode");
      this.sensorSerialNumber = JsonUtil.getJsonString(json, "sensorSerialNumber");
      this.sensorCalibrationDate = JsonUtil.getJsonString(json, "sensorCalibrationDate");
      this.userId = JsonUtil.getJsonInteger(json, "userId");
    }
  }
  
  public String getJson()
  {
    Gson g = new Gson();
    String ret = null;
    try
    {
      ret = g.toJson(this);
    }
    catch (Exception e) {}
    return ret;
  }
  
  public String getUnescapedJson()
  {
    Gson g = new GsonBuilder().disableHtmlEscaping().create();
    String ret = null;
    try
    {
      ret = g.toJson(this);
    }
    catch (Exception e) {}
    return ret;
  }
  
  public String getDeviceId()
  {
    return this.deviceId;
  }
  
  public void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }
  
  public String getPackageName()
  {
    return this.packageName;
  }
  
  public void setPackageName(String packageName)
  {
    this.packageName = packageName;
  }
  
  public Integer getPackageVersion()
  {
    return this.packageVersion;
  }
  
  public void setPackageVersion(Integer packageVersion)
  {
    this.packageVersion = packageVersion;
  }
  
  public String getDownloadPath()
  {
    return this.downloadPath;
  }
  
  public void setDownloadPath(String downloadPath)
  {
    this.downloadPath = downloadPath;
  }
  
  public BigDecimal getLat()
  {
    return this.lat;
  }
  
  public void setLat(BigDecimal lat)
  {
    this.lat = lat;
  }
  
  public BigDecimal getLon()
  {
    return this.lon;
  }
  
  public void setLon(BigDecimal lon)
  {
    this.lon = lon;
  }
  
  public String getIdentity()
  {
    return this.identity;
  }
  
  public void setIdentity(String identity)
  {
    this.identity = identity;
  }
  
  public Integer getDlMachineId()
  {
    return this.dlMachineId;
  }
  
  public void setDlMachineId(Integer dlMachineId)
  {
    this.dlMachineId = dlMachineId;
  }
  
  public Integer getEcuType()
  {
    return this.ecuType;
  }
  
  public void setEcuType(Integer ecuType)
  {
    this.ecuType = ecuType;
  }
  
  public Integer getEcuMajor()
  {
    return this.ecuMajor;
  }
  
  public void setEcuMajor(Integer ecuMajor)
  {
    this.ecuMajor = ecuMajor;
  }
  
  public Integer getEcuMinor()
  {
    return this.ecuMinor;
  }
  
  public void setEcuMinor(Integer ecuMinor)
  {
    this.ecuMinor = ecuMinor;
  }
  
  public String getFwPartno()
  {
    return this.fwPartno;
  }
  
  public void setFwPartno(String fwPartno)
  {
    this.fwPartno = fwPartno;
  }
  
  public Integer getModelCode()
  {
    return this.modelCode;
  }
  
  public void setModelCode(Integer modelCode)
  {
    this.modelCode = modelCode;
  }
  
  public String getSensorSerialNumber()
  {
    return this.sensorSerialNumber;
  }
  
  public void setSensorSerialNumber(String sensorSerialNumber)
  {
    this.sensorSerialNumber = sensorSerialNumber;
  }
  
  public String getSensorCalibrationDate()
  {
    return this.sensorCalibrationDate;
  }
  
  public void setSensorCalibrationDate(String sensorCalibrationDate)
  {
    this.sensorCalibrationDate = sensorCalibrationDate;
  }
  
  public Integer getUserId()
  {
    return this.userId;
  }
  
  public void setUserId(Integer userId)
  {
    this.userId = userId;
  }
}
