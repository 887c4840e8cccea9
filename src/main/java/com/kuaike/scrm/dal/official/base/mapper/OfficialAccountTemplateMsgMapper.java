/*
 * Generic single-table CRUD for template message rows, with no custom queries added.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTemplateMsg;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountTemplateMsgMapper extends Mapper<OfficialAccountTemplateMsg> {
}
