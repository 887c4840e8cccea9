/*
 * MyBatis mapper for official_material that adds annotation SQL to the generic tk.mybatis CRUD
 * methods. The rows form a tree one level deep: roots have pid 0, and each sub-article points at
 * its root through pid and is ordered by num. Shared SQL fragments (IDS, MEDIA_IDS, LIST_WHERE,
 * NEWS_WHERE) are joined into the annotations at compile time. Each list query and its count
 * therefore filter identically, and the pairs must be changed together.
 */
package com.kuaike.scrm.dal.official.material.mapper;

import com.kuaike.scrm.dal.official.material.dto.MaterialQueryParam;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;

import java.util.Collection;
import java.util.List;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import tk.mybatis.mapper.common.Mapper;

public interface OfficialMaterialMapper extends Mapper<OfficialMaterial> {

    /**
     * Expands the ids collection into (a,b,c). An empty collection leaves "in" with no list, so
     * the queries that use this fragment need at least one id.
     */
    String IDS = "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>";

    /**
     * Starts at "from" and joins each material to official_account_material on material_id. It is
     * used both to select rows with their media_id and as a subquery of root ids. A material
     * published under several of the given media ids yields one row for each.
     */
    String MEDIA_IDS = " from official_material m join official_account_material a on a.material_id = m.id where a.media_id in"
            + "<foreach collection=\"mediaIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>";

    /**
     * Rows come in database order, not in the order of ids; ids with no row are simply absent.
     */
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

    /**
     * When only query is set, the <where> tag drops the leading "and". With neither ids nor query
     * set, there is no filter at all and every row of every business is returned. The query
     * matches as a substring of title or content, and % or _ inside it act as LIKE wildcards.
     */
    @Select("<script>select * from official_material<where><if test=\"param.ids != null and param.ids.size() > 0\"> id in"
            + "<foreach collection=\"param.ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></if>"
            + "<if test=\"param.query != null and param.query != ''\"> and (title like concat('%', #{param.query}, '%')"
            + " or content like concat('%', #{param.query}, '%'))</if></where></script>")
    List<MaterialResultDto> queryList(@Param("param") MaterialQueryParam param);

    /**
     * Sub-articles of several roots come back in one list sorted only by num, so those of
     * different roots interleave. Group them by pid to split them apart.
     */
    @Select("<script>select * from official_material where pid in" + IDS + " order by num</script>")
    List<MaterialResultDto> queryNewsByIds(@Param("ids") Collection<Long> ids);

    /**
     * Null when no row has this id.
     */
    @Select("select * from official_material where id = #{id}")
    OfficialMaterial selectById(@Param("id") Long id);

    /**
     * The sub-articles of a news, in order.
     */
    @Select("select * from official_material where pid = #{id} order by num")
    List<OfficialMaterial> getNewsDetail(@Param("id") Long id);

    /**
     * Moves the given materials to another node and group and returns the number of rows changed.
     * A null nodeId or groupId is written as NULL rather than skipped. Only the listed ids move,
     * so the sub-articles of a moved news keep their old group unless their ids are passed too.
     */
    @Update("<script>update official_material set node_id = #{nodeId}, group_id = #{groupId}, update_by = #{userId},"
            + " update_time = now() where id in" + IDS + "</script>")
    int moveGroup(@Param("ids") Collection<Long> ids, @Param("nodeId") Long nodeId, @Param("groupId") Long groupId,
                  @Param("userId") Long userId);

    /**
     * Filters shared by queryMaterialList and countList, limited to the roots (pid 0) of one
     * business. The platform test keeps a row only if its mask holds every bit of platformType.
     * For example, with platform_type 5 (binary 101), platformType 4 matches because 5 & 4 = 4,
     * while platformType 6 does not because 5 & 6 = 4. formats keeps materials whose url belongs
     * to a file of one of those formats. &amp; is the XML escape the <script> body requires.
     */
    String LIST_WHERE = "<where> pid = 0 and biz_id = #{bizId}"
            + "<if test=\"title != null and title != ''\"> and title like concat('%', #{title}, '%')</if>"
            + "<if test=\"userId != null\"> and creator_id = #{userId}</if>"
            + "<if test=\"nodeId != null\"> and node_id = #{nodeId}</if>"
            + "<if test=\"groupId != null\"> and group_id = #{groupId}</if>"
            + "<if test=\"platformType != null\"> and (platform_type &amp; #{platformType}) = #{platformType}</if>"
            + "<if test=\"mType != null and mType != ''\"> and m_type = #{mType}</if>"
            + "<if test=\"formats != null and formats.size() > 0\"> and url in (select url from official_material_file where file_format in"
            + "<foreach collection=\"formats\" item=\"f\" open=\"(\" separator=\",\" close=\")\">#{f}</foreach>)</if></where>";

    /**
     * The top-level materials of a business matching the filters, newest first, a page of them
     * when pageDto is given.
     */
    @Select("<script>select * from official_material" + LIST_WHERE + " order by id desc"
            + "<if test=\"pageDto != null\"> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>")
    List<OfficialMaterial> queryMaterialList(@Param("title") String title, @Param("userId") Long userId,
            @Param("nodeId") Long nodeId, @Param("groupId") Long groupId, @Param("platformType") Integer platformType,
            @Param("mType") String mType, @Param("formats") List<String> formats, @Param("bizId") Long bizId,
            @Param("pageDto") PageDto pageDto);

