/*
 * Queries official_account, where auth_status = 1 marks an authorised account. QUERY_WHERE filters
 * by the fields of an AccountQueryParam, and USER_WHERE keeps the accounts a staff user operates.
 * Each paged list has a count built on the same fragment, so totals agree with the pages. Paging
 * uses offset and pageSize from a PageDto and is skipped when the PageDto is null. Single-key
 * lookups return null when no row matches.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.official.base.dto.AccountQueryParam;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMapper extends Mapper<OfficialAccount> {

    /**
     * 已授权公众号的筛选条件, 空条件不参与
     */
    String QUERY_WHERE = "<where> auth_status = 1"
            + "<if test=\"param.appId != null and param.appId != ''\"> and app_id = #{param.appId}</if>"
            + "<if test=\"param.appIds != null and param.appIds.size > 0\"> and app_id in "
            + "<foreach collection=\"param.appIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></if>"
            + "<if test=\"param.query != null and param.query != ''\"> and nick_name like concat('%', #{param.query}, '%')</if>"
            + "</where>";

    /**
     * Expects userId and, optionally, bizId and userIdentity as top-level parameters, with a as
     * the alias of official_account. Using exists rather than a join lets an account with several
     * operator rows for the user appear only once.
     */
    String USER_WHERE = " where a.auth_status = 1"
            + "<if test=\"bizId != null\"> and a.biz_id = #{bizId}</if>"
            + " and exists (select 1 from official_account_operator o where o.app_id = a.app_id and o.user_id = #{userId}"
            + "<if test=\"userIdentity != null\"> and o.user_identity = #{userIdentity}</if>)";

    /** By the account's original id (gh_...), which WeChat events carry as ToUserName. */
    @Select("select * from official_account where user_name = #{userName} limit 1")
    OfficialAccount getByUserName(@Param("userName") String userName);

    /**
     * limit 1 without ordering, so if several rows share the appId, the database picks which one
     * is returned.
     */
    @Select("select * from official_account where app_id = #{appId} limit 1")
    OfficialAccount getByAppId(@Param("appId") String appId);

    /**
     * Not filtered by auth_status, and expects a non-empty appIds collection.
     */
    @Select("<script>select * from official_account where app_id in "
            + "<foreach collection=\"appIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<OfficialAccount> getByAppIds(@Param("appIds") Collection<String> appIds);

    /**
     * Sorts by auth_time descending unless descendOrderByBindTime is set to something other than
     * 1. For example, null or 1 gives desc and 0 gives asc. id breaks ties so pages stay stable.
     */
    @Select("<script>select * from official_account" + QUERY_WHERE
            + " order by auth_time <if test=\"param.descendOrderByBindTime != null and param.descendOrderByBindTime != 1\">asc</if>"
            + "<if test=\"param.descendOrderByBindTime == null or param.descendOrderByBindTime == 1\">desc</if>, id"
            + "<if test=\"param.pageDto != null\"> limit #{param.pageDto.offset}, #{param.pageDto.pageSize}</if></script>")
    List<OfficialAccount> queryList(@Param("param") AccountQueryParam param);

    /**
     * Uses the same QUERY_WHERE as queryList but ignores pageDto, which gives the total for
     * paging.
     */
    @Select("<script>select count(*) from official_account" + QUERY_WHERE + "</script>")
    Long count(@Param("param") AccountQueryParam param);

    /**
     * Newest authorisation first, with id as the tie-break; paged only when pageDto is given.
     */
    @Select("<script>select a.* from official_account a" + USER_WHERE + " order by a.auth_time desc, a.id"
            + "<if test=\"pageDto != null\"> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>")
    List<OfficialAccount> queryOfficialAccountByUserId(@Param("userId") Long userId, @Param("userIdentity") Integer userIdentity,
                                                       @Param("bizId") Long bizId, @Param("pageDto") PageDto pageDto);

    /**
     * Total for queryOfficialAccountByUserId under the same filters.
     */
    @Select("<script>select count(*) from official_account a" + USER_WHERE + "</script>")
    int countOfficialAccountByUserId(@Param("userId") Long userId, @Param("userIdentity") Integer userIdentity,
                                     @Param("bizId") Long bizId);

    /**
     * Returns every authorised account at once, unpaged.
     */
    @Select("select * from official_account where auth_status = 1")
    List<OfficialAccount> queryAuthedAccount();

    /**
     * Runs the same query as getByUserName.
     */
    @Select("select * from official_account where user_name = #{userName} limit 1")
    OfficialAccount queryByUserName(@Param("userName") String userName);

    /**
     * The business's most recently authorised account, with id desc deciding between equal
     * auth_time values. Returns null when none is authorised.
     */
    @Select("select * from official_account where biz_id = #{bizId} and auth_status = 1 order by auth_time desc, id desc limit 1")
    OfficialAccount queryLatestByBizId(@Param("bizId") Long bizId);

    /**
     * Keeps only those of the given appIds that belong to bizId and are authorised. Expects a
     * non-empty appIds collection.
     */
    @Select("<script>select * from official_account where biz_id = #{bizId} and auth_status = 1 and app_id in "
            + "<foreach collection=\"appIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<OfficialAccount> selectAuthedByBizIdAndAppIds(@Param("bizId") Long bizId, @Param("appIds") Collection<String> appIds);
    /** The app ids of the business's accounts that are authorised. */
    @Select("select app_id from official_account where biz_id = #{bizId} and auth_status = 1 order by id")
    List<String> queryAppIdsByBizId(@Param("bizId") Long bizId);

    /**
     * The authorised service accounts (service_type 2) of these organisation nodes.
     */
    @Select("<script>select * from official_account where biz_id = #{bizId} and service_type = 2 and auth_status = 1"
            + " and node_id in<foreach collection=\"nodeIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></script>")
    List<OfficialAccount> queryServiceAccountByOrgs(@Param("bizId") Long bizId, @Param("nodeIds") Collection<Long> nodeIds);
}
