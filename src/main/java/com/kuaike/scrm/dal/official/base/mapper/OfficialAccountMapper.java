package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMapper extends Mapper<OfficialAccount> {

    @Select("select * from official_account where app_id = #{appId} limit 1")
    OfficialAccount getByAppId(@Param("appId") String appId);

    /** The app ids of the business's accounts that are authorised. */
    @Select("select app_id from official_account where biz_id = #{bizId} and auth_status = 1 order by id")
    List<String> queryAppIdsByBizId(@Param("bizId") Long bizId);
}
