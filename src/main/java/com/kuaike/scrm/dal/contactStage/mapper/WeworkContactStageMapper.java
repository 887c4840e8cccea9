/*
 * Reads all stage rows of a corp's listed contacts in one query.
 */
package com.kuaike.scrm.dal.contactStage.mapper;

import com.kuaike.scrm.dal.contactStage.entity.WeworkContactStage;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkContactStageMapper extends Mapper<WeworkContactStage> {

    /**
     * The leading '' keeps the in-list valid when contactIds is empty: ['a', 'b'] renders "in ('',
     * ?, ?)", and an empty list gives "in ('')" instead of an SQL error, which also matches rows
     * with an empty contact_id.
     */
    @Select("<script>select * from wework_contact_stage where corp_id = #{corpId} and contact_id in ("
            + "''<foreach collection='contactIds' item='it'>, #{it}</foreach>)</script>")
    List<WeworkContactStage> queryStageByContactIds(@Param("corpId") String corpId, @Param("contactIds") List<String> contactIds);
}
