package cn.mirevo.pay.business.dto.request;

import java.io.Serializable;

import lombok.Data;

/**
 * Looks up a pay order by its number.
 */
@Data
public class OrderQuerySimpleRequest implements Serializable {

    private String orderNum;
}
