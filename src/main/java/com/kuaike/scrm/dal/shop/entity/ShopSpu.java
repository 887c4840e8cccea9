/*
 * Maps a shop_spu row: a product keyed by productId, with an outProductId, a source, a body and
 * exam fields. ShopSpuMapper fetches it by productId.
 */
package com.kuaike.scrm.dal.shop.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商品 SPU；网校商品带网校的商品编号
 */
@Data
@Table(name = "shop_spu")
public class ShopSpu {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String productId;

    private String outProductId;

    private Integer source;

    private String spuBody;

    private Long netSchoolId;

    private String examType;

    private String specificExam;
}
