/*
 * Answers official-account messages that contain a keyword, and manages the keyword rules behind
 * those answers. An incoming message is checked against the account's rules, exact matches before
 * substring matches, and the stored reply is sent, optionally together with the rule's question.
 * Each rule is three rows: the reply, its binding to the account and its keyword. They are written
 * in that order inside one transaction. Adding a rule, or renaming a keyword, logically deletes
 * any other rule with the same keyword under the same account, so the newest rule replaces the old
 * one. Serializing, sending, listing and deleting replies are handed to LogicAutoReplyService.
 */
package cn.mirevo.scrm.weixin.autoreply.service.impl;

import cn.mirevo.scrm.weixin.autoreply.dto.AutoReplyMsgDto;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyDelReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.KeywordAutoReplyAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.KeywordAutoReplyListReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.KeywordAutoReplyModReq;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.KeywordAutoReplyListResp;
import cn.mirevo.scrm.weixin.autoreply.service.KeywordAutoReplyService;
import cn.mirevo.scrm.weixin.autoreply.service.LogicAutoReplyService;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyMessageType;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyRelationType;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyType;
import cn.mirevo.scrm.weixin.enums.autoreply.KeywordType;
import cn.mirevo.scrm.weixin.enums.biz.SystemParamName;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.SendCustomMsgReqDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgType;

import com.google.common.collect.Sets;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.service.SettingService;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.reply.dto.KeywordAutoReplyDto;
import com.kuaike.scrm.dal.official.reply.dto.KeywordAutoReplyQueryParam;
import com.kuaike.scrm.dal.official.reply.entity.LogicAutoReply;
import com.kuaike.scrm.dal.official.reply.entity.LogicAutoReplyOfficialAccount;
import com.kuaike.scrm.dal.official.reply.entity.LogicAutoReplyWord;
import com.kuaike.scrm.dal.official.reply.mapper.LogicAutoReplyMapper;
import com.kuaike.scrm.dal.official.reply.mapper.LogicAutoReplyOfficialAccountMapper;
import com.kuaike.scrm.dal.official.reply.mapper.LogicAutoReplyWordMapper;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static org.apache.curator.shaded.com.google.common.base.Preconditions.checkArgument;

@Service
public class KeywordAutoReplyServiceImpl implements KeywordAutoReplyService {

    private static final Logger log = LoggerFactory.getLogger(KeywordAutoReplyServiceImpl.class);
    /**
     * User-facing rejection used by modify when the stored record is not an official-account
     * keyword reply.
     */
    private static final String NOT_VALID_AUTOREPLY = "该消息不是公众号关键词自动回复，您无权执行该操作。";
    /**
     * Compared with stored relation and reply types in modify, and used as filters in the match
     * query.
     */
    private static final int RELATION_TYPE = AutoReplyRelationType.OFFICIAL_ACCOUNT.getValue();
    private static final int REPLY_TYPE = AutoReplyType.KEY_WORD_REPLY.getValue();

    @Autowired
    private OperatorService operatorService;
    @Autowired
    private LogicAutoReplyMapper logicAutoReplyMapper;
    @Autowired
    private LogicAutoReplyWordMapper logicAutoReplyWordMapper;
    @Autowired
    private LogicAutoReplyOfficialAccountMapper logicAutoReplyOfficialAccountMapper;
    @Autowired
    private LogicAutoReplyService logicAutoReplyService;
    @Autowired
    private SettingService settingService;
    @Autowired
    private OfficialAccountService officialAccountService;

