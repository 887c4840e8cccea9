// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.bean.common;

/** An account of the open platform: idType "corp" or "person" and its open id. */
public class OpenId {

    private String idType;
    private String openId;

    public static OpenId getInstanceCorp(String openCorpId) {
        OpenId id = new OpenId();
        id.setIdType("corp");
        id.setOpenId(openCorpId);
        return id;
    }

    public String getIdType() { return idType; }
    public void setIdType(String idType) { this.idType = idType; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
}
