/*
 * Response row with an integer type, a time, and a reason as code and text.
 */
package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

import java.util.Date;

@Data
public class OnlineResp {

    /**
     * 类型
     */
    private Integer type;

    /**
     * 时间
     */
    private Date time;

    private Integer reasonType;

    private String reasonStr;
}
