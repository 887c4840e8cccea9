/*
 * Reads an order's payments, either all of them in id order or only the newest, and selects or
 * rewrites records by status.
 */
package com.kuaike.scrm.dal.payorder.mapper;

import com.kuaike.scrm.dal.payorder.entity.PayRecord;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;
import tk.mybatis.mapper.entity.Example;

public interface PayRecordMapper extends Mapper<PayRecord> {

    /**
     * Limited to one business, unlike the overload below, which matches on the order number alone.
     */
    @Select("select * from pay_record where biz_id = #{bizId} and order_num = #{orderNo} order by id")
    List<PayRecord> queryPayRecordByOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo);

    /** Records of the order (any business), oldest first. */
    default List<PayRecord> queryPayRecordByOrderNo(String orderNo) {
        // The property orderNum maps to the order_num column, and orderBy("id") sorts ascending.
        Example example = new Example(PayRecord.class);
        example.createCriteria().andEqualTo("orderNum", orderNo);
        example.orderBy("id");
        return selectByExample(example);
    }

    /**
     * Takes the highest id, so the newest record; null if there is none.
     */
    @Select("select * from pay_record where order_num = #{orderNo} order by id desc limit 1")
    PayRecord queryLatestPayRecordByOrderNo(@Param("orderNo") String orderNo);

    @Select("select * from pay_record where pay_trade_num = #{payTradeNo} limit 1")
    PayRecord queryByPayTradeNo(@Param("payTradeNo") String payTradeNo);

    /** Records of the status created before the time. */
    @Select("select * from pay_record where status = #{status} and create_time < #{time} order by id")
    List<PayRecord> getBeforeTimeBatch(@Param("time") Date time, @Param("status") Integer status);

    /**
     * Returns the number of rows changed. update_time comes from the database clock, and ids must
     * not be empty because the foreach then writes no list.
     */
    @Update("<script>update pay_record set status = #{status}, update_time = now() where id in "
            + "<foreach collection='ids' item='id' open='(' separator=',' close=')'>#{id}</foreach></script>")
    int updateStatus(@Param("ids") List<Long> ids, @Param("status") Integer status);
}
