package com.kuaike.scrm.common.enums;

/**
 * Net-school goods types and the shop type the net school's order API takes for each.
 */
public enum NetSchoolGoodsTypeEnum {
    COURSE(1, 1),
    LIVE(2, 2),
    MATERIAL(3, 3);

    private final int goodsType;

    private final int shopType;

    NetSchoolGoodsTypeEnum(int goodsType, int shopType) {
        this.goodsType = goodsType;
        this.shopType = shopType;
    }

    /** The shop type of a goods type, or null for an unsupported one. */
    public static Integer getShopType(Integer goodsType) {
        for (NetSchoolGoodsTypeEnum type : values()) {
            if (goodsType != null && type.goodsType == goodsType) {
                return type.shopType;
            }
        }
        return null;
    }
}
