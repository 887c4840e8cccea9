package cn.mirevo.scrm.vip.reply.service;

import cn.mirevo.scrm.vip.reply.enums.MultipleKeywordStrategy;

/**
 * 回复配置接口
 */
public interface ReplySettingService {
    /**
     * 是否在休息时间
     * @param bizId 业务ID
     */
    boolean isRestTime(Long bizId);

    /**
     * 好友回复发言间隔
     * @param bizId 业务ID
     */
    Integer getFriendSendIntervalTime(Long bizId);

    /**
     * 群回复发言间隔
     * @param bizId 业务ID
     */
    Integer getGroupSendIntervalTime(Long bizId);

    /**
     * 群回复群成员间隔
     * @param bizId 业务ID
     */
    Integer getMemberIntervalNum(Long bizId);

    /**
     * 群回复@成员
     * @param bizId 业务ID
     */
    boolean isAtMember(Long bizId);

    /**
     * 是否引用回复消息
     *
     * @param bizId 业务ID
     */
    boolean isReferText(Long bizId);

    /**
     * 好友回复引用回复消息
     * @param bizId 业务ID
     */
    boolean isReferFriendText(Long bizId);

    /**
     * 是否需要@机器人
     * @param bizId 业务ID
     */
    boolean needAtRobot(Long bizId);

    /**
     * 群回复多关键词命中策略
     *
     * @param bizId 业务ID
     * @return 多关键词命中策略
     */
    MultipleKeywordStrategy getGroupMultipleKeywordStrategy(Long bizId);

    /**
     * 是否开启了群回复内容去重
     *
     * @param bizId 业务ID
     * @return TRUE表示开启了去重
     */
    boolean getGroupReplyDeduplicateEnabled(Long bizId);

    /**
     * 群回复内容去重时间间隔
     *
     * @param bizId 业务ID
     * @return 去重时间间隔
     */
    Integer getGroupReplyDeduplicateTime(Long bizId);

    /**
     * 好友关键词回复命中多关键词策略
     * @param bizId 业务ID
     * @return 多关键词命中策略
     */
    MultipleKeywordStrategy getFriendMultipleKeywordStrategy(Long bizId);

    /**
     * 是否开启了好友关键词回复去重
     * @param bizId 业务ID
     * @return TRUE表示开启了去重
     */
    boolean getFriendReplyDeduplicateEnabled(Long bizId);

    /**
     * 好友关键词回复 重复回复过滤时间
     * @param bizId 业务ID
     * @return 去重时间间隔
     */
    Integer getFriendReplyDeduplicateTime(Long bizId);
}
