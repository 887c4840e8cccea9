/*
 * Manages fission activities that belong to official accounts. It lists, creates, edits, drafts,
 * enables, disables, soft-deletes and reads them, and also serves a fan address form and a bulk
 * content conversion. Each activity row stores the whole request as JSON in content, next to
 * copied columns such as appId, name, times, cover, location and tagIds, so reads parse content
 * back into ActivityDto. Management calls go through checkApp, which ties the account to the
 * caller's bizId; build then fills the row and derives its status. add, mod and enable also run
 * timeConflictCheck, which rejects overlapping live activities on the same account. Template "002"
 * activities get a temporary QR code drawn onto the cover as a poster and uploaded to OSS, and
 * activity codes come from a Redis per-second counter held under a distributed lock.
 */
package cn.mirevo.scrm.weixin.activity.service.impl;

import cn.mirevo.scrm.weixin.activity.dto.ActiTemplateMsgDto;
import cn.mirevo.scrm.weixin.activity.dto.ActivityDto;
import cn.mirevo.scrm.weixin.activity.dto.OldActivityDto;
import cn.mirevo.scrm.weixin.activity.dto.OverlayDto;
import cn.mirevo.scrm.weixin.activity.dto.req.ActivityListReq;
import cn.mirevo.scrm.weixin.activity.dto.req.FansExtendReq;
import cn.mirevo.scrm.weixin.activity.dto.resp.ActivityListResp;
import cn.mirevo.scrm.weixin.activity.dto.resp.EventKeyDto;
import cn.mirevo.scrm.weixin.activity.dto.resp.FansExtendResp;
import cn.mirevo.scrm.weixin.activity.service.OfficialActivityService;
import cn.mirevo.scrm.weixin.activity.utils.Billboard;
import cn.mirevo.scrm.weixin.common.dto.ModifierDto;
import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.enums.activity.ActivityStatus;
import cn.mirevo.scrm.weixin.enums.activity.ActivityType;
import cn.mirevo.scrm.weixin.enums.biz.ClickEventBizType;
import cn.mirevo.scrm.weixin.message.service.TemplateMsgService;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.CreateQrcodeReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.StringIdAndNameDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialQrcodeService;
import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.entity.account.CreateQrcodeResult;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.DateUtil;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.StopWatchDto;
import com.kuaike.scrm.common.utils.AliyunOssUtils;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.common.utils.RedisDistributedLock;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.fans.entity.OfficialFansExtend;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialFansExtendMapper;
import com.kuaike.scrm.dal.official.fission.dto.ActivityQueryParam;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActi;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActiCriteria;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActiTask;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiMapper;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiResultMapper;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiTaskMapper;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;
import com.kuaike.scrm.dal.weworkTag.mapper.WeworkTagMapper;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose fields are all injected collaborators plus one config value, so it keeps no
 * per-request data; the current user, biz and corp are read from LoginUtils inside each call.
 */
@Service
public class OfficialActivityServiceImpl implements OfficialActivityService {
    private static final Logger log = LoggerFactory.getLogger(OfficialActivityServiceImpl.class);

    /**
     * Prefix of the Redis key for the per-template, per-second code counter in getActiCode; the
     * same key is both locked and used to store the count.
     */
    private static final String ACTI_LOCK = "acti_code_lock";

    @Resource
    private OfficialActiMapper officialActiMapper;

    @Autowired
    private UserInfoService userInfoService;

    @Resource
    private OfficialActiTaskMapper officialActiTaskMapper;

    @Resource
    private OfficialActiResultMapper officialActiResultMapper;

    @Autowired
    private OfficialAccountService officialAccountService;

    @Autowired
    private TemplateMsgService templateMsgService;

    @Resource
    private OfficialFansExtendMapper officialFansExtendMapper;

    @Resource
    private WeworkTagMapper weworkTagMapper;

    @Resource
    private OfficialAccountMapper officialAccountMapper;

    @Autowired
    private OfficialQrcodeService officialQrcodeService;

    @Autowired
    private WxOAuth2API wxOAuth2API;

    /**
     * Id of the third-party platform component, read from wx.component.appid and sent with the
     * component token when fansExtend exchanges an OAuth code.
     */
    @Value("${wx.component.appid}")
    private String componentAppId;
    
    @Autowired
    private ComponentTokenService componentTokenService;
    
    /**
     * Serves as a per-account mutex in add and a per-code-key mutex in getActiCode; the numeric
     * lock arguments are passed through as given.
     */
    @Autowired
    private RedisDistributedLock redisDistributedLock;

    /**
     * Holds the per-second code counters as string values that expire five seconds after each
     * write.
     */
    @Autowired
    private RedisTemplate<String, String> redisTemplate;


