/*
 * Runs bulk friend deletion for WeWork robot accounts, from creating a task through carrying out
 * each deletion to showing the results. create maps a contact selection to requests, one per
 * robot, and addTask stores a summary task plus one detail row per robot/contact pair, each with a
 * randomly spaced expected time and a daily-cap verdict. The scheduled delFriends scan takes each
 * robot's earliest due NOT_START row, marks it ONGOING and hands it to a thread pool. A per-robot
 * Redis key throttles those deletes before the contact service is called. handleDelFriends settles
 * rows when the asynchronous result arrives by requestId, and compensateDelFriendStatus settles
 * rows left ONGOING for over an hour. cancel, retry, taskList, detailList and the config getters
 * and setter let operators stop, requeue and inspect tasks and tune per-business intervals and
 * caps.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.dto.OpBaseResponse;
import cn.mirevo.link.common_dto.dto.ResponseCodeType;
import cn.mirevo.link.common_dto.enums.OpPlatform;
import cn.mirevo.link.service.ContactService;
import cn.mirevo.link.service.contact.request.DelContactReq;
import cn.mirevo.scrm.vip.dto.req.VipDelContactSelectParam;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendCancelDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendDetailReqDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendListReqDto;
import cn.mirevo.scrm.vip.dto.req.VipDelFriendRetryReqDto;
import cn.mirevo.scrm.vip.dto.resp.VipDelFriendDetailRespDto;
import cn.mirevo.scrm.vip.dto.resp.VipDelFriendTaskRespDto;
import cn.mirevo.scrm.vip.dto.resp.VipDelFriendsConfigDto;
import cn.mirevo.scrm.vip.enums.DelFriendsStatus;
import cn.mirevo.scrm.vip.service.VipDelFriendService;
import cn.mirevo.scrm.vip.utils.ResponseErrUtil;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.enums.SettingEnum;
import com.kuaike.scrm.common.enums.YnEnum;
import com.kuaike.scrm.common.perm.service.UserRoleCommonService;
import com.kuaike.scrm.common.service.SettingService;
import com.kuaike.scrm.common.service.dto.req.SettingReqDto;
import com.kuaike.scrm.common.utils.DateUtil;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.common.utils.NamedThreadFactory;
import com.kuaike.scrm.common.utils.ThreadPoolMonitorUtils;
import com.kuaike.scrm.dal.app.entity.AppBindings;
import com.kuaike.scrm.dal.app.mapper.AppBindingsMapper;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;
import com.kuaike.scrm.dal.vip.condition.DelFriendDetailQueryCondition;
import com.kuaike.scrm.dal.vip.condition.DelFriendTaskQueryCondition;
import com.kuaike.scrm.dal.vip.dto.DelFriendStatisticCountDto;
import com.kuaike.scrm.dal.vip.entity.VipToolDelFriendDetail;
import com.kuaike.scrm.dal.vip.entity.VipToolDelFriendTask;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAccount;
import com.kuaike.scrm.dal.vip.entity.VipWeworkContact;
import com.kuaike.scrm.dal.vip.mapper.VipToolDelFriendDetailMapper;
import com.kuaike.scrm.dal.vip.mapper.VipToolDelFriendTaskMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAccountMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkContactDigitIdMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkContactMapper;
import com.kuaike.scrm.dal.wework.dto.WeworkUserContactDto;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.wework.contact.dto.ContactRelationListParams;
import com.kuaike.scrm.wework.contact.service.ContactRelationService;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 删除好友service impl
 */
@Service
public class VipDelFriendServiceImpl implements VipDelFriendService {

    private static final Logger log = LoggerFactory.getLogger(VipDelFriendServiceImpl.class);

    /**
     * redis key 中间部分，后接机器人id
     */
    private static final String MEDIUM = "delFriends:";
    /**
     * redis过期时间（s）
     */
    private static final Integer EXPIRE_TIME = 60;
    /**
     * 当前不是好友错误码
     */
    private static final int NOT_CONTACT = 13;
    /**
     * 批量插入每次插入条数
     */
    private static final int PARTITION_SIZE = 500;

    /**
     * Shared random source for deletion spacing; getDelFriendsIntervalSeconds is its only user in
     * this class.
     */
    private static final SecureRandom RAND = new SecureRandom();

    /**
     * App code looked up in AppBindings; create and addTask both reject the call when the business
     * has no binding for it or the binding is switched off.
     */
    @Value("${app.yingxiaobao.code:yingxiaobao}")
    private String yingxiaobaoCode;

    /**
     * Prepended to MEDIUM and the robot id to form the per-robot throttle key, for example prefix
     * + "delFriends:" + robotWeworkId.
     */
    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    /**
     * Property fallbacks in seconds, used by getDelFriendsConfig when a business has no stored
     * interval; the random gap between two deletions then falls in min+1..max, 61..90 with these
     * defaults.
     */
    @Value("${scrm.vip.delFriend.minInterval:60}")
    private Integer minDelFriendsInterval;
    @Value("${scrm.vip.delFriend.maxInterval:90}")
    private Integer maxDelFriendsInterval;
    /**
     * Fallback daily cap, read as a percentage of a robot's external contact count by
     * getCanDelTotalCount.
     */
    @Value("${scrm.vip.delFriend.upperLimit:15}")
    private Integer everyDayDelFriendsUpperLimit;
    /**
     * Fallback contact count at or below which the percentage cap is skipped and the robot's whole
     * contact count may be deleted in one day.
     */
    @Value("${scrm.vip.delFriend.minLimitCount:10}")
    private Integer minDelFriendsLimitCount;

    @Autowired
    private IdGen idGen;
    /**
     * Holds only the short-lived per-robot throttle keys written and read in delFriend.
     */
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    @Autowired
    private AppBindingsMapper appBindingsMapper;
    @Autowired
    private VipToolDelFriendTaskMapper vipToolDelFriendTaskMapper;
    @Autowired
    private VipToolDelFriendDetailMapper vipToolDelFriendDetailMapper;
    @Autowired
    private VipWeworkContactMapper vipWeworkContactMapper;
    @Autowired
    private VipWeworkAccountMapper vipWeworkAccountMapper;
    /**
     * Converts between contact ids and the digit ids that detail rows store; create goes from
     * contact id to digit id, detailList the other way.
     */
    @Autowired
    private VipWeworkContactDigitIdMapper vipWeworkContactDigitIdMapper;
    @Autowired
    private WeworkUserMapper weworkUserMapper;
    @Autowired
    private UserMapper userMapper;
    @Autowired
    private SettingService settingService;
    @Autowired
    private UserRoleCommonService userRoleCommonService;
    @Autowired
    private CcCustomerNumService ccCustomerNumService;
    @Autowired
    private ContactRelationService contactRelationService;
    /**
     * Sends the actual delete request; the requestId in its response is what handleDelFriends
     * later uses to find the detail row.
     */
    @Autowired
    private ContactService contactService;

