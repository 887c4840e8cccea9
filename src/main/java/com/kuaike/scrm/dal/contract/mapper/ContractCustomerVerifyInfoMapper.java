/*
 * Adds one lookup to the generic CRUD on ContractCustomerVerifyInfo, returning null when the
 * business has no row for that fddOpenId.
 */
package com.kuaike.scrm.dal.contract.mapper;

import com.kuaike.scrm.dal.contract.entity.ContractCustomerVerifyInfo;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ContractCustomerVerifyInfoMapper extends Mapper<ContractCustomerVerifyInfo> {

    /**
     * limit 1 returns a single row even if the pair repeats.
     */
    @Select("select * from contract_customer_verify_info where biz_id = #{bizId} and fdd_open_id = #{fddOpenId} limit 1")
    ContractCustomerVerifyInfo selectByBizIdAndFddOpenId(@Param("bizId") Long bizId, @Param("fddOpenId") String fddOpenId);
}
