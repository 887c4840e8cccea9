/*
 * JS-SDK ticket answer: the ticket, plus its expires_in lifetime read into an int field named
 * expires, with errcode/errmsg inherited from ErrorCode.
 */
package cn.mirevo.scrm.weixin.sdk.entity.basic;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * JS-SDK ticket
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Ticket extends ErrorCode {

    private static final long serialVersionUID = 1L;

    private String ticket;

    @JsonProperty("expires_in")
    private int expires;
}
