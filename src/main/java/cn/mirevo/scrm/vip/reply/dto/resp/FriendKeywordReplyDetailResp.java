package cn.mirevo.scrm.vip.reply.dto.resp;

import cn.mirevo.scrm.vip.reply.dto.AutoReplyMessageDto;
import cn.mirevo.scrm.vip.reply.dto.AutoReplyWordDto;
import com.kuaike.scrm.common.dto.StrIdAndNameDto;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A friend reply as the pages show it; applyScopeList holds the members (number, name) it applies to.
 */
@Data
public class FriendKeywordReplyDetailResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer rtype;
    private String request;
    private AutoReplyWordDto keyword;
    private List<StrIdAndNameDto> applyScopeList;
    private List<AutoReplyMessageDto> replyMessage;
    private Date updateTime;
    private String updateName;
}
