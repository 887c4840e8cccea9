/*
 * Declares how a custom company seal is submitted, given as a name and an image string together
 * with partner and company-map context, and how the current signature details are read back.
 */
package cn.mirevo.scrm.contract.service;

import cn.mirevo.scrm.contract.dto.resp.CompanySignatureRespDto;

import com.kuaike.scrm.dal.sms.entity.PartnerInfo;

import java.util.Map;

/**
 * 公司签章service层接口
 */
public interface CompanySignatureService {

    // 提交自定义签章(印章图片)
    void createCustomSignature(String signatureName, String signatureImage, PartnerInfo defaultPartnerInfo,
                               Map<String, String> mirevoSignCompanyMap);

    CompanySignatureRespDto detail();
}
