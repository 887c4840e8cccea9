/*
 * Manages official-account auto-reply rules and turns a stored rule into an outgoing
 * customer-service message. The writes (add, modify, delete) check the logged-in user and their
 * manager rights through OperatorService. Where a rule references material, they validate it with
 * syncMaterial, and they store the reply as a JSON list built by serialize. At send time
 * buildReplyMsg decodes one AutoReplyMsgDto and branches on its type into a text, material,
 * fission-task or news-link request, and send delivers it through SendMessageService and then
 * calls record. The two list queries count, fetch a page, map rows through copyToAutoReplyResp and
 * then enrich them with three batch lookups for account, user and material details.
 */
package cn.mirevo.scrm.weixin.autoreply.service.impl;

import cn.mirevo.scrm.weixin.activity.service.ActivityHelper;
import cn.mirevo.scrm.weixin.autoreply.dto.AutoReplyMsgDto;
import cn.mirevo.scrm.weixin.autoreply.dto.AutoReplyMsgListDto;
import cn.mirevo.scrm.weixin.autoreply.dto.NewsLink;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyDelReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyDto;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyListReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyModReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.KeywordAutoReplyListReq;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.AutoReplyListResp;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.KeywordAutoReplyListResp;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.SimpleMaterialDto;
import cn.mirevo.scrm.weixin.autoreply.service.LogicAutoReplyService;
import cn.mirevo.scrm.weixin.common.dto.AppIdAndNameDto;
import cn.mirevo.scrm.weixin.common.dto.ModifierDto;
import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.enums.MaterialType;
import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.enums.MsgSyncStatus;
import cn.mirevo.scrm.weixin.enums.TriggerType;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyMessageType;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyRelationType;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyType;
import cn.mirevo.scrm.weixin.material.service.CommonMaterialService;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.SendCustomMsgReqDto;
import cn.mirevo.scrm.weixin.message.service.MessageService;
import cn.mirevo.scrm.weixin.message.service.SendMessageService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.Article;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.BaseRespMsg;
import cn.mirevo.scrm.weixin.sdk.enums.WxMediaType;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgType;
import cn.mirevo.scrm.weixin.utils.DownloadUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;
import com.kuaike.scrm.dal.official.reply.dto.AutoReplyQueryParam;
import com.kuaike.scrm.dal.official.reply.dto.CommonAutoReplyDto;
import com.kuaike.scrm.dal.official.reply.dto.KeywordAutoReplyDto;
import com.kuaike.scrm.dal.official.reply.dto.KeywordAutoReplyQueryParam;
import com.kuaike.scrm.dal.official.reply.entity.LogicAutoReply;
import com.kuaike.scrm.dal.official.reply.entity.LogicAutoReplyOfficialAccount;
import com.kuaike.scrm.dal.official.reply.mapper.LogicAutoReplyMapper;
import com.kuaike.scrm.dal.official.reply.mapper.LogicAutoReplyOfficialAccountMapper;
import com.kuaike.scrm.dal.official.reply.mapper.LogicAutoReplyWordMapper;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.base.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ws.schild.jave.FfmpegUtils;

/**
 * Spring service in which every rule written or read is scoped to RELATION_TYPE, so rules of
 * another relation type are rejected by modify and delete and filtered out of every query.
 */
@Service
public class LogicAutoReplyServiceImpl implements LogicAutoReplyService {

    private static final Logger log = LoggerFactory.getLogger(LogicAutoReplyServiceImpl.class);
    /**
     * Error text raised by modify and delete when the stored rule's relation or reply type is
     * missing or differs from the one the caller asked for.
     */
    private static final String NOT_VALID_AUTOREPLY = "该自动回复消息类型不匹配，您无权执行该操作。";
    /**
     * Relation type written into each new rule and set as a filter on every query here; computed
     * once from the enum when the class loads.
     */
    private static final int RELATION_TYPE = AutoReplyRelationType.OFFICIAL_ACCOUNT.getValue();

    /**
     * Decides which accounts the current user manages; each write checks it, and both list queries
     * are limited to its result.
     */
    @Autowired
    private OperatorService operatorService;

    /**
     * Supplies account nicknames and head images for setAppInfo.
     */
    @Autowired
    private OfficialAccountService officialAccountService;

    /**
     * Batch user lookup used by setUserInfo to fill creator and updator names.
     */
    @Autowired
    private UserInfoService userInfoService;

