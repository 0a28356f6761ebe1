package com.renviren.datalogger6.model;

/**
 * Outcome of an operator manual download. fileName is the server's name for the file and locale
 * the locale it was asked for; message explains a failure and may be empty.
 */
public class DocumentRequestResponse {

    private Boolean success;
    private String message;
    private String fileName;
    private String locale;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
