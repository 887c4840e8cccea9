/*
 * Runs enhanced phone-number friend-adding tasks: it lists tasks and their detail rows, re-queues
 * details for applying, creates tasks or appends to existing ones, offers a one-click entry point,
 * and previews how phones would be spread across wework users. Creation flows add/crmAdd →
 * buildTask → buildDetail (validateUserAuth, getMobile2Remark for the key-to-remark map and
 * optional removal of already bound customers, then groupByWeworkDigitId, which joins CRM bindings
 * from crmBindAlloc with a round-robin partition) → saveTaskAndAddWx, which writes the task and
 * inserts details in batches of 200. Each new detail row starts in the to-be-applied status, and
 * apply puts chosen rows back into that status. The operator comes from the login context, except
 * for marketing-SOP requests, which carry their own biz, corp and user ids. The class keeps no
 * per-call state; the injected mappers and services are its only fields besides the app code.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.crm.common.service.CrmLeadsService;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.service.CcCustomerDetailService;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.scrm.vip.dto.UserVipStatusDto;
import cn.mirevo.scrm.vip.dto.req.OneClickAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendAddReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendApplyReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendDetailReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAddFriendListReqDto;
import cn.mirevo.scrm.vip.dto.req.VipAllocDto;
import cn.mirevo.scrm.vip.dto.resp.VipAddFriendListRespDto;
import cn.mirevo.scrm.vip.service.VipFriendService;
import cn.mirevo.scrm.vip.service.VipWeworkService;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.common.utils.lang.BeanUtil;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.StopWatchDto;
import com.kuaike.scrm.common.dto.addfriend.TelAndRemarkDto;
import com.kuaike.scrm.common.enums.TelAddFriendStatus;
import com.kuaike.scrm.common.enums.YnEnum;
import com.kuaike.scrm.common.enums.addfriend.AddFriendsTaskType;
import com.kuaike.scrm.common.enums.addfriend.FilteredLeadsEnum;
import com.kuaike.scrm.common.enums.addfriend.TelAddType;
import com.kuaike.scrm.common.perm.service.UserRoleCommonService;
import com.kuaike.scrm.common.service.CachePhoneService;
import com.kuaike.scrm.common.service.dto.CustomerDto;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.app.entity.AppBindings;
import com.kuaike.scrm.dal.app.mapper.AppBindingsMapper;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;
import com.kuaike.scrm.dal.teladdfriend.dto.DetailListReqDto;
import com.kuaike.scrm.dal.teladdfriend.dto.ListReqDto;
import com.kuaike.scrm.dal.teladdfriend.dto.TaskMobileDto;
import com.kuaike.scrm.dal.teladdfriend.dto.VipAddFriendDetailDto;
import com.kuaike.scrm.dal.teladdfriend.dto.VipAddFriendRecordDto;
import com.kuaike.scrm.dal.teladdfriend.entity.TelAddFriendTask;
import com.kuaike.scrm.dal.teladdfriend.entity.TelAddFriendTaskCriteria;
import com.kuaike.scrm.dal.teladdfriend.entity.TelAddFriendTaskDetail;
import com.kuaike.scrm.dal.teladdfriend.entity.TelAddFriendTaskDetailCriteria;
import com.kuaike.scrm.dal.teladdfriend.mapper.TelAddFriendTaskDetailMapper;
import com.kuaike.scrm.dal.teladdfriend.mapper.TelAddFriendTaskMapper;
import com.kuaike.scrm.dal.vip.dto.VipUserDto;
import com.kuaike.scrm.dal.vip.entity.VipFriendSendRecord;
import com.kuaike.scrm.dal.vip.mapper.VipFriendSendRecordMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAuthorizeAccountMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.dal.weworkTag.mapper.WeworkTagMapper;
import com.kuaike.scrm.teladdfriend.dto.TelAddFriendAddReqDto;
import com.kuaike.scrm.teladdfriend.service.TelAddFriendService;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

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

/**
 * @Description 增强版好友添加
 */
@Service
public class VipFriendServiceImpl implements VipFriendService {
    private static final Logger log = LoggerFactory.getLogger(VipFriendServiceImpl.class);

    @Autowired
    private TelAddFriendTaskMapper telAddFriendTaskMapper;
    @Autowired
    private TelAddFriendTaskDetailMapper telAddFriendTaskDetailMapper;
    @Autowired
    private WeworkUserMapper weworkUserMapper;
    @Autowired
    private UserMapper userMapper;
    @Autowired
    private IdGen idGen;
    @Autowired
    private UserRoleCommonService userRoleCommonService;
    @Autowired
    private WeworkContactMapper weworkContactMapper;
    @Autowired
    private CrmLeadsService crmLeadsService;
    @Autowired
    private VipFriendSendRecordMapper vipFriendSendRecordMapper;
    @Autowired
    private WeworkTagMapper weworkTagMapper;
    @Autowired
    private CachePhoneService cachePhoneService;
    @Resource
    private AppBindingsMapper appBindingsMapper;
    /**
     * App code used to look up this business's app binding; add, crmAdd and oneClickAdd all branch
     * on whether that binding exists and is open. Falls back to the literal after the colon when
     * the property is unset.
     */
    @Value("${app.yingxiaobao.code:yingxiaobao}")
    private String yingxiaobaoCode;
    /**
     * Same service type as ccCustomerNumService below; this reference serves only the
     * mobile-to-customer lookup in getMobile2Remark.
     */
    @Autowired
    private CcCustomerNumService customerNumService;
    @Resource
    private VipWeworkAuthorizeAccountMapper vipWeworkAuthorizeAccountMapper;

    @Autowired
    private CcCustomerDetailService ccCustomerDetailService;
    /**
     * Used only by detailList to map contact ids to customer nums before customer details are
     * fetched.
     */
    @Autowired
    private CcCustomerNumService ccCustomerNumService;
    @Autowired
    private VipWeworkService vipWeworkService;
    @Autowired
    private TelAddFriendService telAddFriendService;

    /**
     * Pages tasks of type 1 in the caller's corp, limited to users the caller manages and
     * optionally to one creator. The total count is queried only when the request carries page
     * info and the page is non-empty. Each task's countStr supplies the apply and success counts
     * shown in the list.
     */
    @Override
    public List<VipAddFriendListRespDto> taskList(VipAddFriendListReqDto reqDto) {
        log.info("vip add friend taskList:{}", reqDto);
        CurrentUserInfo employee = LoginUtils.getCurrentUser();

        // Times the convert, query and mapping phases and prints them at the end; the empty-result
        // return skips the print.
        StopWatchDto stopWatch = new StopWatchDto("taskList", true, log);
        stopWatch.start("convert");
        // 1.构建查询条件
        ListReqDto req = BeanUtil.convert(reqDto, ListReqDto.class);
        req.setCorpId(employee.getCorpId());
        req.setManageUserIds(userRoleCommonService.getManageUserIds());
        // Hard-coded task type 1; detailList sets the same filter for its rows.
        req.setTaskType(1);
        if (StringUtils.isNotBlank(reqDto.getCreateBy())) {
            // The creator arrives as a user num and is turned into an internal user id; whatever
            // getIdByNum returns, null included, becomes the filter.
            req.setCreateBy(userMapper.getIdByNum(reqDto.getCreateBy()));
        }
        stopWatch.stop();
        stopWatch.start("vipList");
        // 查询任务
        List<TelAddFriendTask> taskList = telAddFriendTaskMapper.vipList(req);
        if (CollectionUtils.isEmpty(taskList)) {
            log.info("根据req:{}未查询到记录", req);
            return Collections.emptyList();
        }

        // The total is computed with the same request, so it honours the same corp, manager, type
        // and creator filters as the page.
        if (Objects.nonNull(req.getPageDto())) {
            Integer count = telAddFriendTaskMapper.listCount(req);
            req.getPageDto().setCount(count);
        }
        stopWatch.stop();

        stopWatch.start("for");
        List<VipAddFriendListRespDto> result = Lists.newArrayListWithExpectedSize(taskList.size());
        for (TelAddFriendTask task : taskList) {
            VipAddFriendListRespDto dto = new VipAddFriendListRespDto();
            dto.setCreateTime(task.getCreateTime());
            dto.setTaskNum(task.getNum());
            dto.setImportTelCount(task.getImportCount());
            dto.setCreateName(task.getCreateName());
            dto.setTaskName(task.getTaskName());
            // A missing name string gives an empty list instead of a list with one blank entry.
            dto.setWeworkUserNameList(StringUtils.isNotEmpty(task.getWeworkUserNames()) ? Splitter.on(",").omitEmptyStrings().splitToList(task.getWeworkUserNames()) : Lists.newArrayList());
            // countStr is comma-separated with the apply count first and the success count second,
            // e.g. "12,5" gives apply 12 and success 5. Because empty parts are dropped, ",5"
            // yields one element and both counts fall back to 0.
            List<String> countStrList = Splitter.on(",").omitEmptyStrings().splitToList(task.getCountStr());
            if (CollectionUtils.isEmpty(countStrList) || countStrList.size() < 2) {
                dto.setApplyCount(0);
                dto.setSuccessCount(0);
            } else {
                dto.setApplyCount(Integer.valueOf(countStrList.get(0)));
                dto.setSuccessCount(Integer.valueOf(countStrList.get(1)));
            }
            result.add(dto);
        }
        stopWatch.stop();
        stopWatch.print();
        return result;
    }

