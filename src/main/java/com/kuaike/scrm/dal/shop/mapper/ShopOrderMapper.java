/*
 * Finds a shop order by its order id.
 */
package com.kuaike.scrm.dal.shop.mapper;

import com.kuaike.scrm.dal.shop.entity.ShopOrder;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ShopOrderMapper extends Mapper<ShopOrder> {

    /**
     * Returns null when no row matches, and one row if the id repeats.
     */
    @Select("select * from shop_order where order_id = #{orderId} limit 1")
    ShopOrder queryByOrderId(@Param("orderId") String orderId);
}
