/*
 * Reads the subscribe and unsubscribe history of one or more fans, keyed by their uniqueIds.
 */
package com.kuaike.scrm.dal.official.fans.mapper;

import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFansSubscribeLog;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountFansSubscribeLogMapper extends Mapper<OfficialAccountFansSubscribeLog> {

    /**
     * Newest first, with id descending ordering rows of equal time; the events of several fans
     * come interleaved in one list.
     */
    @Select("<script>select * from official_account_fans_subscribe_log where official_account_fans_id in "
            + "<foreach collection=\"fansIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach>"
            + " order by operate_time desc, id desc</script>")
    List<OfficialAccountFansSubscribeLog> queryFansSubscribeRecords(@Param("fansIds") Collection<String> fansIds);
}
