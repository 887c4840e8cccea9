package cn.mirevo.pay.business.dto.response;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * A placed pay order: where to pay and its numbers.
 */
@Data
public class OrderData implements Serializable {

    private String jumpUrl;

    private String orderNum;

    private String bizOrderNum;

    private String outOrderNum;

    private Map<String, Object> extraData;
}
