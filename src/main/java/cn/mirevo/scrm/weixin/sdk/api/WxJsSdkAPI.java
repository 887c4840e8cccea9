/*
 * Fetches a JS-SDK jsapi ticket by inserting the access token into the configured URL and calling
 * it with GET through RestTemplate. An empty response or a non-zero error code becomes a
 * WeworkException.
 */
package cn.mirevo.scrm.weixin.sdk.api;

import cn.mirevo.scrm.weixin.sdk.entity.basic.Ticket;
import cn.mirevo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * JS-SDK API
 */
@Slf4j
@Component
public class WxJsSdkAPI {

    /**
     * The shared RestTemplate; its converters turn the JSON body into a Ticket.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * 获取 jsapi_ticket, {0} access_token
     */
    @Value("${wx.jssdk.ticket}")
    private String wxJssdkTicket;

    public Ticket getJsApiTicket(@NonNull String accessToken) throws WeworkException {
        log.info("get jsapi ticket");
        // MessageFormat fills {0} with the token as-is, since it is a String. Single quotes in the
        // URL template would be read as MessageFormat quoting.
        String url = MessageFormat.format(this.wxJssdkTicket, accessToken);
        Ticket ticket = restTemplate.getForObject(url, Ticket.class);
        // A null body is reported with error code -1.
        if (ticket == null) {
            throw new WeworkException(-1, "empty response");
        }
        // A missing errcode counts as success, as does 0; any other value is thrown with its
        // message.
        if (ticket.getErrCode() != null && ticket.getErrCode() != 0) {
            throw new WeworkException(ticket.getErrCode(), ticket.getErrMsg());
        }
        return ticket;
    }
}
