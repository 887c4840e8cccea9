/*
 * Holds the extra fields a two-year customized contract needs on top of the one-year parameters: a
 * refund amount and its written-out form for plan one, a deduction, refund and written-out refund
 * for plan two, and a deadline date. Lombok getters, setters, equals and toString include the
 * inherited fields.
 */
package cn.mirevo.scrm.contract.dto;

import com.google.common.base.Preconditions;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class CustomizedTwoYearContractParam extends CustomizedOneYearContractParam implements ContractParam {

    /**
     * 方案一退费金额
     */
    private String planOneRefundAmount;
    /**
     * 方案一退费金额大写
     */
    private String planOneRefundAmountInWords;
    /**
     * 方案二扣费金额
     */
    private String planTwoDeductAmount;
    /**
     * 方案二退费金额
     */
    private String planTwoRefundAmount;
    /**
     * 方案二退费金额大写
     */
    private String planTwoRefundAmountInWords;
    /**
     * 办理手续截止日期
     */
    private Date deadlineDate;

    @Override
    public void validateParams() {
        // Runs the inherited checks first; the checks below only add to them.
        super.validateParams();

        // Each check throws IllegalArgumentException with its message at the first null, empty or
        // whitespace-only value, so only the first failure is reported.
        Preconditions.checkArgument(StringUtils.isNotBlank(planOneRefundAmount), "方案一退费金额不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(planOneRefundAmountInWords), "方案一退费金额大写不能为空");

        Preconditions.checkArgument(StringUtils.isNotBlank(planTwoDeductAmount), "方案二扣费金额不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(planTwoRefundAmount), "方案二退费金额不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(planTwoRefundAmountInWords), "方案二退费金额大写不能为空");

        // The deadline is only checked for presence; no range or ordering against other dates is
        // enforced.
        Preconditions.checkArgument(deadlineDate != null, "办理手续截止日期不能为空");
    }
}
