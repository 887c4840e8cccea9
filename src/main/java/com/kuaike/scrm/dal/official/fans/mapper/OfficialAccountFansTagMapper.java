/*
 * Reads, adds and removes fan-to-tag links. APP_FANS_TAG joins the link rows to fans through
 * unique_id, so the tag queries can restrict by account. queryAppPostTagIds reshapes the distinct
 * appId and tagId rows into a map, and the other methods work on one fan or a list of fans by
 * uniqueId.
 */
package com.kuaike.scrm.dal.official.fans.mapper;

import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFansTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountFansTagMapper extends Mapper<OfficialAccountFansTag> {

    /**
     * The join keeps only links whose fan row exists on one of the given accounts; appIds must
     * hold at least one id.
     */
    String APP_FANS_TAG = " from official_account_fans_tag t join official_account_fans f on f.unique_id = t.official_account_fans_id"
            + " where f.app_id in <foreach collection=\"appIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach>";

    /**
     * 各公众号粉丝上打过的标签: 每行 appId, tagId
     */
    @Select("<script>select distinct f.app_id as appId, t.official_account_tag_id as tagId" + APP_FANS_TAG + "</script>")
    List<Map<String, String>> selectAppPostTagRows(@Param("appIds") Collection<String> appIds);

    /**
     * appId -> 该公众号粉丝上打过的标签id
     */
    default Map<String, List<String>> queryAppPostTagIds(Collection<String> appIds) {
        // Each list holds a tag id at most once per account, because the query selects distinct
        // pairs; accounts whose fans carry no tags are missing from the map.
        Map<String, List<String>> result = new HashMap<>();
        selectAppPostTagRows(appIds).forEach(row -> result.computeIfAbsent(row.get("appId"), k -> new ArrayList<>()).add(row.get("tagId")));
        return result;
    }

    /**
     * Tag ids used on any of the accounts, each listed once across all of them.
     */
    @Select("<script>select distinct t.official_account_tag_id" + APP_FANS_TAG + "</script>")
    List<String> queryDistinctAppPostTagIds(@Param("appIds") Collection<String> appIds);

    /**
     * All links of one fan by its uniqueId, in insertion order by id.
     */
    @Select("select * from official_account_fans_tag where official_account_fans_id = #{fansId} order by id")
    List<OfficialAccountFansTag> queryTagByTypeAndFansId(@Param("fansId") String fansId);

    /**
     * Links of several fans, in one list ordered by id; callers group by officialAccountFansId
     * themselves.
     */
    @Select("<script>select * from official_account_fans_tag where official_account_fans_id in "
            + "<foreach collection=\"fansIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach> order by id</script>")
    List<OfficialAccountFansTag> queryTagsByFansIds(@Param("fansIds") Collection<String> fansIds);

    /**
     * A single multi-row insert; create_time comes from the database clock, and ids are assigned
     * by the table.
     */
    @Insert("<script>insert into official_account_fans_tag (biz_id, corp_id, official_account_fans_id, official_account_tag_id, creator_id, create_time)"
            + " values <foreach collection=\"list\" item=\"t\" separator=\",\">(#{t.bizId}, #{t.corpId}, #{t.officialAccountFansId},"
            + " #{t.officialAccountTagId}, #{t.creatorId}, now())</foreach></script>")
    int saveAll(@Param("list") List<OfficialAccountFansTag> list);

    /**
     * Removes only the listed tags from one fan; its other links stay.
     */
    @Delete("<script>delete from official_account_fans_tag where official_account_fans_id = #{fansId} and official_account_tag_id in "
            + "<foreach collection=\"tagIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    int delByFansIdAndTagIds(@Param("fansId") String fansId, @Param("tagIds") Collection<String> tagIds);
}
