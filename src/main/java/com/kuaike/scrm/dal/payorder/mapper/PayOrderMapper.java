/*
 * Finds an order's pay summary by its order number.
 */
package com.kuaike.scrm.dal.payorder.mapper;

import com.kuaike.scrm.dal.payorder.entity.PayOrder;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface PayOrderMapper extends Mapper<PayOrder> {

    /**
     * Returns null when no row matches.
     */
    @Select("select * from pay_order where order_num = #{orderNo} limit 1")
    PayOrder queryByOrderNo(@Param("orderNo") String orderNo);
}
