package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * One choice of a menu message; a fan's click comes back as a text message whose bizMsgMenuId is
 * this id.
 */
@Data
public class MenuItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String content;
}
