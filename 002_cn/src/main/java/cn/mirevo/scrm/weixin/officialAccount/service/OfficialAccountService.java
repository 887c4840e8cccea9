/*
 * Declares official-account management. List, detail, delete, permission checks and the simple
 * id/name list take OfficialAccountReqDto, and supportSetting takes a separate settings request.
 * The query methods return OfficialAccount entities looked up by appId, by several appIds, by user
 * or by username. A further lookup resolves the business id for one appId.
 */
package cn.mirevo.scrm.weixin.officialAccount.service;

import cn.mirevo.scrm.weixin.officialAccount.dto.req.OfficialAccountReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.OfficialAccountSettingReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.OfficialAccountDetailRespDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.OfficialAccountListRespDto;

import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.dto.StrIdAndNameDto;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountPermissions;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OfficialAccountService {
    List<OfficialAccountListRespDto> list(OfficialAccountReqDto reqDto);

    OfficialAccountDetailRespDto detail(OfficialAccountReqDto reqDto);

    /**
     * Takes no arguments and returns permissions keyed by a Long.
     */
    Map<Long, OfficialAccountPermissions> getFunctionInfo();

    void del(OfficialAccountReqDto reqDto);

    List<IdAndNameDto> checkAuthorizedPermission(OfficialAccountReqDto reqDto);

    void supportSetting(OfficialAccountSettingReqDto reqDto);

    List<StrIdAndNameDto> simpleList(OfficialAccountReqDto reqDto);

    /**
     * Takes a PageDto, unlike the request-driven list methods above.
     */
    List<OfficialAccount> queryOfficialAccountListByUserId(Long userId, Integer type, PageDto page);


    /**
     * Batch form of queryByAppId, returning entities in a String-keyed map.
     */
    Map<String, OfficialAccount> queryByAppIds(Collection<String> appIds);

    OfficialAccount queryByAppId(String appId);

    /**
     * 根据公众号appId查询公众号所属商家id
     */
    Long queryBuIdByAppId(String appId);

    /**
     * 根据公众号的username 查询公众号
     */
    OfficialAccount queryByUserName(String userName);
}
