package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.entity.VipWeworkContact;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkContactMapper extends Mapper<VipWeworkContact> {

    @Select({"select * from vip_wework_contact where wework_id = #{weworkId} and contact_id = #{contactId}",
            "and corp_id = #{corpId} and biz_id = #{bizId} and is_deleted = 0 limit 1"})
    VipWeworkContact getContact(@Param("weworkId") String weworkId, @Param("contactId") String contactId,
                                @Param("corpId") String corpId, @Param("bizId") Long bizId);

    @Select({"select * from vip_wework_contact where wework_id = #{weworkId} and contact_id = #{contactId}",
            "and biz_id = #{bizId} and is_deleted = 0 limit 1"})
    VipWeworkContact queryByWeworkIdAndContactId(@Param("weworkId") String weworkId, @Param("contactId") String contactId,
                                                 @Param("bizId") Long bizId);
}
