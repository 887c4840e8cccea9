/*
 * Backfills a customer-center service from the SCRM's own tables and runs a few related repair
 * jobs. The tables cover wework contacts, official account fans, marketing channel reports, radar
 * and form access logs, meeting join/quit logs and follow records. Most public entry points turn a
 * comma-separated corp id list, or every corp when it is blank, into one task per corp on a shared
 * pool built at startup, and return without waiting. A corp's rows are read in pages of 200.
 * Missing customer numbers are fetched from CcCustomerNumService and written back, then bindings,
 * tags, stages, details, visit events or follow records go to the customer-center services in
 * batches. Other jobs copy mobiles between wework remarks and customer records, resend tags only,
 * and rebuild per-meeting attendance summaries.
 */
package cn.mirevo.scrm.initData.service.impl;

import cn.mirevo.crm.common.enums.RawLeadsAllocRule;
import cn.mirevo.crm.common.enums.SourceType;
import cn.mirevo.crm.common.service.CrmLeadsService;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsReq;
import cn.mirevo.customer.center.dto.req.BatchSetBindingReq;
import cn.mirevo.customer.center.dto.req.BatchSetStageReq;
import cn.mirevo.customer.center.dto.req.BatchSetTagReq;
import cn.mirevo.customer.center.dto.req.CustomerBindReq;
import cn.mirevo.customer.center.dto.req.CustomerDetailReq;
import cn.mirevo.customer.center.dto.req.CustomerEventReq;
import cn.mirevo.customer.center.dto.req.CustomerStageReq;
import cn.mirevo.customer.center.dto.req.CustomerTagReq;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.req.SetTagReq;
import cn.mirevo.customer.center.dto.req.event.AccessInfo;
import cn.mirevo.customer.center.dto.req.event.EventData;
import cn.mirevo.customer.center.dto.req.event.EventModule;
import cn.mirevo.customer.center.dto.req.event.EventPage;
import cn.mirevo.customer.center.dto.req.event.EventSharer;
import cn.mirevo.customer.center.dto.req.event.EventVisitor;
import cn.mirevo.customer.center.dto.req.follow.FollowReq;
import cn.mirevo.customer.center.dto.req.follow.FormSubmitDto;
import cn.mirevo.customer.center.dto.req.follow.JsonContentDto;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.enums.EventType;
import cn.mirevo.customer.center.enums.ModuleType;
import cn.mirevo.customer.center.enums.VisitorType;
import cn.mirevo.customer.center.service.CcCustomerBindService;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerEventService;
import cn.mirevo.customer.center.service.CcCustomerFollowRecordService;
import cn.mirevo.customer.center.service.CcCustomerInfoService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerStageService;
import cn.mirevo.customer.center.service.CcCustomerTagService;
import cn.mirevo.scrm.initData.service.CustomerCenterDataInitService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.enums.PlanType;
import com.kuaike.scrm.common.enums.SysChannelEnum;
import com.kuaike.scrm.common.enums.SystemTypeEnum;
import com.kuaike.scrm.common.service.CustomerCenterService;
import com.kuaike.scrm.common.service.dto.req.FollowRecordParamReqDto;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.MobileUtils;
import com.kuaike.scrm.common.utils.ThreadPoolMonitorUtils;
import com.kuaike.scrm.dal.biz.entity.BusinessCustomer;
import com.kuaike.scrm.dal.biz.mapper.BusinessCustomerMapper;
import com.kuaike.scrm.dal.channel.mapper.ChannelMapper;
import com.kuaike.scrm.dal.contactStage.entity.WeworkContactStage;
import com.kuaike.scrm.dal.contactStage.mapper.WeworkContactStageMapper;
import com.kuaike.scrm.dal.dynamicForm.entity.DynamicForm;
import com.kuaike.scrm.dal.dynamicForm.entity.DynamicFormAccessLog;
import com.kuaike.scrm.dal.dynamicForm.entity.DynamicFormShare;
import com.kuaike.scrm.dal.dynamicForm.entity.DynamicFormSubmit;
import com.kuaike.scrm.dal.dynamicForm.mapper.DynamicFormAccessLogMapper;
import com.kuaike.scrm.dal.dynamicForm.mapper.DynamicFormMapper;
import com.kuaike.scrm.dal.dynamicForm.mapper.DynamicFormShareMapper;
import com.kuaike.scrm.dal.dynamicForm.mapper.DynamicFormSubmitMapper;
import com.kuaike.scrm.dal.follow.entity.FollowRecord;
import com.kuaike.scrm.dal.follow.mapper.FollowRecordMapper;
import com.kuaike.scrm.dal.marketing.entity.MarketingChannel;
import com.kuaike.scrm.dal.marketing.entity.MarketingChannelReport;
import com.kuaike.scrm.dal.marketing.entity.MarketingPlan;
import com.kuaike.scrm.dal.marketing.entity.OauthShortUrl;
import com.kuaike.scrm.dal.marketing.mapper.MarketingChannelMapper;
import com.kuaike.scrm.dal.marketing.mapper.MarketingChannelReportMapper;
import com.kuaike.scrm.dal.marketing.mapper.MarketingPlanMapper;
import com.kuaike.scrm.dal.marketing.mapper.OauthShortUrlMapper;
import com.kuaike.scrm.dal.meeting.entity.Meeting;
import com.kuaike.scrm.dal.meeting.entity.MeetingCustomerInfo;
import com.kuaike.scrm.dal.meeting.entity.MeetingJoinQuitLog;
import com.kuaike.scrm.dal.meeting.mapper.MeetingCustomerInfoMapper;
import com.kuaike.scrm.dal.meeting.mapper.MeetingJoinQuitLogMapper;
import com.kuaike.scrm.dal.meeting.mapper.MeetingMapper;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFansTag;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansTagMapper;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;
import com.kuaike.scrm.dal.radar.entity.MarketingRadar;
import com.kuaike.scrm.dal.radar.entity.MarketingRadarAccessLog;
import com.kuaike.scrm.dal.radar.entity.MarketingRadarShareDetail;
import com.kuaike.scrm.dal.radar.mapper.MarketingRadarAccessLogMapper;
import com.kuaike.scrm.dal.radar.mapper.MarketingRadarMapper;
import com.kuaike.scrm.dal.radar.mapper.MarketingRadarShareDetailMapper;
import com.kuaike.scrm.dal.system.entity.CustomerStageReason;
import com.kuaike.scrm.dal.system.mapper.CustomerStageReasonMapper;
import com.kuaike.scrm.dal.system.mapper.PackageMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkContact;
import com.kuaike.scrm.dal.wework.entity.WeworkContactMobile;
import com.kuaike.scrm.dal.wework.entity.WeworkContactRelation;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactMobileMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactRelationMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.dal.weworkTag.entity.WeworkContactTag;
import com.kuaike.scrm.dal.weworkTag.mapper.WeworkContactTagMapper;
import com.kuaike.scrm.wework.contact.dto.ModifyRemarkDto;
import com.kuaike.scrm.wework.contact.service.ContactOpService;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose jobs all share the injected mappers and services and the one executor, so
 * tasks for different corps run side by side and no per-corp state is kept in fields.
 */
@Service
public class CustomerCenterDataInitServiceImpl implements CustomerCenterDataInitService {
    private static final Logger log = LoggerFactory.getLogger(CustomerCenterDataInitServiceImpl.class);
    @Autowired
    private IdGen idGen;
    /**
     * Each URL field joins protocol, manager domain and a per-plan-type format into one
     * MessageFormat pattern; getChannelUrl fills the first argument with a channel number to
     * rebuild the link a marketing channel was published under.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${marketing.url.format}")
    private String marketingPlanUrlFormat;
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${region-plan.url.format}")
    private String regionPlanUrlFormat;
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${room-plan.url.format}")
    private String roomPlanUrlFormat;
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${friend-fission.url.format}")
    private String friendFissionUrlFormat;
    /**
     * Short link pattern. The radar and form paths fill it with the share number from the access
     * log; the channel report path fills it with the short code found for the rebuilt origin link.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.shortUrl}")
    private String oauthShortUrl;

    @Resource
    private WeworkContactRelationMapper contactRelationMapper;
    @Resource
    private WeworkUserMapper weworkUserMapper;
    @Resource
    private WeworkContactTagMapper weworkContactTagMapper;
    @Resource
    private OfficialAccountFansTagMapper accountFansTagMapper;
    @Resource
    private WeworkContactStageMapper contactStageMapper;
    @Resource
    private BusinessCustomerMapper businessCustomerMapper;
    @Resource
    private WeworkContactMapper weworkContactMapper;
    @Resource
    private MarketingPlanMapper marketingPlanMapper;
    @Resource
    private MarketingChannelMapper marketingChannelMapper;
    @Resource
    private OauthShortUrlMapper oauthShortUrlMapper;
    @Resource
    private FollowRecordMapper followRecordMapper;
    @Resource
    private CustomerStageReasonMapper stageReasonMapper;
    @Resource
    private PackageMapper packageMapper;
    @Resource
    private OfficialAccountFansMapper accountFansMapper;
    @Resource
    private MarketingChannelReportMapper channelReportMapper;
    @Resource
    private MarketingRadarAccessLogMapper radarAccessLogMapper;
    @Resource
    private MarketingRadarMapper marketingRadarMapper;
    @Resource
    private MarketingRadarShareDetailMapper marketingRadarShareDetailMapper;
    @Resource
    private UserMapper userMapper;
    @Resource
    private DynamicFormAccessLogMapper dynamicFormAccessLogMapper;
    @Resource
    private DynamicFormMapper dynamicFormMapper;
    @Resource
    private DynamicFormShareMapper dynamicFormShareMapper;
    @Resource
    private DynamicFormSubmitMapper dynamicFormSubmitMapper;
    @Resource
    private MeetingJoinQuitLogMapper meetingJoinQuitLogMapper;
    @Resource
    private MeetingMapper meetingMapper;
    @Resource
    private WeworkContactMobileMapper contactMobileMapper;
    /**
     * Same mapper type as contactRelationMapper; handleOneContactSyncMobile reads relations
     * through this field, initWeworkContact through the other.
     */
    @Resource
    private WeworkContactRelationMapper weworkContactRelationMapper;
    /**
     * Same mapper type as contactMobileMapper; handleOneContactSyncMobile reads remark mobiles
     * through this field, handleWeworkContactMobileData through the other.
     */
    @Resource
    private WeworkContactMobileMapper weworkContactMobileMapper;
    @Resource
    private MeetingCustomerInfoMapper meetingCustomerInfoMapper;
    @Resource
    private ChannelMapper channelMapper;


    @Autowired
    private ContactOpService contactOpService;
    @Autowired
    private CcCustomerInfoService ccCustomerInfoService;
    @Autowired
    private CcCustomerNumService ccCustomerNumService;
    @Autowired
    private CcCustomerDetailService ccCustomerDetailService;
    @Autowired
    private CrmLeadsService crmLeadsService;
    @Autowired
    private CcCustomerBindService ccCustomerBindService;
    @Autowired
    private CcCustomerTagService ccCustomerTagService;
    @Autowired
    private CcCustomerStageService ccCustomerStageService;
    @Autowired
    private CcCustomerFollowRecordService ccCustomerFollowRecordService;
    @Autowired
    private CustomerCenterService customerCenterService;
    @Autowired
    private CcCustomerEventService ccCustomerEventService;
    /**
     * Source tag put on every customer-center request built here; initForm writes the same literal
     * directly instead of using this constant.
     */
    private static final String SOURCE = "scrm";
    /**
     * Assigned once in initPool after injection; both the per-corp tasks and the per-page or
     * per-meeting tasks they queue go to this same pool.
     */
    private ExecutorService executorService;

