/*
 * Carries the login context of a request (the operator, business customer and node ids) for
 * request classes that extend it. fastjson neither reads nor writes these fields, so
 * setLoginUserInfo fills them in code and commonValidate checks them afterwards.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import static com.google.common.base.Preconditions.checkArgument;

@Deprecated
@ToString
@EqualsAndHashCode
public class BaseParameterDto {
    //操作人ID
    @Getter
    @Setter
    @JSONField(serialize = false, deserialize = false)
    protected Long operatorId;

    @Getter
    @Setter
    @JSONField(serialize = false, deserialize = false)
    protected Long businessCustomerId;

    @Getter
    @Setter
    @JSONField(serialize = false, deserialize = false)
    protected Long nodeId;

    /**
     * Throws IllegalArgumentException if operatorId or businessCustomerId is null; nodeId may stay
     * null.
     */
    public void commonValidate() {
        checkArgument(operatorId != null, "operatorId must not be null");
        checkArgument(businessCustomerId != null, "businessCustomerId must not be null");
    }

    public void setLoginUserInfo(Long operatorId, Long bizCstmId, Long nodeId) {
        this.operatorId = operatorId;
        this.businessCustomerId = bizCstmId;
        this.nodeId = nodeId;
    }


}
