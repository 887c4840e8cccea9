package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.WeworkUser;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkUserMapper extends Mapper<WeworkUser> {

    /** The members of the corp with these numbers. */
    @Select({"<script>select * from wework_user where corp_id = #{corpId} and num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<WeworkUser> queryWeworkUsersByDigitId(@Param("corpId") String corpId, @Param("nums") List<String> nums);

    @Select("select wework_digit_id from wework_user where num = #{num} limit 1")
    String queryWeworkDigitIdByNum(@Param("num") String num);
}
