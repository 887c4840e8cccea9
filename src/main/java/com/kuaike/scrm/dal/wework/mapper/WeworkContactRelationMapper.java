package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.WeworkContactRelation;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkContactRelationMapper extends Mapper<WeworkContactRelation> {

    @Select("<script>select * from wework_contact_relation where corp_id = #{corpId} and contact_id in ("
            + "''<foreach collection='contactIds' item='it'>, #{it}</foreach>)</script>")
    List<WeworkContactRelation> queryByCorpIdAndContactIds(@Param("corpId") String corpId, @Param("contactIds") List<String> contactIds);

    /** The contacts of the employee who carry any of the tags the employee set. */
    @Select("<script>select distinct r.contact_id from wework_contact_relation r join wework_contact_tag t "
            + "on t.corp_id = r.corp_id and t.contact_id = r.contact_id and t.wework_user_id = r.wework_user_id "
            + "where r.corp_id = #{corpId} and r.wework_user_id = #{weworkUserId} and r.is_deleted = 0 and t.tag_id in ("
            + "''<foreach collection='tagIds' item='it' nullable='true'>, #{it}</foreach>)</script>")
    List<String> queryContactIdsByTagId(@Param("corpId") String corpId, @Param("weworkUserId") String weworkUserId,
                                        @Param("tagIds") List<String> tagIds);
}