    /**
     * Loads materials, converts them into message data for an account and maps material types to
     * platform message types.
     */
    @Autowired
    protected CommonMaterialService commonMaterialService;

    /**
     * Mapper for the rule rows themselves, whose message column holds the JSON built by serialize.
     */
    @Resource
    protected LogicAutoReplyMapper logicAutoReplyMapper;

    /**
     * Mapper for keyword rows tied to a rule; soft-deleted together with the rule and paged by
     * queryKeywordList.
     */
    @Resource
    protected LogicAutoReplyWordMapper logicAutoReplyWordMapper;

    /**
     * Mapper for rule-to-account link rows; its lookups return the rule joined with its appId,
     * which the permission checks use.
     */
    @Resource
    protected LogicAutoReplyOfficialAccountMapper logicAutoReplyOfficialAccountMapper;

    /**
     * Stores sent messages and fills voice transcode data when a voice material has no transcoded
     * URL yet.
     */
    @Autowired
    private MessageService messageService;

    /**
     * Delivers built messages; used only by send(SendCustomMsgReqDto).
     */
    @Autowired
    private SendMessageService sendMessageService;

    /**
     * Used only by the fission branch of buildReplyMsg to hand a task to the fan.
     */
    @Autowired
    private ActivityHelper activityHelper;


    /**
     * Persists a copy of a message that has just been sent, as a system-to-fan message with
     * success status and its data stored as JSON. msgId, userId and servantSessionId are filled
     * with -1 rather than left empty. A failure inside messageService.record is logged and
     * swallowed, so it never turns a successful send into a failure, and the entity is returned
     * either way.
     */
    @Override
    public OfficialAccountMessage record(SendCustomMsgReqDto msg) {
        OfficialAccountMessage message = new OfficialAccountMessage();
        message.setBizId(msg.getBizId());
        message.setCorpId(msg.getCorpId());
        message.setOpenId(msg.getOpenId());
        message.setAppId(msg.getAppId());
        message.setMsgId(-1L);
        message.setMsgType(msg.getMsgType());
        message.setContent(JacksonUtil.obj2Str(msg.getMsgData()));
        message.setSendType(MsgSendType.SYS_SEND_FANS.getValue());
        message.setSyncStatus(MsgSyncStatus.SUCCESS.getValue());
        message.setUserId(-1L);
        message.setServantSessionId(-1L);
        message.setCreateTime(new Date());

        try {
            messageService.record(message);
        } catch (Exception e) {
            log.error("记录消息内容失败: ", e);
        }

        return message;
    }

