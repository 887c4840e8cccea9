package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

import java.util.Date;

/**
 * totalPay is in fen, so 1999 means 19.99 yuan. openType takes the codes 0 to 4 listed below.
 */
@Data
public class OpenSettingLog {

    /**
     * 变更类型
     * 0 开通
     * 1 续费
     * 2 系统扣减 - 开通刚过期而未续费导致
     * 3 系统扣减 - 到期未续费4天后，对方重新分配导致
     * 4 系统扣费 - 到期未续费30天后，对方重新分配导致
     */
    private Integer openType;

    /**
     * 基本人数
     */
    private Integer vipCount;

    /**
     * 拓展人数
     */
    private Integer expansionCount;

    /**
     * 到期时间
     */
    private Date endTime;

    /**
     * 实际付费(分)
     */
    private Long totalPay;

    /**
     * 开通时间
     */
    private Date createTime;
}
