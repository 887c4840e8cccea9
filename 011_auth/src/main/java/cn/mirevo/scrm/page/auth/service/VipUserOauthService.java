package cn.mirevo.scrm.page.auth.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface VipUserOauthService {
    /**
     * 获取oauth地址
     *
     * @return
     */
    String getOAuthUrl();

    /**
     * 回调处理
     *
     * @param v
     * @param code
     * @param state
     * @param request
     * @param response
     * @return
     */
    String callback(String v, String code, String state, HttpServletRequest request, HttpServletResponse response);
}
