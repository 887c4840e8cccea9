/*
 * Serves the conversation messages between official-account fans and service staff. Read paths
 * take pages, windows or keyword and history searches from EsMessageService, then add display data
 * before returning: mass-send content, news cards, and nicknames and avatars. Writes go to the
 * database through OfficialAccountMessageMapper. The record methods then queue the same message
 * object on a shared two-thread pool, which saves it to EsMessageService asynchronously.
 * setNicknameAndHeadImgUrl is the common last step of most read paths; it picks a profile from the
 * fan, the staff user or the account by send type. Voice files in some formats are converted to
 * MP3 before they are uploaded.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.common.NewsMessageHelper;
import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.enums.MaterialType;
import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.enums.MsgSyncStatus;
import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialCommonDtoReq;
import cn.mirevo.scrm.weixin.material.service.CommonMaterialService;
import cn.mirevo.scrm.weixin.message.dto.ConvrMsg;
import cn.mirevo.scrm.weixin.message.dto.FansTalkSimpleDto;
import cn.mirevo.scrm.weixin.message.dto.MassMessageSendCondition;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.ConversationMsgsReq;
import cn.mirevo.scrm.weixin.message.dto.req.KeywordsMsgReq;
import cn.mirevo.scrm.weixin.message.dto.req.TalkHistorySearchReq;
import cn.mirevo.scrm.weixin.message.dto.resp.KeywordsMsgResp;
import cn.mirevo.scrm.weixin.message.service.EsMessageService;
import cn.mirevo.scrm.weixin.message.service.MessageService;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.FansLatestMsgDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.CopyrightCheckResult;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.BaseRespMsg;
import cn.mirevo.scrm.weixin.utils.FilterUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.StopWatchDto;
import com.kuaike.scrm.common.utils.AliyunOssUtils;
import com.kuaike.scrm.dal.official.base.dto.AppIdOpenIdDto;
import com.kuaike.scrm.dal.official.base.dto.FansHistoryMatchHitDto;
import com.kuaike.scrm.dal.official.base.dto.UserQueryParam;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMessageMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountServantSessionMapper;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessage;
import com.kuaike.scrm.dal.official.massMsg.mapper.OfficialAccountMassMessageMapper;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ws.schild.jave.FfmpegUtils;

/**
 * A Spring singleton service; all collaborators are injected, and the only state of its own is the
 * static executor below.
 */
