/*
 * Sends a text prompt to a configured HTTP chat service and turns its reply into a
 * ChatGptTextResp. Settings come from Spring properties with defaults; text builds a form-encoded
 * POST from them and the request, checks the status, parses the body into a RespDto wrapper, then
 * parses that wrapper's data string into the result. Most failures are rethrown as a
 * BusinessException carrying the configured errorMsg, but an unsuccessful wrapper passes on the
 * service's own message.
 */
package cn.mirevo.scrm.chatgpt.service.impl;

import cn.mirevo.scrm.chatgpt.dto.req.ChatGptTextReq;
import cn.mirevo.scrm.chatgpt.dto.resp.ChatGptTextResp;
import cn.mirevo.scrm.chatgpt.dto.resp.RespDto;
import cn.mirevo.scrm.chatgpt.service.ChatGptService;

import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ChatGptServiceImpl implements ChatGptService {

    /**
     * Joined to chatUrl by plain string concatenation, so the slash between them must come from
     * exactly one of the two values.
     */
    @Value(value = "${chatgpt.url.domain:http://chat-service.example}")
    private String domain;

    @Value(value = "${chatgpt.url.chat.text:/chat/text}")
    private String chatUrl;

    @Value(value = "${chatgpt.maxTokens:1024}")
    private Integer maxTokens;

    @Value(value = "${chatgpt.model:text-davinci-003}")
    private String defaultModel;

    /**
     * Typed as Integer, so only whole-number temperatures can be configured; the default is sent
     * as "0".
     */
    @Value(value = "${chatgpt.temperature:0}")
    private Integer temperature;

    @Value(value = "${chatgpt.errorMsg:系统繁忙，请稍后再试。}")
    private String errorMsg;

    // connect, connection-request and socket timeout in milliseconds
    private static final int TIMEOUT = 120000;

    @Override
    public ChatGptTextResp text(ChatGptTextReq params) {
        log.info("ask ChatGPT, params={}", params);

        // A null, empty or whitespace-only model in the request falls back to defaultModel.
        String model = defaultModel;
        if (StringUtils.isNotBlank(params.getModel())) {
            model = params.getModel();
        }

        // These are the form field names the service receives; note that the request text travels
        // as prompt.
        List<NameValuePair> pairs = Lists.newArrayList();
        pairs.add(new BasicNameValuePair("maxTokens", String.valueOf(maxTokens)));
        pairs.add(new BasicNameValuePair("prompt", params.getText()));
        pairs.add(new BasicNameValuePair("model",model));
        pairs.add(new BasicNameValuePair("temperature", String.valueOf(temperature)));
        CloseableHttpClient httpClient = null;
        RespDto resp;
        try {
            HttpPost httpPost = new HttpPost(domain + chatUrl);
            httpPost.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
            RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                    .setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
            httpPost.setConfig(config);
            // A new client is built on each call and closed in finally, so no connections are
            // reused between calls.
            httpClient = HttpClientBuilder.create().build();
            CloseableHttpResponse response = httpClient.execute(httpPost);
            String result = null;
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes, counts as failure; this
            // exception is caught below and replaced by one with the same message.
            if (statusCode != HttpStatus.SC_OK) {
                httpPost.abort();
                log.info("HttpClient, error status code:{}", statusCode);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                result = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
            // When the entity is null, result stays null and consume has nothing to read.
            EntityUtils.consume(entity);
            response.close();
            log.info("ChatGPT result:{}", result);

            resp = JacksonUtil.str2Obj(result, RespDto.class);
            // A null wrapper is treated as a failed call, just like a bad status.
            if (resp == null) {
                log.error("请求失败");
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
            }
        } catch (Exception e) {
            log.error("请求失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
        } finally {
            if (httpClient != null) {
                HttpClientUtils.closeQuietly(httpClient);
            }
        }
        // resp is always assigned here, because every path that leaves it unset throws first.
        if (resp.success()) {
            try {
                // The wrapper's data is itself a JSON string and needs a second parse.
                ChatGptTextResp textResult = JacksonUtil.str2Obj(resp.getData(), ChatGptTextResp.class);
                return textResult;
            } catch (IOException e) {
                log.error("消息解析失败", e);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
            }
        }
        // Only this path hands the service's own message to the caller instead of errorMsg.
        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, resp.getMessage());
    }

}
