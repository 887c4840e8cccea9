package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 修改粉丝备注信息; a null field is left unchanged
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FansModReqDto extends BaseParameterDto {

    /**
     * 粉丝唯一id
     */
    private String id;

    private String noteName;

    private String remark;

    private String mobile;
}
