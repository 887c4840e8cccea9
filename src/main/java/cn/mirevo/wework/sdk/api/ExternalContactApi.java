/*
 * Sends two kinds of edits for one external contact to WeChat Work: the remark mobiles an employee
 * keeps for a customer, and the corp tags to add to or remove from that customer. Each method
 * builds a map body, puts the access token into the {0} slot of its configured URL, posts with the
 * shared RestTemplate, and hands the ErrorCode reply to OaApi.check. A null reply or a nonzero
 * errcode becomes a WeworkException, and nothing is returned on success.
 */
package cn.mirevo.wework.sdk.api;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * WeChat Work external-contact API: what an employee notes on a customer, and the customer's tags
 */
@Slf4j
@Component
public class ExternalContactApi {

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 修改客户备注信息, {0} access_token
     */
    @Value("${wework.externalcontact.remark}")
    private String remarkUrl;

    /**
     * 编辑客户企业标签, {0} access_token
     */
    @Value("${wework.externalcontact.mark_tag}")
    private String markTagUrl;

    public void remarkMobiles(@NonNull String accessToken, String userId, String externalUserId,
                              List<String> remarkMobiles) throws WeworkException {
        log.info("externalcontact remark, userId: {}, externalUserId: {}", userId, externalUserId);
        // The keys are the request's field names as sent. The values go in unchecked, so null ids
        // or lists pass straight through to the request.
        Map<String, Object> body = new HashMap<>();
        body.put("userid", userId);
        body.put("external_userid", externalUserId);
        body.put("remark_mobiles", remarkMobiles);
        // MessageFormat inserts the token as it is, with no URL encoding of its own.
        OaApi.check(restTemplate.postForObject(MessageFormat.format(remarkUrl, accessToken), body, ErrorCode.class));
    }

    public void markTag(@NonNull String accessToken, String userId, String externalUserId, List<String> addTag,
                        List<String> removeTag) throws WeworkException {
        log.info("externalcontact mark_tag, userId: {}, externalUserId: {}", userId, externalUserId);
        Map<String, Object> body = new HashMap<>();
        body.put("userid", userId);
        body.put("external_userid", externalUserId);
        body.put("add_tag", addTag);
        // Both lists travel in one request, so one call can add some tags and remove others.
        body.put("remove_tag", removeTag);
        OaApi.check(restTemplate.postForObject(MessageFormat.format(markTagUrl, accessToken), body, ErrorCode.class));
    }
}
