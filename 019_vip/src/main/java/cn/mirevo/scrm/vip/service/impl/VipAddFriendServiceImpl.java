/*
 * Runs three jobs that move phone-number friend requests for enterprise WeChat members through
 * their statuses. addFriendTask collects pending task details, groups them by business and sends
 * each group through addFriend. addFriend checks quota, online state, the operating window and
 * each member before calling the remote add-by-phone operation, then writes send records and
 * status changes in batches. addFriendApproveTask later marks APPLY_ING details successful once a
 * matching contact exists. addFriendExpiredTask marks them failed from the logged remote response,
 * or expired after too many days. All four methods take the same per-business Redis lock key
 * before touching a business's details.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.dto.ResponseCodeType;
import cn.mirevo.link.common_dto.enums.OpType;
import cn.mirevo.scrm.vip.enums.AddFriendConstants;
import cn.mirevo.scrm.vip.enums.FlowStatus;
import cn.mirevo.scrm.vip.service.VipAddFriendService;
import cn.mirevo.scrm.vip.service.WeworkOperationService;

import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;
import com.kuaike.scrm.common.enums.TelAddFriendStatus;
import com.kuaike.scrm.common.enums.WeworkActiveStatusEnum;
import com.kuaike.scrm.common.utils.DateUtil;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.RedisDistributedLock;
import com.kuaike.scrm.dal.telAddFriend.entity.TelAddFriendTaskDetail;
import com.kuaike.scrm.dal.telAddFriend.mapper.TelAddFriendTaskDetailMapper;
import com.kuaike.scrm.dal.vip.entity.VipFriendSendRecord;
import com.kuaike.scrm.dal.vip.mapper.VipFriendSendRecordMapper;
import com.kuaike.scrm.dal.wework.dto.TelContactRelation;
import com.kuaike.scrm.dal.wework.entity.LinkOpLog;
import com.kuaike.scrm.dal.wework.mapper.LinkOpLogMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.vip.dto.enums.AndroidErrorCode;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class VipAddFriendServiceImpl implements VipAddFriendService {

    private static final Logger log = LoggerFactory.getLogger(VipAddFriendServiceImpl.class);
    @Autowired
    private TelAddFriendTaskDetailMapper telAddFriendTaskDetailMapper;
    @Autowired
    private VipFriendSendRecordMapper vipFriendSendRecordMapper;
    @Autowired
    private RedisDistributedLock redisLock;
    @Autowired
    private WeworkOperationService weworkOperationService;
    @Autowired
    private IdGen idGen;
    @Autowired
    private WeworkContactMapper weworkContactMapper;
    @Autowired
    private WeworkUserMapper weworkUserMapper;
    @Autowired
    private LinkOpLogMapper linkOpLogMapper;

    /**
     * Start and end of the daily sending window. They are compared as strings against the current
     * time formatted "HH:mm:ss", so both must use that zero-padded format, for example "09:00:00"
     * and "18:30:00". Guava's Range.closed rejects a start later than the end, so a window that
     * crosses midnight cannot be set.
     */
    @Value("${scrm.vip.addFriend.startTime}")
    private String addFriendStartTime;
    @Value("${scrm.vip.addFriend.endTime}")
    private String addFriendEndTime;

    @Override
    @Transactional
    public void addFriendTask() {
        long start = System.currentTimeMillis();
        log.info("addFriendTask: start");
        // Ids of members that still have details waiting to be sent; an empty result ends the run
        // before any detail query.
        List<String> weworkIds = telAddFriendTaskDetailMapper.queryNeedSendWeworkIds();
        if (CollectionUtils.isEmpty(weworkIds)) {
            log.info("addFriendTask: 没有要加好友的企微号");
            return;
        }
        List<TelAddFriendTaskDetail> addDetailList = Lists.newArrayList();
        // Details are fetched three member ids per query, so seven ids cost three queries of sizes
        // 3, 3 and 1.
        List<List<String>> partitionList = Lists.partition(weworkIds, 3);
        for (List<String> subList : partitionList) {
            List<TelAddFriendTaskDetail> temResult = telAddFriendTaskDetailMapper.queryAddDetailList(subList);
            addDetailList.addAll(temResult);
        }
        if (CollectionUtils.isEmpty(addDetailList)) {
            log.info("addFriendTask: 没有要加好友的信息");
            return;
        }
        // Grouping by bizId lets each business run under its own lock with its own quota and
        // online lookups.
        Map<Long, List<TelAddFriendTaskDetail>> listMap =
                addDetailList.stream().collect(Collectors.groupingBy(TelAddFriendTaskDetail::getBizId));
        for (Map.Entry<Long, List<TelAddFriendTaskDetail>> entry : listMap.entrySet()) {
            // A failure in one business is logged and the loop moves on to the next business.
            try {
                addFriend(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                log.error("addFriend: 商户处理异常, bizId:{}", entry.getKey(), e);
            }
        }

        long end = System.currentTimeMillis();
        log.info("addFriendTask: end, times:{}", end - start);
    }

    @Override
    @Transactional
    public void addFriendApproveTask() {
        long start = System.currentTimeMillis();
        log.info("addFriendApproveTask: start");

        List<TelAddFriendTaskDetail> detailList =
                telAddFriendTaskDetailMapper.queryListByStatus(null, TelAddFriendStatus.APPLY_ING.getStatus());
        if (CollectionUtils.isNotEmpty(detailList)) {

            detailList.forEach(detail -> {
                String mobile = detail.getTel();
                String corpId = detail.getCorpId();
                Long bizId = detail.getBizId();
                String weworkUserId = detail.getWeworkUserId();
                String requestId = detail.getRequestId();
                // Formats to "biz_task_<bizId>_", for example "biz_task_42_", the same key
                // addFriend and addFriendExpiredTask use for that business.
                String lockKey = String.format("biz_task_%d_%s", bizId, "");
                try {
                    redisLock.lock(lockKey, "", 10, 60L, 10L);
                    // A contact relation for this corp, member and mobile means the request was
                    // accepted. Without one the detail stays APPLY_ING and is checked again on the
                    // next run.
                    TelContactRelation telContactRelation = weworkContactMapper.selectByCorpIdWeworkUserIdAndMobile(corpId,
                            weworkUserId, mobile);
                    if (Objects.nonNull(telContactRelation)) {

                        // Stores the contact id and the relation's add time on the detail.
                        telAddFriendTaskDetailMapper.updateStatusById(TelAddFriendStatus.SUCCESS.getStatus(),
                                telContactRelation.getContactId(), detail.getId(), telContactRelation.getAddTime());
                        // The send record is found through the requestId that addFriend saved on
                        // both the detail and the record when the request went out.
                        vipFriendSendRecordMapper.updateSuccessByRequestId(bizId, requestId,
                                new Date(), TelAddFriendStatus.SUCCESS.getDesc());
                    }
                } finally {
                    redisLock.unlock(lockKey);
                }
            });
        }
        long end = System.currentTimeMillis();
        log.info("addFriendApproveTask: end, times:{}", end - start);

    }

    @Override
    @Transactional
    public void addFriendExpiredTask() {
        long start = System.currentTimeMillis();
        log.info("addFriendExpiredTask: start");
        List<TelAddFriendTaskDetail> detailList =
                telAddFriendTaskDetailMapper.queryListByStatus(null, TelAddFriendStatus.APPLY_ING.getStatus());
        if (CollectionUtils.isNotEmpty(detailList)) {
            Date now = new Date();
            detailList.forEach(detail -> {
                Long bizId = detail.getBizId();
                String requestId = detail.getRequestId();
                // The operation log for the request is parsed only when its status is 3 and it has
                // a body. Otherwise respCode stays 0, which this method treats as "no error
                // reported".
                LinkOpLog linkOpLog = linkOpLogMapper.queryByRequestId(requestId);
                int respCode = 0;
                String respMsg = "";
                if (Objects.nonNull(linkOpLog) && linkOpLog.getStatus() == 3
                        && StringUtils.isNotBlank(linkOpLog.getResponseBody())) {
                    JSONObject respObject = JSONObject.fromObject(linkOpLog.getResponseBody());
                    respCode = respObject.getInt("code");
                    respMsg = respObject.getString("msg");
                }
                String lockKey = String.format("biz_task_%d_%s", bizId, "");
                try {
                    redisLock.lock(lockKey, "", 10, 60L, 10L);
                    // Any non-zero code fails the detail and its send record. A code known to
                    // AndroidErrorCode has its description used as the message in place of the
                    // response's msg.
                    if (0 != respCode) {
                        AndroidErrorCode androidErrorCode = AndroidErrorCode.getByCode(respCode);
                        if (androidErrorCode != null) {
                            respMsg = androidErrorCode.getDesc();
                        }
                        updateDetailStatus(detail, TelAddFriendStatus.FAILED.getStatus(), now, respMsg);
                        vipFriendSendRecordMapper.updateFailByRequestId(bizId, requestId, new Date(), respMsg);
                        // Returning from the lambda skips only this detail; the forEach goes on
                        // with the next one.
                        return;
                    }
                    Date sendDate = detail.getApplyTime();
                    // Whole days between applyTime and now. Only a count strictly greater than
                    // EXPIRE_DAYS expires the detail, so a count equal to it stays pending.
                    int days = DateUtil.getQuotByDays(sendDate, now);
                    if (days > AddFriendConstants.EXPIRE_DAYS) {
                        updateDetailStatus(detail, TelAddFriendStatus.EXPIRE.getStatus(), now, "任务过期");
                        vipFriendSendRecordMapper.updateExpireByRequestId(bizId, detail.getRequestId(), now, "任务过期");
                    }
                } finally {
                    redisLock.unlock(lockKey);
                }
            });
        }

        long end = System.currentTimeMillis();
        log.info("addFriendExpiredTask: end, times:{}", end - start);
    }

    /**
     * Changes the given entity in place and writes it through updateByPrimaryKeySelective. A blank
     * remark leaves the detail's current remark unchanged.
     */
    private void updateDetailStatus(TelAddFriendTaskDetail detail, Integer status, Date date, String remark) {
        detail.setStatus(status);
        detail.setUpdateTime(date);
        if (StringUtils.isNotBlank(remark)) {
            detail.setRemark(remark);
        }
        telAddFriendTaskDetailMapper.updateByPrimaryKeySelective(detail);
    }


    /**
     * 企微添加好友
     */
    private void addFriend(Long bizId, List<TelAddFriendTaskDetail> detailList) {
        String lockKey = String.format("biz_task_%d_%s", bizId, "");
        try {
            redisLock.lock(lockKey, "", 10, 60L, 10L);
            //  1、查询每日额度
            List<String> widList = detailList.stream().map(TelAddFriendTaskDetail::getUserDigitId)
                    .collect(Collectors.toList());
            Map<String, Integer> wechatOpLeftMap = weworkOperationService.ruleDataByWeworkIds(bizId, widList,
                    OpType.OP_ADD_FRIEND);
            // Remaining daily add-friend operations keyed by userDigitId. An empty map skips the
            // whole business for this run, with no records written.
            if (MapUtils.isEmpty(wechatOpLeftMap)) {
                // 未获取到额度，本次任务放弃
                log.info("addFriend: 获取加好友配置失败，此次任务放弃, bizId:{}, widList:{}", bizId, widList);
                return;
            }
            // 2、获取企微是否在线
            Map<String, Boolean> onlineMap = weworkOperationService.onLineByWeworkIds(bizId, Sets.newHashSet(widList));
            if (MapUtils.isEmpty(onlineMap)) {
                log.info("addFriend: 获取微信在线配置失败，此次任务放弃, bizId:{},widList:{}", bizId, widList);
                return;
            }
            String nowTime = DateUtil.getCurTimeString("HH:mm:ss");
            // Checked after both remote lookups. Outside the window nothing is sent or recorded,
            // and the details stay as they were for a later run.
            if (!Range.closed(addFriendStartTime, addFriendEndTime).contains(nowTime)) {
                log.info("addFriend: 当前时间不在运营时间范围，此处任务放弃, bizId:{}, time:{}", bizId, nowTime);
                return;
            }
            List<String> userNums =
                    detailList.stream().map(TelAddFriendTaskDetail::getWeworkUserNum).collect(Collectors.toList());
            // Member activation status keyed by weworkUserNum; it drives the first per-detail
            // check.
            Map<String, Integer> userStatusMap = weworkUserMapper.queryUserStatus(bizId, userNums);
            List<VipFriendSendRecord> recordList = Lists.newArrayList();
            String nowDate = DateUtil.getCurDate();
            Date now = new Date();
            // One id set per rejection reason. After the loop each set is written as FAILED with
            // the same text given to the matching send record.
            Set<Long> userStatusErrorIds = Sets.newHashSet();
            Set<Long> expireIds = Sets.newHashSet();
            Set<Long> offlineIds = Sets.newHashSet();
            Set<Long> overLimitIds = Sets.newHashSet();
            Set<Long> failIds = Sets.newHashSet();
            List<TelAddFriendTaskDetail> updateDetailList = Lists.newArrayList();
            // Checks run in a fixed order: member status, expiry, online state, then quota. The
            // first check that fails decides the reason. Every detail adds exactly one send
            // record, whichever path it takes.
            for (TelAddFriendTaskDetail detail : detailList) {
                String weworkId = detail.getUserDigitId();
                Long relationId = detail.getId();
                String weworkUserNum = detail.getWeworkUserNum();
                String corpId = detail.getCorpId();
                log.info("addFriend: 加好友请求, relationId:{}", relationId);
                VipFriendSendRecord record = toRecord(detail);
                String recordMsg = "";
                // 2.1、用户状态判断
                Integer userStatus = userStatusMap.get(weworkUserNum);
                WeworkActiveStatusEnum status = WeworkActiveStatusEnum.get(userStatus);
                if (status != WeworkActiveStatusEnum.ALREADY_ACTIVE) {
                    log.info("addFriend: 成员状态异常, relationId:{}, userStatus:{}", relationId, userStatus);
                    recordMsg = "成员状态异常";
                    record.setRecordMsg(recordMsg);
                    record.setFailTime(now);
                    recordList.add(record);
                    userStatusErrorIds.add(relationId);
                    continue;
                }
                //  2.2、时间判断
                if (detail.getExpireTime() != null && detail.getExpireTime().getTime() <= System.currentTimeMillis()) {
                    log.info("addFriend: 已过期, relationId:{}, status:{}", detail.getId(), detail.getStatus());
                    recordMsg = "任务过期";
                    record.setRecordMsg(recordMsg);
                    record.setFailTime(now);
                    recordList.add(record);
                    expireIds.add(relationId);
                    continue;
                }

                // 2.3、 判断在线
                boolean online = onlineMap.get(detail.getUserDigitId());
                if (!online) {
                    log.info("addFriend: 机器人不在线，不能添加好友, relationId:{}", relationId);
                    recordMsg = "企微不在线";
                    record.setRecordMsg(recordMsg);
                    record.setFailTime(now);
                    recordList.add(record);
                    offlineIds.add(relationId);
                    continue;
                }

                //  2.4、判断是否超限
                int opLeft = wechatOpLeftMap.get(weworkId);
                if (opLeft <= 0) {
                    log.info("addFriend: 微信号当日申请额度已用完， relationId:{}, date:{}", relationId, nowDate);
                    recordMsg = "任务超出每日限额";
                    record.setRecordMsg(recordMsg);
                    record.setFailTime(now);
                    recordList.add(record);
                    overLimitIds.add(relationId);
                    continue;
                }
                // --------- 满足申请条件  ---------
                //  3、远程请求，加好友
                String applyContent = "我是";
                if (StringUtils.isNotBlank(detail.getWeworkUserName())) {
                    applyContent = "我是" + detail.getWeworkUserName();
                }
                // Only details that pass all four checks reach the remote call. Its requestId and
                // code decide the record and the detail update.
                BaseResponse<?> baseResponse = weworkOperationService.addFriendByPhone(bizId, corpId, weworkId,
                        detail.getTel(), applyContent);
                String requestId = baseResponse.getRequestId();
                Long code = baseResponse.getCode();
                //  4、 成功： 更新task_detail 、每日名额 ，记录发送记录
                if (ResponseCodeType.SUCCESS.getCode() == code) {
                    record.setFlowStatus(FlowStatus.FINISH.getValue());
                    recordMsg = "已申请";
                    record.setRecordMsg(recordMsg);
                } else {
                    log.info("addFriend： responseCode，relationId:{}, code:{}", relationId, code);
                    recordMsg = "处理异常";
                    record.setRecordMsg(recordMsg);
                    record.setFailTime(new Date());
                    failIds.add(relationId);
                }
                // The remote requestId replaces the random UUID from toRecord, whether the call
                // succeeded or not. The approve and expire jobs match records by this id.
                record.setRequestId(requestId);
                record.setSendTime(new Date());
                recordList.add(record);
                if (ResponseCodeType.SUCCESS.getCode() == code) {
                    // 更新状态
                    detail.setUpdateTime(new Date());
                    // On success the detail becomes APPLY_ING with a fresh applyTime, which puts
                    // it in scope for addFriendApproveTask and addFriendExpiredTask.
                    detail.setStatus(TelAddFriendStatus.APPLY_ING.getStatus());
                    detail.setRequestId(requestId);
                    detail.setApplyTime(new Date());
                    updateDetailList.add(detail);
                    // 更新运营量
                    wechatOpLeftMap.put(weworkId, opLeft - 1);
                }
            }
            if (CollectionUtils.isNotEmpty(updateDetailList)) {
                Set<Long> updateIdSet = updateDetailList.stream().map(TelAddFriendTaskDetail::getId).collect(Collectors.toSet());
                log.info("addFriend: bizId:{}, 更新id:{}", bizId, updateIdSet);
                // Only successfully sent details are in updateDetailList; they are written in
                // batches of 50.
                Lists.partition(updateDetailList, 50).forEach(telAddFriendTaskDetailMapper::batchUpdate);
            }
            if (CollectionUtils.isNotEmpty(recordList)) {
                // Send records for every outcome are inserted in batches of 50.
                Lists.partition(recordList, 50).forEach(vipFriendSendRecordMapper::batchInsert);
            }
            // Here an expired detail is marked FAILED with the reason "任务过期", whereas
            // addFriendExpiredTask uses the EXPIRE status for requests that were already sent.
            if (CollectionUtils.isNotEmpty(expireIds)) {
                log.info("addFriend: 过期:{}", expireIds);
                Lists.partition(Lists.newArrayList(expireIds), 50)
                        .forEach(it -> telAddFriendTaskDetailMapper.updateStatusByIds(it,
                                TelAddFriendStatus.FAILED.getStatus(), "任务过期"));
            }
            if (CollectionUtils.isNotEmpty(offlineIds)) {
                log.info("addFriend: 不在线:{}", offlineIds);
                Lists.partition(Lists.newArrayList(offlineIds), 50)
                        .forEach(it -> telAddFriendTaskDetailMapper.updateStatusByIds(it,
                                TelAddFriendStatus.FAILED.getStatus(), "企微不在线"));
            }
            if (CollectionUtils.isNotEmpty(overLimitIds)) {
                log.info("addFriend: 超出额度:{}", overLimitIds);
                Lists.partition(Lists.newArrayList(overLimitIds), 50)
                        .forEach(it -> telAddFriendTaskDetailMapper.updateStatusByIds(it,
                                TelAddFriendStatus.FAILED.getStatus(), "任务超出每日限额"));
            }
            if (CollectionUtils.isNotEmpty(userStatusErrorIds)) {
                log.info("addFriend: 成员状态异常:{}", userStatusErrorIds);
                Lists.partition(Lists.newArrayList(userStatusErrorIds), 50)
                        .forEach(it -> telAddFriendTaskDetailMapper.updateStatusByIds(it,
                                TelAddFriendStatus.FAILED.getStatus(), "成员状态异常"));

            }
            if (CollectionUtils.isNotEmpty(failIds)) {
                log.info("addFriend: 接口调用后失败:{}", failIds);
                Lists.partition(Lists.newArrayList(failIds), 50)
                        .forEach(it -> telAddFriendTaskDetailMapper.updateStatusByIds(it,
                                TelAddFriendStatus.FAILED.getStatus(), "处理异常"));

            }

        } finally {
            // Runs on every exit, including the early returns for a missing quota or online map
            // and for times outside the window.
            redisLock.unlock(lockKey);
        }
    }

    /**
     * Builds a send record from a detail with a new number from idGen, flow status ING, creator
     * and updater -1, and isDeleted 0. The random UUID requestId stays on records whose detail
     * failed a check before the remote call.
     */
    private VipFriendSendRecord toRecord(TelAddFriendTaskDetail detail) {
        VipFriendSendRecord record = new VipFriendSendRecord();
        record.setNum(idGen.getNum());
        record.setBizId(detail.getBizId());
        record.setCorpId(detail.getCorpId());
        record.setTaskNum(detail.getTaskNum());
        record.setTaskDetailNum(detail.getNum());
        record.setRequestId(UUID.randomUUID().toString());
        record.setWeworkUserNum(detail.getWeworkUserNum());
        record.setWeworkRoomId(detail.getWeworkRoomId());
        record.setMemberId(detail.getMemberId());
        record.setUserDigitId(detail.getUserDigitId());
        record.setRoomDigitId(detail.getRoomDigitId());
        record.setMemberDigitId(detail.getMemberDigitId());
        record.setMobile(detail.getTel());
        record.setFlowStatus(FlowStatus.ING.getValue());
        record.setCreateBy(-1L);
        record.setCreateTime(new Date());
        record.setUpdateBy(-1L);
        record.setUpdateTime(new Date());
        record.setIsDeleted(NumberUtils.INTEGER_ZERO);
        return record;
    }

}
