/*
 * Request naming an account and a message request id; validate() throws IllegalArgumentException
 * if either is null or empty.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.google.common.base.Preconditions;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class SyncLoadReq {

    /**
     * 企微账号id
     */
    private String weworkId;

    /**
     * 消息requestId
     */
    private String msgRequestId;

    /**
     * SyncLoadReq 参数校验
     */
    public void validate() {
        // The checks run in order, so a missing weworkId is reported even when msgRequestId is
        // also missing.
        Preconditions.checkArgument(StringUtils.isNotEmpty(weworkId), "weworkId不能为空");
        Preconditions.checkArgument(StringUtils.isNotEmpty(msgRequestId), "消息requestId不能为空");
    }
}
