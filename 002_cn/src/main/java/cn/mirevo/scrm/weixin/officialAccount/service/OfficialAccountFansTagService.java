package cn.mirevo.scrm.weixin.officialAccount.service;

import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Fan tag configuration, plus fan counts and openId lookups filtered by tag.
 */
public interface OfficialAccountFansTagService {
    /**
     * 根据appId列表获取粉丝配置允许发布的标签
     * @param appIds 要查询允许发布的家标签类型的appId
     * @return 对应的配置的标签
     */
    Map<String, List<String>> queryAppPostTagIds(Collection<String> appIds);

    /**
     * Returns full tag DTOs per key, whereas queryAppPostTagIds returns only tag ids.
     */
    Map<String, List<WeworkTagDto>> queryFansTagInfo(Collection<String> appIds);

    /**
     * 根据appId列表获取粉丝配置允许发布的标签
     * @param appIds 要查询允许发布的家标签类型的appId
     * @return 对应的配置的标签
     */
    List<String> queryDistinctAppPostTagIds(List<String> appIds);

    void buildFansTags(String appId, String fansId, List<String> tagIds, Long userId);

    /**
     * 统计粉丝标签下粉丝数量
     * @param appIds 编号列表
     * @param tagIds 标签列表
     * @param tagType 0-包含 1-不包含
     * @param tagStatus 0-过滤中间状态 1-过滤正常完成状态
     * @param userIdAndNames 粉丝人员信息
     * @param timeType 0-全部时间 2-创建时间(昨天之前) 3-创建时间(昨天/本周) 4-创建时间(上周) 5-创建时间(上月) 6-创建时间(自定义) 7-加粉天数间隔 8-无交流天数间隔
     * @return 所属标签id（以及标签id 为null代表无标签） -> 数量
     */
    Map<String, Integer> statFansCount(List<String> appIds, List<String> tagIds, Integer tagType, Integer tagStatus, List<IdAndNameDto> userIdAndNames, Integer timeType);

    /**
     * Takes the same filter parameters as statFansCount, plus a page. The tagType, tagStatus and
     * timeType codes documented there apply here too, so keep the two in step.
     */
    Map<String, List<String>> getOpenIdsByCondition(List<String> appIds, List<String> tagIds, Integer tagType, Integer tagStatus, List<IdAndNameDto> users, Integer timeType, PageDto page);
}
