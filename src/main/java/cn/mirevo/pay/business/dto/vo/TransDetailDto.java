package cn.mirevo.pay.business.dto.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * A transfer at the pay channel, the body of a TRANS message.
 */
@Data
public class TransDetailDto implements Serializable {

    private String transNum;

    private String outTransNum;
}
