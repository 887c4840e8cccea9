/*
 * Carries contract signing data whose snake_case JSON keys map onto camelCase fields through
 * Jackson's JsonProperty annotations. It covers the two party identifiers, their verification
 * states, preview and download links, contract status, transaction number and timestamps. Status
 * and verification codes stay raw integers and every time stays a string, so nothing here
 * interprets or parses them.
 */
package cn.mirevo.scrm.contract.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Lombok's Data generates getters, setters, equals, hashCode and toString for every field, so the
 * class needs no hand-written accessors.
 */
@Data
public class ContractSignMsg {
    /**
     * 开发者ID，商户唯一标识
     */
    @JsonProperty("partner_id")
    private String partnerId;
    /**
     * 甲方标识
     */
    @JsonProperty("customer_id_a")
    private String customerIdA;
    /**
     * 乙方标识
     */
    @JsonProperty("customer_id_b")
    private String customerIdB;
    /**
     * 合同ID
     */
    @JsonProperty("contract_id")
    private String contractId;
    /**
     * 合同展示的文件名称
     */
    @JsonProperty("doc_title")
    private String docTitle;
    /**
     * 甲方认证状态
     */
    @JsonProperty("verify_status_a")
    private Integer verifyStatusA;
    /**
     * 乙方认证状态
     */
    @JsonProperty("verify_status_b")
    private Integer verifyStatusB;
    /**
     * 文档预览地址
     */
    @JsonProperty("viewpdf_url")
    private String viewpdfUrl;
    /**
     * 文档下载地址
     */
    @JsonProperty("download_url")
    private String downloadUrl;
    /**
     * 合同状态
     */
    @JsonProperty("status")
    private Integer status;
    /**
     * 文档创建时间
     */
    @JsonProperty("created_at")
    private String createdAt;
    /**
     * 文档修改状态时间
     */
    @JsonProperty("updated_at")
    private String updatedAt;
    /**
     * 交易流水号
     */
    @JsonProperty("transaction_no")
    private String transactionNo;
    /**
     * 合同完成签署的时间
     */
    @JsonProperty("sign_time")
    private String signTime;
}
