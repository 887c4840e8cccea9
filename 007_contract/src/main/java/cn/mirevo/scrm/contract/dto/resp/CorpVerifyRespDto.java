/*
 * Mutable response holder for a corporate verification result. Lombok generates getters, setters,
 * equals, hashCode and toString over every field.
 */
package cn.mirevo.scrm.contract.dto.resp;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
@Setter
public class CorpVerifyRespDto {

    private String fddOpenId;

    private String customerId;

    private String verifyUrl;

    /**
     * Numeric code paired with verifyStatusDesc. The certificate and auto-sign fields below repeat
     * this code-plus-description pattern.
     */
    private Integer verifyStatus;

    private String verifyStatusDesc;

    private String verifyFailReason;

    /**
     * 证书状态
     */
    private Integer certStatus;

    /**
     * 证书状态描述
     */
    private String certStatusDesc;

    /**
     * 自动签约授权状态
     */
    private Integer autoSignAuthorizeStatus;

    /**
     * 自动签约授权状态描述
     */
    private String autoSignAuthorizeStatusDesc;
}
