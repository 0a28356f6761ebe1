/*
 * Callbacks reporting how many reports the device, vault and SD card sources found.
 */
package com.renviren.datalogger6.view;

public interface ReportsListCallback {
    void onDeviceReportsFound(int reportCount);
    void onVaultReportsFound(int reportCount);
    void onSdcardReportsFound(int reportCount);
}
