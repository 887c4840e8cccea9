package com.kuaike.scrm.dal.permission.mapper;

import java.util.Collection;
import com.kuaike.scrm.dal.permission.entity.User;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface UserMapper extends Mapper<User> {

    @Select({"<script>select * from user where id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    List<User> getUserInfoByIds(@Param("ids") Collection<Long> ids);

    @Select("select id from user where num = #{num} limit 1")
    Long getIdByNum(@Param("num") String num);

    @Select({"<script>select id from user where node_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<Long> queryIdsByNodeIds(@Param("ids") Collection<Long> nodeIds);

    /** The user and the admins of the user's business. */
    @Select("select a.id from user u join user a on a.biz_id = u.biz_id and (a.is_admin = 1 or a.id = u.id) where u.id = #{userId}")
    List<Long> queryAdminIdsOfUserBiz(@Param("userId") Long userId);
}
