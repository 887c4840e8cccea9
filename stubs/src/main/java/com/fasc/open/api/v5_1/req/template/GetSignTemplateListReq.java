// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.v5_1.req.template;

import com.fasc.open.api.bean.common.OpenId;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GetSignTemplateListReq {

    @JsonIgnore
    private String accessToken;
    private OpenId ownerId;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public OpenId getOwnerId() { return ownerId; }
    public void setOwnerId(OpenId ownerId) { this.ownerId = ownerId; }
}
