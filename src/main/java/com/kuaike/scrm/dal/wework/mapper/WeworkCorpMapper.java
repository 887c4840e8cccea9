package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.WeworkCorp;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import tk.mybatis.mapper.common.Mapper;

/**
 * The WeChat Work corps (wework_corp).
 */
public interface WeworkCorpMapper extends Mapper<WeworkCorp> {

    @Select("select * from wework_corp where corp_id = #{corpId} limit 1")
    WeworkCorp getByCorpId(@Param("corpId") String corpId);
}
