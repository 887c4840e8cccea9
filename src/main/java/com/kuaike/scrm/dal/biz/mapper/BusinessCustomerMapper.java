package com.kuaike.scrm.dal.biz.mapper;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * The businesses (customers of the service) and their WeChat Work corps.
 */
public interface BusinessCustomerMapper {

    @Select("select biz_id from business_customer where corp_id = #{corpId} limit 1")
    Long getBizId(@Param("corpId") String corpId);
}
