/*
 * Carries the filters and paging for a refund list query. validate() checks only the status codes
 * and the time range, and throws IllegalArgumentException at the first bad value.
 */
package cn.mirevo.scrm.payconfig.dto.req.refund;

import cn.mirevo.pay.business.status.RefundHeaderStatus;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 退款列表
 */
@Data
public class RefundListReq {
    /**
     * 退款状态
     */
    private List<Integer> refundStatusList;

    /**
     * 退款编号查询
     */
    private String bizRefundNumQuery;

    /**
     * 订单编号查询
     */
    private String bizOrderNumQuery;

    /**
     * 商品名称查询
     */
    private String productNameQuery;


    /**
     * 客户信息查询
     */
    private String customerQuery;

    /**
     * 批次号查询
     */
    private String batchNumQuery;

    /**
     * 开始时间
     */
    private Date startTime;

    /**
     * 结束时间
     */
    private Date endTime;

    /**
     * 分页
     */
    private PageDto pageDto;

    /**
     * 交易退款单号
     */
    private List<String> bizRefundNums;

    public void validate() {
        if (CollectionUtils.isNotEmpty(refundStatusList)) {
            for (Integer status : refundStatusList) {
                // Each status must resolve through RefundHeaderStatus.get. A null or empty list
                // skips this check entirely.
                Preconditions.checkArgument(Objects.nonNull(RefundHeaderStatus.get(status)), "status is not valid");
            }
        }
        if (Objects.nonNull(startTime) && Objects.nonNull(endTime)) {
            // The range is checked only when both ends are set, so an open-ended range passes. The
            // comparison is strict, so equal start and end times fail.
            Preconditions.checkArgument(startTime.before(endTime), "startTime should before endTime");
        }
    }
}
