/*
 * Registers an empty AgentTokenService bean that adds no behaviour.
 */
package com.kuaike.scrm.token.service.impl;

import com.kuaike.scrm.token.service.AgentTokenService;

import org.springframework.stereotype.Service;

@Service
public class AgentTokenServiceImpl implements AgentTokenService {
}
