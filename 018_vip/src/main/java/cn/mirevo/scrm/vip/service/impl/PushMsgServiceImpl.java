/*
 * Converts a list of uniform message DTOs into link send requests and pushes them together in one
 * batch call through the message service. push converts the list and rejects an empty result with
 * a 400 response. For a group conversation (conType 1) with mentioned members, it builds an @
 * request, puts it first in the list, and uses a leading text message as its content. batchPush
 * wraps the requests with the account, business, corp and target ids and the MANAGER platform,
 * then returns the service's response as is, or null if the call throws.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.enums.OpPlatform;
import cn.mirevo.link.service.MessageService;
import cn.mirevo.link.service.push.request.BaseSendReq;
import cn.mirevo.link.service.push.request.BatchPushMessageReq;
import cn.mirevo.link.service.push.request.SendAtReq;
import cn.mirevo.link.service.push.request.SendTextReq;
import cn.mirevo.scrm.vip.service.PushMsgService;
import cn.mirevo.scrm.vip.utils.UniformMsgToLinkMsg;

import com.google.common.collect.Lists;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.jsmsg.UniformMsgDto;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PushMsgServiceImpl implements PushMsgService {

    private static final Logger log = LoggerFactory.getLogger(PushMsgServiceImpl.class);

    @Autowired
    private MessageService messageService;

    @Override
    public BaseResponse<List<BaseResponse>> push(String weworkId, Long bizId, String corpId, String conId, Integer conType,
                                                 List<String> atMembers, List<? extends UniformMsgDto> messageDtoList) {
        log.info("推送消息, weworkId={}, bizId={}, corpId={}, conId={}, conType={}, atMembers={}, message=\n{}",
                weworkId, bizId, corpId, conId, conType, atMembers, messageDtoList);
        // DTOs the converter maps to null are dropped, so a non-empty input can still produce an
        // empty list and the 400 response below.
        LinkedList<BaseSendReq> list = convertMsgList(messageDtoList);
        if (CollectionUtils.isEmpty(list)) {
            log.warn("发送消息内容为空");
            return new BaseResponse<>(400L, "发送消息内容为空", null, null);
        }
        // 处理@消息
        if (conType == 1 && CollectionUtils.isNotEmpty(atMembers)) {
            // The robot's own id is removed from atMembers in place, so the caller's list changes;
            // only its first occurrence is removed.
            int idx = atMembers.indexOf(weworkId);
            if (idx >= 0) {
                atMembers.remove(idx);
                log.info("@群成员包含机器人自身");
            }
            // Checked again because removing the robot may have emptied the list, and then no @
            // request is built.
            if (CollectionUtils.isNotEmpty(atMembers)) {
                SendAtReq at = new SendAtReq();
                at.setAtIds(atMembers);
                at.setTextContent("");
                // Example: [text "hi", image] becomes [at "hi", image] because the text request is
                // absorbed; [image] becomes [at "", image].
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
     * 企微消息转换成link包装消息
     *
     * @param messageDtoList 企微消息
     */
    private LinkedList<BaseSendReq> convertMsgList(List<? extends UniformMsgDto> messageDtoList) {
        // A LinkedList is used because push needs getFirst, removeFirst and addFirst on the
        // result.
        LinkedList<BaseSendReq> list = Lists.newLinkedList();
        for (UniformMsgDto dto : messageDtoList) {
            BaseSendReq it = UniformMsgToLinkMsg.convert(dto);
            if (it != null) {
                list.add(it);
            }
        }
        return list;
    }
    /**
     * 批量推送消息
     *
     * @param weworkId 微信号数字id
     * @param bizId    企业id
     * @param corpId   机构id
     * @param conId    个人/微信群数字id
     * @param conType  会话类型 1-群聊;2-个人
     * @param list     消息列表
     */
    private BaseResponse<List<BaseResponse>> batchPush(String weworkId, Long bizId, String corpId, String conId, Integer conType, List<BaseSendReq> list) {
        BatchPushMessageReq req = new BatchPushMessageReq();
        req.setOpPlatform(OpPlatform.MANAGER.getType());
        req.setWeworkId(weworkId);
        req.setBizId(bizId);
        req.setCorpId(corpId);
        req.setTargetId(conId);
        req.setType(conType);
        req.setList(list);
        try {
            // The request and response are serialized to JSON only for the logs.
            log.info("批量推送消息, 请求={}", JacksonUtil.obj2Str(req));
            BaseResponse<List<BaseResponse>> resp = messageService.batchPush(req);
            log.info("批量推送消息, 响应={}", JacksonUtil.obj2Str(resp));
            return resp;
        } catch (Exception e) {
            log.error("批量推送消息失败, weworkId={}, req={}", weworkId, JacksonUtil.obj2Str(req), e);
            // Any exception from the remote call ends up here, so callers of push must handle a
            // null response as well as a 400 one.
            return null;
        }
    }
}
