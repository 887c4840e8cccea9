/*
 * Same content fields as AutoReplyDto, with a list of appIds in place of one appId.
 */
package cn.mirevo.scrm.weixin.autoreply.dto.req;

import java.util.List;

import lombok.Data;

/**
 * One auto-reply for several accounts.
 */
@Data
public class AutoReplyBatchAddReq {

    private List<String> appIds;

    private Integer type;

    private String message;

    private Long materialId;
}
