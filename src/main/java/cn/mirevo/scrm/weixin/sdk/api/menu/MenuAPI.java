/*
 * Creates, reads and deletes an account's custom menu through the injected RestTemplate. Create
 * posts the menu entity as JSON, while read and delete are plain GETs. Each answer goes through
 * WeixinException.isSuccess before being returned.
 */
package cn.mirevo.scrm.weixin.sdk.api.menu;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.menu.req.MenuCreateEntity;
import cn.mirevo.scrm.weixin.sdk.entity.menu.resp.CustomizedMenuConfResp;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import java.text.MessageFormat;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 自定义菜单API: create, read (as WeChat reports it, including a menu made in its own editor) and
 * delete an account's menu; {0} of each URL is the access token.
 */
@Slf4j
@Component
public class MenuAPI {

    @Autowired
    private RestTemplate restTemplate;

    @Value("${wx.menu.create}")
    private String wxMenuCreate;

    @Value("${wx.menu.get_current_selfmenu_info}")
    private String wxMenuGetCurrent;

    @Value("${wx.menu.delete}")
    private String wxMenuDelete;

    public ErrorCode createMenu(@NonNull String accessToken, @NonNull MenuCreateEntity entity) {
        // RestTemplate's message converter serialises the entity, so its field names and
        // annotations decide the JSON that WeChat receives.
        ErrorCode resp = restTemplate.postForObject(MessageFormat.format(wxMenuCreate, accessToken), entity, ErrorCode.class);
        WeixinException.isSuccess(resp);
        return resp;
    }

    public CustomizedMenuConfResp queryCustomizedMenuConf(@NonNull String accessToken) {
        CustomizedMenuConfResp resp = restTemplate.getForObject(MessageFormat.format(wxMenuGetCurrent, accessToken),
                CustomizedMenuConfResp.class);
        WeixinException.isSuccess(resp);
        return resp;
    }

    /**
     * Deletes the whole menu in one call; only the access token is sent.
     */
    public ErrorCode deleteAllMenu(@NonNull String accessToken) {
        ErrorCode resp = restTemplate.getForObject(MessageFormat.format(wxMenuDelete, accessToken), ErrorCode.class);
        WeixinException.isSuccess(resp);
        return resp;
    }
}
