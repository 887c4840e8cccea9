/*
 * Fetches the operation logs of several mass messages in one query, oldest first by id; inserts
 * come from the inherited Mapper.
 */
package com.kuaike.scrm.dal.official.massMsg.mapper;

import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessageLog;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMassMessageLogMapper extends Mapper<OfficialAccountMassMessageLog> {

    /**
     * ids must hold at least one id, since the foreach renders the whole in list.
     */
    @Select("<script>select * from official_account_mass_message_log where mass_message_id in"
            + "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach> order by id</script>")
    List<OfficialAccountMassMessageLog> queryByMassMsgIds(@Param("ids") Collection<Long> ids);
}
