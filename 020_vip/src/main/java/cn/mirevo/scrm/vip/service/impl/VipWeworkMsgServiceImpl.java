/*
 * Handles the enhanced-edition chat operations for the logged-in tenant: sending a batch of
 * messages, reading one conversation's history, looking up a talker's contact detail, loading a
 * message resource, revoking a sent message, and a scheduled purge of old callback records. Every
 * request method takes the tenant id (bizId) from LoginUtils. All of them except contactDetail
 * then resolve the managed WeCom account through VipWeworkAccountMapper and fail if it is missing.
 * Outbound actions go through PushMsgService or MessageService, and reads go through
 * WeworkCommonMessageService, with MessageConvertSupport shaping the results. sendMessageBatch
 * checks the friend or group relationship before pushing, and revokeMsg updates the stored message
 * only after the remote call reports success.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.dto.ResponseCodeType;
import cn.mirevo.link.common_dto.enums.OpPlatform;
import cn.mirevo.link.service.MessageService;
import cn.mirevo.link.service.push.request.ClickLoadResourceReq;
import cn.mirevo.link.service.push.request.RevokeMsgReq;
import cn.mirevo.scrm.vip.dto.ContactDetailReq;
import cn.mirevo.scrm.vip.dto.VipWeworkMsgReq;
import cn.mirevo.scrm.vip.dto.VipWeworkSendMsgBatchReq;
import cn.mirevo.scrm.vip.dto.req.SyncLoadReq;
import cn.mirevo.scrm.vip.dto.req.VipRevokeMsgReq;
import cn.mirevo.scrm.vip.enums.MsgReportStatus;
import cn.mirevo.scrm.vip.service.PushMsgService;
import cn.mirevo.scrm.vip.service.RequestIdCacheService;
import cn.mirevo.scrm.vip.service.VipWeworkMessageService;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.MessageListRespDto;
import com.kuaike.scrm.common.dto.StopWatchDto;
import com.kuaike.scrm.common.dto.TalkerMessageRespDto;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAccount;
import com.kuaike.scrm.dal.vip.entity.VipWeworkContact;
import com.kuaike.scrm.dal.vip.entity.VipWeworkReportChatRoom;
import com.kuaike.scrm.dal.vip.mapper.VipMerchantCallbackTalkMsgMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAccountMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkContactMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkConversationMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkReportChatRoomMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.vip.dto.model.WeworkMessage;
import com.kuaike.scrm.vip.service.WeworkCommonMessageService;
import com.kuaike.scrm.vip.service.impl.WeworkMessageCondition;
import com.kuaike.scrm.wework.contact.dto.ContactRelationDetailDto;
import com.kuaike.scrm.wework.contact.dto.ContactRelationDetailParams;
import com.kuaike.scrm.wework.contact.service.ContactRelationService;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * 会话消息管理
 */
@Slf4j
@Service
public class VipWeworkMsgServiceImpl implements VipWeworkMessageService {

    @Autowired
    private WeworkCommonMessageService weworkCommonMessageService;
    @Autowired
    private VipWeworkAccountMapper vipWeworkAccountMapper;
    @Autowired
    private WeworkUserMapper weworkUserMapper;
    @Autowired
    private MessageConvertSupport messageConvertSupport;
    @Autowired
    private PushMsgService pushMsgService;
    @Autowired
    private MessageService messageService;
    @Autowired
    private ContactRelationService contactRelationService;
    @Autowired
    private WeworkContactMapper weworkContactMapper;
    @Autowired
    private VipWeworkReportChatRoomMapper vipWeworkReportChatRoomMapper;
    @Autowired
    private VipWeworkContactMapper vipWeworkContactMapper;
    @Autowired
    private RequestIdCacheService requestIdCacheService;
    @Autowired
    private VipMerchantCallbackTalkMsgMapper vipMerchantCallbackTalkMsgMapper;
    @Autowired
    private VipWeworkConversationMapper vipWeworkConversationMapper;


