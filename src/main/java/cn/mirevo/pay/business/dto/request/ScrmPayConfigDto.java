package cn.mirevo.pay.business.dto.request;

import java.io.Serializable;

import lombok.Data;

/**
 * A business's WeChat Pay merchant settings, as SCRM hands them to the pay centre.
 */
@Data
public class ScrmPayConfigDto implements Serializable {

    private Long bizId;

    private String corpId;

    private String corpName;

    private String payType;

    private String payId;

    private String paySecret;

    private String payCertUrl;

    private String appId;

    private Integer isDeleted;
}
