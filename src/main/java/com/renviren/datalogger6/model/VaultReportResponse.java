/*
 * Holds four values, an accepted flag, an object id, a joint id and a message, each behind a plain
 * getter and setter.
 */
package com.renviren.datalogger6.model;

public class VaultReportResponse {

    /**
     * This is a Boolean rather than a boolean, so it is null until set and must be null-checked
     * before unboxing.
     */
    private Boolean accepted;
    private String objectId;
    private String jointId;
    private String message;

    public Boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    public String getObjectId() { return objectId; }

    public void setObjectId(String objectId) { this.objectId = objectId; }

    public String getJointId() {
        return jointId;
    }

    public void setJointId(String jointId) {
        this.jointId = jointId;
    }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }
}
