/*
 * Decides whether a fan's text message gets a ChatGPT answer, and produces it on a background
 * thread. The checks run in order: blank arguments, the global property flag, the account lookup
 * by appId, then the per-biz CHAT_GPT_ENABLE setting. Returning true only means the async work was
 * started, not that a reply was sent. The background step asks chatGptService for a completion and
 * forwards the first choice as a text auto-reply through LogicAutoReplyService.send.
 */
package cn.mirevo.scrm.weixin.autoreply.service.impl;

import cn.mirevo.scrm.chatgpt.dto.req.ChatGptTextReq;
import cn.mirevo.scrm.chatgpt.dto.resp.ChatGptTextResp;
import cn.mirevo.scrm.chatgpt.service.ChatGptService;
import cn.mirevo.scrm.weixin.autoreply.dto.AutoReplyMsgDto;
import cn.mirevo.scrm.weixin.autoreply.service.ChatGptAutoReplyService;
import cn.mirevo.scrm.weixin.autoreply.service.LogicAutoReplyService;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyMessageType;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;

import com.kuaike.scrm.common.service.SettingService;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;

import java.util.concurrent.CompletableFuture;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ChatGptAutoReplyServiceImpl implements ChatGptAutoReplyService {
    private static final Logger log = LoggerFactory.getLogger(ChatGptAutoReplyServiceImpl.class);

    /**
     * If the property is absent it defaults to true; only an explicit false turns replies off.
     */
    @Value("${chatgpt.weixin.reply.enable:true}")
    private Boolean isEnable;
    @Autowired
    private ChatGptService chatGptService;
    @Autowired
    private LogicAutoReplyService logicAutoReplyService;

    @Autowired
    private OfficialAccountService officialAccountService;
    @Autowired
    private OperatorService operatorService;

    @Autowired
    private SettingService settingService;

    private static final String CHAT_GPT_CONF_KEY = "CHAT_GPT_ENABLE";

    @Override
    public boolean onRecvMsg(String appId, String openId, String content) {
        log.info("ChatGPT receive, appId={}, openId={}, content={}", appId, openId, content);
        if (StringUtils.isAnyBlank(appId, openId, content)) {
            return false;
        }

        if (Boolean.FALSE.equals(isEnable)) {
            log.info("ChatGPT is disabled.");
            return false;
        }

        OfficialAccount account = officialAccountService.queryByAppId(appId);
        if (account == null) {
            log.warn("appId:{} not found.", appId);
            return false;
        }
        // A biz with no stored setting is treated as enabled.
        Boolean bizEnable = settingService.getBooleanOrDefault(account.getBizId(), CHAT_GPT_CONF_KEY, true);
        if (Boolean.FALSE.equals(bizEnable)) {
            log.info("bizId: {}, ChatGPT is disabled", account.getBizId());
            return false;
        }

        // runAsync without an executor runs on the common ForkJoinPool. Exceptions are only
        // logged, so the caller never learns whether a reply went out.
        CompletableFuture.runAsync(() -> {
            try {
                getChatGPTRecvMsg(account.getBizId(), account.getCorpId(), appId, openId, content);
            } catch (Exception e) {
                log.error("async get chatGPT msg error: ", e);
            }
        });
        return true;
    }

    /**
     * A null response, an exception and an empty choices list all end quietly with no reply; only
     * the first choice's text is sent.
     */
    private void getChatGPTRecvMsg(Long bizId, String corpId, String appId, String openId, String content) {
        ChatGptTextReq req = new ChatGptTextReq();
        req.setText(content);

        // 调用 ChatGPT 自动回复
        ChatGptTextResp resp = null;
        try {
            resp = chatGptService.text(req);
            if (resp == null) {
                log.warn("ChatGPT自动回复失败");
            }
        } catch (Exception e) {
            log.error("ChatGPT自动回复失败", e);
        }
        if (resp == null) {
            return;
        }
        // 如果返回的resp.choices为空，则不回复
        if (CollectionUtils.isEmpty(resp.getChoices())) {
            log.warn("ChatGPT回复内容为空");
            return;
        }

        AutoReplyMsgDto dto = new AutoReplyMsgDto();
        dto.setType(AutoReplyMessageType.TEXT.getValue());
        dto.setContent(resp.getChoices().get(0).getText());
        logicAutoReplyService.send(dto, appId, openId, bizId, corpId);
    }
}
