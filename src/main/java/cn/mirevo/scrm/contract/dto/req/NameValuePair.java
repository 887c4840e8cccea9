package cn.mirevo.scrm.contract.dto.req;

import lombok.Data;

/**
 * One filled-in template key of a contract.
 */
@Data
public class NameValuePair {

    private String name;

    private Object value;
}