@Service
public class MessageServiceImpl implements MessageService {
    private static final Logger log = LoggerFactory.getLogger(MessageServiceImpl.class);
    @Autowired
    private EsMessageService esMessageService;
    @Resource
    private OfficialAccountMessageMapper officialAccountMessageMapper;
    @Resource
    private OfficialAccountServantSessionMapper officialAccountServantSessionMapper;
    @Resource
    private OfficialAccountMassMessageMapper massMessageMapper;
    @Resource
    private OfficialAccountMapper officialAccountMapper;
    @Autowired
    private OperatorService operatorService;
    @Autowired
    private OfficialAccountFansService officialAccountFansService;
    @Autowired
    private OfficialAccountService officialAccountService;
    @Autowired
    private UserInfoService userInfoService;
    @Autowired
    private CommonMaterialService commonMaterialService;
    @Autowired
    private NewsMessageHelper newsMessageHelper;
    /**
     * Static, so every instance shares the same two worker threads; a fixed pool from Executors
     * queues any extra tasks without bound, and nothing here shuts it down.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(2);

    @Override
    public List<ConvrMsg> getList(ConversationMsgsReq params) {
        log.info("getList with params={}", params);
        // Preconditions.checkArgument throws IllegalArgumentException with the given text when the
        // check fails, so a missing appId or openId never reaches the index.
        Preconditions.checkArgument(StringUtils.isNotEmpty(params.getAppId()), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNotEmpty(params.getOpenId()), "粉丝openId为空");
        StopWatchDto timer = new StopWatchDto("msgList", true, log);

        // A null count falls back to a page of 10; any other value, including zero or a negative
        // one, is passed on unchanged.
        Integer count = params.getCount();
        if (count == null) {
            count = 10;
        }

        Integer direction = params.getDirection();
        if (direction == null) {
            direction = 0;
        }
        // Only a null direction or 0 gives forward=false; any other value, e.g. 1 or -1, gives
        // true.
        final boolean forward = direction != 0;
        timer.start("queryListPaged");
        List<ConvrMsg> list = esMessageService.queryListPaged(params.getAppId(), params.getOpenId(), params.getId(), count, forward, false);
        timer.stop();
        // Prints the timings gathered so far, then returns a new mutable list rather than the null
        // or empty result from the index.
        if (CollectionUtils.isEmpty(list)) {
                timer.print();
            return Lists.newArrayList();
        }

        // 群发消息找出来单独处理
        List<ConvrMsg> sysMassMsgs = list.stream().filter(a -> a.getSendType() == MsgSendType.SYS_MASS_SEND_FANS.getValue()).collect(Collectors.toList());

        timer.start("setMassMsgContent");
        // Only messages whose send type is SYS_MASS_SEND_FANS go here; their msgData content still
        // holds the serialized mass-message record at this point.
        setMassMsgContent(sysMassMsgs);
        timer.stop();

        // 非群发消息
        List<ConvrMsg> normalMsgs = list.stream().filter(a -> a.getSendType() != MsgSendType.SYS_MASS_SEND_FANS.getValue()).collect(Collectors.toList());
        timer.start("setNewsMsg");
        // Gets every message that is not a mass send; only those whose media type is NEWS are
        // changed.
        setNewsMsg(normalMsgs);
        timer.stop();
        timer.start("setNicknameAndHeadImgUrl");
        // Runs on the full list, mass sends included, so they get the account's name and avatar as
        // well.
        setNicknameAndHeadImgUrl(params.getAppId(), list);
        timer.stop();
        timer.print();
        return list;
    }

    /**
     * For each NEWS message, makes two lookups: first the material by mediaId, then the full
     * record by that material's id. It attaches a card built from the first record returned.
     * Messages with no msgData, other media types, or no matching material are left as they are.
     */
    private void setNewsMsg(List<ConvrMsg> normalMsgs) {
        if (CollectionUtils.isEmpty(normalMsgs)) {
            return;
        }
        for (ConvrMsg convrMsg : normalMsgs) {
            MsgData msgData = convrMsg.getMsgData();
            if (msgData == null) {
                continue;
            }
            if (MaterialType.NEWS.getValue().equalsIgnoreCase(msgData.getMediaType())) {
                String mediaId = msgData.getMediaId();
                MaterialResultDto materialResultDto = commonMaterialService.getByMediaId(mediaId);
                if (materialResultDto != null) {
                    List<MaterialResultDto> materialResultDtos = commonMaterialService.queryList(MaterialCommonDtoReq.builder().ids(Sets.newHashSet(materialResultDto.getId())).build());
                    if (CollectionUtils.isNotEmpty(materialResultDtos)) {
                        convrMsg.setNewsMaterialInfo(newsMessageHelper.buildNews(materialResultDtos.get(0)));
                    }
                }
            }
        }
    }

