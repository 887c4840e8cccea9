/*
 * Flat row of the contract list. Status comes with a statusDesc text, signTime is a string while
 * createTime is a Date, and the two URL fields hold links.
 */
package cn.mirevo.scrm.contract.dto.resp;

import java.util.Date;

import lombok.Data;

/**
 * A row of the contract list.
 */
@Data
public class ContractListRespDto {

    private Long id;

    private String contractId;

    private String docTitle;

    private String customerName;

    private Integer status;

    private String statusDesc;

    private Integer corpSignStatus;

    private Integer personalSignStatus;

    private String signTime;

    private String remark;

    private String viewUrl;

    private String downloadUrl;

    private Date createTime;
}
