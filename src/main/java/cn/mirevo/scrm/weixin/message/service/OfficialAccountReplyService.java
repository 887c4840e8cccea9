package cn.mirevo.scrm.weixin.message.service;

import cn.mirevo.scrm.weixin.autoreply.dto.CommonMessageRespDto;

/**
 * 自动回复/菜单回复: send a reply to a fan and record it
 */
public interface OfficialAccountReplyService {

    void saveMsgAndSend2Fans(CommonMessageRespDto dto, String appId, String openId, Integer triggerType);

    void saveMatMsgAndSend2Fans(Long materialId, String appId, String openId, Integer triggerType);
}
