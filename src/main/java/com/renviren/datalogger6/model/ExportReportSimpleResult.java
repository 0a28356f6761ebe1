package com.renviren.datalogger6.model;

import java.io.Serializable;

/**
 * Outcome of exporting one joint report without the exported file, so it can travel in the
 * export-complete Intent. exportDestination is "usb" or "local".
 */
public class ExportReportSimpleResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean accepted;
    private String message;
    private String objectId;
    private String exportDestination;

    public Boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getExportDestination() {
        return exportDestination;
    }

    public void setExportDestination(String exportDestination) {
        this.exportDestination = exportDestination;
    }
}
