package com.kuaike.scrm.system.utils;

/**
 * The id a net-school good has in the shop (shop_spu.out_product_id): its goods type and its id
 * in the net school, joined as "goodsType_originId", e.g. "1_1024".
 */
public final class NetSchoolGoodsId {

    private static final String SEPARATOR = "_";

    private NetSchoolGoodsId() {
    }

    public static Long getOriginId(String outProductId) {
        return Long.valueOf(outProductId.substring(outProductId.indexOf(SEPARATOR) + 1));
    }

    public static Integer getGoodsType(String outProductId) {
        return Integer.valueOf(outProductId.substring(0, outProductId.indexOf(SEPARATOR)));
    }
}
