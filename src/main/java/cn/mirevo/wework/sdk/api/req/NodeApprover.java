package cn.mirevo.wework.sdk.api.req;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * One approval node: its approvers and how they decide (attr 1: any one of them, 2: all).
 */
@Data
public class NodeApprover {

    private Integer attr;

    @JsonProperty("userid")
    private List<String> userId;
}
