/*
 * Maps a shop_sku row, which is one SKU under a productId; ShopSkuMapper lists these rows in id
 * order.
 */
package com.kuaike.scrm.dal.shop.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商品 SKU
 */
@Data
@Table(name = "shop_sku")
public class ShopSku {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String productId;

    private Integer source;
}
