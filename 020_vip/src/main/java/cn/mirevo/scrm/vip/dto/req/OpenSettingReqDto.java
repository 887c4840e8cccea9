/*
 * Request to open or expand accounts for an enterprise, inheriting corpId from OpenSettingBaseReq;
 * validateParam() checks it before use. Which count field is required depends on openType, while
 * the end date, period and the three price fields are always required.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.google.common.base.Preconditions;

import java.util.Date;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class OpenSettingReqDto extends OpenSettingBaseReq {

    /**
     * 开通类型  1-开通主账号、2-扩容主账号
     */
    private Integer openType;
    /**
     * 开通账号个数
     */
    private Integer vipCount;
    /**
     * 扩容账号个数
     */
    private Integer expansionCount;
    /**
     * 截止日期
     */
    private Date endTime;
    /**
     * 开通期限
     */
    private Long openPeriod;
    /**
     * 原单价
     */
    private Long accountPrice;
    /**
     * 实际单价
     */
    private Long accountPayPrice;
    /**
     * 实付总金额
     */
    private Long totalPay;

    /**
     * 参数校验
     */
    public void validateParam() {
        Preconditions.checkArgument(StringUtils.isNotBlank(getCorpId()), "corpId不能为空");
        Preconditions.checkArgument(openType != null, "开通类型 不能为空");
        // Comparing the Integer to an int literal unboxes it, so the null check above must stay
        // first or this throws NullPointerException.
        if (openType == 1) {
            Preconditions.checkArgument(vipCount != null, "开通账号个数 不能为空");
        }
        // openType 2 requires expansionCount; any value other than 1 or 2 skips both count checks.
        if (openType == 2) {
            Preconditions.checkArgument(expansionCount != null, "扩容账号个数 不能为空");
        }
        Preconditions.checkArgument(endTime != null, "截止日期 不能为空");
        Preconditions.checkArgument(openPeriod != null, "开通期限 不能为空");
        Preconditions.checkArgument(accountPrice != null, "原单价 不能为空");
        Preconditions.checkArgument(accountPayPrice != null, "实际单价 不能为空");
        Preconditions.checkArgument(totalPay != null, "实付总金额 不能为空");
    }

}
