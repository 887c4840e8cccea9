/*
 * Checks each incoming message and drops it if it is unfit, then routes it to the one-to-one or
 * group handler. dispatch runs the checks in a fixed order: missing conversation type or appInfo,
 * the bot's own sends, age, and internal origin. It then requires a cached account with a business
 * id, and resets and fills the reply context from the message and that account. The switch on
 * conType runs only after that, so both handlers can read bizId, corpId and the other account
 * fields from the context.
 */
package cn.mirevo.scrm.vip.dispatcher;

import cn.mirevo.scrm.vip.cache.service.WeworkAccountCacheService;
import cn.mirevo.scrm.vip.context.ReplyContext;
import cn.mirevo.scrm.vip.context.ReplyContextUtil;
import cn.mirevo.scrm.vip.handler.FriendMsgRecvHandler;
import cn.mirevo.scrm.vip.handler.GroupMsgRecvHandler;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.dal.vip.dto.CachedWeworkAccount;
import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class WeworkMessageDispatcher {
    private static final Logger log = LoggerFactory.getLogger(WeworkMessageDispatcher.class);

    @Autowired
    private WeworkAccountCacheService weworkAccountCacheService;

    /**
     * Age limits in seconds for one-to-one messages (conType 0) and for all other conversation
     * types. Property values override the defaults of 7200 and 600.
     */
    @Value("${wechatMessage.expireTime.friend:7200}")
    private long friendMsgExpiredTime;

    @Value("${wechatMessage.expireTime.group:600}")
    private long groupMsgExpiredTime;

    @Autowired
    private FriendMsgRecvHandler friendMsgRecvHandler;
    @Autowired
    private GroupMsgRecvHandler groupMsgRecvHandler;

    public void dispatch(WeworkMessage weworkMessage) {
        log.info(
                "dispatch message requestId={}, contentType={}, conType={}, conId={}, msgId={}, appInfo={}",
                weworkMessage.getRequestId(),
                weworkMessage.getContentType(),
                weworkMessage.getConType(),
                weworkMessage.getConId(),
                weworkMessage.getMsgId(),
                weworkMessage.getAppInfo()
        );

        // The null test must come before isExpired, which unboxes conType into an int.
        Integer conType = weworkMessage.getConType();
        if(conType == null) {
            log.warn("ConType is null");
            return;
        }

        if(StringUtils.isBlank(weworkMessage.getAppInfo())) {
            log.warn("appInfo is blank");
            return;
        }

        // isSend, isExpired and isInternal use Guava Preconditions, so a null weworkId, senderId,
        // sendTime or externalFlag throws IllegalArgumentException out of dispatch instead of
        // returning.
        if(isSend(weworkMessage)) {
            return;
        }

        if(isExpired(weworkMessage)) {
            return;
        }

        if(isInternal(weworkMessage)) {
            return;
        }

        // 回复安全校验
        CachedWeworkAccount account = weworkAccountCacheService.get(weworkMessage.getWeworkId());
        if(account == null || account.getBizId() == null) {
            log.warn("机器人的商户ID为空. wechatId={}", weworkMessage.getWeworkId());
            return;
        }

        // The context is cleared before it is filled, so the handlers see only this message's
        // values in it.
        ReplyContextUtil.clear();
        ReplyContext ctx = ReplyContextUtil.get();
        ctx.setRequestId(weworkMessage.getRequestId());
        ctx.setWeworkId(weworkMessage.getWeworkId());
        ctx.setSenderId(weworkMessage.getSenderId());
        ctx.setConId(weworkMessage.getConId());
        ctx.setConType(weworkMessage.getConType());
        ctx.setAppInfo(weworkMessage.getAppInfo());
        ctx.setBizId(account.getBizId());
        ctx.setCorpId(account.getCorpId());
        ctx.setWeworkDigitId(account.getWeworkDigitId());
        ctx.setCorpDigitId(account.getCorpDigitId());
        ctx.setCorpIdStr(account.getCorpIdStr());
        ctx.setWeworkUserId(account.getWeworkUserId());
        ctx.setWeworkUserNum(account.getWeworkUserNum());

        // 0: 单聊, 1: 群聊
        switch (conType) {
            case 0:
                friendMsgRecvHandler.dispatch(weworkMessage);
                break;
            case 1:
                groupMsgRecvHandler.dispatch(weworkMessage);
                break;
            default:
                log.warn("未知会话类型, conType={}", conType);
                break;
        }
    }

    /**
     * Returns true only when senderId equals weworkId, meaning the bot sent the message itself.
     * Group event types are exempt and always return false, so the group handler still sees rooms
     * the bot renamed, created, joined members to or dismissed.
     */
    private boolean isSend(WeworkMessage weworkMessage) {
        Preconditions.checkArgument(weworkMessage.getWeworkId() != null, "weworkId is null");
        Preconditions.checkArgument(weworkMessage.getSenderId() != null, "senderId is null");

        String senderId = weworkMessage.getSenderId();
        String weworkId = weworkMessage.getWeworkId();
        int contentType = weworkMessage.getContentType();

        // 群事件消息即使由机器人自己触发也要处理
        switch (contentType) {
            case 1001:
            case 1002:
            case 1003:
            case 1006:
            case 1011:
            case 1023:
                return false;
            default:break;
        }
        if(senderId.equals(weworkId)) {
            log.info("ignore msg send by bot, requestId={}", weworkMessage.getRequestId());
            return true;
        }
        return false;
    }

    /**
     * Compares whole elapsed seconds with the limit, using the friend limit for conType 0 and the
     * group limit for anything else. For example, a group message sent 700 s ago gives 700 > 600
     * and is dropped, and the log shows "11min40sec". Exactly 600 s passes. A sendTime in the
     * future gives a negative age and never expires.
     */
    private boolean isExpired(WeworkMessage weworkMessage) {
        Preconditions.checkArgument(weworkMessage.getSendTime() != null, "sendTime is null");

        long expiredTime;
        int conType = weworkMessage.getConType();
        if(conType == 0) {
            expiredTime = friendMsgExpiredTime;
        } else {
            expiredTime = groupMsgExpiredTime;
        }

        Date createTime = weworkMessage.getSendTime();
        long time = createTime.getTime();
        long cur = System.currentTimeMillis();
        long last = (cur - time) / 1000;
        if(last > expiredTime) {
            log.warn("Ignore expired message. requestId={}, expired={}", weworkMessage.getRequestId(), formatExpireTime(last));
            return true;
        }
        return false;
    }

    /**
     * Splits seconds into day, hour, minute and second parts and leaves out zero parts. For
     * example, 90061 gives 1day, leaving 3661, then 1hour, leaving 61, then 1min and 1sec:
     * "1day1hour1min1sec". An input of 0 returns an empty string.
     */
    private static String formatExpireTime(long sec) {
        StringBuilder sb = new StringBuilder();
        if (sec >= 86400) {
            long days = sec / 86400;
            sec -= days * 86400;
            sb.append(days).append("day");
        }
        if (sec >= 3600) {
            long hours = sec / 3600;
            sec -= hours * 3600;
            sb.append(hours).append("hour");
        }
        if (sec >= 60) {
            long minutes = sec / 60;
            sec -= minutes * 60;
            sb.append(minutes).append("min");
        }
        if (sec > 0) {
            sb.append(sec).append("sec");
        }
        return sb.toString();
    }

    /**
     * Only externalFlag 1 counts as external and is kept. Every other value, 0 included, is
     * treated as internal and dropped.
     */
    private boolean isInternal(WeworkMessage weworkMessage) {
        Preconditions.checkArgument(weworkMessage.getExternalFlag() != null, "externalFlag is null");
        Integer externalFlag = weworkMessage.getExternalFlag();
        if(externalFlag == 1) {
            return false;
        }
        log.warn("不处理内部消息, requestId={}", weworkMessage.getRequestId());
        return true;
    }

}
