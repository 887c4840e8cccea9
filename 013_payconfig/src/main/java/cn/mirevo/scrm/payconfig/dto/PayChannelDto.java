/*
 * Holds a serializable pay channel code and numeric channel type, plus a num field.
 */
package cn.mirevo.scrm.payconfig.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class PayChannelDto implements Serializable {

    private String payChannelCode;
    private Integer payChannelType;
    private String num;

    public PayChannelDto(){}

    /**
     * Sets only code and type; num stays null until its setter runs.
     */
    public PayChannelDto(String payChannelCode, Integer payChannelType) {
        this.payChannelCode = payChannelCode;
        this.payChannelType = payChannelType;
    }
}
