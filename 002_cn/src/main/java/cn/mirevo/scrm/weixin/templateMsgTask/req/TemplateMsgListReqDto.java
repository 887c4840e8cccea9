/*
 * Filter and paging parameters for listing template-message tasks: account, theme, status,
 * send-time range, send way and page.
 */
package cn.mirevo.scrm.weixin.templateMsgTask.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.util.Date;

import lombok.Data;

@Data
public class TemplateMsgListReqDto {
    private String appId;
    private String theme;
    private String sendStatus;
    private Date beginSendTime;
    private Date endSendTime;
    private Integer sendWay;

    private PageDto pageDto;
}
