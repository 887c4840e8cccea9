/*
 * Serves reads of official-account messages by delegating to the MyBatis-style mapper.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.message.service.OfficialAccountMessageService;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMessageMapper;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OfficialAccountMessageServiceImpl implements OfficialAccountMessageService {

    @Resource
    private OfficialAccountMessageMapper officialAccountMessageMapper;

    @Override
    public OfficialAccountMessage queryLatestByOpenIdAppId(String openId, String appId) {
        // Passes openId and appId through in the same order, with no check or caching; whatever
        // the mapper returns, null included, goes straight back.
        return officialAccountMessageMapper.queryLatestByOpenIdAppId(openId, appId);
    }
}
