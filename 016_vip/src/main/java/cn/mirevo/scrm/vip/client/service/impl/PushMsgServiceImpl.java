/*
 * Converts auto-reply message DTOs into send requests and pushes them in one batch call to the
 * message service; it also queries account status through the operate service. push turns each DTO
 * into a request by its message type and drops any it cannot convert. For group chats (conType 1)
 * it then folds the @-mentions into the head of the list and hands the list to batchPush. The two
 * public methods share no state, and both treat a non-zero response code as failure, returning an
 * empty list or false.
 */
package cn.mirevo.scrm.vip.client.service.impl;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.enums.OpPlatform;
import cn.mirevo.link.service.MessageService;
import cn.mirevo.link.service.OperateService;
import cn.mirevo.link.service.push.request.BaseSendReq;
import cn.mirevo.link.service.push.request.BatchPushMessageReq;
import cn.mirevo.link.service.push.request.SendAtReq;
import cn.mirevo.link.service.push.request.SendFileReq;
import cn.mirevo.link.service.push.request.SendImgReq;
import cn.mirevo.link.service.push.request.SendLinkCardReq;
import cn.mirevo.link.service.push.request.SendTextReq;
import cn.mirevo.link.service.push.request.SendVideoReq;
import cn.mirevo.link.service.push.request.SendVoiceReq;
import cn.mirevo.link.service.response.WeworkStatusInfo;
import cn.mirevo.scrm.vip.client.service.PushMsgService;
import cn.mirevo.scrm.vip.reply.dto.AutoReplyMessageDto;

