/*
 * Mapper for meeting_join_quit_log adding a paged read of a corp's logs and a full read of one
 * meeting's logs.
 */
package com.kuaike.scrm.dal.meeting.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.meeting.entity.MeetingJoinQuitLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface MeetingJoinQuitLogMapper extends Mapper<MeetingJoinQuitLog> {

    /**
     * Offset paging in id order: offset 0 and pageSize 100 read the corp's first 100 rows by id.
     */
    @Select("select * from meeting_join_quit_log where corp_id = #{corpId} order by id limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<MeetingJoinQuitLog> meetingLogPage(@Param("corpId") String corpId, @Param("pageDto") PageDto pageDto);

    /**
     * Unpaged: returns all of the meeting's rows in id order at once, an empty list if none.
     */
    @Select("select * from meeting_join_quit_log where corp_id = #{corpId} and meeting_id = #{meetingId} order by id")
    List<MeetingJoinQuitLog> queryLogListByMeetingId(@Param("corpId") String corpId, @Param("meetingId") Long meetingId);
}
