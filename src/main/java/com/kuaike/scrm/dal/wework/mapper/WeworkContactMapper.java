package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.wework.entity.WeworkContact;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkContactMapper extends Mapper<WeworkContact> {

    @Select("select * from wework_contact where corp_id = #{corpId} order by id limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<WeworkContact> contactPage(@Param("corpId") String corpId, @Param("pageDto") PageDto pageDto);

    /** Writes back the customer numbers given to the rows. */
    default void batchUpdateCustomer(List<WeworkContact> list) {
        list.forEach(this::updateByPrimaryKeySelective);
    }

    @Select("<script>select * from wework_contact where corp_id = #{corpId} and contact_id in ("
            + "''<foreach collection='contactIds' item='it'>, #{it}</foreach>)</script>")
    List<WeworkContact> queryWeworkContactList(@Param("corpId") String corpId, @Param("contactIds") Collection<String> contactIds);

    @Select("select * from wework_contact where corp_id = #{corpId} and contact_id = #{contactId} limit 1")
    WeworkContact queryContactByContactId(@Param("corpId") String corpId, @Param("contactId") String contactId);

    /** Contact id to name. */
    default Map<String, String> queryContactNameMap(String corpId, Collection<String> contactIds) {
        Map<String, String> map = new HashMap<>();
        queryWeworkContactList(corpId, contactIds).forEach(it -> map.put(it.getContactId(), it.getName()));
        return map;
    }

    @Select("select * from wework_contact where biz_id = #{bizId} and corp_id = #{corpId} and contact_id = #{contactId}"
            + " limit 1")
    WeworkContact queryWeworkContact(@Param("bizId") Long bizId, @Param("corpId") String corpId,
                                     @Param("contactId") String contactId);
}
