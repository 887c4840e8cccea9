package cn.mirevo.pay.business.event;

import java.io.Serializable;

import lombok.Data;

/**
 * An event of the pay centre about an audit or a transfer.
 */
@Data
public class PayEvent implements Serializable {

    private String eventType;

    private String bizRefundNum;

    private String bizTransNum;

    private String body;
}
