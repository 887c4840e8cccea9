package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.WeworkUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkUserMapper extends Mapper<WeworkUser> {

    @Select("<script>select * from wework_user where corp_id = #{corpId} and wework_user_id in ("
            + "''<foreach collection='weworkUserIds' item='it'>, #{it}</foreach>)</script>")
    List<WeworkUser> queryByWeworkUserIds(@Param("corpId") String corpId, @Param("weworkUserIds") Collection<String> weworkUserIds);

    /** Wework user id to the employee's number. */
    default Map<String, String> selectWeworkUserIdAndNumByWeworkUserIds(String corpId, Collection<String> weworkUserIds) {
        Map<String, String> map = new HashMap<>();
        queryByWeworkUserIds(corpId, weworkUserIds).forEach(it -> map.put(it.getWeworkUserId(), it.getNum()));
        return map;
    }

    @Select("select * from wework_user where num = #{num} limit 1")
    WeworkUser queryWeworkUserByNum(@Param("num") String num);

    @Select("<script>select * from wework_user where num in ("
            + "''<foreach collection='nums' item='it'>, #{it}</foreach>)</script>")
    List<WeworkUser> queryInfoListByNums(@Param("nums") List<String> nums);

    /** The members of the corp with these numbers. */
    @Select({"<script>select * from wework_user where corp_id = #{corpId} and num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<WeworkUser> queryWeworkUsersByDigitId(@Param("corpId") String corpId, @Param("nums") List<String> nums);

    @Select("select wework_digit_id from wework_user where num = #{num} limit 1")
    String queryWeworkDigitIdByNum(@Param("num") String num);

    @Select("select * from wework_user where corp_id = #{corpId} and wework_user_id = #{weworkUserId} limit 1")
    WeworkUser queryWeworkUserInfo(@Param("corpId") String corpId, @Param("weworkUserId") String weworkUserId);
}
