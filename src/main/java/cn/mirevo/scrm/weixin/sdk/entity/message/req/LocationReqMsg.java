/*
 * A location a fan sent: two coordinates as Doubles, a map scale and a label, all nullable.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 地理位置消息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LocationReqMsg extends BaseReqMsg {

    private static final long serialVersionUID = 1L;

    private Double locationX;

    private Double locationY;

    private Integer scale;

    private String label;
}
