package cn.mirevo.pay.business.dto.request;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Asks what of a business order is refunded; transfers are named by their numbers.
 */
@Data
public class RefundQueryReq implements Serializable {

    private String bizOrderNum;

    private List<String> bizTransNums;
}
