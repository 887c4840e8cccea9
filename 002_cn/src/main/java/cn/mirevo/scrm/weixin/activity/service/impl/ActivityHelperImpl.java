/*
 * Runs a poster-based referral activity for a WeChat official account. receiveTask answers a fan
 * who asks to join: it builds a personal poster, replies with text and the poster image, and
 * creates or refreshes the fan's task row. attention runs when another fan arrives through a
 * sharer's poster: it records the help, recounts the sharer's progress and, for template "001",
 * sends progress, completion and reward template messages. Posters are composed in parallel from a
 * cover plus per-fan overlays (a temporary QR code and the avatar), uploaded as media for the
 * reply and stored in OSS. The OSS URL and a hash of the poster settings are kept on the task so
 * an unchanged, recent poster is reused. The task row is the shared state: attention reads the row
 * receiveTask writes, and its phaseGoals, amount, completedPhaseNum and hasReward decide which
 * messages go out.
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
import com.kuaike.scrm.common.enums.WxOAuthScope;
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
import com.kuaike.scrm.common.utils.AliyunOssUtils;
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

/**
 * Spring service bean; apart from injected collaborators, its only per-call state is the temporary
 * poster file and the BillboardResult passed between private methods.
 */
@Service
public class ActivityHelperImpl implements ActivityHelper {

    private static final Logger log = LoggerFactory.getLogger(ActivityHelperImpl.class);

    /** Life of the temporary QR code on a sharer's poster: 30 days. */
    private static final int QRCODE_EXPIRE_SECONDS = 2592000;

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

    /**
     * Uploads the finished poster as image media; the returned media id is what the image reply
     * sends.
     */
    @Autowired
    private WxMediaAPI mediaApi;

    /**
     * Redis lock taken by attention per activity and sharer, so concurrent helps for one task
     * recount and reward one at a time.
     */
    @Autowired
    private RedisDistributedLock lock;

    /**
     * Address page built from the protocol and mini-site domain properties;
     * physicsNoticeWhenComplete URL-encodes it as the OAuth redirect where a winner enters
     * shipping details.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-mp}/address.html")
    private String fansExtendUrl;

    @Autowired
    private WxOAuth2API wxOAuth2API;

    /**
     * Third-party platform app id, passed with the account's app id when building the component
     * OAuth page URL.
     */
    @Value("${wx.component.appid}")
    private String componentAppId;

