package cn.mirevo.scrm.weixin.sdk.entity.message.req;

import java.io.Serializable;

/**
 * A message a fan sends to the official account (pushed by WeChat).
 */
public abstract class BaseReqMsg implements Serializable {

    private static final long serialVersionUID = 1L;
}
