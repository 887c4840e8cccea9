/*
 * Statistics for one mass message send: the app, total and successful send counts, when it was
 * sent, and its status as an id-name pair.
 */
package cn.mirevo.scrm.weixin.message.dto.resp;

import com.kuaike.scrm.common.dto.StrIdAndNameDto;

import lombok.Data;

import java.util.Date;

@Data
public class MassMsgStatRespDto {
    /**
     * 应用信息
     */
    private StrIdAndNameDto app;

    /**
     * 发送总数
     */
    private Integer sendTotalNum;

    /**
     * 发送成功数
     */
    private Integer sendSuccessNum;

    /**
     * 发送时间
     */
    private Date sendTime;

    /**
     * 发送状态
     */
    private StrIdAndNameDto sendStatus;
}
