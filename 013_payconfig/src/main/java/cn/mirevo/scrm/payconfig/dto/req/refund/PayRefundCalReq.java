/*
 * Selects refunds either by explicit numbers or by a query; validate checks the mode and fills in
 * a default, so run it before reading selectMode.
 */
package cn.mirevo.scrm.payconfig.dto.req.refund;

import com.alibaba.dubbo.common.utils.CollectionUtils;
import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

@Data
public class PayRefundCalReq {
    /**
     * 查询参数
     */
    private RefundListReq query;

    /**
     * 0勾选模式，1全选模式，2反选模式
     */
    private Integer selectMode;

    public void validate() {
        // Accepts null or 0 to 2; a value of 3 fails here before any query check.
        Preconditions.checkArgument(selectMode == null || (selectMode >= 0 && selectMode <= 2), "选择模式必须在0,2之间");
        // Null becomes mode 0, which needs non-empty bizRefundNums; modes 1 and 2 defer to
        // query.validate().
        if(Objects.isNull(selectMode) || selectMode==0){
            selectMode=0;
            Preconditions.checkArgument(Objects.nonNull(query), "query不能为空");
            Preconditions.checkArgument(CollectionUtils.isNotEmpty(query.getBizRefundNums()), "勾选模式下,bizRefundNums不能为空");
        }else {
            Preconditions.checkArgument(Objects.nonNull(query), "query不能为空");
            query.validate();
        }
    }
}
