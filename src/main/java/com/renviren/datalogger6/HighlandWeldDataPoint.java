package com.renviren.datalogger6;

import com.renviren.datalogger6.model.data.dao.JointEfWeldDataPoint;

/**
 * One data point of a Highland welder's weld log: a JointEfWeldDataPoint row, every value kept as
 * the text the welder wrote, with no joint link yet.
 */
public class HighlandWeldDataPoint extends JointEfWeldDataPoint {
}
