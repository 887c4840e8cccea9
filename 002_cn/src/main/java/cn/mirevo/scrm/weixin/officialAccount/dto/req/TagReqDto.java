/*
 * Request data for tag operations on official account fans. It holds single and list forms of fan
 * ids, app ids, tag names, tag and flow id pairs, a search query and paging, plus the login
 * context inherited from BaseParameterDto.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.List;

/**
 * nodeId is redeclared here, so getNodeId and JSON input use this class's own field, while
 * setLoginUserInfo fills the inherited one.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TagReqDto extends BaseParameterDto {

    /**
     * 标签名
     */
    private List<String> tagNames;

    /**
     * 托管节点id
     */
    @Getter
    private Long nodeId;

    /**
     * 公众号的appId
     */
    private String appId;

    /**
     * 搜索条件
     */
    private String query;

    /**
     * 分页信息
     */
    private PageDto pageDto;

    /**
     * 应用Id (多)
     */
    private List<String> appIds;

    /**
     * 微信粉丝Id (多)
     */
    private List<String> fansIds;

    /**
     * 标签信息 <标签Id:活码Id>（多）
     */
    private List<String> tagIdAndFlowIdList;

    /**
     * 微信粉丝Id (单)
     */
    private String fansId;
}
