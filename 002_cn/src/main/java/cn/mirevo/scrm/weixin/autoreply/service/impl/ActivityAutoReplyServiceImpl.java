/*
 * Handles official-account events for fan fission activities: follows, QR scans and incoming text
 * messages. Follow and scan events unpack the event key, load the activity, check that it is
 * currently in effect and parse its JSON content into an ActivityDto. Depending on who scans and
 * on past scan results, the code then sends a configured notice, a progress report, or hands the
 * fan to ActivityHelper to take a task and be credited to the code owner. Text messages are
 * checked against a stage code word to answer prize-delivery queries. All text replies go through
 * sendText, which sends and then records the message, and each handler returns true only when the
 * event was acted on.
 */
package cn.mirevo.scrm.weixin.autoreply.service.impl;

import cn.mirevo.scrm.weixin.activity.dto.ActiTemplateMsgDto;
import cn.mirevo.scrm.weixin.activity.dto.ActivityDto;
import cn.mirevo.scrm.weixin.activity.dto.resp.EventKeyDto;
import cn.mirevo.scrm.weixin.activity.service.ActivityHelper;
import cn.mirevo.scrm.weixin.autoreply.service.ActivityAutoReplyService;
import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.enums.TriggerType;
import cn.mirevo.scrm.weixin.enums.activity.ActivityStatus;
import cn.mirevo.scrm.weixin.enums.activity.ActivityTaskStatus;
import cn.mirevo.scrm.weixin.enums.activity.ActivityType;
import cn.mirevo.scrm.weixin.enums.biz.ClickEventBizType;
import cn.mirevo.scrm.weixin.message.service.MessageService;
import cn.mirevo.scrm.weixin.message.service.SendMessageService;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.TextMsg;

