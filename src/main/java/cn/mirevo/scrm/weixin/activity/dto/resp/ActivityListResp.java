/*
 * A serializable row of the activity list: the activity's identity, template, account name, texts,
 * time span, status and counts, and who last changed it.
 */
package cn.mirevo.scrm.weixin.activity.dto.resp;

import cn.mirevo.scrm.weixin.common.dto.ModifierDto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class ActivityListResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String code;

    private String name;

    private String template;

    private String appName;

    private String cover;

    private String autoResp;

    private Date beginTime;

    private Date endTime;

    private Date updateTime;

    private Integer status;

    /**
     * Display text shown with the numeric status.
     */
    private String statusStr;

    private Integer completeAmount;

    private Integer risingAmount;

    private ModifierDto modifier;
}