    /**
     * Replaces the account's rule of the given reply type. After login, argument and manager
     * checks, every existing rule of that type for the request's appId is soft-deleted, then one
     * new rule and one account link are inserted. Running in a single transaction means a failing
     * insert also rolls back the deletions. The link row reads autoReply.getId() right after
     * insertSelective, so the mapper has to write the generated key back onto the entity.
     */
    @Transactional
    @Override
    public Long add(AutoReplyAddReq params, AutoReplyType replyType) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("addOrMod autoreply with params={}, user={}", params, currentUser);
        Preconditions.checkArgument(currentUser != null, "用户未登录");
        Preconditions.checkArgument(currentUser.getId() != null, "用户未登录");
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "未设置公众号");
        Preconditions.checkArgument(params.getType() != null, "未设置自动回复类型");
        // getType maps the numeric type to the enum; null here means the number matches no known
        // reply message type.
        AutoReplyMessageType replyMsgType = AutoReplyMessageType.getType(params.getType());
        Preconditions.checkArgument(replyMsgType != null, "未知的自动回复类型");

        Long operatorId = currentUser.getId();
        String appId = params.getAppId();
        // Permission is checked against the appId taken from the request, before any row is
        // touched.
        Preconditions.checkArgument(operatorService.isManager(operatorId, appId),
                "您不是公众号的运营者，无权执行此操作。");
        // For material replies syncMaterial throws when the id is not positive, the material is
        // missing or it is a multi-article news item; its returned data is discarded here.
        if (AutoReplyMessageType.MATERIAL.getValue() == params.getType()) {
            syncMaterial(params.getMaterialId(), params.getAppId());
        }

        // 1) 删除旧的配置
        List<CommonAutoReplyDto> exists = getByAppId(appId, replyType);
        // Each old rule is soft-deleted with operatorId as deleter, together with its account
        // links and keywords, so none of them stay active for a replaced rule.
        if (CollectionUtils.isNotEmpty(exists)) {
            exists.forEach(it -> {
                Long id = it.getId();
                logicAutoReplyMapper.logicDeleteById(id, operatorId);
                logicAutoReplyOfficialAccountMapper.logicDeleteByAutoReplyId(id, operatorId);
                logicAutoReplyWordMapper.logicDeleteByAutoReplyId(id, operatorId);
            });
        }

        // 2) 添加新的配置
        LogicAutoReply autoReply = new LogicAutoReply();
        // Relation and reply type make the row visible to getByAppId and the list queries; bizId,
        // corpId and nodeId come from the current user, never from the request.
        autoReply.setRelationType(RELATION_TYPE);
        autoReply.setReplyType(replyType.getValue());
        autoReply.setBizId(currentUser.getBizId());
        autoReply.setCorpId(currentUser.getCorpId());
        autoReply.setNodeId(currentUser.getUserNodeId());
        autoReply.setCreateBy(operatorId);
        // serialize keeps only type and content: the message text for TEXT, the material id as a
        // string for MATERIAL.
        autoReply.setMessage(serialize(params));
        logicAutoReplyMapper.insertSelective(autoReply);

        // Link row tying the new rule to the account; getCommonAutoReplyById later reads the appId
        // through it.
        LogicAutoReplyOfficialAccount account = new LogicAutoReplyOfficialAccount();
        account.setAutoReplyId(autoReply.getId());
        account.setOfficialAccountId(appId);
        account.setCreateBy(operatorId);
        account.setBizId(currentUser.getBizId());
        account.setCorpId(currentUser.getCorpId());
        logicAutoReplyOfficialAccountMapper.insertSelective(account);

        return autoReply.getId();
    }

    @Transactional
    @Override
    public boolean modify(AutoReplyModReq params, AutoReplyType replyType) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("modify recvmsg autoreply with params={}, user={}", params, currentUser);
        Preconditions.checkArgument(currentUser != null, "用户未登录");
        Preconditions.checkArgument(currentUser.getId() != null, "用户未登录");
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(params.getId() != null, "id为空");
        Preconditions.checkArgument(params.getType() != null, "未设置自动回复类型");
        AutoReplyMessageType replyMsgType = AutoReplyMessageType.getType(params.getType());
        Preconditions.checkArgument(replyMsgType != null, "未知的自动回复类型");
        CommonAutoReplyDto autoReplyDto = logicAutoReplyOfficialAccountMapper.getCommonAutoReplyById(params.getId());
        Preconditions.checkArgument(autoReplyDto != null, "该消息不存在或已删除");
        Preconditions.checkArgument(autoReplyDto.getRelationType() != null, NOT_VALID_AUTOREPLY);
        Preconditions.checkArgument(autoReplyDto.getReplyType() != null, NOT_VALID_AUTOREPLY);
        // The null checks above keep this unboxing comparison from throwing NullPointerException.
        Preconditions.checkArgument(RELATION_TYPE == autoReplyDto.getRelationType(), NOT_VALID_AUTOREPLY);
        Preconditions.checkArgument(replyType.getValue() == autoReplyDto.getReplyType(), NOT_VALID_AUTOREPLY);
        Long operatorId = currentUser.getId();
        String appId = autoReplyDto.getAppId();
        Preconditions.checkArgument(operatorService.isManager(operatorId, appId),
                "您不是公众号的运营者，无权执行此操作。");
        if (AutoReplyMessageType.MATERIAL.getValue() == params.getType()) {
            syncMaterial(params.getMaterialId(), appId);
        }

        // Only id, updateBy, updateTime and message are set, so updateByPrimaryKeySelective leaves
        // the other columns as they are.
        LogicAutoReply reply = new LogicAutoReply();
        reply.setId(autoReplyDto.getId());
        reply.setUpdateBy(operatorId);
        reply.setUpdateTime(new Date());
        reply.setMessage(serialize(params));
        logicAutoReplyMapper.updateByPrimaryKeySelective(reply);

        return true;
    }

    @Transactional
    @Override
    public boolean delete(AutoReplyDelReq params, AutoReplyType replyType) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("delete autoreply with params={}, replyType={}, user={}", params, replyType, currentUser);
        Preconditions.checkArgument(currentUser != null, "用户未登录");
        Preconditions.checkArgument(currentUser.getId() != null, "用户未登录");
        Preconditions.checkArgument(params != null, "id为空");
        Preconditions.checkArgument(params.getId() != null, "id为空");
        Preconditions.checkArgument(replyType != null, "replyType为空");

        Long id = params.getId();
        CommonAutoReplyDto autoReplyDto = logicAutoReplyOfficialAccountMapper.getCommonAutoReplyById(id);
        if (autoReplyDto == null) {
            return false;
        }
        Preconditions.checkArgument(autoReplyDto.getRelationType() != null, NOT_VALID_AUTOREPLY);
        Preconditions.checkArgument(autoReplyDto.getReplyType() != null, NOT_VALID_AUTOREPLY);
        Preconditions.checkArgument(RELATION_TYPE == autoReplyDto.getRelationType(), NOT_VALID_AUTOREPLY);
        Preconditions.checkArgument(replyType.getValue() == autoReplyDto.getReplyType(), NOT_VALID_AUTOREPLY);

        Long operatorId = currentUser.getId();
        String appId = autoReplyDto.getAppId();
        Preconditions.checkArgument(operatorService.isManager(operatorId, appId),
                "您不是公众号的运营者，无权执行此操作。");

        // Same three soft deletes that add performs for each rule it replaces, with the current
        // user recorded as deleter.
        logicAutoReplyMapper.logicDeleteById(id, operatorId);
        logicAutoReplyOfficialAccountMapper.logicDeleteByAutoReplyId(id, operatorId);
        logicAutoReplyWordMapper.logicDeleteByAutoReplyId(id, operatorId);

        return true;
    }

    @Override
    public List<CommonAutoReplyDto> getByAppId(String appId, AutoReplyType replyType) {
        AutoReplyQueryParam query = new AutoReplyQueryParam();
        query.setAppId(appId);
        query.setRelationType(RELATION_TYPE);
        query.setReplyType(replyType.getValue());
        List<CommonAutoReplyDto> list =
                logicAutoReplyOfficialAccountMapper.queryCommonList(query);

        return list;
    }

    @Override
    public MsgData syncMaterial(Long matId, String appId) {
        Preconditions.checkArgument(matId != null && matId > 0,
                "素材id为空");
        OfficialMaterial mat = commonMaterialService.getMaterial(matId);
        Preconditions.checkArgument(mat != null,
                "素材不存在或已删除, id=%d", matId);

        MsgData msgData = commonMaterialService.convertMaterialMsg(mat, appId);
        // 自动回复目前只能发送单图文
        if ("news".equals(mat.getmType())
                && (msgData.getArticles() != null)) {
            Preconditions.checkArgument((msgData.getArticles().size() == 1),
                    "自动回复只能发送单图文，不支持多图文。");
        }

        return msgData;
    }

    @Override
    public void syncMaterial(Long matId, Collection<String> appIds) {
        Preconditions.checkArgument(matId != null && matId > 0,
                "素材id为空");
        OfficialMaterial mat = commonMaterialService.getMaterial(matId);
        Preconditions.checkArgument(mat != null,
                "素材不存在或已删除, id=%d", matId);

        for (String appId : appIds) {
            MsgData msgData = commonMaterialService.convertMaterialMsg(mat, appId);
            // 自动回复目前只能发送单图文
            if ("news".equals(mat.getmType())
                    && (msgData.getArticles() != null)) {
                    Preconditions.checkArgument((msgData.getArticles().size() == 1),
                            "自动回复只能发送单图文，不支持多图文。");
                }
        }
    }

    @Override
    public boolean send(SendCustomMsgReqDto customMsg) {
        if (customMsg == null) {
            return false;
        }

        BaseRespMsg msg = customMsg.toBaseRespMsg();
        if (msg == null) {
            log.warn("不支持的客服消息类型, customMsg={}", customMsg);
            return false;
        }

        try {
            sendMessageService.send(msg);
            record(customMsg);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("自动回复失败", e);
            return false;
        }
    }

    @Override
    public boolean send(AutoReplyMsgDto dto, String appId, String openId, Long bizId, String corpId) {
        // 1) build send req
        SendCustomMsgReqDto customMsg = buildReplyMsg(dto, appId, openId);
        if (customMsg == null) {
            return false;
        }
        customMsg.setBizId(bizId);
        customMsg.setCorpId(corpId);

        // 2) send req
        if (customMsg.isCancelSend()) {
            return true;
        }
        return send(customMsg);
    }

    @Override
    public SendCustomMsgReqDto buildReplyMsg(AutoReplyMsgDto dto, String appId, String openId) {
        if (StringUtils.isBlank(appId) || dto == null) {
            return null;
        }

        AutoReplyMessageType msgType = AutoReplyMessageType.getType(dto.getType());
        if (msgType == null) {
            log.warn("未知的回复消息类型, appId={}, params={}", appId, dto);
            return null;
        }
        if (StringUtils.isBlank(dto.getContent())) {
            log.warn("回复消息内容为空, appId={}, params={}", appId, dto);
            return null;
        }

        SendCustomMsgReqDto customMsg = null;
        // getType has already accepted this value, so the branches below compare plain ints and at
        // most the one matching branch builds customMsg.
        int type = dto.getType();
        if (AutoReplyMessageType.TEXT.getValue() == type) {
            customMsg = new SendCustomMsgReqDto();
            customMsg.setMsgType(WxMsgType.Text.getValue());
            customMsg.setMsgData(MsgData.builder().content(dto.getContent()).build());
        }
        if (AutoReplyMessageType.MATERIAL.getValue() == type) {
            // 1) 获取素材id
            Long materialId = null;
            try {
                // Content "123" gives material 123; content "abc" throws NumberFormatException and
                // the method returns null.
                materialId = Long.parseLong(dto.getContent());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                log.error("回复消息的素材ID为空, appId={}, params={}", appId, dto);
                return null;
            }

            // 2) 获取素材并构建消息
            String msgType0 = null;
            MsgData msgData = null;
            // Created before the material is loaded so the material's bizId and corpId can be
            // stored on it; any exception in the block discards it and returns null.
            customMsg = new SendCustomMsgReqDto();
            try {
                OfficialMaterial mat = commonMaterialService.getMaterial(materialId);
                if (mat == null) {
                    log.warn("素材不存在或已删除, material.id={}", materialId);
                    return null;
                }

                customMsg.setBizId(mat.getBizId());
                customMsg.setCorpId(mat.getCorpId());

                msgData = commonMaterialService.convertMaterialMsg(mat, appId);
                // 语音素材：有转码地址时使用转码地址，否则进行转码
                if (mat.getmType().equals(MaterialType.VOICE.getValue())) {
                    File file = DownloadUtils.loadFile(mat.getUrl(), null);
                    String transcodeUrl = mat.getTranscodeUrl();
                    if (StringUtils.isNoneBlank(transcodeUrl)) {
                        msgData.setMediaUrl(transcodeUrl);
                        String format = FfmpegUtils.getSuffix(transcodeUrl);
                        if (StringUtils.isNoneBlank(format)) {
                            msgData.setFormat(format);
                        }
                        msgData.setDuration(FfmpegUtils.getDuration(file));
                    } else {
                        messageService.setVoiceTranscodeInfo(appId, file, msgData);
                    }
                }

                // 素材类型需为公众号支持的消息类型
                WxMsgType wxMsgType = commonMaterialService.toWxMsgType(mat.getmType());
                // A material type with no platform message type ends the build with null, although
                // the data has already been converted.
                if (wxMsgType == null) {
                    log.warn("素材类型不适用于公众号, material(id={}, mType={})", mat.getId(), mat.getmType());
                    return null;
                }
                msgType0 = wxMsgType.getValue();
            } catch (Exception e) {
                e.printStackTrace();
                log.error("获取公众号素材失败", e);
                return null;
            }

            // msgType0 is always set when this line runs, because every failure path above returns
            // first.
            customMsg.setMsgType(msgType0);
            customMsg.setMsgData(msgData);
        }
        if (AutoReplyMessageType.OFFICIAL_FISSION.getValue() == type) {
            // 公众号裂变任务
            // 1) 获取裂变活动id
            Long actiId = null;
            try {
                // Fission content holds the activity id; a parse failure returns null before any
                // task is handed out.
                actiId = Long.parseLong(dto.getContent());
            } catch (NumberFormatException e) {
                log.error("回复消息的公众号裂变ID为空, appId={}, params={}", appId, dto);
                return null;
            }

            // 2) 领取裂变任务
            activityHelper.receiveTask(actiId, appId, openId, TriggerType.OTHER.getValue());

            // 3) 取消发送
            customMsg = new SendCustomMsgReqDto();
            // The task is handed out as a side effect of building; this request carries no type or
            // data and only tells send(AutoReplyMsgDto, ...) to stop.
            customMsg.setCancelSend(true);
        }
        if (AutoReplyMessageType.NEWS.getValue() == type) {
            // 图文链接
            // 1) 获取图文信息
            NewsLink newsLink = null;
            try {
                // Content that is not valid NewsLink JSON logs and returns null.
                newsLink = JacksonUtil.str2Obj(dto.getContent(), NewsLink.class);
            } catch (Exception e) {
                log.error("图文链接反序列化失败, appId={}, params={}", appId, dto);
                return null;
            }

            // 2) 构造图文消息
            Article article = new Article(newsLink.getTitle(), newsLink.getMessage(),
                    newsLink.getIconUrl(), newsLink.getLinkUrl());
            // A NEWS reply always yields exactly one article, built from the link's title,
            // message, icon URL and link URL.
            customMsg = new SendCustomMsgReqDto();
            customMsg.setMsgType(WxMsgType.News.getValue());
            MsgData msgData = new MsgData();
            msgData.setArticles(Lists.newArrayList(article));
            customMsg.setMsgData(msgData);
        }

        // Set last so each built request, the cancelled one included, carries appId and openId; no
        // branch sets either earlier.
        if (customMsg != null) {
            customMsg.setAppId(appId);
            customMsg.setOpenId(openId);
        }

        return customMsg;
    }

    @Override
    public List<KeywordAutoReplyListResp> queryKeywordList(KeywordAutoReplyListReq params) {
        log.info("query keyword autoreply list with params={}", params);
        List<String> appIds = operatorService.getCurrentManagerAppIds();
        if (CollectionUtils.isEmpty(appIds)) {
            return Collections.emptyList();
        }
        if (StringUtils.isNoneBlank(params.getAppId())
                && !appIds.contains(params.getAppId())) {
            return Collections.emptyList();
        }

        KeywordAutoReplyQueryParam query = new KeywordAutoReplyQueryParam();
        query.setBizId(LoginUtils.getCurrentUserBizId());
        query.setPageDto(params.getPageDto());
        query.setRelationType(RELATION_TYPE);
        query.setReplyType(AutoReplyType.KEY_WORD_REPLY.getValue());
        query.setSort(params.getSort());

        if (StringUtils.isNoneBlank(params.getKeyword())) {
            query.setKeyword(params.getKeyword());
        }
        if (StringUtils.isNoneBlank(params.getAppId())) {
            query.setAppId(params.getAppId());
        } else {
            query.setAppIds(appIds);
        }
        // The total is written to the caller's pageDto before the page is fetched, so a count of 0
        // still reports 0 and skips the list query.
        int count = logicAutoReplyWordMapper.countKeywordList(query);
        if (params.getPageDto() != null) {
            params.getPageDto().setCount(count);
        }
        if (count <= 0) {
            return Collections.emptyList();
        }

        List<KeywordAutoReplyDto> list =
                logicAutoReplyWordMapper.queryKeywordList(query);
        if (params.getPageDto() != null) {
            // The current page size is written back after the fetch, next to the total.
            params.getPageDto().setCurPageCount(list.size());
        }

        List<KeywordAutoReplyListResp> result = toKeywordAutoReplyRespList(list);
        return result;
    }

    @Override
    public List<KeywordAutoReplyListResp> toKeywordAutoReplyRespList(List<KeywordAutoReplyDto> list) {
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }

        List<KeywordAutoReplyListResp> result = Lists.newArrayList();
        for (KeywordAutoReplyDto dto : list) {
            KeywordAutoReplyListResp resp = new KeywordAutoReplyListResp();
            // 1) 设置关键词信息
            resp.setKeyword(dto.getKeyword());
            resp.setQuestion(dto.getQuestion());
            resp.setMatchWay(dto.getMatchWay());

            // 2) 设置通用自动回复信息
            copyToAutoReplyResp(resp, dto);

            result.add(resp);
        }

        // Each enricher must run after copyToAutoReplyResp, which creates the app, creator,
        // updator and material holders they fill.
        setAppInfo(result);
        setUserInfo(result);
        setMaterialInfo(result);

        return result;
    }

    @Override
    public List<AutoReplyListResp> queryCommonList(AutoReplyListReq params, AutoReplyType replyType) {
        log.info("query autoreply list with params={}, replyType={}", params, replyType);
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(replyType != null, "自动回复类型为空");
        List<String> appIds = operatorService.getCurrentManagerAppIds();
        if (CollectionUtils.isEmpty(appIds)) {
            return Collections.emptyList();
        }
        if (StringUtils.isNoneBlank(params.getAppId())
                && !appIds.contains(params.getAppId())) {
            return Collections.emptyList();
        }

        AutoReplyQueryParam query = new AutoReplyQueryParam();
        query.setPageDto(params.getPageDto());
        query.setRelationType(RELATION_TYPE);
        query.setReplyType(replyType.getValue());
        query.setSort(params.getSort());
        if (StringUtils.isNoneBlank(params.getAppId())) {
            query.setAppId(params.getAppId());
        } else {
            query.setAppIds(appIds);
        }
        int count = logicAutoReplyOfficialAccountMapper.countCommonList(query);
        if (params.getPageDto() != null) {
            params.getPageDto().setCount(count);
        }
        if (count <= 0) {
            return Collections.emptyList();
        }

        List<CommonAutoReplyDto> list =
                logicAutoReplyOfficialAccountMapper.queryCommonList(query);
        if (params.getPageDto() != null) {
            params.getPageDto().setCurPageCount(list.size());
        }

        return toCommonAutoReplyRespList(list);
    }

    @Override
    public List<AutoReplyListResp> toCommonAutoReplyRespList(List<CommonAutoReplyDto> list) {
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }

        List<AutoReplyListResp> result = Lists.newArrayList();
        for (CommonAutoReplyDto dto : list) {
            AutoReplyListResp resp = new AutoReplyListResp();
            copyToAutoReplyResp(resp, dto);
            result.add(resp);
        }

        setAppInfo(result);
        setUserInfo(result);
        setMaterialInfo(result);

        return result;
    }

    /**
     * Fills the fields shared by both response types. Creator, updator and app start as holders
     * with only an id and empty strings that the enrichers replace when a lookup succeeds. The
     * stored message is then decoded: TEXT sets the text, MATERIAL a holder with just the id for
     * setMaterialInfo to complete. If decoding fails, the row keeps its base fields but gets no
     * type.
     */
    private void copyToAutoReplyResp(AutoReplyListResp resp, CommonAutoReplyDto dto) {
        // 1) 基本信息
        resp.setId(dto.getId());
        resp.setCreator(new ModifierDto(dto.getCreateBy(), "", ""));
        resp.setCreateTime(dto.getCreateTime());
        resp.setUpdator(new ModifierDto(dto.getUpdateBy(), "", ""));
        resp.setUpdateTime(dto.getUpdateTime());
        resp.setApp(new AppIdAndNameDto(dto.getAppId(), "", ""));

        // 2) 消息内容
        AutoReplyMsgDto replyMsg = deserialize(dto.getMessage());
        if ((replyMsg == null) || (replyMsg.getType() == null)) {
            log.error("反序列化失败，无法自动回复消息。AutoReplyId={}", dto.getId());
            return;
        }
        resp.setType(replyMsg.getType());
        if (AutoReplyMessageType.TEXT.getValue() == replyMsg.getType()) {
            resp.setMessage(replyMsg.getContent());
        } else if (AutoReplyMessageType.MATERIAL.getValue() == replyMsg.getType()) {
            try {
                // A non-numeric id leaves material unset, so setMaterialInfo skips this row.
                Long materialId = Long.parseLong(replyMsg.getContent());
                SimpleMaterialDto mat = new SimpleMaterialDto();
                mat.setId(materialId);
                resp.setMaterial(mat);
            } catch (NumberFormatException e) {
                log.error("解析消息中的素材id失败, materialId={}", replyMsg.getContent(), e);
            }
        } else {
            // Any other type keeps the type already set but gets neither text nor material.
            log.warn("非法的自动回复类型");
        }
    }

    @Override
    public String serialize(AutoReplyDto params) {
        List<AutoReplyMsgDto> list = Lists.newArrayList();
        AutoReplyMsgDto msgDto =
                newAutoReplyMsgDto(params.getType(), params.getMessage(), params.getMaterialId());
        list.add(msgDto);

        AutoReplyMsgListDto msgListDto = new AutoReplyMsgListDto();
        msgListDto.setReplyMessage(list);

        return JacksonUtil.obj2Str(msgListDto);
    }

    @Override
    public AutoReplyMsgDto deserialize(String content) {
        AutoReplyMsgDto replyMsg = null;
        AutoReplyMsgListDto json = null;
        try {
            json = JacksonUtil.str2Obj(content, AutoReplyMsgListDto.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("关键词自动回复，反序列化失败", e);
        }

        if (json != null) {
            List<AutoReplyMsgDto> msgList = json.getReplyMessage();
            if (CollectionUtils.isNotEmpty(msgList)) {
                replyMsg = msgList.get(0);
            }
        }

        return replyMsg;
    }

    /**
     * Only TEXT and MATERIAL get content; any other type is stored with null content, which
     * buildReplyMsg rejects as blank.
     */
    private AutoReplyMsgDto newAutoReplyMsgDto(int type, String message, Long materialId) {
        AutoReplyMsgDto msgDto = new AutoReplyMsgDto();
        msgDto.setType(type);
        if (AutoReplyMessageType.TEXT.getValue() == type) {
            msgDto.setContent(message);
        } else if (AutoReplyMessageType.MATERIAL.getValue() == type) {
            msgDto.setContent(String.valueOf(materialId));
        } else {
            log.warn("未知的自动回复类型, type={}:", type);
        }

        return msgDto;
    }

    /**
     * Collects distinct appIds, loads all accounts in one call and copies nickname and head image
     * into each row's app holder; rows whose account is not returned keep the empty strings.
     */
    private <T extends AutoReplyListResp> void setAppInfo(List<T> list) {
        Set<String> appIds = Sets.newHashSet();
        list.forEach(it -> appIds.add(it.getApp().getId()));

        Map<String, OfficialAccount> appInfoMap =
                officialAccountService.queryByAppIds(appIds);

        list.forEach(it -> {
            AppIdAndNameDto app = it.getApp();
            OfficialAccount account = appInfoMap.get(app.getId());
            if (account != null) {
                app.setName(account.getNickName());
                app.setHeadImgUrl(account.getHeadImg());
            }
        });
    }

    /**
     * Gathers creator and updator ids, looks the users up in one batch and fills usernames and
     * nicknames. When an updator id has no match, the creator's user is used instead, so such a
     * row shows its creator's names as updator.
     */
    private <T extends AutoReplyListResp> void setUserInfo(List<T> list) {
        Set<Long> userIds = Sets.newHashSet();
        list.forEach(it -> {
            if (it.getCreator() != null) {
                userIds.add(it.getCreator().getId());
            }
            if (it.getUpdator() != null) {
                userIds.add(it.getUpdator().getId());
            }
        });
        // Ids are null where the row's createBy or updateBy was null; they are dropped before the
        // lookup.
        userIds.remove(null);
        Map<Long, UserInfoRespDto> userInfoMap =
                userInfoService.queryUserInfoMap(userIds);

        list.forEach(it -> {
            ModifierDto creator = it.getCreator();
            UserInfoRespDto c = userInfoMap.get(creator.getId());
            if (c != null) {
                creator.setName(c.getUsername());
                creator.setNickName(c.getNickname());
            }

            ModifierDto updator = it.getUpdator();
            UserInfoRespDto u = userInfoMap.get(updator.getId());
            if (u == null) {
                u = c;
            }
            if (u != null) {
                updator.setName(u.getUsername());
                updator.setNickName(u.getNickname());
            }
        });
    }

    /**
     * Completes the material holders from one batch lookup with title, URL and type; voice
     * material uses its transcoded URL when one is set. For news material each sub-article is
     * appended to the row through addMaterial in the order the lookup returns them. Rows without a
     * material id, or whose id the lookup does not return, keep only the id.
     */
    private <T extends AutoReplyListResp> void setMaterialInfo(List<T> list) {
        Set<Long> materialIds = Sets.newHashSet();
        list.forEach(it -> {
            SimpleMaterialDto mat = it.getMaterial();
            if ((mat != null) && (mat.getId() != null)) {
                materialIds.add(mat.getId());
            }
        });
        materialIds.remove(null);
        Map<Long, MaterialResultDto> matMap =
                commonMaterialService.queryMaterialMap(materialIds);

        list.forEach(it -> {
            SimpleMaterialDto mat = it.getMaterial();
            if ((mat != null) && (mat.getId() != null)) {
                MaterialResultDto material = matMap.get(mat.getId());
                if (material != null) {
                    mat.setTitle(material.getTitle());
                    mat.setUrl(material.getUrl());
                    // 对于语音有可能会用转码url发送
                    if (material.getmType().equals(MaterialType.VOICE.getValue())
                            && StringUtils.isNoneBlank(material.getTranscodeUrl())) {
                        mat.setUrl(material.getTranscodeUrl());
                    }
                    mat.setType(material.getmType());
                    if (WxMediaType.News.getValue().equals(material.getmType())) {
                        for (MaterialResultDto news : material.getSubNews()) {
                            it.addMaterial(news.getId(), news.getTitle(), news.getAuthor(),
                                    news.getCover(), news.getDigest(), news.getContent());
                        }
                    }
                }
            }
        });
    }
}
