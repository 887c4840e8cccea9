/*
 * Declares storage and search of official-account conversation messages keyed by appId and fan
 * openId. It covers saving an OfficialAccountMessage, reading ConvrMsg lists in full, between two
 * message ids, around or paged from an anchor id, keyword search with a PageDto, and per-fan
 * keyword hit counts.
 */
package cn.mirevo.scrm.weixin.message.service;

import cn.mirevo.scrm.weixin.message.dto.ConvrMsg;
import cn.mirevo.scrm.weixin.message.dto.resp.KeywordsMsgResp;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.official.base.dto.AppIdOpenIdDto;
import com.kuaike.scrm.dal.official.base.dto.FansHistoryMatchHitDto;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;

import java.util.Collection;
import java.util.List;

public interface EsMessageService {
    void save(OfficialAccountMessage msg);

    List<ConvrMsg> queryList(String appId, String openId);

    List<ConvrMsg> queryListBetween(String appId, String openId, Long beginId, Long endId, Boolean asc, Boolean skipEndPoint);

    List<ConvrMsg> queryListAround(String appId, String openId, Long msgId, Integer count);
    List<ConvrMsg> queryListPaged(String appId, String openId, Long msgId, Integer count);

    /**
     * This overload adds the sort direction, whether the boundary message is skipped, and optional
     * message type codes; the varargs may be left empty.
     */
    List<ConvrMsg> queryListPaged(String appId, String openId, Long msgId, Integer count,
                                 Boolean asc, boolean skipEndPoint, int... msgTypes);

    List<ConvrMsg> searchHistory(String appId, String openId, String keyword, PageDto pageDto);

    List<FansHistoryMatchHitDto> countHistory(Collection<AppIdOpenIdDto> appIdOpenIds, String keyword, Integer fansId);

    List<KeywordsMsgResp> queryKeywordMsg(String appId, String openId, List<String> keywords, Integer size);
}