    /**
     * Returns the detail rows of one task (the request's num is the task num) for type-1 tasks in
     * the caller's corp and managed users, with tag names, status and add-type descriptions filled
     * in. When the apply flag is not 1, a blank remark is filled with the customer name reached
     * through contact id, then customer num, then customer detail. apply() calls this with apply
     * set to 1 and uses only the detail nums.
     */
    @Override
    public List<VipAddFriendDetailDto> detailList(VipAddFriendDetailReqDto reqDto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("vip add friend detailList:{}, operatorId:{}, corpId:{}", reqDto, currentUser.getId(),
                currentUser.getCorpId());
        // 1.构建请求参数
        DetailListReqDto req = BeanUtil.convert(reqDto, DetailListReqDto.class);
        req.setCorpId(currentUser.getCorpId());
        req.setManageUserIds(userRoleCommonService.getManageUserIds());
        req.setTaskType(1);
        // The request's num names the task, not a detail row; the mapper filters on taskNum.
        req.setTaskNum(reqDto.getNum());

        // 查询 详细列表
        List<VipAddFriendDetailDto> detailList = telAddFriendTaskDetailMapper.vipDetailList(req);
        if (CollectionUtils.isEmpty(detailList)) {
            log.info("根据条件:{}未查处到记录", req);
            return Collections.emptyList();
        }

        // Gathers distinct tag ids across all rows so every tag name comes from one query, while
        // each row keeps its own ordered list in tagIdList.
        Set<String> tagIds = Sets.newHashSet();
        for (VipAddFriendDetailDto detailDto : detailList) {
            if (StringUtils.isNotEmpty(detailDto.getTagIds())) {
                List<String> tags = Splitter.on(",").omitEmptyStrings().splitToList(detailDto.getTagIds());
                tagIds.addAll(tags);
                detailDto.setTagIdList(tags);
            }
        }

        if (Objects.nonNull(req.getPageDto())) {
            Integer count = telAddFriendTaskDetailMapper.detailListCount(req);
            req.getPageDto().setCount(count);
        }

        // Stays null when no row has tags; the lookup below checks MapUtils.isNotEmpty before
        // using it.
        Map<String, String> tagMap = null;
        if (CollectionUtils.isNotEmpty(tagIds)) {
            tagMap = weworkTagMapper.selectTagIdAndNameByCorpIdAndTagIds(currentUser.getCorpId(), tagIds);
        }
        Map<String, CustomerDetailResp> contactDetailMap = Maps.newHashMap();
        Map<String, String> numMap = Maps.newHashMap();
        List<String> contactIds = detailList.stream().map(VipAddFriendDetailDto::getContactId)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
        // Customer enrichment runs only when at least one row has a contact id and the caller is
        // not apply(), which sets apply to 1 and needs only detail nums.
        if (CollectionUtils.isNotEmpty(contactIds) && reqDto.getApply() != 1) {
            numMap = ccCustomerNumService.butchGetCustomerNumByContactId(currentUser.getBizId(), contactIds);
            Map<String, String> contactNumMap = numMap;
            List<CustomerDetailResp> detailRespList = ccCustomerDetailService.queryCustomerDetails(currentUser.getBizId(), numMap.values());
            // If two details share a customer num, the first is kept, so the map never throws on
            // duplicates.
            Map<String, CustomerDetailResp> numDetailMap = detailRespList.stream().collect(Collectors.toMap(CustomerDetailResp::getCustomerNum, Function.identity(), (a, b) -> a));
            // Joins contact id to customer detail through the customer num; contacts whose
            // customer has no detail are left out, which later leaves those remarks as a fresh
            // object's name.
            contactNumMap.forEach((contactId, customerNum) -> {
                CustomerDetailResp resp = numDetailMap.get(customerNum);
                if (Objects.nonNull(resp)) {
                    contactDetailMap.put(contactId, resp);
                }
            });
        }
        for (VipAddFriendDetailDto detailDto : detailList) {

            if (CollectionUtils.isNotEmpty(detailDto.getTagIdList())) {
                List<String> tagNames = Lists.newArrayList();
                for (String tagId : detailDto.getTagIdList()) {
                    // Tag ids with no name in the corp are skipped, so tagNames can be shorter
                    // than tagIdList.
                    if (MapUtils.isNotEmpty(tagMap) && tagMap.containsKey(tagId)) {
                        tagNames.add(tagMap.get(tagId));
                    }
                }
                detailDto.setTagNames(tagNames);
            }

            // Unknown status codes leave statusDesc unset instead of failing.
            TelAddFriendStatus telAddFriendStatus = TelAddFriendStatus.getTelAddFriendStatus(detailDto.getStatus());
            if (Objects.nonNull(telAddFriendStatus)) {
                detailDto.setStatusDesc(telAddFriendStatus.getDesc());
            }

            TelAddType telAddType = TelAddType.get(detailDto.getAddType());
            if (Objects.nonNull(telAddType)) {
                detailDto.setAddTypeDesc(telAddType.getDesc());
            }
            // An existing remark is never overwritten; only blank remarks on rows with a contact
            // id are filled, and a contact missing from the map gets the name of a new empty
            // CustomerDetailResp.
            if (StringUtils.isBlank(detailDto.getRemark()) && MapUtils.isNotEmpty(contactDetailMap)
                    && StringUtils.isNotBlank(detailDto.getContactId())) {
                CustomerDetailResp resp = contactDetailMap.getOrDefault(detailDto.getContactId(), new CustomerDetailResp());
                detailDto.setRemark(resp.getName());
            }
        }
        return detailList;
    }

