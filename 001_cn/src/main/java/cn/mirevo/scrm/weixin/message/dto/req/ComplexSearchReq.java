/*
 * Holds the inputs of a search request; validate() throws IllegalArgumentException through Guava
 * Preconditions when userId is null, type is not 0, 1 or 2, or query is null or empty, while
 * appId, fansPageDto and fansTalkCount are never checked.
 */
package cn.mirevo.scrm.weixin.message.dto.req;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Set;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ComplexSearchReq {
    /**
     * 对应公众号
     * */
    String appId;

    /**
     * 用户账号
     * */
    Long userId;

    /**
     * 搜索类型，0-参与讨论后，1-查看过文章后，2-超时未回复
     * */
    int type;

    /**
     * 输入信息
     * */
    String query;

    PageDto fansPageDto;

    Integer fansTalkCount;
    public void validate(){
        // Because type is a primitive int it defaults to 0, so a request that never sets it still
        // passes the range check as the first search kind.
        Set<Integer> typeSet = Sets.newHashSet(0,1,2);
        Preconditions.checkArgument(userId != null,"userId is null or empty");
        Preconditions.checkArgument(typeSet.contains(type),"type is not in (0,1,2)");
        Preconditions.checkArgument(StringUtils.isNotEmpty(query),"query is null or empty");
    }
}
