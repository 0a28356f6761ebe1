package com.renviren.datalogger6.view;

import java.util.List;

/**
 * One or more fusion guide bands on the joint chart. Each band is the rectangle from (x1, y1) to
 * (x2, y2): time in milliseconds across, pressure in psi up. The corners are held as in
 * FusionStepSeries, and FusionGuideFormatter's renderer reads them through getX1/getY1/getX2/getY2.
 */
public class FusionGuideSeries extends FusionStepSeries {

    public FusionGuideSeries(List<Number> x1Vals, List<Number> y1Vals, List<Number> x2Vals, List<Number> y2Vals, String title) {
        super(x1Vals, y1Vals, x2Vals, y2Vals, title);
    }
}