    /**
     * Takes a detail num and returns every detail in the same corp with the same phone, newest
     * first, each with its task name and the send records for that detail. A missing detail, blank
     * phone or detail from another corp yields an empty list rather than an error.
     */
    @Override
    public List<VipAddFriendDetailDto> queryAddDetail(VipAddFriendDetailReqDto reqDto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("vip add friend queryAddDetail:{}, operatorId:{}, corpId:{}", reqDto, currentUser.getId(),
                currentUser.getCorpId());

        TelAddFriendTaskDetail telAddFriendTaskDetail = telAddFriendTaskDetailMapper.selectByDetailNum(reqDto.getNum());
        if (telAddFriendTaskDetail == null || StringUtils.isBlank(telAddFriendTaskDetail.getTel())) {
            return Collections.emptyList();
        }
        // The detail is read by num alone, so this corp comparison is what keeps another corp's
        // detail from being returned.
        if (!Objects.equals(telAddFriendTaskDetail.getCorpId(), currentUser.getCorpId())) {
            return Collections.emptyList();
        }
        TelAddFriendTaskDetailCriteria telAddFriendTaskDetailQuery = new TelAddFriendTaskDetailCriteria();
        telAddFriendTaskDetailQuery.createCriteria()
            .andCorpIdEqualTo(currentUser.getCorpId())
            .andTelEqualTo(telAddFriendTaskDetail.getTel());
        // Newest first; the result keeps this order since it is built by walking detailList.
        telAddFriendTaskDetailQuery.setOrderByClause("create_time desc");
        List<TelAddFriendTaskDetail> detailList = telAddFriendTaskDetailMapper.selectByExample(telAddFriendTaskDetailQuery);

        List<String> taskNums = detailList.stream().map(TelAddFriendTaskDetail::getTaskNum).collect(Collectors.toList());
        TelAddFriendTaskCriteria telAddFriendTaskCriteria = new TelAddFriendTaskCriteria();
        telAddFriendTaskCriteria.createCriteria().andNumIn(taskNums);
        List<TelAddFriendTask> telAddFriendTasks = telAddFriendTaskMapper.selectByExample(telAddFriendTaskCriteria);
        // Maps task num to task name so each result row can show the name of the task it came
        // from.
        Map<String, String> taskNameMap = telAddFriendTasks.stream().collect(Collectors.toMap(TelAddFriendTask::getNum, TelAddFriendTask::getTaskName));

        List<VipAddFriendDetailDto> result = Lists.newArrayListWithExpectedSize(detailList.size());
        for (TelAddFriendTaskDetail detail : detailList) {
            VipAddFriendDetailDto vipAddFriendDetailDto = new VipAddFriendDetailDto();
            vipAddFriendDetailDto.setDetailNum(detail.getNum());
            vipAddFriendDetailDto.setTaskNum(detail.getTaskNum());
            vipAddFriendDetailDto.setCreateTime(detail.getCreateTime());
            vipAddFriendDetailDto.setTaskName(taskNameMap.get(detail.getTaskNum()));
            result.add(vipAddFriendDetailDto);
        }

        // Records are fetched by biz and mobile, not by detail, so records for details outside
        // this result are loaded and simply never attached.
        List<VipFriendSendRecord> recordList = vipFriendSendRecordMapper.selectByMobile(currentUser.getBizId(),
                telAddFriendTaskDetail.getTel());
        if (CollectionUtils.isEmpty(recordList)) {
            return result;
        }
        List<String> weworkUserNums = recordList.stream().map(VipFriendSendRecord::getWeworkUserNum)
                .collect(Collectors.toList());
        // Resolves each record's wework user num to a display name in one query for the corp.
        Map<String, String> weworkUserNameMap = weworkUserMapper.queryWeworkUserNameMapByNums(currentUser.getCorpId(),
                weworkUserNums);

        // Groups converted records by task detail num, keeping the order the mapper returned them
        // in.
        Map<String, List<VipAddFriendRecordDto>> recordMap = new HashMap<>();
        for (VipFriendSendRecord vipFriendSendRecord : recordList) {
            VipAddFriendRecordDto convert = BeanUtil.convert(vipFriendSendRecord, VipAddFriendRecordDto.class);
            convert.setWeworkUserName(weworkUserNameMap.get(vipFriendSendRecord.getWeworkUserNum()));
            if (recordMap.containsKey(vipFriendSendRecord.getTaskDetailNum())) {
                List<VipAddFriendRecordDto> recordDtoList = recordMap.get(vipFriendSendRecord.getTaskDetailNum());
                recordDtoList.add(convert);
                recordMap.put(vipFriendSendRecord.getTaskDetailNum(), recordDtoList);
            }else {
                recordMap.put(vipFriendSendRecord.getTaskDetailNum(), Lists.newArrayList(convert));
            }
        }

        for (VipAddFriendDetailDto detailDto : result) {
            // Details with no record get null from the map, so records stays null rather than an
            // empty list.
            detailDto.setRecords(recordMap.get(detailDto.getDetailNum()));
        }
        return result;
    }

    /**
     * Puts detail rows back into the to-be-applied status, clearing their remark and stamping the
     * updater and time. Rows are the listed nums, or, when select-all is set, every detail
     * detailList returns for the same filters. Only rows in the caller's biz are touched.
     */
    @Override
    public void apply(VipAddFriendApplyReqDto reqDto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("vip add friend apply:{}, operatorId:{}, corpId:{}", reqDto, currentUser.getId(),
                currentUser.getCorpId());
        // 存在一键选中
        List<String> nums;
        // Null or 0 means use the explicit nums; any other value means select all rows matching
        // the request's filters.
        if (reqDto.getIsSelectAll() == null || reqDto.getIsSelectAll() == 0) {
            nums = reqDto.getNums();
        } else {
            VipAddFriendDetailReqDto vipAddFriendDetailReqDto = BeanUtil.convert(reqDto, VipAddFriendDetailReqDto.class);
            // Apply set to 1 makes detailList skip the customer lookups, since only detail nums
            // are needed here.
            vipAddFriendDetailReqDto.setApply(1);
            List<VipAddFriendDetailDto> vipAddFriendDetailDtos = detailList(vipAddFriendDetailReqDto);
            nums = vipAddFriendDetailDtos.stream().map(VipAddFriendDetailDto::getDetailNum).collect(Collectors.toList());
        }

        // Nothing to update returns quietly with a warning rather than throwing.
        if (CollectionUtils.isEmpty(nums)) {
            log.warn("detail nums not found");
            return;
        }

        TelAddFriendTaskDetailCriteria criteria = new TelAddFriendTaskDetailCriteria();
        // Limiting by bizId means nums from another business match no rows and are not changed.
        criteria.createCriteria()
                .andBizIdEqualTo(currentUser.getBizId())
                .andNumIn(nums);
        TelAddFriendTaskDetail telAddFriendTaskDetail = new TelAddFriendTaskDetail();
        telAddFriendTaskDetail.setUpdateTime(new Date());
        telAddFriendTaskDetail.setUpdateBy(currentUser.getId());
        telAddFriendTaskDetail.setStatus(TelAddFriendStatus.TOBE_APPLY.getStatus());
        // An empty string, not null, so the selective update actually writes it and clears the old
        // remark; null fields are left out of a selective update.
        telAddFriendTaskDetail.setRemark("");
        // Only the non-null fields of the template are written to every row matching the criteria.
        telAddFriendTaskDetailMapper.updateByExampleSelective(telAddFriendTaskDetail, criteria);
    }

