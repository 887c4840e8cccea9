/*
 * Serves official-account data to other SCRM modules: the latest account bound to a business id,
 * an account's access token, an openId exchanged from a web-authorization code, the configured
 * component appId, and a JS-SDK config signature. Account lookups go through
 * OfficialAccountMapper.queryLatestByBizId. Tokens and the jsapi ticket come from the token
 * services. componentTokenService and platformInfoService are two injections of the same
 * ComponentTokenService type: the first supplies the app id and the jsapi ticket, the second the
 * component access token. Nothing is kept between calls beyond the injected beans and
 * configuration.
 */
package cn.mirevo.scrm.weixin.officialaccount.service.impl;

import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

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

    @Resource
    private OfficialTokenService officialTokenService;

    @Resource
    private ComponentTokenService platformInfoService;
    @Resource
    private WxOAuth2API wxOAuth2API;

    @Value("${wx.component.appid}")
    private String componentAppId;

    @Autowired
    private IdGen idGen;


    /**
     * With no account for bizId, appId stays null while nickname and headImg become empty strings;
     * componentAppId is filled in either way.
     */
    public GetLatestOfficialAppIdResp getLatestOfficialAppIdByBizId(Long bizId) {
        log.info("getLatestOfficialAppIdByBizId bizId:{}", bizId);
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        OfficialAccount officialAccount = officialAccountMapper.queryLatestByBizId(bizId);
        GetLatestOfficialAppIdResp resp = new GetLatestOfficialAppIdResp();
        resp.setAppId(officialAccount == null ? null : officialAccount.getAppId());
        resp.setComponentAppId(componentTokenService.getWechatAppId());
        resp.setNickname(officialAccount == null ? "" : officialAccount.getNickName());
        resp.setHeadImg(officialAccount == null ? "" : officialAccount.getHeadImg());
        return resp;
    }

    public GetOfficialAccessTokenResp getOfficialAccessTokenByAppId(String appId) {
        log.info("getOfficialAccessTokenByAppId,appId:{}", appId);
        // A blank appId fails with IllegalArgumentException before any token lookup.
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId不能为空");
        GetOfficialAccessTokenResp resp = new GetOfficialAccessTokenResp();
        String officialAccessToken = officialTokenService.getOfficialAccessToken(appId);
        resp.setAccessToken(officialAccessToken);
        resp.setComponentAppId(componentTokenService.getWechatAppId());
        return resp;
    }

    public String getOpenIdByAppIdAndCode(String appId, String code) {
        log.info("getOpenIdByAppIdAndCode,appId:{}, code:{}", appId, code);
        // Blank appId or code returns an empty string rather than throwing, so callers must treat
        // "" as "no openId".
        if(StringUtils.isBlank(appId) || StringUtils.isBlank(code)) {
            return "";
        }
        ///获取第三方的component_access_token
        String componentToken = platformInfoService.getComponentAccessToken();
        //通过code换取网页授权access_token
        SnsAccessToken snsAccessToken = null;
        try {
            snsAccessToken = wxOAuth2API.getComponentAccessToken(appId, code, componentAppId, componentToken);
        } catch (WeixinException e) {
            log.error("getOpenIdByAppIdAndCode getComponentAccessToken error", e);
            // A failed exchange surfaces as a BusinessException; the WeixinException itself is
            // only logged.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "网络异常，请稍后再试");
        }
        return snsAccessToken.getOpenId();
    }

    /**
     * Returns the value injected from wx.component.appid, not the one from
     * componentTokenService.getWechatAppId().
     */
    public String getComponentId() {
        return componentAppId;
    }

    public JsApiCofnigData generateJsApiData(Long bizId, String url) {
        log.info("getLatestOfficialAppIdByBizId bizId:{}", bizId);
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        JsApiCofnigData configData = new JsApiCofnigData();
        OfficialAccount officialAccount = officialAccountMapper.queryLatestByBizId(bizId);
        // A bizId with no official account fails here with IllegalArgumentException, before any
        // ticket or signature work.
        Preconditions.checkArgument(officialAccount != null, "当前直播间暂未开通微信公众号支付");
        configData.setAppId(officialAccount.getAppId());
        Map<String, Object> signMap = new HashMap<>();
        // The ticket is the component-level jsapi ticket, while the appId placed in the config is
        // the bound account's.
        String jsapiTicket = componentTokenService.getComponentJsapiTicket();
        signMap.put("jsapi_ticket", jsapiTicket);
        String nonceStr = idGen.getNum();
        signMap.put("noncestr", nonceStr);
        int index = url.lastIndexOf('#');
        if(index != -1) {
            url = url.substring(0, index);
        }
        signMap.put("url", url);
        // The same nonce and timestamp that go into the signed map are returned in configData, so
        // the client config matches what was signed.
        Integer timestamp = DateUtil.getCurTimeInt();
        signMap.put("timestamp", timestamp);
        // The signature covers exactly the four entries jsapi_ticket, noncestr, url and timestamp;
        // renaming a key changes what is signed.
        String sign = SignUtil.formatUrlMap(signMap, false, true);
        configData.setTimeStamp(timestamp);
        configData.setNonceStr(nonceStr);
        configData.setSignature(sign);
        return configData;
    }
}
