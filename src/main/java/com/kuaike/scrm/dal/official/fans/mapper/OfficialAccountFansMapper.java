package com.kuaike.scrm.dal.official.fans.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountFansMapper extends Mapper<OfficialAccountFans> {

    @Select("select * from official_account_fans where corp_id = #{corpId} order by id limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<OfficialAccountFans> accountFansPage(@Param("corpId") String corpId, @Param("pageDto") PageDto pageDto);

    /** Writes back the customer numbers given to the rows. */
    default void batchUpdateCustomer(List<OfficialAccountFans> list) {
        list.forEach(this::updateByPrimaryKeySelective);
    }
}
