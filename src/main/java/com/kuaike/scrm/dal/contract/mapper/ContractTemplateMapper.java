/*
 * Queries a business's live contract templates: a filtered page and its count sharing one WHERE
 * fragment, the abandon template, lookups by templateId with or without bizId, and the full list.
 * Every query here keeps only rows with is_deleted = 0.
 */
package com.kuaike.scrm.dal.contract.mapper;

import com.kuaike.scrm.dal.contract.dto.ContractTemplateQuery;
import com.kuaike.scrm.dal.contract.entity.ContractTemplate;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ContractTemplateMapper extends Mapper<ContractTemplate> {

    /**
     * templateName matches by substring and an empty name counts as unset; templateType 1 with
     * usedType null renders "biz_id = ? and is_deleted = 0 and template_type = ?".
     */
    String WHERE = "<where> biz_id = #{bizId} and is_deleted = 0"
            + "<if test='templateType != null'> and template_type = #{templateType}</if>"
            + "<if test='usedType != null'> and used_type = #{usedType}</if>"
            + "<if test=\"templateName != null and templateName != ''\"> and template_name like concat('%', #{templateName}, '%')</if>"
            + "</where>";

    /**
     * Newest first by id; offset and limit must both be set, or the limit clause is invalid.
     */
    @Select("<script>select * from contract_template " + WHERE + " order by id desc limit #{offset}, #{limit}</script>")
    List<ContractTemplate> selectListByParams(ContractTemplateQuery query);

    @Select("<script>select count(*) from contract_template " + WHERE + "</script>")
    int selectCountByParams(ContractTemplateQuery query);

    /**
     * The business's abandon template (type 2); there is at most one.
     */
    @Select("select * from contract_template where biz_id = #{bizId} and template_type = 2 and is_deleted = 0 limit 1")
    ContractTemplate selectAbandonTemplateByBizId(@Param("bizId") Long bizId);

    @Select("select * from contract_template where biz_id = #{bizId} and template_id = #{templateId} and is_deleted = 0 limit 1")
    ContractTemplate selectByBizIdAndTemplateId(@Param("bizId") Long bizId, @Param("templateId") String templateId);

    /**
     * Without a bizId filter this returns the first live row with that templateId across all
     * businesses.
     */
    @Select("select * from contract_template where template_id = #{templateId} and is_deleted = 0 limit 1")
    ContractTemplate selectByTemplateId(@Param("templateId") String templateId);

    /**
     * Returns every live template of the business, unpaged and unordered.
     */
    @Select("select * from contract_template where biz_id = #{bizId} and is_deleted = 0")
    List<ContractTemplate> selectTemplateByBizId(@Param("bizId") Long bizId);
}
