/*
 * One transfer row, shared by TransListQueryResp and TransBatchItemQueryResp: its batch, numbers,
 * type and status codes with display text, receiving account details, amount, success time, and
 * the third party's status and message.
 */
package cn.mirevo.pay.business.dto.request.audit.trans;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A transfer in the audit list.
 */
@Data
public class TransItemDto implements Serializable {

    private String batchNum;

    private String appId;

    private String requestId;

    private String bizTransNum;

    private String transNum;

    private String outTransNum;

    private Integer transType;

    private String transTypeDesc;

    private Integer status;

    private String statusDesc;

    private String receiveAccount;

    private String receiveName;

    private String receivePhoneNum;

    /**
     * A Long here, while TransRequest carries its amount as a digit string.
     */
    private Long transAmount;

    private String remark;

    private Date successTime;

    private String thirdPartStatus;

    private String thirdPartMsg;
}
