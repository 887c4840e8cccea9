/*
 * Summary of one mass send for display: the app and send status as id/name pairs, the total and
 * successful recipient counts, and the send time.
 */
package cn.mirevo.scrm.weixin.message.dto.resp;

import cn.mirevo.scrm.weixin.officialAccount.dto.resp.StringIdAndNameDto;

import java.util.Date;

import lombok.Data;

@Data
public class MassMsgStatRespDto {
    /**
     * 群发应用
     */
    private StringIdAndNameDto app;
    /**
     * 群发总人数
     */
    private Integer sendTotalNum;
    /**
     * 发送成功人数
     */
    private Integer sendSuccessNum;
    /**
     * 群发时间
     */
    private Date sendTime;
    /**
     * 群发状态
     */
    private StringIdAndNameDto sendStatus;
}
