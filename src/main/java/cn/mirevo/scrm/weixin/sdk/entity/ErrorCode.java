package cn.mirevo.scrm.weixin.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * The errcode/errmsg pair that every WeChat answer carries; answers extend it.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorCode implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("errcode")
    private Integer errCode;

    @JsonProperty("errmsg")
    private String errMsg;
}
