/*
 * Response carrying only the URL of a company's signature image.
 */
package cn.mirevo.scrm.contract.dto.resp;

import lombok.Data;

@Data
public class CompanySignatureRespDto {

    /**
     * 签章地址
     */
    private String signatureImgUrl;

}