    /**
     * Handles one help, where attentionOpenId arrived through taskOpenId's poster. It returns
     * false without writing when both are the same fan, the activity is not in effect, its content
     * JSON fails to parse, or the helper already has a result row. A missing activity throws from
     * checkActivity. Otherwise the result row is inserted first, so the recount in updateTask
     * includes it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean attention(Long actiId, String appId, String taskOpenId, String attentionOpenId, Date attentionTime) {
        log.info("attention, actiId={}, appId={}, taskOpenId={}, attentionOpenId={}", actiId, appId, taskOpenId,
                attentionOpenId);
        Preconditions.checkArgument(actiId != null, "actiId is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(taskOpenId), "taskOpenId is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(attentionOpenId), "attentionOpenId is null!");

        if (taskOpenId.equals(attentionOpenId)) {
            log.info("same fans, id={}, openId={}", actiId, taskOpenId);
            return false;
        }

        OfficialActi acti = checkActivity(actiId);
        if (!activityEffect(acti)) {
            log.info("activity is not effect, id={}", actiId);
            return false;
        }
        ActivityDto dto = null;
        try {
            dto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Failed parse content, json={}", acti.getContent());
            return false;
        }
        // 看下这个人有没有助力过
        List<OfficialActiResult> results = officialActiResultMapper.queryResult(actiId, appId, null, attentionOpenId);
        // The lookup passes activity, app and helper but no sharer openId; any row found stops the
        // call before anything is written.
        if (CollectionUtils.isNotEmpty(results)) {
            log.info("Fans has already join activity, id={}, openId={}", actiId, attentionOpenId);
            return false;
        }
        // 先记结果表
        addActiResult(actiId, appId, attentionOpenId, taskOpenId, attentionTime, acti.getBizId(), acti.getCorpId());
        // 判断是否涨粉活动
        if (acti.getTemplate().equals("002")) {
            // 涨粉活动处理
            risingDealWith(acti, dto, attentionOpenId);
            // Template "002" ends here: the helper is tagged with the activity's tag ids, and no
            // task row, lock or notice is involved.
            fansTagService.buildFansTags(appId, attentionOpenId, dto.getTagIds(), -1L);
            return true;
        }
        // 获取分布式锁
        String key = Joiner.on("##").join("actiAttention", acti, taskOpenId);
        // Keyed on the activity and the sharer's openId and released in the finally, so two helps
        // for one sharer cannot interleave the recount, phase pick and hasReward update below.
        try {
            lock.lock(key, "", 300, 60L, 100L);
            // The sharer's task row; updateTask writes the new amount, status and completed phase
            // count onto this same object before it is read below.
            OfficialActiTask task = officialActiTaskMapper.queryTask(actiId, appId, taskOpenId);
            // 更新任务
            updateTask(actiId, appId, taskOpenId, acti.getTemplate(), task, dto);
            ActiTemplateMsgDto templateMsgDto = null;
            // 几阶目标人数
            List<Integer> phaseGoalList = getPhaseGoalList(task.getPhaseGoals());
            // A blank or unparsable stored CSV gives an empty list, and the call returns false
            // even though the result row and recount already stand.
            if (CollectionUtils.isEmpty(phaseGoalList)) {
                log.warn("目标人数为空，task:{}", task);
                return false;
            }
            // Picks the first phase whose goal is not below the amount. With goals 3,5,10, amount
            // 4 and amount 5 both land on index 1 (goal 5), while amount 11 fits no phase. The
            // message at that index in the list that updateTask sorted by goal is used, and its
            // goal is set from the task's stored goals.
            for (int i = 0; i < phaseGoalList.size(); i++) {
                if (task.getAmount() <= phaseGoalList.get(i)) {
                    templateMsgDto = dto.getMsgDtoList().get(i);
                    templateMsgDto.setGoal(phaseGoalList.get(i));
                    break;
                }
            }
            // Null means the amount is past the last goal, so helps beyond the final phase send
            // nothing.
            if (templateMsgDto == null) {
                log.warn("找不到阶段内容, actiDto:{}", dto);
                return false;
            }
            // Already set by updateTask to the number of goals reached, so an exact hit on the
            // second goal gives 2.
            Integer completedPhaseNum = task.getCompletedPhaseNum();
            // The account's real template ids for the progress and completion notices, keyed by
            // their short ids.
            Map<String, String> templateMap = getMsgTemplate(appId);
            // 如果是电子书或者实物, 就直接推送
            if (acti.getTemplate().equals("001")) {
                // Only an amount exactly equal to the phase goal counts as completion; amounts
                // between goals get just the progress notice.
                if (task.getAmount() == templateMsgDto.getGoal()) {
                    boolean hasReward = true;
                    // 设置了领取上限
                    if (templateMsgDto.getIsLimitedReward() == 1) {
                        // The comparison with the limit is strict, so with a limit of 10 a count
                        // of 10 still rewards and a count of 11 does not.
                        int count = officialActiTaskMapper.countCompletePhaseGte(acti.getId(), completedPhaseNum);
                        if (count > templateMsgDto.getLimitedRewardNum()) {
                            //超过领取上线
                            hasReward = false;
                        }
                    }
                    // The progress notice reaches the sharer on every completing help, before any
                    // reward notices, whether or not a reward is left.
                    noticeWhenAttention(acti, task, acti.getAppId(), taskOpenId, attentionOpenId,
                            templateMap.get("OPENTM405761503"), templateMsgDto);
                    // A rewarded phase notifies the sharer by reward type, then every helper of
                    // this task, then sets bit completedPhaseNum-1 of hasReward: completing phase
                    // 2 after phase 1 turns 1 into 1|2 = 3.
                    if (hasReward) {
                        if (templateMsgDto.getType() == ActivityType.PHYSICS.getValue()) {
                            // 实物
                            // 完成后, 通知任务发起者
                            physicsNoticeWhenComplete(acti, task, taskOpenId,
                                    templateMap.get("OPENTM411436762"), templateMsgDto);
                        } else if (templateMsgDto.getType() == ActivityType.ELECTRONIC.getValue()) {
                            // 电子书
                            // 完成后, 通知任务发起者
                            electronicsNoticeWhenComplete(acti, task, taskOpenId,
                                    templateMap.get("OPENTM411436762"), templateMsgDto);
                        }
                        // 通知助力者
                        noticeAttentionsWhenComplement(acti, task, dto,
                                templateMap.get("OPENTM411436762"), templateMsgDto);
                        // 更新领取结果
                        task.setHasReward(task.getHasReward() | (1 << (completedPhaseNum - 1)));
                        // Saves the reward bitmask; the rest of the row was already written by
                        // updateTask.
                        officialActiTaskMapper.updateByPrimaryKeySelective(task);
                    } else {
                        // 达到上限了，不给发
                        noticeWhenCompleteButNoReward(acti, task, taskOpenId,
                                templateMap.get("OPENTM411436762"), templateMsgDto);
                    }
                } else if (task.getAmount() < templateMsgDto.getGoal()) {
                    // 通知
                    noticeWhenAttention(acti, task, acti.getAppId(), taskOpenId, attentionOpenId,
                            templateMap.get("OPENTM405761503"), templateMsgDto);
                }
            }
            // Reached for template "001" whether or not a notice went out, and for other templates
            // after only the recount.
            return true;
        } finally {
            lock.unlock(key);
        }
    }

    /**
     * Splits the stored CSV and drops empty pieces, so "3,,5," gives [3, 5]; blank input or any
     * non-integer piece gives an empty list, with the error only logged.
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
     * {@inheritDoc}
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void receiveTask(Long actiId, String appId, String openId, Integer triggerType) {
        // A missing or inactive activity gets an expired-activity text reply, template "002" gets
        // only its attention reply text, and other templates get the auto-reply text plus the
        // poster image. The task row is written only after both replies are sent, so a failed
        // poster or send leaves the fan without a task and the next request starts over.
        log.info("receive task, actiId={}, appId={}, openId={}, triggerType={}", actiId, appId, openId, triggerType);
        Preconditions.checkArgument(actiId != null, "actiId is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(openId), "openId is null");

        OfficialActi acti;
        try {
            // The exception checkActivity throws for an unknown id becomes the same reply as an
            // inactive activity.
            acti = checkActivity(actiId);
        } catch (Exception e) {
            response(appId, openId, "活动已失效", triggerType);
            return;
        }
        if (!activityEffect(acti)) {
            response(appId, openId, "活动已失效", triggerType);
            return;
        }
        ActivityDto dto;
        try {
            dto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Failed parse content, json={}", acti.getContent());
            // A content parse failure returns without any reply to the fan.
            return;
        }
        if ("002".equals(acti.getTemplate())) {
            response(appId, openId, dto.getAttentionResp(), triggerType);
            return;
        }

        // Tags are applied before the poster is built, so they stay even if the poster step below
        // fails.
        fansTagService.buildFansTags(appId, openId, dto.getTagIds(), -1L);

        OfficialActiTask task = officialActiTaskMapper.queryTask(actiId, appId, openId);
        // The existing task, possibly null, is passed so a stored poster can be reused.
        BillboardResult bResult = responseBillboard(acti, task, appId, openId);
        if (bResult == null || bResult.mediaId == null) {
            log.warn("生成粉丝活动专属二维码失败");
            return;
        }
        try {
            // Text first, then the poster; a WeixinException from either stops here without
            // touching the task row.
            response(appId, openId, dto.getAutoResp(), triggerType);
            responseImage(appId, openId, bResult.mediaId, triggerType);
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("发送活动信息失败", e);
            return;
        }
        // A new task starts incomplete at amount 0. phaseGoals records each phase message's goal
        // in list order for attention to parse, and urlMark hashes location plus cover so
        // responseBillboard can detect changed poster settings.
        if (task == null) {
            task = new OfficialActiTask();
            task.setStatus(ActivityTaskStatus.INCOMPLETE.getStatus());
            task.setActiId(actiId);
            task.setAmount(0);
            task.setGoal(dto.getMaxGoal());
            List<ActiTemplateMsgDto> msgDtoList = dto.getMsgDtoList();
            List<Integer> goalList = msgDtoList.stream().map(a -> a.getGoal()).collect(Collectors.toList());
            task.setPhaseGoals(Joiner.on(",").join(goalList));
            task.setBizId(acti.getBizId());
            task.setCorpId(acti.getCorpId());
            task.setAppId(appId);
            task.setOpenId(openId);
            task.setEndTime(acti.getEndTime());
            task.setUrlMark(MD5Utils.MD5Encode8(acti.getLocation() + acti.getCover()));
            task.setBillboardUrl(bResult.url);
            officialActiTaskMapper.insertSelective(task);
        } else {
            // The task is rewritten only when the URL changed, which means a new poster was built.
            // A reused poster keeps its old updateTime, so the cache age check measures from when
            // the poster was made.
            if (StringUtils.isBlank(task.getBillboardUrl()) || !task.getBillboardUrl().equals(bResult.url)) {
                task.setBillboardUrl(bResult.url);
                task.setUpdateTime(new Date());
                officialActiTaskMapper.updateByPrimaryKeySelective(task);
            }
        }
    }

    /**
     * Yields both a media id for the reply and a stored URL. It returns null if overlays can't be
     * resolved or the image can't be built or uploaded as media. The temporary file is named by
     * activity id, openId and current millis.
     */
    private BillboardResult responseBillboard(OfficialActi acti, OfficialActiTask task, String appId, String openId) {
        // 海报地址
        String filename = String.format("tmp_billboard_%d_%s_%d.jpg", acti.getId(), openId, System.currentTimeMillis());
        File file = new File(filename);
        // 是否使用缓存海报
        boolean isCache = false;

        // Reuse needs a stored URL, a matching hash of the current location and cover, and an
        // updateTime within 30 days. The limit is computed in long because 2592000 * 1000 =
        // 2,592,000,000 ms exceeds the int range.
        String urlMark = MD5Utils.MD5Encode8(acti.getLocation() + acti.getCover());
        // 是否有任务 且 海报是否修改，来判定是否重新生成海报; a poster older than its temporary QR code
        // (made with it, as the task's update time records) is built anew.
        if (task != null && StringUtils.isNoneBlank(task.getBillboardUrl()) && urlMark.equals(task.getUrlMark())
                && task.getUpdateTime() != null && task.getUpdateTime().getTime() > System.currentTimeMillis() - QRCODE_EXPIRE_SECONDS * 1000L) {
            // Reuse still goes through getBillboardImage, which downloads the stored poster as a
            // background with no overlays, because the media upload needs a local file.
            file = getBillboardImage(task.getBillboardUrl(), file);
            isCache = true;
        } else {
            List<OverlayDto> overlay = null;
            // Template "002" leaves overlay null, so only the cover is drawn.
            if (!"002".equals(acti.getTemplate())) {
                try {
                    // Any overlay failure, such as bad JSON, a missing avatar or a QR creation
                    // error, aborts the poster.
                    overlay = safeGetOverlay(acti, openId);
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("获取海报覆盖物失败", e);
                    return null;
                }
            }
            file = getBillboardImage(acti.getCover(), overlay, file);
        }
        if (file == null) {
            log.warn("海报生成失败，无法自动回复活动话术及海报。");
            return null;
        }
        BillboardResult bResult = new BillboardResult();
        // 上传图片素材
        try {
            String accessToken = officialTokenService.getOfficialAccessToken(appId);
            // The media upload happens on every call, cached or not, because the image reply needs
            // a media id.
            MediaResult resp = mediaApi.upload(accessToken, WxMediaType.Image, file);
            bResult.mediaId = resp.getMediaId();
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("将海报上传到公众号临时素材库失败", e);
            file.delete();
            return null;
        }
        String billboardUrl;
        if (!isCache) {
            // 上传图片
            billboardUrl = AliyunOssUtils.uploadFile(acti.getCorpId(), file, "");
        } else {
            // On reuse there is no OSS upload and the stored URL comes back unchanged, which keeps
            // receiveTask from rewriting the task.
            billboardUrl = task.getBillboardUrl();
        }
        // 删除文件
        file.delete();
        bResult.url = billboardUrl;
        return bResult;
    }

