/*
 * Mapper for meeting_customer_info adding a per-meeting read and loop-based batch insert and
 * update.
 */
package com.kuaike.scrm.dal.meeting.mapper;

import com.kuaike.scrm.dal.meeting.entity.MeetingCustomerInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface MeetingCustomerInfoMapper extends Mapper<MeetingCustomerInfo> {

    @Select("select * from meeting_customer_info where biz_id = #{bizId} and meeting_id = #{meetingId}")
    List<MeetingCustomerInfo> queryCustomerInfosByMeetingId(@Param("bizId") Long bizId, @Param("meetingId") Long meetingId);

    /**
     * One INSERT per element through the selective insert, so null fields are left out of each
     * statement.
     */
    default void batchInsert(List<MeetingCustomerInfo> list) {
        list.forEach(this::insertSelective);
    }

    /**
     * One UPDATE per element by primary key, writing only non-null fields; each element needs its
     * id.
     */
    default void batchUpdate(List<MeetingCustomerInfo> list) {
        list.forEach(this::updateByPrimaryKeySelective);
    }
}
