/*
 * Queries fission activities in official_acti. A filtered, paged list and its count share one
 * dynamic WHERE fragment, so both see the same rows. The other methods fetch by id, by name within
 * one account, or by an id list. Dynamic queries are wrapped in script tags so that MyBatis
 * evaluates their if and foreach elements.
 */
package com.kuaike.scrm.dal.official.fission.mapper;

import com.kuaike.scrm.dal.official.fission.dto.ActivityQueryParam;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActi;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialActiMapper extends Mapper<OfficialActi> {

    /**
     * status is compared with the status derived at param.now, as ActivityStatus.getStatus does
     */
    String QUERY_WHERE = "<where> is_del = 0"
            + "<if test=\"param.bizId != null\"> and biz_id = #{param.bizId}</if>"
            + "<if test=\"param.name != null and param.name != ''\"> and name like concat('%', #{param.name}, '%')</if>"
            + "<if test=\"param.appId != null and param.appId != ''\"> and app_id = #{param.appId}</if>"
            + "<if test=\"param.appIds != null and param.appIds.size() > 0\"> and app_id in <foreach collection=\"param.appIds\""
            + " item=\"a\" open=\"(\" separator=\",\" close=\")\">#{a}</foreach></if>"
            + "<if test=\"param.appName != null and param.appName != ''\"> and app_id in (select app_id from official_account"
            + " where nick_name like concat('%', #{param.appName}, '%'))</if>"
            + "<if test=\"param.template != null and param.template != ''\"> and template = #{param.template}</if>"
            + "<if test=\"param.beginTime != null\"> and end_time &gt;= #{param.beginTime}</if>"
            + "<if test=\"param.endTime != null\"> and begin_time &lt;= #{param.endTime}</if>"
            + "<if test=\"param.excludeId != null\"> and id != #{param.excludeId}</if>"
            + "<if test=\"param.status != null\"> and (case when status in (0, 4) then status"
            + " when #{param.now} &lt; begin_time then 1 when #{param.now} &gt; end_time then 3 else 2 end) = #{param.status}</if>"
            + "</where>";

    /**
     * Returns null for a deleted id as well as for an unknown one.
     */
    @Select("select * from official_acti where id = #{id} and is_del = 0")
    OfficialActi getById(@Param("id") Long id);

    /**
     * Newest id first, paged with limit offset, pageSize only when pageDto is set. With beginTime
     * and endTime both given, the shared filter keeps activities that overlap the window: end_time
     * >= beginTime and begin_time <= endTime.
     */
    @Select("<script>select * from official_acti" + QUERY_WHERE + " order by id desc"
            + "<if test=\"param.pageDto != null\"> limit #{param.pageDto.offset}, #{param.pageDto.pageSize}</if></script>")
    List<OfficialActi> queryList(@Param("param") ActivityQueryParam param);

    /**
     * Uses the same QUERY_WHERE, so the total matches the unpaged queryList. When status is given,
     * each row's stored status 1 with now before begin_time yields 1, now after end_time yields 3,
     * and otherwise 2, while stored 0 or 4 stays as is. If param.now is null, both comparisons are
     * unknown and every row not in 0 or 4 counts as 2.
     */
    @Select("<script>select count(*) from official_acti" + QUERY_WHERE + "</script>")
    Integer countList(@Param("param") ActivityQueryParam param);

    /** The account's activities, newest first; name (when given) as a part of theirs. */
    @Select("<script>select * from official_acti where is_del = 0 and app_id = #{appId}"
            + "<if test=\"name != null and name != ''\"> and name like concat('%', #{name}, '%')</if> order by id desc</script>")
    List<OfficialActi> queryListByName(@Param("name") String name, @Param("appId") String appId);

    /**
     * No is_del test, so deleted activities are returned too; ids must be non-empty for the in
     * list to render.
     */
    @Select("<script>select * from official_acti where id in "
            + "<foreach collection='ids' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    List<OfficialActi> queryByIds(@Param("ids") List<Long> ids);
}
