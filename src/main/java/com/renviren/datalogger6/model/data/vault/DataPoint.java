package com.renviren.datalogger6.model.data.vault;

/**
 * One logged sample of a joint report's fusion chart: seconds from the start of the log and the
 * pressure read then.
 */
public class DataPoint {

    private Double time;
    private Double pressure;

    public Double getTime() {
        return time;
    }

    public void setTime(Double time) {
        this.time = time;
    }

    public Double getPressure() {
        return pressure;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }
}
