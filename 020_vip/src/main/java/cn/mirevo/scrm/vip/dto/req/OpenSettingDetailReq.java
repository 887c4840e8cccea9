/*
 * Request for an enterprise's setting details, identified only by its corpId.
 */
package cn.mirevo.scrm.vip.dto.req;

import lombok.Data;

@Data
public class OpenSettingDetailReq {
    /**
     * 企业corpId
     */
    private String corpId;
}