import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.dal.official.fans.entity.OfficialFansExtend;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialFansExtendMapper;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActi;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActiResult;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActiTask;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiMapper;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiResultMapper;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiTaskMapper;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivityAutoReplyServiceImpl implements ActivityAutoReplyService {

    private static final Logger log = LoggerFactory.getLogger(ActivityAutoReplyServiceImpl.class);

    @Resource
    private OfficialActiMapper officialActiMapper;

    @Resource
    private OfficialActiTaskMapper officialActiTaskMapper;

    @Resource
    private OfficialActiResultMapper officialActiResultMapper;

    /**
     * Creates fan tasks and records which fan brought in whom; used only by the follow paths.
     */
    @Autowired
    private ActivityHelper activityHelper;

    @Resource
    private OfficialFansExtendMapper officialFansExtendMapper;

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private MessageService messageService;

    /**
     * 关注事件分为三种：关注时第一次扫裂变码，关注非首次扫裂变码，非裂变码
     * @param appId 公众号appId
     * @param openId 粉丝openid
     * @param eventKey qrCode
     * @param timestamp 事件时间
     * @return 是否已处理
     */
    @Override
    public boolean onSubscribe(String appId, String openId, String eventKey, Long timestamp) {
        log.info("activity on subscribe, appId={}, openId={}, eventKey={}", appId, openId, eventKey);
        // A null result, or a key of another business type, falls through to sendActivity, so a
        // plain follow can still join an activity.
        EventKeyDto dto = EventKeyDto.unpack(eventKey);
        if (dto != null && ClickEventBizType.OFFICIAL_FISSION.getKey().equals(dto.getType())) {
            OfficialActi acti = officialActiMapper.getById(dto.getId());
            if (acti == null) {
                log.info("activity is not exists, id={}", dto.getId());
                return false;
            }
            if (!activityEffect(acti)) {
                log.info("activity is not effect, id={}", dto.getId());
                return false;
            }
            ActivityDto data;
            try {
                //官微粉丝裂变 活动内容
                data = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Failed parseing activity content, json={}", acti.getContent());
                return false;
            }
            //查询该活动的扫码记录
            List<OfficialActiResult> results = officialActiResultMapper.queryResult(dto.getId(), appId, null, openId);

            //已经扫过活动码，通知配置的消息
            if (CollectionUtils.isNotEmpty(results) && StringUtils.isNotBlank(data.getNoticeStr4())) {
                return sendText(appId, openId, data.getNoticeStr4());
            }

            // The openId packed in the event key belongs to the code owner, so following through
            // one's own code does nothing.
            if (openId.equals(dto.getOpenId())) {
                log.info("scan by same fans, id={}, openId={}", acti.getId(), openId);
                return false;
            }
            // The new fan first gets a task of their own, then is recorded as a follower of the
            // code owner; new Date(timestamp) treats the event time as milliseconds.
            activityHelper.receiveTask(dto.getId(), appId, openId,TriggerType.OTHER.getValue());
            activityHelper.attention(dto.getId(), appId, dto.getOpenId(), openId, new Date(timestamp));

            return true;
        }
        //关注事件无二维码信息
        return sendActivity(appId, openId);
    }

    /**
     * Used for follows without a fission code: it finds an effective activity for the account and
     * gives the fan a task, sending no message itself.
     */
    private boolean sendActivity(String appId, String openId) {
        log.info("send activity, appId={}, openId={}", appId, openId);
        //TODO进行中的活动是否只有一个？
        List<OfficialActi> list = officialActiMapper.queryListByName(null, appId);
        if (CollectionUtils.isEmpty(list)) {
            log.info("no activity found, appId={}", appId);
            return false;
        }
        OfficialActi acti = null;
        // Takes the first effective activity in the order the mapper returns; later effective ones
        // are ignored.
        for (OfficialActi it : list) {
            if (activityEffect(it)) {
                acti = it;
                break;
            }
        }

        if (acti == null) {
            log.info("No effect activity found, appId={}", appId);
            return false;
        }

        // Activities with this template code get no task, and the event counts as unhandled.
        if (acti.getTemplate().equals("002")) {
            log.info("涨粉活动, 不回复。id={}", acti.getId());
            return false;
        }
        activityHelper.receiveTask(acti.getId(), appId, openId,TriggerType.OTHER.getValue());

        return true;
    }

    @Override
    public boolean onScan(String appId, String openId, String eventKey, Long timestamp) {
        EventKeyDto dto = EventKeyDto.unpack(eventKey);
        if (dto != null && ClickEventBizType.OFFICIAL_FISSION.getKey().equals(dto.getType())) {
            OfficialActi acti = officialActiMapper.getById(dto.getId());
            if (acti == null) {
                log.info("activity is not exists, id={}", dto.getId());
                return false;
            }
            if (!activityEffect(acti)) {
                log.info("activity is not effect, id={}", dto.getId());
                return false;
            }
            //自己扫自己的活动码，提示任务完成进度
            if (openId.equals(dto.getOpenId())) {
                OfficialActiTask task = officialActiTaskMapper.queryTask(dto.getId(), appId, openId);
                TextMsg text = new TextMsg();
                text.setToUserName(openId);
                text.setFromUserName(appId);
                text.println("活动名称:" + acti.getName());
                text.printf("完成进度: %d/%d 位好友支持了你。\n", task.getAmount(), task.getGoal());
                try {
                    sendMessageService.send(text);
                    // The reply is recorded only after a successful send; if either step throws,
                    // the method returns false.
                    messageService.record(text, MsgSendType.SYS_SEND_FANS, -1L, -1L);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("发送消息失败", e);
                }
                return false;
            }
            //TODO 任务上限 是否需要判断
            //扫他人的活动码，通知配置的消息
            ActivityDto data;
            try {
                data = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
            } catch (IOException e) {
                e.printStackTrace();
                log.error("Failed parse content, json={}", acti.getContent());
                return false;
            }
            // Scanning someone else's code only sends the configured notice; with no notice the
            // method returns false.
            if (StringUtils.isNotBlank(data.getNoticeStr4())) {
                return sendText(appId, openId, data.getNoticeStr4());
            }
        }
        return false;
    }

    @Override
    public boolean onRecvMsg(String appId, String openId, String content) {
        //判断是否已经开启过该活动
        OfficialActiTask task = officialActiTaskMapper.querylastTask(null, appId, openId);
        if (task == null) {
            //用户未开启任何活动
            return false;
        }

        //判断活动状态
        OfficialActi acti = officialActiMapper.getById(task.getActiId());
        // Only the stored FORBIDDEN status is checked here; the begin/end time window used by
        // activityEffect is not applied.
        if (acti == null || acti.getStatus() == ActivityStatus.FORBIDDEN.getStatus()) {
            return false;
        }
        ActivityTaskStatus taskStatus = ActivityTaskStatus.getStatus(task.getStatus());
        if (taskStatus == null) {
            log.warn("非法的任务状态: taskId={}, status={}", task.getId(), task.getStatus());
            return false;
        }

        ActivityDto dto;
        try {
            dto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
        } catch (IOException e) {
            log.error("deserialize error", e);
            return false;
        }

        // A zero value for phase categories means no stage replies are configured, so the message
        // is ignored.
        if (dto.getPhaseCategories() == 0) {
            return false;
        }

        //阶段奖励
        if (CollectionUtils.isEmpty(dto.getMsgDtoList())) {
            log.warn("阶段奖励为空");
            return false;
        }

        //用户消息给到 活动口令
        String processKey = null;
        // The code word comes from the first PHYSICS stage that has a non-blank processKey; the
        // match below is exact and case-sensitive.
        for (ActiTemplateMsgDto it : dto.getMsgDtoList()) {
            if (it.getType() == ActivityType.PHYSICS.getValue()
                && StringUtils.isNotBlank(it.getProcessKey())) {
                processKey = it.getProcessKey();
                break;
            }
        }
        if (processKey == null) {
            log.warn("没有暗号");
            return false;
        }

        //口令是否命中
        if (!content.equals(processKey)) {
            log.warn("没有命中暗号:{}, 消息:{}", processKey, content);
            return false;
        }

        //当前完成任务的份数 0:未完成 非0:已完成任务数
        Integer completedPhaseNum = task.getCompletedPhaseNum();
        if (completedPhaseNum == 0) {
            return sendText(appId, openId, "您的任务还未完成，请先完成任务。");
        }

        ActiTemplateMsgDto templateMsgDto = null;

        //获得奖励阶段
        for (int i = completedPhaseNum - 1; i >= 0; i--) {
            ActiTemplateMsgDto it = dto.getMsgDtoList().get(i);
            if (it.getType() == ActivityType.PHYSICS.getValue()) {
                templateMsgDto = it;
                break;
            }
        }

        String message = null;

        if (templateMsgDto == null) {
            log.info("没有命中任何一个实体阶段");
            return false;
        }

        // Whether the fan has an extension record decides the reply: with one, the reply is the
        // task's tracking number or a please-wait notice; without one, the fan is asked to fill in
        // a shipping address.
        OfficialFansExtend extend = officialFansExtendMapper.getExtend(appId, openId);
        if (extend != null) {
            if (StringUtils.isNotBlank(task.getOddNo())) {
                message = "您的快递单号是：" + task.getOddNo();
            } else {
                message = "快递正在加紧派发，请稍后再来查询哦~";
            }
        } else {
            message = "您的任务已经完成，请点击【任务完成通知】消息，填写收件地址哦~";
        }
        if (StringUtils.isNotBlank(message)) {
            return sendText(appId, openId, message);
        }
        return false;
    }

    /**
     * Blank text is refused before sending. Each sent message is recorded as a system-to-fan
     * message with -1 for both id arguments, and any exception from sending or recording results
     * in false.
     */
    private boolean sendText(String appId, String openId, String message) {
        if (StringUtils.isBlank(message)) {
            log.warn("企图给用户发送空文本");
            return false;
        }
        TextMsg text = new TextMsg();
        text.setToUserName(openId);
        text.setFromUserName(appId);
        text.print(message);
        try {
            sendMessageService.send(text);
            messageService.record(text, MsgSendType.SYS_SEND_FANS, -1L, -1L);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("发送消息失败", e);
        }
        return false;
    }

    /**
     * Derives the status from begin time, end time, the current time and the stored status, and
     * returns true only when the result is EFFECT.
     */
    private boolean activityEffect(OfficialActi acti) {
        Date now = new Date();
        ActivityStatus status = ActivityStatus.getStatus(
            acti.getBeginTime(), acti.getEndTime(), now, acti.getStatus());
        log.info("activity status, id={}, status={}", acti.getId(), status);

        return ActivityStatus.EFFECT.getStatus() == status.getStatus();
    }

}
