/*
 * Response row holding an open type, VIP and expansion counts, end and creation times.
 */
package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

import java.util.Date;

@Data
public class VipOpenLogResp {

    private Integer openType;
    
    private Integer vipCount;

    private Integer expansionCount;

    private Date endTime;

    private Date createTime;
}
