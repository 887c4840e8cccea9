/*
 * Declares corp-scoped data initialization and sync operations, each keyed by a corp id and
 * returning nothing, so callers learn of a failure only through an exception.
 */
package cn.mirevo.scrm.initData.service;

public interface CustomerCenterDataInitService {
    void initWeworkContactByCorpId(String corpId);

    void initOfficialFansByCorpId(String corpId);

    void initChannelReportByCorpId(String corpId);

    void initRadarByCorpId(String corpId);

    void initFormByCorpId(String corpId);

    void initMeetingByCorpId(String corpId);

    void initFollowRecordByCorpId(String corpId);

    /**
     * Takes a Long id alongside the corp id, unlike the corp-wide variant above it.
     */
    void initFollowRecordByCorpIdAndId(String corpId, Long id);

    void hotfixWeworkContactMobileData(String corpId);

    void syncCustomerMobileToWework(String corpId);

    void syncWeworkTag(String corpId);

    void syncMeetingJoinQuitLog(final String corpId);
}
