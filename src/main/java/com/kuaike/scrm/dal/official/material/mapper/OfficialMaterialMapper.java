package com.kuaike.scrm.dal.official.material.mapper;

import com.kuaike.scrm.dal.official.material.dto.MaterialQueryParam;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import tk.mybatis.mapper.common.Mapper;

public interface OfficialMaterialMapper extends Mapper<OfficialMaterial> {

    String IDS = "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>";

    String MEDIA_IDS = " from official_material m join official_account_material a on a.material_id = m.id where a.media_id in"
            + "<foreach collection=\"mediaIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>";

    @Select("<script>select * from official_material where id in" + IDS + "</script>")
    List<OfficialMaterial> queryListByIds(@Param("ids") Collection<Long> ids);

    /**
     * The materials published under these WeChat media ids, with the media id.
     */
    @Select("<script>select m.*, a.media_id" + MEDIA_IDS + "</script>")
    List<MaterialResultDto> queryByMediaIds(@Param("mediaIds") Collection<String> mediaIds);

    /**
     * The sub-articles of the news published under these media ids.
     */
    @Select("<script>select s.* from official_material s where s.pid in (select m.id" + MEDIA_IDS + ")</script>")
    List<MaterialResultDto> queryNewsByMediaIds(@Param("mediaIds") Collection<String> mediaIds);

    @Select("<script>select * from official_material<where><if test=\"param.ids != null and param.ids.size() > 0\"> id in"
            + "<foreach collection=\"param.ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></if>"
            + "<if test=\"param.query != null and param.query != ''\"> and (title like concat('%', #{param.query}, '%')"
            + " or content like concat('%', #{param.query}, '%'))</if></where></script>")
    List<MaterialResultDto> queryList(@Param("param") MaterialQueryParam param);

    @Select("<script>select * from official_material where pid in" + IDS + " order by num</script>")
    List<MaterialResultDto> queryNewsByIds(@Param("ids") Collection<Long> ids);

    @Select("select * from official_material where id = #{id}")
    OfficialMaterial selectById(@Param("id") Long id);

    /**
     * The sub-articles of a news, in order.
     */
    @Select("select * from official_material where pid = #{id} order by num")
    List<OfficialMaterial> getNewsDetail(@Param("id") Long id);

    @Update("<script>update official_material set node_id = #{nodeId}, group_id = #{groupId}, update_by = #{userId},"
            + " update_time = now() where id in" + IDS + "</script>")
    int moveGroup(@Param("ids") Collection<Long> ids, @Param("nodeId") Long nodeId, @Param("groupId") Long groupId,
                  @Param("userId") Long userId);
}
