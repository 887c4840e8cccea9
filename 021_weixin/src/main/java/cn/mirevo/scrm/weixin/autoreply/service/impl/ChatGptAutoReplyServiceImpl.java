/*
 * Answers a customer's chat message on an official account with generated text and sends the reply
 * in the background. onRecvMsg checks the input, a global enable flag, the account found by appId
 * and a per-business setting, then starts an async task. In that task, getChatGPTRecvMsg asks
 * ChatGptService for a completion and passes the first choice's text to LogicAutoReplyService as a
 * text reply. The caller learns only whether the task was started, not whether a reply was
 * delivered.
 */
package cn.mirevo.scrm.weixin.autoreply.service.impl;

import cn.mirevo.scrm.chatgpt.dto.req.ChatGptTextReq;
import cn.mirevo.scrm.chatgpt.dto.resp.ChatGptTextResp;
import cn.mirevo.scrm.chatgpt.dto.resp.ChatGptTextRespItem;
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
     * Global switch read from configuration. A missing property means true, and only an explicit
     * false turns replies off.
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

    //开启ChatGPT机器人
    private static final String CHAT_GPT_CONF_KEY = "ChatGPT.weixin.reply.enable";

    /**
     * 接受到客户聊天内容，自动调用ChatGPT进行回复
     * @param appId 微信号AppId
     * @param openId 客户open_id
     * @param content 客户聊天内容
     */
    @Override
    public boolean onRecvMsg(String appId, String openId, String content) {
        log.info("ChatGPT receive, appId={}, openId={}, content={}", appId, openId, content);
        // Any blank argument stops the call before the account lookup, so no reply is attempted
        // for empty messages.
        if (StringUtils.isAnyBlank(appId, openId, content)) {
            return false;
        }
        if (Boolean.FALSE.equals(isEnable)) {
            //未开启chatgpt自动回复
            log.info("ChatGPT is disabled.");
            return false;
        }
        OfficialAccount account = officialAccountService.queryByAppId(appId);
        if (account == null) {
            log.warn("appId:{} not found.", appId);
            return false;
        }
        // Per-business switch keyed by the account's bizId, defaulting to true when the business
        // has no such setting. Both this and isEnable must be non-false for a reply.
        Boolean chatGPTConf = settingService.getBooleanOrDefault(account.getBizId(), CHAT_GPT_CONF_KEY, true);
        if (Boolean.FALSE.equals(chatGPTConf)) {
            log.info("bizId: {}, ChatGPT is disabled", account.getBizId());
            return false;
        }

        // Runs on CompletableFuture's default async pool, so the call to the text service doesn't
        // block the message handler. Exceptions inside are only logged, and the method has already
        // returned true by then.
        CompletableFuture.runAsync(() -> {
            try {
                getChatGPTRecvMsg(account.getBizId(), account.getCorpId(), appId, openId,content);
            } catch (Exception e) {
                log.error("async get chatGPT msg error: ", e);
            }

        });

        return true;
    }

    private void getChatGPTRecvMsg(Long bizId, String corpId, String appId, String openId, String content) {

        ChatGptTextReq req = new ChatGptTextReq();
        req.setText(content);
        // A thrown exception and a null response both end the task without sending anything.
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
        if (CollectionUtils.isEmpty(resp.getChoices())) {
            log.warn("ChatGPT回复内容为空");
            return;
        }

        AutoReplyMsgDto dto = new AutoReplyMsgDto();
        dto.setType(AutoReplyMessageType.TEXT.getValue());
        // Only the first choice is used, trimmed of surrounding whitespace such as leading
        // newlines; any other choices are ignored.
        dto.setContent(((ChatGptTextRespItem) resp.getChoices().get(0)).getText().trim());
        logicAutoReplyService.send(dto, appId, openId, bizId,corpId);
    }

}
