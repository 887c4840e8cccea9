/*
 * Looks up a business's partner account through PartnerInfoMapper and posts form requests to the
 * partner's API, signed with the partner's key. bjyPost first sorts the parameters by name. If
 * they carry a partner_id that the mapper finds, it adds a sign field computed over the unencoded
 * pairs plus the partner key. The same sorted map, now including sign, is then URL-encoded as the
 * request body. validPartner turns a missing account into a BusinessException, and getBjyHeader
 * builds business and corp headers that callers can pass to bjyPost.
 */
package com.kuaike.scrm.bjy.sdk.service;

import com.alibaba.fastjson.JSONObject;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.sms.entity.PartnerInfo;
import com.kuaike.scrm.dal.sms.mapper.PartnerInfoMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;

/**
 * The partner contract gateway: a business's partner account, and form posts signed with the
 * partner's key (MD5 of the parameters sorted by name, then the key).
 */
@Service
public class BjyPartnerService {

    /**
     * One client shared by every call to bjyPost, instead of a new client per request.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @Resource
    private PartnerInfoMapper partnerInfoMapper;

    /**
     * The business's partner account, or null when it has none.
     */
    public PartnerInfo getPartner(Long bizId) {
        return partnerInfoMapper.selectByBizId(bizId);
    }

    /**
     * Does the same lookup as getPartner but throws a BusinessException instead of answering null,
     * so callers can use the result without a null check.
     */
    public PartnerInfo validPartner(Long bizId) {
        PartnerInfo partnerInfo = getPartner(bizId);
        if (Objects.isNull(partnerInfo)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商户未开通百家云帐号");
        }
        return partnerInfo;
    }

    /**
     * String.valueOf turns a null bizId or corpId into the text "null", so the header is still
     * sent rather than left out.
     */
    public Map<String, String> getBjyHeader(Long bizId, String corpId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Biz-Id", String.valueOf(bizId));
        headers.put("X-Corp-Id", String.valueOf(corpId));
        return headers;
    }

    /**
     * Posts the parameters as a form, signed when they name a partner; answers the JSON reply.
     */
    public JSONObject bjyPost(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        // The TreeMap orders the pairs by name, and that one order is used both for the signed
        // text and for the body.
        Map<String, String> form = new TreeMap<>(params);
        // Only a partner_id that matches a stored account gets a signature; without partner_id, or
        // with an unknown one, the form goes out unsigned.
        PartnerInfo partnerInfo = form.containsKey("partner_id") ? partnerInfoMapper.selectByPartnerId(form.get("partner_id")) : null;
        if (partnerInfo != null) {
            // The signed text is the sorted pairs joined unencoded plus the key, e.g.
            // a=1&partner_id=7&partner_key=<key>, hashed to lowercase hex MD5. Because sign is
            // added after hashing, it is not part of its own input, but it does go into the body.
            form.put("sign", DigestUtils.md5DigestAsHex(
                    (join(form, false) + "&partner_key=" + partnerInfo.getPartnerKey()).getBytes(StandardCharsets.UTF_8)));
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(join(form, true)));
        // Caller headers are added after Content-Type; HttpRequest.Builder.header adds a value, so
        // a caller's Content-Type would become a second value rather than replace the first.
        headers.forEach(request::header);
        HttpResponse<String> response;
        try {
            response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        // Any status other than 200, other 2xx codes included, becomes a business error carrying
        // the status code, and the body is not parsed.
        if (response.statusCode() != 200) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "合作方接口请求失败:" + response.statusCode());
        }
        return JSONObject.parseObject(response.body());
    }

    /**
     * Joins the entries in the map's order as key=value pairs separated by &, skipping null
     * values. encode applies UTF-8 URL encoding to values only, not keys. Example: {a: "x y", b:
     * null} gives a=x+y when encoded and a=x y when not.
     */
    private static String join(Map<String, String> form, boolean encode) {
        return form.entrySet().stream().filter(e -> e.getValue() != null)
                .map(e -> e.getKey() + "=" + (encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue()))
                .collect(Collectors.joining("&"));
    }
}
