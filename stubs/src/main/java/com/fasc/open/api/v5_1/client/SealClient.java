// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.v5_1.client;

import com.fasc.open.api.bean.base.BaseRes;
import com.fasc.open.api.exception.ApiException;
import com.fasc.open.api.v5_1.req.seal.GetSealFreeSignUrlReq;
import com.fasc.open.api.v5_1.res.seal.FreeSignUrlRes;

public class SealClient {

    private final OpenApiClient client;

    public SealClient(OpenApiClient client) {
        this.client = client;
    }

    public BaseRes<FreeSignUrlRes> getSealFreeSignUrl(GetSealFreeSignUrlReq req) throws ApiException {
        return client.post("/seal/free-sign/get-url", req.getAccessToken(), req, FreeSignUrlRes.class);
    }
}
