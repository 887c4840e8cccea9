/*
 * Serves official-account data to other services: the latest account bound to a business, an
 * access token for an app id, an openId from a web authorization code, and signed JS-SDK config
 * data. generateJsApiData and getOfficialConfigData build the same signature. A map of
 * jsapi_ticket, noncestr, url (with any fragment removed) and timestamp is formatted by SignUtil
 * and hashed with sha1. The two differ in where the ticket comes from. generateJsApiData uses the
 * component ticket from ComponentTokenService. getOfficialConfigData fetches one through
 * WxJsSdkAPI using the account's own access token.
 */
package cn.mirevo.scrm.weixin.officialAccount.service.impl;

import cn.mirevo.scrm.weixin.sdk.api.WxJsSdkAPI;
import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.entity.basic.Ticket;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;
import cn.mirevo.wework.sdk.exception.WeworkException;

import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.service.ScrmOfficialService;
import com.kuaike.scrm.common.service.dto.resp.GetLatestOfficialAppIdResp;
import com.kuaike.scrm.common.service.dto.resp.GetOfficialAccessTokenResp;
import com.kuaike.scrm.common.service.dto.resp.JsApiCofnigData;
import com.kuaike.scrm.common.utils.DateUtil;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.SignUtil;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ScrmOfficialServiceImpl implements ScrmOfficialService {

    private static final Logger log = LoggerFactory.getLogger(ScrmOfficialServiceImpl.class);

    @Resource
    private OfficialAccountMapper officialAccountMapper;
    @Resource
    private ComponentTokenService componentTokenService;
    @Autowired
    private IdGen idGen;
    @Resource
    private WxJsSdkAPI wxJsSdkAPI;
    @Autowired
    private OfficialTokenService officialTokenService;
    @Resource
    private WxOAuth2API wxOAuth2API;

    /**
     * Injected from the wx.component.appid property; it is used in the OAuth code exchange and
     * returned by getComponentId.
     */
    @Value("${wx.component.appid}")
    private String componentAppId;

    @Override
    public GetLatestOfficialAppIdResp getLatestOfficialAppIdByBizId(Long bizId) {
        log.info("getLatestOfficialAppIdByBizId bizId:{}", bizId);
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        // When the business has no account, appId stays null while nickname and headImg become
        // empty strings.
        OfficialAccount officialAccount = officialAccountMapper.queryLatestByBizId(bizId);
        GetLatestOfficialAppIdResp resp = new GetLatestOfficialAppIdResp();
        resp.setAppId(officialAccount == null ? null : officialAccount.getAppId());
        // The component app id here comes from ComponentTokenService, not from the injected
        // componentAppId field.
        resp.setComponentAppId(componentTokenService.getWechatAppId());
        resp.setNickname(officialAccount == null ? "" : officialAccount.getNickName());
        resp.setHeadImg(officialAccount == null ? "" : officialAccount.getHeadImg());
        return resp;
    }

    @Override
    public GetOfficialAccessTokenResp getOfficialAccessTokenByAppId(String appId) {
        log.info("getOfficialAccessTokenByAppId,appId:{}", appId);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId不能为空");
        GetOfficialAccessTokenResp resp = new GetOfficialAccessTokenResp();
        String officialAccessToken = officialTokenService.getOfficialAccessToken(appId);
        resp.setAccessToken(officialAccessToken);
        resp.setComponentAppId(componentTokenService.getWechatAppId());
        return resp;
    }

    @Override
    public String getOpenIdByAppIdAndCode(String appId, String code) {
        log.info("getOpenIdByAppIdAndCode,appId:{}, code:{}", appId, code);
        // Blank input returns an empty string instead of throwing, so callers must read an empty
        // result as no openId.
        if(StringUtils.isBlank(appId) || StringUtils.isBlank(code)) {
            return "";
        }
        ///获取第三方的component_access_token
        String componentToken = componentTokenService.getComponentAccessToken();
        //通过code换取网页授权access_token
        SnsAccessToken snsAccessToken = null;
        try {
            // The code is exchanged through the third-party component, which needs both
            // componentAppId and the component access token fetched above.
            snsAccessToken = wxOAuth2API.getComponentAccessToken(appId, code, componentAppId, componentToken);
        } catch (WeixinException e) {
            log.error("getOpenIdByAppIdAndCode getComponentAccessToken error", e);
            // The WeixinException is only logged; the caller gets a BusinessException carrying a
            // generic network message.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "网络异常，请稍后再试");
        }
        return snsAccessToken.getOpenId();
    }

    @Override
    public String getComponentId() {
        return componentAppId;
    }

    @Override
    public JsApiCofnigData generateJsApiData(Long bizId, String url) {
        log.info("getLatestOfficialAppIdByBizId bizId:{}", bizId);
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        JsApiCofnigData configData = new JsApiCofnigData();
        OfficialAccount officialAccount = officialAccountMapper.queryLatestByBizId(bizId);
        // checkArgument throws IllegalArgumentException with this message when the business has no
        // account.
        Preconditions.checkArgument(officialAccount != null, "当前直播间暂未开通微信公众号支付");
        configData.setAppId(officialAccount.getAppId());
        Map<String, Object> signMap = new HashMap<>();
        // This ticket belongs to the component, not to the account's own token.
        String jsapiTicket = componentTokenService.getComponentJsapiTicket();
        signMap.put("jsapi_ticket", jsapiTicket);
        // The nonce is both signed and returned in configData, so the page presents the exact
        // value that was hashed.
        String nonceStr = idGen.getNum();
        signMap.put("noncestr", nonceStr);
        // The signed url excludes the fragment: for page?a=1#top the url put in the map is
        // page?a=1.
        int index = url.lastIndexOf('#');
        if(index != -1){
            url = url.substring(0, index);
        }
        signMap.put("url", url);
        // As with the nonce, the same timestamp goes into the signature and into configData.
        Integer timestamp = DateUtil.getCurTimeInt();
        signMap.put("timestamp", timestamp);
        // SignUtil turns the map into the single string that sha1 hashes.
        String sign = SignUtil.formatUrlMap(signMap, false, true);
        configData.setTimeStamp(timestamp);
        configData.setNonceStr(nonceStr);
        configData.setSignature(sha1(sign));
        return configData;
    }

    @Override
    public JsApiCofnigData getOfficialConfigData(Long bizId, String url){
        log.info("getOfficialConfigData bizId:{}, url:{}", bizId, url);
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        JsApiCofnigData configData = new JsApiCofnigData();
        OfficialAccount officialAccount = officialAccountMapper.queryLatestByBizId(bizId);
        Preconditions.checkArgument(officialAccount != null, "当前直播间暂未开通微信公众号支付");
        configData.setAppId(officialAccount.getAppId());
        Map<String, Object> signMap = new HashMap<>();
        Ticket ticket;
        try{
            // The account's own access token is used to obtain its jsapi ticket.
            String token = officialTokenService.getOfficialAccessToken(officialAccount.getAppId());
            ticket = wxJsSdkAPI.getJsApiTicket(token);
        }catch (WeworkException e){
            log.error("请求获取Ticket失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getErrorMsg());
        }
        signMap.put("jsapi_ticket", ticket.getTicket());
        String nonceStr = idGen.getNum();
        signMap.put("noncestr", nonceStr);
        int index = url.lastIndexOf('#');
        if(index != -1){
            url = url.substring(0, index);
        }
        signMap.put("url", url);
        Integer timestamp = DateUtil.getCurTimeInt();
        signMap.put("timestamp", timestamp);
        String sign = SignUtil.formatUrlMap(signMap, false, true);
        configData.setTimeStamp(timestamp);
        configData.setNonceStr(nonceStr);
        // The JS-SDK signature is the SHA-1 of the formatted sign string.
        configData.setSignature(sha1(sign));
        return configData;
    }

    /**
     * Returns the SHA-1 digest of input as lowercase hex, two characters per byte, 40 in total;
     * the bytes come from the platform default charset.
     */
    public static String sha1(String input){
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] messageDigest = md.digest(input.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b: messageDigest) {
                String hex = Integer.toHexString(0xFF & b);
                // toHexString drops leading zeros, so byte 0x0a gives "a", which is padded to "0a"
                // to keep two digits per byte.
                if (hex.length() == 1){
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        }catch (NoSuchAlgorithmException e){
            // Every Java platform must provide SHA-1, so this only wraps the checked exception.
            throw new RuntimeException("SHA-1 algorithm not found", e);
        }
    }
}
