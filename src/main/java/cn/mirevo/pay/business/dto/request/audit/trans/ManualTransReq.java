package cn.mirevo.pay.business.dto.request.audit.trans;

import java.io.Serializable;

import lombok.Data;

/**
 * Pays, refuses or marks picked transfers; paying needs the verify code.
 */
@Data
public class ManualTransReq implements Serializable {

    private TransListQueryReq query;

    private Integer selectMode;

    private String smsVerify;

    private String remark;

    private Long operatorId;
}
