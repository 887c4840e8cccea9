/*
 * Lists the SKUs of a product.
 */
package com.kuaike.scrm.dal.shop.mapper;

import com.kuaike.scrm.dal.shop.entity.ShopSku;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ShopSkuMapper extends Mapper<ShopSku> {

    /**
     * Returns all SKUs of the product, oldest first by id, or an empty list when there are none.
     */
    @Select("select * from shop_sku where product_id = #{productId} order by id")
    List<ShopSku> queryByStringProductId(@Param("productId") String productId);
}