    /**
     * Description精准营销sop触发的话就会全部使用传进来的数据，所以不需要走表格密匙逻辑
     *
     * @param reqDto
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long add(VipAddFriendAddReqDto reqDto) {

        // Marketing-SOP requests build the operator from ids in the request instead of the login
        // context; every other caller must be logged in.
        CurrentUserInfo currentUser;
        if (reqDto.getIsMarketingSop()) {
            currentUser = new CurrentUserInfo();
            currentUser.setBizId(reqDto.getBizId());
            currentUser.setCorpId(reqDto.getCorpId());
            currentUser.setId(reqDto.getUserId());
        } else {
            currentUser = LoginUtils.getCurrentUser();
        }
        log.info("add,params:{}, operatorId:{}, corpId:{}", JSON.toJSONString(reqDto), currentUser.getId(),
                currentUser.getCorpId());
        // The request is validated after logging, and its bizId is then overwritten with the
        // operator's, which for SOP requests is the same value.
        reqDto.validate();
        reqDto.setBizId(currentUser.getBizId());

        // A business with no binding for the app code, or with the binding switched off, gets a
        // business error; crmAdd repeats this check for appends.
        AppBindings appBindings = appBindingsMapper.selectByBizIdAndAppCode(currentUser.getBizId(), yingxiaobaoCode);
        if (Objects.isNull(appBindings) || YnEnum.NO.getValue().equals(appBindings.getIsOpen())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商家未开通营销宝");
        }
        // buildTask assigns the new task num; it is copied into the request before buildDetail
        // because each detail takes its task num from the request. totalCount is null here and set
        // below.
        TelAddFriendTask task = buildTask(reqDto, currentUser, null);
        reqDto.setTaskNum(task.getNum());
        List<TelAddFriendTaskDetail> telAddFriendTaskDetails = buildDetail(reqDto, currentUser);
        // 保存记录
        task.setImportCount(telAddFriendTaskDetails.size());
        // Runs inside this method's transaction, so a failed detail insert also rolls back the
        // task row; the id returned is read from the task after the insert.
        saveTaskAndAddWx(task, telAddFriendTaskDetails, reqDto.getBatchId());
        return task.getId();
    }

    /**
     * Appends phones to an existing task owned by the caller, or creates a new task through add
     * when no task num is given. With a batch id the phone list is reloaded from the customer
     * cache first.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void crmAdd(VipAddFriendAddReqDto dto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        dto.setBizId(currentUser.getBizId());
        if (StringUtils.isNotBlank(dto.getBatchId())) {
            // The cached batch replaces any phones sent in the request.
            dto.setTelAndRemarkDtos(this.convert2TelAndRemarkDto(dto.getBatchId()));
        }
        if (StringUtils.isBlank(dto.getTaskNum())) {
            // A self-call through this does not pass the Spring proxy, so add runs inside crmAdd's
            // transaction rather than opening its own.
            this.add(dto);
            return;
        }
        AppBindings appBindings = appBindingsMapper.selectByBizIdAndAppCode(currentUser.getBizId(), yingxiaobaoCode);
        if (Objects.isNull(appBindings) || YnEnum.NO.getValue().equals(appBindings.getIsOpen())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商家未开通营销宝");
        }

        String taskNum = dto.getTaskNum();
        TelAddFriendTask task = telAddFriendTaskMapper.selectByNum(taskNum);
        if (Objects.isNull(task)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, dto.getTaskName() + "新增好友任务不存在");
        }
        // A task with no creator is rejected just like one created by someone else.
        if (Objects.isNull(task.getCreateBy()) ||
                !task.getCreateBy().equals(currentUser.getId())) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, dto.getTaskName() + "只能新增到自己已创建的任务重");
        }
        // The stored task name replaces the request's before validation, so validation and later
        // messages see the task's real name.
        dto.setTaskName(task.getTaskName());
        dto.validate();
        // The request still carries the existing task num, so the new details attach to that task.
        List<TelAddFriendTaskDetail> details = this.buildDetail(dto, currentUser);
        // The update object holds only the id and changed fields, so saveTaskAndAddWx takes its
        // update path and leaves other columns alone.
        TelAddFriendTask update = new TelAddFriendTask();
        update.setId(task.getId());
        if (Objects.nonNull(dto.getDeadline())) {
            update.setExpireTime(dto.getDeadline());
            update.setDeadline(dto.getDeadline());
            update.setUpdateTime(new Date());
        }
        // Adds the new rows to the stored count, e.g. 100 existing plus 30 built gives 130.
        update.setImportCount(task.getImportCount() + details.size());
        saveTaskAndAddWx(update, details, dto.getBatchId());
    }

    /**
     * Adds the given phones as friends of the caller's own wework account, reusing the caller's
     * one-click task of the chosen type when one exists. Enhanced mode is used when the business
     * has the app open and the caller's account has VIP opened; an opened account that is offline
     * or unauthorised raises an error, and every other case falls back to the normal add service.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void oneClickAdd(OneClickAddReqDto reqDto) {
        log.info("oneClickAdd reqDto:{}", reqDto);
        // Callers with no wework user id are rejected before anything else, since the caller's
        // wework account is the only target user.
        Preconditions.checkArgument(StringUtils.isNotBlank(LoginUtils.getCurrentUser().getWeworkUserId()), "非成员无法添加");
        reqDto.validate();
        Set<TelAndRemarkDto> telAndRemarkDtos = null;
        if (StringUtils.isNotBlank(reqDto.getBatchId())) {
            telAndRemarkDtos = this.convert2TelAndRemarkDto(reqDto.getBatchId());
        } else {
            // Remarks are cut to their first 20 characters and null becomes "", e.g. a
            // 25-character remark keeps characters 1 to 20. The set keeps once any entries that
            // TelAndRemarkDto treats as equal.
            telAndRemarkDtos = reqDto.getAddList().stream().map(item -> {
                String name = item.getRemark();
                if (StringUtils.isNotBlank(name) && name.length() > 20) {
                    name = name.substring(0, 20);
                }
                TelAndRemarkDto telAndRemarkDto = new TelAndRemarkDto();
                if (name == null) {
                    name = "";
                }
                telAndRemarkDto.setRemark(name);
                telAndRemarkDto.setTel(item.getTel());
                return telAndRemarkDto;
            }).collect(Collectors.toSet());
        }

        if (CollectionUtils.isEmpty(telAndRemarkDtos)) {
            log.info("oneClickAdd: 手机号数量为0, bizId:{}, reqDto:{}", LoginUtils.getCurrentUserBizId(), reqDto);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "手机号数量为0");
        }

        AppBindings appBindings = appBindingsMapper.selectByBizIdAndAppCode(LoginUtils.getCurrentUserBizId(), yingxiaobaoCode);
        int taskType;
        // With the app off for this business, even VIP users fall back to a normal add task.
        if (Objects.isNull(appBindings) || YnEnum.NO.getValue().equals(appBindings.getIsOpen())) {
            taskType = AddFriendsTaskType.NORMAL_ADD.getValue();
        } else {
            UserVipStatusDto userVipStatus = vipWeworkService.getUserVipStatus(LoginUtils.getCurrentUserBizId(), LoginUtils.getCurrentUser().getWeworkUserNum());
            // isOpenVip 1 with status 0 or oauthStatus 0 stops the call with an error instead of
            // silently falling back.
            if (userVipStatus.getIsOpenVip() == 1) {
                if (userVipStatus.getStatus() == 0) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "账号不在线暂无法使用营销宝");
                }
                if (userVipStatus.getOauthStatus() == 0) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "账号未授权暂无法使用营销宝");
                }
                taskType = AddFriendsTaskType.ENHANCE_ADD.getValue();
            } else {
                log.info("open yingxiaobao, but current user not open vip");
                taskType = AddFriendsTaskType.NORMAL_ADD.getValue();
            }
        }
        log.info("oneClickAdd taskType:{}", taskType);
        TelAddFriendTask queryTask = new TelAddFriendTask();
        queryTask.setBizId(LoginUtils.getCurrentUserBizId());
        queryTask.setTaskType(taskType);
        queryTask.setCreateBy(LoginUtils.getCurrentUserId());
        queryTask.setAddType(TelAddType.ONE_CLICK.getValue());
        // Looks up the caller's standing one-click task for this biz, type and add type; a null
        // task num lets the downstream call start a new task.
        TelAddFriendTask telAddFriendTask = telAddFriendTaskMapper.selectOne(queryTask);
        String taskNum = telAddFriendTask == null ? null : telAddFriendTask.getNum();
        // 2. 构建好友添加参数
        String weworkUserNum = LoginUtils.getCurrentUser().getWeworkUserNum();

        if (taskType == AddFriendsTaskType.ENHANCE_ADD.getValue()) {
            VipAddFriendAddReqDto vipAddFriendAddReqDto = new VipAddFriendAddReqDto();
            vipAddFriendAddReqDto.setTaskName(TelAddType.ONE_CLICK.getDesc() + "[" + LoginUtils.getCurrentUser().getName() + "]");
            vipAddFriendAddReqDto.setTaskNum(taskNum);
            vipAddFriendAddReqDto.setTaskType(taskType);
            vipAddFriendAddReqDto.setTelAndRemarkDtos(telAndRemarkDtos);
            vipAddFriendAddReqDto.setWeworkUserNums(Lists.newArrayList(weworkUserNum));
            vipAddFriendAddReqDto.setAddType(TelAddType.ONE_CLICK.getValue());
            // The enhanced path turns off removal of bound customers (0), while the normal path
            // below asks for it (1).
            vipAddFriendAddReqDto.setIsDistinct(NumberUtils.INTEGER_ZERO);
            vipAddFriendAddReqDto.setAllocType(NumberUtils.INTEGER_ZERO);
            log.info("oneClickAdd crmAdd vipAddFriendAddReqDto:{}", reqDto);
            // No batch id is copied here, so crmAdd keeps the prepared phone list and
            // saveTaskAndAddWx never clears a cache for this request.
            crmAdd(vipAddFriendAddReqDto);
        } else {
            TelAddFriendAddReqDto telAddFriendAddReqDto = new TelAddFriendAddReqDto();
            telAddFriendAddReqDto.setTaskNum(taskNum);
            telAddFriendAddReqDto.setTaskName(TelAddType.ONE_CLICK.getDesc() + "[" + LoginUtils.getCurrentUser().getName() + "]");
            telAddFriendAddReqDto.setTaskType(taskType);
            telAddFriendAddReqDto.setWeworkUserNums(Sets.newHashSet(weworkUserNum));
            telAddFriendAddReqDto.setAddType(TelAddType.ONE_CLICK.getValue());
            telAddFriendAddReqDto.setIsDistinct(NumberUtils.INTEGER_ONE);
            telAddFriendAddReqDto.setTelAndRemarkDtos(telAndRemarkDtos);
            log.info("oneClickAdd telAdd telAddFriendAddReqDto:{}", telAddFriendAddReqDto);
            telAddFriendService.add(telAddFriendAddReqDto);
        }
    }

    /**
     * Loads the cached customers for a batch and turns each into a phone with a remark of at most
     * 20 characters, null names becoming "". An unknown or empty batch gives an empty set, which
     * callers then treat as no phones.
     */
    private Set<TelAndRemarkDto> convert2TelAndRemarkDto(String batchId) {
        List<CustomerDto> customers = cachePhoneService.getCustomer(batchId);
        if (CollectionUtils.isNotEmpty(customers)) {
            return customers.stream().map(item -> {
                String name = item.getName();
                if (StringUtils.isNotBlank(name) && name.length() > 20) {
                    name = name.substring(0, 20);
                }
                TelAndRemarkDto telAndRemarkDto = new TelAndRemarkDto();
                if (name == null) {
                    name = "";
                }
                telAndRemarkDto.setRemark(name);
                telAndRemarkDto.setTel(item.getPhone());
                return telAndRemarkDto;
            }).collect(Collectors.toSet());
        }
        return Collections.emptySet();
    }

