/*
 * Reads and writes official_account_fans rows: list and blacklist pages, keyword search, lookups
 * by uniqueId or by appId plus openId, and audience queries that count or page subscribed fans per
 * account. The dynamic SQL is built from shared string fragments that use the table alias f and
 * bind by the parameter names they mention, so a method using a fragment must declare those @Param
 * names. Default methods run one annotated query and reshape its rows with groupOpenIds or
 * countByApp into maps keyed by appId. All paged queries except accountFansPage drop the limit
 * when pageDto is null.
 */
package com.kuaike.scrm.dal.official.fans.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.official.base.dto.AppIdOpenIdDto;
import com.kuaike.scrm.dal.official.fans.dto.AccountFansQueryParam;
import com.kuaike.scrm.dal.official.fans.dto.BlacklistQueryParam;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountFansMapper extends Mapper<OfficialAccountFans> {

    /**
     * Binds a parameter named appIds, which must hold at least one id, since an empty foreach
     * renders "in ()".
     */
    String IN_APP_IDS = " f.app_id in <foreach collection=\"appIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach>";

    /**
     * offset and pageSize come from pageDto, and with a null pageDto the query returns every row.
     */
    String PAGE = "<if test=\"pageDto != null\"> limit #{pageDto.offset}, #{pageDto.pageSize}</if>";

    /**
     * 粉丝列表的条件
     */
    String LIST_WHERE = " where f.app_id in <foreach collection=\"param.appIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach>"
            + "<if test=\"param.showBlackList != null and !param.showBlackList\"> and f.is_in_blacklist = 0</if>"
            + "<if test=\"param.tagIds != null and param.tagIds.size > 0\"> and exists (select 1 from official_account_fans_tag t"
            + " where t.official_account_fans_id = f.unique_id and t.official_account_tag_id in "
            + "<foreach collection=\"param.tagIds\" item=\"tagId\" open=\"(\" separator=\",\" close=\")\">#{tagId}</foreach>)</if>";

    /**
     * 黑名单的条件: 拉黑原因匹配任一即可
     */
    String BLACKLIST_WHERE = " where f.is_in_blacklist = 1 and f.app_id in "
            + "<foreach collection=\"param.appIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach>"
            + "<if test=\"param.openId != null and param.openId != ''\"> and f.open_id = #{param.openId}</if>"
            + "<if test=\"param.nickname != null and param.nickname != ''\"> and f.nickname like concat('%', #{param.nickname}, '%')</if>"
            + "<if test=\"param.banReasonIdStrs != null and param.banReasonIdStrs.size > 0\"> and "
            + "<foreach collection=\"param.banReasonIdStrs\" item=\"s\" open=\"(\" separator=\" or \" close=\")\">"
            + "f.black_reason_ids like concat('%', #{s}, '%')</foreach></if>";

    /**
     * The two if tests are complements, so exactly one of asc or desc is emitted, and null sorts
     * newest bans first. The trailing f.id ascending orders rows with the same ban_time, null
     * times included, so consecutive pages neither repeat nor skip rows. The fragment also carries
     * the limit, which is why countBlacklist leaves it out.
     */
    String BLACKLIST_ORDER = " order by f.ban_time <if test=\"param.banTimeAsc != null and param.banTimeAsc\">asc</if>"
            + "<if test=\"param.banTimeAsc == null or !param.banTimeAsc\">desc</if>, f.id"
            + "<if test=\"param.pageDto != null\"> limit #{param.pageDto.offset}, #{param.pageDto.pageSize}</if>";

    /**
     * 昵称或备注名包含关键字
     */
    String SEARCH_WHERE = " where" + IN_APP_IDS
            + " and (f.nickname like concat('%', #{query}, '%') or f.note_name like concat('%', #{query}, '%'))";

    /**
     * 群发对象: 已关注的粉丝
     */
    String SUBSCRIBED_IN_APPS = " from official_account_fans f where f.subscribe = 1 and" + IN_APP_IDS;

    /**
     * 带有任一标签、地区(省或市)在列表中、性别相符; 空条件不参与
     */
    String TAG_AREA_SEX = "(<if test=\"tagIds != null and tagIds.size > 0\">exists (select 1 from official_account_fans_tag t"
            + " where t.official_account_fans_id = f.unique_id and t.official_account_tag_id in "
            + "<foreach collection=\"tagIds\" item=\"tagId\" open=\"(\" separator=\",\" close=\")\">#{tagId}</foreach>) and </if>"
            + "<if test=\"areaNames != null and areaNames.size > 0\">(ifnull(f.province, '') in "
            + "<foreach collection=\"areaNames\" item=\"area\" open=\"(\" separator=\",\" close=\")\">#{area}</foreach> or ifnull(f.city, '') in "
            + "<foreach collection=\"areaNames\" item=\"area\" open=\"(\" separator=\",\" close=\")\">#{area}</foreach>) and </if>"
            + "<if test=\"sex != null\">ifnull(f.sex, 0) = #{sex} and </if>1 = 1)";

    /**
     * The aliases appId and cnt are the exact keys countByApp reads; renaming either makes that
     * lookup return null.
     */
    String COUNT_BY_APP = "select f.app_id as appId, count(*) as cnt";

    /**
     * Only these two columns are filled, as groupOpenIds needs nothing else; other entity fields
     * come back null.
     */
    String OPEN_IDS_BY_APP = "select f.app_id, f.open_id";

    /**
     * Ordering by app then id keeps paging deterministic across calls; with pageSize 500, offset
     * 500 takes rows 501 to 1000 of that order.
     */
    String OPEN_IDS_ORDER = " order by f.app_id, f.id" + PAGE;

    /**
     * LIST_WHERE drops blacklisted fans only when showBlackList is false; null or true keeps them.
     * The tag test is an exists subquery on unique_id, so a fan carrying two of the tags still
     * appears once. Latest subscription comes first, and id descending orders rows with equal
     * times.
     */
    @Select("<script>select f.* from official_account_fans f" + LIST_WHERE
            + " order by f.subscribe_time desc, f.id desc"
            + "<if test=\"param.pageDto != null\"> limit #{param.pageDto.offset}, #{param.pageDto.pageSize}</if></script>")
    List<OfficialAccountFans> queryList(@Param("param") AccountFansQueryParam param);

    /**
     * Same LIST_WHERE without ordering or limit, so the total matches what queryList pages
     * through.
     */
    @Select("<script>select count(*) from official_account_fans f" + LIST_WHERE + "</script>")
    Long count(@Param("param") AccountFansQueryParam param);

    /**
     * BLACKLIST_WHERE keeps only is_in_blacklist = 1. The reason ids are ORed: with
     * banReasonIdStrs [",7,", ",9,"], a fan whose black_reason_ids is ",3,7," matches through
     * ",7,", while ",17," matches neither.
     */
    @Select("<script>select count(*) from official_account_fans f" + BLACKLIST_WHERE + "</script>")
    int countBlacklist(@Param("param") BlacklistQueryParam param);

    /**
     * Full rows of the blacklist, sorted and paged by BLACKLIST_ORDER.
     */
    @Select("<script>select f.* from official_account_fans f" + BLACKLIST_WHERE + BLACKLIST_ORDER + "</script>")
    List<OfficialAccountFans> queryBlacklist(@Param("param") BlacklistQueryParam param);

    /**
     * Same rows and order as queryBlacklist, but only id, unique_id, app_id, open_id and nickname
     * are filled.
     */
    @Select("<script>select f.id, f.unique_id, f.app_id, f.open_id, f.nickname from official_account_fans f"
            + BLACKLIST_WHERE + BLACKLIST_ORDER + "</script>")
    List<OfficialAccountFans> querySimpleBlacklist(@Param("param") BlacklistQueryParam param);

    /**
     * Matches fans whose nickname or note name contains the query, ordered by id and paged by
     * PAGE.
     */
    @Select("<script>select f.* from official_account_fans f" + SEARCH_WHERE + " order by f.id" + PAGE + "</script>")
    List<OfficialAccountFans> search(@Param("appIds") Collection<String> appIds, @Param("userId") Long userId,
                                     @Param("query") String query, @Param("pageDto") PageDto pageDto);

    /**
     * Same condition as search, unpaged, giving its total.
     */
    @Select("<script>select count(*) from official_account_fans f" + SEARCH_WHERE + "</script>")
    int countSearch(@Param("appIds") Collection<String> appIds, @Param("userId") Long userId, @Param("query") String query);

    /**
     * limit 1 returns one row even when several share the uniqueId, or null when none does.
     */
    @Select("select * from official_account_fans where unique_id = #{uniqueId} limit 1")
    OfficialAccountFans selectByUniqueId(@Param("uniqueId") String uniqueId);

    /**
     * Unknown uniqueIds are dropped; row order is not set.
     */
    @Select("<script>select * from official_account_fans where unique_id in "
            + "<foreach collection=\"uniqueIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<OfficialAccountFans> selectByUniqueIds(@Param("uniqueIds") Collection<String> uniqueIds);

    /**
     * 按 uniqueId 更新备注名、备注、手机号中非空的项
     */
    @Update("<script>update official_account_fans <set>"
            + "<if test=\"fans.noteName != null\">note_name = #{fans.noteName},</if>"
            + "<if test=\"fans.remark != null\">remark = #{fans.remark},</if>"
            + "<if test=\"fans.mobile != null\">mobile = #{fans.mobile},</if>"
            + "update_time = now()</set> where unique_id = #{fans.uniqueId}</script>")
    int updateByUniqueId(@Param("fans") OfficialAccountFans fans);

    /**
     * Returns null when the fan is unknown on that account.
     */
    @Select("select * from official_account_fans where app_id = #{appId} and open_id = #{openId} limit 1")
    OfficialAccountFans getFansByAppIdAndOpenId(@Param("appId") String appId, @Param("openId") String openId);

    /**
     * Runs the same query as getFansByAppIdAndOpenId.
     */
    @Select("select * from official_account_fans where app_id = #{appId} and open_id = #{openId} limit 1")
    OfficialAccountFans queryByAppIdOpenId(@Param("appId") String appId, @Param("openId") String openId);

    /**
     * Open ids without a row on the account are dropped.
     */
    @Select("<script>select * from official_account_fans where app_id = #{appId} and open_id in "
            + "<foreach collection=\"openIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<OfficialAccountFans> selectByAppIdOpenIds(@Param("appId") String appId, @Param("openIds") Collection<String> openIds);

    /**
     * Runs the same query as selectByAppIdOpenIds.
     */
    @Select("<script>select * from official_account_fans where app_id = #{appId} and open_id in "
            + "<foreach collection=\"openIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<OfficialAccountFans> selectByAppIdAndOpenIds(@Param("appId") String appId, @Param("openIds") Collection<String> openIds);

    /**
     * Each dto becomes one (app_id and open_id) pair and the pairs are ORed, so [{a, x}, {b, y}]
     * fetches the fan x on a and the fan y on b, but not y on a.
     */
    @Select("<script>select * from official_account_fans where "
            + "<foreach collection=\"list\" item=\"i\" open=\"(\" separator=\" or \" close=\")\">(app_id = #{i.appId} and open_id = #{i.openId})</foreach></script>")
    List<OfficialAccountFans> selectByAppIdsAndOpenIds(@Param("list") List<AppIdOpenIdDto> list);

    /**
     * Only app_id and open_id are filled, for groupOpenIds.
     */
    @Select("<script>select f.app_id, f.open_id from official_account_fans f where f.is_in_blacklist = 1 and" + IN_APP_IDS + "</script>")
    List<OfficialAccountFans> selectBlacklistOpenIds(@Param("appIds") Collection<String> appIds);

    /**
     * appId -> 黑名单中粉丝的 openId
     */
    default Map<String, List<String>> queryAppBlacklist(Collection<String> appIds) {
        // Accounts with no blacklisted fans are missing from the map.
        return groupOpenIds(selectBlacklistOpenIds(appIds));
    }

    /**
     * Only open_id and nickname are filled.
     */
    @Select("<script>select open_id, nickname from official_account_fans where app_id = #{appId} and open_id in "
            + "<foreach collection=\"openIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<OfficialAccountFans> selectNicknames(@Param("appId") String appId, @Param("openIds") Collection<String> openIds);

    /**
     * openId -> 昵称
     */
    default Map<String, String> queryNicknameByAppIdOpenIds(String appId, Collection<String> openIds) {
        // Open ids without a row are missing from the map, and if two rows share an open id, the
        // later one wins.
        Map<String, String> result = new HashMap<>();
        selectNicknames(appId, openIds).forEach(f -> result.put(f.getOpenId(), f.getNickname()));
        return result;
    }

    /**
     * Returns, each once, the given union ids that have at least one subscribed fan row on any
     * account.
     */
    @Select("<script>select distinct union_id from official_account_fans where subscribe = 1 and union_id in "
            + "<foreach collection=\"unionIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<String> querySubscribedUnionIdsByUnionIds(@Param("unionIds") Collection<String> unionIds);

    /**
     * Null when no row matches or the row has no union id.
     */
    @Select("select union_id from official_account_fans where app_id = #{appId} and open_id = #{openId} limit 1")
    String getUnionIdByOpenIdAppIdAndOpenId(@Param("appId") String appId, @Param("openId") String openId);

    /**
     * Returns every open id on the account whose union id is in the list.
     */
    @Select("<script>select open_id from official_account_fans where app_id = #{appId} and union_id in "
            + "<foreach collection=\"unionIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<String> selectOpenIdsByAppIdAndUnionIds(@Param("appId") String appId, @Param("unionIds") Collection<String> unionIds);

    /**
     * Counts only subscribed fans, one row per account that has any.
     */
    @Select("<script>" + COUNT_BY_APP + SUBSCRIBED_IN_APPS + " group by f.app_id</script>")
    List<Map<String, Object>> countAllFansRows(@Param("appIds") Collection<String> appIds);

    /**
     * appId -> 已关注粉丝数
     */
    default Map<String, Integer> countAllFansByAppIds(Collection<String> appIds) {
        // An account without subscribed fans is missing from the map, so a get on it returns null
        // rather than 0.
        return countByApp(countAllFansRows(appIds));
    }

    /**
     * Rows are ordered by OPEN_IDS_ORDER and then paged.
     */
    @Select("<script>" + OPEN_IDS_BY_APP + SUBSCRIBED_IN_APPS + OPEN_IDS_ORDER + "</script>")
    List<OfficialAccountFans> selectAllFansOpenIds(@Param("appIds") Collection<String> appIds, @Param("pageDto") PageDto pageDto);

    /**
     * appId -> 已关注粉丝的 openId, 分页按公众号、粉丝id排序
     */
    default Map<String, List<String>> queryAllFansByAppIds(Collection<String> appIds, PageDto pageDto) {
        // A page cuts across accounts, so one page may hold the tail of one account's list and the
        // head of the next.
        return groupOpenIds(selectAllFansOpenIds(appIds, pageDto));
    }

    /**
     * TAG_AREA_SEX is a parenthesized chain in which each present filter ends with " and ", and
     * the closing 1 = 1 gives the last "and" a right side. With tagIds [t1], sex 2 and no areas,
     * it renders (exists(... in (t1)) and ifnull(f.sex, 0) = 2 and 1 = 1). A fan passes the area
     * test when either its province or its city is in areaNames; with no filters the group is (1 =
     * 1) and every subscribed fan counts.
     */
    @Select("<script>" + COUNT_BY_APP + SUBSCRIBED_IN_APPS + " and " + TAG_AREA_SEX + " group by f.app_id</script>")
    List<Map<String, Object>> countIncludeRows(@Param("appIds") Collection<String> appIds, @Param("tagIds") Collection<String> tagIds,
                                               @Param("areaNames") Collection<String> areaNames, @Param("sex") Integer sex);

    /**
     * appId -> 符合条件(标签任一)的已关注粉丝数
     */
    default Map<String, Integer> countOpenIdsByTagOrInclude(Collection<String> appIds, Collection<String> tagIds,
                                                            Collection<String> areaNames, Integer sex) {
        // Apps with no matching fans are missing from the map.
        return countByApp(countIncludeRows(appIds, tagIds, areaNames, sex));
    }

    /**
     * The same group, negated. ifnull turns a null province, city or sex into '' or 0, so the test
     * is true or false and never unknown; without it, not would leave such fans out of both the
     * include and the exclude results. With every filter empty this is not (1 = 1), and no fan
     * matches.
     */
    @Select("<script>" + COUNT_BY_APP + SUBSCRIBED_IN_APPS + " and not " + TAG_AREA_SEX + " group by f.app_id</script>")
    List<Map<String, Object>> countExcludeRows(@Param("appIds") Collection<String> appIds, @Param("tagIds") Collection<String> tagIds,
                                               @Param("areaNames") Collection<String> areaNames, @Param("sex") Integer sex);

    /**
     * appId -> 不符合条件(标签任一)的已关注粉丝数
     */
    default Map<String, Integer> countOpenIdsByTagOrExclude(Collection<String> appIds, Collection<String> tagIds,
                                                            Collection<String> areaNames, Integer sex) {
        // With non-null filter values, an app's include and exclude counts add up to its
        // countAllFansByAppIds total.
        return countByApp(countExcludeRows(appIds, tagIds, areaNames, sex));
    }

    /**
     * Open ids of subscribed fans that meet TAG_AREA_SEX, in OPEN_IDS_ORDER.
     */
    @Select("<script>" + OPEN_IDS_BY_APP + SUBSCRIBED_IN_APPS + " and " + TAG_AREA_SEX + OPEN_IDS_ORDER + "</script>")
    List<OfficialAccountFans> selectIncludeOpenIds(@Param("appIds") Collection<String> appIds, @Param("tagIds") Collection<String> tagIds,
                                                   @Param("areaNames") Collection<String> areaNames, @Param("sex") Integer sex,
                                                   @Param("pageDto") PageDto pageDto);

    /**
     * Groups one page of matching open ids by account.
     */
    default Map<String, List<String>> queryOpenIdsByTagOrInclude(Collection<String> appIds, Collection<String> tagIds,
                                                                 Collection<String> areaNames, Integer sex, PageDto pageDto) {
        return groupOpenIds(selectIncludeOpenIds(appIds, tagIds, areaNames, sex, pageDto));
    }

    /**
     * Open ids of subscribed fans that fail TAG_AREA_SEX, in OPEN_IDS_ORDER.
     */
    @Select("<script>" + OPEN_IDS_BY_APP + SUBSCRIBED_IN_APPS + " and not " + TAG_AREA_SEX + OPEN_IDS_ORDER + "</script>")
    List<OfficialAccountFans> selectExcludeOpenIds(@Param("appIds") Collection<String> appIds, @Param("tagIds") Collection<String> tagIds,
                                                   @Param("areaNames") Collection<String> areaNames, @Param("sex") Integer sex,
                                                   @Param("pageDto") PageDto pageDto);

    /**
     * Groups one page of non-matching open ids by account.
     */
    default Map<String, List<String>> queryOpenIdsByTagOrExclude(Collection<String> appIds, Collection<String> tagIds,
                                                                 Collection<String> areaNames, Integer sex, PageDto pageDto) {
        return groupOpenIds(selectExcludeOpenIds(appIds, tagIds, areaNames, sex, pageDto));
    }

    /**
     * pageDto must be non-null here, since the limit is not wrapped in an if. All rows of the corp
     * are listed, whatever their subscribe or blacklist state, by ascending id.
     */
    @Select("select * from official_account_fans where corp_id = #{corpId} order by id limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<OfficialAccountFans> accountFansPage(@Param("corpId") String corpId, @Param("pageDto") PageDto pageDto);

    /** Writes back the customer numbers given to the rows. */
    default void batchUpdateCustomer(List<OfficialAccountFans> list) {
        // Issues one update per element, by primary key, writing only non-null fields, so each
        // element needs its id set; an empty list issues nothing.
        list.forEach(this::updateByPrimaryKeySelective);
    }

    /**
     * Keeps row order within each account's list, while the HashMap keeps no order between
     * accounts.
     */
    private static Map<String, List<String>> groupOpenIds(List<OfficialAccountFans> fans) {
        Map<String, List<String>> result = new HashMap<>();
        fans.forEach(f -> result.computeIfAbsent(f.getAppId(), k -> new ArrayList<>()).add(f.getOpenId()));
        return result;
    }

    /**
     * Goes through Number, so any integer type the driver maps count(*) to works.
     */
    private static Map<String, Integer> countByApp(List<Map<String, Object>> rows) {
        Map<String, Integer> result = new HashMap<>();
        rows.forEach(row -> result.put((String) row.get("appId"), ((Number) row.get("cnt")).intValue()));
        return result;
    }
}
