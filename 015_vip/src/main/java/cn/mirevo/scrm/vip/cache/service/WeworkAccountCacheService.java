/*
 * Lookups of cached wework accounts by wechat id: the account itself, its merchant id and robot
 * checks.
 */
package cn.mirevo.scrm.vip.cache.service;

import com.kuaike.scrm.dal.vip.dto.CachedWeworkAccount;

public interface WeworkAccountCacheService {
    CachedWeworkAccount get(String wechatId);

    Long getBizId(String wechatId);

    boolean isRobot(String wechatId);
    boolean isRobot(Long bizId, String wechatId);

    void newVersion();
}
