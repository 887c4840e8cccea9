package com.kuaike.scrm.dal.activity.dto;

import java.util.Date;
import java.util.Map;

import lombok.Data;

/**
 * An op record with the behaviour that led to it; the two contexts come as JSON text and are
 * parsed into the maps by the caller.
 */
@Data
public class OpLog {
    private Long id;
    private String objectId;
    private Integer opConfId;
    private Integer opStatus;
    private Date opTime;
    private String opContextStr;
    private Map<String, String> opContext;
    private Integer behaviorConfId;
    private Date behaviorTime;
    private String behaviorContextStr;
    private Map<String, String> behaviorContext;
}
