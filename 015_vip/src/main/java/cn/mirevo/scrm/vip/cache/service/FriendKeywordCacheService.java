/*
 * Narrows the merchant-scoped keyword cache to String keys; the implementation keys entries by
 * wework account id.
 */
package cn.mirevo.scrm.vip.cache.service;

public interface FriendKeywordCacheService extends MerchantKeywordCache<String> {
}
