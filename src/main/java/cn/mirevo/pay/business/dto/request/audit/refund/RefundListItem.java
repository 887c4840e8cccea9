/*
 * One row of RefundListResp.list: a business refund with its batch, order, amount, card number,
 * status code and display text, refundSeqs and createTime.
 */
package cn.mirevo.pay.business.dto.request.audit.refund;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * A refund in the audit list.
 */
@Data
public class RefundListItem implements Serializable {

    private String batchNum;

    private String bizRefundNum;

    private String bizOrderNum;

    private Long totalAmount;

    private String cardNo;

    private Integer status;

    private String statusDesc;

    private List<String> refundSeqs;

    private Date createTime;
}
