package com.kuaike.scrm.common.service.dto.req;

import lombok.Data;

/**
 * A setting of the current business to store.
 */
@Data
public class SettingReqDto {

    private String paramName;
    private String paramValue;
    private Integer status;
}
