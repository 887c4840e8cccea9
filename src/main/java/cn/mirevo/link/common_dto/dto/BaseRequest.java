package cn.mirevo.link.common_dto.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * What every request to the device platform names: the business, corp, asking side and account.
 */
@Data
public class BaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;
    private String corpId;
    private Integer opPlatform;
    private String weworkId;
}
