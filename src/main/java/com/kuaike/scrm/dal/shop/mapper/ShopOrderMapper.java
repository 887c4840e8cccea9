package com.kuaike.scrm.dal.shop.mapper;

import com.kuaike.scrm.dal.shop.entity.ShopOrder;

import tk.mybatis.mapper.common.Mapper;

public interface ShopOrderMapper extends Mapper<ShopOrder> {
}