    private File getBillboardImage(String bgUrl, File output) {
        return getBillboardImage(bgUrl, Collections.emptyList(), output);
    }

    /**
     * Downloads the background and every overlay in parallel into one Billboard, then saves it. It
     * returns null if interrupted, if any download returns false or null or throws, or if saving
     * fails. A null outputFile gets a random tmp_billboard_<uuid>.jpg name.
     */
    private File getBillboardImage(String bgUrl, List<OverlayDto> overlay, File outputFile) {
        Billboard billboard = new Billboard();
        List<Callable<Boolean>> tasks = Lists.newArrayList();

        if (outputFile == null) {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String filename = "tmp_billboard_" + uuid + ".jpg";
            outputFile = new File(filename);
        }

        tasks.add(() -> { // 添加背景图
            return billboard.setBackground(bgUrl);
        });

        int overlayCount = 0;
        // A null or empty overlay list leaves only the background task.
        if (overlay != null && overlay.size() > 0) { // 设置了覆盖物
            overlayCount = overlay.size();
            for (OverlayDto dto : overlay) {
                tasks.add(() -> { // 下载覆盖图
                    return billboard.addImage(dto);
                });
            }
        }
        // 下载覆盖物
        ExecutorService exec = Executors.newFixedThreadPool(overlayCount + 1); // +1是为了背景图
        // The pool has one thread per task (overlays plus background), so every download runs at
        // once; invokeAll blocks until all finish, and the pool is shut down either way.
        List<Future<Boolean>> results;
        try {
            results = exec.invokeAll(tasks); // 下载图片
        } catch (InterruptedException e) {
            e.printStackTrace();
            log.error("下载海报图片失败", e);
            // Restores the interrupt flag after giving up on the downloads.
            Thread.currentThread().interrupt();
            return null;
        } finally {
            exec.shutdown();
        }

        try {
            // There is always at least the background task, and one failed task fails the whole
            // poster before anything is saved.
            if (results.size() > 0) { // 检查执行结果
                for (Future<Boolean> f : results) {
                    Boolean b = f.get();
                    if (b != null && b) {
                        continue;
                    } else {
                        return null;
                    }
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            log.error("无法正常获取海报下载结果", e);
            return null;
        }
        // 保存海报
        if (!billboard.saveTo(outputFile)) {
            return null;
        }

        return outputFile;
    }

    /**
     * Resolves each overlay in the activity's location JSON to a concrete image URL for this fan.
     * JSON that fails to parse throws, so the poster is aborted.
     */
    private List<OverlayDto> safeGetOverlay(OfficialActi acti, String openId) {
        List<OverlayDto> overlay = null;
        try {
            String location = acti.getLocation();
            if (StringUtils.isNoneBlank(location)) {
                overlay = JacksonUtil.str2List(location, OverlayDto.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "海报覆盖物配置解析失败");
        }

        // A blank location or an empty list means no overlays, not an error.
        if (CollectionUtils.isEmpty(overlay)) {
            return Collections.emptyList();
        }

        List<OverlayDto> result = Lists.newArrayList();
        for (OverlayDto dto : overlay) {
            String type = dto.getType();
            // A blank or unsupported type throws and aborts the whole poster rather than being
            // skipped.
            if (StringUtils.isBlank(type)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未知类型的海报覆盖图片:" + dto.getType());
            }
            if (BillboardOverlayType.QRCODE.getType().equalsIgnoreCase(type)) {
                // Each build creates a new temporary QR code for this fan.
                dto.setImageUrl(createQrcode(acti, openId));
            } else if (BillboardOverlayType.FANS_AVATAR.getType().equalsIgnoreCase(type)) {
                dto.setImageUrl(getFansAvatar(acti.getAppId(), openId));
                // Avatars are drawn round; a fan without a head image makes getFansAvatar throw.
                dto.setRound(true);
            } else {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "不支持的海报覆盖图片:" + dto.getType());
            }
            // Entries whose resolved URL is null are dropped rather than drawn.
            if (dto.getImageUrl() != null) {
                result.add(dto);
            }
        }

        return result;
    }

    /**
     * The scene string packs the fission click type, the activity id and the poster owner's
     * openId. The code is valid for QRCODE_EXPIRE_SECONDS, and the method returns the image URL
     * for its ticket. A WeixinException becomes a BusinessException.
     */
    private String createQrcode(OfficialActi acti, String openId) {
        EventKeyDto dto = new EventKeyDto();
        dto.setType(ClickEventBizType.OFFICIAL_FISSION.getKey());
        dto.setId(acti.getId());
        dto.setOpenId(openId);
        String sceneStr = dto.pack();

        int expireSeconds = QRCODE_EXPIRE_SECONDS;
        CreateQrcodeReqDto req = new CreateQrcodeReqDto();
        req.setAppId(acti.getAppId());
        req.setSceneStr(sceneStr);
        req.setExpireSeconds(expireSeconds);
        CreateQrcodeResult result = null;
        try {
            result = officialQrcodeService.createTemp(req);
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("创建活动二维码失败, appId={}, openId={}", acti.getAppId(), openId, e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "创建活动二维码失败");
        }
        String ticket = result.getTicket();
        String qrcodeUrl = officialQrcodeService.getQrcodeUrl(ticket);
        return qrcodeUrl;
    }

    /**
     * A missing fan row or a blank head image URL throws, which fails safeGetOverlay.
     */
    private String getFansAvatar(String appId, String openId) {
        OfficialAccountFans fans = fansMapper.getFansByAppIdAndOpenId(appId, openId);
        if (fans == null || StringUtils.isBlank(fans.getHeadImgUrl())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取粉丝头像失败");
        }
        return fans.getHeadImgUrl();
    }

    /**
     * Sends a text from the account to the fan, then records it as a system-to-fan message with -1
     * for both ids.
     */
    private void response(String appId, String openId, String message, Integer triggerType) {
        // 文本回复;
        TextMsg text = new TextMsg();
        text.setFromUserName(appId);
        text.setToUserName(openId);
        text.setContent(message);
        sendMessageService.send(text);
        messageService.record(text, MsgSendType.SYS_SEND_FANS, -1L, -1L);
    }

    /**
     * Same as response, but sends the uploaded poster by its media id.
     */
    private void responseImage(String appId, String openId, String mediaId, Integer triggerType) {
        // 图片回复;
        ImageMsg img = new ImageMsg();
        img.setFromUserName(appId);
        img.setToUserName(openId);
        img.setMediaId(mediaId);
        sendMessageService.send(img);
        messageService.record(img, MsgSendType.SYS_SEND_FANS, -1L, -1L);
    }

    private Map<String, String> getMsgTemplate(String appId) {

        // Callers read the result by these same two short ids.
        return templateService.getTemplateIds(appId, Lists.newArrayList(
                "OPENTM405761503",
                "OPENTM411436762"));


    }

    /**
     * Unknown ids throw a BusinessException; receiveTask catches it, while attention lets it
     * propagate.
     */
    private OfficialActi checkActivity(Long id) {
        OfficialActi acti = officialActiMapper.getById(id);
        if (acti == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动不存在");
        }
        return acti;
    }

    /**
     * In effect only when the status computed from begin time, end time, the current time and the
     * stored status is EFFECT.
     */
    private boolean activityEffect(OfficialActi acti) {
        Date now = new Date();
        ActivityStatus status = ActivityStatus.getStatus(acti.getBeginTime(), acti.getEndTime(), now,
                acti.getStatus());
        return ActivityStatus.EFFECT.getStatus() == status.getStatus();
    }

    /**
     * Inserts the help record that updateTask counts; the activity id is stored as a string.
     */
    private void addActiResult(Long actiId, String appId, String attentionOpenId, String taskOpenId, Date attentionTime,
            Long bizId, String corpId) {
        OfficialActiResult result = new OfficialActiResult();
        result.setBizId(bizId);
        result.setCorpId(corpId);
        result.setActiId(actiId.toString());
        result.setAppId(appId);
        result.setAttentionOpenId(attentionOpenId);
        result.setTaskOpenId(taskOpenId);
        result.setAttentionTime(attentionTime);
        officialActiResultMapper.insertSelective(result);
    }

    /**
     * Recounts results for the sharer inside the same transaction, so the row just added is
     * included. It sorts the message list by goal in place, which getCompletePhases and
     * attention's index lookup rely on. An empty list makes get(0) throw and rolls back the whole
     * help.
     */
    private void updateTask(Long actiId, String appId, String openId, String template, OfficialActiTask task,
            ActivityDto dto) {
        int count = officialActiResultMapper.countResult(actiId, appId, openId);
        task.setAmount(count);
        List<ActiTemplateMsgDto> msgDtoList = dto.getMsgDtoList();
        msgDtoList.sort(Comparator.comparing(ActiTemplateMsgDto::getGoal));
        int lowestGoal = msgDtoList.get(0).getGoal();
        // The task turns COMPLETE only when the count exactly equals the lowest goal while still
        // incomplete; with goals 3 and 5, that is the third help.
        if (lowestGoal == count && task.getStatus() == ActivityTaskStatus.INCOMPLETE.getStatus()) {
            task.setStatus(ActivityTaskStatus.COMPLETE.getStatus());
        }
        task.setCompletedPhaseNum(getCompletePhases(dto, count));
        officialActiTaskMapper.updateByPrimaryKeySelective(task);
    }

    /**
     * Counts how many ascending goals the amount has reached. With goals 3,5,10: amount 2 gives 0,
     * 4 gives 1, 5 gives 2 (it stops at 10), and 12 gives 3 via the last-element branch. An empty
     * list gives 0.
     */
    private int getCompletePhases(ActivityDto activityDto, Integer amount) {
        List<ActiTemplateMsgDto> msgDtoList = activityDto.getMsgDtoList();
        for (int i = 0; i < msgDtoList.size(); i++) {
            ActiTemplateMsgDto msgDto = msgDtoList.get(i);
            if (amount < msgDto.getGoal()) {
                return i == 0 ? 0 : i;
            }
            if (i == msgDtoList.size() - 1 && amount >= msgDto.getGoal()) {
                return i + 1;
            }
        }
        return 0;
    }

    private void risingDealWith(OfficialActi acti, ActivityDto dto, String attentionOpenId) {
    }

    /**
     * Sends the sharer the physical-reward notice. It links through component OAuth, with userinfo
     * scope and the activity id as state, to the address page; if encoding fails the URL stays
     * null. Send errors are only logged, so they don't roll back the task update.
     */
    private void physicsNoticeWhenComplete(OfficialActi acti, OfficialActiTask task, String taskOpenId,
            String templateId, ActiTemplateMsgDto templateMsgDto) {
        String url = null;
        try {
            url = URLEncoder.encode(fansExtendUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String oauthUrl = wxOAuth2API.getComponentOauthPageUrl(acti.getAppId(), url, WxOAuthScope.SNSAPI_USERINFO
                .getValue(), String.valueOf(acti.getId()), componentAppId);
        log.info("oauthUrl={}", oauthUrl);
        SendTemplateMsgReq templateMsg = new SendTemplateMsgReq();
        templateMsg.setAppId(acti.getAppId());
        templateMsg.setTemplateId(templateId);
        templateMsg.setToUserName(taskOpenId);
        templateMsg.setUrl(oauthUrl);
        Map<String, TemplateParam> data = Maps.newHashMap();
        templateMsg.setData(data);
        // The remark names the processKey the sharer can reply with to look up the tracking
        // number.
        String first = String.format("恭喜你可以领取%s", templateMsgDto.getNoticeStr2());
        String keyword1 = acti.getName();
        String keyword2 = String.format("需获得%d位好友扫码支持", templateMsgDto.getGoal());
        String keyword3 = String.format("已获得%d位好友扫码支持", task.getAmount());
        String remark = String.format("点击填写收件信息，随即将按照填写的收件信息寄出包裹！回复\"%s\"查询快递单号",
                templateMsgDto.getProcessKey());
        data.put("first", new TemplateParam(first, "#ff7982"));
        data.put("keyword1", new TemplateParam(keyword1, "#173177"));
        data.put("keyword2", new TemplateParam(keyword2, "#173177"));
        data.put("keyword3", new TemplateParam(keyword3, "#173177"));
        data.put("remark", new TemplateParam(remark, "#173177"));
        try {
            templateMsgService.send(templateMsg);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("send template msg failed, msg={}", templateMsg, e);
        }
    }

    /**
     * Tells the sharer the phase was reached but the reward limit was exceeded: no link, an empty
     * first line, and the activity's limit notice or an empty remark.
     */
    private void noticeWhenCompleteButNoReward(OfficialActi acti, OfficialActiTask task, String taskOpenId,
            String templateId, ActiTemplateMsgDto templateMsgDto) {
        SendTemplateMsgReq templateMsg = new SendTemplateMsgReq();
        templateMsg.setAppId(acti.getAppId());
        templateMsg.setTemplateId(templateId);
        templateMsg.setToUserName(taskOpenId);
        templateMsg.setUrl("");
        Map<String, TemplateParam> data = Maps.newHashMap();
        templateMsg.setData(data);
        String keyword1 = acti.getName();
        String keyword2 = String.format("需获得%d位好友扫码支持", templateMsgDto.getGoal());
        String keyword3 = String.format("已获得%d位好友扫码支持", task.getAmount());
        String remark = Optional.ofNullable(templateMsgDto.getLimitedRewardNoticeStr()).orElse("");
        data.put("first", new TemplateParam("", "#ff7982"));
        data.put("keyword1", new TemplateParam(keyword1, "#173177"));
        data.put("keyword2", new TemplateParam(keyword2, "#173177"));
        data.put("keyword3", new TemplateParam(keyword3, "#173177"));
        data.put("remark", new TemplateParam(remark, "#173177"));
        try {
            templateMsgService.send(templateMsg);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("send template msg failed, msg={}", templateMsg, e);
        }
    }

    /**
     * Electronic-reward notice linking straight to the phase's dataUrl, with str3 or an empty
     * remark.
     */
    private void electronicsNoticeWhenComplete(OfficialActi acti, OfficialActiTask task, String taskOpenId,
            String templateId, ActiTemplateMsgDto templateMsgDto) {
        SendTemplateMsgReq templateMsg = new SendTemplateMsgReq();
        templateMsg.setAppId(acti.getAppId());
        templateMsg.setTemplateId(templateId);
        templateMsg.setToUserName(taskOpenId);
        templateMsg.setUrl(templateMsgDto.getDataUrl());
        Map<String, TemplateParam> data = Maps.newHashMap();
        templateMsg.setData(data);
        String first = String.format("恭喜你可以领取%s", templateMsgDto.getNoticeStr2());
        String keyword1 = acti.getName();
        String keyword2 = String.format("需获得%d位好友扫码支持", templateMsgDto.getGoal());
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
            e.printStackTrace();
            log.error("send template msg failed, msg={}", templateMsg, e);
        }
    }

    /**
     * Skipped when the helper has no fan row. The time shown is the server's time at sending. The
     * remark gives the amount and the remainder: with goal 5 and amount 3 it reads 3 and 2, and at
     * completion the remainder is 0.
     */
    private void noticeWhenAttention(OfficialActi acti, OfficialActiTask task, String appId, String taskOpenId,
            String attentionId, String templateId, ActiTemplateMsgDto templateMsgDto) {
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
        String keyword2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date());
        String remark = String.format("已经有%d位好友支持了你，还需要%d位好友支持即可领取资料", task.getAmount(),
                templateMsgDto.getGoal() - task.getAmount());
        data.put("keyword1", new TemplateParam(keyword1, "#91aaff"));
        data.put("keyword2", new TemplateParam(keyword2, "#91aaff"));
        data.put("remark", new TemplateParam(remark, "#173177"));
        try {
            templateMsgService.send(templateMsg);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("send template msg failed, msg={}", templateMsg, e);
        }
    }

    private void noticeAttentionsWhenComplement(OfficialActi acti, OfficialActiTask task, ActivityDto dto,
            String templateId, ActiTemplateMsgDto templateMsgDto) {
        // Loads every result for this sharer, then fetches nicknames for all helpers plus the
        // sharer in one query; fans without a row show an empty nickname.
        List<OfficialActiResult> resultList = officialActiResultMapper.queryResult(acti.getId(), acti.getAppId(),
                task.getOpenId(), null);
        List<String> openIds = resultList.stream().map(OfficialActiResult::getAttentionOpenId)
                .collect(Collectors.toList());
        openIds.add(task.getOpenId());
        Map<String, String> nickNameMap = fansMapper.selectByAppIdOpenIds(acti.getAppId(), openIds).stream()
                .collect(Collectors.toMap(OfficialAccountFans::getOpenId, f -> StringUtils.defaultString(f.getNickname())));
        // One message per helper; each failure is logged and skipped, so the rest still go out.
        for (OfficialActiResult result : resultList) {
            SendTemplateMsgReq templateMsg = new SendTemplateMsgReq();
            templateMsg.setAppId(acti.getAppId());
            templateMsg.setTemplateId(templateId);
            templateMsg.setToUserName(result.getAttentionOpenId());
            templateMsg.setUrl("");
            Map<String, TemplateParam> data = Maps.newHashMap();
            templateMsg.setData(data);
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
                e.printStackTrace();
                log.error("send template msg failed, msg={}", templateMsg, e);
            }
        }
    }

    /**
     * The two outputs of responseBillboard: mediaId for the image reply and url to store on the
     * task.
     */
    private class BillboardResult {
        String mediaId;
        String url;
    }

}
