/*
 * Request filter for friend-add detail records under one parent task. It carries a keyword, time
 * ranges, status, sender users, a group chat id and paging. Lombok @Data supplies every accessor
 * except the three written by hand below, which Lombok leaves in place.
 */
package cn.mirevo.scrm.vip.dto.req;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class VipAddFriendDetailReqDto {

    /**
     * 大任务编码
     */
    private String num;

    /**
     * 大任务名称
     */
    private String taskName;


    /**
     * Lombok skips generating a getter or setter when a method with the same name already exists,
     * so these hand-written accessors are the ones in effect.
     */
    public Date getBeginCreateTime() {
        return beginCreateTime;
    }

    public void setBeginCreateTime(Date beginCreateTime) {
        this.beginCreateTime = beginCreateTime;
    }

    public Date getEndCreateTime() {
        return endCreateTime;
    }

    public void setEndCreateTime(Date endCreateTime) {
        this.endCreateTime = endCreateTime;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * 任务执行时间 开始时间
     */
    private Date beginCreateTime;
    /**
     * 任务执行时间 结束时间
     */
    private Date endCreateTime;
    /**
     * 客户昵称/客户手机号/客户微信号
     */
    private String query;

    /**
     * 申请时间 开始时间
     */
    private Date applyTimeBegin;
    /**
     * 申请时间 结束时间
     */
    private Date applyTimeEnd;
    /**
     * 添加时间 开始时间
     */
    private Date addSuccessTimeBegin;
    /**
     * 添加时间 结束时间
     */
    private Date addSuccessTimeEnd;
    /**
     * 申请状态
     */
    private Integer status;
    /**
     * 发送微信用户
     */
    private List<String> weworkUserNums;
    /**
     * 群聊id
     */
    private String roomId;

    private PageDto pageDto;


    /**
     * Defaults to 0 when a request leaves it out, so it is null only if explicitly set to null.
     */
    private Integer apply=0;
}