    /**
     * Pool for the per-robot delete calls started by delFriend. ThreadPoolExecutor adds threads
     * beyond the single core thread only once the 1024-slot queue is full, and when 100 threads
     * are busy and the queue is full CallerRunsPolicy runs the task on the scheduler thread itself
     * rather than dropping it.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(1, 100,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(1024),
            new NamedThreadFactory("tool-del-friend"),
            new ThreadPoolExecutor.CallerRunsPolicy());

    @PostConstruct
    public void init() {
        // Registers the already built pool with ThreadPoolMonitorUtils once injection is done; the
        // pool itself exists from construction.
        ThreadPoolMonitorUtils.addToMonitor(executorService);
    }


    /**
     * True when the detail mapper reports a nonzero count of pending rows for the robot;
     * isNotValidate uses it to refuse a second task for a robot that still has work. A blank
     * weworkId fails with IllegalArgumentException.
     */
    @Override
    public boolean isGoingDelFriends(String weworkId) {
        log.info("isGoingDelFriends, weworkId:{}", weworkId);
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "机器人微信id不能为空");
        int count = vipToolDelFriendDetailMapper.getNotStartAndOngoingRecordsByWeworkId(weworkId);
        log.info("weworkId:{}, 还有:{}个好友需要删除", weworkId, count);
        return count != NumberUtils.INTEGER_ZERO;
    }

    @Override
    public String create(VipDelContactSelectParam vipDelContactSelectParam) {
        // Turns a contact selection into one VipDelFriendAddReqDto per robot and passes them to
        // addTask, returning its tip text, or null when nothing survives the mapping and no task
        // is written.
        log.info("add del contact select params:{}", vipDelContactSelectParam);
        Preconditions.checkArgument(vipDelContactSelectParam != null, "params 为空");
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        // Same binding check as inside addTask; here it stops the call before the contact queries
        // run.
        AppBindings appBindings = appBindingsMapper.selectByBizIdAndAppCode(bizId, yingxiaobaoCode);
        if (Objects.isNull(appBindings) || YnEnum.NO.getValue().equals(appBindings.getIsOpen())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商家未开通营销宝");
        }
        List<WeworkUserContactDto> selectContacts;
        // Select-all mode reruns the relation query with the caller's filters, or an empty params
        // object when none were sent, and resolves each member's num within the caller's corp;
        // members missing from that map get an empty num, find no robot id below and are skipped.
        if (vipDelContactSelectParam.getIsSelectAll()) {
            ContactRelationListParams params = vipDelContactSelectParam.getSelectParams();
            if (params == null) {
                params = new ContactRelationListParams();
            }
            selectContacts = contactRelationService.queryWeworkContactRelationList(params);
            Set<String> weworkUserIds = selectContacts.stream()
                    .map(WeworkUserContactDto::getWeworkUserId).collect(Collectors.toSet());
            Map<String, String> weworkUserIdNumMap = weworkUserMapper.queryUserNumIdMap(corpId, weworkUserIds);
            for (WeworkUserContactDto item : selectContacts) {
                item.setWeworkUserNum(weworkUserIdNumMap.getOrDefault(item.getWeworkUserId(), ""));
            }
        } else {
            // Explicit mode copies weworkUserId into weworkUserNum, so the ids sent by the client
            // are used directly as nums for the robot lookup.
            selectContacts = vipDelContactSelectParam.getSelectContacts();
            for (WeworkUserContactDto item : selectContacts) {
                item.setWeworkUserNum(item.getWeworkUserId());
            }
        }
        // An empty selection ends here with null, before any database write.
        if (CollectionUtils.isEmpty(selectContacts)) {
            log.info("selectContacts is empty");
            return null;
        }
        log.info("isSelectAll:{}, contactDtoList:{}", vipDelContactSelectParam.getIsSelectAll(), selectContacts);
        // Both sets feed bulk lookups: member nums to robot digit ids, and contact ids to contact
        // digit ids within the corp; detail rows store only these digit ids.
        Set<String> weworkUserNums = selectContacts.stream().map(WeworkUserContactDto::getWeworkUserNum).collect(Collectors.toSet());
        Set<String> allContactIds = selectContacts.stream().map(WeworkUserContactDto::getContactId).collect(Collectors.toSet());
        Map<String, String> weworkDigitIdMap = weworkUserMapper.queryDigitIdMapByNum(weworkUserNums);
        Map<String, String> contactDigitIdMap = vipWeworkContactDigitIdMapper.queryDigitIdMapByContactId(corpId, allContactIds);
        // Groups contact ids by member num so each robot yields one request; members A with c1,c2
        // and B with c3 give two entries.
        Map<String, List<String>> relationMap = selectContacts.stream()
                .collect(Collectors.groupingBy(WeworkUserContactDto::getWeworkUserNum,
                        Collectors.mapping(WeworkUserContactDto::getContactId, Collectors.toList())));
        List<VipDelFriendAddReqDto> list = Lists.newArrayList();
        for (Map.Entry<String, List<String>> entry : relationMap.entrySet()) {
            String weworkUserNum = entry.getKey();
            String robotWeworkId = weworkDigitIdMap.get(weworkUserNum);
            // A member with no robot digit id is logged and dropped instead of failing the whole
            // request.
            if (StringUtils.isBlank(robotWeworkId)) {
                log.warn("当前成员未开通营销宝, weworkUserNum:{}", weworkUserNum);
                continue;
            }
            VipDelFriendAddReqDto vipDelFriendAddReqDto = new VipDelFriendAddReqDto();
            vipDelFriendAddReqDto.setRobotWeworkId(robotWeworkId);
            // A set, so a contact selected twice under the same member is requested once.
            Set<String> contactWeworkIds = Sets.newHashSet();
            for (String contactId : entry.getValue()) {
                String contactDigitId = contactDigitIdMap.get(contactId);
                if (StringUtils.isNotBlank(contactDigitId)) {
                    contactWeworkIds.add(contactDigitId);
                } else {
                    log.warn("当前联系人未开通营销宝, contactId:{}", contactId);
                }
            }
            // A member whose contacts all lack digit ids produces no request at all.
            if (contactWeworkIds.isEmpty()) {
                log.warn("当前成员没有对应的联系人, weworkUserNum:{}", weworkUserNum);
                continue;
            }
            vipDelFriendAddReqDto.setContactIds(contactWeworkIds);
            list.add(vipDelFriendAddReqDto);
        }
        // addTask runs only when at least one robot kept a contact.
        if (CollectionUtils.isNotEmpty(list)) {
            return addTask(list);
        } else {
            log.info("没有满足条件的删除好友任务");
            return null;
        }
    }

    /**
     * 新建单个删除任务
     *
     * @param params params
     * @return String
     */
    @Override
    @Transactional
    public String addTask(List<VipDelFriendAddReqDto> params) {
        // Runs in one transaction: validates every request, loads the robots' accounts and
        // external contact counts, inserts the summary task to get its id, then builds detail rows
        // robot by robot and inserts them in batches. Robots rejected by isNotValidate add a
        // phrase to the returned tip text instead of rows, so an empty string means every robot
        // was accepted. If no row was built at all, the just-inserted task is deleted again.
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null, "操作用户为空");
        Long userId = currentUserInfo.getId();
        Long bizId = currentUserInfo.getBizId();
        log.info("add del friend task, bizId:{}, operatorId:{}, params:{}", bizId, userId, params);

        // 检查当前商家是否开通营销宝
        AppBindings appBindings = appBindingsMapper.selectByBizIdAndAppCode(bizId, yingxiaobaoCode);
        // Repeated from create because addTask is also exposed on the service interface and can be
        // called without going through create.
        if (Objects.isNull(appBindings) || YnEnum.NO.getValue().equals(appBindings.getIsOpen())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商家未开通营销宝");
        }

        // 检查删除好友参数是否合理
        for (VipDelFriendAddReqDto vipDelFriendAddReqDto : params) {
            // validateParams runs on every request before the first write, so an exception from
            // any one of them aborts the whole call.
            vipDelFriendAddReqDto.validateParams();
        }

        // 查询机器人账号及其好友数量
        List<String> robotWeworkIds = params.stream().map(VipDelFriendAddReqDto::getRobotWeworkId).collect(Collectors.toList());
        // Accounts are keyed by weworkId with Collectors.toMap, which throws IllegalStateException
        // if two accounts for this business share a weworkId.
        List<VipWeworkAccount> vipWeworkAccounts = vipWeworkAccountMapper.queryByWeworkIdsAndBizId(robotWeworkIds, bizId);
        Map<String, VipWeworkAccount> vipWeworkAccountMap = vipWeworkAccounts.stream()
                .collect(Collectors.toMap(VipWeworkAccount::getWeworkId, Function.identity()));
        // Per-robot external contact counts; they are the base of the daily percentage cap and
        // also gate isNotValidate.
        Map<String, Integer> externalContactCountMap = vipWeworkContactMapper.queryExternalCountListByWeworkIds(bizId, robotWeworkIds);

        // 创建汇总删除任务
        VipToolDelFriendTask vipToolDelFriendTask = buildVipToolDelFriendTask(bizId, userId, robotWeworkIds);
        // Inserted first because every detail row needs the generated task id; robotWeworkIds
        // lists every requested robot, including any later rejected by isNotValidate.
        vipToolDelFriendTaskMapper.insert(vipToolDelFriendTask);
        Long taskId = vipToolDelFriendTask.getId();
        // Common start for scheduling; each robot's chain of expected times begins from this
        // instant.
        Date startDate = new Date();

        // Loaded once per call, so every robot in this task uses the same interval and cap
        // settings.
        VipDelFriendsConfigDto delFriendsConfigDto = getDelFriendsConfig(bizId);
        log.info("delFriendsConfig: {}", delFriendsConfigDto);

        // 查询当天已经删除了多少个好友
        Map<String, Integer> alreadyDelCountMap = vipToolDelFriendDetailMapper.
                getWeworkIdAndAlreadyDelCount(robotWeworkIds, bizId, DateUtil.getTodayStartTime(), DateUtil.getTodayEndTime());

        // 创建子任务删除好友
        StringBuilder tipMsg = new StringBuilder(64);
        // Rows for all robots are gathered here and inserted together at the end; tipMsg collects
        // the rejection phrases joined by commas.
        List<VipToolDelFriendDetail> vipToolDelFriendDetails = Lists.newArrayList();
        for (VipDelFriendAddReqDto taskReqDto : params) {
            String robotWeworkId = taskReqDto.getRobotWeworkId();
            Set<String> contactWeworkIds = new HashSet<>(taskReqDto.getContactIds());
            VipWeworkAccount vipWeworkAccount = vipWeworkAccountMap.get(robotWeworkId);
            // isNotValidate appends to tipMsg and returns true for a missing account, no contacts
            // or no positive count, or a robot with pending work; such robots get no rows.
            if (isNotValidate(tipMsg, robotWeworkId, vipWeworkAccount, contactWeworkIds, externalContactCountMap)) {
                continue;
            }
            // 根据机器人微信id获取当前可删除的好友数量
            Integer contactCount = externalContactCountMap.get(robotWeworkId);
            // isNotValidate has already required a positive count for this robot, so contactCount
            // is non-null here.
            int canDelTotalCount = getCanDelTotalCount(contactCount, delFriendsConfigDto);
            log.info("canDelTotalCount:{}, contactWeworkIdCount:{}", canDelTotalCount, contactWeworkIds.size());
            // 查询当前机器人已删的数量
            int alreadyDelCount = alreadyDelCountMap.getOrDefault(robotWeworkId, 0);

            // alreadyDelCount starts at today's count from the mapper and rises by one per row
            // below, so earlier deletions today and this task share one cap.
            Date subTaskStartDate = startDate;
            // HashSet iteration order decides which contacts get the earlier times and, once the
            // cap is reached, which ones are stored as failed.
            for (String contactWeworkId : contactWeworkIds) {
                int delFriendsIntervalSeconds = getDelFriendsIntervalSeconds(delFriendsConfigDto.getMinDelFriendsInterval()
                        , delFriendsConfigDto.getMaxDelFriendsInterval());
                // Times accumulate: each contact is placed one fresh random interval after the
                // previous one. With defaults 60 and 90, three contacts might land at start+75s,
                // +137s and +210s.
                subTaskStartDate = DateUtils.addSeconds(subTaskStartDate, delFriendsIntervalSeconds);
                // 创建子任务
                VipToolDelFriendDetail vipToolDelFriendDetail = new VipToolDelFriendDetail();
                // The generated num is the public detailId that retry and detailList expose.
                vipToolDelFriendDetail.setNum(idGen.getNum());
                vipToolDelFriendDetail.setBizId(bizId);
                vipToolDelFriendDetail.setTaskId(taskId);
                vipToolDelFriendDetail.setRobotWeworkId(robotWeworkId);
                vipToolDelFriendDetail.setContactWeworkId(contactWeworkId);
                // Empty until deleteContact stores the id returned by the contact service;
                // handleDelFriends finds rows by it.
                vipToolDelFriendDetail.setRequestId("");
                vipToolDelFriendDetail.setExpectDelTime(subTaskStartDate);
                // Rows within the cap are queued and the rest are stored already failed with a
                // reason naming the percentage. Example: cap 30, 28 deleted today and five
                // contacts give two NOT_START rows (28, 29) and three FAIL rows.
                if (alreadyDelCount < canDelTotalCount) {
                    vipToolDelFriendDetail.setStatus(DelFriendsStatus.NOT_START.getValue());
                    vipToolDelFriendDetail.setFailReason("");
                } else {
                    vipToolDelFriendDetail.setStatus(DelFriendsStatus.FAIL.getValue());
                    vipToolDelFriendDetail.setFailReason("已超过" + delFriendsConfigDto.getEveryDayDelFriendsUpperLimit() + "%的限制");
                }
                vipToolDelFriendDetail.setCreateBy(userId);
                vipToolDelFriendDetail.setCreateTime(new Date());
                vipToolDelFriendDetail.setUpdateBy(userId);
                vipToolDelFriendDetail.setUpdateTime(new Date());
                vipToolDelFriendDetails.add(vipToolDelFriendDetail);
                // Also incremented for failed rows; once the cap is reached every later row of
                // this robot fails anyway.
                alreadyDelCount++;
            }
        }
        // The task inserted above is removed when no detail row was built, so no empty task
        // appears in taskList.
        if (CollectionUtils.isEmpty(vipToolDelFriendDetails)) {
            log.info("vipToolDelFriendDetails 集合为空");
            // 删除任务
            vipToolDelFriendTaskMapper.deleteByPrimaryKey(taskId);
        } else {
            // 批量插入
            Lists.partition(vipToolDelFriendDetails, PARTITION_SIZE)
                    .forEach(list -> vipToolDelFriendDetailMapper.batchInsertDetail(list));
        }
        log.info("add del friend task success, taskId:{}, tipMsg:{}", taskId, tipMsg);
        // Empty when every robot was accepted, otherwise the comma-joined rejection phrases for
        // display.
        return tipMsg.toString();
    }

    /**
     * 是否有效
     *
     * @param tipMsg                 tipMsg
     * @param robotWeworkId          机器人微信id
     * @param vipWeworkAccount       微信账号
     * @param contactWeworkIds       联系人列表
     * @param externalContactCountMap 联系人数量
     * @return boolean
     */
    private boolean isNotValidate(StringBuilder tipMsg, String robotWeworkId,
                                  VipWeworkAccount vipWeworkAccount,
                                  Set<String> contactWeworkIds,
                                  Map<String, Integer> externalContactCountMap) {
        // Checks run in order and the first failing one decides: no account for the robot, then no
        // contacts or no positive external count, then pending work from an earlier task. Each
        // failing check appends one phrase to tipMsg, preceded by a comma when tipMsg already has
        // text, and returns true so addTask skips the robot.
        if (vipWeworkAccount == null) {
            log.warn("机器人:{},没有对应的微信号", robotWeworkId);
            if (tipMsg.length() > 0) {
                tipMsg.append(',');
            }
            // The robot id is used here because there is no account to take a nickname from.
            tipMsg.append(robotWeworkId).append("没有对应的微信号");
            return true;
        }
        String nickname = vipWeworkAccount.getNickname();
        // An empty count map, a missing entry for this robot or a count of zero all count as the
        // robot having no friends.
        if (CollectionUtils.isEmpty(contactWeworkIds) || MapUtils.isEmpty(externalContactCountMap)
                || externalContactCountMap.getOrDefault(robotWeworkId, 0) <= 0) {
            log.warn("机器人:{},没有对应的好友", robotWeworkId);
            if (tipMsg.length() > 0) {
                tipMsg.append(',');
            }
            tipMsg.append(nickname).append("没有对应的好友");
            return true;
        }
        // 查看该成员下是否有正在删除的好友
        if (isGoingDelFriends(robotWeworkId)) {
            log.warn("机器人:{}, 已经处于删除好友的任务中，暂时不能新建删除任务", robotWeworkId);
            if (tipMsg.length() > 0) {
                tipMsg.append(',');
            }
            tipMsg.append(nickname).append("已经处于删除好友的任务中，暂时不能新建删除任务");
            return true;
        }
        return false;
    }

    @Override
    public List<VipDelFriendTaskRespDto> taskList(VipDelFriendListReqDto vipDelFriendListReqDto) {
        // Returns one page of the caller's tasks, limited to creators the caller may manage and
        // optionally to one creator and one member. Each row is enriched with per-status counts,
        // latest expected time, creator name and robot nicknames. Early exits return an empty list
        // and leave page counts unset.
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前操作用户信息为空");
        Long bizId = currentUserInfo.getBizId();
        log.info("当前操作人id:{}, 当前商户id:{}", currentUserInfo.getId(), bizId);
        // 当前用户先根据数据权限查询创建人id
        Set<Long> manageUserIds = userRoleCommonService.getManageUserIds();
        // A creator filter keeps only that user in the permitted set, so a creator outside the
        // caller's data scope empties the set and the call returns nothing.
        if (StringUtils.isNotBlank(vipDelFriendListReqDto.getCreateBy())) {
            Long userId = userMapper.getIdByNum(vipDelFriendListReqDto.getCreateBy());
            manageUserIds.retainAll(Lists.newArrayList(userId));
        }
        if (CollectionUtils.isEmpty(manageUserIds)) {
            log.info("当前操作人没有数据权限");
            return Collections.emptyList();
        }
        // A missing page is replaced with a default one and stored back on the request, so the
        // caller can read the count written below.
        PageDto pageDto = vipDelFriendListReqDto.getPageDto();
        if (Objects.isNull(pageDto)) {
            pageDto = new PageDto();
            vipDelFriendListReqDto.setPageDto(pageDto);
        }
        Set<Long> taskIds = Sets.newHashSet();
        // The member filter becomes a robot digit id and then the ids of tasks with detail rows
        // for that robot; without the filter taskIds stays empty and is passed to the condition as
        // such.
        if (StringUtils.isNotBlank(vipDelFriendListReqDto.getWeworkUserNum())) {
            String weworkDigitId = weworkUserMapper.queryWeworkDigitIdByNum(vipDelFriendListReqDto.getWeworkUserNum());
            if (StringUtils.isBlank(weworkDigitId)) {
                log.info("根据商户id:{}, 成员num:{} 未查询到任务ID", bizId, vipDelFriendListReqDto.getWeworkUserNum());
                return Collections.emptyList();
            }
            taskIds = vipToolDelFriendDetailMapper.getByBizIdAndWeworkQuery(bizId, weworkDigitId);
            if (CollectionUtils.isEmpty(taskIds)) {
                log.info("根据商户id:{},机器人微信id:{}未查询到任务id", bizId, weworkDigitId);
                return Collections.emptyList();
            }
        }
        // 查询任务列表
        DelFriendTaskQueryCondition delFriendTaskQueryCondition = new DelFriendTaskQueryCondition();
        // Tasks are filtered by business, permitted creators, task ids and creation time range,
        // and paged by the offset and size of pageDto.
        delFriendTaskQueryCondition.setBizId(bizId);
        delFriendTaskQueryCondition.setTaskIds(taskIds);
        delFriendTaskQueryCondition.setUserIds(manageUserIds);
        delFriendTaskQueryCondition.setBeginCreateTime(vipDelFriendListReqDto.getBeginCreateTime());
        delFriendTaskQueryCondition.setEndCreateTime(vipDelFriendListReqDto.getEndCreateTime());
        delFriendTaskQueryCondition.setPageSize(pageDto.getPageSize());
        delFriendTaskQueryCondition.setOffset(pageDto.getOffset());
        List<VipToolDelFriendTask> vipToolDelFriendTasks = vipToolDelFriendTaskMapper.queryListByCondition(delFriendTaskQueryCondition);
        if (CollectionUtils.isEmpty(vipToolDelFriendTasks)) {
            log.info("未查询到任务数据，condition:{}", delFriendTaskQueryCondition);
            return Collections.emptyList();
        }
        // 总数
        int count = vipToolDelFriendTaskMapper.queryCountByCondition(delFriendTaskQueryCondition);
        // The total is queried only when the page has rows; count is all matching tasks,
        // curPageCount the rows on this page.
        pageDto.setCount(count);
        pageDto.setCurPageCount(vipToolDelFriendTasks.size());
        Set<Long> pageTaskIds = vipToolDelFriendTasks.stream().map(VipToolDelFriendTask::getId).collect(Collectors.toSet());
        // Per-status counts are fetched for this page's tasks only; a task absent from the result
        // gets no counts set in buildResult.
        List<DelFriendStatisticCountDto> pageVipToolDelFriendTasks = vipToolDelFriendDetailMapper.getStatisticCountByTaskIds(pageTaskIds);
        Map<Long, DelFriendStatisticCountDto> taskId2StatisticCountMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(pageVipToolDelFriendTasks)) {
            taskId2StatisticCountMap = pageVipToolDelFriendTasks.stream()
                    .collect(Collectors.toMap(DelFriendStatisticCountDto::getTaskId, Function.identity()));
        }
        // Latest expected time per task, shown as the task's expected finish.
        Map<Long, Date> taskId2ExpectDelTime = vipToolDelFriendDetailMapper.getTaskMaxExpectDelTime(pageTaskIds);
        // 根据创建人id查询创建人信息
        Set<Long> userIds = vipToolDelFriendTasks.stream().map(VipToolDelFriendTask::getCreateBy).collect(Collectors.toSet());
        // Creator names for this page; an empty result leaves every createName unset.
        List<User> users = userMapper.getUserInfoByIds(userIds);
        Map<Long, User> userMap;
        if (CollectionUtils.isNotEmpty(users)) {
            userMap = users.stream().collect(Collectors.toMap(User::getId, Function.identity()));
        } else {
            userMap = Collections.emptyMap();
        }
        // 根据机器人微信id获取机器人相关信息
        Set<String> weworkIds = Sets.newHashSet();
        // robotWeworkIds is the comma-joined list written by buildVipToolDelFriendTask; splitting
        // it gathers every robot of the page for a single account lookup.
        vipToolDelFriendTasks.forEach(task -> {
            String robotWeworkIds = task.getRobotWeworkIds();
            weworkIds.addAll(Sets.newHashSet(robotWeworkIds.split(",")));
        });
        List<VipWeworkAccount> vipWeworkAccounts = vipWeworkAccountMapper.queryByWeworkIdsAndBizId(weworkIds, bizId);
        Map<String, VipWeworkAccount> vipWeworkAccountMap;
        if (CollectionUtils.isNotEmpty(vipWeworkAccounts)) {
            vipWeworkAccountMap = vipWeworkAccounts.stream()
                    .collect(Collectors.toMap(VipWeworkAccount::getWeworkId, Function.identity()));
        } else {
            vipWeworkAccountMap = Collections.emptyMap();
        }
        // 包装返回体
        return buildResult(vipToolDelFriendTasks, vipWeworkAccountMap, userMap, taskId2StatisticCountMap, taskId2ExpectDelTime);
    }

    /**
     * Cancels by the task's public num: sets the canceled flag, then passes the task id to
     * changeNotStartToFailByTaskId with the reason 取消删除. Rows already handed to delFriend are
     * settled through handleDelFriends or compensateDelFriendStatus.
     */
    @Override
    public void cancel(VipDelFriendCancelDto vipDelFriendCancelDto) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkNotNull(currentUserInfo, "当前用户信息为空");
        Preconditions.checkNotNull(vipDelFriendCancelDto, "请求参数为空");
        Preconditions.checkNotNull(vipDelFriendCancelDto.getTaskId(), "任务id不能为空");
        log.info("cancelDel, taskId:{}, operatorId:{}", vipDelFriendCancelDto.getTaskId(), currentUserInfo.getId());
        // 查询任务id
        VipToolDelFriendTask vipToolDelFriendTask = vipToolDelFriendTaskMapper.getByNum(vipDelFriendCancelDto.getTaskId());
        Preconditions.checkNotNull(vipToolDelFriendTask, "任务id不合法");
        // A task from another business is rejected with the same message as a missing one.
        Preconditions.checkArgument(Objects.equals(vipToolDelFriendTask.getBizId(), currentUserInfo.getBizId()), "任务id不合法");
        // 修改任务取消状态
        vipToolDelFriendTaskMapper.updateIsCanceledById(NumberUtils.INTEGER_ONE, vipToolDelFriendTask.getId(), currentUserInfo.getId());
        // 把所有未开始状态的子任务都改成已失败，且失败原因为“取消删除”
        vipToolDelFriendDetailMapper.changeNotStartToFailByTaskId(vipToolDelFriendTask.getId(), "取消删除", currentUserInfo.getId());
    }

    /**
     * Requeues failed deletions of one task: a single detail when detailId is given, otherwise
     * every FAIL row of the task. The task is found by num and must belong to the caller's
     * business; afterwards only its updater and update time change.
     */
    @Override
    public void retry(VipDelFriendRetryReqDto vipDelFriendRetryReqDto) {
        // 获取当前操作人信息
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前用户信息为空");
        Preconditions.checkArgument(Objects.nonNull(vipDelFriendRetryReqDto.getTaskId()), "任务id为空");
        Long bizId = currentUserInfo.getBizId();
        Long operatorId = currentUserInfo.getId();
        log.info("retryDel, operatorId:{}, taskId:{}, detailId:{}",
                operatorId, vipDelFriendRetryReqDto.getTaskId(), vipDelFriendRetryReqDto.getDetailId());
        // 根据num获取task信息
        VipToolDelFriendTask vipToolDelFriendTask = vipToolDelFriendTaskMapper.getByNum(vipDelFriendRetryReqDto.getTaskId());
        Preconditions.checkArgument(Objects.nonNull(vipToolDelFriendTask)
                && Objects.equals(vipToolDelFriendTask.getBizId(), bizId), "根据任务id未获取到记录");
        // 如果子任务id不为空
        if (Objects.nonNull(vipDelFriendRetryReqDto.getDetailId())) {
            // 重新删除一条
            retryDelSingleRecord(bizId, operatorId, vipToolDelFriendTask.getId(), vipDelFriendRetryReqDto.getDetailId());
        } else {
            // 重新删除整个任务的所有失败数据
            retryDelTaskAllFailedRecord(bizId, operatorId, vipToolDelFriendTask.getId());
        }
        // 更新task表
        vipToolDelFriendTaskMapper.updateUpdaterIdAndUpdateTimeById(currentUserInfo.getId(), vipToolDelFriendTask.getId());
        log.info("retryDel,更新任务id:{}更新人和更新时间成功", vipDelFriendRetryReqDto.getTaskId());
    }

    @Override
    public List<VipDelFriendDetailRespDto> detailList(VipDelFriendDetailReqDto vipDelFriendDetailReqDto) {
        // 获取用户信息
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        // Returns one page of a task's detail rows, filtered by status and optionally by member,
        // each joined with the contact's profile, the robot's account and the customer num reached
        // through the contact id.
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前登录用户信息不能为空");
        Preconditions.checkArgument(Objects.nonNull(vipDelFriendDetailReqDto.getTaskId()), "任务id不能为空");
        log.info("get delFriend task detail, operatorId:{}, params:{}",
                currentUserInfo.getId(), vipDelFriendDetailReqDto);
        // 校验请求参数
        vipDelFriendDetailReqDto.validateParams();
        Long bizId = currentUserInfo.getBizId();
        PageDto pageDto = vipDelFriendDetailReqDto.getPageDto();
        // 获取任务信息
        VipToolDelFriendTask vipToolDelFriendTask = vipToolDelFriendTaskMapper
                .getByNum(vipDelFriendDetailReqDto.getTaskId());
        // As in cancel and retry, a task of another business fails exactly like a missing one.
        Preconditions.checkArgument(Objects.nonNull(vipToolDelFriendTask)
                        && Objects.equals(vipToolDelFriendTask.getBizId(), bizId),
                "根据任务id未获取到记录");
        DelFriendDetailQueryCondition delFriendDetailQueryCondition = new DelFriendDetailQueryCondition();
        delFriendDetailQueryCondition.setTaskId(vipToolDelFriendTask.getId());
        delFriendDetailQueryCondition.setStatus(vipDelFriendDetailReqDto.getStatus());

        // A member filter with no matching robot digit id returns an empty list instead of being
        // ignored.
        if (StringUtils.isNotBlank(vipDelFriendDetailReqDto.getWeworkUserNum())) {
            String weworkDigitId = weworkUserMapper.queryWeworkDigitIdByNum(vipDelFriendDetailReqDto.getWeworkUserNum());
            if (StringUtils.isBlank(weworkDigitId)) {
                log.info("根据条件未查询到记录");
                return Collections.emptyList();
            }
            delFriendDetailQueryCondition.setRobotWeworkId(weworkDigitId);
        }
        delFriendDetailQueryCondition.setOffset(pageDto.getOffset());
        delFriendDetailQueryCondition.setPageSize(pageDto.getPageSize());
        // 根据条件查询列表
        List<VipToolDelFriendDetail> vipToolDelFriendDetails = vipToolDelFriendDetailMapper.getListByProcessCondition(delFriendDetailQueryCondition);
        if (CollectionUtils.isEmpty(vipToolDelFriendDetails)) {
            log.info("根据条件未查询到记录");
            return Collections.emptyList();
        }
        // Counted only when the page is non-empty and written into the request's PageDto together
        // with the page's row count.
        int count = vipToolDelFriendDetailMapper.getCountByProcessCondition(delFriendDetailQueryCondition);
        vipDelFriendDetailReqDto.getPageDto().setCurPageCount(vipToolDelFriendDetails.size());
        vipDelFriendDetailReqDto.getPageDto().setCount(count);
        // 获取机器人微信id列表
        Set<String> robotWeworkIds = vipToolDelFriendDetails.stream()
                .map(VipToolDelFriendDetail::getRobotWeworkId).collect(Collectors.toSet());
        // 好友id和联系人id列表
        Set<String> contactWeworkIds = vipToolDelFriendDetails.stream()
                .map(VipToolDelFriendDetail::getContactWeworkId).collect(Collectors.toSet());
        // Two-step lookup: contact digit id to contact id, then contact id to customer num; a
        // digit id with no contact id leaves customerNum null.
        Map<String, String> contactIdMap = vipWeworkContactDigitIdMapper.queryContactIdMapByDigitId(bizId, contactWeworkIds);
        Map<String, String> customerNumMap = ccCustomerNumService.butchGetCustomerNumByContactId(bizId, contactIdMap.values());
        List<VipWeworkAccount> vipWeworkAccounts = vipWeworkAccountMapper.queryByWeworkIdsAndBizId(robotWeworkIds, bizId);
        Map<String, VipWeworkAccount> vipWeworkAccountMap;
        if (CollectionUtils.isNotEmpty(vipWeworkAccounts)) {
            vipWeworkAccountMap = vipWeworkAccounts.stream()
                    .collect(Collectors.toMap(VipWeworkAccount::getWeworkId, Function.identity()));
        } else {
            vipWeworkAccountMap = Collections.emptyMap();
        }
        // VipWeworkContact 分组
        List<VipWeworkContact> vipWeworkContacts = vipWeworkContactMapper.queryByWeworkIdsAndContactIds(bizId,
                robotWeworkIds, contactWeworkIds);
        Map<String, VipWeworkContact> vipWeworkContactMap;
        if (CollectionUtils.isNotEmpty(vipWeworkContacts)) {
            // Keyed as robotId_contactDigitId, the same composite key used in delFriend and
            // compensateDelFriendStatus, since one contact id can appear under several robots.
            vipWeworkContactMap = vipWeworkContacts.stream()
                    .collect(Collectors.toMap(it -> it.getWeworkId() + "_" + it.getContactId(), Function.identity()));
        } else {
            vipWeworkContactMap = Collections.emptyMap();
        }
        // 其他数据都填充完毕后开始重新组装数据返回给页面
        List<VipDelFriendDetailRespDto> detailList = Lists.newArrayList();
        // Output keeps the order of the detail page returned by the mapper.
        for (VipToolDelFriendDetail vipToolDelFriendDetail : vipToolDelFriendDetails) {
            String weworkIdAndContactId = vipToolDelFriendDetail.getRobotWeworkId() + "_" + vipToolDelFriendDetail.getContactWeworkId();
            VipWeworkAccount vipWeworkAccount = vipWeworkAccountMap.get(vipToolDelFriendDetail.getRobotWeworkId());
            VipWeworkContact vipWeworkContact = vipWeworkContactMap.get(weworkIdAndContactId);
            String contactId = contactIdMap.get(vipToolDelFriendDetail.getContactWeworkId());
            String customerNum;
            if (StringUtils.isNotBlank(contactId)) {
                customerNum = customerNumMap.get(contactId);
            } else {
                customerNum = null;
            }
            VipDelFriendDetailRespDto detailRespDto = buildDetailRespDto(vipToolDelFriendDetail, customerNum, vipWeworkContact, vipWeworkAccount);
            detailList.add(detailRespDto);
        }
        return detailList;
    }

    /**
     * Copies a detail row into the response; contact and account fields are filled only when those
     * records were found.
     */
    private VipDelFriendDetailRespDto buildDetailRespDto(VipToolDelFriendDetail vipToolDelFriendDetail, String customerNum,
                                                         VipWeworkContact vipWeworkContact, VipWeworkAccount vipWeworkAccount) {
        VipDelFriendDetailRespDto detailRespDto = new VipDelFriendDetailRespDto();
        detailRespDto.setDetailId(vipToolDelFriendDetail.getNum());
        detailRespDto.setCustomerNum(customerNum);
        if (Objects.nonNull(vipWeworkContact)) {
            detailRespDto.setContactAvatar(vipWeworkContact.getAvatar());
            // Contact name prefers realName and falls back to nickname.
            if (StringUtils.isNotBlank(vipWeworkContact.getRealName())) {
                detailRespDto.setContactName(vipWeworkContact.getRealName());
            } else {
                detailRespDto.setContactName(vipWeworkContact.getNickname());
            }
            // A contact whose corp name is exactly 微信 gets no corp name in the response.
            if (!"微信".equals(vipWeworkContact.getCorpName())) {
                detailRespDto.setContactCorpName(vipWeworkContact.getCorpName());
            }
            // A blank remark is replaced with the contact name chosen above, so this step must
            // come after the name is set.
            if (StringUtils.isBlank(vipWeworkContact.getRemark())) {
                detailRespDto.setContactRemark(detailRespDto.getContactName());
            } else {
                detailRespDto.setContactRemark(vipWeworkContact.getRemark());
            }
        }

        if (Objects.nonNull(vipWeworkAccount)) {
            detailRespDto.setWeworkUserAvatar(vipWeworkAccount.getAvatar());
            detailRespDto.setWeworkUserName(vipWeworkAccount.getNickname());
        }
        detailRespDto.setRealDelTime(vipToolDelFriendDetail.getRealDelTime());
        detailRespDto.setStatus(vipToolDelFriendDetail.getStatus());
        // When getType returns null for the stored status, statusStr stays unset while the raw
        // status is still returned.
        DelFriendsStatus status = DelFriendsStatus.getType(vipToolDelFriendDetail.getStatus());
        if (Objects.nonNull(status)) {
            detailRespDto.setStatusStr(status.getDesc());
        }
        detailRespDto.setFailReason(vipToolDelFriendDetail.getFailReason());
        detailRespDto.setExpectDelTime(vipToolDelFriendDetail.getExpectDelTime());
        return detailRespDto;
    }

    @Override
    @Scheduled(cron = "${scrm.vip.job.delFriends}")
    public void delFriends() {
        // Scheduled scan, cron from scrm.vip.job.delFriends, that loads NOT_START rows through
        // selectByStatusAndExpectDelTime with the current time and passes them on business by
        // business. It only dispatches work; final states are written by the pool tasks,
        // handleDelFriends and compensateDelFriendStatus.
        Date date = new Date();
        log.info("delFriends,date:{}", date);
        // 扫描任务表
        List<VipToolDelFriendDetail> vipToolDelFriendDetails = vipToolDelFriendDetailMapper
                .selectByStatusAndExpectDelTime(DelFriendsStatus.NOT_START.getValue(), date);
        if (CollectionUtils.isEmpty(vipToolDelFriendDetails)) {
            log.info("根据status:{},date:{}未查询到记录", DelFriendsStatus.NOT_START.getValue(), date);
            return;
        }
        // 按商家分组
        Map<Long, List<VipToolDelFriendDetail>> bizDetailMap = vipToolDelFriendDetails.stream()
                .collect(Collectors.groupingBy(VipToolDelFriendDetail::getBizId));
        // 遍历商家Map
        bizDetailMap.forEach(this::delFriend);
    }

    /**
     * Takes only the earliest due row of each robot per run, so one scan starts at most one
     * deletion per robot and the rest wait for later runs. The chosen rows are set ONGOING
     * synchronously, before any pool task starts.
     */
    private void delFriend(Long bizId, List<VipToolDelFriendDetail> vipToolDelFriendDetails) {
        // 根据机器人微信id分组
        Map<String, List<VipToolDelFriendDetail>> detailMap = vipToolDelFriendDetails.stream()
                .collect(Collectors.groupingBy(VipToolDelFriendDetail::getRobotWeworkId));
        Set<String> robotWeworkIds = detailMap.keySet();
        Set<String> contactWeworkIds = Sets.newHashSet();
        List<VipToolDelFriendDetail> details = Lists.newArrayList();
        for (Map.Entry<String, List<VipToolDelFriendDetail>> entry : detailMap.entrySet()) {
            // Sorting by expectDelTime and taking the first element gives the earliest row;
            // groupingBy only creates non-empty groups, so get(0) always has an element.
            List<VipToolDelFriendDetail> sortedDetails = entry.getValue().stream().sorted(Comparator.comparing(VipToolDelFriendDetail::getExpectDelTime)).collect(Collectors.toList());
            contactWeworkIds.add(sortedDetails.get(0).getContactWeworkId());
            details.add(sortedDetails.get(0));
        }
        // With non-empty input every group contributes one row, so this list is non-empty.
        if (CollectionUtils.isEmpty(details)) {
            log.info("当前时间点:{}内没有符合条件的记录", new Date());
            return;
        }
        // 每个机器人取期望删除时间最早的一条记录，批量更新状态
        List<Long> detailIds = details.stream().map(VipToolDelFriendDetail::getId).sorted().collect(Collectors.toList());
        vipToolDelFriendDetailMapper.updateStatusByIds(DelFriendsStatus.ONGOING.getValue(), detailIds);
        log.info("更新detail表记录为进行中,detailIds:{}", detailIds);
        // 查看是否已经是好友
        List<VipWeworkContact> vipWeworkContacts = vipWeworkContactMapper.
                queryByWeworkIdsAndContactIds(bizId, robotWeworkIds, contactWeworkIds);
        // One query for all robots and contacts of the business; the robot_contact key then picks
        // out the exact pair each row needs.
        Map<String, VipWeworkContact> vipWeworkContactMap = vipWeworkContacts.stream()
                .collect(Collectors.toMap(it -> it.getWeworkId() + "_" + it.getContactId(), Function.identity()));
        // 遍历子任务
        for (VipToolDelFriendDetail vipToolDelFriendDetail : details) {
            // 并行让调用删除联系人接口，更新子任务表
            executorService.execute(() -> {
                String robotWeworkId = vipToolDelFriendDetail.getRobotWeworkId();
                String contactWeworkId = vipToolDelFriendDetail.getContactWeworkId();
                // One key per robot; while it exists this code sends no other delete for that
                // robot, spacing sends by about EXPIRE_TIME seconds. The stored value is
                // EXPIRE_TIME itself, and only whether the key exists is checked.
                String redisKey = redisKeyPrefix + MEDIUM + robotWeworkId;
                try {
                    // 获取key 判断是否有键
                    Object redisValue = redisTemplate.opsForValue().get(redisKey);
                    log.info("delFriends, robotWeworkId:{}, contactWeworkId:{}, redisKey:{}, redisValue:{}",
                            robotWeworkId, contactWeworkId, redisKey, redisValue);
                    // A throttled row goes back to NOT_START with its original expectDelTime and
                    // is picked again by a later scan.
                    if (Objects.nonNull(redisValue)) {
                        // 没通过则状态更新为 未开始
                        vipToolDelFriendDetail.setStatus(DelFriendsStatus.NOT_START.getValue());
                    } else {
                        // 设置redis 成员id 过期时间EXPIRE_TIME秒
                        redisTemplate.opsForValue().set(redisKey, EXPIRE_TIME, EXPIRE_TIME, TimeUnit.SECONDS);
                        // 通过则调用联系人借口
                        vipToolDelFriendDetail.setStatus(DelFriendsStatus.FAIL.getValue());
                        // Status is preset to FAIL before the contact lookup, so a row whose
                        // robot/contact pair is not in the contact table is written as FAIL with
                        // its existing failReason.
                        if (MapUtils.isNotEmpty(vipWeworkContactMap)) {
                            VipWeworkContact vipWeworkContact = vipWeworkContactMap.get(robotWeworkId + "_" + contactWeworkId);
                            if (Objects.nonNull(vipWeworkContact)) {
                                // A contact already flagged deleted counts as success without
                                // calling the service, with realDelTime copied from expectDelTime
                                // instead of the current time.
                                if (NumberUtils.INTEGER_ONE.equals(vipWeworkContact.getIsDeleted())) {
                                    vipToolDelFriendDetail.setStatus(DelFriendsStatus.SUCCESS.getValue());
                                    vipToolDelFriendDetail.setRealDelTime(vipToolDelFriendDetail.getExpectDelTime());
                                } else {
                                    // deleteContact sets ONGOING on an accepted request, leaving
                                    // the final status to handleDelFriends.
                                    deleteContact(vipWeworkContact, vipToolDelFriendDetail);
                                }
                            }
                        }
                    }
                    // Written in every branch, including the throttled one, so the row leaves
                    // ONGOING unless an exception is thrown first.
                    vipToolDelFriendDetailMapper.updateDetailInfo(vipToolDelFriendDetail);
                    log.info("更新detailId:{}的状态为:{}", vipToolDelFriendDetail.getId(), vipToolDelFriendDetail.getStatus());
                } catch (Exception e) {
                    // After an exception the row remains ONGOING as set synchronously, to be
                    // settled by compensateDelFriendStatus once its expectDelTime is over an hour
                    // old.
                    log.error("更新详情记录{}发生异常", vipToolDelFriendDetail.getId(), e);
                }
            });
        }
    }

    @Override
    public void handleDelFriends(OpBaseResponse opBaseResponse) {
        // Callback for the asynchronous delete result: finds the detail by the requestId saved in
        // deleteContact and records the outcome; an unknown requestId is logged and ignored.
        log.info("handleDelFriends,opBaseResponse:{}", opBaseResponse);
        String requestId = opBaseResponse.getRequestId();
        VipToolDelFriendDetail vipToolDelFriendDetail = vipToolDelFriendDetailMapper.queryByRequestId(requestId);
        if (Objects.isNull(vipToolDelFriendDetail)) {
            log.info("根据requestId:{}未查找到记录", requestId);
            return;
        }

        // 处理对应的状态
        if (opBaseResponse.getCode() == ResponseCodeType.SUCCESS.getCode() ||
                opBaseResponse.getCode() == NOT_CONTACT) {
            // Code NOT_CONTACT counts as success like the success code; realDelTime is the moment
            // the callback is handled.
            vipToolDelFriendDetail.setStatus(DelFriendsStatus.SUCCESS.getValue());
            vipToolDelFriendDetail.setFailReason("");
            vipToolDelFriendDetail.setRealDelTime(new Date());
        } else {
            vipToolDelFriendDetail.setStatus(DelFriendsStatus.FAIL.getValue());
            // Any other code fails the row with the text built by ResponseErrUtil.getRemark.
            vipToolDelFriendDetail.setFailReason(ResponseErrUtil.getRemark(opBaseResponse));
        }
        vipToolDelFriendDetailMapper.updateDetailInfo(vipToolDelFriendDetail);
    }

    @Override
    @Scheduled(cron = "${scrm.vip.job.compensateDelFriends}")
    public void compensateDelFriendStatus() {
        // 查询所有状态进行中的记录
        List<VipToolDelFriendDetail> allOngoingDetails = vipToolDelFriendDetailMapper
                .getByStatus(DelFriendsStatus.ONGOING.getValue());
        // Scheduled sweep, cron from scrm.vip.job.compensateDelFriends, for rows left ONGOING;
        // rows whose expectDelTime is more than one hour before now are settled from the local
        // contact table, per business.
        if (CollectionUtils.isEmpty(allOngoingDetails)) return;
        // 只要期望删除时间比当前时间一小时之前的记录
        List<VipToolDelFriendDetail> details = allOngoingDetails.stream()
                .filter(it -> it.getExpectDelTime().before(DateUtils.addHours(new Date(), -1)))
                .collect(Collectors.toList());
        // The cutoff is now minus one hour, taken fresh for each row; at 12:00 a row expected at
        // 10:55 is settled and one expected at 11:05 waits for a later run.
        if (CollectionUtils.isEmpty(details)) {
            log.info("期望删除时间没有在当前时间1小时之前的记录");
            return;
        }
        // 按商家分组
        Map<Long, List<VipToolDelFriendDetail>> bizDetailMap = details.stream()
                .collect(Collectors.groupingBy(VipToolDelFriendDetail::getBizId));
        // 遍历商家Map
        bizDetailMap.forEach(this::compensateDelFriendStatus);
    }

    /**
     * Looks up every robot/contact pair of the business at once and sorts rows into two id sets:
     * isDeleted equal to 1 means SUCCESS, any other value or no contact record means FAIL.
     */
    private void compensateDelFriendStatus(Long bizId, List<VipToolDelFriendDetail> details) {
        Set<String> robotWeworkIds = details.stream()
                .map(VipToolDelFriendDetail::getRobotWeworkId).collect(Collectors.toSet());
        Set<String> contactWeworkIds = details.stream()
                .map(VipToolDelFriendDetail::getContactWeworkId).collect(Collectors.toSet());
        List<VipWeworkContact> vipWeworkContacts = vipWeworkContactMapper
                .queryByWeworkIdsAndContactIds(bizId, robotWeworkIds, contactWeworkIds);
        Map<String, Integer> contactDeletedMap;
        if (CollectionUtils.isNotEmpty(vipWeworkContacts)) {
            contactDeletedMap = vipWeworkContacts.stream()
                    .collect(Collectors.toMap(it -> it.getWeworkId() + "_" + it.getContactId(),
                            VipWeworkContact::getIsDeleted));
        } else {
            contactDeletedMap = Collections.emptyMap();
        }
        // Only status values and ids are passed to updateStatusByIds below, so no fail reason or
        // real deletion time is supplied for these rows.
        Set<Long> successDetailIds = Sets.newHashSet();
        Set<Long> failDetailIds = Sets.newHashSet();
        for (VipToolDelFriendDetail detail : details) {
            String key = detail.getRobotWeworkId() + "_" + detail.getContactWeworkId();
            if (MapUtils.isNotEmpty(contactDeletedMap) && contactDeletedMap.containsKey(key)) {
                if (NumberUtils.INTEGER_ONE.equals(contactDeletedMap.get(key))) {
                    successDetailIds.add(detail.getId());
                } else {
                    failDetailIds.add(detail.getId());
                }
            } else {
                failDetailIds.add(detail.getId());
            }
        }
        if (CollectionUtils.isNotEmpty(successDetailIds)) {
            vipToolDelFriendDetailMapper.updateStatusByIds(DelFriendsStatus.SUCCESS.getValue(), successDetailIds);
            log.info("更新子任务:{}状态为成功", successDetailIds);
        }
        if (CollectionUtils.isNotEmpty(failDetailIds)) {
            vipToolDelFriendDetailMapper.updateStatusByIds(DelFriendsStatus.FAIL.getValue(), failDetailIds);
            log.info("更新子任务:{}状态为失败", failDetailIds);
        }
    }

    private VipToolDelFriendTask buildVipToolDelFriendTask(Long bizId, Long userId, List<String> robotWeworkIds) {
        // Builds the summary row with a generated num, the public task id used by cancel, retry
        // and detailList, the canceled flag at 0, and the robot ids joined by commas for taskList
        // and buildResult to split again.
        VipToolDelFriendTask vipToolDelFriendTask = new VipToolDelFriendTask();
        vipToolDelFriendTask.setNum(idGen.getNum());
        vipToolDelFriendTask.setBizId(bizId);
        vipToolDelFriendTask.setIsCanceled(NumberUtils.INTEGER_ZERO);
        vipToolDelFriendTask.setRobotWeworkIds(String.join(",", robotWeworkIds));
        vipToolDelFriendTask.setCreateBy(userId);
        vipToolDelFriendTask.setCreateTime(new Date());
        vipToolDelFriendTask.setUpdateBy(userId);
        vipToolDelFriendTask.setUpdateTime(new Date());
        return vipToolDelFriendTask;
    }

    /**
     * 获取delFriendsInterval
     *
     * @param min min
     * @param max max
     * @return int
     */
    private int getDelFriendsIntervalSeconds(int min, int max) {
        // nextInt(max - min) yields 0..max-min-1, so the result lies in min+1..max when max > min;
        // with 60 and 90 that is 61..90. When max <= min the result is always min + 1.
        return min + (max > min ? RAND.nextInt(max - min) : 0) + 1;
    }


    /**
     * 获取可删除的好友总量
     *
     * @param contactCount        联系人总量
     * @param vipDelFriendsConfigDto 删除好友配置
     * @return int
     */
    private int getCanDelTotalCount(Integer contactCount, VipDelFriendsConfigDto vipDelFriendsConfigDto) {
        // Returns 0 when the count or the percentage is missing. At or below
        // minDelFriendsLimitCount the whole count may go; above it integer division applies the
        // percentage, e.g. with threshold 10 and 15%, 8 contacts give 8, 11 give 1 (165/100) and
        // 205 give 30 (3075/100).
        int canDelTotalCount;
        if (Objects.isNull(contactCount) || Objects.isNull(vipDelFriendsConfigDto.getEveryDayDelFriendsUpperLimit())) {
            return 0;
        }
        if (contactCount <= vipDelFriendsConfigDto.getMinDelFriendsLimitCount()) {
            canDelTotalCount = contactCount;
        } else {
            canDelTotalCount = contactCount * vipDelFriendsConfigDto.getEveryDayDelFriendsUpperLimit() / 100;
        }
        return canDelTotalCount;
    }

    /**
     * 获取删除好友相关配置
     */
    @Override
    public VipDelFriendsConfigDto getDelFriendsConfig() {
        // Config for the caller's business, resolved from the login context and delegated to the
        // bizId overload.
        Long bizId = LoginUtils.getCurrentUserBizId();
        log.info("getDelFriendsConfig, bizId:{}", bizId);
        return getDelFriendsConfig(bizId);
    }

    public VipDelFriendsConfigDto getDelFriendsConfig(Long bizId) {
        log.info("getDelFriendsConfig, bizId:{}", bizId);
        // Reads the four settings of the business through getIntegerOrDefault, passing the
        // injected property values as defaults; addTask and both retry paths call this once per
        // invocation.
        VipDelFriendsConfigDto vipDelFriendsConfigDto = new VipDelFriendsConfigDto();
        vipDelFriendsConfigDto.setMinDelFriendsInterval(settingService
                .getIntegerOrDefault(bizId, SettingEnum.MIN_DEL_FRIENDS_INTERVAL.getName(), minDelFriendsInterval));
        vipDelFriendsConfigDto.setMaxDelFriendsInterval(settingService
                .getIntegerOrDefault(bizId, SettingEnum.MAX_DEL_FRIENDS_INTERVAL.getName(), maxDelFriendsInterval));
        vipDelFriendsConfigDto.setEveryDayDelFriendsUpperLimit(settingService
                .getIntegerOrDefault(bizId, SettingEnum.EVERY_DAY_DEL_FRIENDS_UPPER_LIMIT.getName(), everyDayDelFriendsUpperLimit));
        vipDelFriendsConfigDto.setMinDelFriendsLimitCount(settingService
                .getIntegerOrDefault(bizId, SettingEnum.MIN_DEL_FRIENDS_LIMIT_COUNT.getName(), minDelFriendsLimitCount));
        return vipDelFriendsConfigDto;
    }

    /**
     * 设置删除好友相关配置
     *
     * @param vipDelFriendsConfigDto vipDelFriendsConfigDto
     */
    @Override
    public void setDelFriendsConfig(VipDelFriendsConfigDto vipDelFriendsConfigDto) {
        // Partial update: only non-null fields are checked and stored. Ranges: min interval at
        // least 0, max interval above 0, min limit count above 0, daily percentage 0 to 100.
        Long bizId = LoginUtils.getCurrentUserBizId();
        log.info("setDelFriendsConfig, bizId:{}, params:{}", bizId, vipDelFriendsConfigDto);
        Preconditions.checkArgument(vipDelFriendsConfigDto != null,
                "参数为空");
        if (vipDelFriendsConfigDto.getMinDelFriendsInterval() != null) {
            Preconditions.checkArgument(vipDelFriendsConfigDto.getMinDelFriendsInterval() >= 0,
                    "最小删除间隔必须大于等于0");
        }
        if (vipDelFriendsConfigDto.getMaxDelFriendsInterval() != null) {
            Preconditions.checkArgument(vipDelFriendsConfigDto.getMaxDelFriendsInterval() > 0,
                    "最大删除间隔必须大于0");
        }
        if (vipDelFriendsConfigDto.getMinDelFriendsLimitCount() != null) {
            Preconditions.checkArgument(vipDelFriendsConfigDto.getMinDelFriendsLimitCount() > 0,
                    "最小删除好友数量必须大于0");
        }
        if (vipDelFriendsConfigDto.getEveryDayDelFriendsUpperLimit() != null) {
            Preconditions.checkArgument(vipDelFriendsConfigDto.getEveryDayDelFriendsUpperLimit() >= 0,
                    "每日删除上限必须大于等于0");
            Preconditions.checkArgument(vipDelFriendsConfigDto.getEveryDayDelFriendsUpperLimit() <= 100,
                    "每日删除上限必须小于等于100");
        }
        // When only one interval is sent it is checked against the stored value of the other; a
        // stored min of 60 rejects a new max of 50.
        if (vipDelFriendsConfigDto.getMaxDelFriendsInterval() != null && vipDelFriendsConfigDto.getMinDelFriendsInterval() != null) {
            Preconditions.checkArgument(vipDelFriendsConfigDto.getMinDelFriendsInterval() <= vipDelFriendsConfigDto.getMaxDelFriendsInterval(),
                    "最小删除间隔必须小于等于最大删除间隔");
        } else if (vipDelFriendsConfigDto.getMaxDelFriendsInterval() != null) {
            Integer min = settingService.getIntegerOrDefault(bizId, SettingEnum.MIN_DEL_FRIENDS_INTERVAL.getName(), minDelFriendsInterval);
            Preconditions.checkArgument(vipDelFriendsConfigDto.getMaxDelFriendsInterval() >= min, "最大删除间隔必须大于等于当前最小删除间隔");
        } else if (vipDelFriendsConfigDto.getMinDelFriendsInterval() != null) {
            Integer max = settingService.getIntegerOrDefault(bizId, SettingEnum.MAX_DEL_FRIENDS_INTERVAL.getName(), maxDelFriendsInterval);
            Preconditions.checkArgument(vipDelFriendsConfigDto.getMinDelFriendsInterval() <= max, "最小删除间隔必须小于等于当前最大删除间隔");
        }

        // One request object is reused for every write, changing only name and value; status 0 is
        // sent each time.
        SettingReqDto settingReqDto = new SettingReqDto();
        settingReqDto.setStatus(0);
        // Each present field is written by its own modSetting call, in the order min interval, max
        // interval, limit count, percentage.
        if (vipDelFriendsConfigDto.getMinDelFriendsInterval() != null) {
            settingReqDto.setParamName(SettingEnum.MIN_DEL_FRIENDS_INTERVAL.getName());
            settingReqDto.setParamValue(vipDelFriendsConfigDto.getMinDelFriendsInterval().toString());
            settingService.modSetting(settingReqDto);
        }
        if (vipDelFriendsConfigDto.getMaxDelFriendsInterval() != null) {
            settingReqDto.setParamName(SettingEnum.MAX_DEL_FRIENDS_INTERVAL.getName());
            settingReqDto.setParamValue(vipDelFriendsConfigDto.getMaxDelFriendsInterval().toString());
            settingService.modSetting(settingReqDto);
        }
        if (vipDelFriendsConfigDto.getMinDelFriendsLimitCount() != null) {
            settingReqDto.setParamName(SettingEnum.MIN_DEL_FRIENDS_LIMIT_COUNT.getName());
            settingReqDto.setParamValue(vipDelFriendsConfigDto.getMinDelFriendsLimitCount().toString());
            settingService.modSetting(settingReqDto);
        }
        if (vipDelFriendsConfigDto.getEveryDayDelFriendsUpperLimit() != null) {
            settingReqDto.setParamName(SettingEnum.EVERY_DAY_DEL_FRIENDS_UPPER_LIMIT.getName());
            settingReqDto.setParamValue(vipDelFriendsConfigDto.getEveryDayDelFriendsUpperLimit().toString());
            settingService.modSetting(settingReqDto);
        }
    }

    /**
     * buildResult
     *
     * @param vipToolDelFriendTasks                vipToolDelFriendTasks
     * @param vipWeworkAccountMap vipWeworkAccountMap
     * @param userMap             userMap
     * @return List
     */
    private List<VipDelFriendTaskRespDto> buildResult(List<VipToolDelFriendTask> vipToolDelFriendTasks,
                                                Map<String, VipWeworkAccount> vipWeworkAccountMap,
                                                Map<Long, User> userMap,
                                                Map<Long, DelFriendStatisticCountDto> statisticCountDtoMap,
                                                Map<Long, Date> taskId2ExpectDelTime) {
        // Maps each task to a response row in page order; id is the task num, while the statistic
        // and time maps are keyed by the database id.
        List<VipDelFriendTaskRespDto> list = Lists.newArrayList();
        for (VipToolDelFriendTask task : vipToolDelFriendTasks) {
            VipDelFriendTaskRespDto vipDelFriendTaskRespDto = new VipDelFriendTaskRespDto();
            vipDelFriendTaskRespDto.setId(task.getNum());
            vipDelFriendTaskRespDto.setIsCanceled(task.getIsCanceled());
            // 0 reads as not canceled, any other value as canceled.
            vipDelFriendTaskRespDto.setIsCanceledStr(NumberUtils.INTEGER_ZERO.equals(task.getIsCanceled()) ? "未取消" : "已取消");
            // Robots without an account in the map are left out of the names; if none match,
            // weworkUserNameList is not set.
            String[] taskWeworkIds = task.getRobotWeworkIds().split(",");
            List<String> weworkUserNameList = Lists.newArrayList();
            for (String weworkId : taskWeworkIds) {
                if (vipWeworkAccountMap.containsKey(weworkId)) {
                    VipWeworkAccount vipWeworkAccount = vipWeworkAccountMap.get(weworkId);
                    weworkUserNameList.add(vipWeworkAccount.getNickname());
                }
            }
            if (!weworkUserNameList.isEmpty()) {
                vipDelFriendTaskRespDto.setWeworkUserNameList(weworkUserNameList);
            }
            vipDelFriendTaskRespDto.setCreateTime(task.getCreateTime());
            User user = userMap.get(task.getCreateBy());
            if (user != null) {
                vipDelFriendTaskRespDto.setCreateName(user.getName());
            }
            DelFriendStatisticCountDto statistic = statisticCountDtoMap.get(task.getId());
            if (statistic != null) {
                vipDelFriendTaskRespDto.setFailCount(statistic.getFailCount());
                vipDelFriendTaskRespDto.setOngoingCount(statistic.getOngoingCount());
                vipDelFriendTaskRespDto.setSuccessCount(statistic.getSuccessCount());
                vipDelFriendTaskRespDto.setNotStartCount(statistic.getNotStartCount());
            }
            // Expected time is set only for tasks present in the max-time map.
            if (MapUtils.isNotEmpty(taskId2ExpectDelTime) && taskId2ExpectDelTime.containsKey(task.getId())) {
                vipDelFriendTaskRespDto.setExpectDelTime(taskId2ExpectDelTime.get(task.getId()));
            }
            list.add(vipDelFriendTaskRespDto);
        }
        return list;
    }


    /**
     * 重新删除单条记录
     * @param operatorId 操作人id
     * @param taskId 任务id
     * @param detailId 子任务id
     */
    private void retryDelSingleRecord(Long bizId, Long operatorId, Long taskId, String detailId) {
        // Requeues one FAIL detail. If the robot has unfinished rows elsewhere, only the reason
        // changes and the row stays FAIL; a contact already deleted makes it SUCCESS; a full daily
        // cap keeps it FAIL with the cap reason; otherwise it returns to NOT_START with a new
        // expected time. A missing contact record returns without writing anything.
        log.info("retryDelSingleRecord, operatorId:{}, taskId:{}, detailId:{}", operatorId, taskId, detailId);
        // 获取子任务信息
        VipToolDelFriendDetail vipToolDelFriendDetail = vipToolDelFriendDetailMapper.getByNum(detailId);
        // The detail must exist and belong to both this task and the caller's business; all three
        // fail with one message.
        Preconditions.checkArgument(Objects.nonNull(vipToolDelFriendDetail)
                && Objects.equals(vipToolDelFriendDetail.getTaskId(), taskId)
                && Objects.equals(vipToolDelFriendDetail.getBizId(), bizId), "根据子任务id未查询到子任务");
        Preconditions.checkArgument(DelFriendsStatus.FAIL.getValue() == vipToolDelFriendDetail.getStatus(),
                "子任务不为已失败，不能重复删除");
        VipWeworkContact weworkContact = vipWeworkContactMapper.queryByWeworkIdAndContactId(
                vipToolDelFriendDetail.getRobotWeworkId(), vipToolDelFriendDetail.getContactWeworkId(), bizId
        );
        if (weworkContact == null) {
            log.error("根据weworkId:{}, contactId:{} 未查询到记录", vipToolDelFriendDetail.getRobotWeworkId(),
                    vipToolDelFriendDetail.getContactWeworkId());
            return;
        }
        // The account is used only for its nickname in the busy message.
        VipWeworkAccount weworkAccount = vipWeworkAccountMapper.getWeworkAccount(bizId, weworkContact.getWeworkId());
        // 根据机器人微信id获取当前状态为待开始和进行中的条数
        Map<String, Integer> ongoingCountExceptTaskId = vipToolDelFriendDetailMapper
                .getNotStartAndOngoingCountExceptTaskId(taskId, Lists.newArrayList(vipToolDelFriendDetail.getRobotWeworkId()));
        // Taken from the robot's entry in the map returned by
        // getNotStartAndOngoingCountExceptTaskId; an absent entry means 0.
        int count = 0;
        if (MapUtils.isNotEmpty(ongoingCountExceptTaskId)
                && ongoingCountExceptTaskId.containsKey(vipToolDelFriendDetail.getRobotWeworkId())) {
            count = ongoingCountExceptTaskId.get(vipToolDelFriendDetail.getRobotWeworkId());
        }
        // Blocked by other pending work: the status stays FAIL and only the reason names the robot
        // as busy, so the row can be retried later.
        if (count > NumberUtils.INTEGER_ZERO) {
            vipToolDelFriendDetail.setFailReason(weworkAccount.getNickname() + "正在删除好友");
        } else {
            if (NumberUtils.INTEGER_ONE.equals(weworkContact.getIsDeleted())) {
                // 已经是被删除状态则状态更新为成功
                vipToolDelFriendDetail.setStatus(DelFriendsStatus.SUCCESS.getValue());
                vipToolDelFriendDetail.setFailReason("");
            } else {
                VipDelFriendsConfigDto delFriendsConfigDto = getDelFriendsConfig(bizId);
                // 查询当前机器人的好友数量
                Map<String, Integer> contactCountMap = vipWeworkContactMapper.
                        queryExternalCountListByWeworkIds(bizId, Lists.newArrayList(vipToolDelFriendDetail.getRobotWeworkId()));
                // A robot missing from the count map counts as 0 contacts, which gives a cap of 0
                // and fails the row below.
                Integer contactCount = contactCountMap.getOrDefault(vipToolDelFriendDetail.getRobotWeworkId(), 0);
                // 根据机器人微信id获取当前可删除的好友数量
                int canDelTotalCount = getCanDelTotalCount(contactCount, delFriendsConfigDto);
                log.info("everyDayDelFriendsUpperLimit:{}, canDelTotalCount:{}",
                        delFriendsConfigDto.getEveryDayDelFriendsUpperLimit(), canDelTotalCount);
                // 根据机器人微信id获取当天已删除好友的数量
                Map<String, Integer> todayAlreadyDelCountMap = vipToolDelFriendDetailMapper
                        .getWeworkIdAndAlreadyDelCount(Lists.newArrayList(vipToolDelFriendDetail.getRobotWeworkId()),
                                bizId, DateUtil.getTodayStartTime(), DateUtil.getTodayEndTime());
                int alreadyDelCount = 0;
                if (MapUtils.isNotEmpty(todayAlreadyDelCountMap)
                        && todayAlreadyDelCountMap.containsKey(vipToolDelFriendDetail.getRobotWeworkId())) {
                    alreadyDelCount = todayAlreadyDelCountMap.get(vipToolDelFriendDetail.getRobotWeworkId());
                }
                // The retried row needs one slot: with cap 30 and 29 deleted today it is allowed
                // (30 is not below 30), with 30 already deleted it fails.
                if (canDelTotalCount < alreadyDelCount + 1) {
                    // 当前已经达到机器人每日删除好友上限，则状态设置为已失败
                    vipToolDelFriendDetail.setStatus(DelFriendsStatus.FAIL.getValue());
                    vipToolDelFriendDetail.setFailReason("已超过" + delFriendsConfigDto.getEveryDayDelFriendsUpperLimit() + "%的限制");
                } else {
                    // 重试删除，改变状态为未开始，并在当前成员最晚的期望删除时间上加随机间隔，更新数据库
                    vipToolDelFriendDetail.setStatus(DelFriendsStatus.NOT_START.getValue());
                    vipToolDelFriendDetail.setFailReason("");
                    // 查询当前机器人最晚的删除时间
                    Map<String, Date> maxExpectDelTimeMap = vipToolDelFriendDetailMapper
                            .getMaxExpctDelTimeByTaskIdAndRobotWeworkId(taskId,
                                    Lists.newArrayList(vipToolDelFriendDetail.getRobotWeworkId()));
                    Date maxExpectDelTime = null;
                    if (MapUtils.isNotEmpty(maxExpectDelTimeMap)
                            && maxExpectDelTimeMap.containsKey(vipToolDelFriendDetail.getRobotWeworkId())) {
                        // 有可能当前已经没有了待开始删除的子任务，此时获取到的maxExpectDelTime 可能为历史时间
                        maxExpectDelTime = maxExpectDelTimeMap.get(vipToolDelFriendDetail.getRobotWeworkId());
                    }
                    // The new time is placed after the robot's latest expected time in this task,
                    // or after now when that time is missing or past, so a requeued row never gets
                    // a time already gone.
                    if (Objects.isNull(maxExpectDelTime) || new Date().after(maxExpectDelTime)) {
                        // 有可能maxExpectDelTime为历史时间，此时应该改为当前时间
                        maxExpectDelTime = new Date();
                    }
                    int randomSeconds = getDelFriendsIntervalSeconds(delFriendsConfigDto.getMinDelFriendsInterval(),
                            delFriendsConfigDto.getMaxDelFriendsInterval());
                    log.info("retryDelSingleRecord, delFriendsConfig:{}, randomSeconds:{}", delFriendsConfigDto, randomSeconds);
                    // New time is base plus one random interval, e.g. base 10:00:00 plus 75 s
                    // gives 10:01:15.
                    vipToolDelFriendDetail.setExpectDelTime(DateUtils.addSeconds(maxExpectDelTime, randomSeconds));
                }
            }
        }
        // Every path past the contact check reaches this full-row update, the busy case included.
        vipToolDelFriendDetail.setUpdateBy(operatorId);
        vipToolDelFriendDetail.setUpdateTime(new Date());
        vipToolDelFriendDetailMapper.updateByPrimaryKey(vipToolDelFriendDetail);
    }


    /**
     * 重新删除整个任务所有信息
     * @param operatorId 操作人id
     * @param taskId 任务id
     */
    private void retryDelTaskAllFailedRecord(Long bizId, Long operatorId, Long taskId) {
        // 查询所有的失败记录
        List<VipToolDelFriendDetail> detailList =
                vipToolDelFriendDetailMapper.selectByTaskIdAndStatus(taskId, DelFriendsStatus.FAIL.getValue());
        // Requeues all FAIL rows of the task robot by robot, with the same outcomes as the single
        // retry, but sharing cap slots across a robot's rows and chaining their expected times. A
        // task with no failed row throws IllegalArgumentException. All loaded rows, changed or
        // not, are written back in batches of PARTITION_SIZE.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(detailList), "根据任务id未查询到失败记录");
        // 按照机器人微信id分组
        Map<String, List<VipToolDelFriendDetail>> detailsMap = detailList.stream()
                .collect(Collectors.groupingBy(VipToolDelFriendDetail::getRobotWeworkId));
        log.info("retryDelTaskAllFailedRecord, detailList.size:{}, detailsMap.size:{}", detailList.size(), detailsMap.size());
        Set<String> robotWeworkIds = detailsMap.keySet();
        // Looked up once for all robots; a robot with a positive count has every row left FAIL
        // with the busy reason.
        Map<String, Integer> notCompletedCountMap = vipToolDelFriendDetailMapper
                .getNotStartAndOngoingCountExceptTaskId(taskId, robotWeworkIds);
        // 查询当前机器人最晚的删除时间
        Map<String, Date> maxExpectDelTimeMap = vipToolDelFriendDetailMapper
                .getMaxExpctDelTimeByTaskIdAndRobotWeworkId(taskId, robotWeworkIds);
        List<VipWeworkAccount> vipWeworkAccounts = vipWeworkAccountMapper.queryListByWeworkIds(robotWeworkIds);
        Map<String, VipWeworkAccount> vipWeworkAccountMap;
        if (CollectionUtils.isNotEmpty(vipWeworkAccounts)) {
            vipWeworkAccountMap = vipWeworkAccounts.stream()
                    .collect(Collectors.toMap(VipWeworkAccount::getWeworkId, Function.identity()));
        } else {
            vipWeworkAccountMap = Collections.emptyMap();
        }
        VipDelFriendsConfigDto delFriendsConfigDto = getDelFriendsConfig(bizId);
        // 查询当前机器人的好友数量
        Map<String, Integer> contactCountMap = vipWeworkContactMapper.queryExternalCountListByWeworkIds(bizId, robotWeworkIds);
        // 根据机器人微信id获取当天已删除好友的数量
        Map<String, Integer> alreadyDelCountMap = vipToolDelFriendDetailMapper.getWeworkIdAndAlreadyDelCount(robotWeworkIds,
                bizId, DateUtil.getTodayStartTime(), DateUtil.getTodayEndTime());
        for (Map.Entry<String, List<VipToolDelFriendDetail>> entry : detailsMap.entrySet()) {
            String robotWeworkId = entry.getKey();
            List<VipToolDelFriendDetail> details = entry.getValue();
            // 获取联系人列表
            List<String> contactWeworkIds = details.stream()
                    .map(VipToolDelFriendDetail::getContactWeworkId).collect(Collectors.toList());
            // Contacts of this robot only, keyed robot_contact; rows whose pair is missing are
            // skipped and written back unchanged.
            List<VipWeworkContact> vipWeworkContacts = vipWeworkContactMapper
                    .queryContactCorpInfo(bizId, robotWeworkId, contactWeworkIds);
            Map<String, VipWeworkContact> uniqKey2ObjectMap = vipWeworkContacts.stream().collect(Collectors.toMap(
                    it -> it.getWeworkId() + "_" + it.getContactId(),
                    Function.identity()
            ));
            VipWeworkAccount vipWeworkAccount = vipWeworkAccountMap.get(robotWeworkId);
            Date maxExpectDelTime = null;
            if (MapUtils.isNotEmpty(maxExpectDelTimeMap) && maxExpectDelTimeMap.containsKey(robotWeworkId)) {
                // 有可能当前已经没有了待开始删除的子任务，此时获取到的maxExpectDelTime 可能为历史时间
                maxExpectDelTime = maxExpectDelTimeMap.get(robotWeworkId);
            }
            // Same base as the single retry: the robot's latest expected time in this task, or now
            // when it is absent or past.
            if (Objects.isNull(maxExpectDelTime) || new Date().after(maxExpectDelTime)) {
                // 有可能maxExpectDelTime为历史时间，此时应该改为当前时间
                maxExpectDelTime = new Date();
            }
            // 计数器，记录本次重试需要删除的条数
            int i = 0;
            // 已删除的数量
            int todayAlreadyDelAmount = 0;
            // Today's deleted count for the robot, the starting point of the cap check below.
            if (MapUtils.isNotEmpty(alreadyDelCountMap) && alreadyDelCountMap.containsKey(robotWeworkId)) {
                todayAlreadyDelAmount = alreadyDelCountMap.get(robotWeworkId);
            }
            for (VipToolDelFriendDetail vipToolDelFriendDetail : details) {
                VipWeworkContact vipWeworkContact =
                        uniqKey2ObjectMap.get(vipToolDelFriendDetail.getRobotWeworkId() + "_"
                                + vipToolDelFriendDetail.getContactWeworkId());
                if (vipWeworkContact == null) {
                    log.error("根据weworkId:{}, contactId:{} 未查询到记录", vipToolDelFriendDetail.getRobotWeworkId(),
                            vipToolDelFriendDetail.getContactWeworkId());
                    continue;
                }
                // Looked up per row although it depends only on the robot, so all rows of one
                // robot get the same answer.
                int count = 0;
                if (MapUtils.isNotEmpty(notCompletedCountMap) && notCompletedCountMap.containsKey(robotWeworkId)) {
                    count = notCompletedCountMap.get(robotWeworkId);
                }
                if (count > NumberUtils.INTEGER_ZERO) {
                    vipToolDelFriendDetail.setFailReason(vipWeworkAccount.getNickname() + "正在删除好友");
                } else {
                    // i counts every unblocked row, including ones already deleted, so those also
                    // use cap slots. Example: cap 30, 28 deleted today, four undeleted rows: i=1
                    // and 2 give 29 and 30 and requeue, i=3 and 4 give 31 and 32 and fail.
                    i++;
                    if (NumberUtils.INTEGER_ONE.equals(vipWeworkContact.getIsDeleted())) {
                        // 已经是被删除状态则状态更新为成功
                        vipToolDelFriendDetail.setStatus(DelFriendsStatus.SUCCESS.getValue());
                        vipToolDelFriendDetail.setFailReason("");
                    } else {
                        // 根据机器人微信id获取当前可删除的好友数量
                        Integer contactCount = contactCountMap.get(vipToolDelFriendDetail.getRobotWeworkId());
                        // A null contactCount gives a cap of 0, so every such row fails.
                        int canDelTotalCount = getCanDelTotalCount(contactCount, delFriendsConfigDto);
                        log.info("everyDayDelFriendsUpperLimit:{}, canDelTotalCount:{}",
                                delFriendsConfigDto.getEveryDayDelFriendsUpperLimit(), canDelTotalCount);
                        if (canDelTotalCount < todayAlreadyDelAmount + i) {
                            vipToolDelFriendDetail.setStatus(DelFriendsStatus.FAIL.getValue());
                            vipToolDelFriendDetail.setFailReason("已超过" + delFriendsConfigDto.getEveryDayDelFriendsUpperLimit() + "%的限制");
                        } else {
                            vipToolDelFriendDetail.setStatus(DelFriendsStatus.NOT_START.getValue());
                            vipToolDelFriendDetail.setFailReason("");
                            // 重新计算 期望删除时间
                            int delFriendsIntervalSeconds = getDelFriendsIntervalSeconds(delFriendsConfigDto.getMinDelFriendsInterval()
                                    , delFriendsConfigDto.getMaxDelFriendsInterval());
                            // Each requeued row lands one random interval after the previous one
                            // and the base moves with it; base 10:00:00 with intervals 70 and 80
                            // gives 10:01:10 and 10:02:30.
                            vipToolDelFriendDetail.setExpectDelTime(DateUtils.addSeconds(maxExpectDelTime, delFriendsIntervalSeconds));
                            maxExpectDelTime = DateUtils.addSeconds(maxExpectDelTime, delFriendsIntervalSeconds);
                        }
                    }
                }
                // Updater fields are set only on processed rows; skipped rows keep their old
                // values in the batch write.
                vipToolDelFriendDetail.setUpdateBy(operatorId);
                vipToolDelFriendDetail.setUpdateTime(new Date());
            }
        }
        // 批量更新子任务
        Lists.partition(detailList, PARTITION_SIZE).forEach(list -> vipToolDelFriendDetailMapper.batchUpdateDetail(list));
    }

    /**
     * deleteContact
     *
     * @param vipToolDelFriendDetail vipToolDelFriendDetail
     */
    private void deleteContact(VipWeworkContact vipWeworkContact, VipToolDelFriendDetail vipToolDelFriendDetail) {
        // Sends one delete request for the contact and records the immediate answer on the detail;
        // the caller persists the row. An accepted request only means ONGOING, since the final
        // result arrives through handleDelFriends by requestId.
        log.info("deleteContact, robotWeworkId:{}, contactWeworkId:{}", vipToolDelFriendDetail.getRobotWeworkId(),
                vipToolDelFriendDetail.getContactWeworkId());
        // 调用对应接口
        DelContactReq delContactReq = new DelContactReq();
        delContactReq.setOpPlatform(OpPlatform.MANAGER.getType());
        delContactReq.setBizId(vipWeworkContact.getBizId());
        delContactReq.setCorpId(vipWeworkContact.getCorpId());
        delContactReq.setWeworkId(vipWeworkContact.getWeworkId());
        delContactReq.setTargetId(vipWeworkContact.getContactId());
        delContactReq.setControl(false);
        try {
            BaseResponse<?> baseResponse = contactService.deleteExternalContact(delContactReq);
            log.info("deleteContact baseResponse:{}", baseResponse);
            // requestId is stored before the code is checked, so failed responses keep theirs as
            // well.
            vipToolDelFriendDetail.setRequestId(baseResponse.getRequestId());
            long code = baseResponse.getCode();
            if (ResponseCodeType.SUCCESS.getCode() == code) {
                vipToolDelFriendDetail.setStatus(DelFriendsStatus.ONGOING.getValue());
            } else if (ResponseCodeType.WEWORK_OFFLINE.getCode() == code) {
                // An offline robot fails with the fixed description of WEWORK_OFFLINE; any other
                // non-success code uses the response message.
                vipToolDelFriendDetail.setStatus(DelFriendsStatus.FAIL.getValue());
                vipToolDelFriendDetail.setFailReason(ResponseCodeType.WEWORK_OFFLINE.getDesc());
            } else {
                vipToolDelFriendDetail.setStatus(DelFriendsStatus.FAIL.getValue());
                vipToolDelFriendDetail.setFailReason(baseResponse.getMsg());
            }
        } catch (Exception ex) {
            // Any exception, including one from a null response, becomes FAIL with a fixed reason
            // and does not reach the pool task.
            log.error("调用删除联系人接口异常:", ex);
            vipToolDelFriendDetail.setStatus(DelFriendsStatus.FAIL.getValue());
            vipToolDelFriendDetail.setFailReason("调用删除联系人接口失败");
        }
    }

}
