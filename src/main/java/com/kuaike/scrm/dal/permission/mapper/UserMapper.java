/*
 * Reads system users in several ways: ids and numbers from each other, user rows by ids or by a
 * name/mobile search, ids under organization nodes, and the admins of a user's business. The
 * id-list queries start with in (null, so an empty collection matches nothing instead of failing.
 */
package com.kuaike.scrm.dal.permission.mapper;

import com.kuaike.scrm.dal.official.base.dto.UserQueryParam;
import com.kuaike.scrm.dal.permission.entity.User;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface UserMapper extends Mapper<User> {

    /**
     * Returns null when the id has no row.
     */
    @Select("select num from user where id = #{id}")
    String getNumById(@Param("id") Long id);

    /**
     * limit 1 returns one id even if num repeats, and null when there is none.
     */
    @Select("select id from user where num = #{num} limit 1")
    Long getIdByNum(@Param("num") String num);

    /**
     * For ids {1, 2} this renders id in (null, 1, 2); the null entry never matches, so only real
     * ids count.
     */
    @Select("<script>select * from user where id in (null"
            + "<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>")
    List<User> getUserInfoByIds(@Param("ids") Collection<Long> ids);

    /**
     * 按id, 或按姓名、手机号包含关键字
     */
    @Select("<script>select * from user<where>"
            + "<if test=\"param.ids != null and param.ids.size > 0\"> and id in "
            + "<foreach collection=\"param.ids\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></if>"
            + "<if test=\"param.query != null and param.query != ''\"> and (name like concat('%', #{param.query}, '%')"
            + " or mobile like concat('%', #{param.query}, '%'))</if></where> order by id</script>")
    List<User> queryList(@Param("param") UserQueryParam param);

    @Select("select * from user where wework_user_id = #{weworkUserId} and corp_id = #{corpId} limit 1")
    User selectUserByWeworkUserIdAndCorpId(@Param("weworkUserId") String weworkUserId, @Param("corpId") String corpId);

    /**
     * Returns ids of users whose own node_id is in the list; users of child nodes are not
     * included.
     */
    @Select({"<script>select id from user where node_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<Long> queryIdsByNodeIds(@Param("ids") Collection<Long> nodeIds);

    /** The user and the admins of the user's business. */
    @Select("select a.id from user u join user a on a.biz_id = u.biz_id and (a.is_admin = 1 or a.id = u.id) where u.id = #{userId}")
    List<Long> queryAdminIdsOfUserBiz(@Param("userId") Long userId);
}
