package com.kuaike.scrm.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A message on the weixin callback topic, e.g. type "Sync", msgType "fans", data = appId.
 */
@Data
public class WeixinCallbackDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private String msgType;

    private String data;
}
