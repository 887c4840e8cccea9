package cn.mirevo.scrm.vip.dto.req;

import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * @description 批量申请好友相关入参
 */
@Data
public class VipAddFriendApplyReqDto {

    /**
     * All fields are reference or wrapper types with no default, so any of them, including taskNum
     * and isSelectAll, is null when not set.
     */
    private String taskNum;
    /**
     * 好友申请编号
     */
    private List<String> nums;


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
    private String weworkUserNum;
    /**
     * 群聊id
     */
    private String roomId;

    /**
     * 是否全选
     */
    private Integer isSelectAll;
}
