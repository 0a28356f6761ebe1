package com.renviren.datalogger6.model;

import java.io.File;

import me.jahnen.libaums.fs.UsbFile;

/**
 * Outcome of exporting one joint report. objectId is "<joint id>:<create time>". The exported file
 * is either a plain File or, on a USB mass storage device, a UsbFile; the other stays null.
 * accepted is a boxed Boolean and may be null.
 */
public class ExportReportResult {

    private Boolean accepted;
    private String message;
    private String objectId;
    private File exportedFile;
    private UsbFile exportedUsbFile;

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

    public File getExportedFile() {
        return exportedFile;
    }

    public void setExportedFile(File exportedFile) {
        this.exportedFile = exportedFile;
    }

    public UsbFile getExportedUsbFile() {
        return exportedUsbFile;
    }

    public void setExportedUsbFile(UsbFile exportedUsbFile) {
        this.exportedUsbFile = exportedUsbFile;
    }
}
