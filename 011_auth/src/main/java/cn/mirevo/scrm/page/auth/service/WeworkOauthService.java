package cn.mirevo.scrm.page.auth.service;

import cn.mirevo.scrm.page.auth.dto.SnsUserDto;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WeworkOauthService {

    /**
     * 生成跳转短链
     *
     * @param corpId 商家id
     * @param url 原始url
     * @param from 来源
     * @param to 目标
     * @return
     */
    String wrapUrl(Long corpId, String url, String from, String to , Integer type);

    /**
     * 生成跳转短链
     *
     * @param corpId 商家id
     * @param url 原始url
     * @param from 来源
     * @param to 目标
     * @return
     */
    String wrapUrl(Long corpId, String url, String from, String to);

    /**
     * 微信授权处理回调
     *
     * @param v
     * @param code
     * @param state
     * @param request
     * @param response
     *
     * @return
     */
    String callback(String v, String code, String state, HttpServletRequest request, HttpServletResponse response);

    /**
     * 用户信息
     *
     * @param token
     * @return
     */
    SnsUserDto user(String token);

    /**
     * 获取授权链接
     * @param redirectUrl
     * @return
     */
    String getOAuthUrl(String redirectUrl);
}
