/*
 * MyBatis mapper for official_material_recycle that repeats the read queries of
 * OfficialMaterialMapper against the recycle table, so removed materials can still be found by id,
 * media id or text. Its batchInsert writes the id column explicitly. A recycled row therefore
 * keeps its material id, and joins on official_account_material.material_id still reach it.
 */
package com.kuaike.scrm.dal.official.material.mapper;

import com.kuaike.scrm.dal.official.material.dto.MaterialQueryParam;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialRecycle;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialMaterialRecycleMapper extends Mapper<OfficialMaterialRecycle> {

    /**
     * Same (a,b,c) expansion as in the main mapper: an empty collection leaves "in" without a
     * list.
     */
    String IDS = "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>";

    /**
     * Joins recycle rows to account media by the kept material id, giving one row per matching
     * media id.
     */
    String MEDIA_IDS = " from official_material_recycle m join official_account_material a on a.material_id = m.id where a.media_id in"
            + "<foreach collection=\"mediaIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>";

    @Select("<script>select * from official_material_recycle where id in" + IDS + "</script>")
    List<OfficialMaterialRecycle> queryListByIds(@Param("ids") Collection<Long> ids);

    /**
     * The materials published under these WeChat media ids, with the media id.
     */
    @Select("<script>select m.*, a.media_id" + MEDIA_IDS + "</script>")
    List<MaterialResultDto> queryByMediaIds(@Param("mediaIds") Collection<String> mediaIds);

    /**
     * The sub-articles of the news published under these media ids.
     */
    @Select("<script>select s.* from official_material_recycle s where s.pid in (select m.id" + MEDIA_IDS + ")</script>")
    List<MaterialResultDto> queryNewsByMediaIds(@Param("mediaIds") Collection<String> mediaIds);

    /**
     * With neither ids nor query set, no where clause is produced and every recycled row is
     * returned.
     */
    @Select("<script>select * from official_material_recycle<where><if test=\"param.ids != null and param.ids.size() > 0\"> id in"
            + "<foreach collection=\"param.ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></if>"
            + "<if test=\"param.query != null and param.query != ''\"> and (title like concat('%', #{param.query}, '%')"
            + " or content like concat('%', #{param.query}, '%'))</if></where></script>")
    List<MaterialResultDto> queryList(@Param("param") MaterialQueryParam param);

    /**
     * Sorted only by num, so sub-articles of different roots interleave.
     */
    @Select("<script>select * from official_material_recycle where pid in" + IDS + " order by num</script>")
    List<MaterialResultDto> queryNewsByIds(@Param("ids") Collection<Long> ids);

    /**
     * Copies createTime and updateTime as given instead of using now(). There is no generated-key
     * option, so the ids in the list are left as they are. The list must hold at least one
     * element.
     */
    @Insert("<script>insert into official_material_recycle (id, biz_id, corp_id, node_id, group_id, pid, num, title, content,"
            + " digest, author, cover, url, platform_type, m_type, creator_id, modifier_id, transcode_url, create_time, update_time)"
            + " values <foreach collection=\"list\" item=\"m\" separator=\",\">(#{m.id}, #{m.bizId}, #{m.corpId}, #{m.nodeId},"
            + " #{m.groupId}, #{m.pid}, #{m.num}, #{m.title}, #{m.content}, #{m.digest}, #{m.author}, #{m.cover}, #{m.url},"
            + " #{m.platformType}, #{m.mType}, #{m.creatorId}, #{m.modifierId}, #{m.transcodeUrl}, #{m.createTime},"
            + " #{m.updateTime})</foreach></script>")
    int batchInsert(@Param("list") List<OfficialMaterialRecycle> list);
}
