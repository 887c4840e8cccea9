/*
 * Carries a paged message search inside one conversation of a wework user. It has an optional
 * free-text query and a message type. validate bounds the inputs, and getContentTypes turns the
 * type into the list of content-type codes to filter on.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.google.common.collect.Lists;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;
import org.apache.curator.shaded.com.google.common.base.Preconditions;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ConversationSearchDetailReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String weworkUserId;

    private String conversationId;

    /**
     * 消息类型：0-3，空或0时不按内容类型过滤
     */
    private Integer type;

    private String query;

    private PageDto pageDto;

    /**
     * Both ids must be non-blank. A type of null passes; otherwise it must lie in 0..3, so 4 or -1
     * fails.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkUserId), "成员id不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(conversationId), "会话id不能为空");
        if (type != null) {
            Preconditions.checkArgument(type >= 0 && type <= 3, "消息类型参数不对");
        }
    }

    /**
     * Returns an empty list when type is null or 0, meaning no content filter. Type 1 yields three
     * codes, type 2 seven and type 3 one; for example, type 3 returns [13]. Any other value, which
     * validate would have rejected, falls through to an empty list.
     */
    public List<Integer> getContentTypes() {
       if (type == null || type == 0) {
           return Collections.emptyList();
       }
       List<Integer> contentTypes = Lists.newArrayList();
       if (type == 1) {
           contentTypes.add(8);
           contentTypes.add(15);
           contentTypes.add(102);
       } else if (type == 2) {
           contentTypes.add(7);
           contentTypes.add(14);
           contentTypes.add(101);
           contentTypes.add(5);
           contentTypes.add(17);
           contentTypes.add(23);
           contentTypes.add(103);
       } else if (type == 3) {
           contentTypes.add(13);
       }
       return contentTypes;
    }
}
