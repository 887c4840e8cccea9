// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.v5_1.res.seal;

public class FreeSignUrlRes {

    private String freeSignUrl;

    public String getFreeSignUrl() { return freeSignUrl; }
    public void setFreeSignUrl(String freeSignUrl) { this.freeSignUrl = freeSignUrl; }
}