    /**
     * Previews the allocation of phones to wework users for the excel add type without writing
     * anything. Users lacking a digit id are dropped, phones are de-duplicated and grouped the
     * same way as task creation, and the result is ordered by digit id with each phone's remark
     * attached.
     */
    @Override
    public List<VipAllocDto> queryAlloc(VipAddFriendAddReqDto reqDto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        // Forcing the excel add type means crmBindAlloc consults CRM bindings instead of taking
        // the leads shortcut.
        reqDto.setAddType(TelAddType.EXCEL.getValue());
        reqDto.setBizId(currentUser.getBizId());
        // 1.验证
        reqDto.validateForAlloc();
        // 2. 查询所选员工，过滤掉没有 weworkDigitId 的
        List<WeworkUser> weworkUsers = weworkUserMapper.queryWeworkUsersByDigitId(currentUser.getCorpId(),
                reqDto.getWeworkUserNums());
        weworkUsers = weworkUsers.stream().filter(item -> StringUtils.isNotBlank(item.getWeworkDigitId())).collect(Collectors.toList());
        // 3. 去重
        Map<String, String> tel2RemarkMap = this.getMobile2Remark(reqDto, currentUser, true);
        // enableNull is true here, so an empty phone map returns an empty preview instead of
        // throwing.
        if (MapUtils.isEmpty(tel2RemarkMap)) {
            return Lists.newArrayList();
        }
        // 3. 好友分配策略
        Map<String, List<String>> groupByWeworkDigitId = this.groupByWeworkDigitId(reqDto, Lists.newArrayList(tel2RemarkMap.keySet()),
                weworkUsers);
        // 4. 构建子任务
        if (MapUtils.isEmpty(groupByWeworkDigitId)) {
            return Lists.newArrayList();
        }
        // Sorting digit ids gives the preview a stable order between calls.
        List<String> weworkDigitIds = groupByWeworkDigitId.keySet().stream().sorted().collect(Collectors.toList());

        Map<String, WeworkUser> weworkUserMap = weworkUsers.stream()
                .collect(Collectors.toMap(WeworkUser::getWeworkDigitId, Function.identity()));
        List<VipAllocDto> allocInfoList = Lists.newArrayList();
        for (String id : weworkDigitIds) {
            VipAllocDto vipAllocDto = new VipAllocDto();
            vipAllocDto.setWeworkDigitId(id);
            WeworkUser weworkUser = weworkUserMap.get(id);
            if (Objects.nonNull(weworkUser)) {
                vipAllocDto.setWeworkName(weworkUser.getName());
                vipAllocDto.setAvatar(weworkUser.getAvatar());
            }

            List<String> tels = groupByWeworkDigitId.get(id);
            // Users that ended up with no phones are left out of the preview.
            if(CollectionUtils.isEmpty(tels)) {
                continue;
            }

            List<TelAndRemarkDto> telAndRemarkDtoList = tels.stream().map(item -> {
                TelAndRemarkDto dto = new TelAndRemarkDto();
                dto.setTel(item);
                // Map keys equal the plain phone unless the request is a marketing-SOP one, where
                // a key also carries the user num after a colon.
                dto.setRemark(tel2RemarkMap.get(item));
                return dto;
            }).collect(Collectors.toList());
            vipAllocDto.setUsers(telAndRemarkDtoList);
            allocInfoList.add(vipAllocDto);
        }
        return allocInfoList;
    }


