/*
 * Finds a business's gateway account from either the partner id or the business id.
 */
package com.kuaike.scrm.dal.sms.mapper;

import com.kuaike.scrm.dal.sms.entity.PartnerInfo;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface PartnerInfoMapper extends Mapper<PartnerInfo> {

    @Select("select * from partner_info where partner_id = #{partnerId} limit 1")
    PartnerInfo selectByPartnerId(@Param("partnerId") String partnerId);

    /**
     * Returns one row per call even if a business has several, and null when it has none.
     */
    @Select("select * from partner_info where biz_id = #{bizId} limit 1")
    PartnerInfo selectByBizId(@Param("bizId") Long bizId);
}
