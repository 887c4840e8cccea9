/*
 * Adds to the generic CRUD on ContractOrderCustomerExtInfo one lookup of the row for a business,
 * customer number and order number.
 */
package com.kuaike.scrm.dal.contract.mapper;

import com.kuaike.scrm.dal.contract.entity.ContractOrderCustomerExtInfo;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ContractOrderCustomerExtInfoMapper extends Mapper<ContractOrderCustomerExtInfo> {

    /**
     * All three columns must match; no match gives null, and a repeated triple still returns a
     * single row.
     */
    @Select("select * from contract_order_customer_ext_info where biz_id = #{bizId} and customer_num = #{customerNum}"
            + " and order_no = #{orderNo} limit 1")
    ContractOrderCustomerExtInfo selectByBizIdCustomerNumAndOrderNo(@Param("bizId") Long bizId,
            @Param("customerNum") String customerNum, @Param("orderNo") String orderNo);
}
