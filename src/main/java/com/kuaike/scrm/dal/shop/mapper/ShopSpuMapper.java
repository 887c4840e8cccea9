/*
 * Finds a product's SPU by its product id.
 */
package com.kuaike.scrm.dal.shop.mapper;

import com.kuaike.scrm.dal.shop.entity.ShopSpu;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ShopSpuMapper extends Mapper<ShopSpu> {

    /**
     * Returns null when there is none, and one row if productId repeats.
     */
    @Select("select * from shop_spu where product_id = #{productId} limit 1")
    ShopSpu queryByProductId(@Param("productId") String productId);
}
