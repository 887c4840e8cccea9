/*
 * Plain holder, with Lombok accessors, for a contract's signing status and links.
 */
package cn.mirevo.scrm.contract;

import lombok.Data;

@Data
public class ContractInfoDto {

    private Integer signStatus;

    private String signUrl;

    private String downloadUrl;

    private String viewUrl;

    private String contractId;

}
