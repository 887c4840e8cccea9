/*
 * Reads and writes official_account_operator, which links a staff user to an account (appId) with
 * a user_identity. queryList and countOperators share QUERY_WHERE, so for the same
 * AccountOperatorQueryParam the count matches the list. saveAll inserts a batch in one statement,
 * and deleteByFilter removes rows matching an OfficialAccountOperatorCriteria.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.dto.AccountOperatorQueryParam;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountOperator;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountOperatorCriteria;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountOperatorMapper extends Mapper<OfficialAccountOperator> {

    /**
     * 空条件(null 或空集合)不参与查询
     */
    String QUERY_WHERE = "<where>"
            + "<if test=\"param.bizId != null\"> and biz_id = #{param.bizId}</if>"
            + "<if test=\"param.userIdentity != null\"> and user_identity = #{param.userIdentity}</if>"
            + "<if test=\"param.userId != null\"> and user_id = #{param.userId}</if>"
            + "<if test=\"param.userIds != null and param.userIds.size > 0\"> and user_id in "
            + "<foreach collection=\"param.userIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></if>"
            + "<if test=\"param.appIds != null and param.appIds.size > 0\"> and app_id in "
            + "<foreach collection=\"param.appIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></if>"
            + "</where>";

    /**
     * Returns null when the user has no row with that identity on the account.
     */
    @Select("select * from official_account_operator where app_id = #{appId} and user_id = #{userId}"
            + " and user_identity = #{userIdentity} limit 1")
    OfficialAccountOperator queryByUserIdAndAccountIdentity(@Param("appId") String appId, @Param("userId") Long userId,
                                                            @Param("userIdentity") Integer userIdentity);

    /**
     * Unpaged and ordered by id. When every filter is null or empty, the where tag emits nothing
     * and all rows are returned.
     */
    @Select("<script>select * from official_account_operator" + QUERY_WHERE + " order by id</script>")
    List<OfficialAccountOperator> queryList(@Param("param") AccountOperatorQueryParam param);

    /**
     * Total number of rows matching the same filters as queryList.
     */
    @Select("<script>select count(*) from official_account_operator" + QUERY_WHERE + "</script>")
    int countOperators(@Param("param") AccountOperatorQueryParam param);

    /**
     * Sets create_time and update_time from the database clock for every row, and the list must be
     * non-empty.
     */
    @Insert("<script>insert into official_account_operator (biz_id, corp_id, app_id, user_id, user_identity, creator_id, create_time, update_time) values "
            + "<foreach collection=\"list\" item=\"o\" separator=\",\">(#{o.bizId}, #{o.corpId}, #{o.appId}, #{o.userId}, #{o.userIdentity}, #{o.creatorId}, now(), now())</foreach></script>")
    int saveAll(@Param("list") List<OfficialAccountOperator> list);

    /**
     * A thin wrapper over the inherited deleteByExample that returns the number of rows it
     * removed.
     */
    default int deleteByFilter(OfficialAccountOperatorCriteria filter) {
        return deleteByExample(filter);
    }
}
