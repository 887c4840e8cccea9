/*
 * Records hosted accounts' add-friend attempts: rows are inserted one by one, looked up by
 * business and mobile, and later closed by request id. The three result updates match every row of
 * the business with that request id and stamp a time and a message. Success writes success_time;
 * fail and expire both write fail_time.
 */
package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.entity.VipFriendSendRecord;
import java.util.Date;
import java.util.List;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import tk.mybatis.mapper.common.Mapper;

/**
 * The hosted accounts' add-friend attempts (vip_friend_send_record).
 */
public interface VipFriendSendRecordMapper extends Mapper<VipFriendSendRecord> {

    /**
     * Returns the newest attempt first and skips deleted rows.
     */
    @Select("select * from vip_friend_send_record where biz_id = #{bizId} and mobile = #{mobile} and is_deleted = 0 order by id desc")
    List<VipFriendSendRecord> selectByMobile(@Param("bizId") Long bizId, @Param("mobile") String mobile);

    /**
     * Issues one insertSelective per record, so null fields keep column defaults and there is no
     * single multi-row statement.
     */
    default void batchInsert(List<VipFriendSendRecord> records) {
        records.forEach(this::insertSelective);
    }

    /**
     * Returns how many rows matched; 0 means no attempt of this business carries the request id.
     */
    @Update({"update vip_friend_send_record set success_time = #{time}, record_msg = #{msg}, update_time = now()",
            "where biz_id = #{bizId} and request_id = #{requestId}"})
    int updateSuccessByRequestId(@Param("bizId") Long bizId, @Param("requestId") String requestId, @Param("time") Date time,
                                 @Param("msg") String msg);

    @Update({"update vip_friend_send_record set fail_time = #{time}, record_msg = #{msg}, update_time = now()",
            "where biz_id = #{bizId} and request_id = #{requestId}"})
    int updateFailByRequestId(@Param("bizId") Long bizId, @Param("requestId") String requestId, @Param("time") Date time,
                              @Param("msg") String msg);

    /**
     * Writes the same columns as updateFailByRequestId; only the passed message distinguishes an
     * expiry.
     */
    @Update({"update vip_friend_send_record set fail_time = #{time}, record_msg = #{msg}, update_time = now()",
            "where biz_id = #{bizId} and request_id = #{requestId}"})
    int updateExpireByRequestId(@Param("bizId") Long bizId, @Param("requestId") String requestId, @Param("time") Date time,
                                @Param("msg") String msg);
}
