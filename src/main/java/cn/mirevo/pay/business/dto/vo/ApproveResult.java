package cn.mirevo.pay.business.dto.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * The outcome of an audit, the body of a refusal event.
 */
@Data
public class ApproveResult implements Serializable {

    private String remark;
}
