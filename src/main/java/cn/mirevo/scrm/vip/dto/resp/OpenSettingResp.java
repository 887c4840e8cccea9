package cn.mirevo.scrm.vip.dto.resp;

import java.util.Date;
import lombok.Data;

/**
 * A corp's seats: how many, until when, and the days left (openPeriod).
 */
@Data
public class OpenSettingResp {

    private Integer vipCount;
    private Date endTime;
    private Long openPeriod;
}
