/*
 * Holds one string field, received; Lombok @Data generates its accessors, equals, hashCode and
 * toString.
 */
package cn.mirevo.scrm.netschool.dto.resp;

import lombok.Data;

@Data
public class NsRefundResp {

    private String received;
}
