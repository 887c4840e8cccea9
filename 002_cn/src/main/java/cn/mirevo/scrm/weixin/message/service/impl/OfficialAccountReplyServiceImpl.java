/*
 * Sends an automatic reply to an official-account follower and records it. saveMsgAndSend2Fans
 * turns a text-or-image reply DTO into a custom-message request, sends it through
 * SendMessageService, then stores a platform message built from that same request.
 * saveMatMsgAndSend2Fans wraps a material id as a material-type auto-reply and hands both building
 * and recording to LogicAutoReplyService. In both paths the send call comes before the record
 * call.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.autoreply.dto.AutoReplyMsgDto;
import cn.mirevo.scrm.weixin.autoreply.dto.CommonMessageRespDto;
import cn.mirevo.scrm.weixin.autoreply.service.LogicAutoReplyService;
import cn.mirevo.scrm.weixin.enums.MaterialType;
import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.enums.MsgSyncStatus;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyMessageType;
import cn.mirevo.scrm.weixin.material.service.OfficalMaterialSyncService;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.SendCustomMsgReqDto;
import cn.mirevo.scrm.weixin.message.service.MessageService;
import cn.mirevo.scrm.weixin.message.service.OfficialAccountReplyService;
import cn.mirevo.scrm.weixin.message.service.SendMessageService;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgType;

import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class OfficialAccountReplyServiceImpl implements OfficialAccountReplyService {
    @Autowired
    MessageService messageService;

    @Autowired
    SendMessageService sendMessageService;

    @Autowired
    OfficalMaterialSyncService officalMaterialSyncService;

    @Autowired
    private LogicAutoReplyService logicAutoReplyService;

    /**
     * Runs in one transaction that rolls back on any Exception, checked ones included.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveMsgAndSend2Fans(CommonMessageRespDto dto, String appId, String openId, Integer triggerType) {
        log.info("saveMsgAndSend2Fans with dto={},appId={},openId={}", dto, appId, openId);
        // Returns without sending or recording when the DTO is null or fails its own validation,
        // or when appId or openId is null or empty.
        if (dto == null || !dto.isValidate() || StringUtils.isAnyEmpty(appId, openId)) {
            return;
        }
        SendCustomMsgReqDto sendCustomMsgReqDto = setDto(dto, appId, openId);
        // The request is sent first, then converted into the stored record, so the record holds
        // exactly the message data that was sent.
        sendMessageService.send(sendCustomMsgReqDto.toBaseRespMsg());
        OfficialAccountMessage message = transfer2PlatformMessage(sendCustomMsgReqDto);
        messageService.record(message);
    }

    @Override
    public void saveMatMsgAndSend2Fans(Long materialId, String appId, String openId, Integer triggerType) {
        log.info("officialAccount menu click material reply with materialId={}, appId={}, openId={}",
                materialId, appId, openId);
        AutoReplyMsgDto autoReplyMsgDto = new AutoReplyMsgDto();
        autoReplyMsgDto.setType(AutoReplyMessageType.MATERIAL.getValue());
        // The material id travels as the string content of a material-type reply; a null id
        // becomes the text "null".
        autoReplyMsgDto.setContent(String.valueOf(materialId));
        SendCustomMsgReqDto sendCustomMsgReqDto = logicAutoReplyService.buildReplyMsg(autoReplyMsgDto,
                appId, openId);
        sendMessageService.send(sendCustomMsgReqDto.toBaseRespMsg());
        logicAutoReplyService.record(sendCustomMsgReqDto);
    }

    private SendCustomMsgReqDto setDto(CommonMessageRespDto req, String appId, String openId) {
        SendCustomMsgReqDto sendCustomMsgReqDto = new SendCustomMsgReqDto();
        // Type 1 selects a text message; any other type value selects an image message.
        sendCustomMsgReqDto.setMsgType(1 == req.getType() ? WxMsgType.Text.getValue() : WxMsgType.Image.getValue());
        sendCustomMsgReqDto.setAppId(appId);
        sendCustomMsgReqDto.setOpenId(openId);
        MsgData msgData = null;
        // The type was just set to one of these two values, so one of the two branches fills
        // msgData.
        if (WxMsgType.Text.getValue().equalsIgnoreCase(sendCustomMsgReqDto.getMsgType())) {
            msgData = MsgData.builder().content(req.getContent()).build();
        } else if (WxMsgType.Image.getValue().equalsIgnoreCase(sendCustomMsgReqDto.getMsgType())) {
            // For images the content is kept as the media URL and is also synced as a temporary
            // image material to obtain the mediaId, so the message carries both.
            String mediaId = officalMaterialSyncService
                    .syncTmpImageMaterial(req.getContent(), appId, MaterialType.IMAGE.getValue());
            msgData = MsgData.builder().mediaId(mediaId).mediaUrl(req.getContent()).build();
        }
        sendCustomMsgReqDto.setMsgData(msgData);
        return sendCustomMsgReqDto;
    }

    /**
     * Fields with no real source in a system reply (session, user, message id, sender) are filled
     * with -1, and the row is marked as system-sent to a follower with sync status success.
     */
    private OfficialAccountMessage transfer2PlatformMessage(SendCustomMsgReqDto dto) {
        OfficialAccountMessage message = new OfficialAccountMessage();
        message.setBizId(dto.getBizId());
        message.setCorpId(dto.getCorpId());
        message.setContent(JacksonUtil.obj2Str(dto.getMsgData()));
        message.setServantSessionId(-1L);
        message.setUserId(-1L);
        message.setAppId(dto.getAppId());
        message.setMsgId(-1L);
        message.setMsgType(dto.getMsgType());
        message.setOpenId(dto.getOpenId());
        message.setSendType(MsgSendType.SYS_SEND_FANS.getValue());
        message.setSyncStatus(MsgSyncStatus.SUCCESS.getValue());
        message.setFromUserId(-1L);
        return message;
    }
}
