/*
 * Filter of the activity list: name, account id or name, template, a begin and end time, and
 * status, with PageDto paging.
 */
package cn.mirevo.scrm.weixin.activity.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class ActivityListReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String appId;

    private String appName;

    private String template;

    private Date beginTime;

    private Date endTime;

    private Integer status;

    private PageDto pageDto;
}
