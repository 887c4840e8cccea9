/*
 * Sends one user prompt to a configured chat HTTP endpoint and turns the JSON reply into a
 * ChatGptTextResp. The text method builds a single-message request body from injected settings and
 * POSTs it with a fresh HttpClient and 120-second timeouts. It strips a leading "data:" from the
 * body, parses it with Jackson, and fills each blank choice text from its message content.
 * Transport failures, non-200 statuses, parse errors and choices with neither text nor message all
 * end in a BusinessException carrying errorMsg.
 */
package cn.mirevo.scrm.chatgpt.service.impl;

import cn.mirevo.scrm.chatgpt.dto.req.ChatGptTextReq;
import cn.mirevo.scrm.chatgpt.dto.resp.ChatGptTextResp;
import cn.mirevo.scrm.chatgpt.dto.resp.RespDto;
import cn.mirevo.scrm.chatgpt.service.ChatGptService;

import com.alibaba.dubbo.common.utils.CollectionUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ChatGptServiceImpl implements ChatGptService {
    
    private static final Logger log = LoggerFactory.getLogger(ChatGptServiceImpl.class);
    
    @Value("${chatgpt.url.domain:http://chat.ai.example}")
    private String domain;
    
    @Value("${chatgpt.url.chat.text:/chat/text}")
    private String chatUrl;
    
    @Value("${chatgpt.maxTokens:1024}")
    private Integer maxTokens;
    
    @Value("${chatgpt.model:text-davinci-003}")
    private String defaultModel;
    
    @Value("${chatgpt.temperature:0.7}")
    private Double temperature;
    
    @Value("${chatgpt.frequencyPenalty:0}")
    private Integer frequencyPenalty;
    
    @Value("${chatgpt.presencePenalty:0}")
    private Integer presencePenalty;
    
    @Value("${chatgpt.stream: false}")
    private Boolean stream;
    
    @Value("${chatgpt.topP: 0.95}")
    private Double topP;
    
    @Value("${chatgpt.role:user}")
    private String role;
    
    @Value("${chatgpt.errorMsg:系统繁忙，请稍后再试。}")
    private String errorMsg;
    
    /**
     * Milliseconds, so 120 seconds each for connecting, leasing a connection and waiting on the
     * socket.
     */
    private static final int TIMEOUT = 120000;
    
    @Override
    public ChatGptTextResp text(ChatGptTextReq params) {
        log.info("ask ChatGPT, params={}", params);
        
        // message
        JSONObject message = new JSONObject();
        message.put("content", params.getText());
        message.put("role", role);
        // Only this one message is sent, with no earlier turns, so each call stands alone.
        List<JSONObject> messages = Lists.newArrayList();
        messages.add(message);
        
        
        // chat参数
        JSONObject pairs = new JSONObject();
        pairs.put("maxTokens", maxTokens);
        pairs.put("messages", messages);
        pairs.put("temperature", temperature);
        pairs.put("frequencyPenalty", frequencyPenalty);
        pairs.put("presencePenalty", presencePenalty);
        pairs.put("stream", stream);
        pairs.put("topP", topP);
        pairs.put("stop", StringUtils.EMPTY);
        
        // http result
        RespDto resp = new RespDto();
        CloseableHttpClient httpClient = null;
        try {
            // 请求对象封装
            HttpPost httpPost = new HttpPost(domain + chatUrl);
            StringEntity requestEntity = new StringEntity(JSON.toJSONString(pairs), StandardCharsets.UTF_8);
            httpPost.setEntity(requestEntity);
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT)
                    .setConnectionRequestTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT)
                    .build();
            httpPost.setConfig(config);
            httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
            
            // 执行调用
            httpClient = HttpClientBuilder.create().build();
            CloseableHttpResponse response = httpClient.execute(httpPost);
            String result = null;
            int statusCode = response.getStatusLine().getStatusCode();
            // This BusinessException is caught by the generic catch below and rethrown as a new
            // one with the same errorMsg, so the status code shows up only in this log line.
            if (statusCode != 200) {
                httpPost.abort();
                log.info("HttpClient, error status code:{}", statusCode);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
            }

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // If the entity is null, result stays null and the replaceAll below throws; the
                // generic catch turns that into the errorMsg exception.
                result = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
            EntityUtils.consume(entity);
            response.close();
            
            // 移除无效开头data
            String fixDataPattern = "^data:";
            // Without a multiline flag, "^" matches only at the start of the whole body, so just
            // one leading prefix is removed: "data:{...}" becomes "{...}".
            result = result.replaceAll(fixDataPattern, "");
            log.info("ChatGPT result:{}", result);
            
            resp.setCode(HttpStatus.SC_OK);
            resp.setData(result);
        } catch (Exception e) {
            log.error("请求失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
        } finally {
            if (httpClient != null) {
                HttpClientUtils.closeQuietly(httpClient);
            }
        }
        // Every failure in the try block throws, so reaching here means resp holds SC_OK and the
        // raw body.
        if (resp.success()) {
            try {
                ChatGptTextResp textResult = JacksonUtil.str2Obj(resp.getData(), ChatGptTextResp.class);
                // A null or empty choices list is returned as parsed.
                if (CollectionUtils.isNotEmpty(textResult.getChoices())) {
                    // One failing choice aborts the whole response, even if earlier choices were
                    // already filled in.
                    textResult.getChoices().forEach(choice -> {
                        // text为空时，取message中的content
                        if (StringUtils.isBlank(choice.getText())) {
                            // A choice with neither text nor message is a failed answer.
                            if (choice.getMessage() == null) {
                                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
                            }
                            // A choice with text "" or only whitespace and message content "Hi"
                            // leaves with text "Hi".
                            choice.setText(choice.getMessage().getContent());
                        }
                    });
                }
                return textResult;
            } catch (IOException e) {
                log.error("消息解析失败", e);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, errorMsg);
            }
        } else {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, resp.getMessage());
        }
    }
}