    @Override
    public List<String> sendMessageBatch(VipWeworkSendMsgBatchReq params) {
        CurrentUserInfo info = LoginUtils.getCurrentUser();
        log.info("sendMessage params={}, operatorId={}", params, info.getId());
        // The weworkId, talkerId, talkerType and messageList checks throw IllegalArgumentException
        // before any database or remote work is done.
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getWeworkId()), "weworkId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getTalkerId()), "talkerId");
        Preconditions.checkArgument(params.getTalkerType() != null, "talkerType不能为空");
        // talkerType 0 means a single contact and 1 means a group chat; the branch below relies on
        // no other value getting through.
        Preconditions.checkArgument(params.getTalkerType() == 0 || params.getTalkerType() == 1, "talkerType不合法");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getMessageList()), "messageList不能为空");
        Long bizId = info.getBizId();
        VipWeworkAccount account = vipWeworkAccountMapper.getWeworkAccount(bizId, params.getWeworkId());
        // checkNotNull throws NullPointerException carrying this message when the account is not
        // registered under this bizId.
        Preconditions.checkNotNull(account, "weworkId不存在");

        // The relationship check runs before the push, so a deleted friend or group rejects the
        // whole batch. A relationship that has not been reported yet is let through.
        if (params.getTalkerType() == 0) {
            //校验客户是否还是托管成员的好友
            validateWeworkInContact(bizId, params.getWeworkId(), params.getTalkerId());
        } else if (params.getTalkerType() == 1) {
            //校验群是否还存在
            validateWeworkInChatRoom(bizId, params.getWeworkId(), params.getTalkerId());
        }
        BaseResponse<List<BaseResponse>> resp = pushMsgService.push(params.getWeworkId(), bizId, account.getCorpId(), params.getTalkerId(),
                params.getTalkerType(), params.getAtMembers(), params.getMessageList());
        if (resp == null) {
            throw new BusinessException(CommonErrorCode.SYSTEM_ERROR, "发送失败");
        }
        List<String> messageRequestIds = Lists.newArrayList();
        // Code 0 is treated as success; any other code uses resp.getMsg() as the error text.
        if (resp.getCode() == 0) {
            List<BaseResponse> sendResults = resp.getData();
            for (BaseResponse sendResult : sendResults) {
                messageRequestIds.add(sendResult.getRequestId());
            }
            //缓存requestIds
            requestIdCacheService.cacheRequestIds(messageRequestIds);
            return messageRequestIds;
        } else {
            log.error("发送失败: resp={}", resp);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, resp.getMsg());
        }
    }

    /**
     * 校验托管号和客户是否还是好友
     */
    private void validateWeworkInContact(Long bizId, String weworkId, String contactId) {
        // A missing record only logs a warning and returns, so sending is allowed until the
        // contact has been reported. Only isDeleted == 1 blocks it.
        VipWeworkContact vipWeworkContact = vipWeworkContactMapper.queryByWeworkIdAndContactId(weworkId, contactId, bizId);
        if (vipWeworkContact == null) {
            log.warn("联系人还没有上报到服务器, bizId:{}, weworkId:{}, contactId:{}", bizId, weworkId, contactId);
            return;
        }
        if (Objects.equals(vipWeworkContact.getIsDeleted(), 1)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "对话双方不是好友");
        }
    }

     /**
     * 校验托管号和群是否还存在
     */
    private void validateWeworkInChatRoom(Long bizId, String weworkId, String chatRoomId) {
        // A group record that has not been reported is let through, the same way as a contact. A
        // reported group must be undeleted and must list this weworkId as a member.
        VipWeworkReportChatRoom reportChatRoom = vipWeworkReportChatRoomMapper.queryByWeworkIdChatRoomId(bizId, weworkId, chatRoomId);
        if (reportChatRoom == null) {
            log.warn("群还没有上报到服务器, bizId:{}, weworkId:{}, chatRoomId:{}", bizId, weworkId, chatRoomId);
            return;
        }
        if (Objects.equals(reportChatRoom.getIsDeleted(), 1)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "该群已删除");
        }
        //校验是否在群里
        boolean inChatRoom = false;
        // memberList is split on ';' and needs an exact, case-sensitive match. For example,
        // "a;b;c" with weworkId "b" passes, while a blank list leaves inChatRoom false and throws
        // "left the group".
        String memberList = reportChatRoom.getMemberList();
        if (StringUtils.isNotBlank(memberList)) {
            String[] memberWechatIdArr = memberList.split(";");
            // A list made only of separators, such as ";;", splits to an empty array and is
            // treated as not a member.
            if (memberWechatIdArr.length > 0) {
                for (String memberWechatId : memberWechatIdArr) {
                    if (memberWechatId.equals(weworkId)) {
                        inChatRoom = true;
                        break;
                    }
                }
            }
        }
        if (!inChatRoom) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "此微信已退群");
        }
    }

    @Override
    public MessageListRespDto messageList(VipWeworkMsgReq req) {
        log.info("messageList params,req:{}", JSON.toJSONString(req));
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Long bizId = currentUser.getBizId();
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getWeworkUserId()), "成员id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getConversationId()), "会话id为空");

        // The timer records the ES point lookup and the list lookup as separate segments and
        // prints them once the list query finishes.
        StopWatchDto timer = new StopWatchDto("messageList", true, log);
        //头部消息发送时间
        Date sendTime = null;
        if (StringUtils.isNotBlank(req.getMsgId())) {
            timer.start("es单点查询");
            // A msgId that is not found leaves sendTime null rather than failing.
            WeworkMessage chatMsg = weworkCommonMessageService.selectByPrimaryKeyFromES(req.getMsgId());
            if (Objects.nonNull(chatMsg)) {
                sendTime = chatMsg.getSendTime();
            }
            timer.stop();
        }
        timer.start("es列表查询");
        // weworkUserId is a member number; it is mapped to the digit id used as weworkId by the
        // account and message tables.
        String weworkDigitId = weworkUserMapper.queryWeworkDigitIdByNum(req.getWeworkUserId());
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkDigitId), "当前成员："+ req.getWeworkUserId() +"未开通增强版功能");
        VipWeworkAccount vipWeworkAccount = vipWeworkAccountMapper.getWeworkAccount(bizId, weworkDigitId);
        if(Objects.isNull(vipWeworkAccount)){
            log.warn("messageList: vipWeworkAccount is null, req:{}", req);
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "当前成员："+ req.getWeworkUserId() +"未开通增强版功能");
        }
        // Removes every occurrence of the digit id and of "$$" from the conversation id. For
        // example, "123$$456" with digit id "123" gives "456", which is used as both the query
        // conId and the talkerId.
        String conId = req.getConversationId().replace(weworkDigitId, "").replace("$$", "");
        WeworkMessageCondition param = new WeworkMessageCondition();
        param.setCorpId(vipWeworkAccount.getCorpId());
        param.setWeworkId(vipWeworkAccount.getWeworkId());
        param.setSendTime(sendTime);
        param.setConId(conId);
        // When the caller omits direction it defaults to true.
        if (req.getDirection() == null) {
            param.setDirection(true);
        } else {
            param.setDirection(req.getDirection());
        }
        // count is passed through as given, with no default or bound applied here.
        param.setCount(req.getCount());
        List<WeworkMessage> messageList = weworkCommonMessageService.selectVipMsgByCondition(param);
        timer.stop();
        timer.print();
        MessageListRespDto respDto = new MessageListRespDto();
        respDto.setWeworkId(weworkDigitId);
        respDto.setWeworkUserId(req.getWeworkUserId());
        respDto.setTalkerId(conId);

        // talkerType is looked up before the empty check, so even an empty page carries it.
        Integer talkerType = vipWeworkConversationMapper.queryTalkerTypeByTalkerId(vipWeworkAccount.getCorpId(), weworkDigitId, conId);
        respDto.setTalkerType(talkerType);

        // When there are no messages, talkerMsgList is left unset rather than set to an empty
        // list.
        if (CollectionUtils.isEmpty(messageList)) {
            return respDto;
        }
        List<TalkerMessageRespDto> msgRespDto = messageConvertSupport
                .convertMessageList(bizId, weworkDigitId, req.getWeworkUserId(), conId, messageList);
        respDto.setTalkerMsgList(msgRespDto);
        return respDto;
    }

    @Override
    public ContactRelationDetailDto contactDetail(ContactDetailReq req) {
        log.info("contact detail params: {}", req);
        req.validate();
        Long bizId = LoginUtils.getCurrentUserBizId();
        // The mapper is given a single-element list; the result map is keyed by talkerId.
        Map<String, String> contactIdMap = weworkContactMapper.queryContactIdByWeworkDigitId(bizId, Lists.newArrayList(req.getTalkerId()));
        if (StringUtils.isBlank(contactIdMap.get(req.getTalkerId()))) {
            return null;
        }
        ContactRelationDetailParams params = new ContactRelationDetailParams();
        params.setWeworkUserId(req.getWeworkUserId());
        params.setContactId(contactIdMap.get(req.getTalkerId()));
        return contactRelationService.detail(params);
    }

    @Override
    public String syncLoad(SyncLoadReq req) {
        log.info("sync load req: {}", req);
        req.validate();
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        Long bizId = userInfo.getBizId();
        VipWeworkAccount vipWeworkAccount = vipWeworkAccountMapper.getWeworkAccount(bizId, req.getWeworkId());
        if (Objects.isNull(vipWeworkAccount)) {
            log.info("syncLoad: vipWeworkAccount is null, req:{}", req);
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "当前机器人：" + req.getWeworkId() + "未开通增强版功能");
        }
        ClickLoadResourceReq params = new ClickLoadResourceReq();
        // This call is tagged with the WEB platform, while revokeMsg uses MANAGER.
        params.setOpPlatform(OpPlatform.WEB.getType());
        // bizId and corpId come from the stored account rather than from the request.
        params.setBizId(vipWeworkAccount.getBizId());
        params.setCorpId(vipWeworkAccount.getCorpId());
        params.setWeworkId(req.getWeworkId());
        params.setMsgRequestId(req.getMsgRequestId());
        BaseResponse baseResponse = messageService.clickLoadResource(params);
        return baseResponse.getRequestId();
    }

    @Override
    @Scheduled(cron = "${scrm.vip.job.clearTalkMsg}")
    public void clearRecord() {
        long begin = System.currentTimeMillis();
        Date date = DateUtils.addWeeks(new Date(), -2);
        int count = vipMerchantCallbackTalkMsgMapper.clearMsgRecord(date, MsgReportStatus.SUCCCESS.getStatus());
        long wasteTime = System.currentTimeMillis() - begin;
        log.info("clear talk msg record finished, count:{}, takes time:{}", count, wasteTime);
    }

    @Override
    public String revokeMsg(VipRevokeMsgReq req) {
        log.info("revokeMsg req: {}", req);
        req.validate();
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Long bizId = currentUser.getBizId();
        //将成员编号转换为内部编码
        String weworkDigitId = weworkUserMapper.queryWeworkDigitIdByNum(req.getWeworkUserId());
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkDigitId), "当前成员："+ req.getWeworkUserId() +"未开通增强版功能");
        VipWeworkAccount vipWeworkAccount = vipWeworkAccountMapper.getWeworkAccount(bizId, weworkDigitId);
        if (Objects.isNull(vipWeworkAccount)) {
            log.info("revokeMsg: vipWeworkAccount is null, req:{}", req);
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "当前成员："+ req.getWeworkUserId() +"未开通增强版功能");
        }
        RevokeMsgReq revokeMsgReq = new RevokeMsgReq();
        // targetId and type carry the talker and its type as given by the request; they are not
        // checked against stored conversations here.
        revokeMsgReq.setOpPlatform(OpPlatform.MANAGER.getType());
        revokeMsgReq.setBizId(vipWeworkAccount.getBizId());
        revokeMsgReq.setCorpId(vipWeworkAccount.getCorpId());
        revokeMsgReq.setWeworkId(weworkDigitId);
        revokeMsgReq.setMsgRequestId(req.getMsgRequestId());
        revokeMsgReq.setTargetId(req.getTalkerId());
        revokeMsgReq.setType(req.getTalkerType());
        BaseResponse baseResponse = null;
        // Any exception from the link call is logged and turned into a SYSTEM_ERROR "revoke
        // failed", so callers see only BusinessException.
        try{
            baseResponse = messageService.revokeMsg(revokeMsgReq);
        } catch (Exception e) {
            log.error("revokeMsg: 调用link接口异常，e = ", e);
            throw new BusinessException(CommonErrorCode.SYSTEM_ERROR, "撤回失败");
        }
        
        if (baseResponse == null) {
            log.warn("revokeMsg: baseResponse is null, req:{}", req);
            throw new BusinessException(CommonErrorCode.SYSTEM_ERROR, "撤回失败");
        }
        log.info("revokeMsg: link返回结果, baseResponse: {}", baseResponse);
        // The local revoke flag is written only after the link reports SUCCESS, so a rejected
        // revoke leaves the stored message as it was. Any other code surfaces the link's message
        // as a BUSINESS_ERROR.
        if (ResponseCodeType.SUCCESS.getCode() == baseResponse.getCode()) {
            weworkCommonMessageService.updateRevokeByRequestIds(vipWeworkAccount.getCorpId(), Lists.newArrayList(req.getMsgRequestId()));
            return baseResponse.getRequestId();
        } else {
            log.error("撤回失败: resp={}", baseResponse);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, baseResponse.getMsg());
        }
    }
}
