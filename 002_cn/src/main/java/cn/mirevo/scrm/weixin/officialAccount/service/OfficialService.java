/*
 * Declares openId resolution from an appId and code, and a user auth redirect written to the
 * servlet response.
 */
package cn.mirevo.scrm.weixin.officialAccount.service;

import cn.mirevo.scrm.weixin.officialAccount.dto.req.CodeReqDto;

import javax.servlet.http.HttpServletResponse;

public interface OfficialService {

    String getOpenIdByAppIdAndCode(CodeReqDto codeReqDto);

    void userAuthRedirect(String appId, String unionId, String linkUrl, HttpServletResponse response, Integer type);
}
