package com.renviren.datalogger6.model;

/**
 * Reply to a CAN log upload to the vault. accepted is a boxed Boolean and may be null before it is
 * set.
 */
public class VaultCanlogResponse {

    private Boolean accepted;
    private String message;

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
}
