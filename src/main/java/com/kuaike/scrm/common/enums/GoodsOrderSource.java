package com.kuaike.scrm.common.enums;

/**
 * Where a shop good comes from (shop_spu.source, shop_sku.source).
 */
public enum GoodsOrderSource {
    NET_SCHOOL(2);

    private final int source;

    GoodsOrderSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
