// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.v5_1.client;

import com.fasc.open.api.bean.base.BaseRes;
import com.fasc.open.api.exception.ApiException;
import com.fasc.open.api.v5_1.res.service.AccessTokenRes;

import java.util.Map;

public class ServiceClient {

    private final OpenApiClient client;

    public ServiceClient(OpenApiClient client) {
        this.client = client;
    }

    public BaseRes<AccessTokenRes> getAccessToken() throws ApiException {
        return client.post("/service/get-access-token", null, Map.of("appSecret", client.getAppSecret()), AccessTokenRes.class);
    }
}
