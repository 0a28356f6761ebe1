/*
 * Mutable record of fifteen fields, each with a getter and setter that store and return the value
 * as given; nothing is validated or defaulted, so any field never set reads null.
 */
package com.renviren.datalogger6.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Summary of one joint report backed up on the SD card, read from the report inside its backup
 * file. fileName is the backup file's name and identifies the entry; notes holds the note texts.
 */
public class SdcardJointDetail {

    /**
     * Every number here and the aborted flag are boxed types, so unboxing one that was never set
     * throws a NullPointerException.
     */
    private Integer id;
    private Integer jointNumber;
    private String fileName;
    private String operatorId;
    private String machineId;
    private String machineModel;
    private String jobId;
    private String softwareVersion;
    private Boolean jointAborted;
    private String carriageSerial;
    private String vehicleSerial;
    /**
     * setNotes keeps the caller's list itself, so later changes to that list show through
     * getNotes; a list never set reads null, not empty.
     */
    private List<String> notes;
    /**
     * Date is mutable and is held as the same object, so changing the instance passed in or handed
     * out also changes this record.
     */
    private Date fusionDate;
    /**
     * BigDecimal keeps the coordinate with its scale as given; no range check is made, so a
     * latitude outside minus 90 to 90 is stored as is.
     */
    private BigDecimal locLat;
    private BigDecimal locLon;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getJointNumber() {
        return jointNumber;
    }

    public void setJointNumber(Integer jointNumber) {
        this.jointNumber = jointNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getMachineModel() {
        return machineModel;
    }

    public void setMachineModel(String machineModel) {
        this.machineModel = machineModel;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public Boolean getJointAborted() {
        return jointAborted;
    }

    public void setJointAborted(Boolean jointAborted) {
        this.jointAborted = jointAborted;
    }

    public String getCarriageSerial() {
        return carriageSerial;
    }

    public void setCarriageSerial(String carriageSerial) {
        this.carriageSerial = carriageSerial;
    }

    public String getVehicleSerial() {
        return vehicleSerial;
    }

    public void setVehicleSerial(String vehicleSerial) {
        this.vehicleSerial = vehicleSerial;
    }

    /**
     * Returns the stored list itself, so a caller that adds to it edits this record's notes.
     */
    public List<String> getNotes() {
        return notes;
    }

    public void setNotes(List<String> notes) {
        this.notes = notes;
    }

    public Date getFusionDate() {
        return fusionDate;
    }

    public void setFusionDate(Date fusionDate) {
        this.fusionDate = fusionDate;
    }

    public BigDecimal getLocLat() {
        return locLat;
    }

    public void setLocLat(BigDecimal locLat) {
        this.locLat = locLat;
    }

    public BigDecimal getLocLon() {
        return locLon;
    }

    public void setLocLon(BigDecimal locLon) {
        this.locLon = locLon;
    }
}
