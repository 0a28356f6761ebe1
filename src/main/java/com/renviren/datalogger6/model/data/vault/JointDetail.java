/*
 * Carries the fields of one joint record for reporting: identity and ownership, sharing lists,
 * fusion details, location, picture flags and many lists of report groups. Each accessor is a
 * plain field read or write with no validation. A setter keeps the exact list or collection object
 * passed in, and a getter hands back that same object, so callers can change this record's
 * contents through it. Until a setter runs, object fields are null and the three boolean flags are
 * false.
 */
package com.renviren.datalogger6.model.data.vault;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class JointDetail {
    /**
     * A plain Collection with no order imposed here; JointCoordinateComparator can order these
     * entries by descending create value with nulls last.
     */
    private Collection<JointCoordinate> coordinates;
    /**
     * Also unordered here; JointNoteComparator orders notes by ascending create value with nulls
     * first.
     */
    private Collection<JointNote> notes;
    private String fusionSpec;
    private String machineModel;
    /**
     * The joint number is kept as text, so no numeric parsing or range check happens in this
     * class.
     */
    private String strJointNumber;
    private Date fusionDate;
    /**
     * Boxed, so null means no value was set, which differs from zero.
     */
    private Integer maxTime;
    /**
     * locLat and locLon are BigDecimal values that stay null until set; no setter checks their
     * range or that both are set together.
     */
    private BigDecimal locLat;
    private BigDecimal locLon;

    /**
     * Deprecated but still readable and writable; it is stored apart from pictures, so changing
     * one never updates the other.
     */
    @Deprecated
    private List<Integer> picIds;
    private List<ReportPicture> pictures;
    /**
     * Primitive flags default to false, so an unset flag cannot be told apart from one set to
     * false.
     */
    private boolean operatorPic;
    private boolean machinePic;
    private boolean jointAborted;

    private String jobId;
    private String machineId;
    private String operatorId;
    private Date lastUpdate;
    /**
     * Boxed identifiers, null until set; nothing here checks uniqueness or ties id to ownerId.
     */
    private Integer ownerId;
    private Integer id;

    private String vehicleSerial;
    private String carriageSerial;
    private String ownerAccountName;
    private String ownerName;
    /**
     * sharedWith and sharedWithIds are separate lists; nothing here keeps their lengths or order
     * in step.
     */
    private List<String> sharedWith;
    private List<Integer> sharedWithIds;

    /**
     * Each report group list is stored as given; a null list and an empty list are distinct states
     * the caller must handle.
     */
    private List<ReportGroup> jobDetails;
    private List<ReportGroup> locationDetails;
    private List<ReportGroup> machineDetails;
    private List<ReportGroup> pipeDetails;
    private List<ReportGroup> pressureDetails;
    private List<ReportGroup> specDetails;
    private List<ReportGroup> extTempDetails;
    private List<ReportGroup> logDetails;
    private List<ReportGroup> deviceDetails;
    private List<ReportGroup> sourceDetails;

    private List<ReportGroup> fittingDetails;
    private List<ReportGroup> secondaryPipeDetails;
    private List<ReportGroup> innerPipeDetails;

    /**
     * Six data point lists, each null by default.
     */
    private List<DataPoint> dataPoints;
    private List<DataPoint> openClose;
    private List<DataPoint> beadUp;
    private List<DataPoint> soak;
    private List<DataPoint> fuse;
    private List<DataPoint> cool;

    /**
     * No-argument constructor sets nothing, so every field holds its Java default until set.
     */
    public JointDetail() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerAccountName() {
        return ownerAccountName;
    }

    public void setOwnerAccountName(String ownerAccountName) {
        this.ownerAccountName = ownerAccountName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public List<String> getSharedWith() {
        return sharedWith;
    }

    /**
     * Keeps the caller's list object, so later edits to that list show up here.
     */
    public void setSharedWith(List<String> sharedWith) {
        this.sharedWith = sharedWith;
    }

    public List<Integer> getSharedWithIds() {
        return sharedWithIds;
    }

    public void setSharedWithIds(List<Integer> sharedWithIds) {
        this.sharedWithIds = sharedWithIds;
    }

    public Collection<JointNote> getNotes() {
        return notes;
    }

    public void setNotes(Collection<JointNote> notes) {
        this.notes = notes;
    }

    public Collection<JointCoordinate> getCoordinates() {
        return coordinates;
    }

    /**
     * Stores the collection as given; any sorting by create value must be done by the caller.
     */
    public void setCoordinates(Collection<JointCoordinate> coordinates) {
        this.coordinates = coordinates;
    }

    public String getFusionSpec() {
        return fusionSpec;
    }

    public void setFusionSpec(String fusionSpec) {
        this.fusionSpec = fusionSpec;
    }

    public String getMachineModel() {
        return machineModel;
    }

    public void setMachineModel(String machineModel) {
        this.machineModel = machineModel;
    }

    public String getStrJointNumber() {
        return strJointNumber;
    }

    public void setStrJointNumber(String strJointNumber) {
        this.strJointNumber = strJointNumber;
    }

    public Date getFusionDate() {
        return fusionDate;
    }

    public void setFusionDate(Date fusionDate) {
        this.fusionDate = fusionDate;
    }

    /**
     * May return null, so unboxing without a check throws NullPointerException.
     */
    public Integer getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(Integer maxTime) {
        this.maxTime = maxTime;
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

    /**
     * Returns the deprecated list itself, null unless setPicIds ran.
     */
    public List<Integer> getPicIds() {
        return picIds;
    }

    public void setPicIds(List<Integer> picIds) {
        this.picIds = picIds;
    }

    public List<ReportPicture> getPictures() {
        return pictures;
    }

    /**
     * Keeps the given list object; getPictures returns it unchanged, including null.
     */
    public void setPictures(List<ReportPicture> pictures) {
        this.pictures = pictures;
    }

    /**
     * Returns the same field as isOperatorPic; both reads exist side by side with one setter.
     */
    public boolean getOperatorPic() {
        return operatorPic;
    }

    public void setOperatorPic(boolean operatorPic) {
        this.operatorPic = operatorPic;
    }

    /**
     * Same value as isMachinePic.
     */
    public boolean getMachinePic() {
        return machinePic;
    }

    public void setMachinePic(boolean machinePic) {
        this.machinePic = machinePic;
    }

    public boolean isOperatorPic() {
        return operatorPic;
    }

    public boolean isMachinePic() {
        return machinePic;
    }

    public boolean isJointAborted() {
        return jointAborted;
    }

    /**
     * Sets the flag read by isJointAborted; there is no get-prefixed reader for it.
     */
    public void setJointAborted(boolean aborted) {
        jointAborted = aborted;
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

    public List<ReportGroup> getJobDetails() {
        return jobDetails;
    }

    /**
     * Replaces the whole list reference; there is no method to add one group, so callers build the
     * list first.
     */
    public void setJobDetails(List<ReportGroup> jobDetails) {
        this.jobDetails = jobDetails;
    }

    public List<ReportGroup> getMachineDetails() {
        return machineDetails;
    }

    public void setMachineDetails(List<ReportGroup> machineDetails) {
        this.machineDetails = machineDetails;
    }

    public List<ReportGroup> getPipeDetails() {
        return pipeDetails;
    }

    public void setPipeDetails(List<ReportGroup> pipeDetails) {
        this.pipeDetails = pipeDetails;
    }

    public List<ReportGroup> getPressureDetails() {
        return pressureDetails;
    }

    public void setPressureDetails(List<ReportGroup> pressureDetails) {
        this.pressureDetails = pressureDetails;
    }

    public List<ReportGroup> getSpecDetails() {
        return specDetails;
    }

    public void setSpecDetails(List<ReportGroup> specDetails) {
        this.specDetails = specDetails;
    }

    public List<ReportGroup> getExtTempDetails() {
        return extTempDetails;
    }

    public void setExtTempDetails(List<ReportGroup> extTempDetails) {
        this.extTempDetails = extTempDetails;
    }

    public List<ReportGroup> getLocationDetails() {
        return locationDetails;
    }

    public void setLocationDetails(List<ReportGroup> locationDetails) {
        this.locationDetails = locationDetails;
    }

    public List<ReportGroup> getLogDetails() {
        return logDetails;
    }

    public void setLogDetails(List<ReportGroup> logDetails) {
        this.logDetails = logDetails;
    }

    public List<ReportGroup> getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(List<ReportGroup> deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    public List<ReportGroup> getSourceDetails() {
        return sourceDetails;
    }

    public void setSourceDetails(List<ReportGroup> sourceDetails) {
        this.sourceDetails = sourceDetails;
    }

    public List<ReportGroup> getFittingDetails() {
        return fittingDetails;
    }

    public void setFittingDetails(List<ReportGroup> fittingDetails) {
        this.fittingDetails = fittingDetails;
    }

    public List<ReportGroup> getSecondaryPipeDetails() {
        return secondaryPipeDetails;
    }

    public void setSecondaryPipeDetails(List<ReportGroup> secondaryPipeDetails) {
        this.secondaryPipeDetails = secondaryPipeDetails;
    }

    public List<ReportGroup> getInnerPipeDetails() {
        return innerPipeDetails;
    }

    /**
     * Like the other detail setters, no check ties this list to pipeDetails or
     * secondaryPipeDetails.
     */
    public void setInnerPipeDetails(List<ReportGroup> innerPipeDetails) {
        this.innerPipeDetails = innerPipeDetails;
    }
}
