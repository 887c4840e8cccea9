/*
 * Reads and deletes imported customer batches that Redis keeps as JSON strings. getCustomer turns
 * a missing key or unparsable JSON into an empty list, so callers never receive null.
 * deleteCustomerCache removes the key.
 */
package com.kuaike.scrm.common.service.impl;

import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.service.CachePhoneService;
import com.kuaike.scrm.common.service.dto.CustomerDto;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * A batch is the JSON list of its customers at "<prefix>cache_phone:<batchId>".
 */
@Service
public class CachePhoneServiceImpl implements CachePhoneService {

    private static final Logger log = LoggerFactory.getLogger(CachePhoneServiceImpl.class);

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * The property prefix is joined with "cache_phone:" at injection, so batchId "batch1" is
     * stored at "<prefix>cache_phone:batch1".
     */
    @Value("${spring.redis.key.prefix}cache_phone:")
    private String keyPrefix;

    @Override
    public List<CustomerDto> getCustomer(String batchId) {
        String json = redisTemplate.opsForValue().get(keyPrefix + batchId);
        if (json == null) {
            return Collections.emptyList();
        }
        try {
            return JacksonUtil.str2List(json, CustomerDto.class);
        } catch (IOException e) {
            // Bad JSON is logged and treated as an empty batch instead of being thrown to the
            // caller.
            log.error("batch {} is not a customer list", batchId, e);
            return Collections.emptyList();
        }
    }

    @Override
    public void deleteCustomerCache(String batchId) {
        redisTemplate.delete(keyPrefix + batchId);
    }
}
