package cn.mirevo.pay.business.dto.request.trans;

import java.io.Serializable;

import lombok.Data;

/**
 * An Alipay account a transfer pays to.
 */
@Data
public class AliPayAccount implements Serializable {

    private Integer identityType;

    private String name;

    private String recAccNo;
}
