package cn.mirevo.scrm.vip.client.service;

import cn.mirevo.link.service.response.WeworkStatusInfo;
import cn.mirevo.scrm.vip.reply.dto.AutoReplyMessageDto;

import java.util.List;

/**
 * 回复消息推送Service
 *
 */
public interface PushMsgService {


    /**
     * sleep 时间，单位 ms
     */
    long SLEEP = 100L;

    /**
     * 查询微信状态
     *
     * @param bizId   业务id
     * @param weInfos 企微子帐号列表
     * @return 微信状态列表
     */
    List<WeworkStatusInfo> queryWechatStatus(Long bizId, List<String> weInfos);

    /**
     * 推送消息
     *
     * @param weworkId     企微ID
     * @param bizId        业务ID
     * @param corpId       企业ID
     * @param conId        会话id
     * @param conType      会话类型 (1 - 群聊)
     * @param atMembers    @ 群成员
     * @param messageDtoList      消息列表
     * @return 推送消息结果
     */
    boolean push(String weworkId, Long bizId, String corpId, String conId, Integer conType,
                 List<String> atMembers, List<AutoReplyMessageDto> messageDtoList);


}
