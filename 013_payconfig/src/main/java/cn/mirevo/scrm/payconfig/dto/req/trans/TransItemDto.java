/*
 * Holds one transfer record: identifiers linking it to a batch, request and business serial, type
 * and result codes each paired with a text description, payee account details, the amount kept as
 * a string, third-party status and message, and customer, order and refund-operator fields.
 */
package cn.mirevo.scrm.payconfig.dto.req.trans;

import lombok.Data;

import java.util.Date;

@Data
public class TransItemDto {

    /**
     * 批次号
     */
    private String batchNum;

    /**
     * 应用id
     */
    private String appId;

    /**
     * 请求流水号
     */
    private String requestId;

    /**
     * 业务流水号
     */
    private String bizTransNum;

    /**
     * 流水号
     */
    private String transNum;

    /**
     * 流水序列号
     */
    private String transSeq;

    /**
     * 转账类型
     */
    private Integer transType;

    /**
     * 转账类型描述
     */
    private String transTypeDesc;

    /**
     * 转账结果
     */
    private Integer status;

    /**
     * 转账结果描述
     */
    private String statusDesc;

    /**
     * 收款账户
     */
    private String receiveAccount;

    /**
     * 收款人姓名
     */
    private String receiveName;

    /**
     * 收款人手机号
     */
    private String receivePhoneNum;

    /**
     * 转账金额
     */
    private String transAmount;

    /**
     * 转账备注
     */
    private String remark;

    /**
     * 转账成功时间
     */
    private Date successTime;

    /**
     * 第三方状态
     */
    private String thirdPartStatus;

    /**
     * 第三方返回信息
     */
    private String thirdPartMsg;

    /**
     * 客户姓名
     */
    private String customerName;

    /**
     * 客户手机号
     */
    private String customerPhone;

    /**
     * 订单号
     */
    private String orderNum;

    /**
     * 退款类型
     */
    private String refundType;

    /**
     * 退款方式
     */
    private String refundMethod;

    /**
     * 账号归属人姓名
     */
    private String accountBelongName;

    /**
     * 退款操作人
     */
    private String refundOperatorName;

    /**
     * 退款操作时间
     */
    private Date refundOperateTime;

    /**
     * 客户编号
     */
    private String customerNum;
}
