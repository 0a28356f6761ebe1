package com.renviren.datalogger6.model.data.vault;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One coordinate of a vault joint report. latString and lonString keep the text the vault sent
 * (ISO 6709 human-readable); locLat and locLon hold the same position in decimal degrees when the
 * text could be converted, and stay null otherwise.
 */
public class JointCoordinate {

    private String latString;
    private String lonString;
    private BigDecimal locLat;
    private BigDecimal locLon;
    private Date create;

    public String getLatString() {
        return latString;
    }

    public void setLatString(String latString) {
        this.latString = latString;
    }

    public String getLonString() {
        return lonString;
    }

    public void setLonString(String lonString) {
        this.lonString = lonString;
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

    public Date getCreate() {
        return create;
    }

    public void setCreate(Date create) {
        this.create = create;
    }
}
