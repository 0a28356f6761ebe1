package com.renviren.datalogger6;

/**
 * One data point of a Highland welder's weld log, every value kept as the text the welder wrote.
 * It mirrors the JointEfWeldDataPoint row without the joint link.
 */
public class HighlandWeldDataPoint {

    private String weldNumber;
    private String timeOffset;
    private String inputMillivolts;
    private String weldMillivolts;
    private String weldMilliamps;
    private String weldEnergy;
    private String battTemp1;
    private String battTemp2;
    private String converterTemp1;
    private String converterTemp2;

    public String getWeldNumber() {
        return weldNumber;
    }

    public void setWeldNumber(String weldNumber) {
        this.weldNumber = weldNumber;
    }

    public String getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getInputMillivolts() {
        return inputMillivolts;
    }

    public void setInputMillivolts(String inputMillivolts) {
        this.inputMillivolts = inputMillivolts;
    }

    public String getWeldMillivolts() {
        return weldMillivolts;
    }

    public void setWeldMillivolts(String weldMillivolts) {
        this.weldMillivolts = weldMillivolts;
    }

    public String getWeldMilliamps() {
        return weldMilliamps;
    }

    public void setWeldMilliamps(String weldMilliamps) {
        this.weldMilliamps = weldMilliamps;
    }

    public String getWeldEnergy() {
        return weldEnergy;
    }

    public void setWeldEnergy(String weldEnergy) {
        this.weldEnergy = weldEnergy;
    }

    public String getBattTemp1() {
        return battTemp1;
    }

    public void setBattTemp1(String battTemp1) {
        this.battTemp1 = battTemp1;
    }

    public String getBattTemp2() {
        return battTemp2;
    }

    public void setBattTemp2(String battTemp2) {
        this.battTemp2 = battTemp2;
    }

    public String getConverterTemp1() {
        return converterTemp1;
    }

    public void setConverterTemp1(String converterTemp1) {
        this.converterTemp1 = converterTemp1;
    }

    public String getConverterTemp2() {
        return converterTemp2;
    }

    public void setConverterTemp2(String converterTemp2) {
        this.converterTemp2 = converterTemp2;
    }
}
