package com.renviren.datalogger6.view;

import com.androidplot.xy.XYSeries;

import java.util.List;

/**
 * One or more fusion guide bands on the joint chart. Each band is the rectangle from (x1, y1) to
 * (x2, y2): time in milliseconds across, pressure in psi up. Like FusionStepSeries, getX and getY
 * return null and FusionGuideFormatter's renderer reads the corners through getX1/getY1/getX2/getY2.
 * size() counts only x1Vals, so the other three lists must have at least that many entries.
 */
public class FusionGuideSeries implements XYSeries {
    private List<Number> x1Vals;
    private List<Number> y1Vals;

    private List<Number> x2Vals;
    private List<Number> y2Vals;

    private String title;

    public FusionGuideSeries(List<Number> x1Vals, List<Number> y1Vals, List<Number> x2Vals, List<Number> y2Vals, String title) {
        this.x1Vals = x1Vals;
        this.y1Vals = y1Vals;
        this.x2Vals = x2Vals;
        this.y2Vals = y2Vals;

        // A null title is stored as empty, so getTitle never returns null.
        this.title = title == null ? "" : title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Number getX(int i) { return null; }

    @Override
    public Number getY(int i) { return null; }

    @Override
    public int size() {
        // A null x1 list reports zero bands.
        if (x1Vals != null) {
            return x1Vals.size();
        } else {
            return 0;
        }
    }

    public Number getX1(int index) {
        return x1Vals.get(index);
    }

    public Number getY1(int index) {
        return y1Vals.get(index);
    }

    public Number getX2(int index) {
        return x2Vals.get(index);
    }

    public Number getY2(int index) {
        return y2Vals.get(index);
    }
}
