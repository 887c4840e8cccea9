package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.entity.VipWeworkAliasInfo;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkAliasInfoMapper extends Mapper<VipWeworkAliasInfo> {

    @Select({"<script>select * from vip_wework_alias_info where <choose><when test=\"ids.isEmpty()\">0 = 1</when>",
            "<otherwise>wework_id in <foreach collection=\"ids\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></otherwise></choose></script>"})
    List<VipWeworkAliasInfo> queryAlias(@Param("ids") Collection<String> weworkIds);

    default List<VipWeworkAliasInfo> queryAliasInfoByWeworkIds(List<String> weworkIds) {
        return queryAlias(weworkIds);
    }

    @Select("select * from vip_wework_alias_info where wework_id = #{weworkId} limit 1")
    VipWeworkAliasInfo selectAliasInfoByWeworkId(@Param("weworkId") String weworkId);
}
