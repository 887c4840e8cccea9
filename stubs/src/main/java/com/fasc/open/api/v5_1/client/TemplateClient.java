// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.v5_1.client;

import com.fasc.open.api.bean.base.BaseRes;
import com.fasc.open.api.exception.ApiException;
import com.fasc.open.api.v5_1.req.template.GetSignTemplateListReq;
import com.fasc.open.api.v5_1.res.template.SignTemplateListRes;

public class TemplateClient {

    private final OpenApiClient client;

    public TemplateClient(OpenApiClient client) {
        this.client = client;
    }

    public BaseRes<SignTemplateListRes> getSignTemplateList(GetSignTemplateListReq req) throws ApiException {
        return client.post("/sign-template/get-list", req.getAccessToken(), req, SignTemplateListRes.class);
    }
}
