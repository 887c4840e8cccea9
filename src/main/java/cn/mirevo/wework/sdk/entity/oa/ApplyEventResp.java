package cn.mirevo.wework.sdk.entity.oa;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Answer of oa/applyevent: the number of the approval started.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ApplyEventResp extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("sp_no")
    private String spNo;
}
