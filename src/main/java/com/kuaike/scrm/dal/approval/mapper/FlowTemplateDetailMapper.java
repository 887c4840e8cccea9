/*
 * Adds to the generic CRUD on FlowTemplateDetail a lookup of one business's template by its
 * templateId.
 */
package com.kuaike.scrm.dal.approval.mapper;

import com.kuaike.scrm.dal.approval.entity.FlowTemplateDetail;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface FlowTemplateDetailMapper extends Mapper<FlowTemplateDetail> {

    /**
     * The bizId filter keeps another business's row with the same templateId out of the result; no
     * match gives null.
     */
    @Select("select * from flow_template_detail where biz_id = #{bizId} and template_id = #{templateId} limit 1")
    FlowTemplateDetail selectByTmeplateId(@Param("bizId") Long bizId, @Param("templateId") String templateId);
}