    private void setMassMsgContent(List<ConvrMsg> sysMassMsgs) {
        if (CollectionUtils.isEmpty(sysMassMsgs)) {
            return;
        }
        // Keyed by conversation message id. Collectors.toMap throws IllegalStateException if two
        // messages in the batch share an id.
        Map<Long, OfficialAccountMassMessage> id2MassMsg = sysMassMsgs.stream().collect(Collectors.toMap(a -> a.getId(), a -> JSONObject.parseObject(a.getMsgData().getContent(), OfficialAccountMassMessage.class)));
        Set<Long> materialIds = id2MassMsg.values().stream().map(OfficialAccountMassMessage::getMaterialId).collect(Collectors.toSet());
        Map<Long, MaterialResultDto> materialMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(materialIds)) {
            List<MaterialResultDto> materialListRespList = commonMaterialService.queryList(MaterialCommonDtoReq.builder().ids(materialIds).build());
            if (CollectionUtils.isNotEmpty(materialListRespList)) {
                // The map is replaced only when the query returns rows; otherwise it stays empty,
                // and every lookup below misses.
                materialMap = materialListRespList.stream().collect(Collectors.toMap(a -> a.getId(), Function.identity()));
            }
        }
        // 纯文本群发保存在群发记录表中
        List<Long> inputTextMassMsgIds = id2MassMsg.values().stream()
            .filter(a -> a.getMaterialType().equals(MaterialType.TEXT.getValue()) && a.getMaterialId() == 0)
            .map(a -> a.getId()).collect(Collectors.toList());
        // Plain text typed in directly has material type TEXT and material id 0. Its text lives in
        // the sendCondition column of the mass-message row, so it is read back from the database
        // by mass-message id.
        Map<Long, String> inputTextMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(inputTextMassMsgIds)) {
            List<OfficialAccountMassMessage> massMessages = massMessageMapper.getByIds(inputTextMassMsgIds);
            massMessages.forEach(a -> {
                // A blank sendCondition adds no entry, so that message's content later becomes
                // null.
                if (StringUtils.isNoneBlank(a.getSendCondition())) {
                    MassMessageSendCondition sendCondition;
                    try {
                        sendCondition = JacksonUtil.str2Obj(a.getSendCondition(), MassMessageSendCondition.class);
                    } catch (IOException e) {
                        log.error("parse massMsg json error", e);
                        inputTextMap.put(a.getId(), "暂不支持的消息显示");
                        return;
                    }
                    inputTextMap.put(a.getId(), sendCondition.getContent());
                }
            });
        }
        Map<Long, CopyrightCheckResult> checkResultMap = newsMessageHelper.getCopyrightCheckResults(id2MassMsg.values());
        for (ConvrMsg convrMsg : sysMassMsgs) {
            OfficialAccountMassMessage massMessage = id2MassMsg.get(convrMsg.getId());
            MsgData msgData = convrMsg.getMsgData();
            // When the material is found, the title is copied and the stored JSON content is
            // cleared. TEXT material then gets the material's text, and any other type gets its
            // URL instead. NEWS also gets a card. When the material is not found, a TEXT message
            // with material id 0 takes the text gathered above. Any other unmatched message keeps
            // its msgData as it was.
            MaterialResultDto material = materialMap.get(massMessage.getMaterialId());
            if (material != null) {
                msgData.setTitle(material.getTitle());
                msgData.setContent(null);
                if (massMessage.getMaterialType().equals(MaterialType.TEXT.getValue())) {
                    msgData.setContent(material.getContent());
                } else {
                    msgData.setMediaUrl(material.getUrl());
                }
                if (massMessage.getMaterialType().equals(MaterialType.NEWS.getValue())) {
                    convrMsg.setNewsMaterialInfo(newsMessageHelper.buildNews(checkResultMap, material, massMessage));
                }
            } else if (massMessage.getMaterialType().equals(MaterialType.TEXT.getValue()) && massMessage.getMaterialId() == 0) {
                msgData.setContent(inputTextMap.get(massMessage.getId()));
            }
        }
    }

    @Override
    public List<ConvrMsg> getListAround(ConversationMsgsReq params) {
        log.info("getListAround with params={}", params);
        Preconditions.checkArgument(StringUtils.isNotEmpty(params.getAppId()), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNotEmpty(params.getOpenId()), "粉丝openId为空");
        Preconditions.checkArgument(params.getId() != null, "消息id为空");

        Integer count = params.getCount();
        if (count == null) {
            count = 10;
        }
        // A null count becomes 10 before this call, as in getList.
        List<ConvrMsg> list = esMessageService.queryListAround(params.getAppId(), params.getOpenId(), params.getId(), count);

        if (CollectionUtils.isEmpty(list)) {
            return Lists.newArrayList();
        }

        setNicknameAndHeadImgUrl(params.getAppId(), list);
        return list;
    }

    @Override
    public List<ConvrMsg> getListBetween(ConversationMsgsReq params) {
        log.info("getListBetween with params={}", params);
        Preconditions.checkArgument(StringUtils.isNotEmpty(params.getAppId()), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNotEmpty(params.getOpenId()), "粉丝openId为空");
        Preconditions.checkArgument(params.getId1() != null, "消息id1为空");
        Preconditions.checkArgument(params.getId2() != null, "消息id2为空");

        List<ConvrMsg> list = esMessageService.queryListBetween(params.getAppId(), params.getOpenId(), params.getId1(), params.getId2(), params.getIncludeId1(), params.getIncludeId2());

        if (CollectionUtils.isEmpty(list)) {
            return Lists.newArrayList();
        }

        setNicknameAndHeadImgUrl(params.getAppId(), list);
        return list;
    }

    @Override
    public List<FansTalkSimpleDto> searchFansTalkHistory(String appId, Long userId, String query, Integer fansTalkCount) {
        log.info("searchFansTalkHistory with appId={},userId={},query={},fansTalkCount={}", appId, userId, query, fansTalkCount);
        Preconditions.checkArgument(userId != null, "客服userId为空");

        List<String> permits = operatorService.getPermitAppIds(userId, UserIdentity.SERVICE_PERSONNEL.getValue());
        // Duplicate app ids from the permission lookup collapse here; no permitted app means an
        // empty result.
        Set<String> appIds = Sets.newHashSet(permits);
        if (CollectionUtils.isEmpty(appIds)) {
            return Collections.emptyList();
        }
        // 传了appId就要验证一下权限
        if (StringUtils.isNoneBlank(appId)) {
            // A given appId outside the permitted set returns an empty list instead of throwing. A
            // permitted one narrows the search to that single app.
            if (!appIds.contains(appId)) {
                return Collections.emptyList();
            }
            appIds = Collections.singleton(appId);
        }

        List<AppIdOpenIdDto> fanIds = officialAccountMessageMapper.queryUserTalkedFans(appIds, userId);
        if (CollectionUtils.isEmpty(fanIds)) {
            return Collections.emptyList();
        }

        List<FansHistoryMatchHitDto> matchList = esMessageService.countHistory(fanIds, query, fansTalkCount);
        if (CollectionUtils.isEmpty(matchList)) {
            return Collections.emptyList();
        }

        // Groups the open ids by app, so that fan profiles are fetched with one query per app
        // rather than one per fan.
        Map<String, Set<String>> appId2OpenIds = matchList.stream()
            .collect(Collectors.groupingBy(a -> a.getAppId(), HashMap::new, Collectors.mapping(a -> a.getOpenId(), Collectors.toSet())));

        // appIds is reassigned to only the apps that had hits, so accounts without matches are not
        // looked up.
        appIds = matchList.stream().map(a -> a.getAppId()).collect(Collectors.toSet());
        Map<String, OfficialAccount> appId2AccountMap = officialAccountService.queryByAppIds(appIds);

        Map<String, Map<String, OfficialAccountFans>> appIdOpenId2Fans = Maps.newHashMap();
        appId2OpenIds.forEach((k, v) -> appIdOpenId2Fans.put(k, officialAccountFansService.queryByFansId(k, v)));

        return matchList.stream().map(a -> {
            FansTalkSimpleDto dto = new FansTalkSimpleDto();
            dto.setUserId(userId);
            dto.setAppId(a.getAppId());
            dto.setOpenId(a.getOpenId());
            // intValue narrows the hit count to an int.
            dto.setMatchCount(a.getCount().intValue());

            OfficialAccount account = appId2AccountMap.get(a.getAppId());
            if (account != null) {
                dto.setAppName(account.getNickName());
            }

            // getOrDefault with an empty map means an app missing from the lookup just leaves the
            // fan fields unset.
            OfficialAccountFans fans = appIdOpenId2Fans.getOrDefault(a.getAppId(), Maps.newHashMap()).get(a.getOpenId());
            if (fans != null) {
                dto.setHeadImgUrl(fans.getHeadImgUrl());
                dto.setNickName(fans.getNickname());
                dto.setNoteName(fans.getNoteName());
            }
            return dto;
        }).collect(Collectors.toList());

    }

    @Override
    public List<ConvrMsg> searchTalkHistoryList(TalkHistorySearchReq params) {
        log.info("Search fans talk history list with params={}", params);
        String query = params.getQuery();
        // A blank query returns an empty list before any id is checked, so missing ids throw only
        // when there is something to search.
        if (StringUtils.isBlank(query)) {
            return Collections.emptyList();
        }
        String appId = params.getAppId();
        String openId = params.getOpenId();
        Long userId = params.getUserId();
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(openId), "粉丝openId为空");
        Preconditions.checkArgument(userId != null, "客服userId为空");

        // A count of zero or less means no session ever linked this staff user and this fan; the
        // result is then an empty list, not an error.
        int count = officialAccountServantSessionMapper.checkIfHaveLinked(openId, appId, userId);
        if (count <= 0) {
            log.info("客服和粉丝未关联过");
            return Lists.newArrayList();
        }

        List<ConvrMsg> list = esMessageService.searchHistory(appId, openId, query, params.getPageDto());
        if (CollectionUtils.isEmpty(list)) {
            return Lists.newArrayList();
        }
        setNicknameAndHeadImgUrl(params.getAppId(), list);

        return list;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public OfficialAccountMessage record(BaseRespMsg msg, MsgSendType sendType, Long servantSessionId, Long operatorId) {
        OfficialAccountMessage message = insert(msg, sendType, servantSessionId, operatorId);
        executorService.submit(() -> {
            esMessageService.save(message);
        });
        return message;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void record(OfficialAccountMessage message) {
        officialAccountMessageMapper.insertSelective(message);
        executorService.submit(() -> {
            esMessageService.save(message);
        });
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void insert(OfficialAccountMessage message) {
        log.info("insert message={}", message);
        officialAccountMessageMapper.insertSelective(message);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public OfficialAccountMessage insert(BaseRespMsg msg, MsgSendType sendType, Long servantSessionId, Long operatorId) {
        log.info("insert message={}, sendType={}, servantSessionId={}, operatorId={}", msg, sendType, servantSessionId, operatorId);
        Preconditions.checkArgument(msg != null, "消息体为空");
        Preconditions.checkArgument(sendType != null, "发送类型为空");
        Preconditions.checkArgument(servantSessionId != null, "客服会话ID为空");
        Preconditions.checkArgument(operatorId != null, "操作者ID为空");
        OfficialAccount account = officialAccountMapper.getByAppId(msg.getFromUserName());
        OfficialAccountMessage message = new OfficialAccountMessage();
        message.setBizId(account.getBizId());
        message.setCorpId(account.getCorpId());
        message.setOpenId(msg.getToUserName());
        message.setAppId(msg.getFromUserName());
        message.setMsgId(-1L);
        message.setMsgType(msg.getMsgType());
        message.setContent(JacksonUtil.obj2Str(new MsgData(msg)));
        message.setSendType(sendType.getValue());
        message.setSyncStatus(MsgSyncStatus.SUCCESS.getValue());
        message.setUserId(operatorId);
        message.setServantSessionId(servantSessionId);
        message.setCreateTime(new Date());
        officialAccountMessageMapper.insertSelective(message);
        return message;
    }

    @Override
    public boolean msgExist(Long msgId) {
        // Checks for a row with this msgId in the database, not in the search index.
        return officialAccountMessageMapper.existsWithMsgId(msgId);
    }

    @Override
    public List<FansLatestMsgDto> queryFansLatestMsg(Long userId, Collection<AppIdOpenIdDto> appIdOpenIdDtos) {
        log.info("queryFansLatestMsg with appId={},appIdOpenIdDtos={}", userId, appIdOpenIdDtos);
        Preconditions.checkArgument(userId != null, "userId is null");
        // A null or empty collection is rejected with IllegalArgumentException.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(appIdOpenIdDtos), "appIdOpenIdDtos is null or empty");

        List<OfficialAccountMessage> list = officialAccountMessageMapper.queryFansLatestMsg(userId, appIdOpenIdDtos);
        List<FansLatestMsgDto> result = list.stream().map(a -> {
            FansLatestMsgDto dto = new FansLatestMsgDto();
            dto.setAppId(a.getAppId());
            try {
                MsgData msgData = JacksonUtil.str2Obj(a.getContent(), MsgData.class);
                dto.setContent(msgData);
            } catch (IOException e) {
                log.error("parse msgData error: ", e);
            }
            dto.setLatestTime(a.getCreateTime());
            dto.setOpenId(a.getOpenId());
            dto.setUserId(a.getUserId());
            return dto;
        }).collect(Collectors.toList());

        return result;
    }

    @Override
    public List<KeywordsMsgResp> queryKeywordMsg(KeywordsMsgReq params) {
        log.info("query keyword message with params={}", params);
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getOpenId()), "粉丝openId为空");
        // Changes the caller's params object: a null or negative count, e.g. -3, becomes 10. Zero
        // is kept and passed on.
        if (params.getCount() == null || params.getCount() < 0) {
            params.setCount(10);
        }
        List<String> keywords = params.getKeywords();
        if (CollectionUtils.isEmpty(keywords)) {
            return Collections.emptyList();
        }
        // 过滤关键字
        Set<String> filtered = FilterUtils.filterSet(keywords);
        // FilterUtils.filterSet returns a set, so duplicate keywords collapse, and blank entries
        // are then dropped; if nothing is left, the index is not queried.
        keywords = filtered.stream().filter(it -> StringUtils.isNoneBlank(it)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(keywords)) {
            return Collections.emptyList();
        }
        return esMessageService.queryKeywordMsg(params.getAppId(), params.getOpenId(), keywords, params.getCount());
    }

    /**
     * Sets the sender's display fields on each message, using one account lookup, one batch fan
     * lookup and one batch staff lookup. RECV messages get the fan's nickname, note name and
     * avatar. SEND messages get the staff user's nickname and avatar. Both system send types get
     * the account's name and head image.
     */
    private void setNicknameAndHeadImgUrl(String appId, List<ConvrMsg> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        OfficialAccount officialAccount = officialAccountService.queryByAppId(appId);
        Set<String> openIds = list.stream().map(ConvrMsg::getOpenId).collect(Collectors.toSet());
        Map<String, OfficialAccountFans> fansInfoMap = officialAccountFansService.queryByFansId(appId, openIds);
        // Only positive user ids are looked up; messages with a null or non-positive userId find
        // no staff entry.
        Set<Long> userIds = list.stream().map(ConvrMsg::getUserId).filter(it -> it != null && it > 0).collect(Collectors.toSet());
        Map<Long, UserInfoRespDto> userInfoMap = userInfoService.queryUserInfoMap(userIds);
        list.forEach(msg -> {
            Integer sendType = msg.getSendType();
            if (sendType == MsgSendType.RECV.getValue()) {
                OfficialAccountFans fansInfo = fansInfoMap.get(msg.getOpenId());
                if (fansInfo != null) {
                    msg.setNickName(fansInfo.getNickname());
                    msg.setNoteName(fansInfo.getNoteName());
                    msg.setHeadImgUrl(fansInfo.getHeadImgUrl());
                }
            } else if (sendType == MsgSendType.SEND.getValue()) {
                UserInfoRespDto userInfo = userInfoMap.get(msg.getUserId());
                if (userInfo != null) {
                    msg.setNickName(userInfo.getNickname());
                    msg.setHeadImgUrl(userInfo.getAvatar());
                }
            } else if (sendType == MsgSendType.SYS_SEND_FANS.getValue()) {
                // SYS_SEND_FANS is rewritten to SEND here, so callers see it as an ordinary
                // outgoing message. SYS_MASS_SEND_FANS keeps its type.
                msg.setSendType(MsgSendType.SEND.getValue());
                if (officialAccount != null) {
                    msg.setNickName(officialAccount.getNickName());
                    msg.setHeadImgUrl(officialAccount.getHeadImg());
                }
            } else if (sendType == MsgSendType.SYS_MASS_SEND_FANS.getValue()) {
                if (officialAccount != null) {
                    msg.setNickName(officialAccount.getNickName());
                    msg.setHeadImgUrl(officialAccount.getHeadImg());
                }
            }
        });
    }

    @Override
    public ConvrMsg newConvrMsg(OfficialAccountMessage message) {
        log.info("new ConvrMsg with params={}", message);
        MsgData msgData = null;
        try {
            // Any exception while parsing is caught and logged, and the message is still built,
            // with msgData null.
            msgData = JacksonUtil.str2Obj(message.getContent(), MsgData.class);
        } catch (Exception e) {
            log.error("parse msgData error, id={}", message.getId(), e);
        }

        ConvrMsg msg = new ConvrMsg();
        msg.setId(message.getId());
        msg.setAppId(message.getAppId());
        msg.setOpenId(message.getOpenId());
        msg.setUserId(message.getUserId());
        msg.setServantSessionId(message.getServantSessionId());
        msg.setSendType(message.getSendType());
        msg.setSyncStatus(message.getSyncStatus());
        msg.setMsgId(message.getMsgId());
        msg.setMsgType(message.getMsgType());
        msg.setMsgData(msgData);
        msg.setSendTime(message.getCreateTime());

        if (msg.getSendType() == null) {
            log.warn("msg send type is null, id={}", msg.getId());
        } else if (msg.getSendType() == MsgSendType.RECV.getValue()) {
            OfficialAccountFans fansInfo = officialAccountFansService.queryByFansId(msg.getAppId(), msg.getOpenId());
            if (fansInfo != null) {
                msg.setNickName(fansInfo.getNickname());
                msg.setNoteName(fansInfo.getNoteName());
                msg.setHeadImgUrl(fansInfo.getHeadImgUrl());
            }
        } else if (msg.getSendType() == MsgSendType.SEND.getValue()) {
            UserQueryParam param = new UserQueryParam();
            // Looks up a list holding just this one user id; the first result, if there is one,
            // supplies the nickname and avatar.
            param.setIds(Lists.newArrayList(message.getUserId()));
            List<UserInfoRespDto> staffs = userInfoService.queryList(param);
            UserInfoRespDto userInfo = null;
            if (CollectionUtils.isNotEmpty(staffs)) {
                userInfo = staffs.get(0);
            }
            if (userInfo != null) {
                msg.setNickName(userInfo.getNickname());
                msg.setHeadImgUrl(userInfo.getAvatar());
            }
        }

        return msg;
    }

    @Override
    public void setVoiceTranscodeInfo(String appId, File file, MsgData msgData) {
        log.info("setVoiceTranscodeInfo with file={} msgData={}", file, msgData);
        Preconditions.checkArgument(file != null, "file is null");
        Preconditions.checkArgument(msgData != null, "msgData is null");
        // 需要做转码
        String format = FfmpegUtils.getSuffix(file.getName());
        if ("amr".equalsIgnoreCase(format) || "wma".equalsIgnoreCase(format) || "wav".equalsIgnoreCase(format)) {
            File amr2Mp3File = FfmpegUtils.getAudioMp3(file);
            if (amr2Mp3File != null) {
                file = amr2Mp3File;
            }
        }
        //上传音频文件
        String url = AliyunOssUtils.uploadFile(appId, file, file.getName());
        // Format and URL are set only when the upload returned a non-blank URL; the format is the
        // uploaded file's suffix, kept as before when the file has none. The duration is always
        // set, taken from whichever file was uploaded.
        if (StringUtils.isNoneBlank(url)) {
            String uploadedFormat = FfmpegUtils.getSuffix(file.getName());
            if (StringUtils.isNoneBlank(uploadedFormat)) {
                msgData.setFormat(uploadedFormat);
            }
            msgData.setMediaUrl(url);
        }
        msgData.setDuration(FfmpegUtils.getDuration(file));
    }
}
