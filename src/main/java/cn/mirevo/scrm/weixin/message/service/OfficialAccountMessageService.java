package cn.mirevo.scrm.weixin.message.service;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;

/**
 * 公众号消息记录的查询
 */
public interface OfficialAccountMessageService {

    /**
     * The latest message between the fan and the account, or null.
     */
    OfficialAccountMessage queryLatestByOpenIdAppId(String openId, String appId);
}
