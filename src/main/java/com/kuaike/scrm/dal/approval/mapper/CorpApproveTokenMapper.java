/*
 * Reads the corp_approve_token row of a business; both lookups run the same query, so each returns
 * the first row for the bizId, or null when the business has none.
 */
package com.kuaike.scrm.dal.approval.mapper;

import com.kuaike.scrm.dal.approval.entity.CorpApproveToken;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface CorpApproveTokenMapper extends Mapper<CorpApproveToken> {

    @Select("select * from corp_approve_token where biz_id = #{bizId} limit 1")
    CorpApproveToken getAccessToken(@Param("bizId") Long bizId);

    @Select("select * from corp_approve_token where biz_id = #{bizId} limit 1")
    CorpApproveToken getCryptToken(@Param("bizId") Long bizId);
}
