/*
 * Plain mutable holder pairing an sdr value with its units string; both fields stay null until
 * their setters are called.
 */
package com.renviren.datalogger6.model;

public class PipeSdr {
    private Double sdr;
    private String sdrUnits;

    public Double getSdr() {
        return sdr;
    }

    public void setSdr(Double sdr) {
        this.sdr = sdr;
    }

    public String getSdrUnits() {
        return sdrUnits;
    }

    public void setSdrUnits(String sdrUnits) {
        this.sdrUnits = sdrUnits;
    }
}
