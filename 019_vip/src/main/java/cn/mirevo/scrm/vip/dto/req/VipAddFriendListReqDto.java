/*
 * Request filter for listing friend-add tasks by keyword, execution time range, add type, creator,
 * sender users and task type, with paging; Lombok @Data generates all accessors.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class VipAddFriendListReqDto {

    /**
     * 客户昵称/客户手机号/客户微信号
     */
    private String query;
    /**
     * 任务执行时间 开始时间
     */
    private Date beginCreateTime;
    /**
     * 任务执行时间 结束时间
     */
    private Date endCreateTime;
    /**
     * 添加方式：1、客户扫码添加 2、通过名片添加
     */
    private Integer addType;

    private String createBy;

    private List<String> weworkUserNums;

    private PageDto pageDto;

    private Integer taskType;
}
