/*
 * Declares QR code creation in temporary and permanent forms from the same request type, both
 * returning CreateQrcodeResult, plus a lookup from a ticket to a URL.
 */
package cn.mirevo.scrm.weixin.officialAccount.service;

import cn.mirevo.scrm.weixin.officialAccount.dto.req.CreateQrcodeReqDto;
import cn.mirevo.scrm.weixin.sdk.entity.account.CreateQrcodeResult;

public interface OfficialQrcodeService {
    /**
     * 创建临时二维码
     */
    CreateQrcodeResult createTemp(CreateQrcodeReqDto createQrcodeReqDto);

    /**
     * 创建永久二维码
     */
    CreateQrcodeResult create(CreateQrcodeReqDto createQrcodeReqDto);

    /**
     * 二维码url
     */
    String getQrcodeUrl(String ticket);


}
