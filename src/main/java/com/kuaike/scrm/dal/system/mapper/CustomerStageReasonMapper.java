/*
 * Lists the stage-change reasons of a business.
 */
package com.kuaike.scrm.dal.system.mapper;

import com.kuaike.scrm.dal.system.entity.CustomerStageReason;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface CustomerStageReasonMapper extends Mapper<CustomerStageReason> {

    /**
     * Both bizId and corpId must match, and rows come back in no set order.
     */
    @Select("select * from customer_stage_reason where biz_id = #{bizId} and corp_id = #{corpId}")
    List<CustomerStageReason> queryReasonList(@Param("bizId") Long bizId, @Param("corpId") String corpId);
}
