/*
 * Looks up business_customer rows by corpId, returning its num, the whole row or its id, each null
 * when no row matches. getExistBizId skips deleted rows, while getBizId, getNumByCorpId and
 * getByCorpId match them too.
 */
package com.kuaike.scrm.dal.biz.mapper;

import com.kuaike.scrm.dal.biz.entity.BusinessCustomer;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface BusinessCustomerMapper extends Mapper<BusinessCustomer> {

    @Select("select num from business_customer where corp_id = #{corpId} limit 1")
    String getNumByCorpId(@Param("corpId") String corpId);

    /**
     * Rows with a null or empty corp_id are dropped, and a corpId held by several live rows is
     * listed once per row, in id order.
     */
    @Select("select corp_id from business_customer where is_deleted = 0 and corp_id is not null and corp_id <> '' order by id")
    List<String> getAllCorpIds();

    @Select("select * from business_customer where corp_id = #{corpId} limit 1")
    BusinessCustomer getByCorpId(@Param("corpId") String corpId);

    @Select("select id from business_customer where corp_id = #{corpId} and is_deleted = 0 limit 1")
    Long getExistBizId(@Param("corpId") String corpId);

    /** The business of a corp (its row's id). */
    @Select("select id from business_customer where corp_id = #{corpId} limit 1")
    Long getBizId(@Param("corpId") String corpId);
}
