/*
 * Declares tag operations driven by TagReqDto: an add that returns an int, a tag list as id/name
 * pairs, and a fan-tag configuration list as WeworkTagDto.
 */
package cn.mirevo.scrm.weixin.officialAccount.service;

import cn.mirevo.scrm.weixin.officialAccount.dto.req.TagReqDto;

import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;

import java.util.List;

public interface OfficialAccountTagService {

    /**
     * 内容标签信息
     */
    int add(TagReqDto request);

    /**
     * 公众号标签列表
     */
    List<IdAndNameDto> list(TagReqDto req);

    /**
     * 粉丝标签配置列表
     */
    List<WeworkTagDto> appTagList(TagReqDto req);
}
