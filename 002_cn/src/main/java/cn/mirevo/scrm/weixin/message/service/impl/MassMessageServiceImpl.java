/*
 * Manages mass (broadcast) messages for official accounts: listing with permission filtering,
 * creating and editing, deleting, per-account send statistics, handling the platform's job-finish
 * callback, and previewing the fans a message would reach. Every write first passes permission,
 * authorisation, material and operating-time checks. Creating a message pre-charges a per-account
 * daily quota kept in Redis: 100 calls a day, one call per 10,000 fans. Deleting a waiting
 * message, or a failed insert, refunds that charge. Each row stores its app ids as a comma-wrapped
 * string and the whole request as JSON in sendCondition, which preview content, delete refunds and
 * live statistics parse back.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.common.NewsMessageHelper;
import cn.mirevo.scrm.weixin.common.dto.EnumDto;
import cn.mirevo.scrm.weixin.common.dto.ModifierDto;
import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.enums.AuthStatus;
import cn.mirevo.scrm.weixin.enums.MaterialType;
import cn.mirevo.scrm.weixin.enums.OperateType;
import cn.mirevo.scrm.weixin.enums.SendStatus;
import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.enums.message.SendWay;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialCommonDtoReq;
import cn.mirevo.scrm.weixin.material.service.CommonMaterialService;
import cn.mirevo.scrm.weixin.message.dto.MassMessageSendCondition;
import cn.mirevo.scrm.weixin.message.dto.MassMsgErrStatus;
import cn.mirevo.scrm.weixin.message.dto.req.MassMessgaeReqDto;
import cn.mirevo.scrm.weixin.message.dto.resp.MassMessageRespDto;
import cn.mirevo.scrm.weixin.message.dto.resp.MassMsgStatRespDto;
import cn.mirevo.scrm.weixin.message.service.MassMessageService;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.FansListRespDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.StringIdAndNameDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansTagService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.officialAccount.service.impl.OfficialAccountFansServiceImpl;
import cn.mirevo.scrm.weixin.sdk.api.WxMassMsgAPI;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.CopyrightCheckResult;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.MassSendJobFinishEvent;
import cn.mirevo.scrm.weixin.sdk.entity.message.mass.req.DelMassMsg;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgStatus;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.DateUtil;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.StrIdAndNameDto;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.common.utils.RedisDistributedLock;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;
import com.kuaike.scrm.dal.official.massMsg.dto.MassMessageQueryParam;
import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessage;
import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessageDetail;
import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessageLog;
import com.kuaike.scrm.dal.official.massMsg.mapper.OfficialAccountMassMessageDetailMapper;
import com.kuaike.scrm.dal.official.massMsg.mapper.OfficialAccountMassMessageLogMapper;
import com.kuaike.scrm.dal.official.massMsg.mapper.OfficialAccountMassMessageMapper;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MassMessageServiceImpl implements MassMessageService {

    private static final Logger log = LoggerFactory.getLogger(MassMessageServiceImpl.class);

    @Resource
    private OfficialAccountMassMessageMapper massMessageMapper;
    @Autowired
    private OfficialAccountService officialAccountService;
    @Autowired
    private OperatorService operatorService;
    @Autowired
    private UserInfoService userInfoService;
    @Autowired
    private WxMassMsgAPI wxMassMsgAPI;
    @Autowired
    private OfficialTokenService officialTokenService;
    @Resource
    private OfficialAccountMassMessageDetailMapper massMessageDetailMapper;
    @Resource
    private OfficialAccountFansMapper officialAccountFansMapper;
    @Resource
    private OfficialAccountMassMessageLogMapper logMapper;
    /**
     * Object-valued template. The quota keys hold Integer counts and the operating-time keys hold
     * time strings, and both are cast back to those types on read.
     */
    @Autowired
    @Qualifier("objectRedisTemplate")
    private RedisTemplate<String, Object> redisTemplate;
    /**
     * Serialises quota updates per account and day in dealInvocationCount, so concurrent creations
     * cannot read and rewrite the same remaining count at once.
     */
    @Autowired
    private RedisDistributedLock redisLock;

    @Autowired
    private NewsMessageHelper newsMessageHelper;

    @Autowired
    private CommonMaterialService commonMaterialService;
    @Autowired
    private OfficialAccountFansTagService fansTagService;

    /**
     * Prepended to every Redis key this class reads or writes, for both the quota counters and the
     * operating-time settings.
     */
    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    /**
     * Separator for the app id list stored on each message. convertToEntity also puts it before
     * and after the list, so every split here has to drop empty strings.
     */
    private static final String SPLITTER = ",";
    /**
     * Compared case-insensitively with the callback status to choose between success and failure.
     */
    private static final String SUCCESS_STATUS = "send success";

    @Override
    public List<MassMessageRespDto> list(MassMessgaeReqDto params) {
        log.info("query mass message with params={}", params);
        Preconditions.checkArgument(params.getOperatorId() != null, "operatorId is null");
        PageDto pageDto = params.getPageDto();

        //有权限的公众号
        List<String> permitAppIds = operatorService.getPermitAppIds(
                params.getOperatorId(), UserIdentity.MANAGER.getValue());
        // An operator with no managed accounts gets an empty result, and the counters are zeroed
        // so the client does not keep stale totals.
        if (CollectionUtils.isEmpty(permitAppIds)) {
            resetPage(pageDto);
            return Collections.emptyList();
        }
        //筛选的公众号不在有权限的公众号内，直接返回
        if (StringUtils.isNotBlank(params.getAppId())) {
            // A filter naming an account outside the operator's list yields an empty page rather
            // than an error. A permitted filter narrows the query to that single account.
            if (!permitAppIds.contains(params.getAppId())) {
                resetPage(pageDto);
                return Collections.emptyList();
            }
            permitAppIds = Collections.singletonList(params.getAppId());
        }

        Set<Long> conditionMaterialIds = Sets.newHashSet();
        // The query text is sent to the material service, and the ids it returns become a material
        // filter. newQueryParam also passes the same text as the text-content filter, so both go
        // into the query parameters.
        if (StringUtils.isNotBlank(params.getQuery())) {
            List<MaterialResultDto> materials = commonMaterialService.queryList(
                    MaterialCommonDtoReq.builder().query(params.getQuery()).build());
            if (CollectionUtils.isNotEmpty(materials)) {
                conditionMaterialIds.addAll(materials.stream().map(a -> a.getId()).collect(Collectors.toSet()));
            }
        }

        MassMessageQueryParam queryParam = newQueryParam(params, permitAppIds, conditionMaterialIds);

        // Rows and total come from the same parameters. The count is stored as the total and the
        // number of returned rows as the current page count.
        List<OfficialAccountMassMessage> massMessages = massMessageMapper.queryList(queryParam);
        Integer count = massMessageMapper.count(queryParam);
        if (pageDto != null) {
            pageDto.setCount(count);
            pageDto.setCurPageCount(massMessages == null ? 0 : massMessages.size());
        }

        if (CollectionUtils.isEmpty(massMessages)) {
            return Collections.emptyList();
        }

        // Keyed by message id; from() only passes these results on when building news messages.
        Map<Long, CopyrightCheckResult> checkResultMap = newsMessageHelper.getCopyrightCheckResults(massMessages);

        //查询群发预览、发送统计里面要展示的准确的公众号名称，日志要显示的公众号名称等
        Map<String, OfficialAccount> appMap = officialAccountService.queryByAppIds(collectMassMsgAppIds(massMessages));
        // Filled in place by fillMaterialMap with the materials referenced on this page, keyed by
        // material id.
        Map<Long, MaterialResultDto> materialMap = Maps.newHashMap();
        fillMaterialMap(massMessages, materialMap);

        // Logs for all rows on the page are fetched in one query and grouped by message id, so
        // from() can look up each row's history without another query.
        List<OfficialAccountMassMessageLog> logs = logMapper
                .queryByMassMsgIds(massMessages.stream().map(a -> a.getId()).collect(Collectors.toList()));
        //群发消息日志
        Map<Long, List<OfficialAccountMassMessageLog>> msgLogsMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(logs)) {
            msgLogsMap.putAll(logs.stream()
                    .collect(Collectors.groupingBy(OfficialAccountMassMessageLog::getMassMessageId)));
        }

        // Creator, updator and log operator ids are resolved in a single user lookup. An id
        // missing from the result leaves that field unset in the response.
        Set<Long> staffIds = collectStaffIds(massMessages, logs);
        Map<Long, UserInfoRespDto> staffMap = userInfoService.queryUserInfoMap(staffIds);

        List<MassMessageRespDto> result = Lists.newArrayList();
        // Rows keep the mapper's order; each one is converted only from the maps built above.
        for (OfficialAccountMassMessage massMessage : massMessages) {
            result.add(this.from(massMessage, appMap, staffMap, materialMap, checkResultMap, msgLogsMap));
        }

        return result;
    }

    /**
     * Gathers every user id the response must name: the creator and updator of each message plus
     * the operator of each log entry. Duplicates collapse in the set.
     */
    private Set<Long> collectStaffIds(List<OfficialAccountMassMessage> massMessages,
                                      List<OfficialAccountMassMessageLog> logs) {
        Set<Long> staffIds = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(massMessages)) {
            for (OfficialAccountMassMessage massMessage : massMessages) {
                staffIds.add(massMessage.getCreatorId());
                staffIds.add(massMessage.getUpdatorId());
            }
        }

        //群发消息日志中操作人
        if (CollectionUtils.isNotEmpty(logs)) {
            staffIds.addAll(logs.stream().map(a -> a.getOperatorId()).collect(Collectors.toSet()));
        }
        return staffIds;
    }

    /**
     * Splits each row's stored app id string and unions the results, so an account shared by
     * several messages is looked up once. Example: rows ",wx1,wx2," and ",wx2," give {wx1, wx2},
     * because the empty pieces from the outer separators are omitted.
     */
    private Set<String> collectMassMsgAppIds(List<OfficialAccountMassMessage> massMessages) {
        Set<String> appIds = Sets.newHashSet();
        if (massMessages == null) {
            return appIds;
        }

        List<String> appStrList = massMessages.stream()
                .map(OfficialAccountMassMessage::getAppIds).collect(Collectors.toList());
        for (String appStr : appStrList) {
            appIds.addAll(Splitter.on(SPLITTER).omitEmptyStrings().splitToList(appStr));
        }
        return appIds;
    }


    /**
     * Builds the mapper query from the request. Matching properties are copied first; the account
     * list, material ids and text filter are set afterwards, so they replace any same-named values
     * the copy brought in.
     */
    private MassMessageQueryParam newQueryParam(MassMessgaeReqDto params,
                                                List<String> permitAppIds,
                                                Set<Long> conditionMaterialIds) {
        MassMessageQueryParam queryParam = new MassMessageQueryParam();
        BeanUtils.copyProperties(params, queryParam);
        queryParam.setAppIds(permitAppIds);
        queryParam.setMaterialIds(conditionMaterialIds);
        queryParam.setTextContent(params.getQuery());
        return queryParam;
    }


    /**
     * Collects the distinct material ids on the page, loads them in one material-service call and
     * indexes the result by id for from().
     */
    private void fillMaterialMap(List<OfficialAccountMassMessage> massMessages,
                                 Map<Long, MaterialResultDto> materialMap) {
        Set<Long> materialIds = massMessages.stream()
                .map(OfficialAccountMassMessage::getMaterialId).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(materialIds)) {
            List<MaterialResultDto> materialListRespList = commonMaterialService.queryList(
                    MaterialCommonDtoReq.builder().ids(materialIds).build());
            materialMap.putAll(materialListRespList.stream()
                    .collect(Collectors.toMap(a -> a.getId(), Function.identity())));
        }
    }

    private void updateDrainageOrFissionMassMsgContent(Map<Long,
            Long> id2DrainageOrFissionIdMap, Map<Long, String> drainageOrFissionMap) {
        //新起一个线程
        Executors.newSingleThreadExecutor().submit(() -> {
            try {
                Set<Long> ids = id2DrainageOrFissionIdMap.keySet();
                List<OfficialAccountMassMessage> massMessages = massMessageMapper.getByIds(ids);
                Map<Long, OfficialAccountMassMessage> massMessageMap = massMessages.stream()
                        .collect(Collectors.toMap(a -> a.getId(), Function.identity()));
                for (Long id : ids) {
                    OfficialAccountMassMessage massMessage = massMessageMap.get(id);
                    if (massMessage != null) {
                        MassMessageSendCondition sendCondition = JSONObject.parseObject(massMessage.getSendCondition(),
                                MassMessageSendCondition.class);
                        Long materialId = id2DrainageOrFissionIdMap.get(id);
                        String content = drainageOrFissionMap.get(materialId);
                        String existInfo = sendCondition.getContent();
                        if (StringUtils.isBlank(existInfo) || !existInfo.equals(content)) {
                            sendCondition.setContent(content);
                            massMessage.setSendCondition(JSONObject.toJSONString(sendCondition));
                            massMessageMapper.updateByPrimaryKeySelective(massMessage);
                        }
                    }
                }
            } catch (Exception e) {
                log.error("update drainage or fission info error", e);
            }
        });
    }


    //点击公众号消息管理页面群发消息预览时展示名称
    public MassMessageRespDto from(OfficialAccountMassMessage massMessage,
                                   Map<String, OfficialAccount> appMap,
                                   Map<Long, UserInfoRespDto> staffMap,
                                   Map<Long, MaterialResultDto> materialMap,
                                   Map<Long, CopyrightCheckResult> checkResultMap,
                                   Map<Long, List<OfficialAccountMassMessageLog>> msgLogsMap) {
        // Converts one stored row into the response using only the pre-loaded maps, so it performs
        // no lookups of its own. An entry missing from a map simply leaves the matching field
        // empty.
        MassMessageRespDto respDto = new MassMessageRespDto();
        respDto.setId(massMessage.getId());

        // 公众号信息
        String appIdStr = massMessage.getAppIds();
        // App ids whose account is absent from appMap are skipped, so the app info lists only
        // accounts that could be resolved.
        if (StringUtils.isNotBlank(appIdStr)) {
            List<String> appIds = Splitter.on(SPLITTER).omitEmptyStrings().splitToList(appIdStr);
            for (String appId : appIds) {
                OfficialAccount app = appMap.get(appId);
                if (app != null) {
                    respDto.getAppInfo().add(new StrIdAndNameDto(appId, app.getNickName()));
                }
            }
        }

        //预览群发消息列表要展示的内容
        MaterialType materialType = MaterialType.getByValue(massMessage.getMaterialType());
        Long materialId = massMessage.getMaterialId();
        String sendCondition = massMessage.getSendCondition();
        // A row with an unknown material type gets no type, title or content. A text message
        // without a material id (null or not positive) keeps its text in the stored send-condition
        // JSON, so its content is read from there. Every other case takes its content from the
        // referenced material.
        if (materialType != null) {
            respDto.setMaterialType(new EnumDto(materialType.getValue(), materialType.getDesc()));
            if (materialType == MaterialType.TEXT && (materialId == null || materialId <= 0)) {
                MassMessageSendCondition cond = JSONObject.parseObject(sendCondition,
                        MassMessageSendCondition.class);
                respDto.setContent(cond == null ? null : cond.getContent());
            } else {
                //根据素材id去查询素材内容等信息
                MaterialResultDto material = materialMap.get(materialId);
                if (material != null) {
                    //展示标题
                    respDto.setTitle(material.getTitle());
                    //点击素材管理页面公众号群发消息预览时展示文字素材内容
                    if (massMessage.getMaterialType().equals(MaterialType.TEXT.getValue())) {
                        respDto.setContent(material.getContent());
                        //语音类型展示转码后的url
                    } else if (massMessage.getMaterialType().equals(MaterialType.VOICE.getValue())) {
                        // Voice prefers the transcoded url and falls back to the original url when
                        // the transcoded one is blank.
                        String transcodeUrl = material.getTranscodeUrl();
                        respDto.setContent(StringUtils.isNotBlank(transcodeUrl) ? transcodeUrl : material.getUrl());
                        //图片、视频类型展示url
                    } else {
                        respDto.setContent(material.getUrl());
                    }

                    //图文消息展示图文消息信息
                    if (massMessage.getMaterialType().equals(MaterialType.NEWS.getValue())) {
                        respDto.setNewsMaterialInfo(
                                newsMessageHelper.buildNews(checkResultMap, material, massMessage));
                    }
                }
            }

        }

        respDto.setSendTime(massMessage.getSendTime());
        respDto.setSendCondition(sendCondition);
        // An unrecognised status value leaves the status field unset.
        SendStatus sendStatus = SendStatus.getByValue(massMessage.getSendStatus());
        if (sendStatus != null) {
            respDto.setSendStatus(new EnumDto(sendStatus.getValue(), sendStatus.getDesc()));
        }
        respDto.setCreateTime(massMessage.getCreateTime());
        respDto.setUpdateTime(massMessage.getUpdateTime());

        // 创建人与更新人
        UserInfoRespDto creator = staffMap.get(massMessage.getCreatorId());
        if (creator != null) {
            respDto.setCreator(new ModifierDto(creator.getId(), creator.getUsername(), creator.getNickname()));
        }
        UserInfoRespDto updator = staffMap.get(massMessage.getUpdatorId());
        if (updator != null) {
            respDto.setUpdator(new ModifierDto(updator.getId(), updator.getUsername(), updator.getNickname()));
        }

        // Each log entry becomes an operate record. constructLog writes the type with
        // String.valueOf on the enum, and here OperateType.valueOf reads it back, so both sides
        // must use the same constant names.
        List<OfficialAccountMassMessageLog> logs = msgLogsMap.get(massMessage.getId());
        List<MassMessageRespDto.OperateRecord> records = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(logs)) {
            logs.forEach(a -> {
                MassMessageRespDto.OperateRecord record = new MassMessageRespDto.OperateRecord();
                record.setOperateTime(a.getOperateTime());
                record.setOperateType(OperateType.toEnumDto(OperateType.valueOf(a.getOperateType())));

                UserInfoRespDto user = staffMap.get(a.getOperatorId());
                if (user != null) {
                    record.setOperator(new IdAndNameDto(user.getId(), user.getNickname()));
                }
                records.add(record);
            });
        }
        respDto.setOperateRecords(records);

        return respDto;
    }

    /**
     * Zeroes both counters when a query returns early, so an empty result never shows totals from
     * a previous page.
     */
    private void resetPage(PageDto pageDto) {
        if (pageDto != null) {
            pageDto.setCount(0);
            pageDto.setCurPageCount(0);
        }
    }

    /**
     * Creates a message when no id is given and edits an existing one otherwise. Both paths run
     * validation, access, authorisation, material and operating-time checks first. Only creation
     * charges the daily quota: an edit rewrites the row and send condition without recounting fans
     * or charging again.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addOrMod(MassMessageSendCondition params) {
        log.info("addOrMod or mod mass message with params={}", params);

        //群发消息接口必填字段进行校验
        params.validate(true);
        //已授权公众号，非公众号负责人， 不可新建消息，且不在数据可操作的权限范围内。
        checkDataAccess(params.getOperatorId(), params.getAppIds());

        // checkDataAccess above trimmed the request's app list in place to the operator's
        // permitted accounts. This check, the stored app ids and the quota charge therefore all
        // use the trimmed list.
        checkAppAuthed(params.getAppIds());

        //校验素材是否存在、群发的素材类型是否正确
        checkMaterial(params);

        //检验发送时间是否在运营时间内
        checkManageTime(params.getSendTime());

        // A fresh entity for creation. On edit it is replaced by the loaded row, so columns that
        // convertToEntity does not touch keep their stored values through the selective update.
        OfficialAccountMassMessage massMessage = new OfficialAccountMassMessage();
        //修改时，仅允许修改待发送状态下的消息
        if (params.getId() != null) {
            massMessage = massMessageMapper.selectByPrimaryKey(params.getId());
            if (null == massMessage) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "对应的群发消息不存在");
            }
            // Only a waiting message may change. Once sending has started or finished, its
            // platform-side state no longer follows the stored conditions.
            if (!massMessage.getSendStatus().equals(SendStatus.WAITTING_SEND.getValue())) {
                //非待发送状态的消息不允许修改
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "只有待发送的消息可以编辑");
            }
            // convertToEntity resets the status to waiting and recomputes the send time. The
            // request is then stored whole as JSON, so later reads see the edited conditions.
            convertToEntity(massMessage, params);
            //把所有相关信息转成json放在这个字段
            massMessage.setSendCondition(JSONObject.toJSONString(params));
            massMessageMapper.updateByPrimaryKeySelective(massMessage);
            logMapper.insertSelective(constructLog(massMessage.getId(),
                    OperateType.UPDATE, new Date(), params.getOperatorId()));
        } else {
            // Fans are counted and the quota charged before anything is written. If a fan limit or
            // the quota fails, creation stops with no row inserted and nothing to refund.
            dealWechatCondition(params, true);
            try {
                convertToEntity(massMessage, params);
                massMessage.setCreatorId(params.getOperatorId());
                massMessage.setCreateTime(new Date());

                // The insert fills in the generated id. It is copied into the request before
                // serialising so the stored JSON also carries the id, and saving that JSON takes a
                // second update.
                massMessageMapper.insertSelective(massMessage);
                params.setId(massMessage.getId());
                //把所有相关信息转成json放在这个字段
                massMessage.setSendCondition(JSONObject.toJSONString(params));
                massMessageMapper.updateByPrimaryKeySelective(massMessage);
                logMapper.insertSelective(constructLog(massMessage.getId(),
                        OperateType.ADD, new Date(), params.getOperatorId()));
            } catch (RuntimeException e) {
                //创建失败时归还已预扣的群发次数
                dealWechatCondition(params, false);
                // The quota counts are kept in Redis through separate calls, so they are returned
                // by hand before rethrowing. Rethrowing keeps the transaction rollback for the
                // inserted row and log.
                throw e;
            }
        }
    }

    /**
     * Loads the accounts and rejects the request if any is marked unauthorised, naming the first
     * one found. Ids that the lookup does not return are not checked.
     */
    private void checkAppAuthed(List<String> appIds) {
        Map<String, OfficialAccount> appMap = officialAccountService.queryByAppIds(appIds);
        List<OfficialAccount> deauthedApps = appMap.values().stream()
                .filter(a -> a.getAuthStatus() == AuthStatus.UNAUTHORIZED.getValue())
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(deauthedApps)) {
            OfficialAccount deauthedApp = deauthedApps.get(0);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号" + deauthedApp.getNickName() + "已经取消授权");
        }
    }

    /**
     * Text with no material id (null or not positive) is accepted as free text. Any other request
     * must point to an existing material whose own type matches the requested type (see validate).
     */
    private void checkMaterial(MassMessageSendCondition params) {
        Long materialId = params.getMaterialId();
        String materialType = params.getMaterialType();

        if (MaterialType.TEXT.getValue().equals(materialType) && (materialId == null || materialId <= 0)) {
            return;
        }

        OfficialMaterial material = commonMaterialService.getMaterial(materialId);
        if (material == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不存在");
        }

        this.validate(material, materialType);
    }


    /**
     * The business id comes from the logged-in user, so this needs a login context; the operator
     * id is passed in by the caller. The type is stored as the enum's string form, which from()
     * parses back.
     */
    private OfficialAccountMassMessageLog constructLog(Long massMessageId,
                                                       OperateType operateType,
                                                       Date operateTime,
                                                       Long operatorId) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        OfficialAccountMassMessageLog msgLog = new OfficialAccountMassMessageLog();
        msgLog.setBizId(userInfo.getBizId());
        msgLog.setMassMessageId(massMessageId);
        msgLog.setOperateType(String.valueOf(operateType));
        msgLog.setOperateTime(operateTime);
        msgLog.setOperatorId(operatorId);
        return msgLog;
    }

    /**
     * Only a DELAY send keeps the requested time; any other send way stamps the current time.
     * Example: app ids [wx1, wx2] are stored as ",wx1,wx2,", the form every reader splits with
     * empty strings omitted. The status is always reset to waiting, and the biz and corp ids come
     * from the logged-in user.
     */
    private void convertToEntity(OfficialAccountMassMessage massMessage,
                                 MassMessageSendCondition params) {
        if (params.getSendWay() == SendWay.DELAY.getValue()) {
            massMessage.setSendTime(params.getSendTime());
        } else {
            massMessage.setSendTime(new Date());
        }
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        massMessage.setBizId(userInfo.getBizId());
        massMessage.setCorpId(userInfo.getCorpId());

        massMessage.setAppIds("," + Joiner.on(SPLITTER).join(params.getAppIds()) + ",");

        massMessage.setMaterialType(params.getMaterialType());
        massMessage.setMaterialId(params.getMaterialId());

        massMessage.setSendStatus(SendStatus.WAITTING_SEND.getValue());
        massMessage.setUpdatorId(params.getOperatorId());
        massMessage.setUpdateTime(new Date());
    }

    /**
     * 按条件统计每个公众号的群发粉丝数，并预扣或归还当天的群发接口调用次数
     * 预扣时粉丝数不能超过100万，也不能少于2人
     *
     * @param params  信息
     * @param consume true预扣调用次数并校验粉丝数，false归还调用次数
     */
    private void dealWechatCondition(MassMessageSendCondition params, boolean consume) {
        log.info("deal wechat condition with params={}, consumer={}", params, consume);
        //批量查询每个公众号的每个标签下的粉丝数
        Map<String, Integer> appId2FansCountMap = fansTagService.statFansCount(params.getAppIds(),
                params.getTagIds(), params.getSendScope(), params.getTagRelation(), params.getAreaInfo(),
                params.getSex());
        Map<String, Integer> app2SubtractCount = Maps.newHashMap();
        for (String appId : params.getAppIds()) {
            // An account with no entry in the statistics is treated as having zero fans, which
            // fails the two-fan minimum when charging.
            Integer count = appId2FansCountMap.getOrDefault(appId, 0);

            if (consume && count > 1000000) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                        "按照标签群发的粉丝数一次不能超过100万");
            }
            if (consume && count < 2) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                        "微信接口限制发送的粉丝数不得少于2人");
            }
            // The limits are enforced only when charging. A refund uses whatever the count is now,
            // computed from the same conditions.
            app2SubtractCount.put(appId, count);
        }

        //按公众号预扣或归还群发次数
        // A missing send time (immediate send) charges or refunds today's quota.
        Date sendDate = params.getSendTime() == null ? new Date() : params.getSendTime();
        Map<String, Integer> doneCount = Maps.newHashMap();
        app2SubtractCount.forEach((k, v) -> {
            //每10000个粉丝消耗一次调用次数
            int subtractCount = v / 10000;
            //除不尽需要向上取整
            if (v % 10000 > 0) {
                // Example: 25,000 fans give 25000 / 10000 = 2 with a remainder of 5,000, so 3
                // calls are charged; exactly 20,000 fans give 2.
                subtractCount += 1;
            }

            try {
                // A refund passes the negative amount, which dealInvocationCount adds back to the
                // remaining count.
                dealInvocationCount(k, sendDate, consume ? subtractCount : -subtractCount);
            } catch (RuntimeException e) {
                //撤销本次已处理公众号的次数变更
                doneCount.forEach((a, c) -> dealInvocationCount(a, sendDate, consume ? -c : c));
                // The failing account itself is not in doneCount, so only the accounts whose count
                // really changed are reversed before the exception propagates.
                throw e;
            }
            // Recorded only after a successful call, which keeps the undo above exact for partial
            // failures.
            doneCount.put(k, subtractCount);
        });
    }

    /**
     * Reuses list() with the same request, including its permission filtering, and returns the
     * first row. Null means no match or no access.
     */
    @Override
    public MassMessageRespDto detail(MassMessgaeReqDto params) {
        Preconditions.checkArgument(params.getId() != null, "ID is null");
        List<MassMessageRespDto> list = list(params);
        if (CollectionUtils.isNotEmpty(list)) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Keeps, per account and per day, a remaining count in Redis that starts at 100, and subtracts
     * the given amount (a negative amount refunds). The key joins the prefix, the app id, the day
     * as yyyy-MM-dd and a fixed suffix. Its expiry is the minute difference from now to the end of
     * the send day plus one. Example: a first charge of 3 stores 97, and a later refund of -3
     * stores 100.
     */
    private void dealInvocationCount(String appId, Date sendTime, int subtractCount) {
        // Rejects a single charge above 100 calls, that is more than 1,000,000 fans at 10,000 per
        // call. Negative refunds always pass this check.
        Preconditions.checkArgument(subtractCount <= 100, "每天群发的粉丝数不能多于100万");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String bizKey = appId + sdf.format(sendTime);
        String suffixKey = "_mass_msg_rest_send_count";
        //为不同公众号每天分别加锁
        redisLock.lock(bizKey, "", 10, 60, 500);
        try {
            String redisKey = redisKeyPrefix + bizKey + suffixKey;
            Object obj = redisTemplate.opsForValue().get(redisKey);
            Date date = DateUtil.getEndOfDay(sendTime);
            int restCount = 100;
            // With no key yet the full 100 is assumed, so a first charge cannot be rejected here
            // because the precondition already caps it at 100.
            if (obj == null) {
                restCount = restCount - subtractCount;
                redisTemplate.opsForValue().set(redisKey, restCount,
                        DateUtil.getMinuteDiff(new Date(), date) + 1, TimeUnit.MINUTES);
            } else {
                restCount = (Integer) obj;
                // A charge larger than what is left fails without changing the stored value; the
                // finally block still releases the lock.
                if (subtractCount > restCount) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                            sdf.format(sendTime) + "群发次数已达上限");
                } else {
                    restCount = restCount - subtractCount;
                    redisTemplate.opsForValue().set(redisKey, restCount,
                            DateUtil.getMinuteDiff(new Date(), date) + 1, TimeUnit.MINUTES);
                }
            }
            log.info("公众号:{}, 日期:{}, 本次消耗接口调用次数:{}, 当天剩余接口调用次数:{}",
                    appId, sendTime, subtractCount, restCount);
        } finally {
            redisLock.unlock(bizKey);
        }
    }

    /**
     * Acts by status. A waiting message has its quota refunded from its stored send condition and
     * is marked deleted. A successfully sent one is marked deleted and then removed from the
     * platform in the background. Any other status is refused.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void del(MassMessageSendCondition params) {
        log.info("del mass message with params={}", params);
        Preconditions.checkArgument(params.getOperatorId() != null, "operatorId is null");
        Preconditions.checkArgument(params.getId() != null, "id is null");
        OfficialAccountMassMessage massMessage = massMessageMapper.selectByPrimaryKey(params.getId());
        if (null == massMessage) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "群发消息不存在");
        }
        // Copied into a mutable list because checkDataAccess trims it in place. Only the accounts
        // the operator may manage are then cleaned up by the background task.
        List<String> appIds = Lists.newArrayList(
                Splitter.on(SPLITTER).omitEmptyStrings().splitToList(massMessage.getAppIds()));
        checkDataAccess(params.getOperatorId(), appIds);

        // The refund recomputes fan counts from the stored conditions and uses the stored send
        // time, so it targets the day key the creation charged when that time was set.
        if (massMessage.getSendStatus().equals(SendStatus.WAITTING_SEND.getValue())) {
            //从保存的发送条件中恢复群发参数
            MassMessageSendCondition sendCondition = JSONObject.parseObject(massMessage.getSendCondition(),
                    MassMessageSendCondition.class);
            //删除待发送的消息时归还预扣的群发次数
            dealWechatCondition(sendCondition, false);
            massMessageMapper.logicalDel(massMessage.getId());
        } else if (massMessage.getSendStatus().equals(SendStatus.SEND_SUCCESS.getValue())) {
            // The local row is marked deleted first, and the remote cleanup runs on a separate
            // thread outside this transaction. Its failures are only logged, so this call returns
            // as soon as the task is queued.
            massMessageMapper.logicalDel(massMessage.getId());
            //异步删除群发消息
            ExecutorService delExecutor = Executors.newSingleThreadExecutor();
            delExecutor.submit(() -> {
                try {
                    for (String appId : appIds) {
                        // For each account the task fetches a token and reads this message's
                        // platform message ids. It then removes the local detail rows and sends
                        // each id to the delete API.
                        String token = officialTokenService.getOfficialAccessToken(appId);
                        List<String> msgIds = massMessageDetailMapper.getByMassMsgIdAndAppIds(massMessage.getId(),
                                Collections.singletonList(appId));
                        massMessageDetailMapper.delByMassMsgIdAndAppIds(massMessage.getId(),
                                Collections.singletonList(appId));
                        for (String msgId : msgIds) {
                            DelMassMsg delMassMsg = new DelMassMsg();
                            delMassMsg.setMsgId(msgId);
                            wxMassMsgAPI.deleteMsg(token, delMassMsg);
                        }
                    }
                } catch (Exception e) {
                    log.error("delete mass message error, massMsgId={}", massMessage.getId(), e);
                }
            });
            // shutdown lets the submitted task finish and then ends the thread; nothing here waits
            // for it.
            delExecutor.shutdown();
        } else {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "发送中不允许删除");
        }
    }

    //公众号编辑、删除时候权限
    private void checkDataAccess(Long operatorId, List<String> appIds) {
        // Requires at least one app id. It then trims the given list in place to the operator's
        // permitted accounts and fails only if none remain, and callers keep working with the
        // trimmed list. Example: [wx1, wx2] with permission only for wx2 leaves [wx2] and passes.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(appIds), "公众号为空");
        List<String> permitAppIds = operatorService.getPermitAppIds(operatorId, UserIdentity.MANAGER.getValue());
        //取交集，有效的公众号
        appIds.retainAll(permitAppIds);

        if (CollectionUtils.isEmpty(appIds)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "没有公众号操作权限");
        }
    }

    /**
     * Returns one row per accessible account of the message. While the message is waiting or
     * sending, the target total is recounted live from its stored conditions. After that, the
     * total is the sum of the recorded detail totals.
     */
    @Override
    public List<MassMsgStatRespDto> statistic(MassMessageSendCondition params) {
        log.info("mass message statistic with params={}", params);
        Preconditions.checkArgument(params.getOperatorId() != null, "operatorId is null");
        Preconditions.checkArgument(params.getId() != null, "id is null");

        OfficialAccountMassMessage massMessage = massMessageMapper.selectByPrimaryKey(params.getId());
        if (null == massMessage) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "群发消息不存在");
        }
        List<String> appIds = Lists.newArrayList(
                Splitter.on(SPLITTER).omitEmptyStrings().splitToList(massMessage.getAppIds()));
        checkDataAccess(params.getOperatorId(), appIds);

        //查询统计数据
        List<OfficialAccountMassMessageDetail> details = massMessageDetailMapper.
                queryByMassMsgId(params.getId());
        //appId与公众号键值对
        Map<String, OfficialAccount> appMap = officialAccountService.queryByAppIds(appIds);

        //待发送或发送中时，实时统计粉丝数
        Map<String, Integer> countMap = Maps.newHashMap();
        // Any other status, such as finished or failed, falls through with an empty count map and
        // uses the detail totals.
        if (Lists.newArrayList(SendStatus.WAITTING_SEND.getValue(),
                SendStatus.SENDING.getValue()).contains(massMessage.getSendStatus())) {
            MassMessageSendCondition sendCondition = JSONObject.parseObject(massMessage.getSendCondition(),
                    MassMessageSendCondition.class);

            countMap = fansTagService.statFansCount(sendCondition.getAppIds(),
                    sendCondition.getTagIds(), sendCondition.getSendScope(), sendCondition.getTagRelation(),
                    sendCondition.getAreaInfo(), sendCondition.getSex());
            return newMassMsgStatRespDtoList(details, appMap, massMessage, countMap, true);
        }
        //该群发消息存在统计数据，直接补全并返回即可
        return newMassMsgStatRespDtoList(details, appMap, massMessage, countMap, false);
    }

    /**
     * Iterates the accounts in appMap rather than the detail rows, so an account with no details
     * still appears as waiting, and details of unlisted accounts are ignored. For each account it
     * sums the total and success counts over all detail rows and derives one status from them.
     */
    private List<MassMsgStatRespDto> newMassMsgStatRespDtoList(List<OfficialAccountMassMessageDetail> details,
                                                               Map<String, OfficialAccount> appMap,
                                                               OfficialAccountMassMessage massMessage,
                                                               Map<String, Integer> localCountMap,
                                                               boolean needLocalCount) {
        //appId与消息推送明细键值对
        Map<String, List<OfficialAccountMassMessageDetail>> app2DetailMap = details.stream()
                .collect(Collectors.groupingBy(OfficialAccountMassMessageDetail::getAppId));

        List<MassMsgStatRespDto> result = Lists.newArrayList();
        for (String appId : appMap.keySet()) {
            OfficialAccount app = appMap.get(appId);
            MassMsgStatRespDto dto = new MassMsgStatRespDto();
            if (app != null) {
                dto.setApp(new StringIdAndNameDto(app.getAppId(), app.getNickName()));
            }

            List<OfficialAccountMassMessageDetail> appMassMsgDetails = app2DetailMap.get(appId);
            int sendTotalNum = 0;
            int sendSuccessNum = 0;
            if (CollectionUtils.isNotEmpty(appMassMsgDetails)) {

                int success = 0;
                int failed = 0;
                int sending = 0;
                for (OfficialAccountMassMessageDetail detail : appMassMsgDetails) {
                    sendTotalNum += detail.getTotalCount();
                    sendSuccessNum += detail.getSuccessCount();

                    if (WxMsgStatus.SENDING.name().equals(detail.getSendStatus())) {
                        sending += 1;
                    } else if (WxMsgStatus.SEND_FAIL.name().equals(detail.getSendStatus())) {
                        failed += 1;
                    } else if (WxMsgStatus.DELETE.name().equals(detail.getSendStatus())) {
                        // A deleted detail counts as a failure for the account's status.
                        failed += 1;
                    } else if (WxMsgStatus.SEND_SUCCESS.name().equals(detail.getSendStatus())) {
                        success += 1;
                    }
                }

                log.info("appId:{}, success:{}, failed:{}, sending:{}", appId, success, failed, sending);
                // Priority is sending, then failed, then success. Example: details in
                // SEND_SUCCESS, SEND_FAIL and SENDING report sending, while SEND_SUCCESS plus
                // SEND_FAIL report failed. Details whose status matches none of the four names
                // count toward nothing, and if none are sending or failed the account shows
                // success.
                if (sending > 0) {
                    dto.setSendStatus(new StringIdAndNameDto(
                            SendStatus.SENDING.getValue(), SendStatus.SENDING.getDesc()));
                } else if (failed > 0) {
                    dto.setSendStatus(new StringIdAndNameDto(
                            SendStatus.SEND_FAIL.getValue(), SendStatus.SEND_FAIL.getDesc()));
                } else {
                    dto.setSendStatus(new StringIdAndNameDto(
                            SendStatus.SEND_SUCCESS.getValue(), SendStatus.SEND_SUCCESS.getDesc()));
                }
            } else {
                dto.setSendStatus(new StringIdAndNameDto(
                        SendStatus.WAITTING_SEND.getValue(), SendStatus.WAITTING_SEND.getDesc()));
            }
            //是否为尚未执行实时查询，如果是，则用本地的查询结果
            if (needLocalCount) {
                // With live counting, the total is the current fan count for the conditions (0 if
                // the account is absent). The success count still comes from the details either
                // way.
                dto.setSendTotalNum(localCountMap.getOrDefault(appId, 0));
            } else {
                dto.setSendTotalNum(sendTotalNum);
            }

            dto.setSendSuccessNum(sendSuccessNum);
            dto.setSendTime(massMessage.getSendTime());
            result.add(dto);
        }

        return result;
    }


    /**
     * Handles the platform's job-finish event. The account is found by the event's recipient user
     * name, and the local detail row by app id and platform message id; the raw event and the
     * counts are then stored. An unknown account is ignored with a warning, while a missing detail
     * row raises an error.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void massMessageEventCallback(MassSendJobFinishEvent event) {
        log.info("send mass message complete, callback from wechat with params={}", event);
        String toUserName = event.getToUserName();
        OfficialAccount officialAccount = officialAccountService.queryByUserName(toUserName);
        if (null == officialAccount) {
            log.warn("valid official account not found, event={}", event);
            return;
        }
        //查询本地的推送消息记录
        OfficialAccountMassMessageDetail detail = massMessageDetailMapper
                .getByMsgId(officialAccount.getAppId(), event.getMsgId());
        if (detail == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "本地消息记录不存在");
        }

        // The full event is kept as JSON on the detail, so fields not copied into columns stay
        // available.
        detail.setResultContent(JSONObject.toJSONString(event));
        detail.setUpdateTime(new Date());

        // Only a status equal to "send success", in any case, counts as success. Everything else,
        // including err(n) codes, is stored as a failure with the sent and error counts. The total
        // count is updated only on success.
        if (event.getStatus().toLowerCase().equalsIgnoreCase(SUCCESS_STATUS)) {
            detail.setTotalCount(event.getTotalCount());
            detail.setSuccessCount(event.getSentCount());
            detail.setFailCount(event.getErrorCount());
            detail.setSendStatus(SendStatus.SEND_SUCCESS.getValue());
        } else {
            detail.setSuccessCount(event.getSentCount());
            detail.setFailCount(event.getErrorCount());
            detail.setSendStatus(SendStatus.SEND_FAIL.getValue());
        }
        //有错误输出内容 err(数值)
        if (event.getStatus().toLowerCase().matches("err\\(\\d+\\)")) {
            String desc = MassMsgErrStatus.getDesc(event.getStatus().toLowerCase());
            if (StringUtils.isBlank(desc)) {
                desc = "unknown error";
            }
            log.warn("send mass msg error, status:{}, desc:{}", event.getStatus(), desc);
        }

        massMessageDetailMapper.updateByPrimaryKeySelective(detail);
    }

    /**
     * Lists one page of fans matching the send conditions across the operator's accessible
     * accounts. Open ids come back grouped by account. Each is turned into the fans table's unique
     * id, MD5 of appId_openId, which keys both the fan lookup and the tag lookup.
     */
    @Override
    public List<FansListRespDto> fansPreview(MassMessageSendCondition params) {
        log.info("fans preview with massMsgSendCondition={}", params);
        params.baseValidate();
        // Trims the request's app list to the permitted accounts before the open-id query, so fans
        // of other accounts are never returned.
        checkDataAccess(params.getOperatorId(), params.getAppIds());

        PageDto pageDto = params.getPageDto();
        Map<String, List<String>> appOpenIds = fansTagService.getOpenIdsByCondition(params.getAppIds(),
                params.getTagIds(), params.getTagRelation(), params.getSendScope(), params.getAreaInfo(),
                params.getSex(), pageDto);
        List<String> fansIds = Lists.newArrayList();
        appOpenIds.forEach((appId, openIds) -> {
            for (String openId : openIds) {
                fansIds.add(MD5Utils.MD5(appId + "_" + openId));
            }
        });
        // No matching fans zeroes the page counters and returns early, before any fan or tag
        // query.
        if (CollectionUtils.isEmpty(fansIds)) {
            resetPage(pageDto);
            return Collections.emptyList();
        }

        List<OfficialAccountFans> fansList = officialAccountFansMapper.selectByUniqueIds(fansIds);
        //展示粉丝所属公众号名称
        Map<String, OfficialAccount> appMap = officialAccountService.queryByAppIds(params.getAppIds());
        Map<String, List<WeworkTagDto>> fansId2TagMap = fansTagService.queryFansTagInfo(fansIds);
        List<FansListRespDto> result = Lists.newArrayList();
        fansList.forEach(fans -> result.add(OfficialAccountFansServiceImpl
                .buildFansRespInfo(fans, fansId2TagMap, appMap, Maps.newHashMap())));
        return result;
    }

    /**
     * Checks that the stored material's own type string is the lower-case form of the requested
     * type; for example, a NEWS request needs mType "news". A mismatch raises
     * IllegalArgumentException without a message. A type that parses but is none of the five
     * listed is refused as unsupported.
     */
    private void validate(OfficialMaterial material, String materialType) {
        MaterialType mType = MaterialType.getByValue(materialType);
        Preconditions.checkArgument(mType != null, "materialType invalid");

        switch (mType) {
            case TEXT:
                Preconditions.checkArgument(material.getmType().equals("text"));
                break;
            case VIDEO:
                Preconditions.checkArgument(material.getmType().equals("video"));
                break;
            case VOICE:
                Preconditions.checkArgument(material.getmType().equals("voice"));
                break;
            case IMAGE:
                Preconditions.checkArgument(material.getmType().equals("image"));
                break;
            case NEWS:
                Preconditions.checkArgument(material.getmType().equals("news"));
                break;
            default:
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "不支持群发的消息类型");
        }
    }

    /**
     * 检测发送时间是否在公众号运营时间内
     *
     * @param sendTime 发送时间，为空时取当前时间
     */
    private void checkManageTime(Date sendTime) {
        try {
            // A null send time means sending now, so the current time is checked instead.
            if (sendTime == null) {
                sendTime = new Date();
            }
            boolean isValid = true;
            //BizKey:OfficeAccount:startWechatServiceTime
            String startTimeBizKey = ":OfficeAccount:startWechatServiceTime";
            String endTimeBizKey = ":OfficeAccount:endWechatServiceTime";
            ValueOperations<String, Object> valueOperations = redisTemplate.opsForValue();
            //读取运营开始、结束时间
            Object startObj = valueOperations.get(redisKeyPrefix + startTimeBizKey);
            Object endObj = valueOperations.get(redisKeyPrefix + endTimeBizKey);

            SimpleDateFormat formatSdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat parseSdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");

            // Example: a stored start of "09:00:00" is appended to the send day's yyyy-MM-dd text
            // and parsed with the joined pattern, and a send at 08:30 that day is before it and
            // rejected. A missing start key leaves the lower bound unchecked.
            if (startObj != null) {
                //21:00:00 转化为这天的时间
                String startTimeStr = (String) startObj;
                String timeStr = formatSdf.format(sendTime) + startTimeStr;
                //时间format
                Date startManageTime = parseSdf.parse(timeStr);
                if (sendTime.before(startManageTime)) {
                    isValid = false;
                }
            }

            // Same for the upper bound: a send later than the end time on the same day is
            // rejected, and a missing end key leaves it unchecked. Both bounds are built on the
            // send day itself.
            if (endObj != null) {
                String endTimeStr = (String) endObj;
                String timeStr = formatSdf.format(sendTime) + endTimeStr;
                Date endManageTime = parseSdf.parse(timeStr);
                if (sendTime.after(endManageTime)) {
                    isValid = false;
                }
            }

            if (!isValid) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "发送时间不在运营时间内");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
