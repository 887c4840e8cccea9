/*
 * Handles fission-activity replies for official-account events: fan subscribes, QR scans and text
 * messages. Subscribe and scan unpack the event key, and when it names an existing, in-effect
 * fission activity the fan gets a notice, a task plus a recorded help for the sharer, or, when the
 * sharer scans their own code, a progress report. A subscribe with any other key hands out the
 * account's first in-effect activity instead. A text message is checked against the passphrase of
 * a physical-prize phase to report delivery status. Outgoing texts are sent first and only then
 * stored, so a failed send leaves no saved message.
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

    @Autowired
    private ActivityHelper activityHelper;

    @Resource
    private OfficialFansExtendMapper officialFansExtendMapper;

    @Autowired
    private SendMessageService sendMessageService;
    @Autowired
    private MessageService messageService;

    @Override
    public boolean onSubscribe(String appId, String openId, String eventKey, Long timestamp) {
        log.info("activity on subscribe, appId={}, openId={}, eventKey={}", appId, openId, eventKey);
        // A null result or a non-fission type skips this whole branch and falls through to
        // sendActivity at the end.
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
                // The notice texts live in the activity's JSON content, so a parse failure ends
                // handling without any reply.
                data = (ActivityDto) JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
            } catch (Exception e) {
                log.error("Failed parseing activity content, json={}", acti.getContent());
                return false;
            }
            // 领过活动任务的人，再扫的回复特定消息
            List<OfficialActiResult> results = officialActiResultMapper.queryResult(dto.getId(), appId, null, openId);
            // Both conditions are needed; a fan with results but a blank noticeStr4 goes on to the
            // sharer check and task receipt as if new.
            if (CollectionUtils.isNotEmpty(results) && StringUtils.isNotBlank(data.getNoticeStr4())) {
                return sendText(appId, openId, data.getNoticeStr4());
            }
            // 被同一个人扫
            if (openId.equals(dto.getOpenId())) {
                log.info("scan by same fans, id={}, openId={}", acti.getId(), openId);
                return false;
            }
            // The scanner receives the task first, then is recorded as helping the sharer from the
            // key; new Date(timestamp) reads the value as milliseconds since the epoch.
            activityHelper.receiveTask(dto.getId(), appId, openId, TriggerType.OTHER.getValue());
            // 助力
            activityHelper.attention(dto.getId(), appId, dto.getOpenId(), openId, new Date(timestamp));
            return true;
        }
        // 其他eventKey的关注，发放当前生效的活动
        return sendActivity(appId, openId);
    }

    /**
     * 发送活动领取消息
     */
    private boolean sendActivity(String appId, String openId) {
        log.info("send activity, appId={}, openId={}", appId, openId);
        List<OfficialActi> list = officialActiMapper.queryListByName(null, appId);
        if (CollectionUtils.isEmpty(list)) {
            log.info("no activity found, appId={}", appId);
            return false;
        }
        OfficialActi acti = null;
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
        // 002是涨粉活动, 不走默认回复
        if (acti.getTemplate().equals("002")) {
            log.info("涨粉活动, 不回复。id={}", acti.getId());
            return false;
        }
        activityHelper.receiveTask(acti.getId(), appId, openId, TriggerType.OTHER.getValue());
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
            if (openId.equals(dto.getOpenId())) {
                OfficialActiTask task = officialActiTaskMapper.queryTask(dto.getId(), appId, openId);
                TextMsg text = new TextMsg();
                text.setToUserName(openId);
                text.setFromUserName(appId);
                text.println("活动名称:" + acti.getName());
                // With amount 3 and goal 5 the line reads "完成进度: 3/5 位好友支持了你。".
                text.printf("完成进度: %d/%d 位好友支持了你。\n", task.getAmount(), task.getGoal());
                try {
                    sendMessageService.send(text);
                    // Saved only after a successful send; if send throws, nothing is stored and
                    // false is returned.
                    messageService.saveMsg(text, MsgSendType.SYS_SEND_FANS, -1L, -1L);
                    return true;
                } catch (Exception e) {
                    log.error("发送消息失败", e);
                    return false;
                }
            } else {
                ActivityDto data;
                try {
                    data = (ActivityDto) JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
                } catch (IOException e) {
                    log.error("Failed parse content, json={}", acti.getContent());
                    return false;
                }
                // A blank noticeStr4 falls through to the final return false.
                if (StringUtils.isNotBlank(data.getNoticeStr4())) {
                    return sendText(appId, openId, data.getNoticeStr4());
                }
            }
        }
        return false;
    }

    @Override
    public boolean onRecvMsg(String appId, String openId, String content) {
        OfficialActiTask task = officialActiTaskMapper.querylastTask(null, appId, openId);
        if (task == null) {
            return false;
        }
        OfficialActi acti = officialActiMapper.getById(task.getActiId());
        if (acti == null || acti.getStatus() == ActivityStatus.FORBIDDEN.getStatus()) {
            return false;
        }
        // An unknown status code maps to null and stops handling here.
        ActivityTaskStatus status = ActivityTaskStatus.getStatus(task.getStatus());
        if (status == null) {
            log.warn("非法的任务状态: taskId={}, status={}", task.getId(), task.getStatus());
            return false;
        }
        ActivityDto dto;
        try {
            dto = (ActivityDto) JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
        } catch (IOException e) {
            log.error("deserialize error", e);
            return false;
        }
        if (dto.getPhaseCategories() == 0) {
            return false;
        }
        if (CollectionUtils.isEmpty(dto.getMsgDtoList())) {
            log.warn("阶段奖励为空");
            return false;
        }
        // 找到暗号
        String processKey = null;
        // The passphrase is the processKey of the first physical-prize entry that has a non-blank
        // one. The match below is exact, with no trimming or case folding.
        for (ActiTemplateMsgDto it : dto.getMsgDtoList()) {
            if (it.getType() == ActivityType.PHYSICS.getValue()) {
                if (StringUtils.isNotBlank(it.getProcessKey())) {
                    processKey = it.getProcessKey();
                    break;
                }
            }
        }
        if (processKey == null) {
            log.warn("没有暗号");
            return false;
        }
        if (!content.equals(processKey)) {
            log.warn("没有命中暗号:{}, 消息:{}", processKey, content);
            return false;
        }
        Integer completedPhaseNum = task.getCompletedPhaseNum();
        // Zero completed phases means nothing has been earned yet, so the fan gets a reminder
        // instead of delivery info.
        if (completedPhaseNum == 0) {
            return sendText(appId, openId, "您的任务还未完成，请先完成任务。");
        }
        ActiTemplateMsgDto templateMsgDto = null;
        // Walks back from the last completed phase: with completedPhaseNum 3 it checks indices 2,
        // 1, 0 and picks the latest physical phase. The count must not exceed the list size, or
        // get throws.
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
        // 该用户已经填写了快递地址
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
        // Each branch above sets a non-blank message, so the sendText result is what gets
        // returned.
        if (StringUtils.isNotBlank(message)) {
            return sendText(appId, openId, message);
        }

        return false;
    }

    /**
     * Refuses blank text. It sends, then stores with type SYS_SEND_FANS and -1 for both ids; any
     * exception returns false.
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
            messageService.saveMsg(text, MsgSendType.SYS_SEND_FANS, -1L, -1L);
            return true;
        } catch (Exception e) {
            log.error("发送消息失败", e);
            return false;
        }
    }

    /**
     * Derives the status from begin time, end time, the current time and the stored status, and
     * counts only EFFECT as in effect.
     */
    private boolean activityEffect(OfficialActi acti) {
        Date now = new Date();
        ActivityStatus status = ActivityStatus.getStatus(acti.getBeginTime(), acti.getEndTime(), now, acti.getStatus());
        log.info("activity status, id={}, status={}", acti.getId(), status);
        return ActivityStatus.EFFECT.getStatus() == status.getStatus();
    }
}
