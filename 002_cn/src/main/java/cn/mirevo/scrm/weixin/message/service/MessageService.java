/*
 * Declares the message service for conversations between staff and official-account fans. Reads
 * come from a ConversationMsgsReq as incremental lists, pages around an anchor, or ranges, and
 * keyword search works per fan or per conversation. Writes build an OfficialAccountMessage from a
 * WeChat BaseRespMsg plus send type and client and servant session ids, or take a ready entity.
 * Further calls find each fan's latest message under a session and attach voice transcoding data
 * from a temporary file.
 */
package cn.mirevo.scrm.weixin.message.service;

import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.message.dto.ConvrMsg;
import cn.mirevo.scrm.weixin.message.dto.FansTalkSimpleDto;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.ConversationMsgsReq;
import cn.mirevo.scrm.weixin.message.dto.req.KeywordsMsgReq;
import cn.mirevo.scrm.weixin.message.dto.req.TalkHistorySearchReq;
import cn.mirevo.scrm.weixin.message.dto.resp.KeywordsMsgResp;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.FansLatestMsgDto;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.BaseRespMsg;

import com.kuaike.scrm.dal.official.base.dto.AppIdOpenIdDto;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;

import java.io.File;
import java.util.Collection;
import java.util.List;

public interface MessageService {

    /**
     * 客户与粉丝 更新后增量 dbmsg
     */
    List<ConvrMsg> getList(ConversationMsgsReq req);

    /**
     * 客户与粉丝 历史分页 dbmsg
     */
    List<ConvrMsg> getListAround(ConversationMsgsReq req);

    /**
     * 客户与粉丝 某一段聊天记录 dbmsg
     */
    List<ConvrMsg> getListBetween(ConversationMsgsReq req);

    /**
     * 搜索粉丝聊天记录
     */
    List<FansTalkSimpleDto> searchFansTalkHistory(String corpId, Long fansId, String keyword, Integer pageSize);

    /**
     * 客户与粉丝 搜索历史记录
     */
    List<ConvrMsg> searchTalkHistoryList(TalkHistorySearchReq req);

    /**
     *  根据微信消息格式对象生成并落库消息对象，之后更新粉丝会话状态
     *  respMsg 已经持久化后的微信返回结果
     */
    OfficialAccountMessage record(BaseRespMsg respMsg, MsgSendType sendType, Long clientSessionId, Long servantSessionId);

    /**
     * 入库并更新对应会话
     */
    void record(OfficialAccountMessage officialAccountMessage);

    /**
     *  根据微信消息格式对象生成消息对象，并落库。
     */
    OfficialAccountMessage insert(BaseRespMsg respMsg, MsgSendType sendType, Long clientSessionId, Long servantSessionId);

    /**
     *  落库并更新对应会话
     */
    void insert(OfficialAccountMessage officialAccountMessage);

    /**
     * This existence check is keyed by the send id alone; the signature carries no appId, openId
     * or session id.
     */
    boolean msgExist(Long sendId);

    /**
     *  查询对应账号下多个粉丝最近一条聊天记录
     */
    List<FansLatestMsgDto> queryFansLatestMsg(Long sessionId, Collection<AppIdOpenIdDto> appIdOpenIds);

    /**
     * 查询粉丝聊天记录中包含关键词的消息
     */
    List<KeywordsMsgResp> queryKeywordMsg(KeywordsMsgReq req);

    /**
     * 将微信返回的消息对象转换为前端需要的对象
     */
    @Deprecated
    ConvrMsg newConvrMsg(OfficialAccountMessage message);

    /**
     * 设置语音转码信息
     *
     * @param mediaId  mediaId
     * @param msgData  msgData
     */
    void setVoiceTranscodeInfo(String mediaId, File tempFile, MsgData msgData);
}
