package com.kuaike.scrm.vip.service.impl;

import java.util.Date;
import lombok.Data;

/**
 * Which messages of a hosted account's conversation to read.
 */
@Data
public class WeworkMessageCondition {

    private String corpId;
    private String weworkId;
    private String conId;
    private Date sendTime;
    /** true: the messages before sendTime (older), false: after it. */
    private Boolean direction;
    private Integer count;
}
