package cn.mirevo.pay.business.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * A pay app a corp has set up at the pay centre.
 */
@Data
public class PayAppResp implements Serializable {

    private String corpId;

    private String appId;

    private String payType;

    private String payId;
}
