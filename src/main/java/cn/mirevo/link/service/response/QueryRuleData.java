package cn.mirevo.link.service.response;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * How many operations of the asked type each account has left today.
 */
@Data
public class QueryRuleData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Integer> weworkOpLeftMap;
}
