/*
 * Looks up a business's settings for one pay channel.
 */
package com.kuaike.scrm.dal.payConfig.mapper;

import com.kuaike.scrm.dal.payConfig.entity.PayConfig;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface PayConfigMapper extends Mapper<PayConfig> {

    /**
     * limit 1 returns a single row even if the pair repeats, and the result is null when the
     * business has no settings for that channel.
     */
    @Select("select * from pay_config where biz_id = #{bizId} and pay_type = #{payType} limit 1")
    PayConfig getConfigByBizId(@Param("bizId") Long bizId, @Param("payType") String payType);
}