    @Override
    public boolean onRecvMsg(String appId, String openId, String content) {
        // 参数校验
        if (StringUtils.isAnyBlank(appId, openId, content)) {
            // Returns false when any argument is blank, when no rule matches, or when the stored
            // message cannot be turned into a typed reply. Otherwise the result is that of the
            // final send.
            return false;
        }

        // 匹配关键字
        KeywordAutoReplyDto reply = getMatchedReply(appId, content);
        if (reply == null) {
            return false;
        }
        // 获取回复消息结构
        AutoReplyMsgDto json = logicAutoReplyService.deserialize(reply.getMessage());
        // A null result or a reply without a type cannot be routed to a send, so it is logged and
        // skipped.
        if (json == null || json.getType() == null) {
            log.warn("反序列化失败，无法自动回复消息. message={}", reply.getMessage());
            return false;
        }
        OfficialAccount account = officialAccountService.queryByAppId(appId);
        //如果设置后，客户触发关键字的时候，回复内容里既要包括关键字问题，也要包括自动回复内容
        boolean isSendQuestion = isSendQuestion(account.getBizId());
        // 需要通过主动接口回复问题
        if (isSendQuestion && StringUtils.isNoneBlank(reply.getQuestion())) {
            // A text reply gets the question merged into one message: question "Price?" and
            // content "10 yuan" become "Price?\n10 yuan". Any other reply type is preceded by a
            // separate text message that carries only the question.
            if (AutoReplyMessageType.TEXT.getValue() == json.getType()) {
                // 将问题添加到自动回复的前面，主动自动回复消息
                json.setContent(reply.getQuestion() + "\n" + json.getContent());
            } else {
                // 先通过主动接口回复问题
                SendCustomMsgReqDto customMsg = new SendCustomMsgReqDto();
                customMsg.setAppId(appId);
                customMsg.setOpenId(openId);
                customMsg.setMsgType(WxMsgType.Text.getValue());
                customMsg.setMsgData(MsgData.builder().content(reply.getQuestion()).build());
                customMsg.setBizId(account.getBizId());
                customMsg.setCorpId(account.getCorpId());
                // The result of this question-only send is not checked, so the main reply below is
                // sent either way.
                logicAutoReplyService.send(customMsg);
            }
        }
        return logicAutoReplyService.send(json, appId, openId, account.getBizId(), account.getCorpId());
    }

    private boolean isSendQuestion(Long bizId) {
        try {
            // A per-business boolean setting. Any exception is logged and read as false, so the
            // reply still goes out, just without the question.
            return settingService.getBoolean(bizId, SystemParamName.AUTO_REPLY_CONTAINS_QUESTION.getKey());
        } catch (Exception e) {
            log.error("get auto reply error", e);
            return false;
        }
    }

