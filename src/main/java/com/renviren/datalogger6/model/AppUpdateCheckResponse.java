package com.renviren.datalogger6.model;

import com.renviren.datalogger6.util.SoftwareVersion;

/**
 * Outcome of an app update check. action is one of the UpdateWebService UPDATE_* actions, and
 * softwareVersion holds the version the server offered, when it sent one.
 */
public class AppUpdateCheckResponse {

    private String action;
    private boolean success;
    private String failMessage;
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

    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(SoftwareVersion softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