    /**
     * Pages the caller's biz activities that match the filters, then enriches each row. Modifier
     * users and accounts are each loaded in one batch from the ids collected over the page. Rising
     * and completion counts come back as maps keyed by activity id, so rows with no statistics
     * show 0. Every row's status is judged against the same now, and one row whose content fails
     * to parse aborts the whole call with a business error.
     */
    @Override
    public List<ActivityListResp> list(ActivityListReq params, Long operatorId) {
        log.info("query acti list with params={},operatorId={}", params, operatorId);
        Date now = new Date();
        ActivityQueryParam queryParam = ActivityQueryParam.builder().name(params.getName())
                .appId(params.getAppId())
                .template(params.getTemplate())
                .appName(params.getAppName())
                .beginTime(params.getBeginTime())
                .endTime(params.getEndTime())
                .status(params.getStatus())
                .pageDto(params.getPageDto())
                .bizId(LoginUtils.getCurrentUserBizId())
                .now(now)
                .build();
        List<OfficialActi> list = officialActiMapper.queryList(queryParam);
        // Paging info is written back into the request's own pageDto; the total comes from a
        // separate countList query on the same parameters.
        if (params.getPageDto() != null) {
            params.getPageDto().setCurPageCount(list.size());
            params.getPageDto().setCount(officialActiMapper.countList(queryParam));
        }
        // Returning early also skips the batch lookups and statistic queries, which would
        // otherwise run with empty id sets.
        if (CollectionUtils.isEmpty(list)) {
            return Lists.newArrayList();
        }

        // 填充公众号名称
        Set<Long> userIds = Sets.newHashSet();
        Set<Long> actiIds = Sets.newHashSet();
        Set<String> accountIds = Sets.newHashSet();
        for (OfficialActi acti : list) {
            userIds.add(acti.getModifierId());
            actiIds.add(acti.getId());
            accountIds.add(acti.getAppId());
        }
        Map<Long, UserInfoRespDto> userMap = Maps.newHashMap();
        Map<String, OfficialAccount> accountMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(userIds)) {
            userMap.putAll(userInfoService.queryUserInfoMap(userIds));
        }
        if (CollectionUtils.isNotEmpty(accountIds)) {
            accountMap.putAll(officialAccountService.queryByAppIds(accountIds));
        }
        // 活动列表
        List<ActivityListResp> result = Lists.newArrayList();
        // 统计数据
        Map<Long, Integer> amountMap = officialActiResultMapper.countRsing(actiIds);
        // Both statistic maps are fetched once for all ids on the page, and ids missing from them
        // fall back to 0 below.
        Map<Long, Integer> complementMap = officialActiTaskMapper.queryComplementMap(actiIds);
        for (OfficialActi acti : list) {
            ActivityListResp resp = buildOfficialActiListResp(acti, userMap);
            resp.setCompleteAmount(complementMap.getOrDefault(acti.getId(), 0));
            resp.setRisingAmount(amountMap.getOrDefault(acti.getId(), 0));
            // The stored status is only one input here; the shown status is derived from begin,
            // end, now and the stored value, so it can differ from the column.
            ActivityStatus status = ActivityStatus.getStatus(acti.getBeginTime(), acti.getEndTime(), now, acti.getStatus());
            resp.setStatus(status.getStatus());
            resp.setStatusStr(status.getDesc());
            resp.setCover(acti.getCover());
            OfficialAccount account = accountMap.get(acti.getAppId());
            // A missing account leaves appName null instead of failing the row.
            resp.setAppName(Optional.ofNullable(account).map(a -> a.getNickName()).orElse(null));
            ActivityDto dto = null;
            try {
                // Content is parsed only so autoResp can be copied into the response; any
                // exception while parsing is turned into a business error.
                dto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
                dto.setApp(new StringIdAndNameDto(acti.getAppId(), account!=null?account.getNickName():null));
            } catch (Exception e) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动内容解析异常");
            }
            resp.setAutoResp(dto.getAutoResp());
            result.add(resp);
        }
        return result;
    }

    /**
     * Creates a live activity. After validation and the account checks, it locks on the account so
     * the overlap check and the insert cannot interleave with another add for the same appId, then
     * inserts the row to get an id. For template "002" with overlays, that id goes into a QR
     * scene, the poster URL replaces the cover in both the cover column and the content JSON, and
     * the row is updated a second time. It all runs in one transaction that rolls back on any
     * exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long add(ActivityDto params, Long operatorId) {
        log.info("addOrMod official activity with params={}, operatorId={}", params, operatorId);
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getAppId()), "公众号不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getTemplate()), "活动模板不能为空");
        Preconditions.checkArgument(params.getBeginTime() != null, "beginTime is null!");
        Preconditions.checkArgument(params.getEndTime() != null, "endTime is null!");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getTagIds()),
                "tagIds is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getName()), "name is null!");
        // Only these three template codes are accepted; any other value, including one that
        // differs only in case or spacing, fails here.
        Preconditions.checkArgument(params.getTemplate().equals("001") ||
                params.getTemplate().equals("000") || params.getTemplate().equals("002"), "活动模板不正确");
        //模版消息验证
        templateMsgService.checkAndSetTemplate(params.getAppId(), null);
        checkApp(params.getAppId());

        // 添加
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        try {
            // The key is "acti:" plus appId, so adds on different accounts do not block each
            // other.
            redisDistributedLock.lock(getRedisKey(params.getAppId()), "", 10, 30L, 60L);
            // Checked while the account lock is held, with no id to exclude because the row does
            // not exist yet.
            timeConflictCheck(params.getAppId(), params.getBeginTime(), params.getEndTime(), null);
            OfficialActi acti = new OfficialActi();
            acti.setBizId(userInfo.getBizId());
            acti.setCorpId(userInfo.getCorpId());
            // This starting value is an input to build, which recomputes status from the times and
            // throws if the result is INVALID.
            acti.setStatus(ActivityStatus.INEFFECTIVE.getStatus());
            build(acti, params, operatorId, operatorId);
            // The code uses the template that build has already copied onto the row, so build must
            // run first.
            acti.setCode(getActiCode(acti.getTemplate(), new Date()));
            // The insert has to come before QR creation because createQrcode packs acti.getId()
            // into the scene string.
            officialActiMapper.insertSelective(acti);
            // 海报生成，二维码生成
            if (params.getTemplate().equals("002") && CollectionUtils.isNotEmpty(params.getOverlay())) {
                // The overlay list goes to getBillboardUrl as JSON text, and the literal string
                // "openId" is what fills the scene's openId field.
                String location = JacksonUtil.obj2Str(params.getOverlay());
                String url = createQrcode(acti, "openId");
                // Here corpId comes from the current user, while mod passes the row's own corpId.
                acti.setCover(getBillboardUrl(params.getCover(), location, url, operatorId, params.getAppId(), LoginUtils.getCurrentUserCorpId()));
                ActivityDto dto = null;
                try {
                    // Content is parsed again so the stored JSON carries the poster URL as its
                    // cover, keeping content in step with the cover column.
                    dto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
                } catch (IOException e) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动参数不正确");
                }
                dto.setCover(acti.getCover());
                acti.setContent(JacksonUtil.obj2Str(dto));
                officialActiMapper.updateByPrimaryKeySelective(acti);
            }
            return acti.getId();
        } finally {
            // The unlock sits in finally, so a failed check, insert or poster upload still frees
            // the account key.
            redisDistributedLock.unlock(getRedisKey(params.getAppId()));
        }
    }

    /**
     * Builds the per-account lock key used by add; for example, appId "wx1" gives "acti:wx1".
     */
    private String getRedisKey(String appId) {
        return "acti:" + appId;
    }

    /**
     * Edits an existing activity. Both the request's appId and the stored appId must pass
     * checkApp, so an activity cannot be moved into or out of another biz's account. The overlap
     * check leaves out the activity's own id. modDifferCheck freezes the account, name and phase
     * types of rows in EFFECT, INVALID or FORBIDDEN state. The poster is rebuilt only for template
     * "002" with overlays, and only when the row is a draft or its cover and overlay fingerprint
     * changed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void mod(ActivityDto params, Long operatorId) {
        log.info("mod official activity with params={}, operatorId={}", params, operatorId);
        // 参数校验
        Preconditions.checkArgument(params.getId() != null, "活动id不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getAppId()), "公众号不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getTemplate()), "活动模板不能为空");
        Preconditions.checkArgument(params.getBeginTime() != null, "beginTime is null!");
        Preconditions.checkArgument(params.getEndTime() != null, "endTime is null!");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getTagIds()),
                "tagIds is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getName()), "name is null!");
        Preconditions.checkArgument(params.getTemplate().equals("001") ||
                params.getTemplate().equals("000") || params.getTemplate().equals("002"), "活动模板不正确");

        // Timings of each named step are collected and logged by print at the end; a call that
        // throws before then logs no timings.
        StopWatchDto timer = new StopWatchDto("activity_mod", true, log);
        timer.start("checkAndSetTemplate");
        templateMsgService.checkAndSetTemplate(params.getAppId(), null);
        timer.stop();

        checkApp(params.getAppId());
        timer.start("selectOfficialActi");
        OfficialActi acti = officialActiMapper.getById(params.getId());
        timer.stop();
        if (acti == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不存在");
        }
        // The stored account must also belong to the caller's biz, so only the caller's own
        // activities can be edited.
        checkApp(acti.getAppId());

        // 修改的时候活动状态和公众号验证
        timeConflictCheck(params.getAppId(), params.getBeginTime(), params.getEndTime(), params.getId());
        // This must run before build, because build overwrites the row's appId, name and content
        // with the request values that this check compares against.
        modDifferCheck(acti, params);
        // These are eight-character MD5 fingerprints of cover plus overlay JSON, compared with the
        // stored cover plus the location column; build writes location from the same overlay list,
        // so the overlay parts are directly comparable.
        String urlMark = MD5Utils.MD5Encode8(params.getCover() + JacksonUtil.obj2Str(params.getOverlay()));
        String oldUrlMark = MD5Utils.MD5Encode8(acti.getCover() + acti.getLocation());
        // 海报生成
        if (params.getTemplate().equals("002") &&
            (acti.getStatus() == ActivityStatus.DRAFT.getStatus() || !urlMark.equals(oldUrlMark)) &&
            CollectionUtils.isNotEmpty(params.getOverlay())) {
            // The poster URL replaces params.cover, so build below copies it into both the cover
            // column and the content JSON.
            String location = JacksonUtil.obj2Str(params.getOverlay());
            timer.start("createQrcode");
            String url = createQrcode(acti, "openId");
            timer.stop();
            timer.start("getBillboardUrl");
            params.setCover(getBillboardUrl(params.getCover(), location, url, operatorId, params.getAppId(), acti.getCorpId()));
            timer.stop();
        }

        // The row's original creatorId is passed through; build only sets creatorId on rows
        // without an id in any case.
        build(acti, params, acti.getCreatorId(), operatorId);
        // Status is recomputed after build from the new times and the current time, passing -1
        // instead of the row's current status.
        acti.setStatus(ActivityStatus.getStatus(acti.getBeginTime(), acti.getEndTime(), new Date(), -1).getStatus());
        acti.setUpdateTime(new Date());
        timer.start("updateOfficialActi");
        officialActiMapper.updateByPrimaryKeySelective(acti);
        timer.stop();
        timer.print();
    }

    /**
     * 编辑时校验已生效、已失效或已禁用的活动不能修改公众号、名称和助力阶段
     */
    private void modDifferCheck(OfficialActi acti, ActivityDto params) {
        // Status is judged at this moment from the stored times and the stored status. Only
        // templates "001" and "000" are checked. For those in EFFECT, INVALID or FORBIDDEN state,
        // appId and name must be unchanged, and the request's phase list must have the same length
        // and the same type at each index as the stored list. Template "002" edits pass without
        // these checks.
        ActivityStatus status = ActivityStatus.getStatus(acti.getBeginTime(), acti.getEndTime(), new Date(), acti.getStatus());
        if (params.getTemplate().equals("001") ||
                params.getTemplate().equals("000")) {
            List<ActiTemplateMsgDto> paramsMsgDtoList = params.getMsgDtoList();
            if (status == ActivityStatus.EFFECT || status == ActivityStatus.INVALID || status == ActivityStatus.FORBIDDEN) {
                Preconditions.checkArgument(acti.getAppId().equals(params.getAppId()), "当前活动状态不支持修改公众号");
                Preconditions.checkArgument(acti.getName().equals(params.getName()), "当前活动状态不支持修改活动名称");

                String content = acti.getContent();
                try {
                    // Stored content is parsed to get the phase list saved by the last build,
                    // which build sorted by goal; if parsing fails, the edit is refused with a
                    // business error.
                    ActivityDto activityDto = JacksonUtil.str2Obj(content, ActivityDto.class);
                    List<ActiTemplateMsgDto> msgDtoList = activityDto.getMsgDtoList();
                    Preconditions.checkArgument(msgDtoList.size() == paramsMsgDtoList.size(),
                            "当前活动状态不支持修改阶段");
                    for (int i = 0; i < paramsMsgDtoList.size(); i++) {
                        Preconditions.checkArgument(paramsMsgDtoList.get(i).getType() == msgDtoList.get(i).getType(), "已经生效的活动助力阶段不能修改");
                    }
                } catch (IOException e) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动数据解析异常");
                }
            }
        }
    }

    /**
     * Sets FORBIDDEN after the existence and biz checks, whatever the current status.
     * timeConflictCheck ignores FORBIDDEN rows, so disabling an activity frees its time range for
     * other activities on the account.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void forbidden(Long actiId, Long operatorId) {
        log.info("forbidden official activity with id={}, operatorId={}", actiId, operatorId);
        Preconditions.checkArgument(actiId != null, "actiId is null!");
        OfficialActi acti = officialActiMapper.getById(actiId);
        // 是否存在
        if (acti == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不存在");
        }
        checkApp(acti.getAppId());
        acti.setStatus(ActivityStatus.FORBIDDEN.getStatus());
        acti.setModifierId(operatorId);
        acti.setUpdateTime(new Date());
        officialActiMapper.updateByPrimaryKeySelective(acti);
    }

    /**
     * Re-enables an activity by deriving its status from its times with INEFFECTIVE as the base
     * status. If the result is EFFECT or INEFFECTIVE, the row would count as live in overlap
     * checks, so it is first checked against the other live activities on the account, excluding
     * itself. Any other result is stored without that check.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void enable(Long actiId, Long operatorId) {
        log.info("enable official activity with id={}, operatorId={}", actiId, operatorId);
        Preconditions.checkArgument(actiId != null, "actiId is null!");
        OfficialActi acti = officialActiMapper.getById(actiId);
        // 是否存在
        if (acti == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不存在");
        }
        checkApp(acti.getAppId());
        ActivityStatus status = ActivityStatus.getStatus(acti.getBeginTime(), acti.getEndTime(), new Date(), ActivityStatus.INEFFECTIVE.getStatus());
        if (status == ActivityStatus.EFFECT || status == ActivityStatus.INEFFECTIVE) {
            timeConflictCheck(acti.getAppId(), acti.getBeginTime(), acti.getEndTime(), actiId);
        }
        // 只有可用才会是生效，在启用做更改
        acti.setStatus(status.getStatus());
        acti.setModifierId(operatorId);
        acti.setUpdateTime(new Date());
        officialActiMapper.updateByPrimaryKeySelective(acti);
    }

    /**
     * Soft delete: sets isDel to 1 and writes the row back, with no status change and no
     * transaction annotation around the single update.
     */
    @Override
    public void del(Long actiId, Long operatorId) {
        log.info("delete official activity with id={}, operatorId={}", actiId, operatorId);
        Preconditions.checkArgument(actiId != null, "actiId is null!");
        OfficialActi acti = officialActiMapper.getById(actiId);
        // 是否存在
        if (acti == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不存在");
        }
        checkApp(acti.getAppId());
        acti.setIsDel(1);
        officialActiMapper.updateByPrimaryKeySelective(acti);
    }



    /**
     * Loads the account by appId and requires its bizId to equal the current user's. A missing
     * account and a different biz both raise a business error. The account is returned so detail
     * can reuse its nickname.
     */
    private OfficialAccount checkApp(String appId) {
        OfficialAccount app = officialAccountService.queryByAppId(appId);
        if (app == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号不存在");
        }

        if (!app.getBizId().equals(LoginUtils.getCurrentUserBizId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不在操作人商户下");
        }
        return app;
    }

    /**
     * Saves a draft, either new or existing, with only appId and template required. An id in the
     * request means update: the row must exist, and its stored account must also pass checkApp.
     * New drafts get a code first. build fills the fields and still throws if the derived status
     * is INVALID, but the status is then forced to DRAFT. No overlap check, poster, lock or
     * transaction is involved.
     */
    @Override
    public long draft(ActivityDto params, Long operatorId) {
        log.info("addOrMod official activity draft with params={}, operatorId={}", params, operatorId);
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getAppId()), "公众号不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getTemplate()), "活动模板不能为空");
        Preconditions.checkArgument(params.getTemplate().equals("001") ||
                params.getTemplate().equals("000") || params.getTemplate().equals("002"), "活动模板不正确");

        // 是否存在
        StopWatchDto timer = new StopWatchDto("draft", true, log);
        timer.start("checkApp");
        checkApp(params.getAppId());
        timer.stop();
        timer.start("checkAndSetTemplate");
        templateMsgService.checkAndSetTemplate(params.getAppId(), null);
        timer.stop();
        OfficialActi acti = null;
        // 修改逻辑
        if (params.getId() != null) {
            timer.start("selectOfficialActi");
            acti = officialActiMapper.getById(params.getId());
            timer.stop();
            if (acti == null) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "草稿不存在");
            }
            checkApp(acti.getAppId());
        }
        // 添加逻辑
        if (acti == null) {
            acti = new OfficialActi();
            timer.start("getActiCode");
            acti.setCode(getActiCode(params.getTemplate(), new Date()));
            timer.stop();
        }
        build(acti, params, operatorId, operatorId);
        // Overrides the status that build derived, so drafts stay DRAFT whatever their times.
        acti.setStatus(ActivityStatus.DRAFT.getStatus());
        // The id is null only for a row built in this call, which is how create is told apart from
        // update.
        if (acti.getId() == null) {
            timer.start("insertOfficialActi");
            officialActiMapper.insertSelective(acti);
            timer.stop();
        } else {
            acti.setUpdateTime(new Date());
            timer.start("updateOfficialActi");
            officialActiMapper.updateByPrimaryKeySelective(acti);
            timer.stop();
        }
        timer.print();
        return acti.getId();
    }

    /**
     * Throws if any other EFFECT or INEFFECTIVE activity of the same account and biz overlaps the
     * remaining part of beginTime to endTime. The window starts at the later of beginTime and the
     * start of today. Example: a range from the 10th to the 20th, checked on the 12th, gives a
     * window of the 12th to the 20th. An existing activity from the 18th to the 25th conflicts,
     * because the 20th is not before the 18th and the 12th is not after the 25th; one that ended
     * on the 11th does not. The error names the first conflicting code.
     */
    private void timeConflictCheck(String appId, Date beginTime, Date endTime, Long excludeId) {
        // 已经结束的活动不做冲突检查
        Date today = DateUtil.getBeginOfDay(new Date());
        // An activity that ended before the start of today is not checked at all; endTime must be
        // non-null here.
        if (today.after(endTime)) {
            return;
        }
        // 日期重叠活动不能超过一个
        Date conditionBeginTime = (today.after(beginTime) ? today : beginTime);
        // The query narrows rows by account, biz, window and excludeId, and the stream below still
        // applies the status and overlap rules on its own.
        ActivityQueryParam queryParam = ActivityQueryParam.builder()
                .appIds(Lists.newArrayList(appId))
                .beginTime(conditionBeginTime)
                .endTime(endTime)
                .bizId(LoginUtils.getCurrentUserBizId())
                .excludeId(excludeId)
                .build();
        List<OfficialActi> actiList = officialActiMapper.queryList(queryParam);
        // Bounds are inclusive, so two activities that meet at the same instant count as
        // overlapping.
        actiList = actiList.stream()
                .filter(a -> a.getStatus() == ActivityStatus.EFFECT.getStatus() || a.getStatus() == ActivityStatus.INEFFECTIVE.getStatus())
                .filter(a -> endTime.compareTo(a.getBeginTime()) >= 0 && conditionBeginTime.compareTo(a.getEndTime()) <= 0)
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(actiList)) {
            OfficialActi acti = actiList.get(0);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "与裂变活动[" + acti.getCode() + "]时间冲突");
        }
    }

    /**
     * Returns the stored content as ActivityDto, with the app id and nickname, id, code, tag names
     * and draft flag filled in from the row. Tag names come from one batch lookup for the caller's
     * corp. A tag id with no match keeps its id and gets a null name, and tags follow the order of
     * dto.getTagIds().
     */
    @Override
    public ActivityDto detail(Long actiId, Long operatorId) {
        log.info("query official activity detail with id={},operatorId={}", actiId, operatorId);
        Preconditions.checkArgument(actiId != null, "actiId is null!");
        OfficialActi acti = officialActiMapper.getById(actiId);
        if (acti == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不存在");
        }
        OfficialAccount account = checkApp(acti.getAppId());
        ActivityDto dto = null;
        try {
            dto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
            dto.setApp(new StringIdAndNameDto(acti.getAppId(), account.getNickName()));
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动内容解析异常");
        }
        dto.setTags(Lists.newArrayList());
        dto.setId(acti.getId());
        dto.setCode(acti.getCode());
        if (CollectionUtils.isNotEmpty(dto.getTagIds())) {
            Map<String, String> tagNameMap = weworkTagMapper.queryTagIdAndName(LoginUtils.getCurrentUserCorpId(), dto.getTagIds());
            for (String tagId : dto.getTagIds()) {
                WeworkTagDto tagDto = new WeworkTagDto();
                tagDto.setId(tagId);
                tagDto.setName(tagNameMap.get(tagId));
                dto.getTags().add(tagDto);
            }
        }
        // Stored status 0 is reported as a draft (1); any other status gives 0.
        dto.setIsDraft(acti.getStatus() == 0 ? 1 : 0);
        return dto;
    }

    /**
     * 创建活动列表返回类
     */
    private ActivityListResp buildOfficialActiListResp(OfficialActi acti, Map<Long, UserInfoRespDto> userMap) {
        // Copies the plain columns. When the user map lacks the modifier id, the modifier gets an
        // empty name and nickname, so the response always has a modifier object.
        ActivityListResp resp = new ActivityListResp();
        resp.setId(acti.getId());
        resp.setName(acti.getName());
        resp.setBeginTime(acti.getBeginTime());
        resp.setEndTime(acti.getEndTime());
        resp.setTemplate(acti.getTemplate());
        resp.setUpdateTime(acti.getUpdateTime());
        UserInfoRespDto user = userMap.get(acti.getModifierId());
        ModifierDto modifier = new ModifierDto(acti.getModifierId(),"","");
        if(user!=null){
            modifier.setName(user.getUsername());
            modifier.setNickName(user.getNickname());
        }
        resp.setModifier(modifier);
        resp.setCode(acti.getCode());
        return resp;
    }

    /**
     * Copies request fields and the current user's biz and corp onto the row, sets creatorId only
     * for new rows, derives status and computes phaseCategories. Status comes from the times,
     * using the row's stored status as input, or 0 when there is none, and an INVALID result
     * throws. The phase list is sorted by goal in place on the dto. Content is written again at
     * the end so the stored JSON holds the sorted list and phaseCategories.
     */
    void build(OfficialActi acti, ActivityDto dto, Long createrId, Long modiferId) {
        // 基本信息设置
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        acti.setBizId(userInfo.getBizId());
        acti.setCorpId(userInfo.getCorpId());
        acti.setAppId(dto.getAppId());
        acti.setTemplate(dto.getTemplate());
        acti.setName(dto.getName());
        acti.setBeginTime(dto.getBeginTime());
        acti.setEndTime(dto.getEndTime());
        acti.setCover(dto.getCover());
        // location stores the overlay list as JSON, and mod compares it with the request's
        // overlays to decide whether to rebuild the poster.
        acti.setLocation(JacksonUtil.obj2Str(dto.getOverlay()));
        if (acti.getId() == null) {
            acti.setCreatorId(createrId);
        }
        acti.setModifierId(modiferId);
        acti.setContent(JacksonUtil.obj2Str(dto));
        // Tag ids are joined with a leading comma; for example, ["t1","t2"] becomes ",t1,t2".
        acti.setTagIds("," + StringUtils.join(dto.getTagIds(), ","));
        Date now = new Date();
        ActivityStatus status = ActivityStatus.getStatus(acti.getBeginTime(),
                acti.getEndTime(), now, (acti.getStatus() != null ? acti.getStatus() : 0));
        if (status.getStatus() == ActivityStatus.INVALID.getStatus()) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "不能创建已失效的活动");
        }
        acti.setStatus(status.getStatus());

        // 设置阶段
        List<ActiTemplateMsgDto> msgDtoList = dto.getMsgDtoList();
        if (CollectionUtils.isNotEmpty(msgDtoList)) {
            // Sorting by goal sets the bit order below, and it is also the order in which
            // modDifferCheck compares phases by index.
            msgDtoList.sort(Comparator.comparing(ActiTemplateMsgDto::getGoal));
            int phaseCategories = 0;
            for (int i = 0; i < msgDtoList.size(); i++) {
                ActiTemplateMsgDto msgDto = msgDtoList.get(i);
                // Bit i holds the type of the i-th phase in ascending goal order; for example,
                // types 1, 0, 1 give 1 | 0 | 4 = 5. With no phases, phaseCategories is left as the
                // dto had it.
                phaseCategories |= (msgDto.getType() << i);
            }
            dto.setPhaseCategories(phaseCategories);
        }
        // This second serialization replaces the one above, now carrying phaseCategories and the
        // sorted phase list.
        acti.setContent(JacksonUtil.obj2Str(dto));
    }

    /**
     * Serves the fan form. It exchanges the OAuth code for an openId using the component access
     * token, then returns the fan's saved name, mobile and address for the account, the task's
     * oddNo for this activity, and str5 and str6 from the activity content. The activity is found
     * by id alone, with no biz check. The task and extend lookups use the activity's appId, while
     * the OAuth exchange uses the request's appId.
     */
    @Override
    public FansExtendResp fansExtend(FansExtendReq params) {
        Preconditions.checkArgument(params.getActiId() != null, "actiId is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getCode()), "code is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getAppId()), "appId is null!");

        // 查询扩展信息
        OfficialActi acti = checkActivity(params.getActiId());
        ActivityDto dto = null;
        try {
            dto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
        } catch (IOException e1) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动内容解析异常");
        }
        // 到微信获取openId
        String componentToken = componentTokenService.getComponentAccessToken();
        SnsAccessToken token = wxOAuth2API.getComponentAccessToken(params.getAppId(), params.getCode(),componentAppId,  componentToken);
        OfficialActiTask task = officialActiTaskMapper.queryTask(acti.getId(), acti.getAppId(), token.getOpenId());
        // 表单信息
        FansExtendResp resp = new FansExtendResp();
        OfficialFansExtend extend = officialFansExtendMapper.getExtend(acti.getAppId(), token.getOpenId());
        if (extend != null) {
            resp.setName(extend.getName());
            resp.setMobile(extend.getMobile());
            resp.setProvince(extend.getProvince());
            resp.setCity(extend.getCity());
            resp.setAddress(extend.getAddress());
        }
        // With no task for this fan, oddNo is an empty string rather than null.
        resp.setOddNo(task!=null?task.getOddNo():"");
        resp.setStr5(dto.getStr5());
        resp.setStr6(dto.getStr6());
        resp.setOpenId(token.getOpenId());
        return resp;
    }

    /**
     * Upserts the fan's form by appId and openId, then updates that fan's task status through
     * updatetaskStatusWhenAddress, all in one transaction. Name, address, openId and appId are
     * required; mobile, province and city are copied even when blank or null.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addFansExtand(FansExtendReq params) {
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getName()), "name is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getAddress()), "address is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getOpenId()), "openId is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getAppId()), "appId is null!");

        // 保存粉丝扩展信息
        OfficialFansExtend extend = officialFansExtendMapper.getExtend(params.getAppId(), params.getOpenId());
        if (extend == null) {
            extend = new OfficialFansExtend();
        }
        OfficialAccount account = officialAccountMapper.getByAppId(params.getAppId());
        extend.setAppId(params.getAppId());
        extend.setOpenId(params.getOpenId());
        extend.setName(params.getName());
        extend.setMobile(params.getMobile());
        extend.setProvince(params.getProvince());
        extend.setCity(params.getCity());
        extend.setAddress(params.getAddress());
        // bizId and corpId are copied from the account only on insert; an existing record keeps
        // its own values.
        if (extend.getId() == null) {
            extend.setBizId(account.getBizId());
            extend.setCorpId(account.getCorpId());
            officialFansExtendMapper.insertSelective(extend);
        } else {
            officialFansExtendMapper.updateByPrimaryKeySelective(extend);
        }

        // 修改奖励状态
        officialActiTaskMapper.updatetaskStatusWhenAddress(params.getAppId(), params.getOpenId());
    }
    
    
    /**
     * Rewrites activity content from the OldActivityDto shape into ActivityDto with a single
     * phase. With an id it handles that one row whatever its template; otherwise it handles every
     * non-deleted template "000" or "001" row. Each converted row becomes template "001", its code
     * has "GZLB-1" replaced by "GZLB-2", its processKey is cleared, and its one phase takes the
     * old goal, notice texts, dataUrl, processKey and str3. With no transaction declared, a parse
     * failure stops the loop and leaves earlier rows updated.
     */
    @Override
    public void transferData(Long id) throws Exception {
    	log.info("transfer data start, id={}", id);
        List<OfficialActi> actiList = Lists.newArrayList();
        if(id==null) {
        	OfficialActiCriteria example = new OfficialActiCriteria();
        	example.createCriteria().andIsDelEqualTo(0)
        		.andTemplateIn(Lists.newArrayList("000","001"));
        	actiList = officialActiMapper.selectByExample(example);
        }else {
        	OfficialActi acti = officialActiMapper.getById(id);
        	if(acti!=null) {
        		actiList.add(acti);
        	}
        }
        
        if(CollectionUtils.isEmpty(actiList)) {
        	log.info("未找到活动");
        	return;
        }
        long start = System.currentTimeMillis();
        log.info("开始处理，处理数目:{}", actiList.size());
        for (OfficialActi acti : actiList) {
        	ActivityDto activityDto = new ActivityDto();
        	if(acti.getTemplate().equals("000")) {
        		// Template "000" rows get phaseCategories 1 and later a PHYSICS phase; all others
        		// get 0 and an ELECTRONIC phase, matching the one-phase bit layout of build.
        		activityDto.setPhaseCategories(1);
        	}else {
        		activityDto.setPhaseCategories(0);
        	}
        	acti.setCode(acti.getCode().replace("GZLB-1", "GZLB-2"));
        	acti.setProcessKey("");
        	acti.setTemplate("001");
			OldActivityDto oldActivityDto = JacksonUtil.str2Obj(acti.getContent(), OldActivityDto.class);
			// Rows whose old goal is 0 are skipped before any write, so the code, processKey and
			// template changes already made on the in-memory row are dropped.
			if(oldActivityDto.getGoal() == 0) {
				continue;
			}
			// Properties with matching names and types are copied from the old object; maxGoal,
			// template and code are set afterwards so they take the converted values.
			BeanUtils.copyProperties(oldActivityDto, activityDto);
			activityDto.setMaxGoal(oldActivityDto.getGoal());
			activityDto.setTemplate("001");
			activityDto.setCode(acti.getCode());
			ActiTemplateMsgDto msgDto = new ActiTemplateMsgDto();
			msgDto.setGoal(oldActivityDto.getGoal());
			msgDto.setNoticeStr1(oldActivityDto.getNoticeStr1());
			msgDto.setNoticeStr2(oldActivityDto.getNoticeStr2());
			msgDto.setNoticeStr3(oldActivityDto.getNoticeStr3());
			msgDto.setDataUrl(oldActivityDto.getDataUrl());
			msgDto.setProcessKey(oldActivityDto.getProcessKey());
			msgDto.setStr3(oldActivityDto.getStr3());
			msgDto.setType(activityDto.getPhaseCategories() == 1 ? ActivityType.PHYSICS.getValue() : ActivityType.ELECTRONIC.getValue());
			msgDto.setIsLimitedReward(0);
			activityDto.setMsgDtoList(Lists.newArrayList(msgDto));
			acti.setContent(JacksonUtil.obj2Str(activityDto));
			
			officialActiMapper.updateByPrimaryKeySelective(acti);
		}
        long end = System.currentTimeMillis();
        // Elapsed time is logged in whole seconds, truncated.
        log.info("处理完成，耗时：{}s", (end-start)/1000);
    } 
  
        
    /**
     * Loads an activity by id and throws if it is absent; unlike checkApp, it does not compare the
     * caller's biz.
     */
    private OfficialActi checkActivity(Long actiId) {
        OfficialActi acti = officialActiMapper.getById(actiId);
        if (acti == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不存在");
        }
        return acti;
    }

    /**
     * 创建活动临时二维码，返回二维码地址
     */
    private String createQrcode(OfficialActi acti, String openId) {
        // The scene string packs the fission event type, the activity id and the given openId
        // through EventKeyDto.pack, so the activity id is carried in the QR code.
        EventKeyDto dto = new EventKeyDto();
        dto.setType(ClickEventBizType.OFFICIAL_FISSION.getKey());
        dto.setId(acti.getId());
        dto.setOpenId(openId);
        String sceneStr = dto.pack();

        Date endTime = acti.getEndTime();
        long mills = (endTime.getTime() - System.currentTimeMillis());
        // The lifetime in seconds is the time left until the activity ends, truncated. An end two
        // days away gives 172800, and an end already past gives a negative value.
        int expireSeconds = (int) (mills / 1000);
        //创建临时二维码
        CreateQrcodeReqDto req = new CreateQrcodeReqDto();
        req.setAppId(acti.getAppId());
        req.setSceneStr(sceneStr);
        req.setExpireSeconds(expireSeconds);
        CreateQrcodeResult result = null;
        // A WeixinException is logged and turned into a business error, which rolls back the
        // surrounding add or mod transaction.
        try {
            result = officialQrcodeService.createTemp(req);
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("创建活动二维码失败, appId={}, openId={}", acti.getAppId(), openId, e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "创建活动二维码失败");
        }

        // The ticket of the temporary code is turned into an image URL by the QR service, and that
        // URL is what the poster overlay shows.
        String ticket = result.getTicket();
        String qrcodeUrl = officialQrcodeService.getQrcodeUrl(ticket);
        return qrcodeUrl;
    }

    /**
     * 生成海报
     */
    private String getBillboardUrl(String cover, String location, final String appQrCodeUrl, Long operatorId, String appId, String corpId) {
        // Parses the overlay JSON, puts the QR URL on "qrcode" overlays, and draws the cover and
        // overlays onto a Billboard in parallel. It then saves the result to a temporary JPEG,
        // uploads it under corpId and deletes the file. When no overlay ends up with an image URL,
        // the original cover is returned unchanged and nothing is uploaded. A parse failure is
        // printed and treated as having no overlays.
        List<OverlayDto> overlay = null;
        try {
            if (StringUtils.isNoneBlank(location)) {
                overlay = JacksonUtil.str2List(location, OverlayDto.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<OverlayDto> overlays = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(overlay)) {
            for (OverlayDto dto : overlay) {
                String type = dto.getType();
                if (StringUtils.isBlank(type)) {
                    log.warn("未知类型的海报覆盖图片, overlay={}", dto);
                    continue;
                }

                // The type match ignores case; other non-blank types are logged but still kept if
                // they already carry an imageUrl.
                if ("qrcode".equalsIgnoreCase(type)) {
                    dto.setImageUrl(appQrCodeUrl);
                } else {
                    log.warn("未知类型的海报覆盖图片, overlay={}", dto);
                }
                if (dto.getImageUrl() != null) {
                    overlays.add(dto);
                }
            }
        }
        if (CollectionUtils.isEmpty(overlays)) {
            return cover;
        }

        // One task sets the background and one task per overlay adds an image; invokeAll waits for
        // every task to finish before the file is saved.
        final Billboard billboard = new Billboard();
        List<Callable<Void>> tasks = Lists.newArrayList();
        tasks.add(new Callable<Void>() {
            @Override
            public Void call() {
                billboard.setBackground(cover);
                return null;
            }
        });
        for (final OverlayDto dto : overlays) {
            tasks.add(new Callable<Void>() {
                @Override
                public Void call() {
                    billboard.addImage(dto);
                    return null;
                }
            });
        }

        // The pool size is the number of parsed overlays plus one, enough for every task to run at
        // once; overlay is non-null here because an empty result returned earlier.
        ExecutorService exec = Executors.newFixedThreadPool(overlay != null ? overlay.size() + 1 : 5);
        try {
            exec.invokeAll(tasks);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        exec.shutdown();

        // The name combines operator id, appId and current millis, for example
        // "tmp_billboard_7_wx1_" plus the millis and ".jpg". It is a relative path, so the file is
        // written in the working directory.
        String filename = String.format("tmp_billboard_%d_%s_%d.jpg", operatorId, appId, System.currentTimeMillis());
        File file = new File(filename);
        try {
            billboard.saveTo(file);
            String url = AliyunOssUtils.uploadFile(corpId, file, filename);
            return url;
        } finally {
            // The temp file is removed whether the upload succeeded or threw; a failed delete is
            // only logged.
            if (file.exists() && !file.delete()) {
                log.warn("临时海报文件删除失败, file={}", filename);
            }
        }
    }
    
    
    /**
     * 编码格式: 模板前缀 + yyyyMMddHHmmss + 四位同秒自增编号
     */
    
    private String getActiCode(String template, Date now)  {
    	
        // The counter key combines ACTI_LOCK, template and the second-level timestamp, so each
        // template gets its own count that starts again every second. The key is locked while the
        // value is read and incremented, and it expires 5 seconds after each write. Example: the
        // third code for "001" within one second ends in 0003; a 10000th would print five digits,
        // because %04d only pads.
        String timeStr = DateUtil.getStrByDateFormate(now, "yyyyMMddHHmmss");
        String key = ACTI_LOCK + template + timeStr;
        redisDistributedLock.lock(key, "", 100, 20, 50L);
        try {
			String valueStr = redisTemplate.opsForValue().get(key);
			if (valueStr == null) {
			    valueStr = "0";
			}
			int value = Integer.parseInt(valueStr);
			value += 1;
			redisTemplate.opsForValue().set(key, String.valueOf(value), 5, TimeUnit.SECONDS);
			
			String prefix = "";
			// "001" maps to "GZLB-2", "000" to "GZLB-1", and everything else, including "002", to
			// "GZLB-F"; transferData depends on the "GZLB-1" and "GZLB-2" prefixes.
			if (template.equals("001")) {
			    prefix += "GZLB-2";
			} else if (template.equals("000")) {
			    prefix += "GZLB-1";
			} else {
			    prefix += "GZLB-F";
			}
			return prefix + timeStr + String.format("%04d", value);
        }finally {
        	// The lock is released in finally even if a Redis call fails; the stored count stays
        	// until it expires.
        	redisDistributedLock.unlock(key);
        }
    }  
}
