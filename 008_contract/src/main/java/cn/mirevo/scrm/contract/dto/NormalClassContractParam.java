/*
 * Carries the fill-in values for a normal class contract: six required service-content entries, an
 * optional remark, and the representative, phone and signing location. validateParams checks these
 * in declaration order and throws IllegalArgumentException naming the first blank field. It also
 * replaces a blank remark with an empty string, so it changes the object. Accessors are written by
 * hand, while equals, hashCode and toString come from Lombok over all ten fields.
 */
package cn.mirevo.scrm.contract.dto;

import com.google.common.base.Preconditions;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * Because validation rewrites remark, equality can change after it runs: one object with remark
 * null and another with remark "  " differ before validation and both hold "" afterwards.
 */
@EqualsAndHashCode
@ToString
public class NormalClassContractParam implements ContractParam {
    /**
     * 服务内容1
     */
    private String serviceContent1;
    /**
     * 服务内容2
     */
    private String serviceContent2;
    /**
     * 服务内容3
     */
    private String serviceContent3;
    /**
     * 服务内容4
     */
    private String serviceContent4;
    /**
     * 服务内容5
     */
    private String serviceContent5;
    /**
     * 服务内容6
     */
    private String serviceContent6;
    /**
     * 补充服务内容描述
     */
    private String remark;

    /**
     * 法定代表人
     */
    private String legalRepresentative;
    /**
     * 电话
     */
    private String mobile;
    /**
     * 签订地点
     */
    private String signLocation;

    /**
     * Check order decides which message a caller sees: with serviceContent1 and mobile both blank,
     * only the serviceContent1 message is thrown.
     */
    public void validateParams() {

        Preconditions.checkArgument(StringUtils.isNotBlank(serviceContent1), "服务内容1不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(serviceContent2), "服务内容2不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(serviceContent3), "服务内容3不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(serviceContent4), "服务内容4不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(serviceContent5), "服务内容5不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(serviceContent6), "服务内容6不能为空");
        // The remark is optional: null, empty or whitespace-only becomes "", while a non-blank
        // remark such as " x " is kept untrimmed. This runs only if all six service checks pass,
        // so an earlier failure leaves remark as it was.
        if (StringUtils.isBlank(remark)) {
            remark = "";
        }

        // Only presence is checked here; the phone has no format check.
        Preconditions.checkArgument(StringUtils.isNotBlank(legalRepresentative), "法定代表人不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(mobile), "电话不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(signLocation), "签订地点不能为空");
    }

    public String getServiceContent1() {
        return this.serviceContent1;
    }

    public String getServiceContent2() {
        return this.serviceContent2;
    }

    public String getServiceContent3() {
        return this.serviceContent3;
    }

    public String getServiceContent4() {
        return this.serviceContent4;
    }

    public String getServiceContent5() {
        return this.serviceContent5;
    }

    public String getServiceContent6() {
        return this.serviceContent6;
    }

    /**
     * May return null if validateParams has not run.
     */
    public String getRemark() {
        return this.remark;
    }

    public String getLegalRepresentative() {
        return this.legalRepresentative;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getSignLocation() {
        return this.signLocation;
    }

    public void setServiceContent1(final String serviceContent1) {
        this.serviceContent1 = serviceContent1;
    }

    public void setServiceContent2(final String serviceContent2) {
        this.serviceContent2 = serviceContent2;
    }

    public void setServiceContent3(final String serviceContent3) {
        this.serviceContent3 = serviceContent3;
    }

    public void setServiceContent4(final String serviceContent4) {
        this.serviceContent4 = serviceContent4;
    }

    public void setServiceContent5(final String serviceContent5) {
        this.serviceContent5 = serviceContent5;
    }

    public void setServiceContent6(final String serviceContent6) {
        this.serviceContent6 = serviceContent6;
    }

    /**
     * Accepts any value, including null; blank-to-empty normalization happens only in
     * validateParams.
     */
    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setLegalRepresentative(final String legalRepresentative) {
        this.legalRepresentative = legalRepresentative;
    }

    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }

    public void setSignLocation(final String signLocation) {
        this.signLocation = signLocation;
    }
}
