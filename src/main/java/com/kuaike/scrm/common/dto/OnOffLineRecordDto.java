package com.kuaike.scrm.common.dto;

import lombok.Data;

/**
 * A hosted account going online (type 1) or offline (type 0) at a time (epoch milliseconds), as the device platform reports it.
 */
@Data
public class OnOffLineRecordDto {

    private Long bizId;
    private String weworkId;
    private Integer type;
    private Long time;
}
