package cn.mirevo.scrm.vip.cache.service;

/**
 * Per-merchant lookup of blocked WeChat ids. newVersion makes instances reload on their next
 * refresh.
 */
public interface BlacklistCacheService {
    /**
     * 更新版本
     */
    void newVersion();

    /**
     * 某号是否在当前商家被屏蔽
     *
     * @param bizId 商家id
     * @param wechatId 微信号
     * @return true 是
     */
    boolean inBlacklist(Long bizId, String wechatId);
}
