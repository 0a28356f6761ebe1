package com.renviren.datalogger6.model;

/**
 * Reply to a vault account check: whether the credentials were verified, the account's vault id,
 * its dl features (for example "~ugsi~ ~asahi~") and the server's message. verified is a boxed
 * Boolean and may be null before it is set.
 */
public class VaultCredentialsResponse {

    private Boolean verified;
    private String message;
    private String dlFeatures;
    private Integer id;

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDlFeatures() {
        return dlFeatures;
    }

    public void setDlFeatures(String dlFeatures) {
        this.dlFeatures = dlFeatures;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
