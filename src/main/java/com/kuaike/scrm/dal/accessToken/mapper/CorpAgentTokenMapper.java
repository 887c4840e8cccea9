/*
 * Mapper for corp_agent_token: the inherited generic CRUD plus one lookup by corp.
 */
package com.kuaike.scrm.dal.accessToken.mapper;

import com.kuaike.scrm.dal.accessToken.entity.CorpAgentToken;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface CorpAgentTokenMapper extends Mapper<CorpAgentToken> {

    /**
     * Returns null when the corp has no row, and an unspecified one of them when it has several.
     */
    @Select("select * from corp_agent_token where corp_id = #{corpId} limit 1")
    CorpAgentToken getAccessToken(@Param("corpId") String corpId);
}
