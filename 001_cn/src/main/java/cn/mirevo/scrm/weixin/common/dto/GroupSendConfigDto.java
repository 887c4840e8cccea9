package cn.mirevo.scrm.weixin.common.dto;

import lombok.Data;

/**
 *  群发平台设置
 */
@Data
public class GroupSendConfigDto {


    /**
     * 公众号客服时间信息-开始时间
     */
    private String startOfficeAccountServiceTime;


    /**
     * 公众号客服时间信息-结束时间
     */
    private String endOfficeAccountServiceTime;

}
