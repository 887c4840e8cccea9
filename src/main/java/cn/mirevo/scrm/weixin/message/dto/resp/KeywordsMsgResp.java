package cn.mirevo.scrm.weixin.message.dto.resp;

import cn.mirevo.scrm.weixin.message.dto.MsgData;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 含关键词的消息 (an indexed message) and which of the keywords it holds
 */
@Data
public class KeywordsMsgResp {

    private Long id;

    private String appId;

    private String openId;

    private Long userId;

    private String msgType;

    private MsgData msgData;

    private Date sendTime;

    private List<String> keywords;
}
