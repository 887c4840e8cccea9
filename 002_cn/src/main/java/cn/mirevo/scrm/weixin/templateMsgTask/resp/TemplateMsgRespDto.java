/*
 * Response data for one template-message send task. Lombok @Data generates the getters, setters,
 * equals, hashCode and toString, so the class holds values only.
 */
package cn.mirevo.scrm.weixin.templateMsgTask.resp;

import cn.mirevo.scrm.weixin.common.dto.AppIdAndNameDto;
import cn.mirevo.scrm.weixin.common.dto.EnumDto;
import cn.mirevo.scrm.weixin.common.dto.ModifierDto;

import java.util.Date;

import lombok.Data;

@Data
public class TemplateMsgRespDto {


    private Long id;

    private String theme;

    /**
     * Pairs an app id with its display name through AppIdAndNameDto.
     */
    private AppIdAndNameDto appInfo;
    /**
     * 消息模板名称
     */
    private String templateTitle;
    /**
     * 发送状态
     */
    private EnumDto sendStatus;

    private Date sendTime;
    /**
     * 发送方式
     */
    private Integer sendWay;
    /**
     * 发送人数
     */
    private Integer sendNum;
    /**
     * 发送成功人数
     */
    private Integer successNum;
    /**
     * 发送点击人数
     */
    private Integer clickNum;

    private ModifierDto updator;

    private Date updateTime;
}
