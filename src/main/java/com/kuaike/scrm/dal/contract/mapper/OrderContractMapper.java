/*
 * MyBatis mapper for order_contract: the tk.mybatis base Mapper supplies generic CRUD, and the
 * annotated selects add lookups by business id with contract id or order number, by num alone, and
 * a batch lookup over order numbers.
 */
package com.kuaike.scrm.dal.contract.mapper;

import com.kuaike.scrm.dal.contract.entity.OrderContract;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OrderContractMapper extends Mapper<OrderContract> {

    @Select("select * from order_contract where biz_id = #{bizId} and contract_id = #{contractId} limit 1")
    OrderContract queryByBizIdAndContractId(@Param("bizId") Long bizId, @Param("contractId") String contractId);

    @Select("select * from order_contract where biz_id = #{bizId} and order_no = #{orderNo} limit 1")
    OrderContract queryByBizIdAndOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo);

    @Select("select * from order_contract where num = #{num} limit 1")
    OrderContract queryByNum(@Param("num") String num);

    /**
     * The foreach expands orderNos into an IN list, e.g. [A1, A2] becomes in (?, ?); an empty list
     * renders in (), so callers pass at least one number.
     */
    @Select("<script>select * from order_contract where biz_id = #{bizId} and order_no in"
            + "<foreach collection='orderNos' item='no' open='(' separator=',' close=')'>#{no}</foreach></script>")
    List<OrderContract> queryContractInfoByBizIdAndOrderNos(@Param("bizId") Long bizId, @Param("orderNos") List<String> orderNos);
}
