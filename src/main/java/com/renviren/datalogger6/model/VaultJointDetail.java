/*
 * Holds one joint's record as the vault reports it, for other code to read and fill in. It has no
 * logic or checks of its own: each setter stores the value it is given, including null, and each
 * getter returns the stored reference unchanged. Numbers and coordinates use boxed and decimal
 * types, so a missing value stays null rather than becoming zero.
 */
package com.renviren.datalogger6.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One joint of the vault's joint list (an entry of jointOneSubset). Every field starts null, and
 * locLat and locLon stay null when the server sent no coordinate.
 */
public class VaultJointDetail {

    private Integer id;
    private Integer jointNumber;
    private Integer ownerId;
    private String ownerAccountName;
    /**
     * BigDecimal keeps the coordinate as an exact decimal, with no rounding from a double
     * conversion on the way in or out.
     */
    private BigDecimal locLat;
    private BigDecimal locLon;
    /**
     * The getters return this same Date object, so a caller who changes the returned date also
     * changes this record.
     */
    private Date fusionDate;
    private Date lastUpdate;
    /**
     * jobId, operatorId and machineId are kept as text, unlike the Integer fields id, jointNumber
     * and ownerId.
     */
    private String jobId;
    private String operatorId;
    private String machineId;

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

    public Date getFusionDate() {
        return fusionDate;
    }

    public void setFusionDate(Date fusionDate) {
        this.fusionDate = fusionDate;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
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
}
