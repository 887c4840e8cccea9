package com.kuaike.scrm.common.service;

import com.kuaike.scrm.common.service.dto.resp.BizSimpleDto;

/**
 * The businesses (tenants) of SCRM.
 */
public interface ScrmBizService {

    BizSimpleDto getById(Long bizId);
}
