/*
 * Reads the mobiles members recorded for contacts of a corp, either for a list of contacts or for
 * a page of contacts.
 */
package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.wework.entity.WeworkContactMobile;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkContactMobileMapper extends Mapper<WeworkContactMobile> {

    /**
     * The leading '' keeps the list valid when it is empty.
     */
    @Select("<script>select * from wework_contact_mobile where corp_id = #{corpId} and contact_id in ("
            + "''<foreach collection='contactIds' item='it'>, #{it}</foreach>)</script>")
    List<WeworkContactMobile> queryByCorpIdAndContactIds(@Param("corpId") String corpId, @Param("contactIds") List<String> contactIds);

    /**
     * Counts contacts rather than rows, so it gives the total for the pages of
     * selectContactsByCorpId.
     */
    @Select("select count(distinct contact_id) from wework_contact_mobile where corp_id = #{corpId}")
    Integer selectContactCountByCorpId(@Param("corpId") String corpId);

    /**
     * Contacts come in order of their first mobile row: a contact with rows 3 and 9 sorts by 3,
     * ahead of one whose rows start at 5.
     */
    @Select("select contact_id from wework_contact_mobile where corp_id = #{corpId} group by contact_id "
            + "order by min(id) limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<String> selectContactsByCorpId(@Param("corpId") String corpId, @Param("pageDto") PageDto pageDto);

    @Select("<script>select * from wework_contact_mobile where corp_id = #{corpId} and contact_id in ("
            + "''<foreach collection='contactIds' item='it'>, #{it}</foreach>) order by id</script>")
    List<WeworkContactMobile> queryByCorpIdAndContactIdList(@Param("corpId") String corpId, @Param("contactIds") List<String> contactIds);
}
