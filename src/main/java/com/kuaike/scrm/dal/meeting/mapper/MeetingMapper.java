/*
 * Mapper for meeting adding a read of all of one corp's meetings.
 */
package com.kuaike.scrm.dal.meeting.mapper;

import com.kuaike.scrm.dal.meeting.entity.Meeting;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface MeetingMapper extends Mapper<Meeting> {

    /**
     * Unordered and unpaged; an empty list if the corp has none.
     */
    @Select("select * from meeting where corp_id = #{corpId}")
    List<Meeting> queryMeetingList(@Param("corpId") String corpId);
}
