/*
 * Holds a template-message send task (theme, account appId, audience filters, send way and time,
 * template content) and checks it before use. The validate() method should run before the task is
 * used, because it both rejects bad input through Preconditions and rewrites sendTime for instant
 * sends.
 */
package cn.mirevo.scrm.weixin.templateMsgTask;

import cn.mirevo.scrm.weixin.enums.message.SendWay;

import com.google.common.base.Preconditions;
import com.kuaike.common.dto.resp.IdAndNameDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class TemplateMsgTaskDto {
    /**
     * id
     */
    private Long id;

    /**
     * 消息主题
     */
    private String theme;

    /**
     * 公众号appId
     */
    private String appId;

    /**
     * 附加标签id列表
     */
    private List<Long> attachTagIds;

    /**
     * 发送范围
     */
    private Integer sendScope = 1;

    /**
     * 选择标签
     */
    private List<Long> tagIds;

    /**
     * 客户所在城市
     */
    private List<IdAndNameDto> areaInfo;

    /**
     * 客户性别
     */
    private Integer sex;

    /**
     * 发送方式
     */
    private Integer sendWay = 1;

    /**
     * 允许发送时间Date类型
     */
    private Date sendTime;

    /**
     * 模板信息
     */
    private TemplateMsgInfo templateMsgInfo;

    /**
     * 待发送人数
     */
    private int sendNum;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNoneBlank(theme), "任务标题为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "选择的公众号为空");
        Preconditions.checkArgument(sendScope != null, "发送范围为空");

        SendWay type = SendWay.getByValue(sendWay);
        Preconditions.checkArgument(type != null, "发送方式为空");
        // For an instant send, any sendTime the client supplied is replaced with the current time.
        // Otherwise, sendTime must be strictly later than the moment of validation.
        if (type == SendWay.INSTANT) {
            sendTime = new Date();
        } else {
            Preconditions.checkArgument(sendTime != null && sendTime.after(new Date()), "发送时间不合法");
        }

        // This null check must come before templateMsgInfo.validate(), so missing content fails
        // with a message instead of a NullPointerException.
        Preconditions.checkArgument(templateMsgInfo != null, "消息内容为空");
        templateMsgInfo.validate();
    }
}