    /**
     * 按商家查询待申请的增强版加好友明细
     */
    @Override
    public void startTask() {
        // Collects, per business, the enhanced-add details still waiting to be applied, first page
        // of 200, with the current time as the expire-date filter. The same query object is reused
        // and only its bizId changes per business.
        TaskMobileDto taskMobileDto = new TaskMobileDto();
        taskMobileDto.setTaskType(AddFriendsTaskType.ENHANCE_ADD.getValue());
        taskMobileDto.setStatus(TelAddFriendStatus.TOBE_APPLY.getStatus());
        taskMobileDto.setOffset(NumberUtils.INTEGER_ZERO);
        taskMobileDto.setPageSize(200);
        taskMobileDto.setExpireDate(new Date());

        // Businesses that have details matching the filters above; none means nothing to do.
        List<Long> bizIds = telAddFriendTaskDetailMapper.selectToTaskBizIds(taskMobileDto);
        if (CollectionUtils.isEmpty(bizIds)) {
            log.info("最近七天没有增强版添加手机号操作待执行 ：param:{}", JSON.toJSONString(taskMobileDto));
            return;
        }

        for (Long bizId : bizIds) {
            taskMobileDto.setBizId(bizId);
            List<TelAddFriendTaskDetail> details = telAddFriendTaskDetailMapper.selectByParams(taskMobileDto);
            if (CollectionUtils.isEmpty(details)) {
                return;
            }
        }
    }

