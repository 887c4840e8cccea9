/*
 * Request to withdraw a sent message, identified by account, talker and request id; validate
 * rejects missing fields and any message sent 110 seconds or more ago.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

@Data
public class VipRevokeMsgReq {

    private String weworkUserId;

    private String msgRequestId;

    private Date sendTime;

    private String talkerId;

    private Integer talkerType;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(this.weworkUserId), "weworkUserId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.talkerId), "talkerId不能为空");
        Preconditions.checkArgument(Objects.nonNull(this.sendTime), "sendTime not null");
        Preconditions.checkArgument(Objects.nonNull(this.talkerType), "talkerType not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.msgRequestId), "msgRequestId not null");

        // 只允许撤回发送后110秒内的消息
        Date deadline = DateUtils.addSeconds(this.sendTime, 110);
        String errorInfo = "距离消息发送时间超过了2分钟";
        // The check uses the current clock: a message sent at 12:00:00 has a deadline of 12:01:50,
        // so a call at 12:01:50 or later fails because compareTo is no longer positive.
        Preconditions.checkArgument(deadline.compareTo(new Date()) > 0, errorInfo);
    }
}
