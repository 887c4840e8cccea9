/*
 * Response describing one company: id, name, address, account, customer-service phone and open
 * corporate id, all strings with Lombok-generated accessors.
 */
package cn.mirevo.scrm.contract.dto.resp;

import lombok.Data;

@Data
public class CompanyRespDto {

    /**
     * id
     */
    private String id;

    /**
     * 企业名称
     */
    private String companyName;

    /**
     * 企业地址
     */
    private String companyAddress;

    /**
     * 企业账号
     */
    private String corporateAccount;

    /**
     * 客服电话
     */
    private String customerServiceTel;

    /**
     * 开放企业ID
     */
    private String openCorpId;
}
