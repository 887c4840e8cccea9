// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.v5_1.req.seal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class GetSealFreeSignUrlReq {

    @JsonIgnore
    private String accessToken;
    private String openCorpId;
    private List<Long> sealIds;
    private String businessId;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getOpenCorpId() { return openCorpId; }
    public void setOpenCorpId(String openCorpId) { this.openCorpId = openCorpId; }
    public List<Long> getSealIds() { return sealIds; }
    public void setSealIds(List<Long> sealIds) { this.sealIds = sealIds; }
    public String getBusinessId() { return businessId; }
    public void setBusinessId(String businessId) { this.businessId = businessId; }
}
