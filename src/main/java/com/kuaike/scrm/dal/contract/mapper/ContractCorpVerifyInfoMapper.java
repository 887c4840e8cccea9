/*
 * Reads a contract_corp_verify_info row by bizId or by the e-sign platform's client corp id, and
 * sets its auto-sign authorization status by row id.
 */
package com.kuaike.scrm.dal.contract.mapper;

import com.kuaike.scrm.dal.contract.entity.ContractCorpVerifyInfo;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface ContractCorpVerifyInfoMapper extends Mapper<ContractCorpVerifyInfo> {

    @Select("select * from contract_corp_verify_info where biz_id = #{bizId} limit 1")
    ContractCorpVerifyInfo selectByBizId(@Param("bizId") Long bizId);

    /**
     * The e-sign platform's clientCorpId is the id the program registered the company under
     * (fdd_open_id).
     */
    @Select("select * from contract_corp_verify_info where fdd_open_id = #{clientCorpId} limit 1")
    ContractCorpVerifyInfo selectByClientCorpId(@Param("clientCorpId") String clientCorpId);

    /**
     * update_time comes from the database's now() rather than the entity, update_by is overwritten
     * with the given id, and the returned count is 0 when no row has that id.
     */
    @Update("update contract_corp_verify_info set auto_sign_authorize_status = #{status}, update_by = #{updateBy},"
            + " update_time = now() where id = #{id}")
    int updateAuthorizeStatusById(@Param("status") Integer status, @Param("updateBy") Long updateBy, @Param("id") Long id);
}
