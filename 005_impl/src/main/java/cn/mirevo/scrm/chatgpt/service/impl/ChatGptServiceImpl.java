/*
 * Sends a text prompt to an HTTP chat endpoint and turns its JSON reply into a ChatGptTextResp.
 * The method builds a URL-encoded form from configured defaults plus the request's text and
 * optional model. It posts the form with a new client and two-minute timeouts, then parses the
 * body into a RespDto envelope whose data string is parsed a second time into the result.
 * Transport, status and parse failures are logged and rethrown as a BusinessException carrying the
 * configured error message; an envelope marked unsuccessful surfaces its own message instead.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ChatGptServiceImpl implements ChatGptService {

    private static final Logger log = LoggerFactory.getLogger(ChatGptServiceImpl.class);

    /**
     * Joined to chatUrl by plain concatenation, so exactly one of the two should supply the slash
     * between them.
     */
    @Value("${chatgpt.url.domain:http://chat.ai.example}")
    private String domain;
    @Value("${chatgpt.url.chat.text:/chat/text}")
    private String chatUrl;
    @Value("${chatgpt.maxTokens:1024}")
    private Integer maxTokens;
    @Value("${chatgpt.model:text-davinci-003}")
    private String defaultModel;
    /**
     * Being an Integer, only whole-number temperatures can be configured; the default is sent as
     * the string "0".
     */
    @Value("${chatgpt.temperature:0}")
    private Integer temperature;
    /**
     * Shown to callers for every failure except an envelope that reports its own message.
     */
    @Value("${chatgpt.errorMsg:系统繁忙，请稍后再试。}")
    private String errorMsg;

    /**
     * In milliseconds: 120 * 1000 = 120000, that is two minutes, applied to the connect,
     * connection-lease and socket-read timeouts alike.
     */
    private static final int TIMEOUT = 120 * 1000;

    @Override
    public ChatGptTextResp text(ChatGptTextReq params) {
        log.info("ask ChatGPT, params={}", params);
        // A null or blank model such as "  " falls back to the configured default.
        String model = defaultModel;
        if (StringUtils.isNotBlank(params.getModel())) {
            model = params.getModel();
        }
        List<NameValuePair> pairs = Lists.newArrayList();
        pairs.add(new BasicNameValuePair("maxTokens", String.valueOf(maxTokens)));
        pairs.add(new BasicNameValuePair("prompt", params.getText()));
        pairs.add(new BasicNameValuePair("model", model));
        pairs.add(new BasicNameValuePair("temperature", String.valueOf(temperature)));
        // Declared outside the try so the finally block can close it on every path.
        CloseableHttpClient httpClient = null;
        // Assigned only on the successful path; every other path throws, so it is always set when
        // the status check after the try runs.
        RespDto resp;
        try {
            HttpPost httpPost = new HttpPost(domain + chatUrl);
            // 添加表单数据
            httpPost.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
            // 设置超时等待时间
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT)
                    .setConnectionRequestTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT)
                    .build();
            httpPost.setConfig(config);
            // A new client is built for each call and closed in finally, so connections are not
            // reused between calls.
            httpClient = HttpClientBuilder.create().build();
            CloseableHttpResponse response = httpClient.execute(httpPost);
            String result = null;
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes, counts as failure; abort drops
            // the connection without reading the body.
            if (statusCode != HttpStatus.SC_OK) {
                httpPost.abort();
                log.info("HttpClient, error status code:{}", statusCode);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                result = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
            EntityUtils.consume(entity);
            // Release the connection.
            response.close();
            log.info("ChatGPT result:{}", result);
            // With no entity, result stays null; a null parse outcome is treated as failure below.
            resp = JacksonUtil.str2Obj(result, RespDto.class);
            if (resp == null) {
                log.error("请求失败");
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
            }
        } catch (Exception e) {
            // This also catches the BusinessExceptions thrown above and replaces them with a new
            // one carrying the same message.
            log.error("请求失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
        } finally {
            if (httpClient != null) {
                HttpClientUtils.closeQuietly(httpClient);
            }
        }
        // The envelope's own flag decides the outcome, and its data field holds JSON text that
        // needs a second parse.
        if (resp.success()) {
            try {
                ChatGptTextResp textResult = JacksonUtil.str2Obj(resp.getData(), ChatGptTextResp.class);
                return textResult;
            } catch (IOException e) {
                log.error("消息解析失败", e);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
            }
        } else {
            // The upstream message is passed through here rather than the configured errorMsg.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, resp.getMessage());
        }
    }

}