    /**
     * Counts the rows that queryMaterialList's filters match, without the limit, to give the total
     * for paging. pageDto is accepted but not used in the SQL.
     */
    @Select("<script>select count(*) from official_material" + LIST_WHERE + "</script>")
    int countList(@Param("title") String title, @Param("userId") Long userId, @Param("nodeId") Long nodeId,
            @Param("groupId") Long groupId, @Param("platformType") Integer platformType, @Param("mType") String mType,
            @Param("formats") List<String> formats, @Param("bizId") Long bizId, @Param("pageDto") PageDto pageDto);

    /**
     * Inserts all rows in one statement, so the list must hold at least one element. create_time
     * and update_time come from now(), so those entity fields are ignored. useGeneratedKeys asks
     * MyBatis to write the generated keys back into each element's id.
     */
    @Insert("<script>insert into official_material (biz_id, corp_id, node_id, group_id, pid, num, title, content, digest,"
            + " author, cover, url, platform_type, m_type, creator_id, modifier_id, transcode_url, create_time, update_time)"
            + " values <foreach collection=\"list\" item=\"m\" separator=\",\">(#{m.bizId}, #{m.corpId}, #{m.nodeId},"
            + " #{m.groupId}, #{m.pid}, #{m.num}, #{m.title}, #{m.content}, #{m.digest}, #{m.author}, #{m.cover}, #{m.url},"
            + " #{m.platformType}, #{m.mType}, #{m.creatorId}, #{m.modifierId}, #{m.transcodeUrl}, now(), now())</foreach></script>")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int batchInsert(@Param("list") List<OfficialMaterial> list);

    /**
     * Filters shared by queryNews and countNews, limited to root news of one business. singleNews
     * is a primitive int, so it has no null case, and any value other than 1 adds no num
     * condition.
     */
    String NEWS_WHERE = "<where> m_type = 'news' and pid = 0 and biz_id = #{bizId}"
            + "<if test=\"title != null and title != ''\"> and title like concat('%', #{title}, '%')</if>"
            + "<if test=\"userId != null\"> and creator_id = #{userId}</if>"
            + "<if test=\"nodeId != null\"> and node_id = #{nodeId}</if>"
            + "<if test=\"groupId != null\"> and group_id = #{groupId}</if>"
            + "<if test=\"singleNews == 1\"> and num = 1</if></where>";

    /**
     * The news (parents) of a business, newest first; singleNews 1 keeps those of one article.
     */
    @Select("<script>select * from official_material" + NEWS_WHERE + " order by id desc"
            + "<if test=\"pageDto != null\"> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>")
    List<OfficialMaterial> queryNews(@Param("title") String title, @Param("userId") Long userId, @Param("nodeId") Long nodeId,
            @Param("groupId") Long groupId, @Param("singleNews") int singleNews, @Param("bizId") Long bizId,
            @Param("pageDto") PageDto pageDto);

    /**
     * Counts the rows that queryNews' filters match, for paging; pageDto takes no part in the SQL.
     */
    @Select("<script>select count(*) from official_material" + NEWS_WHERE + "</script>")
    int countNews(@Param("title") String title, @Param("userId") Long userId, @Param("nodeId") Long nodeId,
            @Param("groupId") Long groupId, @Param("singleNews") int singleNews, @Param("bizId") Long bizId,
            @Param("pageDto") PageDto pageDto);

    /**
     * Physically deletes every sub-article of a news while leaving the root row untouched. Returns
     * the number removed, which is 0 when the news had none.
     */
    @Delete("delete from official_material where pid = #{pid}")
    int delChildNews(@Param("pid") Long pid);

    /**
     * Returns a single object: null when there is no match. MyBatis throws TooManyResultsException
     * if two sub-articles share the same position.
     */
    @Select("select * from official_material where pid = #{pid} and num = #{num}")
    OfficialMaterial getByNum(@Param("pid") Long pid, @Param("num") int num);

    /**
     * The articles (children) of the news of these organisation nodes, newest first.
     */
    @Select("<script>select * from official_material where m_type = 'news' and pid != 0 and node_id in"
            + "<foreach collection=\"nodeIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>"
            + "<if test=\"title != null and title != ''\"> and title like concat('%', #{title}, '%')</if>"
            + "<if test=\"groupId != null\"> and group_id = #{groupId}</if> order by id desc</script>")
    List<OfficialMaterial> queryChildNews(@Param("title") String title, @Param("groupId") Long groupId,
            @Param("nodeIds") Collection<Long> nodeIds);

    /**
     * Returns the first row with exactly this url, or null when there is none. There is no order
     * by, so when several rows share the url, which one comes back is not defined.
     */
    @Select("select * from official_material where url = #{url} limit 1")
    OfficialMaterial queryByUrl(@Param("url") String url);

    /**
     * Alias for batchInsert, with the same rules on an empty list and on generated ids.
     */
    default int insertBatch(List<OfficialMaterial> list) {
        return batchInsert(list);
    }
}
