package com.kuaike.scrm.common.service.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * A business: its id, name and WeWork corp.
 */
@Data
public class BizSimpleDto implements Serializable {

    private Long id;

    private String name;

    private String corpId;
}
