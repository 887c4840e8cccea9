package cn.mirevo.pay.business.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * A pay order as the simple query returns it.
 */
@Data
public class OrderQueryData implements Serializable {

    private String orderNum;

    private String bizOrderNum;

    private String appId;

    private Integer status;
}
