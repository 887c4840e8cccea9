package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.entity.VipWeworkAliasInfo;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkAliasInfoMapper extends Mapper<VipWeworkAliasInfo> {

    @Select({"<script>select * from vip_wework_alias_info where wework_id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    List<VipWeworkAliasInfo> queryAlias(@Param("ids") Collection<String> weworkIds);

    default List<VipWeworkAliasInfo> queryAliasInfoByWeworkIds(List<String> weworkIds) {
        return queryAlias(weworkIds);
    }

    @Select("select * from vip_wework_alias_info where wework_id = #{weworkId} limit 1")
    VipWeworkAliasInfo selectAliasInfoByWeworkId(@Param("weworkId") String weworkId);
}
