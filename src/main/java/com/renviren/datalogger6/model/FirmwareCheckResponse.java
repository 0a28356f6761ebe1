package com.renviren.datalogger6.model;

import com.renviren.datalogger6.util.SoftwareVersion;

/**
 * Outcome of an ECU firmware check. action is one of the UpdateWebService CCM_/VCM_/ECU_ actions,
 * and softwareVersion is set only when an update is available.
 */
public class FirmwareCheckResponse {

    private String action;
    private boolean success;
    private SoftwareVersion softwareVersion;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(SoftwareVersion softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
