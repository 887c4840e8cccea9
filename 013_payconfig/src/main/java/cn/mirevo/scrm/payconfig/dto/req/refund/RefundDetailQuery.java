/*
 * Carries the filters for a refund-detail lookup: the batch number, the refund number, a list of
 * status codes and paging. A check on the status codes should run before the filters are used.
 */
package cn.mirevo.scrm.payconfig.dto.req.refund;

import cn.mirevo.pay.business.status.RefundHeaderStatus;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.List;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

@Data
public class RefundDetailQuery {
    /**
     * 退款批次
     */
    private String refundBatchNum;

    /**
     * 退款单号
     */
    private String bizRefundNumQuery;

    /**
     * 退款状态
     */
    private List<Integer> refundStatusList;

    private PageDto pageDto;

    /**
     * Throws IllegalArgumentException when any listed status code gets no match from
     * RefundHeaderStatus.get. A null or empty list skips the check and passes.
     */
    public void validate() {
        if (CollectionUtils.isNotEmpty(refundStatusList)) {
            for (Integer status : refundStatusList) {
                // The codes are checked in list order, so the first unknown code ends the loop
                // with the exception.
                Preconditions.checkArgument(Objects.nonNull(RefundHeaderStatus.get(status)), "status ");
            }
        }
    }
}
