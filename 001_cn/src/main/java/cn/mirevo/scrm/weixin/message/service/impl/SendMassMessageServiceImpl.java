/*
 * Sends scheduled mass messages of official accounts and later settles their delivery status. send
 * picks messages waiting to be sent and runs each on a shared thread pool. Each run resolves the
 * message per app, pages in that app's audience from the fans tag service, and has
 * SendMassMessageTask post it in batches of up to 10,000 openids. Every batch stores one detail
 * row in SENDING or SEND_FAIL state and queues per-fan message records on the same pool, and the
 * message moves to SENDING afterwards. updateStatus runs a CheckMassMsgStatusTask per SENDING
 * message, which polls WeChat for each SENDING detail, stores the new states, marks finished apps
 * as success or failed, and sets the message to SENDED once no polled app is still sending.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.enums.MaterialType;
import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.enums.MsgSyncStatus;
import cn.mirevo.scrm.weixin.enums.SendStatus;
import cn.mirevo.scrm.weixin.material.service.CommonMaterialService;
import cn.mirevo.scrm.weixin.message.dto.MassMessageSendCondition;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.SendCustomMsgReqDto;
import cn.mirevo.scrm.weixin.message.service.MessageService;
import cn.mirevo.scrm.weixin.message.service.SendMassMessageService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansTagService;
import cn.mirevo.scrm.weixin.sdk.api.WxMassMsgAPI;
import cn.mirevo.scrm.weixin.sdk.entity.message.mass.resp.MsgId;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.BaseRespMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.TextMsg;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgStatus;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgType;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;
import com.kuaike.scrm.dal.official.massMsg.dto.MassMessageQueryParam;
import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessage;
import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessageDetail;
import com.kuaike.scrm.dal.official.massMsg.mapper.OfficialAccountMassMessageDetailMapper;
import com.kuaike.scrm.dal.official.massMsg.mapper.OfficialAccountMassMessageMapper;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SendMassMessageServiceImpl implements SendMassMessageService {

    private static final Logger log = LoggerFactory.getLogger(SendMassMessageServiceImpl.class);

    @Resource
    private OfficialAccountMassMessageMapper massMessageMapper;
    @Resource
    private OfficialAccountMassMessageDetailMapper massMessageDetailMapper;
    @Autowired
    private OfficialTokenService officialTokenService;
    @Autowired
    private WxMassMsgAPI wxMassMsgAPI;
    @Autowired
    private CommonMaterialService commonMaterialService;
    @Autowired
    private MessageService messageService;
    @Autowired
    private OfficialAccountFansTagService fansTagService;

    /**
     * Shared by send tasks, status checks and record tasks. With a bounded queue of 100, threads
     * beyond the 8 core ones start only once the queue is full, and a submit is refused with
     * RejectedExecutionException when 16 threads are busy and 100 tasks wait. send rethrows that,
     * updateStatus lets it propagate and SendMassMessageTask runs the record task inline instead.
     */
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(
            8, 16, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<>(100));

    /**
     * Delimiter of the fail-app list built in CheckMassMsgStatusTask, e.g. ",a1," after the first
     * app and ",a1,a2," after the second.
     */
    private static final String SPLITTER = ",";

    /**
     * Ids of mass messages queued or running in this instance; add returns false for an id already
     * present, and each id is removed when its task ends or is refused.
     */
    private final Set<Long> sendingMassMsgIds = ConcurrentHashMap.newKeySet();

    /**
     * Sends either the given message, which must exist and be WAITTING_SEND or a BusinessException
     * is thrown, or, when the id is null, the messages queryWaitingSendMsg returns for the current
     * time. Each message runs as its own pool task and this method returns without waiting for
     * them.
     */
    @Override
    public void send(Long massMessageId) {
        Date now = new Date();
        List<OfficialAccountMassMessage> massMessages = massMessageMapper.queryWaitingSendMsg(now);
        if(massMessageId != null) {
            OfficialAccountMassMessage massMessage = massMessageMapper.selectByPrimaryKey(massMessageId);
            if(massMessage == null || !massMessage.getSendStatus().equals(SendStatus.WAITTING_SEND.getValue())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "要发送的群发消息不存在或者不为待发送状态");
            }
            massMessages = Lists.newArrayList(massMessage);
        }
        if(CollectionUtils.isNotEmpty(massMessages)) {
            for (OfficialAccountMassMessage massMessage : massMessages) {
                // A message still being handled here is skipped.
                if (!sendingMassMsgIds.add(massMessage.getId())) {
                    continue;
                }
                try {
                    pool.submit(() -> {
                        try {
                            // The status is read again inside the task because it may have changed
                            // between the query and the task starting, for example by another send
                            // call; only a message still WAITTING_SEND goes on.
                            OfficialAccountMassMessage current = massMessageMapper.selectByPrimaryKey(massMessage.getId());
                            if (current == null || !SendStatus.WAITTING_SEND.getValue().equals(current.getSendStatus())) {
                                return;
                            }
                            // The condition is taken from the row loaded before queueing, not from
                            // the row just re-read.
                            String sendCondition = massMessage.getSendCondition();
                            MassMessageSendCondition condition = JSONObject.parseObject(sendCondition, MassMessageSendCondition.class);
                            try {
                                // sendWithCondition returns after every app's batches are sent, so
                                // the message becomes SENDING only then. Per-app failures inside it
                                // are recorded, not thrown.
                                sendWithCondition(condition);
                                massMessageMapper.changeSendStatus(SendStatus.SENDING.getValue(), massMessage.getId());
                            } catch (Exception e) {
                                // Any failure, including JSON parsing or validation, is only
                                // logged, so the message keeps WAITTING_SEND and can be queued
                                // again by a later send call.
                                log.error("send mass message task", e);
                            }
                        } finally {
                            // Released in finally so the id leaves the set whether the task sends,
                            // returns early or fails.
                            sendingMassMsgIds.remove(massMessage.getId());
                        }
                    });
                } catch (RejectedExecutionException e) {
                    // The id is released before rethrowing so the refused message can be queued
                    // again; messages later in the list are not queued in this call.
                    sendingMassMsgIds.remove(massMessage.getId());
                    throw e;
                }
            }
        }
    }

    /**
     * Runs on the pool thread of one mass message and handles its apps one after another. Failing
     * to build the message or too small an audience only records that app as failed; exceptions
     * from validation, material lookup or the fans query propagate to the caller.
     */
    private void sendWithCondition(MassMessageSendCondition sendCondition) throws Exception {
        sendCondition.validate(false);
        log.info("send mass message with condition={}", sendCondition);
        MaterialType materialType = MaterialType.getByValue(sendCondition.getMaterialType());
        OfficialMaterial material;
        // A TEXT condition without a positive material id carries its text inline, so a material
        // without an id is built and buildWechatMsg takes its plain-text branch; e.g. materialId 0
        // with content "hi" yields a TextMsg of "hi".
        if(materialType == MaterialType.TEXT && (sendCondition.getMaterialId() == null || sendCondition.getMaterialId() <= 0)) {
            material = new OfficialMaterial();
            material.setmType(MaterialType.TEXT.getValue());
            material.setContent(sendCondition.getContent());
        } else {
            material = commonMaterialService.getMaterial(sendCondition.getMaterialId());
        }

        List<String> appIds = sendCondition.getAppIds();
        for (String appId : appIds) {
            boolean error = false;
            // Built per app because the non-text conversion takes the app id.
            BaseRespMsg baseRespMsg = buildWechatMsg(materialType, material, appId);
            if (baseRespMsg == null) {
                error = true;
            }
            // The audience is read in pages of 50000 until the fans service returns an empty map,
            // and all openids of this app are held in memory before any batch is sent. Paging
            // starts from PageDto's default page number and runs even when the message build
            // already failed.
            int pageSize = 50000;
            PageDto pageDto = new PageDto();
            pageDto.setPageSize(pageSize);
            List<String> openIds = Lists.newArrayList();
            Map<String, List<String>> sendAppOpenIdsMap = fansTagService.getOpenIdsByCondition(Lists.newArrayList(appId),
                    sendCondition.getTagIds(), sendCondition.getTagRelation(), sendCondition.getSendScope(),
                    sendCondition.getAreaInfo(), sendCondition.getSex(), pageDto);
            while(!sendAppOpenIdsMap.isEmpty()) {
                // A non-empty map without this app's key adds nothing but still advances the page.
                openIds.addAll(sendAppOpenIdsMap.getOrDefault(appId, Lists.newArrayList()));
                int nextPageNum = pageDto.getPageNum() + 1;
                pageDto.setPageNum(nextPageNum);
                sendAppOpenIdsMap = fansTagService.getOpenIdsByCondition(Lists.newArrayList(appId),
                        sendCondition.getTagIds(), sendCondition.getTagRelation(), sendCondition.getSendScope(),
                        sendCondition.getAreaInfo(), sendCondition.getSex(), pageDto);
            }

            // 群发对象少于两人或消息构建失败时，跳过群发并记录失败
            if (!error && openIds.size() >= 2) {
                // Called directly rather than submitted to the pool, so all batches of this app
                // are sent before the loop moves to the next app.
                SendMassMessageTask sendMassMessageTask = new SendMassMessageTask(openIds, appId, baseRespMsg, sendCondition.getId());
                sendMassMessageTask.call();
            } else {
                log.warn("群发失败, appId:{}, sendCondition:{}, error:{}, size:{}", appId, sendCondition, error, openIds.size());
                appMassMsgFailRecord(appId, sendCondition.getId());
            }
        }
    }

    /**
     * Adds the app to the message's failed apps through the mapper; used when an app is skipped
     * here or every batch of it failed in SendMassMessageTask.
     */
    private void appMassMsgFailRecord(String appId, Long massMsgId) {
        massMessageMapper.updateFailApps(massMsgId, appId);
    }

    /**
     * Returns null when there is no material, when a plain text has no content, or when building
     * throws before toBaseRespMsg, since the exception is logged and not rethrown; the caller
     * treats null as a failed app. TEXT material that has an id goes through the generic
     * conversion like other types.
     */
    private BaseRespMsg buildWechatMsg(MaterialType materialType, OfficialMaterial material, String appId) {
        if (material == null) {
            return null;
        }
        BaseRespMsg baseRespMsg = null;
        try {
            // 纯文本，走文本的创建方式
            if (materialType == MaterialType.TEXT && material.getId() == null) {
                if (material.getContent() != null) {
                    baseRespMsg = new TextMsg();
                    ((TextMsg) baseRespMsg).print(material.getContent());
                }
                return baseRespMsg;
            }
            MsgData msgData ;
            SendCustomMsgReqDto params = new SendCustomMsgReqDto();
            WxMsgType type;

            // 视频素材发送时转成MpVideo类型
            if("video".equals(material.getmType())){
                type = WxMsgType.MpVideo;
            }else{
                type = commonMaterialService.toWxMsgType(material.getmType());
            }
            msgData = commonMaterialService.convertMaterialMsg(material.getId(), appId);
            params.setMsgType(type.getValue());
            params.setMsgData(msgData);
            baseRespMsg = params.toBaseRespMsg();
            baseRespMsg.setSendIgnoreReprint(1);
        } catch (Exception e) {
            log.error("build wechat msg error", e);
        }
        return baseRespMsg;
    }

    /**
     * Checks either the given message, which must exist and be SENDING or a BusinessException is
     * thrown, or all SENDING messages from queryList. Details of all messages are loaded in one
     * query and grouped by mass message id, and each message gets its own check task on the pool;
     * a refused submit propagates and leaves the tasks already submitted queued.
     */
    @Override
    public void updateStatus(Long massMessageId) {
        List<OfficialAccountMassMessage> massMessages ;
        if(massMessageId != null) {
            OfficialAccountMassMessage massMessage = massMessageMapper.selectByPrimaryKey(massMessageId);
            if(massMessage == null || !massMessage.getSendStatus().equals(SendStatus.SENDING.getValue())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "要检查状态的群发消息不存在或者不为发送中状态");
            }
            massMessages = Lists.newArrayList(massMessage);
        } else {
            MassMessageQueryParam queryParam = new MassMessageQueryParam();
            queryParam.setSendStatus(SendStatus.SENDING.getValue());
            massMessages = massMessageMapper.queryList(queryParam);
        }
        if(CollectionUtils.isEmpty(massMessages)) {
            return;
        }
        List<Long> massMsgIds = massMessages.stream().map(OfficialAccountMassMessage::getId).collect(Collectors.toList());
        List<OfficialAccountMassMessageDetail> messageDetails = massMessageDetailMapper.queryByMassMsgIds(massMsgIds);
        Map<Long, List<OfficialAccountMassMessageDetail>> messageDetailMap = messageDetails.stream()
                .collect(Collectors.groupingBy(OfficialAccountMassMessageDetail::getMassMessageId));
        for (OfficialAccountMassMessage message : massMessages) {
            // A message without detail rows gets an empty list, which its task only logs.
            CheckMassMsgStatusTask task = new CheckMassMsgStatusTask(message, messageDetailMap.getOrDefault(message.getId(), Lists.newArrayList()));
            pool.submit(task);
        }

    }

    /**
     * Returns the list stored under key, inserting an empty one first when absent, so callers add
     * to or remove from the map's own list; two adds under one key leave a single list of two ids
     * in the map.
     */
    static <K, T> List<T> getMapList(Map<K, List<T>> map, K key) {
        return map.computeIfAbsent(key, k -> Lists.newArrayList());
    }

    /**
     * 检查群发子任务的执行状态
     */
    private class CheckMassMsgStatusTask implements Runnable {

        /**
         * The loaded message row; its status is set here and written back.
         */
        private final OfficialAccountMassMessage message;
        /**
         * All detail rows of the message at construction, narrowed in run to those still SENDING.
         */
        private List<OfficialAccountMassMessageDetail> details;

        CheckMassMsgStatusTask(OfficialAccountMassMessage message, List<OfficialAccountMassMessageDetail> details) {
            this.message = message;
            this.details = details;
        }

        @Override
        public void run() {
            try {
                // A message with no details keeps its status, e.g. when every app was skipped
                // before any batch was sent, so it is checked again on each updateStatus run.
                if(CollectionUtils.isEmpty(details)) {
                    log.warn("no subTask of mass message, massMassage={}", message);
                    return;
                }
                // Per-app counts of stored failures and of all batches are taken before the
                // narrowing below, so an app is judged on all its batches, not just those polled
                // in this run.
                Map<String, Long> failSubTaskCountMap = details.stream()
                        .filter(a -> a.getSendStatus().equals(SendStatus.SEND_FAIL.getValue()))
                        .collect(Collectors.groupingBy(OfficialAccountMassMessageDetail::getAppId, Collectors.counting()));
                Map<String, Long> totalSubTaskCountMap = details.stream()
                        .collect(Collectors.groupingBy(OfficialAccountMassMessageDetail::getAppId, Collectors.counting()));
                details = details.stream()
                        .filter(a -> a.getSendStatus().equals(SendStatus.SENDING.getValue()))
                        .collect(Collectors.toList());

                String failApps = message.getFailApps();
                // 所有子任务都不在发送中，直接修改群发消息状态为已发送
                if(CollectionUtils.isEmpty(details)) {
                    // updateByPrimaryKeySelective writes the loaded row's non-null fields,
                    // including the new status.
                    message.setSendStatus(SendStatus.SENDED.getValue());
                    massMessageMapper.updateByPrimaryKeySelective(message);
                    return;
                }
                Map<String, List<OfficialAccountMassMessageDetail>> app2DetailMap = details.stream()
                        .collect(Collectors.groupingBy(OfficialAccountMassMessageDetail::getAppId));
                // Only apps that still have SENDING details are counted here.
                int appNum = app2DetailMap.size();
                int finishedAppNum = 0;
                for (String appId : app2DetailMap.keySet()) {
                    List<OfficialAccountMassMessageDetail> appMassMsgDetails = app2DetailMap.get(appId);
                    int sendFailCount = 0;
                    int sendingCount = 0;
                    Map<String, List<Long>> status2IdListMap = Maps.newHashMap();
                    if(CollectionUtils.isNotEmpty(appMassMsgDetails)) {
                        for (OfficialAccountMassMessageDetail appDetail : appMassMsgDetails) {
                            String msgId = appDetail.getMsgId();
                            // A token is requested for every detail, and the detail id is filed
                            // under the name of the status WeChat returns.
                            String token = officialTokenService.getOfficialAccessToken(appId);
                            WxMsgStatus msgStatus = wxMassMsgAPI.getMsgStatus(token, msgId);
                            getMapList(status2IdListMap, msgStatus.name()).add(appDetail.getId());
                            // Statuses other than these three are filed and stored but count as
                            // neither failed nor sending, so such an app can still finish.
                            if (msgStatus == WxMsgStatus.SEND_FAIL) {
                                sendFailCount++;
                            } else if (msgStatus == WxMsgStatus.SENDING) {
                                sendingCount++;
                            } else if (msgStatus == WxMsgStatus.SEND_SUCCESS && appDetail.getSuccessCount() == 0) {
                                // 成功人数为0时按发送失败处理
                                sendFailCount++;
                                // The id moves from the SEND_SUCCESS list to the SEND_FAIL list so
                                // the stored status matches the count; an emptied success list is
                                // skipped by the isNotEmpty check below.
                                getMapList(status2IdListMap, WxMsgStatus.SEND_SUCCESS.name()).remove(appDetail.getId());
                                getMapList(status2IdListMap, WxMsgStatus.SEND_FAIL.name()).add(appDetail.getId());
                            }
                        }
                    }
                    if(!status2IdListMap.isEmpty()) {
                        for (Map.Entry<String, List<Long>> entry : status2IdListMap.entrySet()) {
                            String msgStatus = entry.getKey();
                            List<Long> msgDetailIds = entry.getValue();
                            // Keys are WxMsgStatus names and are stored as the detail status,
                            // skipping any key equal to SendStatus.SENDING's value.
                            if(!msgStatus.equals(SendStatus.SENDING.getValue()) && CollectionUtils.isNotEmpty(msgDetailIds)) {
                                massMessageDetailMapper.changeSendStatus(msgDetailIds, msgStatus);
                            }
                        }
                    }

                    // An app is finished once none of its polled batches is still sending.
                    if(sendingCount == 0) {
                        finishedAppNum++;
                        // 需要结合所有子任务
                        if(failSubTaskCountMap.getOrDefault(appId, 0L) + sendFailCount == totalSubTaskCountMap.getOrDefault(appId, 0L)) {
                            StringBuilder sb = new StringBuilder();
                            if(StringUtils.isNotBlank(failApps)) {
                                sb.append(failApps).append(appId).append(SPLITTER);
                            } else {
                                sb.append(SPLITTER).append(appId).append(SPLITTER);
                            }
                            failApps = sb.toString();
                            massMessageMapper.updateFailApps(message.getId(), appId);
                        } else {
                            massMessageMapper.updateSuccessApps(message.getId(), appId);
                        }
                    }
                }
                // The message becomes SENDED only when every app polled in this run finished;
                // otherwise it stays SENDING and the remaining apps are polled again on the next
                // updateStatus run.
                if(appNum == finishedAppNum) {
                    message.setSendStatus(SendStatus.SENDED.getValue());
                    massMessageMapper.changeSendStatus(SendStatus.SENDED.getValue(), message.getId());
                }
            } catch (Exception e) {
                // A failure stops the check of this message and is only logged; detail and app
                // updates already made remain and the message stays SENDING.
                log.error("CheckMassMsgStatusTask error:", e);
            }
        }
    }

    /**
     * 异步记录每个粉丝收到的群发消息
     */
    private class RecordMessageTask implements Callable<Void> {

        private final String appId;
        private final List<String> openIds;
        private final String materialType;
        /**
         * A null msgId is stored as -1 on each record.
         */
        private final MsgId msgId;
        private final MsgData msgData;
        private final Long bizId;
        private final String corpId;

        RecordMessageTask(String appId, List<String> openIds, String materialType, MsgId msgId, MsgData msgData, Long bizId, String corpId) {
            this.appId = appId;
            // A subList view of the app's full audience list, which is not changed after batching.
            this.openIds = openIds;
            this.materialType = materialType;
            this.msgId = msgId;
            this.msgData = msgData;
            this.bizId = bizId;
            this.corpId = corpId;
        }

        /**
         * Saves one row per openid through messageService, with userId and servantSessionId set to
         * -1 and sync status SUCCESS. A msgId whose text is not a number makes Long.parseLong
         * throw and stops the remaining openids.
         */
        @Override
        public Void call() throws Exception {
            for (String openId : openIds) {
                OfficialAccountMessage message = new OfficialAccountMessage();
                message.setBizId(bizId);
                message.setCorpId(corpId);
                message.setOpenId(openId);
                message.setAppId(appId);
                message.setMsgId(msgId == null ? -1 : Long.parseLong(msgId.getMsgId()));
                message.setMsgType(materialType);
                // Every openid gets the same content: the msgData JSON built once per app in
                // SendMassMessageTask.
                message.setContent(JacksonUtil.obj2Str(msgData));
                message.setSendType(MsgSendType.SYS_MASS_SEND_FANS.getValue());
                message.setSyncStatus(MsgSyncStatus.SUCCESS.getValue());
                message.setUserId(-1L);
                message.setServantSessionId(-1L);
                message.setCreateTime(new Date());
                messageService.saveMsg(message);
            }

            return null;
        }
    }

    /**
     * Sends one app's audience in batches through sendByOpenId on the caller's thread. Each batch
     * inserts one detail row that CheckMassMsgStatusTask polls later, and exceptions are logged,
     * not thrown.
     */
    private class SendMassMessageTask implements Callable<Void> {

        private final List<String> openIds;
        private final String appId;
        private final BaseRespMsg baseRespMsg;
        private final Long massMessageId;

        SendMassMessageTask(List<String> openIds, String appId, BaseRespMsg baseRespMsg, Long massMessageId) {
            this.openIds = openIds;
            this.baseRespMsg = baseRespMsg;
            this.massMessageId = massMessageId;
            this.appId = appId;
        }

        @Override
        public Void call() throws Exception {
            try {
                log.info("start send mass msg by openIds with appId={},massMessageId={},size={}", appId, massMessageId, openIds.size());
                long startTime = System.currentTimeMillis();
                // 按每批1万人分页群发
                int totalSize = openIds.size();
                // pageNum is the ceiling of totalSize/10000, e.g. 25000 ids give 2 full pages plus
                // a remainder, so 3 batches.
                int pageSize = 10000;
                int pageNum = totalSize / pageSize;
                if(totalSize % pageSize > 0) {
                    pageNum ++;
                }

                // pageNum>100时，直接将pageNum强制修改为100，相当于只群发100w人
                if(pageNum > 100){
                    log.warn("群发人数多于100万，只群发100w人，appId:{}， massMessageId:{}",appId,massMessageId);
                    pageNum = 100;
                }

                // A missing row makes the next line throw, which the outer catch logs, and no
                // batch is sent. msgData holds only the id, material id and material type as JSON.
                OfficialAccountMassMessage massMessage = massMessageMapper.selectByPrimaryKey(massMessageId);
                MsgData msgData = new MsgData();
                OfficialAccountMassMessage newMassMessage = new OfficialAccountMassMessage();
                newMassMessage.setId(massMessage.getId());
                newMassMessage.setMaterialId(massMessage.getMaterialId());
                newMassMessage.setMaterialType(massMessage.getMaterialType());
                msgData.setContent(JacksonUtil.obj2Str(newMassMessage));
                int failNum =0;
                for (int i = 0; i < pageNum; i++) {
                    int startIndex = i * pageSize;
                    // A final batch of a single id takes one id from the previous batch.
                    if (i > 0 && totalSize - startIndex == 1) {
                        startIndex--;
                    }
                    int endIndex = Math.min((i + 1) * pageSize, totalSize);
                    // Together with the start adjustment this keeps every batch at two ids or more
                    // without overlap. For 20001 ids: batch 0 is 0 to 10000, batch 1 ends at 19999
                    // because one id would remain, and batch 2 starts at 19999, giving 10000, 9999
                    // and 2 ids.
                    if (i + 1 < pageNum && totalSize - endIndex == 1) {
                        endIndex--;
                    }
                    List<String> openIdSublist = openIds.subList(startIndex, endIndex);
                    int size = openIdSublist.size();
                    try {
                        String token = officialTokenService.getOfficialAccessToken(appId);
                        MsgId msgId = wxMassMsgAPI.sendByOpenId(token, baseRespMsg, openIdSublist);
                        log.info("save appId:{}, msgId:{}", appId, msgId);

                        // The batch starts SENDING with success count 0; CheckMassMsgStatusTask
                        // settles it later from WeChat's status.
                        OfficialAccountMassMessageDetail detail = buildMassMagDetail(appId, msgId.getMsgId(),
                                massMessageId, SendStatus.SENDING.getValue(), size, 0);
                        detail.setBizId(massMessage.getBizId());
                        detail.setCorpId(massMessage.getCorpId());
                        massMessageDetailMapper.insertSelective(detail);
                        RecordMessageTask recordTask = new RecordMessageTask(appId, openIdSublist, massMessage.getMaterialType(),
                                msgId, msgData, massMessage.getBizId(), massMessage.getCorpId());
                        // Recording runs on the pool when possible; if the pool refuses, it runs
                        // inline here, so a failure in it falls into the generic catch below after
                        // the detail row is stored.
                        try {
                            pool.submit(recordTask);
                        } catch (RejectedExecutionException e) {
                            recordTask.call();
                        }
                    } catch (WeixinException e) {
                        log.error("ask for wechat to send mass message fail", e);
                        // A batch WeChat rejected is stored as SEND_FAIL with an empty msgId and
                        // every id counted as failed, so the status check counts it among stored
                        // failures and never polls it.
                        OfficialAccountMassMessageDetail detail = buildMassMagDetail(appId, "", massMessageId,
                                SendStatus.SEND_FAIL.getValue(), size, size);
                        detail.setBizId(massMessage.getBizId());
                        detail.setCorpId(massMessage.getCorpId());
                        massMessageDetailMapper.insertSelective(detail);
                        failNum++;
                    } catch (Exception e) {
                        // Other failures leave no detail row and do not add to failNum.
                        log.error("send subTask error", e);
                    }
                }
                // The app is recorded as failed only when every batch failed with WeixinException;
                // e.g. 3 batches with 2 WeixinExceptions and one other exception give failNum 2
                // and no fail record.
                if(failNum == pageNum) {
                    log.info("all send subTask of app_id={} failed, failNum:{}", appId, failNum);
                    appMassMsgFailRecord(appId, massMessageId);
                }
                long endTime = System.currentTimeMillis();
                log.info("complete send mass msg task with appId={},massMessageId={},size={}, spend time:{}ms", appId, massMessageId, openIds.size(), (endTime - startTime));
            } catch (Exception e) {
                log.error("SendMassMessageTask error", e);
            }
            return null;
        }

        /**
         * Builds an unsaved detail row with success count 0; the caller sets bizId and corpId and
         * inserts it.
         */
        private OfficialAccountMassMessageDetail buildMassMagDetail(String appId, String msgId, Long massMsgId, String sendStatus, Integer totalCount, Integer failCount) {
            OfficialAccountMassMessageDetail detail = new OfficialAccountMassMessageDetail();
            detail.setAppId(appId);
            detail.setMsgId(msgId);
            detail.setMassMessageId(massMsgId);
            detail.setTotalCount(totalCount);
            detail.setSuccessCount(0);
            detail.setFailCount(failCount);
            detail.setSendStatus(sendStatus);
            return detail;
        }
    }
}