    private KeywordAutoReplyDto getMatchedReply(String appId, String content) {
        // Returns the first matching rule, or null. All full-match rules are tried before any
        // fuzzy rule, whatever their order in the list. For example, with fuzzy "price" listed
        // first and full "price list" second, the content "price list" returns the "price list"
        // rule.
        KeywordAutoReplyDto result = null;

        // 查询该公众号下所有的自动回复关键字
        KeywordAutoReplyQueryParam query = new KeywordAutoReplyQueryParam();
        // Rules are filtered by the business that owns the account, by the appId, by the
        // official-account relation and by the keyword reply type, sorted descending.
        Long bizId = officialAccountService.queryBuIdByAppId(appId);
        query.setBizId(bizId);
        query.setAppId(appId);
        query.setRelationType(RELATION_TYPE);
        query.setReplyType(REPLY_TYPE);
        query.setSort("desc");
        int count = logicAutoReplyWordMapper.countKeywordList(query);
        // A count of zero skips the list query and returns null.
        if (count <= 0) {
            return result;
        }

        List<KeywordAutoReplyDto> list = logicAutoReplyWordMapper.queryKeywordList(query);

        // 优先全匹配关键字
        List<KeywordAutoReplyDto> fullMatch = list.stream()
                .filter(it -> it.getMatchWay() == KeywordType.FULL.getValue()).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(fullMatch)) {
            for (KeywordAutoReplyDto dto : fullMatch) {
                // Within each group the first rule in query order that matches wins.
                if (match(content, dto)) {
                    return dto;
                }
            }
        }
        // 再匹配模糊匹配关键字
        List<KeywordAutoReplyDto> fuzzyMatch = list.stream()
                .filter(it -> it.getMatchWay() == KeywordType.FUZZY.getValue()).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(fuzzyMatch)) {
            for (KeywordAutoReplyDto dto : fuzzyMatch) {
                if (match(content, dto)) {
                    return dto;
                }
            }
        }

        return result;
    }

    /**
     * 关键字匹配
     *
     * @param content 消息内容
     * @param word    关键字设置
     * @return true：匹配成功，false：匹配失败
     */
    private boolean match(String content, KeywordAutoReplyDto word) {
        // A rule with no match way or a blank keyword never matches.
        if (word.getMatchWay() == null || StringUtils.isBlank(word.getKeyword())) {
            return false;
        }

        KeywordType type = KeywordType.getType(word.getMatchWay());
        // An unknown match code is logged with both ids and treated as no match.
        if (type == null) {
            log.warn("不合法的关键词匹配方式, autoReplyId={}, keywordId={}, keywordType={}",
                    word.getId(), word.getWid(), word.getMatchWay());
            return false;
        }

        switch (type) {
            case FULL:
                // FULL needs the whole message to equal the keyword exactly, case-sensitively.
                // FUZZY is a substring test: keyword "hi" matches "hi there" as fuzzy but not as
                // full.
                return content.equals(word.getKeyword());
            case FUZZY:
                return content.contains(word.getKeyword());
            default:
                return false;
        }
    }

    @Override
    public List<KeywordAutoReplyListResp> list(KeywordAutoReplyListReq params) {
        // Listing is handed on unchanged.
        return logicAutoReplyService.queryKeywordList(params);
    }

    /**
     * 批量添加自动回复关键字 <br />
     * 添加失败时回滚
     */
    @Override
    @Transactional
    public void addAll(List<KeywordAutoReplyAddReq> list) {
        // Every item is validated before anything is written, so one bad item rejects the whole
        // batch. Each item is then saved through add. Because the method is transactional, a
        // failure part-way rolls back the items already saved.
        log.info("addOrMod keyword autoreply with list={}", list);

        // 当前用户
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        // Each checkArgument throws IllegalArgumentException with its message when the condition
        // is false.
        checkArgument(currentUser != null, "用户未登录");
        checkArgument(currentUser.getId() != null, "用户未登录");
        checkArgument(CollectionUtils.isNotEmpty(list), "参数为空");

        // 参数校验
        Set<String> cache = Sets.newHashSet();
        Set<String> appIds = Sets.newHashSet();
        for (KeywordAutoReplyAddReq req : list) {
            checkArgument(StringUtils.isNoneBlank(req.getAppId()), "未设置公众号");
            checkArgument(StringUtils.isNoneBlank(req.getKeyword()), "未设置关键词");
            checkArgument(req.getMatchWay() != null, "未设置匹配方式");
            checkArgument(KeywordType.getType(req.getMatchWay()) != null, "不合法的匹配方式");
            checkArgument(req.getType() != null, "未设置自动回复类型");
            checkArgument(AutoReplyMessageType.getType(req.getType()) != null, "未知的自动回复类型");

            // The key pairs account and keyword, which catches duplicates inside the batch. Two
            // items for "wx1" with keyword "hello" both give "wx1::hello", so the second item
            // fails.
            String word = req.getAppId() + "::" + req.getKeyword();
            checkArgument(!cache.contains(word), "公众号[%s]设置了相同的关键字[%s]", req.getAppId(), req.getKeyword());
            cache.add(word);
            appIds.add(req.getAppId());
        }

        // Permission is checked once for every distinct account in the batch. add checks it again
        // for each account.
        checkArgument(operatorService.isManager(currentUser.getId(), appIds), "您不是公众号的运营者，无权执行此操作。");

        // 批量添加
        for (KeywordAutoReplyAddReq req : list) {
            add(req);
        }
    }

    /**
     * 添加自动回复关键字
     */
    @Override
    @Transactional
    public Long add(KeywordAutoReplyAddReq params) {
        // 当前用户
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        // Validates the input, checks that the operator manages the account, syncs material for
        // material replies and removes same-keyword rules. It then inserts the reply, the binding
        // and the keyword, and returns the new reply id.
        checkArgument(currentUser != null, "用户未登录");
        checkArgument(currentUser.getId() != null, "用户未登录");
        checkArgument(params != null, "参数为空");
        checkArgument(StringUtils.isNoneBlank(params.getAppId()), "未设置公众号");
        checkArgument(StringUtils.isNoneBlank(params.getKeyword()), "未设置关键词");
        checkArgument(KeywordType.getType(params.getMatchWay()) != null, "不合法的匹配方式");
        checkArgument(params.getType() != null, "未设置自动回复类型");
        AutoReplyMessageType replyMsgType = AutoReplyMessageType.getType(params.getType());
        checkArgument(replyMsgType != null, "未知的自动回复类型");

        Long operatorId = currentUser.getId();
        String appId = params.getAppId();

        // 权限校验
        checkArgument(operatorService.isManager(operatorId, appId), "您不是公众号的运营者，无权执行此操作。");

        // 素材类型的回复需要同步素材
        if (AutoReplyMessageType.MATERIAL.getValue() == params.getType()) {
            // The sync runs before any delete or insert.
            logicAutoReplyService.syncMaterial(params.getMaterialId(), params.getAppId());
        }

        // 同一个公众号下关键字不能一样（如果关键字已经存在就删除已经存在的关键字）
        List<KeywordAutoReplyDto> exists = logicAutoReplyWordMapper.queryExistKeyword(appId, params.getKeyword());
        if (CollectionUtils.isNotEmpty(exists)) {
            exists.forEach(it -> {
                logicAutoReplyMapper.logicDeleteById(it.getId(), operatorId);
                logicAutoReplyOfficialAccountMapper.logicDeleteByAutoReplyId(it.getId(), operatorId);
                logicAutoReplyWordMapper.logicDeleteByAutoReplyId(it.getId(), operatorId);
            });
        }

        // 添加自动回复
        LogicAutoReply autoReply = new LogicAutoReply();
        autoReply.setRelationType(RELATION_TYPE);
        autoReply.setReplyType(AutoReplyType.KEY_WORD_REPLY.getValue());
        // Business, corp and node ids are taken from the logged-in user, not from the account.
        autoReply.setBizId(currentUser.getBizId());
        autoReply.setCorpId(currentUser.getCorpId());
        autoReply.setNodeId(currentUser.getUserNodeId());
        autoReply.setCreateBy(operatorId);
        // The message column stores the whole serialized request. onRecvMsg later deserializes it
        // to build the reply.
        autoReply.setMessage(logicAutoReplyService.serialize(params));
        // The id read from autoReply after this insert links the binding row and the keyword row,
        // so those inserts must come after it.
        logicAutoReplyMapper.insertSelective(autoReply);

        // 添加自动回复-公众号绑定关系
        LogicAutoReplyOfficialAccount account = new LogicAutoReplyOfficialAccount();
        account.setBizId(currentUser.getBizId());
        account.setCorpId(currentUser.getCorpId());
        account.setAutoReplyId(autoReply.getId());
        account.setOfficialAccountId(appId);
        account.setCreateBy(operatorId);
        logicAutoReplyOfficialAccountMapper.insertSelective(account);

        // 添加自动回复关键字
        LogicAutoReplyWord word = new LogicAutoReplyWord();
        word.setBizId(currentUser.getBizId());
        word.setCorpId(currentUser.getCorpId());
        word.setAutoReplyId(autoReply.getId());
        word.setKeyWord(params.getKeyword());
        word.setType(params.getMatchWay());
        word.setCreateBy(operatorId);
        // A blank question is left unset.
        if (StringUtils.isNoneBlank(params.getQuestion())) {
            word.setQuestion(params.getQuestion());
        }
        logicAutoReplyWordMapper.insertSelective(word);

        return autoReply.getId();
    }

    /**
     * 修改自动回复关键字
     */
    @Override
    @Transactional
    public boolean modify(KeywordAutoReplyModReq params) {
        // Two independent updates: the message, when a type and either a message or a material id
        // are given, and the keyword, when both a match way and a keyword are given. Returns true
        // if either update ran. A request with neither returns false and writes nothing.
        boolean modified = false;
        // 当前用户
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        checkArgument(currentUser != null, "用户未登录");
        checkArgument(currentUser.getId() != null, "用户未登录");
        checkArgument(params != null, "参数为空");
        checkArgument(params.getId() != null, "id为空");

        // 校验。只能修改本人账号关联的自动回复。
        KeywordAutoReplyDto autoReplyDto = logicAutoReplyWordMapper.getKeywordAutoReplyById(params.getId());
        checkArgument(autoReplyDto != null, "该消息不存在或已删除");
        // These null checks come first because comparing the int constants with the stored values
        // unboxes them, which would throw on null.
        checkArgument(autoReplyDto.getRelationType() != null, NOT_VALID_AUTOREPLY);
        checkArgument(autoReplyDto.getReplyType() != null, NOT_VALID_AUTOREPLY);
        checkArgument(RELATION_TYPE == autoReplyDto.getRelationType(), NOT_VALID_AUTOREPLY);
        checkArgument(REPLY_TYPE == autoReplyDto.getReplyType(), NOT_VALID_AUTOREPLY);

        Long operatorId = currentUser.getId();
        // The account comes from the stored rule, not the request, so permission is checked
        // against the account the rule belongs to.
        String appId = autoReplyDto.getAppId();
        checkArgument(operatorService.isManager(operatorId, appId), "您不是公众号的运营者，无权执行此操作。");

        // 自动回复消息修改
        if (params.getType() != null
                && (StringUtils.isNoneBlank(params.getMessage()) || params.getMaterialId() != null)) {
            checkArgument(AutoReplyMessageType.getType(params.getType()) != null, "未知的自动回复类型");
            // 自动回复修改
            modified = logicAutoReplyService.modify(params, AutoReplyType.KEY_WORD_REPLY);
        }

        // 关键字匹配方式或匹配词修改
        if (params.getMatchWay() != null && StringUtils.isNoneBlank(params.getKeyword())) {
            checkArgument(KeywordType.getType(params.getMatchWay()) != null, "错误的关键词匹配方式");

            // 同一个公众号下关键词不能一样
            if (!params.getKeyword().equals(autoReplyDto.getKeyword())) {
                List<KeywordAutoReplyDto> exists = logicAutoReplyWordMapper.queryExistKeyword(appId, params.getKeyword());
                if (CollectionUtils.isNotEmpty(exists)) {
                    exists.forEach(it -> {
                        Long id = it.getId();
                        logicAutoReplyMapper.logicDeleteById(id, operatorId);
                        logicAutoReplyOfficialAccountMapper.logicDeleteByAutoReplyId(id, operatorId);
                        logicAutoReplyWordMapper.logicDeleteByAutoReplyId(id, operatorId);
                    });
                }
            }

            LogicAutoReplyWord word = new LogicAutoReplyWord();
            // Updates the existing keyword row by its own id. A blank question is not set, which
            // leaves the stored question as it was.
            word.setId(autoReplyDto.getWid());
            word.setKeyWord(params.getKeyword());
            if (StringUtils.isNoneBlank(params.getQuestion())) {
                word.setQuestion(params.getQuestion());
            }
            word.setType(params.getMatchWay());
            word.setUpdateBy(operatorId);
            logicAutoReplyWordMapper.updateByPrimaryKeySelective(word);

            // 消息未修改时，更新自动回复的修改人和修改时间
            if (!modified) {
                LogicAutoReply reply = new LogicAutoReply();
                reply.setId(autoReplyDto.getId());
                reply.setUpdateBy(operatorId);
                reply.setUpdateTime(new Date());
                logicAutoReplyMapper.updateByPrimaryKeySelective(reply);
            }

            modified = true;
        }

        return modified;
    }

    /**
     * 删除自动回复关键字
     */
    @Override
    @Transactional
    public boolean delete(AutoReplyDelReq params) {
        // Deletion is handed to the shared service, tagged as a keyword reply.
        return logicAutoReplyService.delete(params, AutoReplyType.KEY_WORD_REPLY);
    }

    /**
     * 是否存在相同关键字
     */
    @Override
    public boolean exist(String appId, String keyword) {
        // Blank input reports false without a query. Otherwise returns true when the lookup finds
        // any rule with this keyword under the account.
        if (StringUtils.isAnyBlank(appId, keyword)) {
            return false;
        }
        List<KeywordAutoReplyDto> exists = logicAutoReplyWordMapper.queryExistKeyword(appId, keyword);
        return CollectionUtils.isNotEmpty(exists);
    }
}
