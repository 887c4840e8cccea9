package com.kuaike.scrm.token.service;

/**
 * 企业微信自建应用的token服务
 */
public interface AgentTokenService {
}
