/*
 * Carries filter, paging and sort fields for listing mass messages, with Lombok generating
 * accessors and an equals and hashCode that also compare the fields inherited from
 * BaseParameterDto.
 */
package cn.mirevo.scrm.weixin.message.dto.req;

import cn.mirevo.scrm.weixin.officialAccount.dto.req.BaseParameterDto;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class MassMessgaeReqDto extends BaseParameterDto {
    private Long id;

    private String appId;

    /**
     * msg_content
     */
    private String query;

    /**
     * 上传素材类型   wxMsgTyp
     */
    private String materialType;

    private Date sendStartTime;

    private Date sendEndTime;

    private PageDto pageDto;

    /**
     * Starts at 1, so a request that never sets it keeps 1 rather than null.
     */
    private Integer descendOrderBySendTime = 1;

    private String sendStatus;

    private Long creatorId;
}
