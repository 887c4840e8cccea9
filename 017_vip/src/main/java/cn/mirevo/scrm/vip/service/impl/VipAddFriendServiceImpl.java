/*
 * Three scheduled jobs drive phone-number friend requests through a status lifecycle, using shared
 * mappers and a per-business lock. addFriendTask gathers pending task details for the accounts
 * that have work and groups them by business. For each group, addFriend checks quotas, online
 * state, operating hours, member status and expiry, then either calls the add-by-phone operation
 * or marks the detail failed, and writes one send record per detail. addFriendApproveTask later
 * promotes APPLY_ING details to SUCCESS once a matching contact relation exists, and
 * addFriendExpiredTask fails or expires the APPLY_ING details that are left.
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
import com.google.common.collect.Maps;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;
import com.kuaike.scrm.common.enums.TelAddFriendStatus;
import com.kuaike.scrm.common.enums.WeworkActiveStatusEnum;
import com.kuaike.scrm.common.enums.sop.SopTaskType;
import com.kuaike.scrm.common.enums.sop.TaskRunStatusEnum;
import com.kuaike.scrm.common.service.SopTaskStatusService;
import com.kuaike.scrm.common.utils.DateUtil;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.RedisDistributedLock;
import com.kuaike.scrm.dal.teladdfriend.entity.TelAddFriendTaskDetail;
import com.kuaike.scrm.dal.teladdfriend.mapper.TelAddFriendTaskDetailMapper;
import com.kuaike.scrm.dal.teladdfriend.mapper.TelAddFriendTaskMapper;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every job reports status changes twice: once in the detail and send-record tables, and once to
 * SopTaskStatusService keyed by the task id resolved from the task number.
 */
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
     * Compared as strings with the current time in HH:mm:ss form, so both values must use that
     * same zero-padded format for the range check in addFriend to order them correctly.
     */
    @Value("${scrm.vip.addFriend.startTime}")
    private String addFriendStartTime;
    @Value("${scrm.vip.addFriend.endTime}")
    private String addFriendEndTime;
    /**
     * Resolves task numbers to task ids, which every job needs before it can send SOP status
     * messages.
     */
    @Autowired
    private TelAddFriendTaskMapper telAddFriendTaskMapper;

    @Autowired
    private SopTaskStatusService sopTaskStatusService;

    /**
     * The transaction and the schedule wrap the whole run, but each business's addFriend call is
     * caught separately in the loop below.
     */
    @Transactional
    @Override
    @Scheduled(cron = "${scrm.vip.job.addFriend}")
    public void addFriendTask() {
        long start = System.currentTimeMillis();
        log.info("addFriendTask: start");

        // 查出要加好友的企微号
        List<String> weworkIds = telAddFriendTaskDetailMapper.queryNeedSendWeworkIds();
        // An empty result ends the run before any detail query or lock is taken.
        if (CollectionUtils.isEmpty(weworkIds)) {
            log.info("addFriendTask: 没有要加好友的企微号");
            return;
        }

        // 查出这些企微号的任务下的 没处理的详情 (没开始，没申请 等)
        List<TelAddFriendTaskDetail> addDetailList = Lists.newArrayList();
        // Account ids are sent to queryAddDetailList three at a time; for example, 7 ids give
        // queries of 3, 3 and 1 ids, and the results are concatenated.
        final int partitionSize = 3;
        List<List<String>> partitionList = Lists.partition(weworkIds, partitionSize);
        for (List<String> subList : partitionList) {
            List<TelAddFriendTaskDetail> temResult = telAddFriendTaskDetailMapper.queryAddDetailList(subList);
            addDetailList.addAll(temResult);
        }
        if (CollectionUtils.isEmpty(addDetailList)) {
            log.info("addFriendTask: 没有要加好友的信息");
            return;
        }

        // 按商户去处理
        Map<Long, List<TelAddFriendTaskDetail>> listMap = addDetailList.stream()
                .collect(Collectors.groupingBy(TelAddFriendTaskDetail::getBizId));
        // Catching per business means an exception for one business is logged and the loop carries
        // on with the next one.
        for (Map.Entry<Long, List<TelAddFriendTaskDetail>> entry : listMap.entrySet()) {
            try {
                addFriend(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                log.error("addFriend: 商户处理异常, bizId:{}", entry.getKey(), e);
            }
        }

        long end = System.currentTimeMillis();
        log.info("addFriendTask: end, times:{}", end - start);
    }

    /**
     * Only details in APPLY_ING are examined, and a detail with no matching contact yet is left
     * unchanged so that a later run or addFriendExpiredTask can handle it.
     */
    @Transactional
    @Override
    @Scheduled(cron = "${scrm.vip.job.addFriendApprove}")
    public void addFriendApproveTask() {
        long start = System.currentTimeMillis();
        log.info("addFriendApproveTask: start");

        // 查看申请中的记录
        List<TelAddFriendTaskDetail> detailList = telAddFriendTaskDetailMapper.queryListByStatus(null,
                TelAddFriendStatus.APPLY_ING.getStatus());
        if (CollectionUtils.isNotEmpty(detailList)) {
            // Task numbers are deduplicated so that the id lookup runs once for the whole batch.
            Set<String> taskNums = detailList.stream().map(it->it.getTaskNum()).collect(Collectors.toSet());
            Map<String, Long> taskNumIdMap = telAddFriendTaskMapper.queryIdByTaskNums(taskNums);
            detailList.forEach(detail -> {
                String mobile = detail.getTel();
                String corpId = detail.getCorpId();
                Long bizId = detail.getBizId();
                String weworkUserId = detail.getWeworkUserId();
                String requestId = detail.getRequestId();
                // The key format matches addFriend and addFriendExpiredTask, so all three jobs
                // take the same per-business lock, with an empty suffix.
                String lockKey = String.format("biz_task_%d_%s", bizId, StringUtils.EMPTY);
                try {
                    // The lock is taken once per detail, not once per business, and the finally
                    // block releases it even if a mapper or the status service throws.
                    redisLock.lock(lockKey, 10, 60L, 10L);
                    TelContactRelation telContactRelation = weworkContactMapper.selectByCorpIdWeworkUserIdAndMobile(corpId, weworkUserId, mobile);
                    // A contact relation for this corp, member and mobile means the request was
                    // accepted, so the detail takes the relation's contact id and add time as its
                    // success data.
                    if (Objects.nonNull(telContactRelation)) {
                        // 如果已经通过好友申请 把记录的详情和任务表的信息变更
                        telAddFriendTaskDetailMapper.updateStatusById(TelAddFriendStatus.SUCCESS.getStatus(), telContactRelation.getContactId(), detail.getId(), telContactRelation.getAddTime());
                        vipFriendSendRecordMapper.updateSuccessByRequestId(bizId, requestId, new Date(), TelAddFriendStatus.SUCCESS.getDesc());

                        // May be null if the task number was not found in the lookup map; the
                        // value is passed on as is.
                        Long taskId = taskNumIdMap.get(detail.getTaskNum());
                        sopTaskStatusService.sendSopTaskStatusMsg(taskId, detail.getId(), SopTaskType.TEL_ADD_FRIEND,
                                detail.getTel(), TaskRunStatusEnum.SUCCESS.getStatus(), null, null);
                    }
                } finally {
                    redisLock.unlock(lockKey);
                }
            });
        }
        long end = System.currentTimeMillis();
        log.info("addFriendApproveTask: end, times:{}", end - start);
    }

    /**
     * Resolves APPLY_ING details in two ways: a failed outcome recorded in the operation log makes
     * them FAILED, and an apply time that is too old makes them EXPIRE.
     */
    @Override
    @Transactional
    @Scheduled(cron = "${scrm.vip.job.addFriendExpire}")
    public void addFriendExpiredTask() {
        long start = System.currentTimeMillis();
        log.info("addFriendExpiredTask: start");

        // 查看申请中的记录
        List<TelAddFriendTaskDetail> detailList = telAddFriendTaskDetailMapper.queryListByStatus(null,
                TelAddFriendStatus.APPLY_ING.getStatus());
        // One timestamp is shared by every detail in this run, so the update times and the day
        // count below are consistent.
        if (CollectionUtils.isNotEmpty(detailList)) {
            Date now = new Date();

            // 查询操作流水，看看是否失败
            // 如果失败的话
            //      处理
            // 如果成功，还在有效期内
            //      什么都不做
            // 如果已经超过有效期
            //      过期处理
            Set<String> taskNums = detailList.stream().map(it->it.getTaskNum()).collect(Collectors.toSet());
            Map<String, Long> taskNumIdMap = telAddFriendTaskMapper.queryIdByTaskNums(taskNums);
            detailList.forEach(detail -> {
                Long bizId = detail.getBizId();
                String requestId = detail.getRequestId();
                // The operation log is matched by the request id that addFriend stored on the
                // detail when the request was sent.
                LinkOpLog linkOpLog = linkOpLogMapper.queryByRequestId(requestId);
                int respCode = 0;
                String respMsg = StringUtils.EMPTY;
                // The response is parsed only when a log exists, its status equals 3 and its body
                // is not blank; otherwise respCode stays 0 and the detail falls through to the
                // expiry check.
                if (Objects.nonNull(linkOpLog) && linkOpLog.getStatus() == 3 && StringUtils.isNotBlank(linkOpLog.getResponseBody())) {
                    JSONObject respObject = JSONObject.fromObject(linkOpLog.getResponseBody());
                    respCode = respObject.getInt("code");
                    respMsg = respObject.getString("msg");
                }
                // Parsing happens before the lock is taken; only the status writes run while it is
                // held.
                String lockKey = String.format("biz_task_%d_%s", bizId, StringUtils.EMPTY);
                try {
                    redisLock.lock(lockKey, 10, 60L, 10L);
                    // A non-zero code in the logged response body means the request was rejected.
                    if (0 != respCode) {
                        // 接口调用记录写入了 如果错误码非零 说明申请失败了
                        AndroidErrorCode androidErrorCode = AndroidErrorCode.getByCode(respCode);
                        if (androidErrorCode != null) {
                            respMsg = androidErrorCode.getDesc();
                        }
                        updateDetailStatus(detail, TelAddFriendStatus.FAILED.getStatus(), now, respMsg);
                        vipFriendSendRecordMapper.updateFailByRequestId(bizId, requestId, new Date(), respMsg);

                        Long taskId = taskNumIdMap.get(detail.getTaskNum());
                        sopTaskStatusService.sendSopTaskStatusMsg(taskId, detail.getId(), SopTaskType.TEL_ADD_FRIEND,
                                detail.getTel(), TaskRunStatusEnum.FAIL.getStatus(), respMsg, null);

                        // Returning from the lambda skips the expiry check for this detail only,
                        // and the finally block still releases the lock.
                        return;
                    }

                    Date sendDate = detail.getApplyTime();
                    int days = DateUtil.getQuotByDays(sendDate, now);
                    // Expiry needs a day count strictly greater than EXPIRE_DAYS; a count equal to
                    // it leaves the detail in APPLY_ING for another run.
                    if (days > AddFriendConstants.EXPIRE_DAYS) {
                        updateDetailStatus(detail, TelAddFriendStatus.EXPIRE.getStatus(), now, "任务过期");
                        vipFriendSendRecordMapper.updateExpireByRequestId(bizId, detail.getRequestId(), now, "任务过期");

                        Long taskId = taskNumIdMap.get(detail.getTaskNum());
                        sopTaskStatusService.sendSopTaskStatusMsg(taskId, detail.getId(), SopTaskType.TEL_ADD_FRIEND,
                                detail.getTel(), TaskRunStatusEnum.FAIL.getStatus(), "任务过期", null);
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
     * Changes the in-memory detail and then writes it with a selective update, so only the fields
     * that are not null on the entity are sent.
     */
    private void updateDetailStatus(TelAddFriendTaskDetail detail, Integer status, Date date, String remark) {
        detail.setStatus(status);
        detail.setUpdateTime(date);
        // A blank remark keeps whatever remark the detail already has.
        if (StringUtils.isNotBlank(remark)) {
            detail.setRemark(remark);
        }
        telAddFriendTaskDetailMapper.updateByPrimaryKeySelective(detail);
    }

    /**
     * Runs one business's batch under its lock, and the order of checks decides each detail's
     * outcome.
     */
    private void addFriend(Long bizId, List<TelAddFriendTaskDetail> detailList) {
        // The same key as the approve and expire jobs, so only one of them works on a business at
        // a time.
        String lockKey = String.format("biz_task_%d_%s", bizId, StringUtils.EMPTY);
        try {
            redisLock.lock(lockKey, 10, 60L, 10L);

            // One entry per detail, so an account can appear more than once; the online lookup
            // below turns it into a set.
            List<String> widList = detailList.stream().map(TelAddFriendTaskDetail::getUserDigitId)
                    .collect(Collectors.toList());

            // Remaining add-friend quota per account; an empty map drops the whole batch for this
            // business without changing any detail.
            Map<String, Integer> wechatOpLeftMap = weworkOperationService.ruleDataByWeworkIds(
                    bizId, widList, OpType.OP_ADD_FRIEND);
            if (MapUtils.isEmpty(wechatOpLeftMap)) {
                log.info("addFriend: 获取加好友配置失败，此次任务放弃, bizId:{}, widList:{}", bizId, widList);
                return;
            }

            // An empty online map also drops the whole batch, and no records are written.
            Map<String, Boolean> onlineMap = weworkOperationService.onLineByWeworkIds(bizId,
                    Sets.newHashSet(widList));
            if (MapUtils.isEmpty(onlineMap)) {
                log.info("addFriend: 获取微信在线配置失败，此次任务放弃, bizId:{},widList:{}", bizId, widList);
                return;
            }

            // Checked after the remote lookups, so outside operating hours the batch is dropped
            // with the details untouched. For example, with a range of 09:00:00 to 21:00:00,
            // 14:30:05 is inside and 21:00:01 is outside, and both ends count as inside.
            String nowTime = DateUtil.getCurTimeString("HH:mm:ss");
            Range<String> addTimeRange = Range.closed(addFriendStartTime, addFriendEndTime);
            if (!addTimeRange.contains(nowTime)) {
                log.info("addFriend: 当前时间不在运营时间范围，此处任务放弃, bizId:{}, time:{}", bizId, nowTime);
                return;
            }

            // 查询成员状态，是否正常
            List<String> userNums = detailList.stream().map(TelAddFriendTaskDetail::getWeworkUserNum)
                    .collect(Collectors.toList());
            // Member activation status per member number; a member missing from the map gives a
            // null status, which fails the ALREADY_ACTIVE test.
            Map<String, Integer> userStatusMap = weworkUserMapper.queryUserStatus(bizId, userNums);

            // Collects exactly one send record per detail: each failure branch adds one before
            // continue, and the send path adds one after the call.
            List<VipFriendSendRecord> recordList = Lists.newArrayList();
            String nowDate = DateUtil.getCurDate();
            Date now = new Date();

            // Each detail lands in at most one of these id sets, because every failing check ends
            // with continue.
            Set<Long> userStatusErrorIds = Sets.newHashSet();
            Set<Long> expireIds = Sets.newHashSet();
            Set<Long> offlineIds = Sets.newHashSet();
            Set<Long> overLimitIds = Sets.newHashSet();
            Set<Long> failIds = Sets.newHashSet();

            Set<String> taskNums = detailList.stream().map(it->it.getTaskNum()).collect(Collectors.toSet());
            Map<String, Long> taskNumIdMap = telAddFriendTaskMapper.queryIdByTaskNums(taskNums);

            // 根据这些企微号去处理他们名下没有开始的

            Map<Long, TelAddFriendTaskDetail> taskDetailMap = Maps.newHashMap();
            // Only details whose send call succeeded go here; failed ones are updated by id
            // through the sets further down.
            List<TelAddFriendTaskDetail> updateDetailList = Lists.newArrayList();
            // Checks run in a fixed order: member status, expiry, online, quota, and then the
            // send. The first check that fails decides the recorded reason.
            for (TelAddFriendTaskDetail detail : detailList) {
                taskDetailMap.put(detail.getId(), detail);

                String weworkId = detail.getUserDigitId();
                Long relationId = detail.getId();
                String weworkUserNum = detail.getWeworkUserNum();
                String corpId = detail.getCorpId();
                log.info("addFriend: 加好友请求, relationId:{}", relationId);
                // Starts the record in progress with a random request id; only the send path
                // replaces it with the id returned by the service.
                VipFriendSendRecord record = toRecord(detail);

                String recordMsg = StringUtils.EMPTY;

                // 成员状态异常
                Integer userStatus = userStatusMap.get(weworkUserNum);
                // Any status other than ALREADY_ACTIVE, including a missing one, counts as a
                // member-status failure.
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

                // 过期
                if (detail.getExpireTime() != null && detail.getExpireTime().getTime() <= System.currentTimeMillis()) {
                    // An expire time at or before the current moment counts as expired, and a null
                    // expire time never expires here.
                    log.info("addFriend: 已过期, relationId:{}, status:{}", detail.getId(), detail.getStatus());
                    recordMsg = "任务过期";
                    record.setRecordMsg(recordMsg);
                    record.setFailTime(now);
                    recordList.add(record);

                    expireIds.add(relationId);
                    continue;
                }

                // 不在线
                boolean online = onlineMap.get(detail.getUserDigitId());
                // The online flag is looked up by the account's digit id, the same key used to
                // build the online map.
                if (!online) {
                    log.info("addFriend: 机器人不在线，不能添加好友, relationId:{}", relationId);
                    recordMsg = "企微不在线";

                    record.setRecordMsg(recordMsg);
                    record.setFailTime(now);
                    recordList.add(record);

                    offlineIds.add(relationId);
                    continue;
                }

                // 超出每日限额
                int opLeft = wechatOpLeftMap.get(weworkId);
                // Zero or negative quota left means the daily limit is reached for this account.
                if (opLeft <= 0) {
                    log.info("addFriend: 微信号当日申请额度已用完， relationId:{}, date:{}", relationId, nowDate);
                    recordMsg = "任务超出每日限额";
                    record.setRecordMsg(recordMsg);
                    record.setFailTime(now);
                    recordList.add(record);

                    overLimitIds.add(relationId);
                    continue;
                }

                // 正常流程
                String applyContent = "我是";
                if (StringUtils.isNotBlank(detail.getWeworkUserName())) {
                    applyContent = "我是" + detail.getWeworkUserName();
                }

                // This is the only remote call made per detail, and its response supplies the
                // request id and code used below.
                BaseResponse<?> baseResponse = weworkOperationService.addFriendByPhone(bizId, corpId, weworkId, detail.getTel(), applyContent);
                String requestId = baseResponse.getRequestId();
                Long code = baseResponse.getCode();
                // Success marks the record FINISH; any other code keeps the record in progress
                // with a fail time and puts the detail in failIds.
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
                // Both branches store the service's request id, which the approve and expire jobs
                // later use to find the record and the operation log.
                record.setRequestId(requestId);
                record.setSendTime(new Date());
                recordList.add(record);

                // 更新这条detail
                if (ResponseCodeType.SUCCESS.getCode() == code) {
                    // Moving the detail to APPLY_ING with this request id and apply time is what
                    // makes it visible to the approve and expire jobs.
                    detail.setUpdateTime(new Date());
                    detail.setStatus(TelAddFriendStatus.APPLY_ING.getStatus());
                    detail.setRequestId(requestId);
                    detail.setApplyTime(new Date());
                    updateDetailList.add(detail);

                    // Reducing the local quota makes later details for the same account in this
                    // loop see it. With 2 left and three details, two are sent and the third is
                    // over the limit.
                    wechatOpLeftMap.put(weworkId, opLeft - 1);

                    Long taskId = taskNumIdMap.get(detail.getTaskNum());
                    sopTaskStatusService.sendSopTaskStatusMsg(taskId, detail.getId(), SopTaskType.TEL_ADD_FRIEND,
                            detail.getTel(), TaskRunStatusEnum.EXECUTED.getStatus(), null, new Date());
                }
            }

            // 申请成功
            if (CollectionUtils.isNotEmpty(updateDetailList)) {
                // The id set is built only for the log line.
                Set<Long> updateIdSet = updateDetailList.stream().map(TelAddFriendTaskDetail::getId)
                        .collect(Collectors.toSet());
                log.info("addFriend: bizId:{}, 更新id:{}", bizId, updateIdSet);
                // Batches are written 50 at a time; for example, 120 details give writes of 50, 50
                // and 20.
                Lists.partition(updateDetailList, 50).forEach(telAddFriendTaskDetailMapper::batchUpdate);
            }

            // 流程
            if (CollectionUtils.isNotEmpty(recordList)) {
                // Records are inserted after the detail updates, again in batches of 50.
                Lists.partition(recordList, 50).forEach(vipFriendSendRecordMapper::batchInsert);
            }

            // 过期
            if (CollectionUtils.isNotEmpty(expireIds)) {
                // Details that expired here are stored as FAILED with the reason in the remark,
                // not as EXPIRE, and each id also gets a FAIL status message.
                log.info("addFriend: 过期:{}", expireIds);
                // Each set is copied to a list first, because partitioning needs a list.
                Lists.partition(Lists.newArrayList(expireIds), 50).forEach(it -> {
                    telAddFriendTaskDetailMapper.updateStatusByIds(it, TelAddFriendStatus.FAILED.getStatus(), "任务过期");

                    wrapSendSopStatusMsg(it, taskDetailMap, taskNumIdMap, "任务过期");
                });
            }
            // 离线
            if (CollectionUtils.isNotEmpty(offlineIds)) {
                log.info("addFriend: 不在线:{}", offlineIds);
                Lists.partition(Lists.newArrayList(offlineIds), 50).forEach(it -> {
                    telAddFriendTaskDetailMapper.updateStatusByIds(it, TelAddFriendStatus.FAILED.getStatus(), "企微不在线");

                    wrapSendSopStatusMsg(it, taskDetailMap, taskNumIdMap, "企微不在线");
                });
            }
            // 超出额度
            if (CollectionUtils.isNotEmpty(overLimitIds)) {
                log.info("addFriend: 超出额度:{}", overLimitIds);
                Lists.partition(Lists.newArrayList(overLimitIds), 50).forEach(it -> {
                    telAddFriendTaskDetailMapper.updateStatusByIds(it, TelAddFriendStatus.FAILED.getStatus(),
                            "任务超出每日限额");

                    wrapSendSopStatusMsg(it, taskDetailMap, taskNumIdMap, "任务超出每日限额");
                });
            }

            // Each failure set below follows the same pattern: a bulk status update by id, then
            // one SOP FAIL message per id with the same reason.
            if (CollectionUtils.isNotEmpty(userStatusErrorIds)) {
                log.info("addFriend: 成员状态异常:{}", userStatusErrorIds);
                Lists.partition(Lists.newArrayList(userStatusErrorIds), 50).forEach(it -> {
                    telAddFriendTaskDetailMapper.updateStatusByIds(it, TelAddFriendStatus.FAILED.getStatus(),
                            "成员状态异常");

                    wrapSendSopStatusMsg(it, taskDetailMap, taskNumIdMap, "成员状态异常");
                });
            }

            // Details whose send call returned a non-success code were never added to
            // updateDetailList, so this is their only status change.
            if (CollectionUtils.isNotEmpty(failIds)) {
                log.info("addFriend: 接口调用后失败:{}", failIds);
                Lists.partition(Lists.newArrayList(failIds), 50).forEach(it -> {
                    telAddFriendTaskDetailMapper.updateStatusByIds(it, TelAddFriendStatus.FAILED.getStatus(),
                            "处理异常");

                    wrapSendSopStatusMsg(it, taskDetailMap, taskNumIdMap, "处理异常");
                });
            }

        } finally {
            // Runs on every path, including the early returns for a missing quota, a missing
            // online map or a time outside the window.
            redisLock.unlock(lockKey);
        }
    }

    /**
     * Builds a send record that mirrors the detail's identifiers, with a fresh number from IdGen
     * and audit fields filled in.
     */
    private VipFriendSendRecord toRecord(TelAddFriendTaskDetail detail) {
        VipFriendSendRecord record = new VipFriendSendRecord();
        record.setNum(idGen.getNum());
        record.setBizId(detail.getBizId());
        record.setCorpId(detail.getCorpId());
        record.setTaskNum(detail.getTaskNum());
        record.setTaskDetailNum(detail.getNum());
        // A placeholder request id, kept only when the detail fails before the send call.
        record.setRequestId(UUID.randomUUID().toString());
        record.setWeworkUserNum(detail.getWeworkUserNum());
        record.setWeworkRoomId(detail.getWeworkRoomId());
        record.setMemberId(detail.getMemberId());
        record.setUserDigitId(detail.getUserDigitId());
        record.setRoomDigitId(detail.getRoomDigitId());
        record.setMemberDigitId(detail.getMemberDigitId());
        record.setMobile(detail.getTel());
        // Every record starts in progress; only a successful send call moves it to FINISH.
        record.setFlowStatus(FlowStatus.ING.getValue());

        // Both audit user ids are set to -1, and isDeleted starts at 0.
        record.setCreateBy(-1L);
        record.setCreateTime(new Date());
        record.setUpdateBy(-1L);
        record.setUpdateTime(new Date());
        record.setIsDeleted(0);
        return record;
    }

    /**
     * Turns a batch of failed detail ids back into details through taskDetailMap, to get the tel
     * and task number that each status message needs.
     */
    private void wrapSendSopStatusMsg(List<Long> subTaskIds, Map<Long, TelAddFriendTaskDetail> taskDetailMap,
                                      Map<String, Long> taskNumIdMap, String failReason) {
        for (Long subTaskId : subTaskIds) {
            TelAddFriendTaskDetail detail = taskDetailMap.get(subTaskId);
            // Ids not found in the map are skipped; in addFriend every id comes from the same
            // detailList that filled the map.
            if (detail != null) {
                Long taskId = taskNumIdMap.get(detail.getTaskNum());
                sopTaskStatusService.sendSopTaskStatusMsg(taskId, subTaskId, SopTaskType.TEL_ADD_FRIEND, detail.getTel(),
                        TaskRunStatusEnum.FAIL.getStatus(), failReason, null);
            }
        }
    }
}