    @PostConstruct
    public void initPool() {
        final int theadNums = 50;
        // Named threads make these jobs easy to pick out in logs. The handler logs exceptions that
        // escape tasks started with execute and no try block: initFollowRecordByCorpIdAndId,
        // hotfixWeworkContactMobileData and syncWeworkTag. Tasks started with submit never reach
        // it.
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("initData-customerCenter-thread-%d").setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                log.error("initData customerCenter error", e);
            }
        }).build();
        // Five core threads with an unbounded LinkedBlockingQueue: once the core threads are busy,
        // further tasks wait in the queue rather than being rejected, so queuing a large number of
        // page tasks never fails.
        executorService = new ThreadPoolExecutor(5, theadNums, 5000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), threadFactory);
        ThreadPoolMonitorUtils.addToMonitor(executorService);
    }

    /**
     * A non-blank argument is split on commas exactly as given, so "a,b" gives two corp ids while
     * "a, b" keeps the leading space on the second and "a,,b" yields an empty id. A blank argument
     * falls back to every corp id in the business customer table. The method returns before any
     * corp work starts, so the outcome is visible only in the logs.
     */
    @Override
    public void initWeworkContactByCorpId(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        // finishList only feeds the progress log: each task that finishes without an exception
        // appends its corp and prints the list so far.
        List<String> finishList = Lists.newArrayListWithCapacity(corpIdList.size());
        for (String corpId : corpIdList) {
            executorService.execute(() -> {
                // A failure anywhere in one corp's setup is logged here and does not touch the
                // tasks of other corps; that corp is then never added to finishList. Page tasks
                // queued before the failure still run.
                try {
                    log.info("init wework contact data start....");
                    initWeworkContact(corpId);
                    finishList.add(corpId);
                    log.info("wework contact finish corp list: {}", finishList);
                } catch (Exception e) {
                    log.error("init wework contact data error: ", e);
                }
            });
        }
    }

    /**
     * Same dispatch as initWeworkContactByCorpId, but initOfficialAccountFans processes every page
     * on the corp's own task instead of queuing per-page work, so a failure stops the rest of that
     * corp's pages.
     */
    @Override
    public void initOfficialFansByCorpId(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        List<String> finishList = Lists.newArrayListWithCapacity(corpIdList.size());
        for (String corpId : corpIdList) {
            executorService.execute(() -> {
                try {
                    log.info("init official fans data start....");
                    initOfficialAccountFans(corpId);
                    finishList.add(corpId);
                    log.info("official fans finish corp list: {}", finishList);
                } catch (Exception e) {
                    log.error("init official fans data error: ", e);
                }
            });
        }
    }

    /**
     * Dispatches initChannelReport per corp; the pages run one after another inside the corp task,
     * with one event push per report row that has a known plan and channel.
     */
    @Override
    public void initChannelReportByCorpId(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        List<String> finishList = Lists.newArrayListWithCapacity(corpIdList.size());
        for (String corpId : corpIdList) {
            executorService.execute(() -> {
                try {
                    log.info("init channel report data start....");
                    initChannelReport(corpId);
                    finishList.add(corpId);
                    log.info("channel report finish corp list: {}", finishList);
                } catch (Exception e) {
                    log.error("init channel report data error: ", e);
                }
            });
        }
    }

    /**
     * Dispatches initRadar per corp; like the channel report job, a corp's pages and event pushes
     * all run on its single task.
     */
    @Override
    public void initRadarByCorpId(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        List<String> finishList = Lists.newArrayListWithCapacity(corpIdList.size());
        for (String corpId : corpIdList) {
            executorService.execute(() -> {
                try {
                    log.info("init radar access log data start....");
                    initRadar(corpId);
                    finishList.add(corpId);
                    log.info("radar access log finish corp list: {}", finishList);
                } catch (Exception e) {
                    log.error("init radar access log data error: ", e);
                }
            });
        }
    }

    /**
     * Dispatches initForm per corp; this job only sends events and never assigns or writes back
     * customer numbers.
     */
    @Override
    public void initFormByCorpId(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        List<String> finishList = Lists.newArrayListWithCapacity(corpIdList.size());
        for (String corpId : corpIdList) {
            executorService.execute(() -> {
                try {
                    log.info("init form event data start....");
                    initForm(corpId);
                    finishList.add(corpId);
                    log.info("form event finish corp list: {}", finishList);
                } catch (Exception e) {
                    log.error("init form event data error: ", e);
                }
            });
        }
    }

    /**
     * Dispatches initMeeting per corp; a thrown exception is logged with a form-event message,
     * which is the one to search for when this job fails.
     */
    @Override
    public void initMeetingByCorpId(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        List<String> finishList = Lists.newArrayListWithCapacity(corpIdList.size());
        for (String corpId : corpIdList) {
            executorService.execute(() -> {
                try {
                    log.info("init meeting event data start....");
                    initMeeting(corpId);
                    finishList.add(corpId);
                    log.info("meeting event finish corp list: {}", finishList);
                } catch (Exception e) {
                    log.error("meeting form event data error: ", e);
                }
            });
        }
    }

    /**
     * Dispatches initFollowRecord per corp, pushing every follow record of the corp;
     * initFollowRecordByCorpIdAndId covers a run restricted by a record id.
     */
    @Override
    public void initFollowRecordByCorpId(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        List<String> finishList = Lists.newArrayListWithCapacity(corpIdList.size());
        for (String corpId : corpIdList) {
            executorService.execute(() -> {
                try {
                    log.info("init follow record data start....");
                    initFollowRecord(corpId);
                    finishList.add(corpId);
                    log.info("follow record finish corp list: {}", finishList);
                } catch (Exception e) {
                    log.error("init follow record data error: ", e);
                }
            });
        }
    }

    /**
     * Runs for a single corp and has no try block, so an exception escapes the task and is logged
     * by the thread factory's uncaught handler instead.
     */
    @Override
    public void initFollowRecordByCorpIdAndId(String corpId, Long recordId) {
        executorService.execute(() -> {
            log.info("init follow record data corpiD: {}, start recordId: {}....", corpId, recordId);
            initFollowRecordById(corpId, recordId);
        });
    }

    /**
     * Runs on the corp task: loads the corp-wide lookups once, then reads contacts in pages and
     * queues one pool task per non-empty page, so the pages of one corp are processed
     * concurrently. Each page task assigns missing numbers and pushes stages, bindings, tags,
     * details and mobiles for its contacts.
     */
    private void initWeworkContact(String corpId) {
        WeworkContact contact = new WeworkContact();
        contact.setCorpId(corpId);
        // The probe entity carries only the corp id, so the count covers every contact row of the
        // corp and sets how many pages the loop reads.
        int count = weworkContactMapper.selectCount(contact);
        PageDto pageDto = getFirstPage(count);
        int pages = pageDto.getTotalPageNum();
        log.info("weworkContact pages: {}", pages);
        // biz is dereferenced directly, so a corp id with no business customer row throws here
        // before any page is read, and the corp task's catch logs it.
        BusinessCustomer biz = businessCustomerMapper.getByCorpId(corpId);
        Long bizId = biz.getId();
        // Decided once per corp and captured by every page task; it controls whether contact
        // mobiles become CRM leads or only get customer numbers in initMobileCustomer.
        boolean isOpenCrm = isOpenCrm(biz);
        List<CustomerStageReason> customerStageReasons = stageReasonMapper.queryReasonList(bizId, corpId);
        // Reason texts keyed by reason id for initCustomerStage. toMap throws on a repeated id or
        // a null reason text, which ends the whole corp before its first page.
        Map<Long, String> stageReasonMap = customerStageReasons.stream().collect(Collectors.toMap(CustomerStageReason::getId, CustomerStageReason::getReason));
        for (int page = 1; page <= pages; page++) {
            pageDto.setPageNum(page);
            log.info("init weworkContact corpId: {}, pageDto: {}", corpId, pageDto);
            // The page is fetched here on the corp task rather than inside the queued lambda
            // because pageDto is one object whose page number this loop keeps changing; a lambda
            // that read it later could fetch whichever page the loop had reached by then.
            List<WeworkContact> contactPage = weworkContactMapper.contactPage(corpId, pageDto);
            if (CollectionUtils.isEmpty(contactPage)) {
                continue;
            }
            executorService.execute(() -> {
                try {
                    // Contacts without a customer number get one from the number service. The same
                    // objects are changed in place, so the maps built below already see the new
                    // numbers, and only the changed rows are written back.
                    List<WeworkContact> updateList = Lists.newArrayListWithCapacity(contactPage.size());
                    // 给没有号码的客户设置号码
                    for (WeworkContact weworkContact : contactPage) {
                        if (StringUtils.isBlank(weworkContact.getCustomerNum())) {
                            String customerNum = ccCustomerNumService.getCustomerNumByWeworkContactId(weworkContact.getBizId(), weworkContact.getContactId(), weworkContact.getUnionid());
                            weworkContact.setCustomerNum(customerNum);
                            updateList.add(weworkContact);
                        }
                    }
                    if (CollectionUtils.isNotEmpty(updateList)) {
                        weworkContactMapper.batchUpdateCustomer(updateList);
                    }

                    List<String> contactIds = contactPage.stream().map(it -> it.getContactId()).collect(Collectors.toList());
                    // Maps contact id to customer number for the stage, binding and tag requests.
                    // toMap throws on a repeated contact id or a null number, and the catch below
                    // then drops the whole page.
                    Map<String, String> contactNumMap = contactPage.stream().collect(Collectors.toMap(WeworkContact::getContactId, WeworkContact::getCustomerNum));
                    List<WeworkContactRelation> relationList = contactRelationMapper.queryByCorpIdAndContactIds(corpId, contactIds);
                    // Wework user ids from both relations and tags are merged so that one query
                    // resolves every user id on the page to the user number the customer center
                    // expects.
                    Set<String> weworkUserIds1 = relationList.stream().map(it -> it.getWeworkUserId()).collect(Collectors.toSet());

                    List<WeworkContactTag> contactTags = weworkContactTagMapper.queryByCorpIdAndContactIds(corpId, contactIds);
                    Set<String> weworkUserIds2 = contactTags.stream().map(it -> it.getWeworkUserId()).collect(Collectors.toSet());

                    List<WeworkContactStage> weworkContactStages = contactStageMapper.queryStageByContactIds(corpId, contactIds);

                    Set<String> weworkUserIds = Sets.newHashSet();
                    weworkUserIds.addAll(weworkUserIds1);
                    weworkUserIds.addAll(weworkUserIds2);
                    Map<String, String> weworkUserIdNumMap = weworkUserMapper.selectWeworkUserIdAndNumByWeworkUserIds(corpId, weworkUserIds);

                    // 初始化客户阶段流转
                    initCustomerStage(bizId, weworkContactStages, contactNumMap, stageReasonMap);
                    // 初始化客户和销售的关系
                    initContactRelation(bizId, relationList, contactNumMap, weworkUserIdNumMap);

                    // 初始化客户标签
                    initTagRelation(bizId, contactTags, contactNumMap, weworkUserIdNumMap);

                    // Detail requests for the whole page go out in one addBatch call after the
                    // loop, while mobiles are handled per contact and initMobileCustomer swallows
                    // its own errors.
                    List<CustomerDetailReq> detailList = Lists.newArrayListWithCapacity(contactPage.size());
                    for (WeworkContact weworkContact : contactPage) {
                        // 初始化客户基本信息
                        CustomerDetailReq req = initCustomerBasicInfo(weworkContact.getBizId(), weworkContact.getCustomerNum(),
                                weworkContact);
                        detailList.add(req);

                        // 初始化号码相关
                        if (StringUtils.isNotBlank(weworkContact.getMobile())) {
                            // userId -1 means initMobileCustomer sets no allocation user on any
                            // lead it creates, and null tag ids mean the lead gets no tags.
                            initMobileCustomer(bizId, corpId, weworkContact.getMobile(), weworkContact.getName(), null, -1L, isOpenCrm);
                        }
                    }
                    log.info("init customer detail, params: {}", detailList);
                    // Sent last, after stages, bindings and tags, so an exception from any earlier
                    // batch in this task skips the detail push for the page.
                    ccCustomerDetailService.addBatch(bizId, detailList);
                } catch (Exception e) {
                    log.error("init wework contact error: ", e);
                }
            });
        }
    }

    /**
     * Without CRM the mobile only gets a customer number. With CRM the mobile must pass
     * MobileUtils.isPhone and must not already be a lead of this corp; then a lead is created with
     * the inner-system allocation rule and the SCRM-sync source type. Every exception is logged
     * and swallowed, so a bad mobile does not break the loop that called this.
     */
    public void initMobileCustomer(Long bizId, String corpId, String mobile, String name, List<String> tagIds, Long userId, Boolean isOpenCrm) {
        try {
            log.info("pushMobileCustomer bizId: {}, mobile: {}, name: {}, userId: {}", bizId, mobile, name, userId);
            if (!isOpenCrm) {
                // 没有crm，直接生成customerNum
                ccCustomerNumService.getCustomerNumByMobile(bizId, mobile);
                return;
            }

            CrmLeadsInfoReq crmLeadsInfoReq = new CrmLeadsInfoReq();
            if (!MobileUtils.isPhone(mobile)) {
                log.warn("手机号格式不正确： 不添加到线索： mobile:{}", mobile);
                return;
            }
            crmLeadsInfoReq.setMobile(mobile);
            crmLeadsInfoReq.setCorpId(corpId);
            // Existence is checked by mobile within the corp, so a rerun of the backfill does not
            // add a second lead for a mobile already present.
            boolean exists = crmLeadsService.exists(crmLeadsInfoReq);
            if (exists) {
                return;
            }

            CrmLeadsReq crmLeadsReq = new CrmLeadsReq();
            crmLeadsReq.setCorpId(corpId);
            crmLeadsReq.setMobile(mobile);
            crmLeadsReq.setName(name);
            crmLeadsReq.setTagIds(tagIds);
            crmLeadsReq.setCreatorId(userId);
            crmLeadsReq.setAllocRule(RawLeadsAllocRule.INNER_SYSTEM.getValue());
            // With -1, as initWeworkContact passes, creatorId is -1 and allocUserId stays unset; a
            // non-negative id is used for both.
            if (userId >= 0) {
                crmLeadsReq.setAllocUserId(userId);
            }
            crmLeadsReq.setSourceType(SourceType.SCRM_SYNC.getValue());
            crmLeadsService.addLeads(crmLeadsReq);
        } catch (Exception e) {
            log.info("mobile customer bizId: {}, mobile: {}", bizId, mobile);
            log.error("mobile customer error: ", e);
        }
    }

    /**
     * Pages through a corp's official account fans on the calling task, one page after another.
     * Fans without a customer number get one from app id, open id and union id and are written
     * back, then each fan's account tags are copied to its customer.
     */
    private void initOfficialAccountFans(String corpId) {
        OfficialAccountFans accountFans = new OfficialAccountFans();
        accountFans.setCorpId(corpId);
        int count = accountFansMapper.selectCount(accountFans);
        PageDto pageDto = getFirstPage(count);
        int pages = pageDto.getTotalPageNum();
        log.info("official account fans pages: {}", pages);
        for (int page = 1; page <= pages; page++) {
            pageDto.setPageNum(page);
            log.info("init officialAccount corpId: {}, pageDto: {}", corpId, pageDto);
            List<OfficialAccountFans> fansPage = accountFansMapper.accountFansPage(corpId, pageDto);

            List<OfficialAccountFans> updateList = Lists.newArrayListWithCapacity(fansPage.size());
            // 给没有号码的客户设置号码
            for (OfficialAccountFans fans : fansPage) {
                if (StringUtils.isBlank(fans.getCustomerNum())) {
                    String customerNum = ccCustomerNumService.getCustomerNumByOfficialFans(fans.getBizId(), fans.getAppId(), fans.getOpenId(), fans.getUnionId());
                    fans.setCustomerNum(customerNum);
                    updateList.add(fans);
                }
            }
            if (CollectionUtils.isNotEmpty(updateList)) {
                accountFansMapper.batchUpdateCustomer(updateList);
            }

            for (OfficialAccountFans fans : fansPage) {
                Long bizId = fans.getBizId();
                // uniqueId is the key the fans tag table is queried by, and the customer number
                // set above is where those tags end up.
                String uniqueId = fans.getUniqueId();

                // 获取标签
                initFansTagRelation(bizId, uniqueId, fans.getCustomerNum());
            }
        }
    }

    private void initChannelReport(String corpId) {
        MarketingChannelReport channelReport = new MarketingChannelReport();
        channelReport.setCorpId(corpId);
        int count = channelReportMapper.selectCount(channelReport);
        PageDto pageDto = getFirstPage(count);
        int pages = pageDto.getTotalPageNum();
        log.info("channel report pages: {}", pages);

        List<MarketingPlan> list = marketingPlanMapper.queryPlanByCorpId(corpId);
        // Plans keyed by id and channels keyed by plan id and channel id joined with "$", e.g.
        // plan 12 with channel 5 gives "12$5", so each report row finds its plan and channel
        // without a query. Both toMap calls throw on repeated keys.
        Map<Long, MarketingPlan> planMap = list.stream().collect(Collectors.toMap(MarketingPlan::getId, Function.identity()));

        List<MarketingChannel> marketingChannelList = marketingChannelMapper.queryMarketingChannelByCorpId(corpId);
        Map<String, MarketingChannel> channelMap = marketingChannelList.stream().collect(Collectors.toMap(f -> f.getPlanId() + "$" + f.getChannelId(), Function.identity()));

        for (int page = 1; page <= pages; page++) {
            pageDto.setPageNum(page);
            log.info("init officialAccount corpId: {}, pageDto: {}", corpId, pageDto);
            List<MarketingChannelReport> reportPage = channelReportMapper.channelReportPage(corpId, pageDto);

            List<MarketingChannelReport> updateList = Lists.newArrayListWithCapacity(reportPage.size());

            // 给没有号码的客户设置号码
            for (MarketingChannelReport report : reportPage) {
                String customerNum = report.getCustomerNum();
                if (StringUtils.isBlank(report.getCustomerNum())) {
                    // Number source depends on which ids the row carries. An app id that differs
                    // from the corp id together with an open id means an official account fan.
                    // Otherwise a contact id, then an open id alone, then the H5 uniqId cookie.
                    // For example, a row whose app id equals its corp id, with an open id and no
                    // contact id, resolves by wework open id.
                    if (StringUtils.isNotBlank(report.getAppId()) && !report.getAppId().equals(report.getCorpId()) && StringUtils.isNotBlank(report.getOpenId())) {
                        // 公众号
                        customerNum = ccCustomerNumService.getCustomerNumByOfficialFans(report.getBizId(), report.getAppId(), report.getOpenId(), report.getUnionId());
                    } else if (StringUtils.isNotBlank(report.getContactId())) {
                        customerNum = ccCustomerNumService.getCustomerNumByWeworkContactId(report.getBizId(), report.getContactId(), null);
                    } else if (StringUtils.isNotBlank(report.getOpenId())) {
                        customerNum = ccCustomerNumService.getCustomerNumByWeworkOpenId(report.getBizId(), report.getOpenId());
                    } else {
                        customerNum = ccCustomerNumService.getCustomerNumByH5Cookie(report.getBizId(), report.getUniqId());
                    }
                    // The row is queued for write-back before the plan and channel checks, so a
                    // row skipped by a continue below still has its new number saved.
                    report.setCustomerNum(customerNum);
                    updateList.add(report);
                }

                MarketingPlan plan = planMap.get(report.getPlanId());
                // Rows whose plan is not among this corp's plans produce no event.
                if (plan == null) {
                    continue;
                }
                EventPage eventPage = new EventPage();
                eventPage.setTitle(plan.getName());
                eventPage.setIcon(plan.getBgImg());
                MarketingChannel marketingChannel = channelMap.get(report.getPlanId() + "$" + report.getChannelId());
                if (marketingChannel == null) {
                    continue;
                }
                // Rebuilds the published link from the channel number and plan type. The short
                // link record is looked up by that exact link, and both page URLs are set only
                // when such a record exists.
                String originUrl = getChannelUrl(marketingChannel.getNum(), plan.getType());
                OauthShortUrl oauthShort = oauthShortUrlMapper.queryShortUrlByOriginUrl(originUrl);
                if (oauthShort != null) {
                    eventPage.setUrl(originUrl);
                    String shortUrl = MessageFormat.format(oauthShortUrl, oauthShort.getShortUrl());
                    eventPage.setShortUrl(shortUrl);
                }

                EventModule module = new EventModule();
                module.setType(ModuleType.MARKETING_PLAN.getCode());
                module.setName(plan.getName());
                module.setNum(plan.getNum());
                module.setPlanType(PlanType.get(plan.getType()).getDesc());
                module.setChannelId(report.getChannelId());

                EventVisitor visitor = new EventVisitor();
                visitor.setName(report.getNickName());
                visitor.setAvatar(report.getHeadUrl());
                // Every report visitor is tagged as a wework visitor, even when its number came
                // from an official account fan or an H5 cookie.
                visitor.setType(VisitorType.WEWORK.getValue());
                visitor.setAppId(report.getAppId());
                visitor.setOpenId(report.getOpenId());
                visitor.setContactId(report.getContactId());
                visitor.setUnionId(report.getUnionId());
                visitor.setCountry(report.getCountry());
                visitor.setProvince(report.getProvince());
                visitor.setCity(report.getCity());
                visitor.setIp(report.getIp());
                visitor.setUniqId(report.getUniqId());

                // A new id per report row, so two runs give the same visit two different access
                // numbers; the radar and form paths reuse the log's own number instead.
                String accessNum = idGen.getNum();
                CustomerEventReq eventReq = new CustomerEventReq();
                eventReq.setEventType(EventType.VISIT_PAGE.getCode());
                eventReq.setSource(SOURCE);
                eventReq.setEventTime(report.getCreateTime());
                eventReq.setBizId(plan.getBizId());
                eventReq.setCustomerNum(customerNum);
                EventData eventData = new EventData();
                eventReq.setEventData(eventData);
                eventData.setAccessNum(accessNum);
                eventData.setPage(eventPage);
                eventData.setModule(module);
                eventData.setSharer(null);
                eventData.setVisitor(visitor);

                log.info("save visit page marketing report event: {}", eventReq);
                // A failed event is logged and the loop continues, so one bad row does not keep
                // the page's new numbers from being written back.
                try {
                    ccCustomerEventService.add(eventReq);
                } catch (Exception e) {
                    log.error("add visit page event data error: ", e);
                }


            }
            // Write-back for the page happens after all its events have been attempted.
            if (CollectionUtils.isNotEmpty(updateList)) {
                channelReportMapper.batchUpdateCustomer(updateList);
            }
        }
    }

    /**
     * Chooses the URL pattern by plan type: channel, region, room and friend-fission plans each
     * have their own, and any other type returns null.
     */
    private String getChannelUrl(String num, int planType) {
        if (planType == PlanType.CHANNEL_PLAN.getValue()) {
            return MessageFormat.format(marketingPlanUrlFormat, num);
        } else if (planType == PlanType.REGION_PLAN.getValue()) {
            return MessageFormat.format(regionPlanUrlFormat, num);
        } else if (planType == PlanType.ROOM_PLAN.getValue()) {
            return MessageFormat.format(roomPlanUrlFormat, num);
        } else if (planType == PlanType.FRIEND_FISSION_PLAN.getValue()) {
            return MessageFormat.format(friendFissionUrlFormat, num);
        } else {
            return null;
        }
    }

    /**
     * Pages through a corp's radar access logs on the calling task, one page after another.
     * Missing customer numbers are assigned and written back per page, and each log with a known
     * radar and share becomes a visit event carrying page, module, sharer, visitor and timing.
     */
    private void initRadar(String corpId) {
        MarketingRadarAccessLog accessLog = new MarketingRadarAccessLog();
        accessLog.setCorpId(corpId);
        int count = radarAccessLogMapper.selectCount(accessLog);
        PageDto pageDto = getFirstPage(count);
        int pages = pageDto.getTotalPageNum();
        log.info("radar access log pages: {}", pages);

        List<MarketingRadar> radarList = marketingRadarMapper.queryRadarList(corpId);
        Map<String, MarketingRadar> radarMap = radarList.stream().collect(Collectors.toMap(MarketingRadar::getNum, Function.identity()));
        for (int page = 1; page <= pages; page++) {
            pageDto.setPageNum(page);
            List<MarketingRadarAccessLog> radarAccessLogPage = radarAccessLogMapper.radarAccessLogPage(corpId, pageDto);

            List<MarketingRadarAccessLog> updateList = Lists.newArrayListWithCapacity(radarAccessLogPage.size());
            // 初始化客户与访问记录的关系
            for (MarketingRadarAccessLog radarAccessLog : radarAccessLogPage) {
                // Resolution order differs from the channel report path: contact id first, then
                // open id, then the H5 uniqId cookie; official account fans are not considered.
                if (StringUtils.isBlank(radarAccessLog.getCustomerNum())) {
                    String customerNum = null;
                    if (StringUtils.isNotBlank(radarAccessLog.getContactId())) {
                        customerNum = ccCustomerNumService.getCustomerNumByWeworkContactId(radarAccessLog.getBizId(), radarAccessLog.getContactId(), null);
                    } else if (StringUtils.isNotBlank(radarAccessLog.getOpenId())) {
                        customerNum = ccCustomerNumService.getCustomerNumByWeworkOpenId(radarAccessLog.getBizId(), radarAccessLog.getOpenId());
                    } else {
                        customerNum = ccCustomerNumService.getCustomerNumByH5Cookie(radarAccessLog.getBizId(), radarAccessLog.getUniqId());
                    }
                    radarAccessLog.setCustomerNum(customerNum);
                    updateList.add(radarAccessLog);
                }

                // An unknown radar number gives null here; that case, like a missing share record,
                // skips the event after the number has already been queued for write-back.
                MarketingRadar radar = radarMap.get(radarAccessLog.getMarketingRadarNum());

                // One share lookup per access log row, keyed by biz and the share number stored on
                // the log.
                MarketingRadarShareDetail shareDetail =
                        marketingRadarShareDetailMapper.queryShareByNum(radarAccessLog.getBizId(),
                                radarAccessLog.getMarketingRadarShareNum());
                if (shareDetail == null || radar == null) {
                    continue;
                }
                EventPage eventPage = new EventPage();
                eventPage.setTitle(radar.getTitle());
                String shortNum = radarAccessLog.getMarketingRadarShareNum();
                // The share number doubles as the short link code: it is looked up in the short
                // link table for the origin link and is also put into the short link pattern.
                OauthShortUrl shortUrlDto = oauthShortUrlMapper.getByShortUrl(shortNum);
                eventPage.setUrl(shortUrlDto.getOriginUrl());
                eventPage.setSourceUrl(radar.getUrl());
                String shortUrl = MessageFormat.format(oauthShortUrl, shortNum);
                eventPage.setShortUrl(shortUrl);

                EventModule module = new EventModule();
                module.setType(ModuleType.RADAR.getCode());
                module.setName(radar.getTitle());
                module.setNum(radar.getNum());

                EventSharer sharer = new EventSharer();
                WeworkUser weworkUser = null;
                // The sharer name comes from the wework user when the share has a wework user
                // number and that user is found; otherwise the system user with the share's user
                // id supplies it.
                if (StringUtils.isNotBlank(shareDetail.getShareWeworkUserNum())) {
                    weworkUser = weworkUserMapper.queryWeworkUserByNum(shareDetail.getShareWeworkUserNum());
                }
                if (weworkUser != null) {
                    sharer.setName(weworkUser.getName());
                    sharer.setWeworkUserId(weworkUser.getWeworkUserId());
                }
                if (StringUtils.isBlank(sharer.getName())) {
                    User user = userMapper.selectByPrimaryKey(shareDetail.getShareUserId());
                    sharer.setName(user.getName());
                }
                sharer.setUserId(shareDetail.getShareUserId());
                sharer.setWeworkUserNum(shareDetail.getShareWeworkUserNum());

                EventVisitor visitor = new EventVisitor();
                visitor.setType(VisitorType.WEWORK.getValue());
                visitor.setOpenId(radarAccessLog.getOpenId());
                visitor.setContactId(radarAccessLog.getContactId());
                visitor.setName(radarAccessLog.getVisitorNickName());
                visitor.setAvatar(radarAccessLog.getVisitorAvatar());
                visitor.setUniqId(radarAccessLog.getUniqId());

                // Timing is copied from the log so the event carries when the visit began and
                // ended, how long it lasted and how far the page was read.
                AccessInfo accessInfo = new AccessInfo();
                accessInfo.setVisitBeginTime(radarAccessLog.getVisitBeginTime());
                accessInfo.setVisitEndTime(radarAccessLog.getVisitEndTime());
                accessInfo.setStayTime(radarAccessLog.getStayTime());
                accessInfo.setFinishPercent(radarAccessLog.getFinishPercent());

                CustomerEventReq eventReq = new CustomerEventReq();
                eventReq.setEventType(EventType.VISIT_PAGE.getCode());
                eventReq.setSource(SOURCE);
                eventReq.setEventTime(radarAccessLog.getCreateTime());
                eventReq.setBizId(radarAccessLog.getBizId());
                // The log's own customer number, which was set above if it was blank, so the event
                // matches what is written back.
                eventReq.setCustomerNum(radarAccessLog.getCustomerNum());
                EventData eventData = new EventData();
                eventReq.setEventData(eventData);
                // The log's num becomes the access number, unlike the generated id used in
                // initChannelReport.
                eventData.setAccessNum(radarAccessLog.getNum());
                eventData.setPage(eventPage);
                eventData.setModule(module);
                eventData.setSharer(sharer);
                eventData.setVisitor(visitor);
                eventData.setAccessInfo(accessInfo);
                log.info("visit page radar: {}", eventReq);
                try {
                    ccCustomerEventService.add(eventReq);
                } catch (Exception e) {
                    log.error("add visit page event data error: ", e);
                }
            }
            if (CollectionUtils.isNotEmpty(updateList)) {
                radarAccessLogMapper.batchUpdateCustomer(updateList);
            }
        }
    }

    /**
     * Replays a corp's dynamic form access logs as visit events. Unlike the radar and channel
     * paths it never assigns customer numbers: logs without one are skipped and nothing is written
     * back. Submitted forms also carry their answers.
     */
    private void initForm(String corpId) {
        DynamicFormAccessLog accessLog = new DynamicFormAccessLog();
        accessLog.setCorpId(corpId);
        int count = dynamicFormAccessLogMapper.selectCount(accessLog);
        PageDto pageDto = getFirstPage(count);
        int pages = pageDto.getTotalPageNum();
        log.info("form access log pages: {}", pages);

        DynamicForm queryForm = new DynamicForm();
        queryForm.setCorpId(corpId);
        // Every form of the corp keyed by form number; toMap throws if two forms share a number.
        List<DynamicForm> dynamicFormList = dynamicFormMapper.select(queryForm);
        Map<String, DynamicForm> dynamicFormMap =
                dynamicFormList.stream().collect(Collectors.toMap(DynamicForm::getNum, Function.identity()));
        for (int page = 1; page <= pages; page++) {
            pageDto.setPageNum(page);
            List<DynamicFormAccessLog> formAccessLogPage =
                    dynamicFormAccessLogMapper.formAccessLogPage(corpId, pageDto);

            // 只处理已有客户号码的访问记录
            for (DynamicFormAccessLog formAccessLog : formAccessLogPage) {
                if (StringUtils.isBlank(formAccessLog.getCustomerNum())) {
                    continue;
                }
                DynamicForm dynamicForm = dynamicFormMap.get(formAccessLog.getDynamicFormNum());
                if (dynamicForm == null) {
                    continue;
                }

                // The share is fetched by its number through a probe entity; a missing share is
                // logged and the row produces no event.
                DynamicFormShare shareDetail = new DynamicFormShare();
                shareDetail.setNum(formAccessLog.getDynamicFormShareNum());
                shareDetail = dynamicFormShareMapper.selectOne(shareDetail);
                if (shareDetail == null) {
                    log.warn("query form share is null shareNum: {}", formAccessLog.getDynamicFormShareNum());
                    continue;
                }

                EventPage eventPage = new EventPage();
                eventPage.setTitle(dynamicForm.getName());
                String shortNum = formAccessLog.getDynamicFormShareNum();
                OauthShortUrl shortUrlDto = oauthShortUrlMapper.getByShortUrl(shortNum);
                eventPage.setUrl(shortUrlDto.getOriginUrl());
                String shortUrl = MessageFormat.format(oauthShortUrl, shortNum);
                eventPage.setShortUrl(shortUrl);

                EventModule module = new EventModule();
                module.setType(ModuleType.DYNAMIC_FORM.getCode());
                module.setName(dynamicForm.getName());
                module.setNum(dynamicForm.getNum());

                EventSharer sharer = new EventSharer();
                WeworkUser weworkUser = null;
                if (StringUtils.isNotBlank(shareDetail.getWeworkUserNum())) {
                    weworkUser = weworkUserMapper.queryWeworkUserByNum(shareDetail.getWeworkUserNum());
                }
                if (weworkUser != null) {
                    sharer.setName(weworkUser.getName());
                    sharer.setWeworkUserId(weworkUser.getWeworkUserId());
                }
                if (StringUtils.isBlank(sharer.getName())) {
                    User user = userMapper.selectByPrimaryKey(shareDetail.getUserId());
                    sharer.setName(user.getName());
                }
                sharer.setUserId(shareDetail.getUserId());
                sharer.setWeworkUserNum(shareDetail.getWeworkUserNum());

                EventVisitor visitor = new EventVisitor();
                visitor.setType(VisitorType.WEWORK.getValue());
                visitor.setOpenId(formAccessLog.getOpenId());
                visitor.setContactId(formAccessLog.getContactId());
                visitor.setName(formAccessLog.getNickname());
                visitor.setAvatar(formAccessLog.getAvatar());
                visitor.setUniqId(formAccessLog.getUniqId());

                CustomerEventReq eventReq = new CustomerEventReq();
                eventReq.setEventType(EventType.VISIT_PAGE.getCode());
                // Same value as SOURCE.
                eventReq.setSource("scrm");
                // A submit flag of 1 takes the update time as the event time; any other value
                // takes the creation time.
                if (formAccessLog.getSubmit() == 1) {
                    eventReq.setEventTime(formAccessLog.getUpdateTime());
                } else {
                    eventReq.setEventTime(formAccessLog.getCreateTime());
                }
                eventReq.setBizId(formAccessLog.getBizId());
                eventReq.setCustomerNum(formAccessLog.getCustomerNum());
                EventData eventData = new EventData();
                eventReq.setEventData(eventData);
                eventData.setAccessNum(formAccessLog.getNum());
                eventData.setPage(eventPage);
                eventData.setModule(module);
                eventData.setSharer(sharer);
                eventData.setVisitor(visitor);
                // Every submit row stored under this access number becomes one key/value pair on
                // the event, in the order the mapper returns them.
                if (formAccessLog.getSubmit() == 1) {
                    List<DynamicFormSubmit> submitList = dynamicFormSubmitMapper.querySubmitByAccessNum(formAccessLog.getBizId(),
                            formAccessLog.getNum());
                    List<FormSubmitDto> submitDtos = Lists.newArrayList();
                    for (DynamicFormSubmit submit : submitList) {
                        FormSubmitDto submitDto = new FormSubmitDto();
                        submitDto.setKey(submit.getFormKey());
                        submitDto.setValue(submit.getFormValue());
                        submitDtos.add(submitDto);
                    }
                    eventData.setSubmitList(submitDtos);
                }

                log.info("save visit page form event: {}", eventReq);
                try {
                    ccCustomerEventService.add(eventReq);
                } catch (Exception e) {
                    log.error("add visit page event data error: ", e);
                }
            }
        }
    }

    /**
     * Turns meeting join/quit logs into live events, one per log that has a contact id matching
     * both a known meeting and a known contact. The customer number comes from the contact record,
     * not the log, and the sharer from the log's wework user number.
     */
    private void initMeeting(String corpId) {
        MeetingJoinQuitLog accessLog = new MeetingJoinQuitLog();
        accessLog.setCorpId(corpId);
        int count = meetingJoinQuitLogMapper.selectCount(accessLog);
        PageDto pageDto = getFirstPage(count);
        int pages = pageDto.getTotalPageNum();
        log.info("meeting access log pages: {}", pages);

        List<Meeting> meetingList = meetingMapper.queryMeetingList(corpId);
        Map<Long, Meeting> meetingMap = meetingList.stream().collect(Collectors.toMap(Meeting::getId, Function.identity()));
        for (int page = 1; page <= pages; page++) {
            pageDto.setPageNum(page);
            List<MeetingJoinQuitLog> meetingLogPage = meetingJoinQuitLogMapper.meetingLogPage(corpId, pageDto);

            // 查询对应的营销客户
            Set<String> contactIds = meetingLogPage.stream().map(it -> it.getContactId()).collect(Collectors.toSet());
            List<WeworkContact> contactList = weworkContactMapper.queryWeworkContactList(corpId, contactIds);
            Map<String, WeworkContact> contactMap = contactList.stream().collect(Collectors.toMap(WeworkContact::getContactId, Function.identity()));

            // 查询对应的企业员工
            List<String> weworkUserNums = meetingLogPage.stream().map(it -> it.getWeworkUserNum()).collect(Collectors.toList());
            List<WeworkUser> weworkUsers = weworkUserMapper.queryInfoListByNums(weworkUserNums);
            Map<String, WeworkUser> weworkUserMap = weworkUsers.stream().collect(Collectors.toMap(WeworkUser::getNum, Function.identity()));

            for (MeetingJoinQuitLog meetingJoinQuitLog : meetingLogPage) {
                if (StringUtils.isBlank(meetingJoinQuitLog.getContactId())) {
                    continue;
                }

                Meeting meeting = meetingMap.get(meetingJoinQuitLog.getMeetingId());
                WeworkContact contact = contactMap.get(meetingJoinQuitLog.getContactId());
                if (meeting == null || contact == null) {
                    continue;
                }
                CustomerEventReq eventReq = new CustomerEventReq();
                eventReq.setEventType(EventType.LIVE.getCode());
                eventReq.setSource(SOURCE);
                // The event time is when this job runs; the meeting's own join and quit times go
                // into accessInfo.
                eventReq.setEventTime(new Date());
                eventReq.setBizId(meeting.getBizId());
                eventReq.setCustomerNum(contact.getCustomerNum());
                EventData eventData = new EventData();
                eventReq.setEventData(eventData);
                EventModule module = new EventModule();
                eventData.setModule(module);
                module.setType(ModuleType.LIVE.getCode());
                module.setNum(meeting.getNum());
                module.setMeetingId(meeting.getId());
                module.setMeetingType(meeting.getType());

                EventPage eventPage = new EventPage();
                eventData.setPage(eventPage);
                eventPage.setTitle(meeting.getTitle());
                eventPage.setUrl(meeting.getMeetingUrl());

                EventVisitor visitor = new EventVisitor();
                eventData.setVisitor(visitor);
                visitor.setName(meetingJoinQuitLog.getBjyName());
                visitor.setAvatar(meetingJoinQuitLog.getBjyAvatar());
                visitor.setContactId(meetingJoinQuitLog.getContactId());
                // 分享者属性
                EventSharer sharer = new EventSharer();
                eventData.setSharer(sharer);
                String weworkUserNum = meetingJoinQuitLog.getWeworkUserNum();
                WeworkUser weworkUser = weworkUserMap.get(weworkUserNum);
                sharer.setWeworkUserNum(weworkUserNum);
                // A user number with no matching wework user keeps the number on the sharer but
                // leaves name and wework user id null.
                sharer.setName(weworkUser == null ? null : weworkUser.getName());
                sharer.setWeworkUserId(weworkUser == null ? null : weworkUser.getWeworkUserId());

                // 访问属性
                AccessInfo accessInfo = new AccessInfo();
                eventData.setAccessInfo(accessInfo);
                accessInfo.setVisitBeginTime(meetingJoinQuitLog.getJoinTime());
                accessInfo.setVisitEndTime(meetingJoinQuitLog.getQuitTime());
                // The long literal makes the product long, e.g. a duration of 3600 becomes
                // 3600000, with no int overflow for large durations.
                accessInfo.setStayTime(meetingJoinQuitLog.getDuration() * 1000L);

                log.info("save visit page meeting event: {}", eventReq);
                try {
                    ccCustomerEventService.add(eventReq);
                } catch (Exception e) {
                    log.error("save fans subscribe event error: ", e);
                }
            }
        }
    }


    /**
     * 初始化客户和员工的关系
     */
    private void initContactRelation(Long bizId, List<WeworkContactRelation> relations,
                                     Map<String, String> contactNumMap,
                                     Map<String, String> userIdMap) {
        // One binding per relation row, deleted ones included, so ended relations reach the
        // customer center along with current ones. Every binding carries user id -1, and a
        // relation whose wework user id was not resolved gets a null user number.
        List<CustomerBindReq> bindReqList = Lists.newArrayListWithCapacity(relations.size());
        for (WeworkContactRelation contactRelation : relations) {
            String customerNum = contactNumMap.get(contactRelation.getContactId());
            String weworkUserNum = userIdMap.get(contactRelation.getWeworkUserId());
            CustomerBindReq bindingReq = new CustomerBindReq();
            bindingReq.setUserId(-1L);
            bindingReq.setCustomerNum(customerNum);
            bindingReq.setWeworkUserNum(weworkUserNum);
            bindingReq.setIsDeleted(contactRelation.getIsDeleted());
            // The delete time is only passed for rows flagged 1; other rows keep it unset.
            if (contactRelation.getIsDeleted() == 1) {
                bindingReq.setDeleteTime(contactRelation.getDeletedTime());
            }
            bindReqList.add(bindingReq);
        }
        if (CollectionUtils.isEmpty(bindReqList)) {
            return;
        }
        BatchSetBindingReq batchSetBindingReq = new BatchSetBindingReq();
        batchSetBindingReq.setBizId(bizId);
        batchSetBindingReq.setSource(SOURCE);
        batchSetBindingReq.setList(bindReqList);
        log.info("init contact relation params: {}", batchSetBindingReq);
        ccCustomerBindService.batchSetBinding(batchSetBindingReq);
    }

    /**
     * Groups tag rows by contact and then by the wework user who set them, and sends one request
     * per contact and user pair in a single batch. Example: contact C with rows (u1, t1), (u1,
     * t2), (u2, t3) gives two requests, C/u1 with [t1, t2] and C/u2 with [t3].
     */
    private void initTagRelation(Long bizId, List<WeworkContactTag> contactTags,
                                 Map<String, String> contactNumMap,
                                 Map<String, String> userMap) {
        if (CollectionUtils.isEmpty(contactTags)) {
            return;
        }
        List<CustomerTagReq> tagReqList = Lists.newArrayList();
        Map<String, List<WeworkContactTag>> contactTagMap = contactTags.stream().collect(Collectors.groupingBy(WeworkContactTag::getContactId));
        contactTagMap.forEach((contactId, list) -> {
            String customerNum = contactNumMap.get(contactId);
            Map<String, List<String>> map = Maps.newHashMap();
            for (WeworkContactTag contactTag : list) {
                // isEmpty drops only null or empty tag ids; a whitespace-only id is kept.
                if (StringUtils.isEmpty(contactTag.getTagId())) {
                    continue;
                }
                String weworkUserId = contactTag.getWeworkUserId();
                if (map.containsKey(weworkUserId)) {
                    map.get(weworkUserId).add(contactTag.getTagId());
                } else {
                    List<String> tagIds = Lists.newArrayList();
                    tagIds.add(contactTag.getTagId());
                    map.put(weworkUserId, tagIds);
                }
            }
            map.forEach((weworkUserId, tagIds) -> {
                if (CollectionUtils.isEmpty(tagIds)) {
                    return;
                }
                String weworkUserNum = userMap.get(weworkUserId);
                CustomerTagReq tagReq = new CustomerTagReq();
                tagReq.setCustomerNum(customerNum);
                tagReq.setWeworkUserNum(weworkUserNum);
                tagReq.setTagIds(tagIds);
                tagReqList.add(tagReq);
            });

        });
        // Nothing is sent when every tag id was dropped.
        if (CollectionUtils.isEmpty(tagReqList)) {
            return;
        }
        BatchSetTagReq batchSetTagReq = new BatchSetTagReq();
        batchSetTagReq.setBizId(bizId);
        batchSetTagReq.setSource(SOURCE);
        batchSetTagReq.setList(tagReqList);
        log.info("init tag params: {}", batchSetTagReq);
        ccCustomerTagService.batchSetTags(batchSetTagReq);
    }

    /**
     * Sends the fan's whole tag id list in one setTags call; a fan without tag rows sends nothing.
     */
    private void initFansTagRelation(Long bizId, String fansId, String customerNum) {
        List<OfficialAccountFansTag> fansTags = accountFansTagMapper.queryTagByTypeAndFansId(fansId);
        if (CollectionUtils.isEmpty(fansTags)) {
            return;
        }
        List<String> tagIds = fansTags.stream().map(it -> it.getOfficialAccountTagId()).collect(Collectors.toList());
        SetTagReq tagReq = new SetTagReq();
        tagReq.setBizId(bizId);
        tagReq.setCustomerNum(customerNum);
        tagReq.setSource(SOURCE);
        tagReq.setTagIds(tagIds);
        log.info("init fans tag params: {}", tagReq);
        ccCustomerTagService.setTags(tagReq);
    }

    /**
     * One stage request per contact stage row, all sent in a single batch with user id -1. A null
     * stage id falls back to the final stage id, and a reason id missing from stageReasonMap
     * leaves the reason text null.
     */
    private void initCustomerStage(Long bizId, List<WeworkContactStage> stageList,
                                   Map<String, String> contactNumMap,
                                   Map<Long, String> stageReasonMap) {
        List<CustomerStageReq> stageReqList = Lists.newArrayList();
        for (WeworkContactStage contactStage : stageList) {
            CustomerStageReq stageReq = new CustomerStageReq();
            stageReq.setUserId(-1L);
            stageReq.setWeworkUserNum(contactStage.getWeworkUserNum());
            stageReq.setStageId(contactStage.getStageId());
            if (stageReq.getStageId() == null) {
                stageReq.setStageId(contactStage.getFinalStageId());
            }
            stageReq.setCustomerNum(contactNumMap.get(contactStage.getContactId()));
            stageReq.setRemark(contactStage.getRemark());
            stageReq.setStatus(contactStage.getStatus());
            stageReq.setFinalStageId(contactStage.getFinalStageId());
            if(Objects.nonNull(contactStage.getStageReasonId())) {
                String stageReason = stageReasonMap.get(contactStage.getStageReasonId());
                stageReq.setStageReason(stageReason);
            }
            stageReqList.add(stageReq);
        }
        if (CollectionUtils.isEmpty(stageReqList)) {
            return;
        }
        BatchSetStageReq batchSetStageReq = new BatchSetStageReq();
        batchSetStageReq.setBizId(bizId);
        batchSetStageReq.setSource(SOURCE);
        batchSetStageReq.setList(stageReqList);
        log.info("init customer tag params: {}", batchSetStageReq);
        ccCustomerStageService.batchSetStage(batchSetStageReq);
    }

    /**
     * Copies the display fields from the contact into a detail request; no mobile is set here, as
     * initWeworkContact passes mobiles through initMobileCustomer separately.
     */
    private CustomerDetailReq initCustomerBasicInfo(Long bizId, String customerNum, WeworkContact contact) {
        CustomerDetailReq detailReq = new CustomerDetailReq();
        detailReq.setBizId(bizId);
        detailReq.setCustomerNum(customerNum);
        detailReq.setName(contact.getName());
        detailReq.setAvatar(contact.getAvatar());
        detailReq.setCorpName(contact.getCorpName());
        detailReq.setCorpFullName(contact.getCorpFullName());
        detailReq.setType(contact.getType());
        detailReq.setGender(contact.getGender());
        detailReq.setSource(SOURCE);
        return detailReq;
    }


    /**
     * Pushes a corp's follow records page by page on the corp task; each non-empty page is one
     * addBatch call.
     */
    private void initFollowRecord(String corpId) {
        FollowRecord followRecord = new FollowRecord();
        followRecord.setCorpId(corpId);
        int count = followRecordMapper.selectCount(followRecord);
        PageDto pageDto = getFirstPage(count);
        int pages = pageDto.getTotalPageNum();
        log.info("followRecord count: {},  pages: {}", count, pages);
        for (int page = 1; page <= pages; page++) {
            pageDto.setPageNum(page);
            log.info("init followRecord corpId: {}, pageDto: {}", corpId, pageDto);
            List<FollowRecord> recordList = followRecordMapper.queryAllRecord(corpId, pageDto);
            if (CollectionUtils.isNotEmpty(recordList)) {
                pushFollowRecord(recordList);
            }
        }
    }

    /**
     * Same paging as initFollowRecord, but both the count and the page queries take recordId as an
     * extra argument, so the run covers only the records those queries select for it.
     */
    private void initFollowRecordById(String corpId, Long recordId) {
        log.info("initFollowRecordById CorpID: {}, begin recordId: {}", corpId, recordId);
        int count = followRecordMapper.queryAllRecordByRecordIdCount(corpId, recordId);
        PageDto pageDto = getFirstPage(count);
        int pages = pageDto.getTotalPageNum();
        log.info("initFollowRecordById count: {},  pages: {}", count, pages);
        for (int page = 1; page <= pages; page++) {
            pageDto.setPageNum(page);
            List<FollowRecord> recordList = followRecordMapper.queryAllRecordByRecordId(corpId, recordId, pageDto);
            // No empty check is needed here: pushFollowRecord sends nothing for an empty list
            // because its bizId stays null.
            pushFollowRecord(recordList);
        }
    }

    /**
     * Converts each record into a follow request and sends the list in one addBatch call. Each
     * record costs a wework user lookup and a customer number lookup, so a page of 200 makes about
     * 400 single calls before the batch.
     */
    private void pushFollowRecord(List<FollowRecord> recordList) {
        List<FollowReq> reqList = Lists.newArrayList();
        // Ends up as the last record's biz id, and the whole batch is sent under it.
        Long bizId = null;
        Long recordID = 0L;
        for (FollowRecord record : recordList) {
            FollowReq req = new FollowReq();
            req.setBizId(record.getBizId());
            req.setWeworkUserNum(record.getWeworkUserNum());

            // A user number that matches no wework user leaves the name unset while keeping the
            // number.
            WeworkUser weworkUser = weworkUserMapper.queryWeworkUserByNum(req.getWeworkUserNum());
            if (Objects.nonNull(weworkUser)) {
                req.setWeworkUserName(weworkUser.getName());
            }
            bizId = record.getBizId();

            // The number comes from the number service by contact id for every record.
            String customerNum = ccCustomerNumService.getCustomerNumByWeworkContactId(record.getBizId(), record.getWeworkContactId(), null);
            req.setCustomerNum(customerNum);
            req.setSource(SOURCE);
            req.setUserId(-1L);
            String remark = getFollowRecordRemark(record);
            req.setFollowContent(remark);
            req.setFollowType(record.getType());
            req.setViewContent(record.getContent());
            req.setFollowTime(record.getCreateTime());

            // The shared customer center service turns the record into the JSON content object
            // attached to the request.
            JsonContentDto contentDto = customerCenterService.buildJsonContentDto(record);
            req.setJsonContent(contentDto);
            reqList.add(req);
            // Kept only for the log line after the batch, which then shows the last record id
            // sent.
            recordID = record.getId();
        }
        if (CollectionUtils.isNotEmpty(reqList) && bizId != null) {
            ccCustomerFollowRecordService.addBatch(bizId, SOURCE, reqList);
            log.info("pushFollowRecord init current recordId: {} ----------------------", recordID);
        }
    }

    /**
     * Only type 3 records with non-blank params carry a remark: params is parsed as
     * FollowRecordParamReqDto and its followInfo remark returned. Every other case, including a
     * null parse result, gives an empty string.
     */
    private String getFollowRecordRemark(FollowRecord record) {
        if (record.getType() == 3 && StringUtils.isNotBlank(record.getParams())) {
            FollowRecordParamReqDto paramReqDto = JSONObject.parseObject(record.getParams(), FollowRecordParamReqDto.class);
            if (Objects.nonNull(paramReqDto)) {
                return paramReqDto.getFollowInfo().getRemark();
            }
        }
        return "";
    }

    /**
     * Every paged job reads 200 rows per page starting at page 1; the count lets PageDto report
     * the total page count the loops run to.
     */
    private PageDto getFirstPage(int count) {
        PageDto pageDto = new PageDto();
        pageDto.setPageSize(200);
        pageDto.setPageNum(1);
        pageDto.setCount(count);
        return pageDto;
    }

    /**
     * A corp has CRM when any of its packages maps to the CRM system type. pkgIds is a
     * comma-separated id list; parts that are not numbers are logged and skipped, e.g. "3,x,7"
     * queries packages 3 and 7. No packages, or no parsable ids, means false.
     */
    private boolean isOpenCrm(BusinessCustomer record) {
        log.info("isOpenCrm record: {}", record);
        String pkgIdsStr = record.getPkgIds();
        if (StringUtils.isBlank(pkgIdsStr)) {
            // 存在暂无套餐的
            return false;
        }
        List<Long> pkgIds = Lists.newArrayList();
        if (StringUtils.isNotBlank(pkgIdsStr)) {
            for (String s : StringUtils.split(pkgIdsStr, ",")) {
                try {
                    Long parseLong = Long.parseLong(s);
                    pkgIds.add(parseLong);
                } catch (NumberFormatException e) {
                    log.error("unknown package, bizId={}, packageId:{}", record.getId(), s);
                }
            }
        }
        if (!CollectionUtils.isEmpty(pkgIds)) {
            List<Long> systemIds = packageMapper.querySystemIds(pkgIds);
            // Returns on the first CRM match, so the order of the system ids does not matter.
            for (Long id : systemIds) {
                if (id.intValue() == SystemTypeEnum.CRM.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Per-corp dispatch of the remark mobile repair. There is no try block, so an exception ends
     * that corp's task, reaches the pool's uncaught handler, and leaves the corp out of
     * finishList.
     */
    @Override
    public void hotfixWeworkContactMobileData(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        List<String> finishList = Lists.newArrayListWithCapacity(corpIdList.size());
        for (String corpId : corpIdList) {
            executorService.execute(() -> {
                log.info("hotfixWeworkContactMobileData:  corpId: {}....", corpId);
                handleWeworkContactMobileData(corpId);
                finishList.add(corpId);
                log.info("hotfixWeworkContactMobileData: finishList: {}....", finishList);
            });
        }
    }

    /**
     * The corp task only pages through contacts and queues one task per page, so the end log here
     * means queuing is done, not the page tasks.
     */
    @Override
    public void syncCustomerMobileToWework(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        log.info("sync customer mobile to wework corpList: {}", corpIdList);
        for (String corpId : corpIdList) {
            executorService.execute(() -> {
                handleCorpPage(corpId);
                log.info("sync customer mobile to wework end corpId: {}....", corpId);
            });
        }
    }

    /**
     * syncWeworkTagOfCorp runs every page on the corp task, so this end log follows the corp's
     * last tag batch.
     */
    @Override
    public void syncWeworkTag(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        log.info("sync wework tag to corpList: {}", corpIdList);
        for (String corpId : corpIdList) {
            executorService.execute(() -> {
                syncWeworkTagOfCorp(corpId);
                log.info("sync wework tag end corpId: {}....", corpId);
            });
        }
    }

    /**
     * The same corp-list rule comes from getCorpIds; the end log fires once the meeting tasks are
     * queued, not when they finish.
     */
    @Override
    public void syncMeetingJoinQuitLog(String corpIds) {
        log.info("sync meeting join quit log corpIds: {}", corpIds);
        List<String> corpIdList = getCorpIds(corpIds);
        for (String corpId : corpIdList) {
            executorService.submit(() -> {
                try {
                    syncMeetingJoinQuitData(corpId);
                    log.info("sync meeting join quit log end corpId: {}....", corpId);
                } catch (Exception e) {
                    log.error("sync meeting join quit data error: ", e);
                }
            });
        }
    }

    /**
     * One task per meeting, with all of the meeting's logs loaded before queuing, so meetings of a
     * corp are summarised in parallel while every log of one meeting is handled together by one
     * task.
     */
    private void syncMeetingJoinQuitData(String corpId) {
        List<Meeting> meetingList = meetingMapper.queryMeetingList(corpId);
        for (Meeting meeting : meetingList) {
            List<MeetingJoinQuitLog> quitLogList = meetingJoinQuitLogMapper.queryLogListByMeetingId(corpId,
                    meeting.getId());
            executorService.submit(() -> {
                try {
                    handleMeetingJoinQuitPage(quitLogList);
                } catch (Exception e) {
                    log.error("handle join quit page error: ", e);
                }
            });
        }
    }

    /**
     * Folds a meeting's join/quit logs into one attendance summary per bjyNumber: total and
     * longest duration, the join and quit times of the longest session, and a join count. Example
     * with no existing row: durations 30 then 50 give total 80, max 50 with the second log's
     * times, and joinCount 2, inserted as one row.
     */
    private void handleMeetingJoinQuitPage(List<MeetingJoinQuitLog> pageList) {
        if (CollectionUtils.isEmpty(pageList)) {
            log.info("meeting join quit log is empty...");
            return;
        }
        // All logs in the list belong to one meeting, so biz, meeting and corp are read from the
        // first.
        Long meetingId = pageList.get(0).getMeetingId();
        Long bizId = pageList.get(0).getBizId();
        String corpId = pageList.get(0).getCorpId();

        List<MeetingCustomerInfo> customerInfoList = meetingCustomerInfoMapper.queryCustomerInfosByMeetingId(bizId,
                meetingId);
        // Existing summaries keyed by bjyNumber; toMap throws if two stored rows share a number.
        Map<String, MeetingCustomerInfo> customerInfoMap = customerInfoList.stream()
                .collect(Collectors.toMap(MeetingCustomerInfo::getBjyNumber, Function.identity()));

        List<MeetingCustomerInfo> addCustomerInfos = Lists.newArrayList();
        List<MeetingCustomerInfo> updateCustomerInfos = Lists.newArrayList();
        for (MeetingJoinQuitLog joinQuitLog : pageList) {
            // infoId prefers the contact id and falls back to the bjyNumber; the new-summary
            // branch derives it again from the summary.
            String infoId = joinQuitLog.getBjyNumber();
            if (StringUtils.isNotBlank(joinQuitLog.getContactId())) {
                infoId = joinQuitLog.getContactId();
            }

            MeetingCustomerInfo customerInfo = null;
            // A longer session replaces the arrival and quit times, so the summary keeps the times
            // of the single longest stay, not the first join or last quit.
            if (customerInfoMap.containsKey(joinQuitLog.getBjyNumber())) {
                customerInfo = customerInfoMap.get(joinQuitLog.getBjyNumber());
                customerInfo.setTotalDuration(customerInfo.getTotalDuration() + joinQuitLog.getDuration());
                if (joinQuitLog.getDuration() > customerInfo.getMaxDuration()) {
                    customerInfo.setMaxDuration(joinQuitLog.getDuration());
                    customerInfo.setArrivalTime(joinQuitLog.getJoinTime());
                    customerInfo.setQuitTime(joinQuitLog.getQuitTime());
                }
                customerInfo.setUpdateTime(new Date());
                // Only rows loaded from the table have an id. Summaries created earlier in this
                // loop are already in addCustomerInfos, and later changes reach the insert through
                // the same object.
                if (customerInfo.getId() != null) {
                    updateCustomerInfos.add(customerInfo);
                }
            } else {
                customerInfo = new MeetingCustomerInfo();
                Date curTime = new Date();
                customerInfo.setNum(idGen.getNum());
                customerInfo.setBizId(bizId);
                customerInfo.setRoomId(joinQuitLog.getRoomId());
                customerInfo.setMeetingId(joinQuitLog.getMeetingId());
                customerInfo.setCustomerStr("");
                customerInfo.setAppId("");
                customerInfo.setOpenId("");
                customerInfo.setContactId(joinQuitLog.getContactId());
                // The wework contact's name and avatar win; the log's own values fill only what is
                // still blank.
                if (StringUtils.isNotBlank(customerInfo.getContactId())) {
                    WeworkContact contact = weworkContactMapper.queryContactByContactId(corpId,
                            customerInfo.getContactId());
                    if (contact != null) {
                        customerInfo.setName(contact.getName());
                        customerInfo.setAvatar(contact.getAvatar());
                    }
                }
                if (StringUtils.isBlank(customerInfo.getName())) {
                    customerInfo.setName(joinQuitLog.getBjyName());
                }
                if (StringUtils.isBlank(customerInfo.getAvatar())) {
                    customerInfo.setAvatar(joinQuitLog.getBjyAvatar());
                }

                customerInfo.setBjyNumber(joinQuitLog.getBjyNumber());
                customerInfo.setBjyMobile(joinQuitLog.getBjyMobile());
                if (StringUtils.isNotBlank(customerInfo.getContactId())) {
                    infoId = customerInfo.getContactId();
                } else if (StringUtils.isNotBlank(customerInfo.getUnionId())) {
                    infoId = customerInfo.getUnionId();
                }
                customerInfo.setInfoId(infoId);

                customerInfo.setTotalDuration(joinQuitLog.getDuration());
                customerInfo.setMaxDuration(joinQuitLog.getDuration());
                customerInfo.setArrivalTime(joinQuitLog.getJoinTime());
                customerInfo.setQuitTime(joinQuitLog.getQuitTime());

                // Starts at zero because the increment after the branch counts this log too, so a
                // first log leaves joinCount at 1.
                customerInfo.setJoinCount(0);
                customerInfo.setSendMsgCount(0);
                customerInfo.setCreateTime(curTime);
                customerInfo.setUpdateTime(curTime);
                customerInfo.setChannelId(joinQuitLog.getChannelId());
                // A null or -1 channel id means no channel, and the name lookup is skipped.
                if (joinQuitLog.getChannelId() != null && joinQuitLog.getChannelId() != -1) {
                    Map<Long, String> channelNameMap = channelMapper.selectIdAndNameByIds(bizId,
                            Lists.newArrayList(joinQuitLog.getChannelId()));
                    customerInfo.setChannelName(channelNameMap.get(joinQuitLog.getChannelId()));
                }
                addCustomerInfos.add(customerInfo);
                // Registering the new summary makes later logs with the same bjyNumber take the
                // update branch and add to it.
                customerInfoMap.put(joinQuitLog.getBjyNumber(), customerInfo);
            }
            customerInfo.setJoinCount(customerInfo.getJoinCount() + 1);
        }
        // New summaries are inserted before existing ones are updated, each in one batch call per
        // meeting.
        if (CollectionUtils.isNotEmpty(addCustomerInfos)) {
            meetingCustomerInfoMapper.batchInsert(addCustomerInfos);
        }
        if (CollectionUtils.isNotEmpty(updateCustomerInfos)) {
            meetingCustomerInfoMapper.batchUpdate(updateCustomerInfos);
        }
    }

    /**
     * Non-blank input is split on commas as given; blank input means every corp id from the
     * business customer table.
     */
    private List<String> getCorpIds(String corpIds) {
        List<String> corpIdList = null;
        if (StringUtils.isNotBlank(corpIds)) {
            corpIdList = Lists.newArrayList(Splitter.on(",").split(corpIds));
        } else {
            corpIdList = businessCustomerMapper.getAllCorpIds();
        }
        return corpIdList;
    }


    /**
     * Resends only the tag part of initWeworkContact, page by page on the corp task, and skips
     * contacts without a customer number instead of assigning one. A corp with no business
     * customer row throws at biz.getId() and ends the task.
     */
    private void syncWeworkTagOfCorp(String corpId) {
        WeworkContact contact = new WeworkContact();
        contact.setCorpId(corpId);
        int count = weworkContactMapper.selectCount(contact);
        PageDto pageDto = getFirstPage(count);
        int pages = pageDto.getTotalPageNum();
        log.info("weworkContact pages: {}", pages);
        BusinessCustomer biz = businessCustomerMapper.getByCorpId(corpId);
        Long bizId = biz.getId();
        for (int page = 1; page <= pages; page++) {
            pageDto.setPageNum(page);
            log.info("weworkContact corpId: {}, pageDto: {}", corpId, pageDto);
            // Only contacts already holding a customer number are kept, so a page where none have
            // one is skipped entirely.
            List<WeworkContact> contactPage = weworkContactMapper.contactPage(corpId, pageDto).stream()
                    .filter(it -> StringUtils.isNotBlank(it.getCustomerNum())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(contactPage)) {
                continue;
            }
            List<String> contactIds = contactPage.stream().map(it -> it.getContactId()).collect(Collectors.toList());
            Map<String, String> contactNumMap = contactPage.stream().collect(Collectors.toMap(WeworkContact::getContactId,
                    WeworkContact::getCustomerNum));

            List<WeworkContactTag> contactTags = weworkContactTagMapper.queryByCorpIdAndContactIds(corpId, contactIds);
            // Only tag owners need user numbers here, since no relations are pushed by this job.
            Set<String> weworkUserIds2 = contactTags.stream().map(it -> it.getWeworkUserId()).collect(Collectors.toSet());
            Set<String> weworkUserIds = Sets.newHashSet();
            weworkUserIds.addAll(weworkUserIds2);

            Map<String, String> weworkUserIdNumMap = weworkUserMapper.selectWeworkUserIdAndNumByWeworkUserIds(corpId, weworkUserIds);

            // 初始化客户标签
            initTagRelation(bizId, contactTags, contactNumMap, weworkUserIdNumMap);
        }
    }

    /**
     * Pages through every contact of the corp and queues one sync task per fetched page; the
     * checks for deleted contacts and missing customer numbers happen in
     * handleOneContactSyncMobile.
     */
    private void handleCorpPage(String corpId) {
        log.info("start sync customer mobile to wework corpId: {}", corpId);
        WeworkContact weworkContact = new WeworkContact();
        weworkContact.setCorpId(corpId);
        int count = weworkContactMapper.selectCount(weworkContact);
        PageDto pageDto = getFirstPage(count);
        int pages = pageDto.getTotalPageNum();
        log.info("need sync customer mobile handle pages: {}", pages);
        for (int page = 1; page <= pages; page++) {
            pageDto.setPageNum(page);
            List<WeworkContact> contactList = weworkContactMapper.contactPage(corpId, pageDto);
            // This uses submit, not execute, so the task catches and logs its own exceptions.
            // Each page is fetched here, before queuing, for the same reason as in
            // initWeworkContact.
            executorService.submit(() -> {
                try {
                    handleOneContactSyncMobile(contactList);
                } catch (Exception e) {
                    log.error("sync customer mobile page error: ", e);
                }
            });

        }
    }

    /**
     * Copies the mobiles held on each customer-center record into the wework remark mobiles of
     * every sales user related to that contact. The page's relations and existing remark mobiles
     * are loaded once, and modifyRemark is called only for a contact and user pair whose remark
     * list would gain a mobile.
     */
    private void handleOneContactSyncMobile(List<WeworkContact> contactList) {
        if (CollectionUtils.isEmpty(contactList)) {
            log.info("contact page is empty");
            return;
        }
        // The first contact supplies biz and corp for the whole page, since a page comes from one
        // corp query.
        Long bizId = contactList.get(0).getBizId();
        String corpId = contactList.get(0).getCorpId();
        Map<String, List<String>> contactWeworkUserMap = Maps.newHashMap();
        // Only live contacts with a customer number are queried; the loop below applies the same
        // two checks again per contact.
        List<String> contactIds = contactList.stream()
                .filter(it -> it.getIsDeleted() == 0)
                .filter(it -> StringUtils.isNotBlank(it.getCustomerNum()))
                .map(it -> it.getContactId())
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(contactIds)) {
            log.info("contactIds is empty");
            return;
        }
        List<WeworkContactRelation> relationList = weworkContactRelationMapper.queryByCorpIdAndContactIds(corpId,
                contactIds);
        if (CollectionUtils.isEmpty(relationList)) {
            log.info("contact relation is empty");
            return;
        }

        // Builds contact id to the ids of every wework user related to that contact.
        for (WeworkContactRelation relation : relationList) {
            String key = relation.getContactId();
            if (contactWeworkUserMap.containsKey(key)) {
                contactWeworkUserMap.get(key).add(relation.getWeworkUserId());
            } else {
                contactWeworkUserMap.put(key, Lists.newArrayList(relation.getWeworkUserId()));
            }
        }

        List<WeworkContactMobile> contactMobiles = weworkContactMobileMapper.queryByCorpIdAndContactIds(corpId,
                contactIds);
        Map<String, List<String>> remarkMobileMap = Maps.newHashMap();
        for (WeworkContactMobile contactMobile : contactMobiles) {
            // The key joins user id and contact id with no separator; the lookup in the loop below
            // builds it the same way.
            String key = contactMobile.getWeworkUserId()+contactMobile.getContactId();
            if (remarkMobileMap.containsKey(key)) {
                remarkMobileMap.get(key).add(contactMobile.getRemarkMobile());
            } else {
                remarkMobileMap.put(key, Lists.newArrayList(contactMobile.getRemarkMobile()));
            }
        }

        for (WeworkContact contact : contactList) {
            if (contact.getIsDeleted() == 1) {
                log.info("contact is deleted contactId: {}", contact.getContactId());
                continue;
            }
            if (StringUtils.isBlank(contact.getCustomerNum())) {
                log.info("contact customerNum is empty, contactId: {}", contact.getContactId());
                continue;
            }

            // One customer-center query per contact; mobile1 then mobile2 are collected when
            // non-blank.
            CustomerDetailResp resp = ccCustomerInfoService.queryCustomerDetail(bizId, contact.getCustomerNum());
            List<String> needSyncMobiles = Lists.newArrayList();
            if (StringUtils.isNotBlank(resp.getMobile1())) {
                needSyncMobiles.add(resp.getMobile1());
            }
            if (StringUtils.isNotBlank(resp.getMobile2())) {
                needSyncMobiles.add(resp.getMobile2());
            }
            if (needSyncMobiles.isEmpty()) {
                log.info("customer center mobiles is empty, contactId: {}", contact.getContactId());
                continue;
            }
            // A contact with no relation row has no user to write a remark for.
            List<String> weworkUserIds = contactWeworkUserMap.get(contact.getContactId());
            if (weworkUserIds == null) {
                continue;
            }
            for (String weworkUserId : weworkUserIds) {
                String key = weworkUserId+contact.getContactId();
                List<String> existsMobile = remarkMobileMap.get(key);
                List<String> remarkMobiles = Lists.newArrayList();
                // Without existing remark mobiles the customer mobiles are used as they are.
                // Otherwise the customer mobiles come first, followed by any existing ones not yet
                // listed. Example: customer [A, B] with existing [B, C] gives [A, B, C].
                if (CollectionUtils.isEmpty(existsMobile)) {
                    remarkMobiles.addAll(needSyncMobiles);
                } else {
                    needSyncMobiles.forEach(it -> {
                        if (!remarkMobiles.contains(it)) {
                            remarkMobiles.add(it);
                        }
                    });

                    existsMobile.forEach(it -> {
                        if (!remarkMobiles.contains(it)) {
                            remarkMobiles.add(it);
                        }
                    });


                }
                // The call is skipped when the merged list adds nothing, e.g. customer [B] with
                // existing [B, C] merges to [B, C], which the existing list already holds.
                if (remarkMobiles.isEmpty() || (CollectionUtils.isNotEmpty(existsMobile) && existsMobile.containsAll(remarkMobiles))) {
                    log.info("remark mobiles is empty or remark mobiles is exists, key: {}", key);
                    continue;
                }
                ModifyRemarkDto remarkDto = new ModifyRemarkDto();
                remarkDto.setBizId(bizId);
                remarkDto.setCorpId(corpId);
                remarkDto.setContactId(contact.getContactId());
                remarkDto.setWeworkUserId(weworkUserId);
                remarkDto.setRemarkMobiles(remarkMobiles);
                // The merged list keeps the existing remark mobiles, so the call adds customer
                // mobiles without dropping what the user already had.
                contactOpService.modifyRemark(remarkDto);
            }
        }
    }


    /**
     * Moves wework remark mobiles into customer records. For each contact with mobiles, the first
     * two go to the customer center as mobile1 and mobile2 of that contact's customer. Every
     * further mobile is pushed as its own mobile customer with the contact's name and tags.
     */
    private void handleWeworkContactMobileData(String corpId) {
        // 1.查询业务客户
        Long bizId = businessCustomerMapper.getExistBizId(corpId);
        Integer count = contactMobileMapper.selectContactCountByCorpId(corpId);
        // System channel id for the wework channel, attached to every extra mobile pushed below.
        Long channelId = channelMapper.querySysChannelId(SysChannelEnum.QY_WEIXIN.getCode());
        // A corp with no contact mobiles does nothing.
        if (count > 0) {
            // 2.分页查询同步数据客户
            PageDto pageDto = getFirstPage(count);
            int pages = pageDto.getTotalPageNum();
            for (int page = 1; page <= pages; page++) {
                pageDto.setPageNum(page);
                log.info("handleWeworkContactMobileData count: {},  pages: {}/{}, bizId: {}", count, page, pages, bizId);
                // Contact ids are paged, and their mobiles, names and tags are loaded for the
                // whole page with one query each.
                List<String> contactIds = contactMobileMapper.selectContactsByCorpId(corpId, pageDto);
                log.info("handleWeworkContactMobileData contactIds: {}", contactIds);
                // 查询客户号码列表
                List<WeworkContactMobile> contactMobiles = contactMobileMapper.queryByCorpIdAndContactIdList(corpId,
                        contactIds);
                // Mobiles are grouped per contact in the order the query returns them, and that
                // order decides which become mobile1 and mobile2.
                Map<String, List<WeworkContactMobile>> contactMobileMap =
                        contactMobiles.stream().collect(Collectors.groupingBy(WeworkContactMobile::getContactId,
                                Collectors.mapping(a -> a, Collectors.toList())));

                // 查询客户名称和标签
                Map<String, String> contactNameMap = weworkContactMapper.queryContactNameMap(corpId, contactIds);
                List<WeworkContactTag> tagList = weworkContactTagMapper.queryByCorpIdAndContactIds(corpId,
                        contactIds);
                Map<String, List<String>> tagIdMap =
                        tagList.stream().collect(Collectors.groupingBy(WeworkContactTag::getContactId,
                                Collectors.mapping(WeworkContactTag::getTagId, Collectors.toList())));
                for (String contactId : contactIds) {
                    List<WeworkContactMobile> contactMobileList = contactMobileMap.get(contactId);
                    if (CollectionUtils.isEmpty(contactMobileList)) {
                        log.info("handleWeworkContactMobileData contactId: {}", contactId);
                        continue;
                    }
                    // 3.获取客户唯一标识
                    String customerNum = ccCustomerNumService.getCustomerNumByWeworkContactId(bizId, contactId, null);
                    // 4.取出手机号1
                    String mobile1 = contactMobileList.get(0).getRemarkMobile();
                    // A single mobile leaves mobile2 empty, and modMobileToCustomer then leaves
                    // that field unset in the request.
                    String mobile2 = "";
                    if (contactMobileList.size() > 1) {
                        mobile2 = contactMobileList.get(1).getRemarkMobile();
                    }
                    log.info("handleWeworkContactMobileData mod mobile contactId: {}, customerNum: {}, mobile1: {}, mobile2: {}", contactId, customerNum, mobile1, mobile2);
                    modMobileToCustomer(bizId, customerNum, mobile1, mobile2);
                    // 5.手机号大于2,取剩余手机号，同步到线索
                    if (contactMobileList.size() > 2) {
                        String name = contactNameMap.get(contactId);
                        List<String> tagIds = tagIdMap.get(contactId);
                        // Example: mobiles [m1, m2, m3, m4] give mobile1 m1 and mobile2 m2, while
                        // m3 and m4 are pushed with user -1; blank entries are skipped.
                        for (int j = 2; j < contactMobileList.size(); j++) {
                            String pushMobile = contactMobileList.get(j).getRemarkMobile();
                            if (StringUtils.isNotBlank(pushMobile)) {
                                log.info("handleWeworkContactMobileData push mobile toCustomer  pushMobile: {}, name: {}", pushMobile, name);
                                customerCenterService.pushMobileCustomer(bizId, pushMobile, name, tagIds, -1L,
                                        channelId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the contact's remark mobiles to the customer record under the remark mobile module
     * type; a blank value is left out of the request rather than sent as empty.
     */
    private void modMobileToCustomer(Long bizId, String customerNum, String mobile1, String mobile2) {
        log.info("modMobileToCustomer bizId:{}, customerNum: {}, mobile1: {}, mobile2: {}", bizId,
                customerNum, mobile1, mobile2);
        ModMobileReq req = new ModMobileReq();
        req.setBizId(bizId);
        if (StringUtils.isNotBlank(mobile1)) {
            req.setMobile1(mobile1);
        }
        if (StringUtils.isNotBlank(mobile2)) {
            req.setMobile2(mobile2);
        }
        req.setCustomerNum(customerNum);
        req.setModuleType(ModuleType.REMARK_MOBILE.getCode());
        req.setSource(SOURCE);
        // Errors are logged and swallowed so the rest of the page's contacts still get their
        // mobiles.
        try {
            ccCustomerInfoService.modCustomerMobiles(req);
        } catch (Exception e) {
            log.info("modMobileToCustomer  customerNum: {},", customerNum);
            log.error("modMobileToCustomer error: {}", e.toString());
        }
    }


}
