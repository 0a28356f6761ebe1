/*
 * Callback receiving the file name of a chosen SD card report.
 */
package com.renviren.datalogger6.view;

public interface SdcardReportCallback {
    void onSdcardReportSelected(String reportFileName);
}
