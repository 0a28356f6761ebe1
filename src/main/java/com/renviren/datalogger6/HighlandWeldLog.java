package com.renviren.datalogger6;

import com.renviren.datalogger6.model.data.dao.JointEfWeldLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A Highland welder's weld log as read from its info.txt and XML log files: the JointEfWeldLog row
 * (header fields kept as the text the welder wrote, no joint link yet) and its data points in file
 * order.
 */
public class HighlandWeldLog extends JointEfWeldLog {

    private List<HighlandWeldDataPoint> dataPoints = new ArrayList<HighlandWeldDataPoint>();

    /**
     * The live list, never null; the parser appends to it.
     */
    public List<HighlandWeldDataPoint> getDataPoints() {
        return dataPoints;
    }
}
