/*
 * Request for a seal free-sign URL, holding a corporate identifier, seal ids and a scene code.
 * validateParams rejects a blank identifier or scene code before the request is used.
 */
package cn.mirevo.scrm.contract.dto.req;

import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class SealFreeSignUrlReq {
    /**
     * 企业标识
     */
    private String openCorpId;

    /**
     * 印章id
     */
    private List<Long> sealIds;

    /**
     * 场景码
     */
    private String businessId;

    /**
     * 校验入参
     */
    public void validateParams() {
        // Preconditions.checkArgument throws IllegalArgumentException with this message;
        // isNotBlank fails on null, empty or whitespace-only text such as " ".
        Preconditions.checkArgument(StringUtils.isNotBlank(openCorpId), "公司标识不能为空");
        // Runs after the openCorpId check, so when both are blank only the company message is
        // reported; sealIds is not checked, so it may be null or empty.
        Preconditions.checkArgument(StringUtils.isNotBlank(businessId), "场景码不能为空");
    }
}
