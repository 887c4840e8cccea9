/*
 * Reads black_reason rows through a tk.mybatis Mapper, either by a set of ids or as the ids of
 * reasons that contain some text; both results are ordered by id.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.BlackReason;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface BlackReasonMapper extends Mapper<BlackReason> {

    /**
     * Expects a non-empty ids collection, because the foreach emits one placeholder per id inside
     * in (...).
     */
    @Select("<script>select * from black_reason where id in "
            + "<foreach collection=\"ids\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach> order by id</script>")
    List<BlackReason> getByIds(@Param("ids") Collection<Long> ids);

    /**
     * Substring match: reason "spam" matches every row whose reason contains spam. A % or _ in the
     * input also acts as a wildcard.
     */
    @Select("select id from black_reason where reason like concat('%', #{reason}, '%') order by id")
    List<Long> getIdsWithReasonLike(@Param("reason") String reason);
}
