/*
 * Carries the filters, paging and send-time sort flag used to list mass messages, added to the
 * fields inherited from BaseParameterDto.
 */
package cn.mirevo.scrm.weixin.message.dto.req;

import cn.mirevo.scrm.weixin.officialAccount.dto.req.BaseParameterDto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, two requests are equal only when the inherited BaseParameterDto
 * fields also match.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MassMessgaeReqDto extends BaseParameterDto {

    /**
     * id
     */
    private Long id;

    /**
     * 关联应用
     */
    private String appId;

    /**
     * 查询条件
     */
    private String query;

    /**
     * 物料类型 文本、图文等
     */
    private String materialType;

    /**
     * 群发起始时间
     */
    private Date sendStartTime;

    /**
     * 群发结束时间
     */
    private Date sendEndTime;

    /**
     * 分页
     */
    private PageDto pageDto;

    /**
     * 按发送时间降序，默认为1
     */
    private Integer descendOrderBySendTime = 1;

    /**
     * 群发状态
     */
    private String sendStatus;

    /**
     * 创建者
     */
    private Long creatorId;
}
