package com.kuaike.scrm.dal.payorder.mapper;

import com.kuaike.scrm.dal.payorder.entity.PayRecord;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface PayRecordMapper extends Mapper<PayRecord> {

    @Select("select * from pay_record where pay_trade_no = #{payTradeNo} limit 1")
    PayRecord queryByPayTradeNo(@Param("payTradeNo") String payTradeNo);

    @Select("select * from pay_record where order_no = #{orderNo} order by id")
    List<PayRecord> queryPayRecordByOrderNo(@Param("orderNo") String orderNo);
}