import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.jsmsg.FileDto;
import com.kuaike.scrm.common.dto.jsmsg.JsNewsDto;
import com.kuaike.scrm.common.enums.JsMsgType;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkChatRoomMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkContactMapper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lombok.val;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PushMsgServiceImpl implements PushMsgService {

    private static final Logger log = LoggerFactory.getLogger(PushMsgServiceImpl.class);

    @Autowired
    private MessageService messageService;
    @Autowired
    private OperateService operateService;
    @Autowired
    private VipWeworkChatRoomMapper weworkReportChatRoomMapper;
    @Autowired
    private VipWeworkContactMapper weworkContactMapper;

    /**
     * Skips the remote call when no ids are given; a non-zero response code also yields an empty
     * list, so an empty result alone does not show whether the query failed.
     */
    @Override
    public List<WeworkStatusInfo> queryWechatStatus(Long bizId, List<String> weworkIds) {
        if (CollectionUtils.isEmpty(weworkIds)) {
            return Collections.emptyList();
        }
        val resp = operateService.queryWeworksStatus(bizId, weworkIds);
        if (resp.getCode() != 0) {
            log.warn("query wechat status failed. wechatIds={}, resp={}", weworkIds, resp);
            return Collections.emptyList();
        }
        return resp.getData();
    }

    /**
     * Returns true without sending anything when no message survives conversion. The caller's
     * atMembers list is changed in place, so it must support removal.
     */
    @Override
    public boolean push(String weworkId, Long bizId, String corpId, String conId, Integer conType,
                        List<String> atMembers, List<AutoReplyMessageDto> messageDtoList) {
        log.info("推送消息, weworkId={}, bizId={}, corpId={}, conId={}, conType={}, atMembers={}, message=\n{}",
                weworkId, bizId, corpId, conId, conType, atMembers, messageDtoList);

        LinkedList<BaseSendReq> list = convertMsgList(messageDtoList);
        if (CollectionUtils.isEmpty(list)) {
            log.warn("发送消息内容为空");
            return true;
        }

        // 处理@群成员
        if (conType == 1 && CollectionUtils.isNotEmpty(atMembers)) {

            // indexOf finds only the first occurrence, so only one copy of the sender's own id is
            // taken out of the mentions.
            int idx = atMembers.indexOf(weworkId);
            if (idx >= 0) {
                atMembers.remove(idx);
                log.info("@群成员包含机器人自身");
            }

            // The check is repeated because removing the sender may leave no one to mention.
            // Example: atMembers [self, a, b] and messages [text "hi", image] become [@(a, b,
            // "hi"), image]; if the first message were the image, the list would be [@(a, b, ""),
            // image].
            if (CollectionUtils.isNotEmpty(atMembers)) {
                SendAtReq at = new SendAtReq();
                at.setAtIds(atMembers);
                // Empty text is the default for when the first request is not text, so the mention
                // goes out with no wording.
                at.setTextContent("");
                BaseSendReq first = list.getFirst();
                if (first instanceof SendTextReq) {
                    SendTextReq text = (SendTextReq) list.removeFirst();
                    at.setTextContent(text.getTextContent());
                }
                list.addFirst(at);
            }
        }

        return batchPush(weworkId, bizId, corpId, conId, conType, list);
    }

    /**
     * Sends every request in one call on the LOGIC platform. It returns true only when the
     * response code is 0; any exception thrown during logging serialization or the call itself is
     * logged and returns false.
     */
    private boolean batchPush(String weworkId, Long bizId, String corpId, String conId, Integer conType,
                              List<BaseSendReq> list) {
        BatchPushMessageReq req = new BatchPushMessageReq();
        req.setOpPlatform(OpPlatform.LOGIC.getType());
        req.setWeworkId(weworkId);
        req.setBizId(bizId);
        req.setCorpId(corpId);
        req.setTargetId(conId);
        req.setType(conType);
        req.setList(list);
        try {
            log.info("批量推送消息, 请求={}", JacksonUtil.obj2Str(req));
            val resp = messageService.batchPush(req);
            log.info("批量推送消息, 响应={}", JacksonUtil.obj2Str(resp));
            return resp.getCode() == 0;
        } catch (Exception e) {
            log.error("批量推送消息失败, weworkId={}, req={}", weworkId, JacksonUtil.obj2Str(req), e);
            return false;
        }
    }



    /**
     * The index is passed on only so that warnings can name the position of a rejected message.
     * Items that convert to null are dropped, so the result can be shorter than the input. The
     * input list must be non-null.
     */
    private LinkedList<BaseSendReq> convertMsgList(List<AutoReplyMessageDto> messageDtoList) {
        int size = messageDtoList.size();
        LinkedList<BaseSendReq> list = Lists.newLinkedList();
        for (int i = 0; i < size; i++) {
            AutoReplyMessageDto dto = messageDtoList.get(i);
            BaseSendReq it = convert(i, dto);
            if (it != null) {
                list.add(it);
            }
        }
        return list;
    }

    /**
     * Returns null, and so the message is dropped, for an unrecognised type value, for mini
     * programs and for any enum value not listed below.
     */
    private BaseSendReq convert(int idx, AutoReplyMessageDto message) {
        JsMsgType type = JsMsgType.get(message.getMsgType());
        if (type == null) {
            log.warn("未知消息类型, idx={}, type={}", idx, message.getMsgType());
            return null;
        }
        switch (type) {
            case TEXT:
                return text(message);
            case IMAGE:
                return image(message);
            case VIDEO:
                return video(message);
            case VOICE:
                return voice(message);
            case NEWS:
                return link(message);
            case MINI_PROGRAM:
                log.warn("暂不支持小程序:{}", message.getMiniprogram());
                return null;
            case FILE:
                return file(message);
            default:
                log.info("不支持的消息类型:{}", type);
                return null;
        }
    }

    private SendTextReq text(AutoReplyMessageDto message) {
        SendTextReq sendTextReq = new SendTextReq();
        sendTextReq.setTextContent(message.getContent());
        return sendTextReq;
    }

    /**
     * Images and videos both take the main file URL; the DTO must carry a non-null file.
     */
    private SendImgReq image(AutoReplyMessageDto message) {
        FileDto file = message.getFile();
        SendImgReq sendImgReq = new SendImgReq();
        sendImgReq.setImgUrl(file.getFileUrl());
        return sendImgReq;
    }

    private SendVideoReq video(AutoReplyMessageDto message) {
        FileDto file = message.getFile();
        SendVideoReq sendVideoReq = new SendVideoReq();
        sendVideoReq.setVideoUrl(file.getFileUrl());
        return sendVideoReq;
    }

    /**
     * Voice reads the extra URL rather than the main file URL, and passes the file's voice time
     * with it.
     */
    private SendVoiceReq voice(AutoReplyMessageDto message) {
        FileDto file = message.getFile();
        SendVoiceReq sendVoiceReq = new SendVoiceReq();
        sendVoiceReq.setVoiceUrl(file.getExtraUrl());
        sendVoiceReq.setVoiceTime(file.getVoiceTime());
        return sendVoiceReq;
    }

    /**
     * The news item's link, title, description and image URL fill the link card's url, title, desc
     * and icon.
     */
    private SendLinkCardReq link(AutoReplyMessageDto message) {
        JsNewsDto news = message.getNews();
        SendLinkCardReq sendLinkCardReq = new SendLinkCardReq();
        sendLinkCardReq.setUrl(news.getLink());
        sendLinkCardReq.setTitle(news.getTitle());
        sendLinkCardReq.setDesc(news.getDesc());
        sendLinkCardReq.setIconUrl(news.getImgUrl());
        return sendLinkCardReq;
    }

    private BaseSendReq file(AutoReplyMessageDto message) {
        FileDto file = message.getFile();
        // A file whose URL ends in .png, .jpg or .jpeg, in any case, is sent as an image. Every other
        // ending is sent as a file titled with the file name.
        if (StringUtils.endsWithIgnoreCase(file.getFileUrl(), ".png")
                || StringUtils.endsWithIgnoreCase(file.getFileUrl(), ".jpg")
                || StringUtils.endsWithIgnoreCase(file.getFileUrl(), ".jpeg")) {
            SendImgReq image = new SendImgReq();
            image.setImgUrl(file.getFileUrl());
            return image;
        }
        // The request carries the file name as its title and the original URL as the file to send.
        SendFileReq msg = new SendFileReq();
        msg.setTitle(file.getFileName());
        msg.setFileUrl(file.getFileUrl());
        return msg;
    }

}
