package com.renviren.datalogger6.model;

/**
 * The vault's securityToken: the token sent as the "ticket" header, and the vault user id it was
 * issued to. token stays null when no token was obtained.
 */
public class VaultSecurityToken {

    private String token;
    private Integer userId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
