package com.kuaike.scrm.token.service;

/**
 * 企业微信代开发应用的token服务
 */
public interface CustomizedTokenService {

    /**
     * 企业授权的代开发应用的agentid
     */
    Integer getAgentId(String corpId);

    /**
     * 代开发应用调用企业接口的access_token
     */
    String getAccessToken(String corpId);
}
