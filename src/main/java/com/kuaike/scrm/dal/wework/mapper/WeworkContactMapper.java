package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.WeworkContact;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkContactMapper extends Mapper<WeworkContact> {

    @Select("select * from wework_contact where biz_id = #{bizId} and corp_id = #{corpId} and contact_id = #{contactId}"
            + " limit 1")
    WeworkContact queryWeworkContact(@Param("bizId") Long bizId, @Param("corpId") String corpId,
                                     @Param("contactId") String contactId);
}
