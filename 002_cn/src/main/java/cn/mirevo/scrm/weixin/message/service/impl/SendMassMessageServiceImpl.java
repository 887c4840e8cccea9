/*
 * Sends WeChat official-account mass messages and later polls how they were delivered. send takes
 * due waiting mass messages, or one message by id, and submits one pool task per message. That
 * task parses the stored send condition, builds a message for each app, collects the app's open
 * ids page by page, and sends them in batches through SendMassMessageTask. Each batch writes one
 * detail row and hands per-fan records to RecordMessageTask. updateStatus submits a
 * CheckMassMsgStatusTask per sending message, which asks WeChat for each sending batch's status,
 * writes the statuses back, marks apps failed or succeeded, and marks the message sent once every
 * app is done. Both flows share one thread pool, and sendingMassMsgIds stops this instance from
 * running two send tasks for the same message at once.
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
     * Shared by the send tasks, the status-check tasks and the per-fan record tasks. With a
     * bounded queue of 100, threads beyond the 8 core ones start only once the queue is full. When
     * 16 threads are busy and the queue is full, submit throws RejectedExecutionException. send
     * rethrows it, SendMassMessageTask runs the record task inline instead, and updateStatus lets
     * it leave its submit loop.
     */
    private ThreadPoolExecutor pool = new ThreadPoolExecutor(8, 16, 60, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(100));

    /**
     * Separator for the failApps string built in CheckMassMsgStatusTask, which takes the form
     * ",app1,app2,".
     */
    private static final String SPLITTER =",";

    /**
     * Holds ids of messages whose send task is queued or running. An id is added before submit and
     * removed in the task's finally block, or on rejection. The set lives in this instance only.
     */
    private final Set<Long> sendingMassMsgIds = ConcurrentHashMap.newKeySet();

    @Override
    public void send(Long massMessageId) {
        //查询当前时间前，待发送且未完成的群发消息
        Date now = new Date();
        // This list is replaced when a specific id is given.
        List<OfficialAccountMassMessage> massMessages = massMessageMapper.queryWaitingSendMsg(now);

        if (massMessageId != null) {
            // With an explicit id, only that message is sent. It must exist and be in
            // WAITTING_SEND, or a BusinessException is thrown before anything is submitted.
            OfficialAccountMassMessage massMessage = massMessageMapper.selectByPrimaryKey(massMessageId);
            if (massMessage == null ||
                    !massMessage.getSendStatus().equals(SendStatus.WAITTING_SEND.getValue())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"\u8981\u53d1\u9001\u7684\u7fa4\u53d1\u6d88\u606f\u4e0d\u5b58\u5728\u6216\u8005\u4e0d\u4e3a\u5f85\u53d1\u9001\u72b6\u6001");
            }
            massMessages = Lists.newArrayList(massMessage);
        }
        //将状态更新为发送中
        if (CollectionUtils.isNotEmpty(massMessages)) {
            for (OfficialAccountMassMessage massMessage : massMessages) {
                // Each mass message is handled on the pool and its exceptions are only logged. The
                // status becomes SENDING once sendWithCondition returns, which happens after the
                // per-app tasks finish. A message still being handled here is skipped.
                if (!sendingMassMsgIds.add(massMessage.getId())) {
                    continue;
                }
                try {
                    pool.submit(()-> {
                        try {
                            // The row is read again inside the task. A message whose status
                            // changed between the query and the task's start, for example one
                            // another run already moved to SENDING, is then left alone.
                            OfficialAccountMassMessage current = massMessageMapper.selectByPrimaryKey(massMessage.getId());
                            if (current == null || !SendStatus.WAITTING_SEND.getValue().equals(current.getSendStatus())) {
                                return;
                            }
                            // The condition comes from the row loaded before submit, not from the
                            // freshly read one.
                            String sendCondition = massMessage.getSendCondition();
                            MassMessageSendCondition condition = JSONObject.parseObject(sendCondition, MassMessageSendCondition.class);
                            try {
                                // If sendWithCondition throws, the status stays WAITTING_SEND, so
                                // a later send call can pick the whole condition up again.
                                sendWithCondition(condition);
                                //按条件分批发送，群发消息所有子消息发送完成，群发才能到达发送中状态
                                massMessageMapper.changeSendStatus(SendStatus.SENDING.getValue(), massMessage.getId());
                            } catch (Exception e) {
                                log.error("send mass message task", e);
                            }
                        } finally {
                            sendingMassMsgIds.remove(massMessage.getId());
                        }
                    });
                } catch (RejectedExecutionException e) {
                    // The id is released so the message can be submitted later. Rethrowing ends
                    // the loop, so messages after this one are not submitted in this call.
                    sendingMassMsgIds.remove(massMessage.getId());
                    throw e;
                }
            }
        }
    }

    /**
     * Works through the condition's apps in order on the current pool thread. An app with no
     * message or fewer than two open ids is recorded as failed. Otherwise it is sent synchronously
     * through SendMassMessageTask.
     */
    private void sendWithCondition(MassMessageSendCondition sendCondition) throws Exception {
        sendCondition.validate(false);
        log.info("send mass message with condition={}", sendCondition);

        //构造消息实体
        MaterialType materialType = MaterialType.getByValue(sendCondition.getMaterialType());
        OfficialMaterial material = null;
        // A text condition without a positive material id becomes an unsaved material holding the
        // inline content. Its id stays null, and buildWechatMsg relies on that to choose the text
        // branch.
        if (materialType == MaterialType.TEXT &&
                (sendCondition.getMaterialId() == null || sendCondition.getMaterialId() <= 0L)) {
            material = new OfficialMaterial();
            material.setmType(MaterialType.TEXT.getValue());
            material.setContent(sendCondition.getContent());
        } else {
            // A stored material that cannot be found gives null, which makes buildWechatMsg return
            // null and every app count as failed.
            material = commonMaterialService.getMaterial(sendCondition.getMaterialId());
        }
        List<String> appIds = sendCondition.getAppIds();
        //按app id 分页查询所有open id
        for (String appId : appIds) {
            boolean error = false;
            // The message is built once per app because convertMaterialMsg depends on the app id.
            BaseRespMsg baseRespMsg = buildWechatMsg(materialType, material, appId);
            if (baseRespMsg == null) {
                error = true;
            }
            // Pages are requested until the service returns an empty map, and all open ids are
            // kept in memory. For example, 120,000 matching fans come back as pages of 50,000,
            // 50,000 and 20,000, then page 4 is empty and ends the loop. Fans are queried even
            // when building the message already failed.
            int pageSize = 50000;
            PageDto pageDto = new PageDto();
            pageDto.setPageSize(pageSize);
            pageDto.setPageNum(1);
            Map<String, List<String>> sendAppOpenIdsMap;
            List<String> openIds = Lists.newArrayList();
            while (!(sendAppOpenIdsMap = fansTagService.getOpenIdsByCondition(Lists.newArrayList(appId),
                    sendCondition.getTagIds(), sendCondition.getTagRelation(), sendCondition.getSendScope(),
                    sendCondition.getAreaInfo(), sendCondition.getSex(), pageDto))
                    .isEmpty()) {
                openIds.addAll(sendAppOpenIdsMap.getOrDefault(appId, Lists.<String>newArrayList()));
                pageDto.setPageNum(pageDto.getPageNum() + 1);
            }
            // Requiring at least two ids matches SendMassMessageTask, which never sends a batch of
            // one.
            if (error || openIds.size() < 2) {
                log.warn("\u7fa4\u53d1\u5931\u8d25, appId:{}, sendCondition:{}, error:{}, size:{}", appId, sendCondition, error, openIds.size());
                appMassMsgFailRecord(appId, openIds.size(), sendCondition.getId());
            } else {
                SendMassMessageTask sendMassMessageTask =
                        new SendMassMessageTask(openIds, appId, baseRespMsg, sendCondition.getId());
                // call is invoked directly rather than submitted, so apps are sent one after
                // another. The caller's SENDING update therefore waits for every app.
                sendMassMessageTask.call();
            }
        }
    }

    /**
     * Only the app id and message id reach the mapper; failTotalCount is not passed on.
     */
    private void appMassMsgFailRecord(String appId, int failTotalCount, Long massMsgId) {
        //更新mass_message表
        massMessageMapper.updateFailApps(massMsgId, appId);
    }

    /**
     * msgId is the id WeChat returned for the batch, or empty for a failed request. The counts
     * come from the caller, and a sending batch starts with zero successes and zero failures.
     */
    private OfficialAccountMassMessageDetail buildMassMagDetail(String appId, String msgId, Long massMsgId,
                                                                String sendStatus, Integer totalCount, Integer successCount, Integer failCount) {
        OfficialAccountMassMessageDetail detail = new OfficialAccountMassMessageDetail();
        detail.setAppId(appId);
        detail.setMsgId(msgId);
        detail.setMassMessageId(massMsgId);
        detail.setTotalCount(totalCount);
        detail.setSuccessCount(successCount);
        detail.setFailCount(failCount);
        detail.setSendStatus(sendStatus);
        return detail;
    }

    /**
     * Returns null for a missing material, for inline text without content, or when an exception
     * is thrown before the message is assigned. sendWithCondition treats any of these as a failed
     * app.
     */
    private BaseRespMsg buildWechatMsg(MaterialType materialType, OfficialMaterial material, String appId) {
        if (material == null) {
            return null;
        }
        BaseRespMsg baseRespMsg = null;
        try {
            // Only the inline material built in sendWithCondition has a null id. A stored text
            // material goes through the generic branch.
            if (materialType == MaterialType.TEXT && material.getId() == null) {
                if (material.getContent() != null) {
                    baseRespMsg = new TextMsg();
                    ((TextMsg) baseRespMsg).print(material.getContent());
                }
            } else {
                SendCustomMsgReqDto params = new SendCustomMsgReqDto();
                //将material 转成请求参数
                WxMsgType type = null;
                // Video materials are mapped straight to MpVideo, and every other type goes
                // through toWxMsgType.
                if ("video".equals(material.getmType())){
                    type =WxMsgType.MpVideo;
                }else {
                    type = commonMaterialService.toWxMsgType(material.getmType());
                }
                MsgData msgData = commonMaterialService.convertMaterialMsg(material.getId(), appId);
                params.setMsgType(type.getValue());
                params.setMsgData(msgData);
                baseRespMsg = params.toBaseRespMsg();
                // The send-ignore-reprint flag is set on every message built from a stored
                // material, but not on inline text.
                baseRespMsg.setSendIgnoreReprint(1);
            }
        } catch (Exception e) {
            log.error("build wechat msg error", e);
        }
        return baseRespMsg;
    }


    @Override
    public void updateStatus(Long massMessageId) {
        List<OfficialAccountMassMessage> massMessages;
        if (massMessageId != null) {
            OfficialAccountMassMessage massMessage = massMessageMapper.selectByPrimaryKey(massMessageId);
            // As in send, an explicit id must exist and already be in SENDING, or a
            // BusinessException is thrown.
            if (massMessage == null || !massMessage.getSendStatus().equals(SendStatus.SENDING.getValue())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"\u8981\u68c0\u67e5\u72b6\u6001\u7684\u7fa4\u53d1\u6d88\u606f\u4e0d\u5b58\u5728\u6216\u8005\u4e0d\u4e3a\u53d1\u9001\u4e2d\u72b6\u6001");
            }
            massMessages = Lists.newArrayList(massMessage);
        } else {
            MassMessageQueryParam queryParam = new MassMessageQueryParam();
            queryParam.setSendStatus(SendStatus.SENDING.getValue());
            massMessages = massMessageMapper.queryList(queryParam);
        }
        if (CollectionUtils.isEmpty(massMessages)) {
            return;
        }
        List<Long> massMsgIds = massMessages.stream().map(OfficialAccountMassMessage::getId).collect(Collectors.toList());
        //查询子消息
        List<OfficialAccountMassMessageDetail> messageDetails = massMessageDetailMapper.queryByMassMsgIds(massMsgIds);
        Map<Long, List<OfficialAccountMassMessageDetail>> messageDetailMap = messageDetails.stream().collect(Collectors.groupingBy(OfficialAccountMassMessageDetail::getMassMessageId));
        //通过线程池执行子消息状态检查
        for (OfficialAccountMassMessage message : massMessages) {
            CheckMassMsgStatusTask task = new CheckMassMsgStatusTask(message, messageDetailMap.getOrDefault(message.getId(), Lists.newArrayList()));
            // A rejected submit is not caught here, so messages later in the loop are not
            // submitted in this call.
            pool.submit(task);
        }

    }

    /**
     * Holds a snapshot of one mass message and its detail rows taken when updateStatus ran. Only
     * rows still SENDING are checked against WeChat. The message is left in SENDING until every
     * app that has such rows has none still reported as sending.
     */
    private class CheckMassMsgStatusTask implements Runnable {
        private OfficialAccountMassMessage message;
        private List<OfficialAccountMassMessageDetail> details;

        private CheckMassMsgStatusTask(OfficialAccountMassMessage message, List<OfficialAccountMassMessageDetail> details) {
            this.message = message;
            this.details = details;
        }

        @Override
        public void run() {
            try {
                if (CollectionUtils.isEmpty(details)) {
                    log.warn("no subTask of mass message, massMassage={}", message);
                    return;
                }
                //按公众号统计失败的子消息数和全部子消息数
                Map<String, Long> failSubTaskCountMap = details.stream().filter(a -> a.getSendStatus().equals(SendStatus.SEND_FAIL.getValue()))
                        .collect(Collectors.groupingBy(OfficialAccountMassMessageDetail::getAppId, Collectors.counting()));
                Map<String, Long> totalSubTaskCountMap = details.stream()
                        .collect(Collectors.groupingBy(OfficialAccountMassMessageDetail::getAppId, Collectors.counting()));
                // From here on, details holds only the batches whose outcome is still open.
                details = details.stream().filter(a -> a.getSendStatus().equals(SendStatus.SENDING.getValue()))
                        .collect(Collectors.toList());
                String failApps = message.getFailApps();
                //没有发送中的子消息，群发结束

                if (CollectionUtils.isEmpty(details)) {
                    message.setSendStatus(SendStatus.SENDED.getValue());
                    massMessageMapper.updateByPrimaryKeySelective(message);
                    return;
                }
                //按公众号分组
                Map<String, List<OfficialAccountMassMessageDetail>> app2DetailMap =
                        details.stream().collect(Collectors.groupingBy(OfficialAccountMassMessageDetail::getAppId));
                // Only apps that still have open batches are counted, so completion is judged over
                // these apps alone.
                int appNum = app2DetailMap.size();
                int finishedAppNum = 0;
                for (String appId : app2DetailMap.keySet()) {
                    List<OfficialAccountMassMessageDetail> appMassMsgDetails = app2DetailMap.get(appId);
                    int sendFailCount = 0;
                    int sendingCount = 0;

                    Map<String, List<Long>> status2IdListMap = Maps.newHashMap();
                    if (CollectionUtils.isNotEmpty(appMassMsgDetails)) {
                        //先统计发送情况
                        for (OfficialAccountMassMessageDetail appDetail : appMassMsgDetails) {
                            String msgId = appDetail.getMsgId();
                            // A token is fetched for every detail row, not once per app.
                            String token = officialTokenService.getOfficialAccessToken(appId);

                            WxMsgStatus msgStatus = wxMassMsgAPI.getMsgStatus(token, msgId);
                            // Each detail id is filed under the WeChat status name. A success
                            // without any successes is moved to SEND_FAIL just below.
                            getMapList(status2IdListMap, msgStatus.name()).add(appDetail.getId());

                            if (msgStatus == WxMsgStatus.SEND_FAIL) {
                                sendFailCount++;
                            } else if (msgStatus == WxMsgStatus.SENDING) {
                                sendingCount++;
                            } else if (msgStatus == WxMsgStatus.SEND_SUCCESS && appDetail.getSuccessCount() == 0) {
                                //子消息为发送成功并且没有成功的数量，按发送失败算
                                sendFailCount++;
                                //删除status2IdListMap中的发送成功状态-子消息id
                                getMapList(status2IdListMap, WxMsgStatus.SEND_SUCCESS.name()).remove(appDetail.getId());
                                //添加status2IdListMap中的发送失败状态-子消息id
                                getMapList(status2IdListMap, WxMsgStatus.SEND_FAIL.name()).add(appDetail.getId());
                            }
                        }

                    }
                    //更新子消息在当前app中的状态
                    if (!status2IdListMap.isEmpty()) {
                        // The keys are WxMsgStatus names and are written unchanged as the detail's
                        // send status. A key equal to SendStatus SENDING's value is skipped. A
                        // SEND_SUCCESS list emptied by the move above is skipped by the empty
                        // check.
                        for (String msgStatus : status2IdListMap.keySet()) {
                            if (!msgStatus.equals(SendStatus.SENDING.getValue())) {
                                List<Long> msgDetailIds = status2IdListMap.get(msgStatus);
                                if (CollectionUtils.isNotEmpty(msgDetailIds)) {
                                    massMessageDetailMapper.changeSendStatus(msgDetailIds, msgStatus);
                                }
                            }
                        }
                    }

                    //当前appid任务是否已完成
                    if (sendingCount == 0) {
                        finishedAppNum++;
                        //如果全部失败要添加到failApps中
                        if ((failSubTaskCountMap.getOrDefault(appId, 0L) + sendFailCount) ==
                                totalSubTaskCountMap.getOrDefault(appId, 0L)) {
                            // The local string grows as ",app1," and then ",app1,app2,". The
                            // stored value changes only through updateFailApps.
                            StringBuilder sb = new StringBuilder();
                            if (StringUtils.isNotBlank(failApps)) {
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
                //所有appid都完成了，任务结束
                if (appNum == finishedAppNum) {
                    message.setSendStatus(SendStatus.SENDED.getValue());
                    massMessageMapper.changeSendStatus(SendStatus.SENDED.getValue(), message.getId());
                }
            } catch (Exception e) {
                // A failing token or status call ends the check for this message. Statuses already
                // written for earlier apps stay written.
                log.error("CheckMassMsgStatusTask error:", e);
            }
        }
    }

    /**
     * Returns the list stored under the key, first creating and storing an empty one if the key is
     * absent. Callers can then add to or remove from the map's own list directly.
     */
    static <K,T> List<T> getMapList(Map<K, List<T>> map, K key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = Lists.newArrayList();
            map.put(key,list);
        }
        return list;
    }

    /**
     * Sends one app's open ids in batches of up to 10,000. Each batch writes a detail row and
     * records per-fan messages. Exceptions never leave call, so the caller always sees a normal
     * return.
     */
    private class SendMassMessageTask implements Callable<Void> {
        private List<String> openIds;
        private String appId;
        private BaseRespMsg baseRespMsg;
        private Long massMessageId;


        private SendMassMessageTask(List<String> openIds, String appId, BaseRespMsg baseRespMsg, Long massMessageId) {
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
                int totalSize = openIds.size();
                int pageSize = 10000;
                // The batch count is rounded up, so 25,001 ids give 3 batches. It is capped at 100
                // batches, and ids beyond the first 1,000,000 are never sent.
                int pageNum = totalSize / pageSize;
                if (totalSize % pageSize > 0) {
                    pageNum++;
                }
                if (pageNum > 100) {
                    log.warn("\u7fa4\u53d1\u4eba\u6570\u591a\u4e8e100\u4e07\uff0c\u53ea\u7fa4\u53d1100w\u4eba\uff0cappId:{}\uff0c massMessageId:{}", appId, massMessageId);
                    pageNum = 100;
                }
                //发送
                OfficialAccountMassMessage massMessage = massMessageMapper.selectByPrimaryKey(massMessageId);
                //存mass_message数据
                MsgData msgData = new MsgData();
                // Only the id, material id and material type are kept. Their JSON becomes the
                // content stored with every per-fan record.
                OfficialAccountMassMessage newMassMessage = new OfficialAccountMassMessage();
                newMassMessage.setId(massMessage.getId());
                newMassMessage.setMaterialId(massMessage.getMaterialId());
                newMassMessage.setMaterialType(massMessage.getMaterialType());
                msgData.setContent(JacksonUtil.obj2Str(newMassMessage));

                int failNum = 0;
                MsgId msgId = null;
                for (int i = 0; i < pageNum; i++) {
                    int startIndex = i * pageSize;
                    // A final batch of a single id takes one id from the previous batch.
                    if (i > 0 && totalSize - startIndex == 1) {
                        startIndex--;
                    }
                    int endIndex = (i + 1) * pageSize > totalSize ? totalSize : (i + 1) * pageSize;
                    // Trims a batch by one when the next one would hold a single id. With 20,001
                    // ids the batches are 10,000, 9,999 and 2, and the two adjustments move the
                    // same boundary, so batches never overlap.
                    if (i + 1 < pageNum && totalSize - endIndex == 1) {
                        endIndex--;
                    }
                    // A view of openIds that the record task may read on another thread.
                    List<String> openIdSublist = openIds.subList(startIndex, endIndex);
                    int size = openIdSublist.size();
                    try {
                        String token = officialTokenService.getOfficialAccessToken(appId);

                        // A fresh token is fetched for each batch.
                        msgId = wxMassMsgAPI.sendByOpenId(token, baseRespMsg, openIdSublist);
                        log.info("save appId:{}, msgId:{}", appId, msgId);
                        //插入mass_message_detail表
                        OfficialAccountMassMessageDetail detail = buildMassMagDetail(appId, msgId.getMsgId(),
                                massMessageId, SendStatus.SENDING.getValue(), size, 0, 0);
                        detail.setBizId(massMessage.getBizId());
                        detail.setCorpId(massMessage.getCorpId());
                        massMessageDetailMapper.insertSelective(detail);
                        //异步存数据库
                        RecordMessageTask recordTask = new RecordMessageTask(appId, openIdSublist, massMessage.getMaterialType(), msgId, msgData,
                                massMessage.getBizId(), massMessage.getCorpId());
                        try {
                            // When the pool rejects the task, the records are written on this
                            // thread, so they are still written but this batch's loop waits for
                            // them.
                            pool.submit(recordTask);
                        } catch (RejectedExecutionException e) {
                            recordTask.call();
                        }
                    } catch (WeixinException e) {
                        // A WeChat error stores a SEND_FAIL row with an empty msgId and the whole
                        // batch counted as failed.
                        log.error("ask for wechat to send mass message fail", e);
                        OfficialAccountMassMessageDetail detail = buildMassMagDetail(appId, "",
                                massMessageId, SendStatus.SEND_FAIL.getValue(), size, 0, size);
                        detail.setBizId(massMessage.getBizId());
                        detail.setCorpId(massMessage.getCorpId());
                        massMessageDetailMapper.insertSelective(detail);
                        failNum++;
                    } catch (Exception e) {
                        // Other exceptions write no SEND_FAIL row and are not counted in failNum.
                        // For example, a failed insert after WeChat accepted the batch is only
                        // logged.
                        log.error("send subTask error", e);
                    }
                }
                //该app的子消息全部发送失败，记为失败的app
                if (failNum == pageNum) {
                    log.info("all send subTask of app_id={} failed, failNum:{}", appId, failNum);
                    appMassMsgFailRecord(appId, totalSize, massMessageId);
                }
                long endTime = System.currentTimeMillis();
                log.info("complete send mass msg task with appId={},massMessageId={},size={}, spend time:{}ms", appId, massMessageId, openIds.size(), endTime-startTime);
            } catch (Exception e) {
                log.error("SendMassMessageTask error", e);
            }
            return null;
        }

    }

    /**
     * Writes one message record per open id of a batch. Each record is marked as a system mass
     * send that is already synced. The msgId becomes -1 when absent and is parsed as a long
     * otherwise.
     */
    private class RecordMessageTask implements Callable<Void> {
        private String appId;
        private List<String> openIds;
        private String materialType;
        private MsgId msgId;
        private MsgData msgData;
        private Long bizId;
        private String corpId;

        private RecordMessageTask(String appId, List<String> openIds, String materialType, MsgId msgId, MsgData msgData,
                                  Long bizId, String corpId) {
            this.appId = appId;
            this.openIds = openIds;
            this.materialType = materialType;
            this.msgId = msgId;
            this.msgData = msgData;
            this.bizId = bizId;
            this.corpId = corpId;
        }

        @Override
        public Void call() throws Exception {
            for (String openId : openIds) {
                OfficialAccountMessage message = new OfficialAccountMessage();
                message.setBizId(bizId);
                message.setCorpId(corpId);
                message.setOpenId(openId);
                message.setAppId(appId);
                // A non-numeric WeChat id throws here. Run inline, the exception reaches the
                // batch's generic handler; submitted to the pool, it is kept in a future that is
                // never read.
                message.setMsgId(msgId == null ? -1L : Long.parseLong(msgId.getMsgId()));
                message.setMsgType(materialType);
                //消息内容 存成群发消息信息，用于查询基础信息
                message.setContent(JacksonUtil.obj2Str(msgData));
                message.setSendType(MsgSendType.SYS_MASS_SEND_FANS.getValue());
                message.setSyncStatus(MsgSyncStatus.SUCCESS.getValue());
                message.setUserId(-1L); //系统推送
                // No servant session exists for a system push, so -1 is stored.
                message.setServantSessionId(-1L);
                message.setCreateTime(new Date());
                messageService.record(message);
            }
            return null;
        }
    }
}
