package com.kuaike.scrm.token.service;

/**
 * The corps' own (customised) WeChat Work application: its agent id and access token.
 */
public interface CustomizedTokenService {

    Integer getAgentId(String corpId);

    String getAccessToken(String corpId);
}
