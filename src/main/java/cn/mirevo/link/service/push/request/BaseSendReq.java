package cn.mirevo.link.service.push.request;

import java.io.Serializable;

/**
 * One message of a push; each kind of message is its own subclass.
 */
public abstract class BaseSendReq implements Serializable {

    private static final long serialVersionUID = 1L;
}
