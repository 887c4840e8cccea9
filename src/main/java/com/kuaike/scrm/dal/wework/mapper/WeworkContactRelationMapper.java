/*
 * Reads the friend links between members and contacts of a corp. Links can be found by contact, by
 * tag, or by relation number. They can also be read as a detail row joined with contact and
 * member, or as a filtered list of member and contact ids. The tag query accepts a null tag list,
 * which nullable lets MyBatis treat as empty.
 */
package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.WeworkContactRelation;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;
import com.kuaike.scrm.dal.wework.dto.WeworkUserContactDto;
import com.kuaike.scrm.wework.contact.dto.ContactRelationDetailDto;
import com.kuaike.scrm.wework.contact.dto.ContactRelationListParams;

public interface WeworkContactRelationMapper extends Mapper<WeworkContactRelation> {

    /**
     * Returns relations in any deletion state; the leading '' keeps the list valid when it is
     * empty.
     */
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

    /**
     * Returns null when the member and contact were never linked; a deleted link is still
     * returned.
     */
    @Select({"select * from wework_contact_relation where corp_id = #{corpId} and wework_user_id = #{weworkUserId}",
            "and contact_id = #{contactId} limit 1"})
    WeworkContactRelation get(@Param("corpId") String corpId, @Param("weworkUserId") String weworkUserId,
                              @Param("contactId") String contactId);

    /**
     * Looks up by num alone, without a corp id.
     */
    @Select("select * from wework_contact_relation where num = #{num} limit 1")
    WeworkContactRelation getByNum(@Param("num") String num);

    /**
     * weworkUserId may be either the member's num or the WeChat Work user id, since both are
     * compared. The left joins keep the relation when the contact or member row is missing and
     * leave those columns null.
     */
    @Select({"select r.wework_user_id, r.contact_id, c.name, r.description, r.remark_mobiles, c.customer_num, r.add_time",
            "from wework_contact_relation r left join wework_contact c on c.corp_id = r.corp_id and c.contact_id = r.contact_id",
            "left join wework_user u on u.wework_user_id = r.wework_user_id and u.corp_id = r.corp_id",
            "where r.corp_id = #{corpId} and r.contact_id = #{contactId} and (u.num = #{weworkUserId} or r.wework_user_id = #{weworkUserId})",
            "limit 1"})
    ContactRelationDetailDto queryDetail(@Param("corpId") String corpId, @Param("weworkUserId") String weworkUserId,
                                         @Param("contactId") String contactId);

    /**
     * A null or empty weworkUserIds list drops the member filter, and a null or blank name drops
     * the name filter. With both absent, every live relation of the corp is listed; the name
     * matches as a substring.
     */
    @Select({"<script>select r.wework_user_id, r.contact_id from wework_contact_relation r",
            "left join wework_contact c on c.corp_id = r.corp_id and c.contact_id = r.contact_id",
            "where r.corp_id = #{corpId} and r.is_deleted = 0",
            "<if test=\"p.weworkUserIds != null and p.weworkUserIds.size() > 0\"> and r.wework_user_id in (null<foreach collection=\"p.weworkUserIds\" item=\"i\">, #{i}</foreach>)</if>",
            "<if test=\"p.name != null and p.name != ''\"> and c.name like concat('%', #{p.name}, '%')</if></script>"})
    List<WeworkUserContactDto> queryUserContacts(@Param("corpId") String corpId, @Param("p") ContactRelationListParams params);
}
