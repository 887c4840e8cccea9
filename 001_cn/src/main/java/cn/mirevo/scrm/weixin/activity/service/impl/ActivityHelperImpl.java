/*
 * Runs a share-to-unlock campaign for an official account: a fan who claims the task gets a
 * personal poster with a QR code, and each new fan who supports that sharer is recorded and moves
 * the sharer through goal phases. receiveTask tags the fan, builds or reuses the poster, replies
 * with text and image, then creates or refreshes the sharer's task row. attention records one
 * support per supporting fan, recounts the sharer's total under a distributed lock, finds the
 * current phase and, for template 001, sends template messages to the sharer and, on completion,
 * to every supporter. The task row carries shared state between the two paths: the poster URL, a
 * layout mark, the phase goals, the amount, the completed phase count and a reward bitmask.
 */
package cn.mirevo.scrm.weixin.activity.service.impl;

import cn.mirevo.scrm.weixin.activity.dto.ActiTemplateMsgDto;
import cn.mirevo.scrm.weixin.activity.dto.ActivityDto;
import cn.mirevo.scrm.weixin.activity.dto.OverlayDto;
import cn.mirevo.scrm.weixin.activity.dto.resp.EventKeyDto;
import cn.mirevo.scrm.weixin.activity.service.ActivityHelper;
import cn.mirevo.scrm.weixin.activity.utils.Billboard;
import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.enums.activity.ActivityStatus;
import cn.mirevo.scrm.weixin.enums.activity.ActivityTaskStatus;
import cn.mirevo.scrm.weixin.enums.activity.ActivityType;
import cn.mirevo.scrm.weixin.enums.activity.BillboardOverlayType;
import cn.mirevo.scrm.weixin.enums.biz.ClickEventBizType;
import cn.mirevo.scrm.weixin.message.service.MessageService;
import cn.mirevo.scrm.weixin.message.service.SendMessageService;
import cn.mirevo.scrm.weixin.message.service.TemplateMsgService;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.CreateQrcodeReqDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansTagService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialQrcodeService;
import cn.mirevo.scrm.weixin.officialAccount.service.TemplateService;
import cn.mirevo.scrm.weixin.sdk.api.WxMediaAPI;
import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.entity.account.CreateQrcodeResult;
import cn.mirevo.scrm.weixin.sdk.entity.media.MediaResult;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.ImageMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.TextMsg;
import cn.mirevo.scrm.weixin.sdk.entity.template.TemplateParam;
import cn.mirevo.scrm.weixin.sdk.enums.WxMediaType;
import cn.mirevo.scrm.weixin.sdk.enums.WxOAuthScope;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.template.req.SendTemplateMsgReq;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.common.component.AliyunOss;
import com.kuaike.scrm.common.utils.RedisDistributedLock;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActi;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActiResult;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActiTask;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiMapper;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiResultMapper;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiTaskMapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivityHelperImpl implements ActivityHelper {

    private static final Logger log = LoggerFactory.getLogger(ActivityHelperImpl.class);

    /** Life of the temporary QR code on a sharer's poster: 30 days. */
    private static final int QRCODE_EXPIRE_SECONDS = 2592000;

    /**
     * Stores newly generated posters; cached posters are not uploaded again.
     */
    @Autowired
    private AliyunOss aliyunOss;

    @Resource
    private OfficialActiMapper officialActiMapper;

    @Resource
    private OfficialActiTaskMapper officialActiTaskMapper;

    @Resource
    private OfficialActiResultMapper officialActiResultMapper;

    @Resource
    private OfficialAccountFansMapper fansMapper;

    @Autowired
    private TemplateMsgService templateMsgService;

    @Autowired
    private TemplateService templateService;

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private MessageService messageService;

    @Autowired
    private OfficialQrcodeService officialQrcodeService;

    @Autowired
    private OfficialTokenService officialTokenService;

    @Autowired
    private OfficialAccountFansTagService fansTagService;

    @Autowired
    private WxMediaAPI mediaApi;

    /**
     * Serialises attention handling per sharer so the support count and phase checks see one
     * update at a time.
     */
    @Autowired
    private RedisDistributedLock lock;

    /**
     * Address page used as the OAuth redirect target in the physical-reward message.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-mp}/address.html")
    private String fansExtendUrl;

    @Autowired
    private WxOAuth2API wxOAuth2API;

    /**
     * Third-party platform app id passed to the component OAuth URL builder.
     */
    @Value("${wx.component.appid}")
    private String componentAppId;

    /**
     * Checks run cheapest first: same fan, activity exists, activity in effect, content JSON
     * readable, supporter not yet recorded. Only then is a result row inserted, so a false return
     * before that point leaves nothing stored. checkActivity throws when the activity row is
     * missing, so this method throws in that case instead of returning false. The whole method is
     * one transaction, and notification failures are caught inside the senders, so a failed
     * message does not undo the recorded support.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean attention(Long actiId, String appId, String taskOpenId,
                             String attentionOpenId, Date attentionTime) {
        log.info("attention, actiId={}, appId={}, taskOpenId={}, attentionOpenId={}",
                actiId, appId, taskOpenId, attentionOpenId);
        Preconditions.checkArgument(actiId != null, "actiId is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(taskOpenId), "taskOpenId is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(attentionOpenId), "attentionOpenId is null!");

        // 同人判断
        if (taskOpenId.equals(attentionOpenId)) {
            log.info("same fans, id={}, openId={}", actiId, taskOpenId);
            return false;
        }

        // 活动有效性判断
        OfficialActi acti = checkActivity(actiId);
        if (!activityEffect(acti)) {
            log.info("activity is not effect, id={}", actiId);
            return false;
        }

        // 防止json坏数据
        ActivityDto dto;
        try {
            dto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
        } catch (IOException e) {
            log.error("Failed parse content, json={}", acti.getContent());
            return false;
        }

        // 检查是否已经加入过活动
        List<OfficialActiResult> results =
                officialActiResultMapper.queryResult(actiId, appId, null, attentionOpenId);
        if (CollectionUtils.isNotEmpty(results)) {
            log.info("Fans has already join activity, id={}, openId={}", actiId, attentionOpenId);
            return false;
        }

        // 记录参与活动信息
        addActiResult(actiId, appId, attentionOpenId, taskOpenId, attentionTime,
                acti.getBizId(), acti.getCorpId());

        // 模板002只打标签，不推送模板消息
        if (acti.getTemplate().equals("002")) {
            fansTagService.buildFansTags(appId, attentionOpenId, dto.getTagIds(), -1L);
            return true;
        }

        // Key built from a fixed prefix, the activity and the sharer's openId, so different
        // sharers do not block each other.
        String key = Joiner.on("##").join("actiAttention", acti, taskOpenId);
        try {
            lock.lock(key, 5 * 60, 60L, 100L);
            // 更新活动任务信息
            OfficialActiTask task = officialActiTaskMapper.queryTask(actiId, appId, taskOpenId);
            // updateTask recounts results (including the one just inserted) and sorts the DTO's
            // phase list by goal in place, so the index lookup below reads phases in ascending
            // goal order.
            updateTask(actiId, appId, taskOpenId, task, dto);
            ActiTemplateMsgDto templateMsgDto = null;
            List<Integer> phaseGoalList = getPhaseGoalList(task.getPhaseGoals());
            if (CollectionUtils.isEmpty(phaseGoalList)) {
                log.warn("目标人数为空，task:{}", task);
                return false;
            }
            // Picks the first phase whose goal is not yet passed. With goals 3,5 and amount 4:
            // index 0 fails (4 > 3), index 1 matches (4 <= 5). An amount above the last goal
            // matches nothing and the method returns false.
            for (int i = 0; i < phaseGoalList.size(); i++) {
                if (task.getAmount() <= phaseGoalList.get(i)) {
                    templateMsgDto = dto.getMsgDtoList().get(i);
                    templateMsgDto.setGoal(phaseGoalList.get(i));
                    break;
                }
            }
            if (templateMsgDto == null) {
                log.warn("找不到阶段内容, actiDto:{}", dto);
                return false;
            }

            Integer completedPhaseNum = task.getCompletedPhaseNum();
            // 根据活动推送消息
            Map<String, String> templateMap = getMsgTemplate(appId);
            // Other templates send no messages here but still return true after the task update.
            if (acti.getTemplate().equals("001")) {
                // Equality means this support is exactly the one that reached the phase goal;
                // amounts below the goal only notify the sharer.
                if (task.getAmount() == templateMsgDto.getGoal()) {
                    boolean isLimitedReward = templateMsgDto.getIsLimitedReward() == 1;
                    boolean hasReward = true;
                    if (isLimitedReward) {
                        //有限额奖品，判断当前完成阶段是否超过了限额
                        int count = officialActiTaskMapper.countCompletePhaseGte(acti.getId(),
                            completedPhaseNum);
                        if (count > templateMsgDto.getLimitedRewardNum()) {
                            hasReward = false;
                        }
                    }
                    // 通知任务发起人有新的助力
                    noticeWhenAttention(acti, task, acti.getAppId(), taskOpenId, attentionOpenId, templateMap.get("OPENTM405761503"), templateMsgDto);
                    // 刚好组队成功，需要推送组队成功消息
                    if (hasReward) {
                        if (templateMsgDto.getType() == ActivityType.PHYSICS.getValue()) {
                            physicsNoticeWhenComplete(acti, task, taskOpenId, templateMap.get("OPENTM411436762"), templateMsgDto);
                        } else if (templateMsgDto.getType() == ActivityType.ELECTRONIC.getValue()) {
                            electronicsNoticeWhenComplete(acti, task, taskOpenId, templateMap.get("OPENTM411436762"), templateMsgDto);
                        }
                        // 助力者
                        noticeAttentionsWhenComplement(acti, task, dto, templateMap.get("OPENTM411436762"), templateMsgDto);
                        // Sets one bit per rewarded phase: completedPhaseNum 2 sets bit 1 (value
                        // 2), so phases 1 and 2 together give 3.
                        task.setHasReward(task.getHasReward() | 1 << (completedPhaseNum - 1));
                        officialActiTaskMapper.updateByPrimaryKeySelective(task);
                    } else {
                        //无奖品提示
                        noticeWhenCompleteButNoReward(acti, task, taskOpenId, templateMap.get("OPENTM411436762"), templateMsgDto);
                    }
                } else if (task.getAmount() < templateMsgDto.getGoal()) {
                    noticeWhenAttention(acti, task, acti.getAppId(), taskOpenId, attentionOpenId, templateMap.get("OPENTM405761503"), templateMsgDto);
                }
            }
            return true;
        } finally {
            lock.unlock(key);
        }
    }

    /**
     * Parses the comma list stored on the task; empty pieces are skipped, so "3,,5" gives [3, 5].
     * A blank string or any unparsable number gives an empty list, which attention treats as a
     * failure.
     */
    private List<Integer> getPhaseGoalList(String phaseGoals) {
        if (StringUtils.isNoneBlank(phaseGoals)) {
            try {
                List<String> goalsStr = Splitter.on(",").omitEmptyStrings().splitToList(phaseGoals);
                return goalsStr.stream().map(Integer::parseInt).collect(Collectors.toList());
            } catch (Exception e) {
                log.error("get phase goals error", e);
            }
        }
        return Lists.newArrayList();
    }

    /**
     * Template 002 only gets the configured attention reply. Other templates tag the fan, build
     * the poster, send the text then the image, and only after both sends succeed is the task
     * stored or updated. Any failure before that point logs and returns without touching the task
     * row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void receiveTask(Long actiId, String appId, String openId, Integer triggerType) {
        log.info("receive task, actiId={}, appId={}, openId={}, triggerType={}",
                actiId, appId, openId, triggerType);
        Preconditions.checkArgument(actiId != null, "actiId is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(openId), "openId is null");

        // 活动有效性判断
        OfficialActi acti;
        try {
            // A missing activity is reported to the fan as expired rather than thrown.
            acti = checkActivity(actiId);
        } catch (Exception e) {
            response(appId, openId, "活动已失效");
            return;
        }
        if (!activityEffect(acti)) {
            response(appId, openId, "活动已失效");
            return;
        }

        // 防止json坏数据
        ActivityDto dto;
        try {
            dto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
        } catch (Exception e) {
            log.error("Failed parse content, json={}", acti.getContent());
            return;
        }

        if ("002".equals(acti.getTemplate())) {
            response(appId, openId, dto.getAttentionResp());
            return;
        }
        fansTagService.buildFansTags(appId, openId, dto.getTagIds(), -1L);

        OfficialActiTask task = officialActiTaskMapper.queryTask(actiId, appId, openId);
        // Passed the existing task, if any, so a still-valid stored poster is reused rather than
        // rebuilt.
        BillboardResult bResult = responseBillboard(acti, task, appId, openId);

        if (bResult == null || bResult.mediaId == null) {
            log.warn("生成粉丝活动专属二维码失败");
            return;
        }

        // 回复正文
        try {
            response(appId, openId, dto.getAutoResp());
            // 回复图片
            responseImage(appId, openId, bResult.mediaId);
        } catch (WeixinException e) {
            log.error("发送活动信息失败", e);
            return;
        }


        if (task == null) {   // 首次领取，需要在DB中记录任务,方便后续处理
            task = new OfficialActiTask();
            task.setStatus(ActivityTaskStatus.INCOMPLETE.getStatus());
            task.setActiId(actiId);
            task.setAmount(0);

            // Phase goals are stored in the order they are configured in the DTO, joined with
            // commas, and read back by getPhaseGoalList.
            task.setGoal(dto.getMaxGoal());
            List<ActiTemplateMsgDto> msgDtoList = dto.getMsgDtoList();
            List<Integer> goalList = msgDtoList.stream().map(ActiTemplateMsgDto::getGoal).collect(Collectors.toList());
            task.setPhaseGoals(Joiner.on(",").join(goalList));
            task.setBizId(acti.getBizId());
            task.setCorpId(acti.getCorpId());
            task.setAppId(appId);
            task.setOpenId(openId);
            task.setEndTime(acti.getEndTime());
            // Hash of the overlay layout plus cover; responseBillboard compares it with the
            // current value to decide whether the stored poster is out of date.
            task.setUrlMark(MD5Utils.MD5Encode8(acti.getLocation() + acti.getCover()));
            task.setBillboardUrl(bResult.url);
            officialActiTaskMapper.insertSelective(task);
        } else {
            // Changing the URL also resets the update time, which restarts the age check that
            // responseBillboard applies against the QR code lifetime.
            if (StringUtils.isBlank(task.getBillboardUrl()) || !task.getBillboardUrl().equals(bResult.url)) {
                task.setBillboardUrl(bResult.url);
                task.setUpdateTime(new Date());
                officialActiTaskMapper.updateByPrimaryKeySelective(task);
            }
        }
    }

    // 生成/获取海报
    private BillboardResult responseBillboard(OfficialActi acti, OfficialActiTask task, String appId, String openId) {
        // Activity id, openId and the current millisecond make the local file name, so concurrent
        // requests do not share a file.
        String filename = String.format("tmp_billboard_%d_%s_%d.jpg",
                acti.getId(), openId, System.currentTimeMillis());
        File file = new File(filename);

        // 之前没有海报的情况，生成并上传service
        boolean isCache = false;
        String urlMark = MD5Utils.MD5Encode8(acti.getLocation() + acti.getCover());
        // A new poster is built when there is no task, no stored URL, the layout or cover changed
        // since the URL was stored, or the poster (made at the task's update time) is older than
        // its temporary QR code. Otherwise the stored poster is reused.
        if (task == null
                || !StringUtils.isNoneBlank(task.getBillboardUrl())
                || !urlMark.equals(task.getUrlMark())
                || task.getUpdateTime() == null
                || task.getUpdateTime().getTime() <= System.currentTimeMillis() - QRCODE_EXPIRE_SECONDS * 1000L) {
            List<OverlayDto> overlay = null;
            // Template 002 posters are built from the cover alone, with no QR code or avatar.
            if (!"002".equals(acti.getTemplate())) {
                try {
                    overlay = safeGetOverlay(acti, openId);
                } catch (Exception e) {
                    log.error("获取海报覆盖物失败", e);
                    return null;
                }
            }
            file = getBillboardImage(acti.getCover(), overlay, file);
        } else {    // 先前有记录，直接下载使用
            // Only the background is set, so the stored poster is copied as it is.
            file = getBillboardImage(task.getBillboardUrl(), file);
            isCache = true;
        }

        if (file == null) {
            log.warn("海报生成失败，无法自动回复活动话术及海报。");
            return null;
        }

        BillboardResult bResult = new BillboardResult();
        try {
            // 将海报上传到公众号临时素材库，用于回复消息
            String accessToken = officialTokenService.getOfficialAccessToken(appId);
            // The returned media id is what the image reply refers to.
            MediaResult resp = mediaApi.upload(accessToken, WxMediaType.Image, file);
            bResult.mediaId = resp.getMediaId();
        } catch (WeixinException e) {
            log.error("将海报上传到公众号临时素材库失败", e);
            file.delete();
            return null;
        }

        // 新生成的海报上传到OSS，缓存的海报沿用原地址
        String billboardUrl;
        if (!isCache) {
            billboardUrl = aliyunOss.uploadFile(acti.getCorpId(), file, "");
        } else {
            billboardUrl = task.getBillboardUrl();
        }
        // The local file is temporary in both branches once it has been uploaded.
        file.delete();      // 用完后删除本地文件

        bResult.url = billboardUrl;

        return bResult;
    }


    /**
     * Loads an existing image with no overlays and saves it to the given file.
     */
    private File getBillboardImage(String bgUrl, File output) {
        return getBillboardImage(bgUrl, Collections.emptyList(), output);
    }

    /**
     * Downloads the background and every overlay in parallel, one thread each, then composes and
     * saves the result. A null output file gets a random UUID-based name. Returns null if the wait
     * is interrupted, any task returns false or null or throws, or saving fails.
     */
    private File getBillboardImage(String bgUrl, List<OverlayDto> overlay, File outputFile) {
        Billboard billboard = new Billboard();
        List<Callable<Boolean>> tasks = Lists.newArrayList();

        if (outputFile == null) {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String filename =  "tmp_billboard_" + uuid + ".jpg";
            outputFile = new File(filename);
        }

        tasks.add(() -> billboard.setBackground(bgUrl));

        int overlayCount = 0;
        if (overlay != null && overlay.size() > 0) {
            overlayCount = overlay.size();
            for (OverlayDto dto : overlay) {
                tasks.add(() -> billboard.addImage(dto));
            }
        }
        // Pool size equals the number of tasks, so all downloads can run at once; with no overlays
        // it has one thread.
        ExecutorService exec = Executors.newFixedThreadPool(overlayCount + 1);
        List<Future<Boolean>> results;
        try {
            // invokeAll waits for every task before returning, so the checks below read finished
            // futures.
            results = exec.invokeAll(tasks);
        } catch (InterruptedException e) {
            log.error("下载海报图片失败", e);
            // Restores the interrupt flag that the caught exception cleared.
            Thread.currentThread().interrupt();
            return null;
        } finally {
            // Runs whether or not invokeAll succeeds, so the pool threads are not left running.
            exec.shutdown();
        }

        try {
            if (CollectionUtils.isNotEmpty(results)) {
                for (Future<Boolean> f : results) {
                    Boolean b = f.get();
                    if (b == null || !b)
                        return null;
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            log.error("无法正常获取海报下载结果", e);
            return null;
        }

        if (!billboard.saveTo(outputFile)) {
            return null;
        }

        return outputFile;
    }

    /**
     * Resolves each overlay's image URL. Missing layout JSON gives an empty list, which means a
     * poster with no overlays. Unparsable layout JSON or a blank or unsupported type throws.
     */
    private List<OverlayDto> safeGetOverlay(OfficialActi acti, String openId) {
        List<OverlayDto> overlay = null;
        try {
            String location = acti.getLocation();
            if (StringUtils.isNoneBlank(location)) {
                overlay = JacksonUtil.str2List(location, OverlayDto.class);
            }
        } catch (IOException e) {
            log.error("解析json失败, json={}", acti.getLocation(), e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "海报覆盖物配置解析失败");
        }

        if (CollectionUtils.isEmpty(overlay)) {
            return Collections.emptyList();
        }

        List<OverlayDto> result = Lists.newArrayList();
        for (OverlayDto dto : overlay) {
            String type = dto.getType();
            if (StringUtils.isBlank(type)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                        "未知类型的海报覆盖图片:" + dto.getType());
            }

            if (BillboardOverlayType.QRCODE.getType().equalsIgnoreCase(type)) {
                // Each poster gets its own QR code tied to this activity and sharer.
                dto.setImageUrl(createQrcode(acti, openId));
            } else if (BillboardOverlayType.FANS_AVATAR.getType().equalsIgnoreCase(type)) {
                dto.setImageUrl(getFansAvatar(acti.getAppId(), openId));
                // Avatar overlays are drawn as circles.
                dto.setRound(true);
            } else {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                        "不支持的海报覆盖图片:" + dto.getType());
            }

            // Overlays whose resolved URL is null are dropped rather than failing the poster.
            if (dto.getImageUrl() != null) {
                result.add(dto);
            }
        }

        return result;
    }

    /**
     * The scene string carries the fission business type, the activity id and the sharer's openId.
     * Its 30-day lifetime matches the age limit responseBillboard uses to rebuild cached posters.
     * A Weixin failure is logged and rethrown as a BusinessException, which makes safeGetOverlay's
     * caller give up on the poster.
     */
    private String createQrcode(OfficialActi acti, String openId) {
        EventKeyDto dto = new EventKeyDto();
        dto.setType(ClickEventBizType.OFFICIAL_FISSION.getKey());
        dto.setId(acti.getId());
        dto.setOpenId(openId);
        String sceneStr = dto.pack();

        int expireSeconds = QRCODE_EXPIRE_SECONDS;      // 30天

        CreateQrcodeReqDto req = new CreateQrcodeReqDto();
        req.setAppId(acti.getAppId());
        req.setSceneStr(sceneStr);
        req.setExpireSeconds(expireSeconds);

        CreateQrcodeResult result = null;
        try {
            result = officialQrcodeService.createTemp(req);
        } catch (WeixinException e) {
            log.error("创建活动二维码失败, appId={}, openId={}", new Object[]{acti.getAppId(), openId, e});
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "创建活动二维码失败");
        }

        String ticket = result.getTicket();
        return officialQrcodeService.getQrcodeUrl(ticket);
    }

    /**
     * Throws when the fan row is missing or has no avatar, so the poster is not built without one.
     */
    private String getFansAvatar(String appId, String openId) {
        OfficialAccountFans fans = fansMapper.getFansByAppIdAndOpenId(appId, openId);
        if (fans != null && !StringUtils.isBlank(fans.getHeadImgUrl())) {
            return fans.getHeadImgUrl();
        }

        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取粉丝头像失败");
    }

    /**
     * Sends a customer text reply from the account to the fan and stores it as a system message;
     * -1 fills both id arguments.
     */
    private void response(String appId, String openId, String message) {
        TextMsg text = new TextMsg();
        text.setFromUserName(appId);
        text.setToUserName(openId);
        text.setContent(message);
        sendMessageService.send(text);
        messageService.saveMsg(text, MsgSendType.SYS_SEND_FANS, Long.valueOf(-1L), Long.valueOf(-1L));
    }

    /**
     * Same as response but for an image already uploaded as temporary media.
     */
    private void responseImage(String appId, String openId, String mediaId) {
        ImageMsg img = new ImageMsg();
        img.setFromUserName(appId);
        img.setToUserName(openId);
        img.setMediaId(mediaId);
        sendMessageService.send(img);
        messageService.saveMsg(img, MsgSendType.SYS_SEND_FANS, Long.valueOf(-1L), Long.valueOf(-1L));
    }

    /**
     * Maps the two template short codes to this account's template ids: the first is used for
     * new-support notices, the second for phase completion and no-reward notices.
     */
    private Map<String, String> getMsgTemplate(String appId) {
        return templateService.getTemplateIds(appId, Lists.newArrayList("OPENTM405761503", "OPENTM411436762"));
    }

    /**
     * Throws a BusinessException rather than returning null when the id is unknown.
     */
    private OfficialActi checkActivity(Long actiId) {
        OfficialActi acti = officialActiMapper.getById(actiId);
        if (acti == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不存在");
        }
        return acti;
    }

    /**
     * The status comes from the begin and end time, the current time and the stored status; only
     * EFFECT counts as running.
     */
    private boolean activityEffect(OfficialActi acti) {
        Date now = new Date();
        ActivityStatus status = ActivityStatus.getStatus(acti.getBeginTime(), acti.getEndTime(),
                now, acti.getStatus());
        return ActivityStatus.EFFECT.getStatus() == status.getStatus();
    }

    /**
     * One row per supporter; its count per sharer becomes the task amount in updateTask.
     */
    private void addActiResult(Long actiId, String appId,
                               String attentionOpenId, String taskOpenId,
                               Date attentionTime, Long bizId, String corpId) {
        OfficialActiResult result = new OfficialActiResult();
        result.setBizId(bizId);
        result.setCorpId(corpId);
        // The activity id is stored as a string on this entity.
        result.setActiId(actiId.toString());
        result.setAppId(appId);
        result.setAttentionOpenId(attentionOpenId);
        result.setTaskOpenId(taskOpenId);
        result.setAttentionTime(attentionTime);

        officialActiResultMapper.insertSelective(result);
    }

    /**
     * Sets the amount to the stored result count for this sharer, which already includes the
     * support added by the caller. The status moves from INCOMPLETE to COMPLETE only when the
     * count equals the lowest goal exactly, and only once. The in-place sort of the phase list
     * changes the order callers see afterwards. An empty phase list would fail on get(0).
     */
    private void updateTask(Long actiId, String appId, String openId,
                            OfficialActiTask task, ActivityDto dto) {
        int count = officialActiResultMapper.countResult(actiId, appId, openId);
        task.setAmount(count);
        List<ActiTemplateMsgDto> msgDtoList = dto.getMsgDtoList();
        msgDtoList.sort(Comparator.comparing(ActiTemplateMsgDto::getGoal));
        int lowestGoal = msgDtoList.get(0).getGoal();
        if (lowestGoal == count && task.getStatus() == ActivityTaskStatus.INCOMPLETE.getStatus()) {
            task.setStatus(ActivityTaskStatus.COMPLETE.getStatus());
        }
        task.setCompletedPhaseNum(getCompletePhases(dto, count));
        officialActiTaskMapper.updateByPrimaryKeySelective(task);
    }

    /**
     * Counts the phases whose goal the amount has reached, using the list in its current order.
     * With goals 3,5,10: amount 4 gives 1, amount 9 gives 2, amount 10 gives 3. An empty list
     * gives 0.
     */
    private int getCompletePhases(ActivityDto activityDto, Integer amount) {
        List<ActiTemplateMsgDto> msgDtoList = activityDto.getMsgDtoList();
        for (int i = 0; i < msgDtoList.size(); i++) {
            ActiTemplateMsgDto msgDto = msgDtoList.get(i);
            if (amount < msgDto.getGoal()) {
                return i;
            } else if (i == msgDtoList.size() - 1 && amount >= msgDto.getGoal()) {
                    return i + 1;
            }
        }
        return 0;
    }


    /**
     * Sends the phase-complete message for a physical reward. It links to a component OAuth page
     * with userinfo scope and the activity id as state, which redirects to the address page so the
     * sharer can enter shipping details. If URL encoding fails the redirect argument stays null.
     * Send errors are logged, not thrown, so they do not roll back attention's transaction.
     */
    private void physicsNoticeWhenComplete(OfficialActi acti, OfficialActiTask task, String taskOpenId, String templateId, ActiTemplateMsgDto templateMsgDto) {
        String url = null;
        try {
            url = URLEncoder.encode(fansExtendUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("url encode 失败, url={}", fansExtendUrl, e);
        }

        String oauthUrl = wxOAuth2API.getComponentOauthPageUrl(
                acti.getAppId(), url, WxOAuthScope.SNSAPI_USERINFO.getValue(),
                String.valueOf(acti.getId()), componentAppId);

        log.info("oauthUrl={}", oauthUrl);
        SendTemplateMsgReq templateMsg = new SendTemplateMsgReq();
        templateMsg.setAppId(acti.getAppId());
        templateMsg.setTemplateId(templateId);
        templateMsg.setToUserName(taskOpenId);
        templateMsg.setUrl(oauthUrl);
        Map<String, TemplateParam> data = Maps.newHashMap();
        templateMsg.setData(data);

        String first = String.format("恭喜你可以领取%s", templateMsgDto.getNoticeStr2());
        String keyword1 = acti.getName();
        String keyword2 = String.format("需获得%d位好友扫码支持", templateMsgDto.getGoal());
        String keyword3 = String.format("已获得%d位好友扫码支持", task.getAmount());
        // Tells the sharer which keyword to reply with to look up the tracking number.
        String remark = String.format("点击填写收件信息，随即将按照填写的收件信息寄出包裹！回复\"%s\"查询快递单号", templateMsgDto.getProcessKey());

        data.put("first", new TemplateParam(first, "#ff7982"));
        data.put("keyword1", new TemplateParam(keyword1, "#173177"));
        data.put("keyword2", new TemplateParam(keyword2, "#173177"));
        data.put("keyword3", new TemplateParam(keyword3, "#173177"));
        data.put("remark", new TemplateParam(remark, "#173177"));

        try {
            templateMsgService.send(templateMsg);
        } catch (Exception e) {
            log.error("send template msg failed, msg={}", templateMsg, e);
        }
    }

    /**
     * Sent when the phase goal is reached but the limited reward count is used up. It has no link,
     * an empty first line, and the configured notice, or an empty string, as the remark.
     */
    private void noticeWhenCompleteButNoReward(OfficialActi acti, OfficialActiTask task, String taskOpenId, String templateId, ActiTemplateMsgDto templateMsgDto) {
        SendTemplateMsgReq templateMsg = new SendTemplateMsgReq();
        templateMsg.setAppId(acti.getAppId());
        templateMsg.setTemplateId(templateId);
        templateMsg.setToUserName(taskOpenId);
        templateMsg.setUrl("");
        Map<String, TemplateParam> data = Maps.newHashMap();
        templateMsg.setData(data);

        String first = "";
        String keyword1 = acti.getName();
        String keyword2 = String.format("需获得%d位好友扫码支持", templateMsgDto.getGoal());
        String keyword3 = String.format("已获得%d位好友扫码支持", task.getAmount());
        String remark = Optional.ofNullable(templateMsgDto.getLimitedRewardNoticeStr()).orElse("");
        data.put("first", new TemplateParam(first, "#ff7982"));
        data.put("keyword1", new TemplateParam(keyword1, "#173177"));
        data.put("keyword2", new TemplateParam(keyword2, "#173177"));
        data.put("keyword3", new TemplateParam(keyword3, "#173177"));
        data.put("remark", new TemplateParam(remark, "#173177"));
        try {
            templateMsgService.send(templateMsg);
        } catch (Exception e) {
            log.error("send template msg failed, msg={}", templateMsg, e);
        }
    }

    /**
     * Phase-complete message for an electronic reward; it links straight to the configured data
     * URL and uses the optional third string as its remark.
     */
    private void electronicsNoticeWhenComplete(OfficialActi acti, OfficialActiTask task, String taskOpenId, String templateId, ActiTemplateMsgDto templateMsgDto) {
        SendTemplateMsgReq templateMsg = new SendTemplateMsgReq();
        templateMsg.setAppId(acti.getAppId());
        templateMsg.setTemplateId(templateId);
        templateMsg.setToUserName(taskOpenId);
        templateMsg.setUrl(templateMsgDto.getDataUrl());
        Map<String, TemplateParam> data = Maps.newHashMap();
        templateMsg.setData(data);

        String first = String.format("恭喜你可以领取%s",templateMsgDto.getNoticeStr2());
        String keyword1 = acti.getName();
        String keyword2 = String.format("需获得%d位好友扫码支持",templateMsgDto.getGoal());
        String keyword3 = String.format("已获得%d位好友扫码支持", task.getAmount());
        String remark = Optional.ofNullable(templateMsgDto.getStr3()).orElse("");
        data.put("first", new TemplateParam(first, "#ff7982"));
        data.put("keyword1", new TemplateParam(keyword1, "#173177"));
        data.put("keyword2", new TemplateParam(keyword2, "#173177"));
        data.put("keyword3", new TemplateParam(keyword3, "#173177"));
        data.put("remark", new TemplateParam(remark, "#173177"));

        try {
            templateMsgService.send(templateMsg);
        } catch (Exception e) {
            log.error("send template msg failed, msg={}", templateMsg, e);
        }
    }

    /**
     * Tells the sharer a new fan supported them. It returns silently when the supporter's fan row
     * is not found, so no message is sent in that case. Send errors are logged only.
     */
    private void noticeWhenAttention(OfficialActi acti, OfficialActiTask task,
                                     String appId, String taskOpenId, String attentionId, String templateId, ActiTemplateMsgDto templateMsgDto) {
        OfficialAccountFans fans = fansMapper.getFansByAppIdAndOpenId(appId, attentionId);
        if (fans == null) {
            return;
        }

        SendTemplateMsgReq templateMsg = new SendTemplateMsgReq();
        templateMsg.setAppId(acti.getAppId());
        templateMsg.setTemplateId(templateId);
        templateMsg.setToUserName(taskOpenId);
        templateMsg.setUrl("");
        Map<String, TemplateParam> data = Maps.newHashMap();
        templateMsg.setData(data);

        String keyword1 = fans.getNickname();
        // A new formatter is made per call, since SimpleDateFormat is not safe to share between
        // threads.
        String keyword2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA).format(new Date());
        // Remaining count is goal minus amount: amount 3 and goal 5 give "3 supported, 2 more
        // needed". At the goal it reads 0 needed.
        String remark = String.format("已经有%d位好友支持了你，还需要%d位好友支持即可领取资料", task.getAmount(), templateMsgDto.getGoal() - task.getAmount());

        data.put("keyword1", new TemplateParam(keyword1, "#91aaff"));
        data.put("keyword2", new TemplateParam(keyword2, "#91aaff"));
        data.put("remark", new TemplateParam(remark, "#173177"));

        try {
            templateMsgService.send(templateMsg);
        } catch (Exception e) {
            log.error("send template msg failed, msg={}", templateMsg, e);
        }
    }


    /**
     * Sends the phase-complete message to every fan recorded as supporting this sharer, including
     * the one who just completed the phase. Nicknames for all supporters and the sharer are loaded
     * in one query. One send failure is logged and the loop goes on to the next supporter.
     */
    private void noticeAttentionsWhenComplement(OfficialActi acti, OfficialActiTask task, ActivityDto dto,
                                                String templateId, ActiTemplateMsgDto templateMsgDto) {
        List<OfficialActiResult> resultList = officialActiResultMapper.queryResult(acti.getId(), acti.getAppId(), task.getOpenId(), null);
        List<String> openIds = resultList.stream().map(OfficialActiResult::getAttentionOpenId).collect(Collectors.toList());
        // The sharer is added so their nickname can be shown in every message.
        openIds.add(task.getOpenId());
        // One fan row per openId (unique app_id, open_id); a missing nickname maps to an empty string.
        Map<String, String> nickNameMap = fansMapper.selectByAppIdOpenIds(acti.getAppId(), openIds).stream().collect(Collectors.toMap(OfficialAccountFans::getOpenId, f -> StringUtils.defaultString(f.getNickname())));

        for (OfficialActiResult result : resultList) {
            SendTemplateMsgReq templateMsg = new SendTemplateMsgReq();
            templateMsg.setAppId(acti.getAppId());
            templateMsg.setTemplateId(templateId);
            templateMsg.setToUserName(result.getAttentionOpenId());
            templateMsg.setUrl("");
            Map<String, TemplateParam> data = Maps.newHashMap();
            templateMsg.setData(data);

            // A fan with no stored row gets an empty nickname rather than "null" in the text.
            String attentionNickName = nickNameMap.getOrDefault(result.getAttentionOpenId(), "");
            String taskNickName = nickNameMap.getOrDefault(task.getOpenId(), "");
            String first = String.format("@%s，在你的支持下，你的好友领取%s", attentionNickName, templateMsgDto.getNoticeStr2());
            String keyword1 = dto.getName();
            String keyword2 = String.format("你的好友%s 需获得%d位好友扫码支持", taskNickName, templateMsgDto.getGoal());
            String keyword3 = String.format("你的好友%s 已获得%d位好友扫码支持", taskNickName, task.getAmount());
            String remark = templateMsgDto.getNoticeStr3();

            data.put("first", new TemplateParam(first, "#ff7982"));
            data.put("keyword1", new TemplateParam(keyword1, "#173177"));
            data.put("keyword2", new TemplateParam(keyword2, "#173177"));
            data.put("keyword3", new TemplateParam(keyword3, "#173177"));
            data.put("remark", new TemplateParam(remark, "#ff7982"));
            try {
                templateMsgService.send(templateMsg);
            } catch (Exception e) {
                log.error("send template msg failed, msg={}", templateMsg, e);
            }
        }
    }

    /**
     * Carries the temporary media id used for the image reply and the OSS URL stored on the task.
     */
    private class BillboardResult {
        String mediaId;
        String url;
    }
}
