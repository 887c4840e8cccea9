package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.dto.VipUserDto;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAuthorizeAccount;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkAuthorizeAccountMapper extends Mapper<VipWeworkAuthorizeAccount> {

    @Select({"<script>select a.wework_user_num, u.wework_digit_id from vip_wework_authorize_account a",
            "left join wework_user u on u.num = a.wework_user_num",
            "where a.biz_id = #{bizId} and a.is_deleted = 0 and a.wework_user_num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<VipUserDto> batchQueryByWeworkNums(@Param("bizId") Long bizId, @Param("nums") List<String> weworkUserNums);
}
