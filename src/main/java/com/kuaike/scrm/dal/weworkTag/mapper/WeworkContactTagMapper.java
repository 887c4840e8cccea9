/*
 * Reads customer tag rows through tk.mybatis's generic CRUD, plus one query for a corp's tags on a
 * batch of contacts.
 */
package com.kuaike.scrm.dal.weworkTag.mapper;

import com.kuaike.scrm.dal.weworkTag.entity.WeworkContactTag;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkContactTagMapper extends Mapper<WeworkContactTag> {

    /**
     * The leading '' is placed before the loop and each element is appended after a comma, so the
     * IN list stays valid SQL even for an empty contactIds; rows come back ordered by id.
     */
    @Select("<script>select * from wework_contact_tag where corp_id = #{corpId} and contact_id in ("
            + "''<foreach collection='contactIds' item='it'>, #{it}</foreach>) order by id</script>")
    List<WeworkContactTag> queryByCorpIdAndContactIds(@Param("corpId") String corpId, @Param("contactIds") List<String> contactIds);
}
