/*
 * Stores a business's seal row: selectByBizId reads it, and insertOrIgnore writes with MySQL
 * INSERT IGNORE, returning 1 when the row is added and 0 when the database skips it.
 */
package com.kuaike.scrm.dal.contract.mapper;

import com.kuaike.scrm.dal.contract.entity.ContractCompanySignature;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ContractCompanySignatureMapper extends Mapper<ContractCompanySignature> {

    /**
     * Yields null until a seal has been inserted for the business.
     */
    @Select("select * from contract_company_signature where biz_id = #{bizId} limit 1")
    ContractCompanySignature selectByBizId(@Param("bizId") Long bizId);

    /**
     * One seal per business: a second insert for the same bizId is ignored.
     */
    @Insert("insert ignore into contract_company_signature(biz_id, corp_id, signature_img_url, create_by, update_by,"
            + " create_time, update_time) values (#{bizId}, #{corpId}, #{signatureImgUrl}, #{createBy}, #{updateBy},"
            + " #{createTime}, #{updateTime})")
    int insertOrIgnore(ContractCompanySignature signature);
}
