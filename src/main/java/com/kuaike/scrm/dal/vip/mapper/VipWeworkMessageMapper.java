package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * The hosted accounts' chat messages (vip_wework_message), which the messaging layer stores.
 */
public interface VipWeworkMessageMapper {

    @Select({"<script>select * from vip_wework_message where corp_id = #{corpId} and",
            "request_id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    List<WeworkMessage> queryListByRequestIds(@Param("corpId") String corpId, @Param("ids") Collection<String> requestIds);
}
