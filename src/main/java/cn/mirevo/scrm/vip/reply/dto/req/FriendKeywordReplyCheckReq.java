package cn.mirevo.scrm.vip.reply.dto.req;

import cn.mirevo.scrm.vip.reply.dto.Operator;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

/**
 * Asks whether a keyword or default reply already exists for these accounts (member numbers).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class FriendKeywordReplyCheckReq extends Operator {

    private Long id;
    private Integer rtype;
    private Integer type;
    private String keyword;
    private List<String> weworkIds;
}
