package cn.mirevo.scrm.page.auth.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface OauthService {
    /**
     * 生成跳转短链
     *
     * 同一url只生成一个短链，如果有则重用
     *
     * @return
     */
    String wrapUrl(Long bizId, String url);

    /**
     * 微信授权处理回调
     *
     * @param v
     * @param code
     * @param state
     * @param request
     * @param response
     * @return
     */
    String handleCallback(String v, String code, String state, HttpServletRequest request, HttpServletResponse response);
}
