package com.kuaike.scrm.dal.official.fans.mapper;

import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFansTag;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountFansTagMapper extends Mapper<OfficialAccountFansTag> {

    @Select("select * from official_account_fans_tag where fans_id = #{fansId} order by id")
    List<OfficialAccountFansTag> queryTagByTypeAndFansId(@Param("fansId") String fansId);
}
