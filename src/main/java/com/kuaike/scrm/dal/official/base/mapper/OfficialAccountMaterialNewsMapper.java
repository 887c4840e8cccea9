/*
 * Manages official_account_material_news rows, each the article at position num of an
 * official_account_material row it points to through official_account_material_id.
 * queryUrlByMidAndNum follows that link from the material's material_id and takes the newest row
 * by id. querySyncMatAppList also joins official_material, matching its pid to material_id and its
 * num to the article's num. For example, an official_material row with pid 7 and num 2 pairs with
 * article 2 of each account material row whose material_id is 7.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.material.dto.OfficialSyncNewsInfoDto;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMaterialNews;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMaterialNewsMapper extends Mapper<OfficialAccountMaterialNews> {

    /**
     * Ordered by num, so the articles come back in position order.
     */
    @Select("select * from official_account_material_news where official_account_material_id = #{id} order by num")
    List<OfficialAccountMaterialNews> getByOfficialMaterialId(@Param("id") Long id);

    /**
     * Returns the number of deleted rows and expects a non-empty ids collection.
     */
    @Delete("<script>delete from official_account_material_news where id in"
            + "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></script>")
    int delByIds(@Param("ids") Collection<Long> ids);

    /**
     * Runs one multi-row insert with create_time set by the database clock and every other column
     * taken from each element. The list must be non-empty.
     */
    @Insert("<script>insert into official_account_material_news (biz_id, corp_id, official_account_material_id, num, url, create_time)"
            + " values <foreach collection=\"list\" item=\"n\" separator=\",\">(#{n.bizId}, #{n.corpId},"
            + " #{n.officialAccountMaterialId}, #{n.num}, #{n.url}, now())</foreach></script>")
    int batchInsert(@Param("list") List<OfficialAccountMaterialNews> list);

    /**
     * Sub-article num of news material mId as published on the account.
     */
    @Select("select n.* from official_account_material_news n join official_account_material a on a.id = n.official_account_material_id"
            + " where a.material_id = #{mId} and a.app_id = #{appId} and n.num = #{num} order by n.id desc limit 1")
    OfficialAccountMaterialNews queryUrlByMidAndNum(@Param("mId") Long mId, @Param("num") Integer num, @Param("appId") String appId);

    /**
     * Which of these accounts hold a synced copy of these articles: the article, the account and
     * the synced article's row.
     */
    @Select("<script>select m.id as mat_id, a.app_id, n.id from official_material m"
            + " join official_account_material a on a.material_id = m.pid"
            + " join official_account_material_news n on n.official_account_material_id = a.id and n.num = m.num"
            + " where a.app_id in<foreach collection=\"appIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>"
            + " and m.id in<foreach collection=\"matIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></script>")
    List<OfficialSyncNewsInfoDto> querySyncMatAppList(@Param("appIds") List<String> appIds, @Param("matIds") List<Long> matIds);
}
