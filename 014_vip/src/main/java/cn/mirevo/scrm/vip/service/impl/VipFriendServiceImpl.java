/*
 * Manages phone-number add-friend tasks for the logged-in user's business and corp. It lists tasks
 * and their detail rows, re-queues details for application, previews allocations and creates or
 * extends tasks. Creation runs from add, crmAdd or oneClickAdd through buildDetail. buildDetail
 * checks the chosen wework users against authorize accounts, builds a phone-to-remark map with
 * optional dedup against bound contacts, then assigns phones to users by CRM binding first and
 * round-robin for the rest. saveTaskAndAddWx writes the task row and then the detail rows in
 * chunks of 200, inside the caller's transaction. Most public entry points read the current user
 * from LoginUtils, whose corp, biz and manageable user ids scope every query.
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
import com.kuaike.scrm.dal.telAddFriend.dto.DetailListReqDto;
import com.kuaike.scrm.dal.telAddFriend.dto.ListReqDto;
import com.kuaike.scrm.dal.telAddFriend.dto.TaskMobileDto;
import com.kuaike.scrm.dal.telAddFriend.dto.VipAddFriendDetailDto;
import com.kuaike.scrm.dal.telAddFriend.dto.VipAddFriendRecordDto;
import com.kuaike.scrm.dal.telAddFriend.entity.TelAddFriendTask;
import com.kuaike.scrm.dal.telAddFriend.entity.TelAddFriendTaskCriteria;
import com.kuaike.scrm.dal.telAddFriend.entity.TelAddFriendTaskDetail;
import com.kuaike.scrm.dal.telAddFriend.entity.TelAddFriendTaskDetailCriteria;
import com.kuaike.scrm.dal.telAddFriend.mapper.TelAddFriendTaskDetailMapper;
import com.kuaike.scrm.dal.telAddFriend.mapper.TelAddFriendTaskMapper;
import com.kuaike.scrm.dal.vip.dto.VipUserDto;
import com.kuaike.scrm.dal.vip.entity.VipFriendSendRecord;
import com.kuaike.scrm.dal.vip.mapper.VipFriendSendRecordMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAuthorizeAccountMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.dal.weworkTag.mapper.WeworkTagMapper;
import com.kuaike.scrm.telAddFriend.dto.TelAddFriendAddReqDto;
import com.kuaike.scrm.telAddFriend.service.TelAddFriendService;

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
     * Code of the app binding that add, crmAdd and oneClickAdd look up; it defaults to yingxiaobao
     * when the property is absent.
     */
    @Value("${app.yingxiaobao.code:yingxiaobao}")
    private String yingxiaobaoCode;

    /**
     * Same service type as ccCustomerNumService below; this injection is used only by
     * getMobile2Remark for the mobile dedup lookup.
     */
    @Autowired
    private CcCustomerNumService customerNumService;

    @Resource
    private VipWeworkAuthorizeAccountMapper vipWeworkAuthorizeAccountMapper;

    @Autowired
    private CcCustomerDetailService ccCustomerDetailService;

    /**
     * Used by detailList to map contact ids to customer numbers before fetching customer details.
     */
    @Autowired
    private CcCustomerNumService ccCustomerNumService;

    @Autowired
    private VipWeworkService vipWeworkService;

    @Autowired
    private TelAddFriendService telAddFriendService;

    /**
     * Lists tasks in the corp that belong to the current user's manageable users, optionally
     * narrowed to one creator. Each task row is mapped to a response whose apply and success
     * counts are parsed from the comma-joined countStr.
     */
    @Override
    public List<VipAddFriendListRespDto> taskList(VipAddFriendListReqDto reqDto) {
        log.info("vip add friend taskList:{}", reqDto);
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        StopWatchDto timer = new StopWatchDto("taskList", true, log);
        timer.start("convert");
        ListReqDto req = BeanUtil.convert(reqDto, ListReqDto.class);
        req.setCorpId(currentUser.getCorpId());
        req.setManageUserIds(userRoleCommonService.getManageUserIds());
        // Only tasks of type 1 are listed; detailList applies the same filter to detail rows.
        req.setTaskType(1);
        // createBy arrives as a user num and is resolved to the user id that the list query
        // filters on.
        if (StringUtils.isNotBlank(reqDto.getCreateBy())) {
            req.setCreateBy(userMapper.getIdByNum(reqDto.getCreateBy()));
        }
        timer.stop();

        timer.start("vipList");
        List<TelAddFriendTask> taskList = telAddFriendTaskMapper.vipList(req);
        if (CollectionUtils.isEmpty(taskList)) {
            log.info("根据req:{}未查询到记录", req);
            return Collections.emptyList();
        }

        // The total is counted only when paging is requested and only after the empty check, so an
        // empty page returns with its count left unset.
        if (Objects.nonNull(req.getPageDto())) {
            Integer count = telAddFriendTaskMapper.listCount(req);
            req.getPageDto().setCount(count);
        }

        timer.stop();

        // countStr 形如 "申请数,成功数"
        timer.start("for");
        List<VipAddFriendListRespDto> result = Lists.newArrayListWithExpectedSize(taskList.size());
        for (TelAddFriendTask task : taskList) {
            VipAddFriendListRespDto dto = new VipAddFriendListRespDto();
            dto.setCreateTime(task.getCreateTime());
            dto.setTaskNum(task.getNum());
            dto.setImportTelCount(task.getImportCount());
            dto.setCreateName(task.getCreateName());
            dto.setTaskName(task.getTaskName());
            // User names are stored comma-joined; omitEmptyStrings drops gaps, so "a,,b" gives [a,
            // b].
            dto.setWeworkUserNameList(StringUtils.isNotEmpty(task.getWeworkUserNames())
                    ? Splitter.on(",").omitEmptyStrings().splitToList(task.getWeworkUserNames()) : Lists.newArrayList());
            List<String> countStrList = Splitter.on(",").omitEmptyStrings().splitToList(task.getCountStr());
            // A countStr such as "12,5" gives apply 12 and success 5; a single value or an empty
            // string falls back to zero for both.
            if (CollectionUtils.isEmpty(countStrList) || countStrList.size() < 2) {
                dto.setApplyCount(0);
                dto.setSuccessCount(0);
            } else {
                dto.setApplyCount(Integer.valueOf(countStrList.get(0)));
                dto.setSuccessCount(Integer.valueOf(countStrList.get(1)));
            }
            result.add(dto);
        }
        timer.stop();
        timer.print();
        return result;
    }


    /**
     * Returns the detail rows of a type-1 task and enriches each row with tag names, status and
     * add-type descriptions, and a fallback remark taken from the customer center. Tag names and
     * customer details are each fetched in one batch rather than per row. An apply value of 1
     * marks the internal call from apply, which needs only detail nums, so the customer-center
     * lookups are skipped for it.
     */
    @Override
    public List<VipAddFriendDetailDto> detailList(VipAddFriendDetailReqDto reqDto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("vip add friend detailList:{}, operatorId:{}, corpId:{}", reqDto, currentUser.getId(), currentUser.getCorpId());
        DetailListReqDto req = BeanUtil.convert(reqDto, DetailListReqDto.class);
        req.setCorpId(currentUser.getCorpId());
        req.setManageUserIds(userRoleCommonService.getManageUserIds());
        req.setTaskType(1);
        // reqDto.getNum() names the task here, while queryAddDetail reads the same field as a
        // detail num.
        req.setTaskNum(reqDto.getNum());
        List<VipAddFriendDetailDto> detailList = telAddFriendTaskDetailMapper.vipDetailList(req);
        if (CollectionUtils.isEmpty(detailList)) {
            log.info("根据条件:{}未查处到记录", req);
            return Collections.emptyList();
        }
        // Collects every distinct tag id across rows for one name query, and keeps each row's own
        // list for the mapping pass below.
        Set<String> tagIds = Sets.newHashSet();
        for (VipAddFriendDetailDto detailDto : detailList) {
            if (StringUtils.isNotEmpty(detailDto.getTagIds())) {
                List<String> tags = Splitter.on(",")
                        .omitEmptyStrings()
                        .splitToList(detailDto.getTagIds());
                tagIds.addAll(tags);
                detailDto.setTagIdList(tags);
            }
        }

        if (Objects.nonNull(req.getPageDto())) {
            Integer count = telAddFriendTaskDetailMapper.detailListCount(req);
            req.getPageDto().setCount(count);
        }

        // Stays null when no row has tags; the mapping pass checks MapUtils.isNotEmpty before
        // reading it.
        Map<String, String> tagMap = null;
        if (CollectionUtils.isNotEmpty(tagIds)) {
            tagMap = weworkTagMapper.selectTagIdAndNameByCorpIdAndTagIds(currentUser.getCorpId(), tagIds);
        }

        Map<String, CustomerDetailResp> contactDetailMap = Maps.newHashMap();
        List<String> contactIds = detailList.stream().filter(detail -> StringUtils.isNotBlank(detail.getContactId()))
                .map(VipAddFriendDetailDto::getContactId)
                .collect(Collectors.toList());
        // Skipped for apply's select-all call (apply == 1), which reads only the detail nums.
        if (CollectionUtils.isNotEmpty(contactIds) && reqDto.getApply() != 1){
            Map<String, String> numMap = ccCustomerNumService.butchGetCustomerNumByContactId(currentUser.getBizId(),
                    contactIds);
            // Several contacts may map to the same customer num, and each of them gets that
            // customer's detail.
            List<CustomerDetailResp> detailRespList = ccCustomerDetailService.queryCustomerDetails(currentUser.getBizId(),
                    numMap.values());
            // Keeps the first response when two share a customer num, so toMap does not throw on
            // the duplicate key.
            Map<String, CustomerDetailResp> numDetailMap = detailRespList.stream().collect(Collectors.toMap(CustomerDetailResp::getCustomerNum, Function.identity(), (a, b) -> a));
            numMap.forEach((contactId, customerNum) -> {
                CustomerDetailResp resp = numDetailMap.get(customerNum);
                if (resp != null) {
                    contactDetailMap.put(contactId, resp);
                }
            });
        }

        for (VipAddFriendDetailDto detailDto : detailList) {
            if (CollectionUtils.isNotEmpty(detailDto.getTagIdList())) {
                List<String> tagNames = Lists.newArrayList();
                for (String tagId : detailDto.getTagIdList()) {
                    // Tag ids with no name in tagMap are left out, so tagNames can be shorter than
                    // tagIdList.
                    if (MapUtils.isNotEmpty(tagMap) && tagMap.containsKey(tagId)) {
                        tagNames.add(tagMap.get(tagId));
                    }
                }
                detailDto.setTagNames(tagNames);
            }

            // An unknown status or add-type code leaves the matching description field unset.
            TelAddFriendStatus telAddFriendStatus = TelAddFriendStatus.getTelAddFriendStatus(detailDto.getStatus());
            if (Objects.nonNull(telAddFriendStatus)) {
                detailDto.setStatusDesc(telAddFriendStatus.getDesc());
            }
            TelAddType telAddType = TelAddType.get(detailDto.getAddType());
            if (Objects.nonNull(telAddType)) {
                detailDto.setAddTypeDesc(telAddType.getDesc());
            }
            // A stored remark always wins. Only blank remarks are replaced by the customer name,
            // and a contact with no matched detail gets the name of an empty CustomerDetailResp.
            if (StringUtils.isBlank(detailDto.getRemark()) && MapUtils.isNotEmpty(contactDetailMap) && StringUtils.isNotBlank(detailDto.getContactId())) {
                detailDto.setRemark(contactDetailMap.getOrDefault(detailDto.getContactId(), new CustomerDetailResp()).getName());
            }
        }

        return detailList;
    }

    /**
     * Shows the history of one phone. From a single detail num it finds every detail row in the
     * corp with the same phone, newest first, and names each with its task. It then attaches that
     * phone's send records, grouped by detail num. A missing detail, a blank phone or a detail
     * from another corp yields an empty list.
     */
    @Override
    public List<VipAddFriendDetailDto> queryAddDetail(VipAddFriendDetailReqDto reqDto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("vip add friend queryAddDetail:{}, operatorId:{}, corpId:{}", reqDto, currentUser.getId(), currentUser.getCorpId());
        TelAddFriendTaskDetail telAddFriendTaskDetail = telAddFriendTaskDetailMapper.selectByDetailNum(reqDto.getNum());
        if (Objects.isNull(telAddFriendTaskDetail) || StringUtils.isBlank(telAddFriendTaskDetail.getTel())){
            return Collections.emptyList();
        }
        if (!Objects.equals(telAddFriendTaskDetail.getCorpId(), currentUser.getCorpId())) {
            return Collections.emptyList();
        }
        TelAddFriendTaskDetailCriteria telAddFriendTaskDetailQuery = new TelAddFriendTaskDetailCriteria();
        telAddFriendTaskDetailQuery.createCriteria()
                .andCorpIdEqualTo(currentUser.getCorpId())
                .andTelEqualTo(telAddFriendTaskDetail.getTel());
        telAddFriendTaskDetailQuery.setOrderByClause("create_time desc");
        List<TelAddFriendTaskDetail> detailList = telAddFriendTaskDetailMapper.selectByExample(telAddFriendTaskDetailQuery);
        // The looked-up detail itself matches this corp and phone filter, so taskNums has at least
        // one entry for the IN clause below.
        List<String> taskNums = detailList.stream().map(TelAddFriendTaskDetail::getTaskNum).collect(Collectors.toList());

        TelAddFriendTaskCriteria telAddFriendTaskCriteria = new TelAddFriendTaskCriteria();
        telAddFriendTaskCriteria.createCriteria()
                .andNumIn(taskNums);
        List<TelAddFriendTask> telAddFriendTasks = telAddFriendTaskMapper.selectByExample(telAddFriendTaskCriteria);
        Map<String, String> taskNameMap = telAddFriendTasks.stream().collect(Collectors.toMap(TelAddFriendTask::getNum, TelAddFriendTask::getTaskName));
        List<VipAddFriendDetailDto> result = Lists.newArrayListWithExpectedSize(detailList.size());
        for (TelAddFriendTaskDetail taskDetail: detailList){
            VipAddFriendDetailDto vipAddFriendDetailDto = new VipAddFriendDetailDto();
            vipAddFriendDetailDto.setDetailNum(taskDetail.getNum());
            vipAddFriendDetailDto.setTaskNum(taskDetail.getTaskNum());
            vipAddFriendDetailDto.setCreateTime(taskDetail.getCreateTime());
            vipAddFriendDetailDto.setTaskName(taskNameMap.get(taskDetail.getTaskNum()));
            result.add(vipAddFriendDetailDto);
        }

        // Send records are matched by bizId and phone, not by task, so records for every task of
        // this phone come back in one query.
        List<VipFriendSendRecord> recordList = vipFriendSendRecordMapper.selectByMobile(currentUser.getBizId(), telAddFriendTaskDetail.getTel());
        if (CollectionUtils.isEmpty(recordList)){
            return result;
        }
        List<String> weworkUserNums = recordList.stream().map(VipFriendSendRecord::getWeworkUserNum).collect(Collectors.toList());
        Map<String, String> weworkUserNameMap = weworkUserMapper.queryWeworkUserNameMapByNums(currentUser.getCorpId(), weworkUserNums);
        Map<String, List<VipAddFriendRecordDto>> recordMap =  new HashMap<>();
        for (VipFriendSendRecord sendRecord: recordList){
            VipAddFriendRecordDto recordDto = BeanUtil.convert(sendRecord, VipAddFriendRecordDto.class);
            recordDto.setWeworkUserName(weworkUserNameMap.get(sendRecord.getWeworkUserNum()));
            // Groups records by taskDetailNum. Records whose detail num is not in result are never
            // read, and a result row with no records gets null from recordMap.
            if (recordMap.containsKey(sendRecord.getTaskDetailNum())){
                List<VipAddFriendRecordDto> recordDtos = recordMap.get(sendRecord.getTaskDetailNum());
                recordDtos.add(recordDto);
                recordMap.put(sendRecord.getTaskDetailNum(), recordDtos);
            }else {
                recordMap.put(sendRecord.getTaskDetailNum(), Lists.newArrayList(recordDto));
            }
        }
        for (VipAddFriendDetailDto detailDto: result){
            detailDto.setRecords(recordMap.get(detailDto.getDetailNum()));
        }
        return result;
    }

    /**
     * Resets the chosen detail rows to TOBE_APPLY and clears their remark. Without select-all, the
     * client's nums are used as given. With select-all, the same filters are replayed through
     * detailList with apply set to 1 to gather the nums.
     */
    @Override
    public void apply(VipAddFriendApplyReqDto reqDto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("vip add friend apply:{}, operatorId:{}, corpId:{}", reqDto, currentUser.getId(), currentUser.getCorpId());
        List<String> nums;
        if (reqDto.getIsSelectAll() == null || reqDto.getIsSelectAll() == 0){
            nums = reqDto.getNums();
        }else {
            VipAddFriendDetailReqDto vipAddFriendDetailReqDto = BeanUtil.convert(reqDto, VipAddFriendDetailReqDto.class);
            vipAddFriendDetailReqDto.setApply(1);
            List<VipAddFriendDetailDto> vipAddFriendDetailDtos = detailList(vipAddFriendDetailReqDto);
            nums = vipAddFriendDetailDtos.stream().map(VipAddFriendDetailDto::getDetailNum).collect(Collectors.toList());
        }
        // Returns before building the IN criteria when nothing was chosen or nothing matched.
        if (CollectionUtils.isEmpty(nums)){
            log.warn("detail nums not found");
            return;
        }
        TelAddFriendTaskDetailCriteria criteria = new TelAddFriendTaskDetailCriteria();
        // bizId is part of the criteria, so nums that belong to another business are not updated.
        criteria.createCriteria()
                .andBizIdEqualTo(currentUser.getBizId())
                .andNumIn(nums);
        TelAddFriendTaskDetail telAddFriendTaskDetail = new TelAddFriendTaskDetail();
        telAddFriendTaskDetail.setUpdateTime(new Date());
        telAddFriendTaskDetail.setUpdateBy(currentUser.getId());
        telAddFriendTaskDetail.setStatus(TelAddFriendStatus.TOBE_APPLY.getStatus());
        telAddFriendTaskDetail.setRemark("");
        // The selective update writes only the fields set above. The empty remark is non-null, so
        // it is written and clears the old remark.
        telAddFriendTaskDetailMapper.updateByExampleSelective(telAddFriendTaskDetail, criteria);
    }

    /**
     * Creates a new task for the given phones. It validates the request, requires the app binding
     * to exist and be open, builds the task, then builds one detail row per allocated phone and
     * saves both. The transaction rolls back on any exception, so a failure while inserting
     * details also undoes the task insert.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(VipAddFriendAddReqDto reqDto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("add,params:{}, operatorId:{}, corpId:{}", JSON.toJSONString(reqDto), currentUser.getId(), currentUser.getCorpId());
        reqDto.validate();
        reqDto.setBizId(currentUser.getBizId());
        //查询是否开通营销宝应用
        AppBindings appBindings = appBindingsMapper.selectByBizIdAndAppCode(currentUser.getBizId(), yingxiaobaoCode);
        // A missing binding, or one whose isOpen equals YnEnum.NO, blocks creation.
        if (Objects.isNull(appBindings) || YnEnum.NO.getValue().equals(appBindings.getIsOpen())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"当前商家未开通营销宝");
        }
        // buildTask serializes reqDto into paramJson here, before taskNum is set on the dto, so
        // paramJson holds the request without the task num.
        TelAddFriendTask task = buildTask(reqDto, currentUser, null);
        // Must come before buildDetail, because buildTaskDetail copies reqDto.getTaskNum() into
        // each detail row.
        reqDto.setTaskNum(task.getNum());
        List<TelAddFriendTaskDetail> telAddFriendTaskDetails = buildDetail(reqDto, currentUser);
        // importCount counts the details actually built, not the phones submitted. For example, 10
        // phones with 3 removed by dedup or CRM filtering give 7.
        task.setImportCount(telAddFriendTaskDetails.size());
        // The new task has no id yet, so saveTaskAndAddWx inserts it.
        saveTaskAndAddWx(task, telAddFriendTaskDetails, reqDto.getBatchId());
    }

    /**
     * A blank taskNum creates a new task through add. Otherwise the phones are appended to an
     * existing task, and only the task's creator may do that. add is called on this, so it runs
     * inside this method's transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void crmAdd(VipAddFriendAddReqDto dto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        dto.setBizId(currentUser.getBizId());

        // A batch id replaces any phones in the request with the customers cached under that
        // batch.
        if (StringUtils.isNotBlank(dto.getBatchId())){
            dto.setTelAndRemarkDtos(convert2TelAndRemarkDto(dto.getBatchId()));
        }

        if (StringUtils.isBlank(dto.getTaskNum())) {
            this.add(dto);
            return;
        }
        //查询是否开通营销宝应用
        AppBindings appBindings = appBindingsMapper.selectByBizIdAndAppCode(currentUser.getBizId(), yingxiaobaoCode);
        if (Objects.isNull(appBindings) || YnEnum.NO.getValue().equals(appBindings.getIsOpen())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"当前商家未开通营销宝");
        }

        String taskNum = dto.getTaskNum();
        TelAddFriendTask task = telAddFriendTaskMapper.selectByNum(taskNum);
        if (Objects.isNull(task)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, dto.getTaskName() + "新增好友任务不存在");
        }

        // Only the creator may append. oneClickAdd looks up its task filtered by creator, so the
        // task it reuses is one the current user created.
        if (Objects.isNull(task.getCreateBy()) || !task.getCreateBy().equals(currentUser.getId())) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, dto.getTaskName() + "只能新增到自己已创建的任务重");
        }

        // The stored task name replaces whatever the request carried before validate runs.
        dto.setTaskName(task.getTaskName());
        dto.validate();

        List<TelAddFriendTaskDetail> details =  buildDetail(dto, currentUser);
        // update holds only the id and the changed fields, so the selective update leaves the
        // other task columns as they are.
        TelAddFriendTask update = new TelAddFriendTask();
        update.setId(task.getId());
        // A deadline sets both deadline and expireTime. Without one, the task keeps its old expiry
        // and the new details get the null reqDto.getDeadline() as expireTime.
        if (Objects.nonNull(dto.getDeadline())) {
            update.setExpireTime(dto.getDeadline());
            update.setDeadline(dto.getDeadline());
            update.setUpdateTime(new Date());
        }
        // Adds to the running total: a task with 30 imported phones that gets 12 new details ends
        // at 42.
        update.setImportCount(task.getImportCount() + details.size());
        // update has an id, so saveTaskAndAddWx updates the task instead of inserting it. update
        // carries no addType, so the batch-cache deletion in saveTaskAndAddWx does not run on this
        // path.
        saveTaskAndAddWx(update, details, dto.getBatchId());
    }

    /**
     * Adds a single phone for the current member. The phone is appended to that member's one-click
     * task of the chosen type, or a new task is created the first time. The type is ENHANCE_ADD
     * only when the app binding is open and the member has the vip flag, is online and is
     * authorized. A closed app or a member without the vip flag falls back to NORMAL_ADD, which is
     * handed to telAddFriendService.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void oneClickAdd(OneClickAddReqDto reqDto) {
        log.info("oneClickAdd reqDto:{}", reqDto);
        Preconditions.checkArgument(StringUtils.isNotBlank(reqDto.getMobile()), "参数不合法");
        Preconditions.checkArgument(StringUtils.isNotBlank(LoginUtils.getCurrentUser().getWeworkUserId()), "非成员无法添加");
        // Blank names become empty strings, so the TelAndRemarkDto built below never carries a
        // null name.
        if(StringUtils.isBlank(reqDto.getName())){
            reqDto.setName("");
        }
        Integer taskType;

        //查询是否开通营销宝应用
        AppBindings appBindings = appBindingsMapper.selectByBizIdAndAppCode(LoginUtils.getCurrentUserBizId(), yingxiaobaoCode);
        if (Objects.isNull(appBindings) || YnEnum.NO.getValue().equals(appBindings.getIsOpen())) {
            //普通一键添加
            taskType = AddFriendsTaskType.NORMAL_ADD.getValue();
        } else {
            //营销宝一键添加
            UserVipStatusDto userVipStatus = vipWeworkService.getUserVipStatus(LoginUtils.getCurrentUserBizId(), LoginUtils.getCurrentUser().getWeworkUserNum());

            // With the vip flag on, an offline account (status 0) or an unauthorized one
            // (oauthStatus 0) stops the request instead of falling back to a normal add. Status is
            // checked before oauthStatus.
            if (userVipStatus.getIsOpenVip() == 1) {
                if (userVipStatus.getStatus() == 0) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "账号不在线暂无法使用营销宝");
                } else if (userVipStatus.getOauthStatus() == 0) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "账号未授权暂无法使用营销宝");
                } else {
                    taskType = AddFriendsTaskType.ENHANCE_ADD.getValue();
                }
            } else {
                log.info("open yingxiaobao, but current user not open vip");
                taskType = AddFriendsTaskType.NORMAL_ADD.getValue();
            }
        }

        log.info("oneClickAdd taskType:{}", taskType);
        //只能查询 一键创建的 并且taskType与当前 类型一致的
        TelAddFriendTask queryTask = new TelAddFriendTask();
        queryTask.setBizId(LoginUtils.getCurrentUserBizId());
        queryTask.setTaskType(taskType);
        queryTask.setCreateBy(LoginUtils.getCurrentUserId());
        queryTask.setAddType(TelAddType.ONE_CLICK.getValue());
        TelAddFriendTask telAddFriendTask = telAddFriendTaskMapper.selectOne(queryTask);
        String taskNum = telAddFriendTask == null ? null : telAddFriendTask.getNum();

        if (taskType.equals(AddFriendsTaskType.ENHANCE_ADD.getValue())) {
            //营销宝一键添加
            VipAddFriendAddReqDto vipAddFriendAddReqDto = new VipAddFriendAddReqDto();
            // The task name is the one-click description followed by the member's name in
            // brackets; it is used only when a new task is created.
            vipAddFriendAddReqDto.setTaskName(TelAddType.ONE_CLICK.getDesc() + "[" + LoginUtils.getCurrentUser().getName() + "]");
            vipAddFriendAddReqDto.setTaskNum(taskNum);
            vipAddFriendAddReqDto.setTaskType(taskType);
            vipAddFriendAddReqDto.setTelAndRemarkDtos(Sets.newHashSet(new TelAndRemarkDto(reqDto.getName(), reqDto.getMobile())));
            vipAddFriendAddReqDto.setWeworkUserNums(Lists.newArrayList(LoginUtils.getCurrentUser().getWeworkUserNum()));
            vipAddFriendAddReqDto.setAddType(TelAddType.ONE_CLICK.getValue());
            // isDistinct 0 skips the bound-contact dedup in getMobile2Remark. The one listed
            // wework user receives the phone, either by CRM binding or by round-robin.
            vipAddFriendAddReqDto.setIsDistinct(0);
            vipAddFriendAddReqDto.setAllocType(0);
            log.info("oneClickAdd crmAdd vipAddFriendAddReqDto:{}",reqDto);
            // Goes through crmAdd, so a non-null taskNum appends to the existing task and a null
            // one creates it through add.
            this.crmAdd(vipAddFriendAddReqDto);
        } else {
            //普通添加
            TelAddFriendAddReqDto telAddFriendAddReqDto = new TelAddFriendAddReqDto();
            telAddFriendAddReqDto.setTaskNum(taskNum);
            telAddFriendAddReqDto.setTaskName(TelAddType.ONE_CLICK.getDesc() + "[" + LoginUtils.getCurrentUser().getName() + "]");
            telAddFriendAddReqDto.setTaskType(taskType);
            telAddFriendAddReqDto.setWeworkUserNums(Sets.newHashSet(LoginUtils.getCurrentUser().getWeworkUserNum()));
            telAddFriendAddReqDto.setAddType(TelAddType.ONE_CLICK.getValue());
            telAddFriendAddReqDto.setIsDistinct(0);
            telAddFriendAddReqDto.setTelAndRemarkDtos(Sets.newHashSet(new TelAndRemarkDto(reqDto.getName(), reqDto.getMobile())));
            // The normal path fills the same fields for telAddFriendService, with the wework user
            // nums passed as a set.
            telAddFriendService.add(telAddFriendAddReqDto);
        }

    }

    /**
     * Turns the customers cached under a batch id into phone-and-remark pairs, cutting each name
     * to its first 20 characters; a 25-character name keeps characters 1 to 20. A missing or empty
     * cache gives an empty set, which leaves the request with no phones.
     */
    private Set<TelAndRemarkDto> convert2TelAndRemarkDto(String batchId){
        List<CustomerDto> customers = cachePhoneService.getCustomer(batchId);
        if (CollectionUtils.isNotEmpty(customers)){
            Set<TelAndRemarkDto> telDtos = customers.stream().map(item -> {
                String name = item.getName();
                //截取前20个字符串
                if (StringUtils.isNotBlank(name) && name.length() > 20) {
                    name = name.substring(0, 20);
                }
                TelAndRemarkDto telAndRemarkDto = new TelAndRemarkDto();
                telAndRemarkDto.setRemark(name);
                telAndRemarkDto.setTel(item.getPhone());
                return telAndRemarkDto;
            }).collect(Collectors.toSet());
            return telDtos;
        }
        return Collections.emptySet();
    }

    /**
     * Previews how the request's phones would be split among the chosen wework users, without
     * saving anything. It forces the EXCEL add type so crmBindAlloc consults CRM bindings. It
     * passes enableNull true, so an empty phone map returns an empty list instead of throwing.
     * Entries come out sorted by digit id, each with the user's name, avatar and phones with
     * remarks.
     */
    @Override
    public List<VipAllocDto> queryAlloc(VipAddFriendAddReqDto reqDto) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        reqDto.setAddType(TelAddType.EXCEL.getValue());
        reqDto.setBizId(currentUser.getBizId());
        reqDto.validateForAlloc();

        List<WeworkUser> weworkUsers = weworkUserMapper.queryWeworkUsersByDigitId(currentUser.getCorpId(),
                reqDto.getWeworkUserNums());

        // Users without a digit id cannot be keys in the allocation, so they are dropped before
        // grouping and before weworkUserMap is built.
        weworkUsers = weworkUsers.stream()
                .filter(item -> StringUtils.isNotBlank(item.getWeworkDigitId()))
                .collect(Collectors.toList());
        Map<String, String> tel2RemarkMap = getMobile2Remark(reqDto, currentUser, true);
        if (MapUtils.isEmpty(tel2RemarkMap)) {
            return Lists.newArrayList();
        }
        Map<String, List<String>> groupByWeworkDigitId = groupByWeworkDigitId(reqDto, Lists.newArrayList(tel2RemarkMap.keySet()),
                weworkUsers);

        if (MapUtils.isEmpty(groupByWeworkDigitId)) {
            return Lists.newArrayList();
        }
        // Sorting gives a stable output order, since the grouping map is a HashMap.
        List<String> weworkDigitIds = groupByWeworkDigitId.keySet().stream()
                .sorted()
                .collect(Collectors.toList());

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
            if (CollectionUtils.isEmpty(tels)) {
                continue;
            }
            List<TelAndRemarkDto> telAndRemarkDtoList = tels.stream()
                    .map(item -> {
                        TelAndRemarkDto dto = new TelAndRemarkDto();
                        dto.setTel(item);
                        dto.setRemark(tel2RemarkMap.get(item));
                        return dto;
                    })
                    .collect(Collectors.toList());
            vipAllocDto.setUsers(telAndRemarkDtoList);
            allocInfoList.add(vipAllocDto);
        }

        return allocInfoList;
    }

    /**
     * Collects the biz ids that have enhance-type details still in TOBE_APPLY, using an expiry
     * cutoff of now and a page of 200 from offset 0. It then reads the matching details for each
     * biz id by reusing the same parameter object with bizId set.
     */
    @Override
    public void startTask() {
        TaskMobileDto taskMobileDto = new TaskMobileDto();
        //增强版
        taskMobileDto.setTaskType(AddFriendsTaskType.ENHANCE_ADD.getValue());
        taskMobileDto.setStatus(TelAddFriendStatus.TOBE_APPLY.getStatus());
        taskMobileDto.setOffset(0);
        taskMobileDto.setPageSize(200);
        taskMobileDto.setExpireDate(new Date());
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
     * 返回过滤重复之后的手机号和备注之间的映射关系
     */
    private Map<String, String> getMobile2Remark(VipAddFriendAddReqDto reqDto, CurrentUserInfo currentUser, boolean enableNull) {
        Set<TelAndRemarkDto> telAndRemarkDtos = reqDto.getTelAndRemarkDtos();

        // A later entry overwrites an earlier one for the same phone. Because the source is a set,
        // which remark survives for a repeated phone is not predictable. Blank remarks become
        // empty strings.
        Map<String, String> tel2RemarkMap = telAndRemarkDtos.stream().collect(HashMap::new, (m, v) -> {
            String s = m.put(v.getTel(), StringUtils.isBlank(v.getRemark()) ? "" : v.getRemark());
        }, HashMap::putAll);

        // Dedup runs only when isDistinct is exactly 1; null or any other value keeps every phone.
        if (NumberUtils.INTEGER_ONE.equals(reqDto.getIsDistinct())) {
            // 去重处理
            List<String> tels = telAndRemarkDtos.stream()
                    .map(TelAndRemarkDto::getTel)
                    .collect(Collectors.toList());

            List<String> filteredTels = Lists.newArrayList();
            // Phones go to the customer center in chunks of 200, so 450 phones make three calls of
            // 200, 200 and 50.
            Lists.partition(tels, 200)
                    .forEach(partitionTels -> {
                        Map<String, String> telMapCustomerNums = customerNumService.batchGetContactCustomerNumByMobile(
                                currentUser.getBizId(), partitionTels);
                        if (MapUtils.isEmpty(telMapCustomerNums)) {
                            return;
                        }
                        // The map's keys are what is sent as customer numbers. For each one
                        // reported as bound, its value is collected as a phone to drop.
                        List<String> customerNums = telMapCustomerNums.keySet().stream()
                                .filter(Objects::nonNull)
                                .collect(Collectors.toList());

                        Set<String> boundedCustomers = weworkContactMapper.selectCustomerNumHasBinded(currentUser.getCorpId(),
                                null,
                                customerNums);
                        if (CollectionUtils.isNotEmpty(boundedCustomers)) {
                            List<String> boundedMobiles = boundedCustomers.stream()
                                    .map(telMapCustomerNums::get)
                                    .collect(Collectors.toList());
                            filteredTels.addAll(boundedMobiles);
                        }
                    });
            log.info("corpId:{},过滤掉的手机号:{}", currentUser.getCorpId(), filteredTels);
            for (String tel : filteredTels) {
                tel2RemarkMap.remove(tel);
            }
        }
        // enableNull lets queryAlloc receive an empty map. buildDetail passes false, so an empty
        // result throws here.
        if (MapUtils.isEmpty(tel2RemarkMap) && !enableNull) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "去重过滤之后手机号数量为0");
        }
        return tel2RemarkMap;
    }


    /**
     * Combines the CRM-bound phones with a round-robin split of the remaining phones, keyed by
     * wework digit id. An empty user list returns an empty map before partition runs, so partition
     * always gets at least one id.
     */
    private Map<String, List<String>> groupByWeworkDigitId(VipAddFriendAddReqDto reqDto, List<String> totalTels,
                                                           List<WeworkUser> weworkUsers) {
        List<String> toAllocPhone = Lists.newArrayList();
        if (CollectionUtils.isEmpty(weworkUsers)) {
            log.info("过滤后的用户为空：{}", JSON.toJSONString(reqDto.getWeworkUserNums()));
            return Maps.newHashMap();
        }

        // crmBindAlloc fills toAllocPhone with the phones left for round-robin, and returns the
        // phones already bound to one of these users.
        Map<String, List<String>> leadsGroupByUserDigitId = crmBindAlloc(totalTels, weworkUsers, reqDto, toAllocPhone);

        List<String> weworkDigitIds = weworkUsers.stream()
                .map(WeworkUser::getWeworkDigitId)
                .collect(Collectors.toList());

        Map<String, List<String>> partitioned = partition(toAllocPhone, weworkDigitIds);

        // Bound phones are appended after the round-robin phones of the same user; round-robin
        // {d1:[p2]} plus bound {d1:[p1]} gives d1:[p2, p1].
        leadsGroupByUserDigitId.forEach((digitId, tels) -> {
            if (CollectionUtils.isEmpty(tels)) {
                return;
            }
            List<String> partitionedTels = partitioned.get(digitId);
            if (CollectionUtils.isEmpty(partitionedTels)) {
                partitioned.put(digitId, tels);
            } else {
                partitionedTels.addAll(tels);
                partitioned.put(digitId, partitionedTels);
            }
        });
        return partitioned;
    }

    /**
     * Persists a task and its details. An empty detail list returns before anything is written, so
     * no task row is created or updated. A task without an id is inserted; otherwise it is updated
     * selectively. Details are inserted in chunks of 200, and any failure becomes a
     * BusinessException, so the callers' transactions also roll back the task write. For LEADS
     * tasks with a batch id, the cached batch is deleted last, only after every insert has
     * succeeded.
     */
    private void saveTaskAndAddWx(TelAddFriendTask task, List<TelAddFriendTaskDetail> detailList, String butchNum) {
        if (CollectionUtils.isEmpty(detailList)) {
            log.warn("当前任务解析的 详情信息未空 taskParam:{}", task.getParamJson());
            return;
        }

        if (Objects.isNull(task.getId())) {
            telAddFriendTaskMapper.insertSelective(task);
        } else {
            telAddFriendTaskMapper.updateByPrimaryKeySelective(task);
        }

        try {
            List<List<TelAddFriendTaskDetail>> partition = Lists.partition(detailList, 200);
            partition.forEach(partitionSubTasks -> telAddFriendTaskDetailMapper.batchInsert(partitionSubTasks));
        } catch (Exception ex) {
            log.error("保存子任务失败，异常信息:", ex);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "创建手机号加好友任务失败,请稍后重试");
        }

        if (StringUtils.isNotBlank(butchNum)
                && Objects.nonNull(task.getAddType())
                && TelAddType.LEADS.getValue() == task.getAddType()) {
            cachePhoneService.deleteCustomerCache(butchNum);
        }
    }

    /**
     * 尝试通过crm系统分配
     *
     * @return key:user_dist_id,value:clue_mobile_list
     */
    private Map<String, List<String>> crmBindAlloc(List<String> tels, List<WeworkUser> weworkUsers, VipAddFriendAddReqDto dto, List<String> toAllocTels) {
        // LEADS requests skip the CRM lookup, and every phone, sorted, goes to round-robin.
        if (dto.getAddType().equals(TelAddType.LEADS.getValue())) {
            toAllocTels.addAll(tels.stream().sorted().collect(Collectors.toList()));
            return Maps.newHashMap();
        }
        CrmLeadsInfoReq req = new CrmLeadsInfoReq();
        req.setBizId(dto.getBizId());
        req.setMobiles(tels);
        List<CrmLeadsInfoResp> crmLeadsInfoResps = Lists.newArrayList();
        // A CRM failure is only logged. crmLeadsInfoResps then stays empty, and the code below
        // treats it as having no bindings.
        try {
            crmLeadsInfoResps = crmLeadsService.queryBindInfoByMobile(req);
            log.info("crm leads info req: {}; resp:{}", JSON.toJSONString(req),
                    JSON.toJSONString(crmLeadsInfoResps));
        } catch (Exception e) {
            log.info("查询crm 系统异常：{}", JSON.toJSONString(req), e);
        }
        if (CollectionUtils.isEmpty(crmLeadsInfoResps)) {
            toAllocTels.addAll(tels.stream().sorted().collect(Collectors.toList()));
            return Maps.newHashMap();
        }
        // Groups CRM mobiles by binding user id: [(p1, 7), (p2, 9)] gives {7:[p1], 9:[p2]}.
        Map<Long, List<String>> groupByBindUser = crmLeadsInfoResps.stream().
                collect(Collectors.groupingBy(CrmLeadsInfoResp::getBindingUserId,
                        Collectors.mapping(CrmLeadsInfoResp::getMobile, Collectors.toList())));
        List<Long> userIdList = weworkUsers.stream()
                .map(WeworkUser::getUserId)
                .collect(Collectors.toList());

        List<Long> bindingUserIds = Lists.newArrayList(groupByBindUser.keySet());
        List<String> bindedTels =
                groupByBindUser.values()
                        .stream()
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList());
        // 移除在crm中已有绑定人员的手机号
        tels.removeAll(bindedTels);

        // bindingUserIds now holds only binding users outside the chosen wework users, and their
        // phones are already out of tels. With RANDOM_ADD those phones go back into tels for
        // round-robin. With any other filteredLeads value they are only logged. With filteredLeads
        // null they are neither returned nor allocated.
        bindingUserIds.removeAll(userIdList);
        List<String> notAllocTels = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(bindingUserIds) && Objects.nonNull(dto.getFilteredLeads())) {
            for (Long bindingUserId : bindingUserIds) {
                List<String> mobileList = groupByBindUser.get(bindingUserId);
                if (dto.getFilteredLeads().equals(FilteredLeadsEnum.RANDOM_ADD.getValue())) {
                    tels.addAll(mobileList);
                } else {
                    notAllocTels.addAll(mobileList);
                }
            }
        }
        // 过滤掉的手机号
        log.info("通过crm 过滤掉的手机号为：{}", JSON.toJSONString(notAllocTels));


        // Chosen users keep their bound phones, keyed by digit id. For tels [p1, p2, p3] with p1
        // bound to chosen user 7 (digit d7), p2 bound to unchosen user 9, and RANDOM_ADD: tels
        // becomes [p3, p2], sorted to [p2, p3] for round-robin, and the map is {d7:[p1]}.
        Map<String, List<String>> toAllocTelsMap = Maps.newHashMap();
        weworkUsers.forEach(item -> {
            List<String> mobileList = groupByBindUser.get(item.getUserId());
            if (CollectionUtils.isNotEmpty(mobileList)) {
                toAllocTelsMap.put(item.getWeworkDigitId(), mobileList);
            }
        });

        // Sorting before round-robin makes the split depend only on the phone values, not on set
        // or map iteration order.
        tels = tels.stream().sorted().collect(Collectors.toList());
        toAllocTels.addAll(tels);
        return toAllocTelsMap;
    }


    /**
     * Builds one TOBE_APPLY detail row per allocated phone. It validates the wework users first,
     * then gets the phone map with enableNull false so an empty result throws, allocates phones by
     * digit id, and pairs each phone with its user and remark. Phones grouped under a digit id
     * missing from weworkUserMap produce no row. More than 5000 rows throws, checked after all
     * rows are built: 5000 passes and 5001 fails.
     */
    private List<TelAddFriendTaskDetail> buildDetail(VipAddFriendAddReqDto reqDto, CurrentUserInfo currentUser) {
        List<WeworkUser> weworkUsers =
                weworkUserMapper.queryWeworkUsersByDigitId(currentUser.getCorpId(), reqDto.getWeworkUserNums());
        validateUserAuth(weworkUsers, currentUser.getBizId());

        Map<String, String> tel2RemarkMap = getMobile2Remark(reqDto, currentUser, false);
        //到此相当于已经去重，后面不再需要
        Map<String, List<String>> groupByWeworkDigitId =
                groupByWeworkDigitId(reqDto, Lists.newArrayList(tel2RemarkMap.keySet()),
                        weworkUsers);
        // Reached when no phones are left after CRM filtering and grouping.
        if (MapUtils.isEmpty(groupByWeworkDigitId)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "去重过滤之后手机号数量为0");
        }
        Map<String, WeworkUser> weworkUserMap = weworkUsers.stream()
                .filter(item -> Objects.nonNull(item.getWeworkDigitId()))
                .collect(Collectors.toMap(WeworkUser::getWeworkDigitId, Function.identity()));
        List<TelAddFriendTaskDetail> subTaskList =
                Lists.newArrayListWithExpectedSize(reqDto.getTelAndRemarkDtos().size());
        groupByWeworkDigitId.forEach((weworkDigitId, tels) -> {
            WeworkUser weworkUser = weworkUserMap.get(weworkDigitId);
            if (Objects.isNull(weworkUser)) {
                return;
            }
            if (CollectionUtils.isEmpty(tels)) {
                return;
            }
            for (String tel : tels) {
                TelAddFriendTaskDetail detail = buildTaskDetail(weworkUser, currentUser, tel, reqDto, tel2RemarkMap.get(tel),
                        null, null);
                subTaskList.add(detail);
            }
        });
        if (subTaskList.size() > 5000) {
            log.info("手机号个数为:{}", subTaskList.size());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "手机号个数超过5000");
        }
        return subTaskList;
    }


    /**
     * 将手机号轮流平均分给每个人员id
     */
    private Map<String, List<String>> partition(List<String> tels, List<String> weworkDigitIds) {
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(weworkDigitIds.size());

        // Needs at least one id whenever tels is not empty, since weworkDigitIds.get(0) is read
        // for the first phone.
        int size = weworkDigitIds.size();

        int i = 0;
        int j = 0;
        // i walks the phones and j cycles the ids: phones [a, b, c, d, e] over ids [u1, u2] give
        // u1:[a, c, e] and u2:[b, d]. An id that gets no phone, as when there are fewer phones
        // than ids, has no key.
        while (i < tels.size()) {
            if (j == size) {
                j = 0;
            }
            List<String> mobiles = Optional.ofNullable(result.get(weworkDigitIds.get(j)))
                    .orElse(Lists.newArrayList());
            mobiles.add(tels.get(i));
            result.put(weworkDigitIds.get(j), mobiles);

            i++;
            j++;
        }
        return result;
    }

    /**
     * Builds one detail row in TOBE_APPLY status with isSync 0 and a fresh num from idGen. Task
     * num, deadline (as expireTime), task type and add type are copied from the request, so
     * reqDto.getTaskNum() must be set before this is called. buildDetail passes null for both the
     * room and member digit ids.
     */
    private TelAddFriendTaskDetail buildTaskDetail(WeworkUser weworkUser, CurrentUserInfo currentUserInfo,
                                                   String tel, VipAddFriendAddReqDto reqDto, String remark,
                                                   String roomDigitId, String memberDigitId) {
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
        detail.setRoomDigitId(roomDigitId);
        detail.setMemberDigitId(memberDigitId);
        detail.setWeworkUserName(weworkUser.getName());
        detail.setExpireTime(reqDto.getDeadline());
        detail.setTaskType(reqDto.getTaskType());
        detail.setAddType(reqDto.getAddType());
        return detail;
    }

    /**
     * Throws unless every chosen wework user that has a digit id has an authorize account for the
     * biz. Users without a digit id are left out of the check, and authorize accounts without a
     * digit id do not count. When two accounts share a user num, the later one is kept. The filter
     * only rebinds the local variable, so the caller's list is unchanged.
     */
    private void validateUserAuth(List<WeworkUser> weworkUsers, Long bizId) {
        if (CollectionUtils.isEmpty(weworkUsers)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未选择开通企微宝的用户");
        }
        weworkUsers = weworkUsers.stream()
                .filter(item -> StringUtils.isNotBlank(item.getWeworkDigitId()))
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(weworkUsers)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未选择开通企微宝的合法用户");
        }

        List<String> weworkUserNum = weworkUsers.stream()
                .map(WeworkUser::getNum)
                .collect(Collectors.toList());
        List<VipUserDto> list = vipWeworkAuthorizeAccountMapper.batchQueryByWeworkNums(bizId, weworkUserNum);
        if (CollectionUtils.isEmpty(list)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "所选用户未开通企微宝");
        }
        Map<String, VipUserDto> mapToWeworkUserNum = list.stream()
                .filter(it -> StringUtils.isNotBlank(it.getWeworkDigitId()))
                .collect(Collectors.toMap(VipUserDto::getWeworkUserNum, vipUserDto -> vipUserDto, (v1, v2) -> v2));


        for (WeworkUser item : weworkUsers) {
            VipUserDto vipUserDto = mapToWeworkUserNum.get(item.getNum());
            String userName = item.getName();
            if (Objects.isNull(vipUserDto)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "[" + userName + "]未开通企微宝");
            }
        }
    }

    /**
     * Builds a new task row with a fresh num from idGen and fields copied from the request. add
     * passes null for totalCount and sets importCount after the details are built. Tag and channel
     * ids are stored comma-joined, so [3, 5] becomes "3,5". paramJson holds the whole request as
     * JSON, and the welcome content is serialized separately into welcomeJson. expireTime is set
     * only when a deadline is given.
     */
    private TelAddFriendTask buildTask(VipAddFriendAddReqDto reqDto, CurrentUserInfo currentUserInfo, Integer totalCount) {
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
        task.setParamJson(JSON.toJSONString(reqDto));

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
        return task;
    }
}
