/*
 * Reads refund records by refund number, by order number, or for many orders at once, and sums an
 * order's pay-centre refunds. The sum is null rather than 0 when no rows match, since SQL sum over
 * no rows is NULL.
 */
package com.kuaike.scrm.dal.payorder.mapper;

import com.kuaike.scrm.dal.payorder.entity.PayRefundRecord;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface PayRefundRecordMapper extends Mapper<PayRefundRecord> {

    /**
     * Returns null when no refund has that number.
     */
    @Select("select * from pay_refund_record where refund_num = #{refundNum} limit 1")
    PayRefundRecord queryRefundRecords(@Param("refundNum") String refundNum);

    /**
     * An empty list renders refund_num in (null), which no row satisfies, so the result is an
     * empty list instead of an SQL error.
     */
    @Select("<script>select * from pay_refund_record where refund_num in "
            + "<foreach collection='refundNums' item='n' open='(' separator=',' close=')'>#{n}</foreach>"
            + "<if test='refundNums.isEmpty()'>(null)</if></script>")
    List<PayRefundRecord> queryRefundRecordByRefundNums(@Param("refundNums") List<String> refundNums);

    /**
     * Uses the same empty-list guard as above, and returns only rows of the given refundType.
     */
    @Select("<script>select * from pay_refund_record where refund_type = #{refundType} and order_num in "
            + "<foreach collection='orderNums' item='n' open='(' separator=',' close=')'>#{n}</foreach>"
            + "<if test='orderNums.isEmpty()'>(null)</if></script>")
    List<PayRefundRecord> queryRefundRecordsByBizOrderNums(@Param("orderNums") List<String> orderNums,
            @Param("refundType") Integer refundType);

    /**
     * Returns every refund of the order regardless of type or status, oldest first.
     */
    @Select("select * from pay_refund_record where order_num = #{orderNum} order by id")
    List<PayRefundRecord> queryRefundRecordsByBizOrderNum(@Param("orderNum") String orderNum);

    /** What of the order is refunded through the pay centre (status 4, REFUNDED; offline ones left out). */
    @Select("select sum(refund_amount) from pay_refund_record where order_num = #{orderNum} "
            + "and refund_status = 4 and offline_refund_amount = 0")
    Long sumOrderRefundAmount(@Param("orderNum") String orderNum);
}
