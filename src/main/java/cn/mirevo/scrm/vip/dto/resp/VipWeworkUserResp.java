package cn.mirevo.scrm.vip.dto.resp;

import lombok.Data;

/**
 * A hosted account as the conversation page lists it.
 */
@Data
public class VipWeworkUserResp {

    private String weworkUserNum;
    private String weworkId;
    private String name;
    private String avatar;
    private Integer online;
}
