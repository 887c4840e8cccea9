// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.v5_1.res.service;

public class AccessTokenRes {

    private String accessToken;
    private String expiresIn;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getExpiresIn() { return expiresIn; }
    public void setExpiresIn(String expiresIn) { this.expiresIn = expiresIn; }
}
