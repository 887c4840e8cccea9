/*
 * Declares fan operations for official accounts. List and detail are built from a FansReqDto, and
 * tags are posted in bulk or one at a time through a TagReqDto. The remaining methods are lookups
 * scoped by appId that return OfficialAccountFans entities or maps derived from them.
 */
package cn.mirevo.scrm.weixin.officialAccount.service;

import cn.mirevo.scrm.weixin.officialAccount.dto.req.FansModReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.FansReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.TagReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.FansDetailRespDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.FansListRespDto;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OfficialAccountFansService {

    List<FansListRespDto> list(FansReqDto req);

    FansDetailRespDto detail(FansReqDto req);

    void mod(FansModReqDto req);

    /**
     * 公众号粉丝打标签
     */
    void postTags(TagReqDto req);

    /**
     * 公众号粉丝打单个标签
     */
    void singlePostTag(TagReqDto req);

    /**
     * Batch overload of the single-fan lookup below, returning a String-keyed map instead of one
     * entity.
     */
    Map<String, OfficialAccountFans> queryByFansId(String appId, Collection<String> fansIds);

    OfficialAccountFans queryByFansId(String appId, String fansId);

    /**
     * 根据关键字搜索粉丝
     */
    List<OfficialAccountFans> searchFans(String appId, Long userId, String keyword, PageDto page);

    Map<String, OfficialAccountFans> queryByAppIdOpenId(Set<String> appIdOpenIds);
    /**
     * Overload that takes the channel appId as its own argument alongside a set of names.
     */
    Map<String, OfficialAccountFans> queryByAppIdOpenId(String channelAppId, Set<String> toUserNames);

    Map<String,List<String>> queryAppBlackList(Collection<String> appIds);

    /**
     * Resolves nicknames for a list of fan ids within one appId, returned as a String-to-String
     * map.
     */
    Map<String, String> queryNicknameByFansId(String appId, List<String> fansId);
}
