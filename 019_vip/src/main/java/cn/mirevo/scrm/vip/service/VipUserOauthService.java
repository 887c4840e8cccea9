/*
 * OAuth contract: getOAuthUrl supplies the authorization address, and callback handles the
 * returned code and state with access to the servlet request and response.
 */
package cn.mirevo.scrm.vip.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface VipUserOauthService {


    /**
     * 获取授权的url
     *
     * @return
     */
    String getOAuthUrl();


    String callback(String code, String state,String redirectUri,HttpServletRequest req,HttpServletResponse resp);

}
