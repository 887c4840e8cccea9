/*
 * Holds the signing details a customer fills in for a contract, with Lombok generating the
 * accessors. validateParams should run before the values are used: it rejects blank required
 * fields and turns a missing exam ticket number into an empty string.
 */
package cn.mirevo.scrm.contract.dto;

import com.google.common.base.Preconditions;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 合同需要填写的合同签署信息
 */
@Data
public class CustomerExtInfoDto {
    /**
     * 订单编号： orderContractNum
     */
    private String orderContractNum;

    /**
     *  姓名： A-customerName
     */
    private String customerName;

    /**
     * 联系方式： A-mobile
     */
    private String mobile;

    /**
     * 身份证号： idNo
     */
    private String idNo;

    /**
     * 准考证号： examTicketNumber
     */
    private String examTicketNumber;

    /**
     * 邮箱： mail
     */
    private String mail;

    /**
     * 微信号： wechat
     */
    private String wechat;

    /**
     * 联系地址： address
     */
    private String address;

    /**
     * 紧急联系人姓名：emergencyContactName
     */
    private String emergencyContactName;
    /**
     * 紧急联系人关系：emergencyContactRelation
     */
    private String emergencyContactRelation;
    /**
     * 紧急联系人电话：emergencyContactPhone
     */
    private String emergencyContactPhone;

    /**
     * 紧急联系人地址：emergencyContactAddress
     */
    private String emergencyContactAddress;

    /**
     * Checks the fields in declaration order and stops at the first blank one with an
     * IllegalArgumentException naming that field. Blank means null, empty or whitespace only, so a
     * mail of "  " fails. customerName and mobile are not checked here.
     */
    public void validateParams() {

        //订单编号
        Preconditions.checkArgument(StringUtils.isNotBlank(orderContractNum), "orderContractNum不能为空");
        //身份证
        Preconditions.checkArgument(StringUtils.isNotBlank(idNo), "idNo不能为空");
        //准考证
        if (StringUtils.isBlank(examTicketNumber)){
            // The exam ticket number is optional, so a blank value becomes "" instead of failing.
            // After validation it is never null, and a second call leaves it unchanged.
            examTicketNumber = "";
        }
        //邮箱
        Preconditions.checkArgument(StringUtils.isNotBlank(mail), "mail不能为空");
        //微信号
        Preconditions.checkArgument(StringUtils.isNotBlank(wechat), "wechat不能为空");
        //联系地址
        Preconditions.checkArgument(StringUtils.isNotBlank(address), "address不能为空");
        //紧急联系人姓名
        Preconditions.checkArgument(StringUtils.isNotBlank(emergencyContactName), "emergencyContactName不能为空");
        //紧急联系人关系
        Preconditions.checkArgument(StringUtils.isNotBlank(emergencyContactRelation), "emergencyContactRelation不能为空");
        //紧急联系人电话
        Preconditions.checkArgument(StringUtils.isNotBlank(emergencyContactPhone), "emergencyContactPhone不能为空");
        //紧急联系人地址
        Preconditions.checkArgument(StringUtils.isNotBlank(emergencyContactAddress), "emergencyContactAddress不能为空");
    }
}
