/*
 * Query for the fan list or a single fan's detail, narrowed by account, openId and tag, with
 * paging in pageDto.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 粉丝列表/详情查询
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FansReqDto extends BaseParameterDto {

    /**
     * 粉丝唯一id (详情)
     */
    private String id;

    /**
     * 公众号appId
     */
    private String appId;

    private String openId;

    /**
     * 粉丝标签id
     */
    private String tagId;

    /**
     * Paging settings for the list query.
     */
    private PageDto pageDto;
}
