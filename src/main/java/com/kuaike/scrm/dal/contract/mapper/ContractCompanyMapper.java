/*
 * Reads a business's live contract_company rows: one by num, the count, the full list in id order,
 * and the first by corpId; every query requires is_deleted = 0.
 */
package com.kuaike.scrm.dal.contract.mapper;

import com.kuaike.scrm.dal.contract.entity.ContractCompany;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ContractCompanyMapper extends Mapper<ContractCompany> {

    @Select("select * from contract_company where biz_id = #{bizId} and num = #{num} and is_deleted = 0 limit 1")
    ContractCompany selectByBizIdAndNum(@Param("bizId") Long bizId, @Param("num") String num);

    /**
     * count(*) always yields a row, so a business with no companies gets 0 rather than null.
     */
    @Select("select count(*) from contract_company where biz_id = #{bizId} and is_deleted = 0")
    Integer selectCountByBizId(@Param("bizId") Long bizId);

    @Select("select * from contract_company where biz_id = #{bizId} and is_deleted = 0 order by id")
    List<ContractCompany> selectByBizId(@Param("bizId") Long bizId);

    @Select("select * from contract_company where corp_id = #{corpId} and is_deleted = 0 order by id limit 1")
    ContractCompany selcetByCorpId(@Param("corpId") String corpId);
}