    /**
     * Builds a key for every request entry, stores it on that entry, and maps key to remark with
     * blank remarks stored as "". Later entries with the same key overwrite earlier ones. When
     * isDistinct is 1, phones whose customers already have a bound contact in the corp are
     * removed. An empty result throws unless enableNull is true.
     */
    private Map<String, String> getMobile2Remark(VipAddFriendAddReqDto reqDto, CurrentUserInfo currentUser,
            boolean enableNull) {
        Set<TelAndRemarkDto> telAndRemarkDtos = reqDto.getTelAndRemarkDtos();
        for (TelAndRemarkDto telAndRemarkDto : telAndRemarkDtos) {
            // The key is the phone, plus a colon and the entry's wework user num for SOP requests,
            // e.g. phone T for user U gives "T:U"; buildDetail rebuilds the same key to fetch the
            // remark.
            StringBuilder uniqKey = new StringBuilder(telAndRemarkDto.getTel());
            if (reqDto.getIsMarketingSop()) {
                uniqKey.append(':').append(telAndRemarkDto.getWeworkUserNum());
            }
            telAndRemarkDto.setUniqKey(uniqKey.toString());
        }
        // Uses HashMap directly so a later duplicate key just replaces the earlier remark instead
        // of throwing.
        Map<String, String> tel2RemarkMap = telAndRemarkDtos.stream()
                .collect(HashMap::new, (m, v) -> {
                    m.put(v.getUniqKey(), StringUtils.isBlank(v.getRemark()) ? "" : v.getRemark());
                }, HashMap::putAll);

        // 0 不去重， 1 去重
        if (NumberUtils.INTEGER_ONE.equals(reqDto.getIsDistinct())) {
            // 1. 小于200分割， 查询过滤绑定
            List<String> tels = telAndRemarkDtos.stream().map(TelAndRemarkDto::getTel).collect(Collectors.toList());

            List<String> filteredTels = Lists.newArrayList();
            // 将手机号分割为200 一组
            Lists.partition(tels, 200)
                    .forEach(partitionTels -> {
                        // 批量获取顾客编号
                        Map<String, String> telMapCustomerNums = customerNumService.batchGetContactCustomerNumByMobile(currentUser.getBizId(),
                                partitionTels);

                        if (MapUtils.isEmpty(telMapCustomerNums)) {
                            return;
                        }

                        // 获取已被绑定的
                        List<String> customerNums = telMapCustomerNums.keySet().stream().filter(Objects::nonNull).collect(Collectors.toList());
                        Set<String> boundedCustomers = weworkContactMapper.selectCustomerNumHasBinded(currentUser.getCorpId(), null, customerNums);
                        if (CollectionUtils.isNotEmpty(boundedCustomers)) {
                            List<String> boundedMobiles = boundedCustomers.stream().map(telMapCustomerNums::get).collect(
                                    Collectors.toList());
                            filteredTels.addAll(boundedMobiles);
                        }
                    });

            log.info("corpId:{},过滤掉的手机号:{}", currentUser.getCorpId(), filteredTels);
            for (String tel : filteredTels) {
                // Removal is by plain phone string.
                tel2RemarkMap.remove(tel);
            }
        }
        // buildDetail passes false, so an empty map there ends the whole task creation with a
        // business error.
        if (MapUtils.isEmpty(tel2RemarkMap) && !enableNull) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "去重过滤之后手机号数量为0");
        }
        return tel2RemarkMap;
    }

    /**
     * Gives each user digit id its list of phones: phones bound in CRM to a selected user go to
     * that user, and the rest are dealt round-robin over all selected users. For users A and B
     * with unbound t1..t5, A gets t1, t3, t5 and B gets t2, t4; a phone t6 bound to A's user is
     * then appended to A's list.
     */
    private Map<String, List<String>> groupByWeworkDigitId(VipAddFriendAddReqDto reqDto, List<String> totalTels,
            List<WeworkUser> weworkUsers) {
        List<String> toAllocPhone = Lists.newArrayList();
        // 没有可分配的员工
        if (CollectionUtils.isEmpty(weworkUsers)) {
            log.info("过滤后的用户为空：{}", JSON.toJSONString(reqDto.getWeworkUserNums()));
            return Maps.newHashMap();
        }
        // Fills toAllocPhone with the phones still needing a user and returns the CRM-bound ones
        // already keyed by digit id.
        Map<String, List<String>> leadsGroupByUserDigitId = crmBindAlloc(totalTels, weworkUsers, reqDto, toAllocPhone);
        List<String> weworkDigitIds = weworkUsers.stream().map(WeworkUser::getWeworkDigitId)
                .collect(Collectors.toList());

        // Round-robin follows the order of weworkUsers, so the first user gets the first, (n+1)th,
        // ... phone.
        Map<String, List<String>> partitioned = this.partition(toAllocPhone, weworkDigitIds);
        leadsGroupByUserDigitId.forEach((digitId, tels) -> {
            if (CollectionUtils.isEmpty(tels)) {
                return;
            }
            List<String> partitionedTels = partitioned.get(digitId);
            if (CollectionUtils.isEmpty(partitionedTels)) {
                // A user with CRM-bound phones but no round-robin share gets the bound list
                // directly.
                partitioned.put(digitId, tels);
            } else  {
                partitionedTels.addAll(tels);
                partitioned.put(digitId, partitionedTels);
            }
        });
        return partitioned;
    }

    /**
     * Writes the task (insert when it has no id, selective update when it does) and then inserts
     * its details in batches of 200. An empty detail list writes nothing at all. After the inserts
     * succeed, the customer cache for a leads-type batch is deleted.
     */
    private void saveTaskAndAddWx(TelAddFriendTask task, List<TelAddFriendTaskDetail> detailList, String butchNum) {
        if (CollectionUtils.isEmpty(detailList)) {
            log.warn("当前任务解析的 详情信息未空 taskParam:{}", task.getParamJson());
            return;
        }
        // buildTask leaves the id empty, so new tasks insert; crmAdd's update object carries the
        // existing id.
        if (Objects.isNull(task.getId())) {
            telAddFriendTaskMapper.insertSelective(task);
        } else {
            telAddFriendTaskMapper.updateByPrimaryKeySelective(task);
        }

        try {
            // Batches of 200 keep each insert bounded, e.g. 450 rows become three inserts.
            List<List<TelAddFriendTaskDetail>> partition = Lists.partition(detailList, 200);
            partition.forEach(partitionSubTasks -> {
                telAddFriendTaskDetailMapper.batchInsert(partitionSubTasks);
            });
        } catch ( Exception ex) {
            log.error("保存子任务失败，异常信息:", ex);
            // Any insert failure becomes one business error; since both callers roll back on any
            // exception, the task write is undone with it.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "创建手机号加好友任务失败,请稍后重试");
        }
        // 参数验证成功后 删除客户信息
        if (StringUtils.isNotBlank(butchNum)
                && Objects.nonNull(task.getAddType()) && TelAddType.LEADS.getValue() == task.getAddType()) {
            // Runs only after every batch insert succeeds, so a failed save leaves the cached
            // batch for a retry.
            cachePhoneService.deleteCustomerCache(butchNum);
        }
    }

    /**
     * Splits phones by CRM binding. Leads-type requests skip CRM and send every phone, sorted, to
     * the round-robin pool. Otherwise phones bound to a selected user are returned under that
     * user's digit id; phones bound to unselected users rejoin the pool only under the random-add
     * option; unbound phones go to the pool. Example: t1 bound to selected user D, t2 to
     * unselected V, t3 unbound gives {D:[t1]} and pool [t2,t3] with random add, else pool [t3].
     */
    private Map<String, List<String>> crmBindAlloc(List<String> tels, List<WeworkUser> weworkUsers,
            VipAddFriendAddReqDto dto, List<String> toAllocTels) {
        if (dto.getAddType().equals(TelAddType.LEADS.getValue())) {
            toAllocTels.addAll(tels.stream().sorted().collect(Collectors.toList()));
            return Maps.newHashMap();
        }
        CrmLeadsInfoReq req = new CrmLeadsInfoReq();
        req.setBizId(dto.getBizId());
        req.setMobiles(tels);
        List<CrmLeadsInfoResp> crmLeadsInfoResps = Lists.newArrayList();
        try {
            crmLeadsInfoResps = crmLeadsService.queryBindInfoByMobile(req);
            log.info("crm leads info req: {}; resp:{}", JSON.toJSONString(req), JSON.toJSONString(crmLeadsInfoResps));
        } catch (Exception e) {
            // A CRM failure is logged and swallowed, and the empty response below then treats
            // every phone as unbound.
            log.info("查询crm 系统异常：{}", JSON.toJSONString(req), e);
        }

        if (CollectionUtils.isEmpty(crmLeadsInfoResps)) {
            toAllocTels.addAll(tels.stream().sorted().collect(Collectors.toList()));
            return Maps.newHashMap();
        }
        // 按照绑定用户id分组 key: 绑定用户id  value 绑定用户名下的所有手机号
        Map<Long, List<String>> groupByBindUser = crmLeadsInfoResps.stream()
                .collect(Collectors.groupingBy(CrmLeadsInfoResp::getBindingUserId,
                        Collectors.mapping(CrmLeadsInfoResp::getMobile, Collectors.toList())));
        List<Long> userIdList = weworkUsers.stream().map(WeworkUser::getUserId).collect(Collectors.toList());
        // 绑定用户id 去掉待分配用户的user_id
        List<Long> bindingUserIds = Lists.newArrayList(groupByBindUser.keySet());
        List<String> bindedTels = groupByBindUser.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // 所有已经绑定的手机
        tels.removeAll(bindedTels);
        // What remains are binding owners outside the selected users, whose phones need the
        // filteredLeads rule.
        bindingUserIds.removeAll(userIdList);

        List<String> notAllocTels = Lists.newArrayList();
        // When filteredLeads is null, phones of unselected owners stay removed and are not listed
        // in the log either.
        if (CollectionUtils.isNotEmpty(bindingUserIds) && Objects.nonNull(dto.getFilteredLeads())) {
            for (Long bindingUserId : bindingUserIds) {
                List<String> mobileList = groupByBindUser.get(bindingUserId);
                if (dto.getFilteredLeads().equals(FilteredLeadsEnum.RANDOM_ADD.getValue())) {
                    // 随机添加
                    tels.addAll(mobileList);
                } else {
                    notAllocTels.addAll(mobileList);
                }
            }
        }
        log.info("通过crm 过滤掉的手机号为：{}", JSON.toJSONString(notAllocTels));

        Map<String, List<String>> toAllocTelsMap = Maps.newHashMap();
        weworkUsers.forEach(item -> {
            // Maps by the selected user's internal user id, so a bound phone lands with that
            // user's digit id.
            List<String> mobileList = groupByBindUser.get(item.getUserId());
            if (CollectionUtils.isNotEmpty(mobileList)) {
                toAllocTelsMap.put(item.getWeworkDigitId(), mobileList);
            }
        });
        // Sorting the pool makes the round-robin deterministic for the same input.
        tels = tels.stream().sorted().collect(Collectors.toList());
        toAllocTels.addAll(tels);
        return toAllocTelsMap;
    }

    /**
     * Validates the chosen users, builds the phone-to-remark map, and decides which user gets each
     * phone: SOP requests follow each entry's own user num, others go through
     * groupByWeworkDigitId. It then builds one detail per user and phone and caps non-SOP tasks at
     * 5000 rows.
     */
    private List<TelAddFriendTaskDetail> buildDetail(VipAddFriendAddReqDto reqDto, CurrentUserInfo currentUser) {
        // 1. 验证用户权限 ，包含于查询
        List<WeworkUser> weworkUsers = weworkUserMapper.queryWeworkUsersByDigitId(currentUser.getCorpId(),
                reqDto.getWeworkUserNums());
        // Fails before any phone work if a chosen user lacks a digit id or a VIP authorisation
        // record.
        validateUserAuth(weworkUsers, currentUser.getBizId());

        // 2. 去重
        Map<String, String> tel2RemarkMap = this.getMobile2Remark(reqDto, currentUser, false);
        // 3. 好友分配策略
        Map<String, List<String>> groupByWeworkDigitId = Maps.newHashMap();
        if (reqDto.getIsMarketingSop()) {
            Map<String, String> weworkUserNum2DigitIdMap = weworkUsers.stream().filter(item -> Objects.nonNull(item.getWeworkDigitId()))
                    .collect(Collectors.toMap(WeworkUser::getNum, WeworkUser::getWeworkDigitId));
            // SOP groups come from the request's entries directly, keyed by their wework user num;
            // nums with no selected user holding a digit id are skipped.
            Map<String, List<String>> weworkUserNum2TelsMap = reqDto.getTelAndRemarkDtos().stream()
                    .collect(Collectors.groupingBy(TelAndRemarkDto::getWeworkUserNum,
                            Collectors.mapping(TelAndRemarkDto::getTel, Collectors.toList())));
            for (Map.Entry<String, List<String>> entry : weworkUserNum2TelsMap.entrySet()) {
                if (MapUtils.isNotEmpty(weworkUserNum2DigitIdMap) && weworkUserNum2DigitIdMap.containsKey(entry.getKey())) {
                    groupByWeworkDigitId.put(weworkUserNum2DigitIdMap.get(entry.getKey()), entry.getValue());
                }
            }
        } else {
            // Outside SOP, map keys are plain phones, so they can be used as the phone list.
            groupByWeworkDigitId = this.groupByWeworkDigitId(reqDto, Lists.newArrayList(tel2RemarkMap.keySet()), weworkUsers);
        }

        // 4. 构建子任务
        if (MapUtils.isEmpty(groupByWeworkDigitId)) {
            // Nothing allocated to any user stops creation with an error, so saveTaskAndAddWx is
            // never reached with an empty allocation here.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "去重过滤之后手机号数量为0");
        }
        Map<String, WeworkUser> weworkUserMap = weworkUsers.stream().filter(item -> Objects.nonNull(item.getWeworkDigitId()))
                .collect(Collectors.toMap(WeworkUser::getWeworkDigitId, Function.identity()));
        // Sizing hint only; the real row count can be smaller after filtering.
        List<TelAddFriendTaskDetail> subTaskList = Lists.newArrayListWithExpectedSize(reqDto.getTelAndRemarkDtos().size());
        groupByWeworkDigitId.forEach((weworkDigitId, tels) -> {
            WeworkUser weworkUser = weworkUserMap.get(weworkDigitId);
            // A digit id with no matching selected user contributes no rows.
            if (Objects.isNull(weworkUser)) {
                return;
            }

            if (CollectionUtils.isEmpty(tels)) {
                return;
            }
            for (String tel : tels) {
                StringBuilder uniqKey = new StringBuilder(tel);
                if (reqDto.getIsMarketingSop()) {
                    uniqKey.append(':').append(weworkUser.getNum());
                }
                // The remark is fetched with the same key getMobile2Remark built, e.g. "T:U" for
                // SOP or just "T" otherwise.
                TelAddFriendTaskDetail detail = this.buildTaskDetail(weworkUser, currentUser, tel, reqDto, tel2RemarkMap.get(uniqKey.toString()));
                subTaskList.add(detail);
            }
        });
        // SOP requests are exempt; otherwise 5001 rows throw before anything is saved.
        if (!reqDto.getIsMarketingSop() && subTaskList.size() > 5000) {
            log.info("手机号个数为:{}", subTaskList.size());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "手机号个数超过5000");
        }
        return subTaskList;

    }


    /**
     * Deals phones round-robin over the digit ids, e.g. a,b,c,d,e over X,Y gives X:[a,c,e],
     * Y:[b,d]. With fewer phones than ids the later ids get no entry. weworkDigitIds must be
     * non-empty whenever tels are, which groupByWeworkDigitId ensures by returning early on no
     * users.
     */
    private Map<String, List<String>> partition(List<String> tels, List<String> weworkDigitIds) {
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(weworkDigitIds.size());
        int size = weworkDigitIds.size();
        int j = 0;
        for (String tel : tels) {
            if (j == size) {
                j = 0;
            }
            List<String> mobiles = Optional.ofNullable(result.get(weworkDigitIds.get(j))).orElse(Lists.newArrayList());
            mobiles.add(tel);
            result.put(weworkDigitIds.get(j), mobiles);
            j++;
        }
        return result;
    }

    /**
     * Builds one detail row for a user and phone with a fresh num, the to-be-applied status,
     * not-synced flag 0, and task num, deadline, task type and add type taken from the request.
     * The task num must already be on the request.
     */
    private TelAddFriendTaskDetail buildTaskDetail(WeworkUser weworkUser, CurrentUserInfo currentUserInfo,
                                                   String tel, VipAddFriendAddReqDto reqDto, String remark) {
        TelAddFriendTaskDetail detail = new TelAddFriendTaskDetail();
        detail.setBizId(currentUserInfo.getBizId());
        detail.setCorpId(currentUserInfo.getCorpId());
        detail.setCreateBy(currentUserInfo.getId());
        detail.setCreateTime(new Date());
        detail.setNum(idGen.getNum());
        detail.setWeworkUserNum(weworkUser.getNum());
        detail.setUserDigitId(weworkUser.getWeworkDigitId());

        detail.setTel(tel);
        detail.setUpdateTime(new Date());
        detail.setUpdateBy(currentUserInfo.getId());
        detail.setTaskNum(reqDto.getTaskNum());
        detail.setFriendRemark(remark);
        detail.setStatus(TelAddFriendStatus.TOBE_APPLY.getStatus());
        detail.setIsSync(NumberUtils.INTEGER_ZERO);
        detail.setRoomDigitId(null); // 待分析
        detail.setMemberDigitId(null); // 待分析
        detail.setWeworkUserName(weworkUser.getName());
        detail.setExpireTime(reqDto.getDeadline());
        detail.setTaskType(reqDto.getTaskType());
        detail.setAddType(reqDto.getAddType());
        return detail;
    }

    /**
     * Requires at least one selected user, at least one with a non-blank digit id, and a VIP
     * authorisation record with a digit id for every such user, keyed by wework user num. The
     * first user without a record raises an error naming that user.
     */
    private void validateUserAuth(List<WeworkUser> weworkUsers, Long bizId) {
        if (CollectionUtils.isEmpty(weworkUsers)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未选择开通企微宝的用户");
        }

        // Reassigning the parameter does not change the caller's list; buildDetail separately
        // skips users with a null digit id.
        weworkUsers = weworkUsers.stream().filter(item -> StringUtils.isNotBlank(item.getWeworkDigitId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(weworkUsers)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未选择开通企微宝的合法用户");
        }
        List<String> weworkUserNum = weworkUsers.stream().map(WeworkUser::getNum).collect(Collectors.toList());
        List<VipUserDto> list = vipWeworkAuthorizeAccountMapper.batchQueryByWeworkNums(bizId, weworkUserNum);
        if (CollectionUtils.isEmpty(list)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "所选用户未开通企微宝");
        }

        // Records without a digit id are ignored, and for duplicate user nums the later record
        // wins.
        Map<String, VipUserDto> mapToWeworkUserNum = list.stream().filter(it -> StringUtils.isNotBlank(it.getWeworkDigitId()))
                .collect(Collectors.toMap(VipUserDto::getWeworkUserNum, vipUserDto1 -> vipUserDto1, (v1, v2) -> v2));
        for (WeworkUser item : weworkUsers) {
            VipUserDto vipUserDto = mapToWeworkUserNum.get(item.getNum());
            String userName = item.getName();
            if (Objects.isNull(vipUserDto)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "[" + userName + "]未开通企微宝");
            }
        }
    }

    /**
     * Creates an unsaved task with a fresh num and fields copied from the request; tag ids and
     * channel ids are joined with commas and the welcome object stored as JSON. Tasks from
     * marketing SOP are marked not visible (0), all others visible (1).
     */
    private TelAddFriendTask buildTask(VipAddFriendAddReqDto reqDto, CurrentUserInfo currentUserInfo,
            Integer totalCount) {
        TelAddFriendTask task = new TelAddFriendTask();
        task.setNum(idGen.getNum());
        task.setBizId(currentUserInfo.getBizId());
        task.setCorpId(currentUserInfo.getCorpId());
        task.setTaskName(reqDto.getTaskName());
        task.setAddType(reqDto.getAddType());
        if (CollectionUtils.isNotEmpty(reqDto.getTagIds())) {
            task.setTagIds(Joiner.on(",").join(reqDto.getTagIds()));
        }
        task.setIsDistinct(reqDto.getIsDistinct());
        task.setImportCount(totalCount);
        task.setDeadline(reqDto.getDeadline());
        task.setCreateBy(currentUserInfo.getId());
        task.setCreateTime(new Date());
        task.setUpdateTime(new Date());
        task.setUpdateBy(currentUserInfo.getId());
        task.setFileUrl(reqDto.getFileUrl());
        task.setTaskType(reqDto.getTaskType());
        // A snapshot of the request at this moment, so later changes such as add's setTaskNum are
        // not in it; saveTaskAndAddWx logs it when no details were built.
        task.setParamJson(JSON.toJSONString(reqDto));
        // Deadline is copied as is above, while expireTime is set only for a non-null deadline and
        // otherwise stays unset.
        if (Objects.nonNull(reqDto.getDeadline())) {
            task.setExpireTime(reqDto.getDeadline());
        }
        if (CollectionUtils.isNotEmpty(reqDto.getChannelIds())) {
            task.setChannelNums(Joiner.on(",").join(reqDto.getChannelIds()));
        }
        if (StringUtils.isNotEmpty(reqDto.getFriendRemark())) {
            task.setFriendRemark(reqDto.getFriendRemark());
        }
        if (reqDto.getFriendWelcome() != null) {
            String welcomeStr = JacksonUtil.obj2Str(reqDto.getFriendWelcome());
            task.setWelcomeJson(welcomeStr);
        }
        task.setIsVisible(NumberUtils.INTEGER_ONE);
        if (reqDto.getIsMarketingSop()) {
            task.setIsVisible(NumberUtils.INTEGER_ZERO);
        }
        return task;
    }
}
