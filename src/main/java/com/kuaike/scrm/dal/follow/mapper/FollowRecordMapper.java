/*
 * Mapper for follow_record adding paged reads of a corp's records, either all of them or only
 * those from a given record id onward, plus the row count that goes with the second.
 */
package com.kuaike.scrm.dal.follow.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.follow.entity.FollowRecord;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface FollowRecordMapper extends Mapper<FollowRecord> {

    @Select("select * from follow_record where corp_id = #{corpId} order by id limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<FollowRecord> queryAllRecord(@Param("corpId") String corpId, @Param("pageDto") PageDto pageDto);

    /**
     * Uses the same filter as queryAllRecordByRecordId, so the count matches the rows its pages
     * walk; id >= recordId includes the record with that id itself.
     */
    @Select("select count(*) from follow_record where corp_id = #{corpId} and id >= #{recordId}")
    int queryAllRecordByRecordIdCount(@Param("corpId") String corpId, @Param("recordId") Long recordId);

    /**
     * With pageDto offset 0 and pageSize 20, returns the 20 smallest ids at or above recordId; the
     * next page uses offset 20.
     */
    @Select("select * from follow_record where corp_id = #{corpId} and id >= #{recordId} order by id "
            + "limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<FollowRecord> queryAllRecordByRecordId(@Param("corpId") String corpId, @Param("recordId") Long recordId,
                                                @Param("pageDto") PageDto pageDto);
}
