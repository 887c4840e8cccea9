/*
 * Status response with an open flag, an end time and an online flag; @Data generates accessors,
 * equals, hashCode and toString.
 */
package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

import java.util.Date;

@Data
public class VipWeworkStatusResp {

    private Integer isOpen;

    private Date endTime;

    private Integer onLine;

}
