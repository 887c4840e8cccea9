/*
 * Declares one operation that seeds tab settings for a given biz id and corp id.
 */
package cn.mirevo.scrm.initData.service;

public interface WeworkTabInitService {

    void initSystemTab(final Long bizId, final String corpId);
}
