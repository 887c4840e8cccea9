/*
 * Base request carrying only the enterprise corpId, extended by OpenSettingReqDto.
 */
package cn.mirevo.scrm.vip.dto.req;

import lombok.Data;

@Data
public class OpenSettingBaseReq {
    /**
     * 企业corpId
     */
    private String corpId;
}
