/*
 * Response with a VIP count, an end time and a day count.
 */
package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

import java.util.Date;

@Data
public class VipStatusResp {

    private Integer vipCount;

    private Date endTime;

    /**
     * 剩余天数
     */
    private Long remainDays;
}
