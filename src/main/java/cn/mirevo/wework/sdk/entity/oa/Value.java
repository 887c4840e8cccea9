package cn.mirevo.wework.sdk.entity.oa;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * The value of one approval form control: text, number or money, as the control needs.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Value implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;

    @JsonProperty("new_number")
    private String newNumber;

    @JsonProperty("new_money")
    private String newMoney;
}
