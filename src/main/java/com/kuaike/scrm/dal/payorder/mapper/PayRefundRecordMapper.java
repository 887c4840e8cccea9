package com.kuaike.scrm.dal.payorder.mapper;

import com.kuaike.scrm.dal.payorder.entity.PayRefundRecord;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface PayRefundRecordMapper extends Mapper<PayRefundRecord> {

    @Select("select * from pay_refund_record where refund_num = #{refundNum} limit 1")
    PayRefundRecord queryRefundRecords(@Param("refundNum") String refundNum);
}
