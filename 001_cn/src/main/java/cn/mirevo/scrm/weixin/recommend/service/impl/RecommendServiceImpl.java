/*
 * Manages smart-recommendation push rules for official accounts. Each rule row is stored through
 * the recommend mapper and mirrored as an activity graph through GraphDefineService. The graph id
 * kept on the row links the two for status changes, deletion, statistics and op logs. Saving a
 * rule builds a graph whose triggers come from the behavior type and trigger condition, and whose
 * nodes are chained by delay, with one message op per message. At runtime, trigger turns a fan's
 * action into a Behavior for BehaviorProcess, and activityCallBack sends the message, records the
 * outcome and reports it to OpRecordService. Operator-facing methods first check the operator's
 * managed app ids.
 */
package cn.mirevo.scrm.weixin.recommend.service.impl;

import cn.mirevo.scrm.weixin.activity.dto.ActivityDto;
import cn.mirevo.scrm.weixin.activity.service.OfficialActivityService;
import cn.mirevo.scrm.weixin.autoreply.dto.AutoReplyMsgDto;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.NewsMaterialResp;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.SimpleMaterialDto;
import cn.mirevo.scrm.weixin.autoreply.service.LogicAutoReplyService;
import cn.mirevo.scrm.weixin.channel.service.ChannelQrcodeService;
import cn.mirevo.scrm.weixin.common.dto.AppIdAndNameDto;
import cn.mirevo.scrm.weixin.enums.MaterialType;
import cn.mirevo.scrm.weixin.enums.MsgContentFormat;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyMessageType;
import cn.mirevo.scrm.weixin.enums.biz.SystemParamName;
import cn.mirevo.scrm.weixin.enums.biz.recommend.BehaviorType;
import cn.mirevo.scrm.weixin.enums.biz.recommend.RecommendStatus;
import cn.mirevo.scrm.weixin.enums.biz.recommend.TriggerWay;
import cn.mirevo.scrm.weixin.enums.message.SendWay;
import cn.mirevo.scrm.weixin.material.service.CommonMaterialService;
import cn.mirevo.scrm.weixin.menu.dto.req.AppIdReq;
import cn.mirevo.scrm.weixin.menu.service.MenuManageService;
import cn.mirevo.scrm.weixin.message.service.ServantSessionService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.recommend.RecommendConf;
import cn.mirevo.scrm.weixin.recommend.common.dto.Behavior;
import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;
import cn.mirevo.scrm.weixin.recommend.common.dto.Edge;
import cn.mirevo.scrm.weixin.recommend.common.dto.Graph;
import cn.mirevo.scrm.weixin.recommend.common.dto.Node;
import cn.mirevo.scrm.weixin.recommend.common.dto.Op;
import cn.mirevo.scrm.weixin.recommend.common.enums.ActExpOpType;
import cn.mirevo.scrm.weixin.recommend.common.enums.ActivityMode;
import cn.mirevo.scrm.weixin.recommend.common.enums.ActivityStatus;
import cn.mirevo.scrm.weixin.recommend.common.enums.OpStatus;
import cn.mirevo.scrm.weixin.recommend.dto.RecommendActivityDto;
import cn.mirevo.scrm.weixin.recommend.dto.RecommendContentDto;
import cn.mirevo.scrm.weixin.recommend.dto.SendResult;
import cn.mirevo.scrm.weixin.recommend.dto.StatisticDayDto;
import cn.mirevo.scrm.weixin.recommend.dto.req.GraphModReq;
import cn.mirevo.scrm.weixin.recommend.dto.req.IdsReq;
import cn.mirevo.scrm.weixin.recommend.dto.req.RecommendAddOrModReq;
import cn.mirevo.scrm.weixin.recommend.dto.req.RecommendListReq;
import cn.mirevo.scrm.weixin.recommend.dto.req.RecommendStatReq;
import cn.mirevo.scrm.weixin.recommend.dto.req.StatisticReqDto;
import cn.mirevo.scrm.weixin.recommend.dto.resp.GraphStatisticRespDto;
import cn.mirevo.scrm.weixin.recommend.dto.resp.OpLogRespDto;
import cn.mirevo.scrm.weixin.recommend.dto.resp.RecommendBaseDto;
import cn.mirevo.scrm.weixin.recommend.dto.resp.RecommendDetailResp;
import cn.mirevo.scrm.weixin.recommend.dto.resp.RecommendListResp;
import cn.mirevo.scrm.weixin.recommend.dto.resp.RecommendOpLogResp;
import cn.mirevo.scrm.weixin.recommend.service.BehaviorProcess;
import cn.mirevo.scrm.weixin.recommend.service.GraphDefineService;
import cn.mirevo.scrm.weixin.recommend.service.OpRecordService;
import cn.mirevo.scrm.weixin.recommend.service.RecommendService;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuInfo;
import cn.mirevo.scrm.weixin.utils.ActivityGraphUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.enums.EnumConstant;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.DateUtil;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.StopWatchDto;
import com.kuaike.scrm.common.service.SettingService;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.common.utils.RedisDistributedLock;
import com.kuaike.scrm.dal.activity.dto.OpLog;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.channelqrcode.entity.OfficialChannelQrcode;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActi;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiMapper;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;
import com.kuaike.scrm.dal.official.smartpush.dto.RecommendQueryParam;
import com.kuaike.scrm.dal.official.smartpush.entity.OfficialWiseRecommend;
import com.kuaike.scrm.dal.official.smartpush.entity.OfficialWiseRecommendRecord;
import com.kuaike.scrm.dal.official.smartpush.mapper.OfficialWiseRecommendMapper;
import com.kuaike.scrm.dal.official.smartpush.mapper.OfficialWiseRecommendRecordMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RecommendServiceImpl implements RecommendService {

    private static final Logger log = LoggerFactory.getLogger(RecommendServiceImpl.class);

    @Autowired
    private OperatorService operatorService;

    @Autowired
    private OfficialAccountService officialAccountService;

    /**
     * Owns the activity graph that mirrors each rule. addGraph returns the id stored on the rule,
     * and modGraph, del and changeStatus are all addressed by that id.
     */
    @Autowired
    private GraphDefineService graphDefineService;

    @Autowired
    private BehaviorProcess behaviorProcess;

    @Autowired
    private OfficialActivityService officialActivityService;

    /**
     * Source of per-graph statistics and op logs, and the receiver of the success or failure
     * status for each message op sent from activityCallBack.
     */
    @Autowired
    private OpRecordService opRecordService;

    @Autowired
    private SettingService settingService;

    @Autowired
    private LogicAutoReplyService logicAutoReplyService;

    /**
     * Used only in responseMsg, keyed per app id and fan open id, so that concurrent callbacks for
     * one fan are handled one at a time.
     */
    @Autowired
    private RedisDistributedLock lock;

    @Autowired
    private OfficialAccountFansService fansService;

    @Autowired
    private CommonMaterialService commonMaterialService;

    @Autowired
    private MenuManageService menuManageService;

    @Autowired
    private ChannelQrcodeService channelQrcodeService;

    @Autowired
    private ServantSessionService servantSessionService;

    /**
     * Stores the rule rows. Deletion is soft, through the isDel flag, and graphs are looked up
     * back to rules with getByGraphId.
     */
    @Resource
    private OfficialWiseRecommendMapper recommendMapper;

    /**
     * Stores one record per handled message op. It is used both to skip an op id that was already
     * handled and to count a fan's pushes for the day.
     */
    @Resource
    private OfficialWiseRecommendRecordMapper recommendRecordMapper;

    @Resource
    private OfficialActiMapper officialActiMapper;

    /**
     * Falls back to 172800 when the property is absent, and is passed unchanged as the activity
     * period time of every graph built here.
     */
    @Value("${recommend.period:172800}")
    private Long recommendPeriod;

    /**
     * Every graph built by buildGraphModReq uses the SINGLE activity mode value.
     */
    private static final Integer ACTIVITY_MODE = ActivityMode.SINGLE.getValue();

    /**
     * Runs in one transaction that rolls back the database writes on any exception, including one
     * thrown by the graph service. For a new rule, the row is inserted, the graph is created from
     * the content, and the row is updated selectively so that the graph id set in memory by
     * startActivityGraph is persisted. With empty content, no graph is made and graphId stays
     * null. For an edit, both the requested app id and the stored app id must belong to the
     * operator, so a rule cannot be moved into or out of an account the operator does not manage.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addOrMod(RecommendAddOrModReq req) {
        log.info("addOrMod wide recommend rule with req={},operatorId={}", req, LoginUtils.getCurrentUserId());
        req.validate();
        // The managed app id list is fetched once and reused for both permission checks in the
        // edit branch.
        List<String> appIds = operatorService.getCurrentManagerAppIds();
        if (!appIds.contains(req.getAppId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "无公众号操作权限");
        }
        // buildRecommendRule sets status, createTime and creatorId only when the request has no
        // id, so an edit can never change the status through this path.
        OfficialWiseRecommend recommend = buildRecommendRule(req);
        if (req.getId() == null) {
            recommendMapper.insertSelective(recommend);
            startActivityGraph(req.getContentList(), recommend);
            recommendMapper.updateByPrimaryKeySelective(recommend);
        } else {
            OfficialWiseRecommend existRecommend = recommendMapper.selectByPrimaryKey(req.getId());
            if (existRecommend == null) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "编辑的记录不存在");
            }
            if (!appIds.contains(existRecommend.getAppId())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "无公众号操作权限");
            }
            // Fields listed here keep the stored values, and all other properties are taken from
            // the freshly built rule, including nulls. updateByPrimaryKey then writes every
            // column, not just the non-null ones.
            BeanUtils.copyProperties(recommend, existRecommend, "id", "graphId", "status", "createTime", "creatorId", "isDel");
            recommendMapper.updateByPrimaryKey(existRecommend);
            // The graph is rebuilt under the existing graph id, or created when the rule has none
            // yet. With empty content, the graph is
            // left untouched while the rule row is still updated.
            modActivityGraph(req.getContentList(), existRecommend);
        }
    }

    /**
     * Only sets the graph id on the entity in memory, so the caller must persist the rule
     * afterwards. Empty or null content leaves graphId unchanged.
     */
    private void startActivityGraph(List<RecommendContentDto> contentList, OfficialWiseRecommend recommend) {
        if (CollectionUtils.isEmpty(contentList)) {
            return;
        }
        GraphModReq graphModReq = buildGraphModReq(contentList, recommend);
        Long graphId = graphDefineService.addGraph(graphModReq);
        recommend.setGraphId(graphId);
    }

    /**
     * Applies edited content to the rule's graph. The graph settings are rebuilt from the
     * already-merged existing rule, so the time window and flags match what was just saved.
     */
    private void modActivityGraph(List<RecommendContentDto> contentList, OfficialWiseRecommend recommend) {
        if (CollectionUtils.isEmpty(contentList)) {
            return;
        }
        // A rule first saved without content has no graph yet. addOrMod's full update has already
        // run, so the new graph id needs its own selective update here.
        if (recommend.getGraphId() == null) {
            startActivityGraph(contentList, recommend);
            recommendMapper.updateByPrimaryKeySelective(recommend);
            return;
        }
        GraphModReq graphModReq = buildGraphModReq(contentList, recommend);
        graphModReq.setId(recommend.getGraphId());
        graphDefineService.modGraph(graphModReq);
    }

    /**
     * Carries the rule's time window, permanence and repeatability into the graph request. The
     * bizId comes from the logged-in user rather than from the rule row.
     */
    private GraphModReq buildGraphModReq(List<RecommendContentDto> contentList, OfficialWiseRecommend recommend) {
        GraphModReq graphModReq = new GraphModReq();
        graphModReq.setPermanent(recommend.getIsPermanent());
        graphModReq.setBizId(LoginUtils.getCurrentUserBizId());
        graphModReq.setBeginTime(recommend.getBeginTime());
        graphModReq.setEndTime(recommend.getEndTime());
        graphModReq.setActivityPeriodTime(recommendPeriod);
        graphModReq.setRepeatable(recommend.getRepeatable());
        graphModReq.setActivityMode(ACTIVITY_MODE);
        graphModReq.setActGraph(buildGraph(contentList, recommend));
        return graphModReq;
    }

    /**
     * Groups contents by delay and chains one node per distinct delay after the start node. For
     * example, contents a (instant), b (delay 5), c (delay 30) and d (delay 5) give the map
     * {0:[a], 5:[b,d], 30:[c]}. That yields node 1 with a's ops, node 2 with b and d, and node 3
     * with c. The edges are 1→2 with timeOut ≥ "300" and 2→3 with timeOut ≥ "1800".
     */
    private Graph buildGraph(List<RecommendContentDto> contentList, OfficialWiseRecommend recommend) {
        Graph graph = new Graph();
        setGraphTriggers(graph, recommend);
        // TreeMap keeps the delays in ascending order, which is the order the nodes are chained
        // in. A content whose send way is neither INSTANT nor DELAY is not placed in any node.
        TreeMap<Long, List<RecommendContentDto>> delay2ContentsMap = Maps.newTreeMap();
        for (RecommendContentDto contentDto : contentList) {
            if (contentDto.getSendWay() == SendWay.INSTANT.getValue()) {
                List<RecommendContentDto> contents = delay2ContentsMap.getOrDefault(0L, Lists.newArrayList());
                contents.add(contentDto);
                delay2ContentsMap.put(0L, contents);
            }
            if (contentDto.getSendWay() == SendWay.DELAY.getValue()) {
                // A DELAY content with delay time 0 lands in the same group as the instant
                // contents, and so ends up on the start node.
                List<RecommendContentDto> contents = delay2ContentsMap.getOrDefault(contentDto.getDelayTime(), Lists.newArrayList());
                contents.add(contentDto);
                delay2ContentsMap.put(contentDto.getDelayTime(), contents);
            }
        }
        List<Node> nodes = Lists.newArrayList();
        int nodeId = 1;
        // remove takes the instant group out before the loop, so the loop sees only positive
        // delays. Without instant contents, remove returns null, buildOps yields an empty list,
        // and the start node still exists with no ops.
        Node startNode = ActivityGraphUtils.buildNode(nodeId++, buildOps(delay2ContentsMap.remove(0L)));
        nodes.add(startNode);
        List<Edge> edges = Lists.newArrayList();
        if (MapUtils.isNotEmpty(delay2ContentsMap)) {
            int edgeStartNodeId = startNode.getId();
            for (Map.Entry<Long, List<RecommendContentDto>> entry : delay2ContentsMap.entrySet()) {
                Long delay = entry.getKey();
                List<RecommendContentDto> contents = entry.getValue();
                nodes.add(ActivityGraphUtils.buildNode(nodeId, buildOps(contents)));
                // The threshold is the content's own delay multiplied by 60, not the gap to the
                // previous delay, even though each edge leaves from the previous delay node rather
                // than from the start node.
                Condition condition = ActivityGraphUtils.buildCondition(1,
                        ActivityGraphUtils.buildExp("timeOut", ActExpOpType.GE.getType(),
                                Lists.newArrayList(String.valueOf(delay * 60))));
                edges.add(ActivityGraphUtils.buildEdge(edgeStartNodeId, nodeId, 2, condition));
                // Moves the chain forward so that the next delay node hangs off this one.
                edgeStartNodeId = nodeId;
                nodeId++;
            }
        }
        graph.setNodes(nodes);
        graph.setEdges(edges);
        graph.setStartNodeId(startNode.getId());
        return graph;
    }

    /**
     * For BehaviorType.ALL, the rule's behavior type is temporarily overwritten with each concrete
     * type so that setGraphTrigger builds one trigger per type. It is then restored to ALL;
     * without the restore, addOrMod would persist the last concrete type. A single behavior type
     * gives exactly one trigger and condition relation 2.
     */
    private void setGraphTriggers(Graph graph, OfficialWiseRecommend recommend) {
        List<Condition> triggers = Lists.newArrayList();
        if (recommend.getBehaviorType() == BehaviorType.ALL.getValue()) {
            for (BehaviorType type : BehaviorType.values()) {
                if (type != BehaviorType.ALL) {
                    recommend.setBehaviorType(type.getValue());
                    setGraphTrigger(triggers, recommend);
                }
            }
            recommend.setBehaviorType(BehaviorType.ALL.getValue());
            // For ALL, buildRecommendRule has already set the trigger condition to TriggerWay.ALL.
            // Because of that, none of these triggers gets a menu key or QR code filter.
            graph.setConditionRelation(1);
        } else {
            setGraphTrigger(triggers, recommend);
            graph.setConditionRelation(2);
        }
        graph.setTriggers(triggers);
    }

    /**
     * Every branch starts with an appId equality expression. The expression names menuKey and qrId
     * are the same context keys that trigger() puts into the Behavior, so a trigger can match on
     * them. A behavior type without a branch adds no trigger.
     */
    private void setGraphTrigger(List<Condition> triggers, OfficialWiseRecommend recommend) {
        Condition cond = null;
        if (recommend.getBehaviorType() == BehaviorType.CLICK_MENU.getValue()) {
            cond = ActivityGraphUtils.buildCondition(4,
                    ActivityGraphUtils.buildExp("appId", ActExpOpType.EQ.getType(),
                            Lists.newArrayList(recommend.getAppId())));
            // When the trigger condition is not ALL, it holds the single menu key stored by
            // setTriggerCondition.
            if (!recommend.getTriggerCondition().equals(TriggerWay.ALL.name())) {
                cond.getExps().add(ActivityGraphUtils.buildExp("menuKey", ActExpOpType.EQ.getType(),
                        Lists.newArrayList(recommend.getTriggerCondition())));
            }
        } else if (recommend.getBehaviorType() == BehaviorType.SUBSCRIBE.getValue()) {
            cond = ActivityGraphUtils.buildCondition(2,
                    ActivityGraphUtils.buildExp("appId", ActExpOpType.EQ.getType(),
                            Lists.newArrayList(recommend.getAppId())));
        } else if (recommend.getBehaviorType() == BehaviorType.SEND_MSG.getValue()) {
            cond = ActivityGraphUtils.buildCondition(3,
                    ActivityGraphUtils.buildExp("appId", ActExpOpType.EQ.getType(),
                            Lists.newArrayList(recommend.getAppId())));
        } else if (recommend.getBehaviorType() == BehaviorType.SCAN_QR.getValue()) {
            cond = ActivityGraphUtils.buildCondition(5,
                    ActivityGraphUtils.buildExp("appId", ActExpOpType.EQ.getType(),
                            Lists.newArrayList(recommend.getAppId())));
            if (!recommend.getTriggerCondition().equals(TriggerWay.ALL.name())) {
                // The condition is the comma-joined mark id list stored by setTriggerCondition.
                // omitEmptyStrings drops empty pieces, so "a,,b" becomes [a, b] for the IN
                // expression.
                List<String> markIds = Splitter.on(",").omitEmptyStrings().splitToList(recommend.getTriggerCondition());
                cond.getExps().add(ActivityGraphUtils.buildExp("qrId",
                        ActExpOpType.IN.getType(), markIds));
            }
        }
        if (cond != null) {
            triggers.add(cond);
        }
    }

    /**
     * Produces one op per AutoReplyMsgDto, so a content carrying three messages yields three ops
     * on its node. Each message is serialized as JSON under "content", which is the key
     * responseMsg and newRecommendOpLogResp read back. Op code 3 is the value activityCallBack and
     * the op log parser check for. Null or empty input yields an empty list.
     */
    private List<Op> buildOps(List<RecommendContentDto> contents) {
        List<Op> ops = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(contents)) {
            for (RecommendContentDto dto : contents) {
                for (AutoReplyMsgDto msgDto : dto.getMsg()) {
                    Map<String, String> context = Maps.newHashMap();
                    context.put("content", JacksonUtil.obj2Str(msgDto));
                    ops.add(ActivityGraphUtils.buildOp(3, context));
                }
            }
        }
        return ops;
    }

    /**
     * Lists rules only for app ids the operator manages, narrowed to the requested app when one is
     * given. Statistics for each rule's graph are attached, and the page counts are filled in on
     * the caller's PageDto.
     */
    @Override
    public List<RecommendListResp> list(RecommendListReq req) {
        log.info("query recommend list with req={}, operatorId={}", req, LoginUtils.getCurrentUserId());
        StopWatchDto timer = new StopWatchDto("recommandList", true, log);
        timer.start("getCurrentManagerAppIds");
        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();
        timer.stop();
        // Returns an empty list without querying when the operator manages no account, or when the
        // requested account is not one of theirs.
        if (CollectionUtils.isEmpty(managerAppIds)) {
            timer.print();
            return Collections.emptyList();
        }
        if (StringUtils.isNoneBlank(req.getAppId())) {
            if (!managerAppIds.contains(req.getAppId())) {
                timer.print();
                return Collections.emptyList();
            }
            managerAppIds = Collections.singletonList(req.getAppId());
        }
        PageDto pageDto = req.getPageDto();
        RecommendQueryParam queryParam = RecommendQueryParam.builder()
                .appIds(managerAppIds)
                .bizId(LoginUtils.getCurrentUserBizId())
                .query(req.getQuery())
                .pageDto(pageDto).build();
        timer.start("queryList");
        List<OfficialWiseRecommend> recommendList = recommendMapper.queryList(queryParam);
        timer.stop();
        // On an empty page, the total count query is skipped and both counts are set to 0.
        if (CollectionUtils.isEmpty(recommendList)) {
            if (pageDto != null) {
                pageDto.setCount(0);
                pageDto.setCurPageCount(0);
            }
            timer.print();
            return Collections.emptyList();
        }
        if (pageDto != null) {
            timer.start("count");
            pageDto.setCount(recommendMapper.count(queryParam));
            timer.stop();
            pageDto.setCurPageCount(recommendList.size());
        }
        timer.start("queryByAppIds");
        Map<String, OfficialAccount> officialAccountMap = officialAccountService.queryByAppIds(managerAppIds);
        timer.stop();
        // Rules saved without content have a null graph id, and that null is collected here along
        // with the rest.
        List<Long> graphIds = recommendList.stream().map(OfficialWiseRecommend::getGraphId).collect(Collectors.toList());
        timer.start("graphStatistics");
        List<GraphStatisticRespDto> data = opRecordService.graphStatistics(LoginUtils.getCurrentUserBizId().toString(), graphIds);
        timer.stop();
        Map<Long, GraphStatisticRespDto> statMap = Maps.newHashMap();
        // Collectors.toMap throws IllegalStateException if the statistics contain the same graph
        // id twice.
        statMap.putAll(data.stream().collect(Collectors.toMap(GraphStatisticRespDto::getGraphId, Function.identity())));
        List<RecommendListResp> result = Lists.newArrayList();
        recommendList.forEach(a -> result.add(buildRecommendListResp(a, officialAccountMap, statMap)));
        timer.print();
        return result;
    }

    /**
     * Soft-deletes the rule by setting isDel to 1, then deletes its graph. This is allowed only
     * when status is 0, or when the end time has already passed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void del(Long id) {
        log.info("del recommend with id={}, operatorId={}", id, LoginUtils.getCurrentUserId());
        Preconditions.checkArgument(id != null, "id is null");
        OfficialWiseRecommend recommend = checkRecommend(id);
        // A missing end time counts as Long.MAX_VALUE, so an enabled rule with no end time can
        // never be deleted. For example, an end time of yesterday with status 1 lets the delete go
        // through.
        Long endTime = Optional.ofNullable(recommend.getEndTime()).map(Date::getTime).orElse(Long.MAX_VALUE);
        if (new Date().getTime() <= endTime && recommend.getStatus() != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "推送处于开启状态且在有效期内，不能删除");
        }
        recommend.setIsDel(1);
        recommend.setUpdatorId(LoginUtils.getCurrentUserId());
        recommendMapper.updateByPrimaryKeySelective(recommend);
        graphDefineService.del(recommend.getGraphId());
    }

    /**
     * Updates the stored status and pushes the matching graph status. Both writes share one
     * transaction for the database part.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeStatus(Long id, Integer status) {
        log.info("change recommend status with id={}, status={}, operatorId={}", id, status,
                LoginUtils.getCurrentUserId());
        Preconditions.checkArgument(id != null, "id is null");
        // Any value that RecommendStatus does not recognise fails this check, not only null.
        Preconditions.checkArgument(RecommendStatus.getByValue(status) != null, "status is null");
        OfficialWiseRecommend recommend = checkRecommend(id);
        recommend.setStatus(status);
        recommend.setUpdatorId(LoginUtils.getCurrentUserId());
        recommendMapper.updateByPrimaryKeySelective(recommend);
        graphDefineService.changeStatus(mapStatus(status, recommend), recommend.getGraphId());
    }

    /**
     * The graph engine's callback for an executed op. Callbacks failing validation are only
     * logged, and are never reported back. A missing rule is reported as FAIL. Only message ops
     * with op conf id 3 are handled; all other op types are ignored without a report.
     */
    @Override
    public void activityCallBack(RecommendActivityDto activityDto) {
        log.info("activity callback with activityDto={}", activityDto);
        if (activityDto == null || !activityDto.validate()) {
            log.warn("流程操作参数不合法");
            return;
        }
        Long activityId = activityDto.getGraphId();
        OfficialWiseRecommend recommend = recommendMapper.getByGraphId(activityId);
        if (activityId == null || recommend == null) {
            log.warn("graphId={} 找不到对应的推送规则", activityId);
            opRecordService.callBack(activityDto.getOpId(), OpStatus.FAIL.getStatus(), "流程对应的规则不存在");
            return;
        }
        //消息回复
        if (3 == activityDto.getOpConfId()) {
            // A null result means this op id was already recorded, so no second status is sent to
            // the op record service.
            SendResult sendResult = responseMsg(activityDto, recommend);
            if (sendResult != null) {
                opRecordService.callBack(activityDto.getOpId(), sendResult.getStatus(), sendResult.getMsg());
            }
        }
    }

    /**
     * 消息回复
     */
    private SendResult responseMsg(RecommendActivityDto activityDto, OfficialWiseRecommend recommend) {
        // The callback context supplies the app id, open id, the message JSON written by buildOps,
        // and the fan nickname. Checks run in this order: duplicate op id, blank fields,
        // blacklist, active customer-service session, daily limit, and then the send itself. Every
        // outcome after the duplicate check writes a record, which is what later duplicate checks
        // and daily counts read.
        Map<String, String> context = activityDto.getContext();
        String appId = context.get("appId");
        String openId = context.get("openId");
        String content = context.get("content");
        String nickname = context.get("nickname");
        Long bizId = recommend.getBizId();
        String corpId = recommend.getCorpId();
        // recordRecommend reads the corp id from the DTO, so it is copied from the rule before any
        // record is written.
        activityDto.setCorpId(recommend.getCorpId());
        // 避免并发时，给用户重复发送消息，加分布式锁
        String lockKey = String.format("recommend_%s_%s", appId, openId);
        try {
            // The lock is per app and fan. Two callbacks for the same fan therefore run one after
            // the other, and the second sees the first's record in the duplicate check below.
            lock.lock(lockKey, 100, 60L, 50L);
            OfficialWiseRecommendRecord recommendFans = new OfficialWiseRecommendRecord();
            recommendFans.setOpRecordId(activityDto.getOpId());
            // Counts records carrying this op id, using the otherwise-empty entity as the filter.
            int fansOpRecordCount = recommendRecordMapper.selectCount(recommendFans);
            if (fansOpRecordCount > 0) {
                log.warn("操作opRecordId={} 消息记录已存在，不再重复操作", activityDto.getOpId());
                return null;
            }
            if (StringUtils.isBlank(appId) || StringUtils.isBlank(openId) || StringUtils.isBlank(content)) {
                log.warn("不合法的信息:{}", context);
                recordRecommend(appId, openId, recommend.getId(), content, activityDto, OpStatus.FAIL.getStatus(), "参数不合法");
                return new SendResult(OpStatus.FAIL.getStatus(), "参数不合法");
            }
            //异常状态不发送
            OfficialAccountFans fans = fansService.queryByFansId(appId, openId);
            // A fan with no stored fans row is not blocked here; only a row flagged as blacklisted
            // with 1 stops the push.
            if (fans != null && fans.getIsInBlacklist() == 1) {
                log.warn("粉丝被拉黑，不进行智能推送：{}", context);
                recordRecommend(appId, openId, recommend.getId(), content, activityDto, OpStatus.FAIL.getStatus(), "粉丝被拉黑");
                return new SendResult(OpStatus.FAIL.getStatus(), "粉丝被拉黑");
            }
            if (servantSessionService.getServingConversation(appId, openId) != null) {
                log.warn("粉丝正在被接待，不进行智能推送：{}", context);
                recordRecommend(appId, openId, recommend.getId(), content, activityDto, OpStatus.FAIL.getStatus(), "粉丝正在被接待");
                return new SendResult(OpStatus.FAIL.getStatus(), "粉丝正在被接待");
            }
            //每个粉丝每天推荐的信息条数不能超过指定数量
            Date now = new Date();
            // Today spans from the start to the end of the current day. For example, with the
            // default limit of 10 and 10 records already counted today, the push is refused and
            // recorded as a failure.
            int count = recommendRecordMapper.countByFansAndDate(appId, openId,
                    DateUtil.getStartOfDay(now),
                    DateUtil.getEndOfDay(now));
            // Uses the per-business setting when present, and 10 otherwise.
            int settingNum = settingService.getIntegerOrDefault(recommend.getBizId(),
                    SystemParamName.WISE_RECOMMEND_NUM_PER_DAY.getKey(), 10);
            if (count >= settingNum) {
                log.info("粉丝当天可接收的推荐条数为{}条，已发送{}条，不再推送", settingNum, count);
                recordRecommend(appId, openId, recommend.getId(), content, activityDto, OpStatus.FAIL.getStatus(), "粉丝当日接收条数超过限制");
                return new SendResult(OpStatus.FAIL.getStatus(), "粉丝当日接收条数超过限制");
            }
            // Only TEXT messages get nickname substitution. Other types are sent exactly as stored
            // in the op context.
            AutoReplyMsgDto msgDto = JacksonUtil.str2Obj(content, AutoReplyMsgDto.class);
            if (msgDto.getType() == AutoReplyMessageType.TEXT.getValue()) {
                msgDto.setContent(handleTextMsgContent(msgDto.getContent(), nickname));
            }
            if (logicAutoReplyService.send(msgDto, appId, openId, bizId, corpId)) {
                recordRecommend(appId, openId, recommend.getId(), content, activityDto, OpStatus.SUCCESS.getStatus(), "");
                return new SendResult(OpStatus.SUCCESS.getStatus(), "");
            } else {
                recordRecommend(appId, openId, recommend.getId(), content, activityDto, OpStatus.FAIL.getStatus(), "回复失败");
                return new SendResult(OpStatus.FAIL.getStatus(), "回复失败");
            }
        } catch (Exception e) {
            // Any exception, including a JSON parse failure, is recorded and reported as FAIL with
            // the exception message. That message may be null.
            log.error("推送失败", e);
            recordRecommend(appId, openId, recommend.getId(), content, activityDto, OpStatus.FAIL.getStatus(), e.getMessage());
            return new SendResult(OpStatus.FAIL.getStatus(), e.getMessage());
        } finally {
            // Runs on every path, including the duplicate-op early return.
            lock.unlock(lockKey);
        }
    }

    /**
     * Collects the placeholder names written as ${lowercase letters}. When one of them equals the
     * nickname format's value, every match of that format's regex is replaced.
     * Matcher.quoteReplacement makes $ or \ in a nickname literal, and a blank nickname becomes an
     * empty string. Other placeholders are left as written. Blank content is returned unchanged.
     */
    private String handleTextMsgContent(String content, String nickname) {
        if (StringUtils.isNoneBlank(content)) {
            Pattern pattern = Pattern.compile("\\$\\{([a-z]+)}");
            Matcher m = pattern.matcher(content);
            Set<String> formats = Sets.newHashSet();
            while (m.find()) {
                formats.add(m.group(1));
            }
            if (CollectionUtils.isNotEmpty(formats)) {
                for (String format : formats) {
                    if (MsgContentFormat.NICKNAME.getValue().equals(format)) {
                        return content.replaceAll(MsgContentFormat.NICKNAME.getReplaceRegex(),StringUtils.isNoneBlank(nickname)
                                ?Matcher.quoteReplacement(nickname):"");
                    }
                }
            }
        }
        return content;
    }

    /**
     * Writes one outcome record per handled op. The bizId comes from the callback and the corpId
     * from the rule copied onto the DTO. The behavior type is mapped from the behavior conf id,
     * with 0 when RecommendConf has no mapping. The op record id stored here is what responseMsg's
     * duplicate check queries.
     */
    private void recordRecommend(String appId, String openId, Long recommendId,
                                 String pushContent, RecommendActivityDto activityDto,
                                 Integer opStatus, String errorMsg) {
        OfficialWiseRecommendRecord recommendRecord = new OfficialWiseRecommendRecord();
        recommendRecord.setAppId(appId);
        recommendRecord.setBizId(activityDto.getBizId());
        recommendRecord.setCorpId(activityDto.getCorpId());
        recommendRecord.setOpenId(openId);
        recommendRecord.setWiseRecommendId(recommendId);
        recommendRecord.setOpTime(new Date());
        recommendRecord.setRecommendContent(pushContent);
        recommendRecord.setBehaviorType(Optional.ofNullable(RecommendConf.getBehaviorType(activityDto.getBehaviorConfId())).map(BehaviorType::getValue).orElse(0));
        recommendRecord.setCallbackContext(JacksonUtil.obj2Str(activityDto.getContext()));
        recommendRecord.setOpRecordId(activityDto.getOpId());
        recommendRecord.setOpConfId(activityDto.getOpConfId());
        recommendRecord.setOpStatus(opStatus);
        recommendRecord.setErrorMsg(errorMsg);
        recommendRecordMapper.insertSelective(recommendRecord);
    }

    /**
     * Shared by del, changeStatus, opStatistic, opLogs and detail. It fails when the row is absent
     * or belongs to an account the operator does not manage.
     */
    private OfficialWiseRecommend checkRecommend(Long id) {
        OfficialWiseRecommend recommend = recommendMapper.selectByPrimaryKey(id);
        if (recommend == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "本地记录不存在");
        }
        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();
        if (!managerAppIds.contains(recommend.getAppId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非公众号管理员，无操作权限");
        }
        return recommend;
    }

    /**
     * Maps the rule status to a graph status. FORBIDDEN maps to the forbidden status. NORMAL on a
     * non-permanent rule maps to WAIT before beginTime and EXPIRED after endTime. Every other case
     * maps to PROCESSING, including permanent rules and a NORMAL rule inside its window. For
     * example, a NORMAL rule beginning tomorrow with isPermanent 0 becomes WAIT.
     */
    private Integer mapStatus(Integer status, OfficialWiseRecommend recommend) {
        RecommendStatus openStatus = RecommendStatus.getByValue(status);
        if (openStatus == RecommendStatus.FORBIDDEN) {
            return ActivityStatus.FORBBIDEN.getStatus();
        }
        if (openStatus == RecommendStatus.NORMAL) {
            if (recommend.getIsPermanent() == 0) {
                Date now = new Date();
                Date beginTime = recommend.getBeginTime();
                Date endTime = recommend.getEndTime();
                if (now.before(beginTime)) {
                    return ActivityStatus.WAIT.getStatus();
                }
                if (now.after(endTime)) {
                    return ActivityStatus.EXPIRED.getStatus();
                }
            }
        }
        return ActivityStatus.PROCESSING.getStatus();
    }

    /**
     * Message and people counts default to 0 when the statistics have no entry for the rule's
     * graph, which includes rules with a null graph id.
     */
    private RecommendListResp buildRecommendListResp(OfficialWiseRecommend recommend,
                                                     Map<String, OfficialAccount> officialAccountMap,
                                                     Map<Long, GraphStatisticRespDto> statMap) {
        RecommendListResp resp = new RecommendListResp();
        buildCommonFields(recommend, resp, officialAccountMap.get(recommend.getAppId()));
        resp.setOpenStatus(EnumConstant.from(RecommendStatus.getByValue(recommend.getStatus())));
        GraphStatisticRespDto graphStat = statMap.get(recommend.getGraphId());
        resp.setMsgNum(Optional.ofNullable(graphStat).map(GraphStatisticRespDto::getFrequency).orElse(0));
        resp.setPeopleNum(Optional.ofNullable(graphStat).map(GraphStatisticRespDto::getNumber).orElse(0));
        return resp;
    }

    /**
     * Fills the fields shared by the list and detail views. App info is set only when the account
     * was found. unlimitedTrigger is 1 exactly when the stored trigger condition is
     * TriggerWay.ALL. The stored condition display is set first and then refreshed by
     * checkCondition.
     */
    private void buildCommonFields(OfficialWiseRecommend recommend, RecommendBaseDto resp, OfficialAccount app) {
        if (app != null) {
            resp.setAppInfo(new AppIdAndNameDto(app.getAppId(), app.getNickName(), app.getHeadImg()));
        }
        resp.setId(recommend.getId());
        resp.setBeginTime(recommend.getBeginTime());
        resp.setEndTime(recommend.getEndTime());
        resp.setTheme(recommend.getTheme());
        resp.setRepeatable(recommend.getRepeatable());
        resp.setUnlimitedTrigger(TriggerWay.ALL.name().equals(recommend.getTriggerCondition()) ? 1 : 0);
        resp.setBehaviorType(EnumConstant.from(BehaviorType.getByValue(recommend.getBehaviorType())));
        resp.setIsPermanent(recommend.getIsPermanent());
        resp.setCondition(recommend.getConditionDisplay());
        checkCondition(recommend, resp);
    }

    /**
     * Refreshes the stored condition display against current data, so deleted menus or QR codes
     * stop showing. An empty menu list keeps the stored display. Any exception is logged, and the
     * display keeps whatever value was set before it.
     */
    private void checkCondition(OfficialWiseRecommend recommend, RecommendBaseDto resp) {
        try {
            if (!recommend.getTriggerCondition().equals(TriggerWay.ALL.name())) {
                if (BehaviorType.CLICK_MENU.getValue() == recommend.getBehaviorType()) {
                    MenuInfo menuInfo = JacksonUtil.str2Obj(recommend.getConditionDisplay(), MenuInfo.class);
                    AppIdReq req = new AppIdReq();
                    req.setAppId(recommend.getAppId());
                    req.setOperatorId(LoginUtils.getCurrentUserId());
                    List<MenuInfo> menuInfos = menuManageService.flatAllEventMenu(req);
                    if (CollectionUtils.isNotEmpty(menuInfos)) {
                        // Menu keys and paths are compared case-insensitively. When no key
                        // matches, the condition is cleared to null. A key-and-path match is
                        // preferred; otherwise the first key-only match is used.
                        List<MenuInfo> keyMatchedMenuInfo = menuInfos.stream().filter(a -> a.getKey().equalsIgnoreCase(menuInfo.getKey())).collect(Collectors.toList());
                        if (CollectionUtils.isEmpty(keyMatchedMenuInfo)) {
                            resp.setCondition(null);
                        } else {
                            List<MenuInfo> keyAndPathMatchedMenuInfo = keyMatchedMenuInfo.stream().filter(a -> a.getPath().equalsIgnoreCase(menuInfo.getPath())).collect(Collectors.toList());
                            if (CollectionUtils.isEmpty(keyAndPathMatchedMenuInfo)) {
                                resp.setCondition(JacksonUtil.obj2Str(keyMatchedMenuInfo.get(0)));
                            } else {
                                resp.setCondition(JacksonUtil.obj2Str(keyAndPathMatchedMenuInfo.get(0)));
                            }
                        }
                    }
                } else if (BehaviorType.SCAN_QR.getValue() == recommend.getBehaviorType()) {
                    IdsReq dto = JacksonUtil.str2Obj(recommend.getConditionDisplay(), IdsReq.class);
                    List<Long> ids = dto.getIds();
                    List<OfficialChannelQrcode> channelQrcodes = channelQrcodeService.queryByIds(ids);
                    Set<Long> qrIds = channelQrcodes.stream().map(OfficialChannelQrcode::getId).collect(Collectors.toSet());
                    // Drops the ids that no longer resolve to a QR code before the display is
                    // re-serialized. For example, stored ids [1,2,3] with only 1 and 3 found give
                    // ids [1,3].
                    ids.retainAll(qrIds);
                    resp.setCondition(JacksonUtil.obj2Str(dto));
                }
            } else {
                resp.setCondition("");
            }
        } catch (Exception e) {
            log.error("failed", e);
        }
    }

    /**
     * Builds the entity from the request with the current user's biz, corp and operator ids. The
     * content list is stored as JSON, which detail later parses back.
     */
    private OfficialWiseRecommend buildRecommendRule(RecommendAddOrModReq req) {
        OfficialWiseRecommend recommend = new OfficialWiseRecommend();
        recommend.setAppId(req.getAppId());
        recommend.setTheme(req.getTheme());
        recommend.setBehaviorType(req.getBehaviorType());
        recommend.setBizId(LoginUtils.getCurrentUserBizId());
        recommend.setCorpId(LoginUtils.getCurrentUserCorpId());
        recommend.setBeginTime(req.getBeginTime());
        recommend.setEndTime(req.getEndTime());
        recommend.setContent(JacksonUtil.obj2Str(req.getContentList()));
        // Behavior type ALL, or an explicit unlimitedTrigger of 1, stores the trigger as
        // TriggerWay.ALL with an empty display. This is the value setGraphTrigger and
        // buildCommonFields test for.
        if (req.getBehaviorType() == BehaviorType.ALL.getValue() ||
                (req.getUnlimitedTrigger() != null && req.getUnlimitedTrigger() == 1)) {
            recommend.setTriggerCondition(TriggerWay.ALL.name());
            recommend.setConditionDisplay("");
        } else {
            recommend.setConditionDisplay(Optional.ofNullable(req.getCondition()).orElse(""));
            setTriggerCondition(recommend, req.getCondition(), req.getBehaviorType());
        }
        recommend.setIsPermanent(req.getIsPermanent());
        recommend.setRepeatable(req.getRepeatable());
        if (req.getId() == null) {
            recommend.setCreateTime(new Date());
            recommend.setCreatorId(LoginUtils.getCurrentUserId());
            recommend.setStatus(req.getStatus());
        }
        recommend.setUpdatorId(LoginUtils.getCurrentUserId());
        recommend.setUpdateTime(new Date());
        return recommend;
    }

    /**
     * Derives the value that setGraphTrigger matches on. For a menu, it is the key parsed from the
     * condition JSON. For QR codes, it is the comma-joined mark ids of the referenced codes. Other
     * behavior types leave the trigger condition unset. Unparseable JSON becomes a business error.
     */
    private void setTriggerCondition(OfficialWiseRecommend recommend, String condition, Integer behaviorType) {
        //点击菜单行为，以菜单key作为触发条件
        if (BehaviorType.CLICK_MENU.getValue() == behaviorType) {
            MenuInfo menuInfo;
            try {
                menuInfo = JacksonUtil.str2Obj(condition, MenuInfo.class);
            } catch (IOException e) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "发送条件错误");
            }
            recommend.setTriggerCondition(menuInfo.getKey());
        } else if (BehaviorType.SCAN_QR.getValue() == behaviorType) {
            IdsReq dto;
            try {
                dto = JacksonUtil.str2Obj(condition, IdsReq.class);
            } catch (IOException e) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "发送条件错误");
            }
            // Duplicate ids collapse here, so [5,5,7] checks two codes. Fewer returned codes than
            // distinct ids means at least one does not exist, and the save is rejected.
            Set<Long> qrIds = Sets.newHashSet(dto.getIds());
            List<OfficialChannelQrcode> channelQrcodes = channelQrcodeService.queryByIds(qrIds);
            if (CollectionUtils.isEmpty(channelQrcodes) || channelQrcodes.size() < qrIds.size()) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "含有不存在的渠道二维码");
            }
            // Mark ids are joined with commas and null mark ids are skipped. This is the list that
            // setGraphTrigger splits back into the qrId IN expression.
            recommend.setTriggerCondition(Joiner.on(",").skipNulls().join(channelQrcodes.stream().map(OfficialChannelQrcode::getMarkId).collect(Collectors.toList())));
        }
    }

    /**
     * Returns day-level statistics for one rule's graph, filtered to a single behavior, after the
     * usual permission check. The behavior type is translated to its behavior conf id via
     * RecommendConf.
     */
    @Override
    public List<StatisticDayDto> opStatistic(RecommendStatReq req) {
        log.info("statistic recommend with re={}, operatorId={}", req, LoginUtils.getCurrentUserId());
        Preconditions.checkArgument(req.getBehaviorType() != null, "行为类型为空");
        Preconditions.checkArgument(req.getBeginDay() != null, "开始时间为空");
        Preconditions.checkArgument(req.getEndDay() != null, "结束时间为空");
        Preconditions.checkArgument(req.getId() != null, "id为空");
        OfficialWiseRecommend recommend = checkRecommend(req.getId());
        StatisticReqDto reqDto = new StatisticReqDto();
        reqDto.setGraphId(recommend.getGraphId());
        reqDto.setBizId(String.valueOf(LoginUtils.getCurrentUserBizId()));
        reqDto.setBeginDay(req.getBeginDay());
        reqDto.setEndDay(req.getEndDay());
        reqDto.setBehaviorConfId(RecommendConf.getBehaviorConfId(req.getBehaviorType()));
        return opRecordService.statistics(reqDto.getBizId(), reqDto.getGraphId(), reqDto.getBeginDay(), reqDto.getEndDay(), reqDto.getBehaviorConfId());
    }

    /**
     * Entry point for a fan's action. Fans with no stored fans row are ignored. The Behavior's
     * object id is appId_openId. Its context carries appId and openId, plus menuKey or qrId
     * depending on the behavior type, matching the expressions built in setGraphTrigger, and the
     * nickname used later for text substitution.
     */
    @Override
    public void trigger(OfficialAccount account, String openId, Integer behaviorType, String condition) {
        log.info("trigger wise recommend with appId={},openId={},behaviorType={},condition={}",
                account.getAppId(), openId, behaviorType, condition);
        String appId = account.getAppId();
        OfficialAccountFans fans = fansService.queryByFansId(appId, openId);
        if (fans == null) {
            log.warn("公众号:{}, 粉丝:{} 不存在订阅关系!", appId, openId);
            return;
        }
        Behavior behavior = new Behavior();
        behavior.setBehaviorTime(new Date());
        behavior.setBizId(account.getBizId());
        behavior.setCorpId(account.getCorpId());
        behavior.setConfId(RecommendConf.getBehaviorConfId(behaviorType));
        behavior.setObjectId(Joiner.on("_").join(account.getAppId(), openId));
        Map<String, String> context = Maps.newHashMap();
        context.put("appId", account.getAppId());
        context.put("openId", openId);
        if (BehaviorType.CLICK_MENU.getValue() == behaviorType) {
            context.put("menuKey", condition);
        } else if (BehaviorType.SCAN_QR.getValue() == behaviorType) {
            context.put("qrId", condition);
        }
        context.put("nickname", fans.getNickname());
        behavior.setContext(context);
        behaviorProcess.process(behavior);
    }

    /**
     * Returns successful message ops of one rule's graph, optionally fuzzy-matched on nickname. It
     * works in two passes. The first builds each row and collects the material and fission ids.
     * The second batch-loads those ids once and fills the rows in, instead of doing one lookup per
     * row.
     */
    @Override
    public List<RecommendOpLogResp> opLogs(RecommendStatReq req) throws IOException {
        log.info("query recommend op logs with req={}, operatorId={}", req, LoginUtils.getCurrentUserId());
        Preconditions.checkArgument(req.getId() != null, "id is null");
        OfficialWiseRecommend recommend = checkRecommend(req.getId());
        StatisticReqDto apiParams = new StatisticReqDto();
        apiParams.setBizId(LoginUtils.getCurrentUserBizId().toString());
        apiParams.setGraphId(recommend.getGraphId());
        apiParams.setBeginDay(req.getBeginDay());
        apiParams.setEndDay(req.getEndDay());
        apiParams.setPageDto(req.getPageDto());
        apiParams.setOpStatus(OpStatus.SUCCESS.getStatus());
        if (StringUtils.isNoneBlank(req.getQuery())) {
            Map<String, String> context = Maps.newHashMap();
            context.put("nickname", req.getQuery());
            apiParams.setFuzzyMatchContext(context);
        }
        OpLogRespDto respDto = opRecordService.opLogs(apiParams);
        PageDto pageDto = req.getPageDto();
        List<OpLog> opLogs = respDto.getOpLogs();
        // With no logs, the caller's PageDto is zeroed. Otherwise the request's PageDto is
        // replaced by the one returned from the op record service.
        if (CollectionUtils.isEmpty(opLogs)) {
            if (pageDto != null) {
                pageDto.setCurPageCount(0);
                pageDto.setCount(0);
            }
            return Collections.emptyList();
        }
        req.setPageDto(respDto.getPageDto());
        List<Long> materialIds = Lists.newArrayList();
        List<Long> officialFissionIds = Lists.newArrayList();
        List<RecommendOpLogResp> result = Lists.newArrayList();
        for (OpLog opLog : opLogs) {
            result.add(newRecommendOpLogResp(opLog,recommend,materialIds,officialFissionIds));
        }
        Map<Long, MaterialResultDto> materialMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(materialIds)) {
            materialMap.putAll(commonMaterialService.queryMaterialMap(materialIds));
        }

        Map<Long, ActivityDto> officialFissionMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(officialFissionIds)) {
            // The fission activity's content column is JSON parsed into ActivityDto. A parse
            // failure throws IOException out of opLogs.
            List<OfficialActi> actiList = officialActiMapper.queryByIds(officialFissionIds);
            for (OfficialActi acti : actiList) {
                ActivityDto activityDto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
                officialFissionMap.put(acti.getId(), activityDto);
            }
        }
        setRecommendInfo(result, materialMap,officialFissionMap);
        return result;
    }


    /**
     * Builds one display row from an op log. The uuid is random on every call, so it is not stable
     * across queries. The condition shown is the rule's current display, not the one in effect
     * when the op ran. Only message ops with conf id 3 get message details.
     */
    private RecommendOpLogResp newRecommendOpLogResp(OpLog opLog, OfficialWiseRecommend recommend,
                                                     List<Long> materialIds,List<Long> officialFissionIds)
            throws IOException {
        RecommendOpLogResp resp = new RecommendOpLogResp();
        Map<String, String> behaviorContext = opLog.getOpContext();
        if (MapUtils.isNotEmpty(behaviorContext)) {
            resp.setNickname(behaviorContext.get("nickname"));
        }
        resp.setUuid(UUID.randomUUID().toString());
        resp.setBehaviorTime(opLog.getBehaviorTime());
        resp.setBehaviorType(EnumConstant.from(RecommendConf.getBehaviorType(opLog.getBehaviorConfId())));
        resp.setCondition(recommend.getConditionDisplay());
        resp.setSendTime(opLog.getOpTime());
        if (opLog.getOpConfId() == 3) {
            Map<String, String> opContext = opLog.getOpContext();
            String msgJson = opContext.get("content");
            if (StringUtils.isNoneBlank(msgJson)) {
                AutoReplyMsgDto msgDto = JacksonUtil.str2Obj(msgJson, AutoReplyMsgDto.class);
                resp.setMsgType(msgDto.getType());
                if (msgDto.getType() == AutoReplyMessageType.MATERIAL.getValue()) {
                    // For MATERIAL messages, the content holds the numeric material id. A
                    // non-numeric value throws NumberFormatException. The placeholder DTO only
                    // holds the id until setRecommendInfo fills in the rest.
                    Long materialId = Long.parseLong(msgDto.getContent());
                    materialIds.add(materialId);
                    SimpleMaterialDto dto = new SimpleMaterialDto();
                    dto.setId(materialId);
                    resp.setMaterial(dto);
                } else if (msgDto.getType() == AutoReplyMessageType.TEXT.getValue()) {
                    // Substitutes the nickname in the same way it was done at send time, so the
                    // log shows the text as sent.
                    resp.setMessage(handleTextMsgContent(msgDto.getContent(), resp.getNickname()));
                } else if(msgDto.getType() == AutoReplyMessageType.OFFICIAL_FISSION.getValue()) {
                    // The message holds the fission activity id for now, and setRecommendInfo
                    // swaps it for the activity summary.
                    resp.setMessage(msgDto.getContent());
                    officialFissionIds.add(Long.parseLong(msgDto.getContent()));
                } else if(msgDto.getType() == AutoReplyMessageType.TEMPLATE_MSG.getValue()) {
                    resp.setMessage(msgDto.getContent());
                } else if(msgDto.getType() == AutoReplyMessageType.NEWS.getValue()) {
                    resp.setMessage(msgDto.getContent());
                }
            }
        }
        return resp;
    }

    /**
     * Second pass of opLogs. Material rows get the title, type and URL, with the transcoded URL
     * preferred, plus the sub-articles for news material. A fission row's message becomes a JSON
     * object with autoResp, cover and actiName. When no activity was found for the id, the message
     * keeps the raw id string.
     */
    private void setRecommendInfo(List<RecommendOpLogResp> list,
                                  Map<Long, MaterialResultDto> materialMap,
                                  Map<Long, ActivityDto> officialFissionMap) {
        for (RecommendOpLogResp resp : list) {
            if (resp.getMsgType() == AutoReplyMessageType.MATERIAL.getValue()) {
                SimpleMaterialDto material = resp.getMaterial();
                Long materialId = material.getId();
                MaterialResultDto materialDto = materialMap.get(materialId);
                if (materialDto != null) {
                    material.setTitle(materialDto.getTitle());
                    material.setType(materialDto.getmType());
                    if (StringUtils.isNoneBlank(materialDto.getTranscodeUrl())) {
                        material.setUrl(materialDto.getTranscodeUrl());
                    } else {
                        material.setUrl(materialDto.getUrl());
                    }
                    if (materialDto.getmType().equals(MaterialType.NEWS.getValue())) {
                        List<NewsMaterialResp> newsMaterialRespList = Lists.newArrayList();
                        List<MaterialResultDto> subNews = materialDto.getSubNews();
                        subNews.forEach(news -> newsMaterialRespList.add(new NewsMaterialResp(news.getId(),
                                news.getTitle(), news.getAuthor(), news.getCover(), news.getDigest(), news.getContent())));
                        resp.setNewsMaterialInfo(newsMaterialRespList);
                    }
                }
            } else if (resp.getMsgType() == AutoReplyMessageType.OFFICIAL_FISSION.getValue()) {
                ActivityDto activityDto = officialFissionMap.get(Long.parseLong(resp.getMessage()));
                if (activityDto != null) {
                    Map<String, String> map = Maps.newHashMap();
                    map.put("autoResp", activityDto.getAutoResp());
                    map.put("cover", activityDto.getCover());
                    map.put("actiName", activityDto.getName());
                    resp.setMessage(JacksonUtil.obj2Str(map));
                }
            }
        }
    }

    /**
     * Returns a single rule with the shared display fields and the content list parsed from the
     * stored JSON. Any parse failure becomes a business error.
     */
    @Override
    public RecommendDetailResp detail(Long id) {
        log.info("query recommend detail with id={},operatorId={}", id, LoginUtils.getCurrentUserId());
        OfficialWiseRecommend recommend = checkRecommend(id);
        RecommendDetailResp resp = new RecommendDetailResp();
        OfficialAccount app = officialAccountService.queryByAppId(recommend.getAppId());
        buildCommonFields(recommend, resp, app);
        try {
            resp.setContentList(JacksonUtil.str2List(recommend.getContent(), RecommendContentDto.class));
            return resp;
        } catch (Exception e) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "发送内容解析异常");
        }
    }
}
