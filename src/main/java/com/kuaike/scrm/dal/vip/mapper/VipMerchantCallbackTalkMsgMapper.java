package com.kuaike.scrm.dal.vip.mapper;

import java.util.Date;
import org.apache.ibatis.annotations.Param;

/**
 * The messages passed on to the merchants' callbacks (vip_merchant_callback_talk_msg), with their report status.
 */
public interface VipMerchantCallbackTalkMsgMapper {

    @org.apache.ibatis.annotations.Delete("delete from vip_merchant_callback_talk_msg where create_time < #{before} and status = #{status}")
    int clearMsgRecord(@Param("before") Date before, @Param("status") Integer status);
}
