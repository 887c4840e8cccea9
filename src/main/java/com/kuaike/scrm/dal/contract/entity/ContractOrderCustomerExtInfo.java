/*
 * Maps a contract_order_customer_ext_info row storing, for one customerNum and orderNo of a bizId,
 * the signer's ID number, exam ticket number, mail, wechat, address and emergency contact details.
 */
package com.kuaike.scrm.dal.contract.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 订单客户填写的合同签署信息
 */
@Data
@Table(name = "contract_order_customer_ext_info")
public class ContractOrderCustomerExtInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * customerNum, orderNo and bizId together are the key ContractOrderCustomerExtInfoMapper looks
     * a row up by.
     */
    private String customerNum;

    private String orderNo;

    private String idNo;

    private String examTicketNumber;

    private String mail;

    private String wechat;

    private String address;

    private String emergencyContactName;

    private String emergencyContactRelation;

    private String emergencyContactPhone;

    private String emergencyContactAddress;

    private Date createTime;

    private Date updateTime;
}
