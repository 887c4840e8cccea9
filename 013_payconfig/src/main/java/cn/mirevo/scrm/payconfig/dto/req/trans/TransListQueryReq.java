/*
 * Carries the filters and paging for a payment transaction list query as a Lombok @Data bean;
 * validate only checks the time range.
 */
package cn.mirevo.scrm.payconfig.dto.req.trans;

import com.google.common.base.Preconditions;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.util.Date;
import java.util.List;
import java.util.Objects;

@Data
public class TransListQueryReq {
    /**
     * 支付请求订单号
     */
    private String bizTransQuery;
    /**
     * 支付下单编号
     */
    private String orderNumQuery;
    /**
     * 产品名称
     */
    private String productNameQuery;
    /**
     * 客户名称/手机号
     */
    private String customerQuery;
    /**
     * 支付状态
     */
    private List<Integer> statusList;
    /**
     * 支付计划编号
     */
    private String batchNum;
    /**
     * 开始时间
     */
    private Date startTime;
    /**
     * 结束时间
     */
    private Date endTime;
    /**
     * 选择的请求单号
     */
    private List<String> selectedRequestId;
    /**
     * 分页参数
     */
    private PageDto pageDto;

    public void validate() {
        // The check runs only when both ends are set, so a null start or end passes as an open
        // range.
        if (Objects.nonNull(startTime) && Objects.nonNull(endTime)) {
            // before is strict, so equal start and end times also throw Guava's
            // IllegalArgumentException.
            Preconditions.checkArgument(startTime.before(endTime), "startTime 必须早于 endTime");
        }
    }
}
