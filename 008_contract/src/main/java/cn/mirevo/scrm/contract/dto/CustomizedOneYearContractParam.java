/*
 * Holds the values filled into a customized one-year contract and rejects incomplete input before
 * they are used. Lombok's @Data generates the getters, setters, equals, hashCode and toString for
 * these fields. validateParams is the only check on them and stops at the first blank or missing
 * value.
 */
package cn.mirevo.scrm.contract.dto;

import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.Objects;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * Every field is a String except courseDate, so amounts, limits and account numbers stay as text
 * and are not parsed as numbers here; a value such as "abc" passes as an amount.
 */
@Data
public class CustomizedOneYearContractParam implements ContractParam {
    /**
     * 周期
     */
    private String cycle;

    /**
     * 班型
     */
    private String subject;

    /**
     * 收费金额
     */
    private String serviceAmount;

    /**
     * 收费金额(大写）
     */
    private String serviceAmountInWords;

    /**
     * 乙方报名方式
     */
    private String enrollmentPlan;

    /**
     * 前期报名课程
     */
    private String preEnrollmentCourse;

    /**
     * 前期收费金额
     */
    private String preEnrollmentAmount;

    /**
     * 后期支付费用
     */
    private String afterEnrollmentAmount;

    /**
     * 后期支付费用(大写）
     */
    private String afterEnrollmentAmountInWords;

    /**
     * 优惠金额
     */
    private String discountAmount;

    /**
     * 课程名称
     */
    private String courseName;

    /**
     * 甲方账户名
     */
    private String partyAAccountName;

    /**
     * 甲方开户行
     */
    private String partyABank;

    /**
     * 甲方账号
     */
    private String partyAAccount;

    /**
     * 冲刺班累积漏课堂数
     */
    private String absentLimit;

    /**
     * 课程累加不得超出的课程堂数
     */
    private String accumulateLimit;

    /**
     * 委托代理人
     */
    private String delegateName;

    /**
     * 定制班课程时间
     */
    private Date courseDate;

    /**
     * 甲方快递信息
     */
    private String partyAExpressInfo;

    /**
     * 联系人
     */
    private String contactPerson;

    /**
     * 地址
     */
    private String address;

    /**
     * 电话
     */
    private String phone;

    /**
     * Checks run in field declaration order, and Preconditions.checkArgument throws
     * IllegalArgumentException carrying the given message at the first failure. For example, if
     * both cycle and phone are null, only the cycle message is reported.
     */
    @Override
    public void validateParams() {
        // StringUtils.isNotBlank fails for null, an empty string and whitespace-only text, so "  "
        // is rejected just like null.
        Preconditions.checkArgument(StringUtils.isNotBlank(this.cycle), "周期不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.subject), "班型不能为空");
        // Each amount and its written form are checked only for presence, not for agreement with
        // each other or with the pre- and after-enrollment amounts.
        Preconditions.checkArgument(StringUtils.isNotBlank(this.serviceAmount), "收费金额不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.serviceAmountInWords), "收费金额大写不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.enrollmentPlan), "乙方报名方式不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.preEnrollmentCourse), "前期报名课程不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.preEnrollmentAmount), "前期收费金额不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.afterEnrollmentAmount), "后期支付费用不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.afterEnrollmentAmountInWords), "后期支付费用大写不能为空");
        // A discount amount is required even when there is no discount, so callers must send an
        // explicit value such as "0".
        Preconditions.checkArgument(StringUtils.isNotBlank(this.discountAmount), "优惠金额不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.courseName), "课程名称不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.partyAAccountName), "甲方账户名不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.partyABank), "甲方开户行不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.partyAAccount), "甲方账号不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.absentLimit), "冲刺班全程旷课不得超出的课时不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.accumulateLimit), "课程累加不得超出的课时不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.delegateName), "委托代理人不能为空");
        // courseDate is a Date, so only null is rejected; any non-null date, including a past one,
        // passes.
        Preconditions.checkArgument(Objects.nonNull(this.courseDate), "定制班课程时间不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.partyAExpressInfo), "甲方快递信息不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.contactPerson), "联系人不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.address), "地址不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.phone), "电话不能为空");
    }
}
