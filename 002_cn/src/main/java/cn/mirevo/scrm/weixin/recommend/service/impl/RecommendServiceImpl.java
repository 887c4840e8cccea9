/*
 * Manages rules that push messages to an official account's fans after a fan behavior: a menu
 * click, a subscribe, a sent message or a QR-code scan. Each rule is saved as an
 * OfficialWiseRecommend row and mirrored as an activity graph through GraphDefineService. trigger
 * feeds fan behaviors into BehaviorProcess, and the graph engine calls activityCallBack for each
 * send step. responseMsg then deduplicates, checks limits, sends and records the outcome. The
 * list, detail, statistics and log queries join the stored rules with per-graph figures from
 * OpRecordService. Every write or read by id first checks the rule's appId against the current
 * operator's managed app ids.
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
import cn.mirevo.scrm.weixin.recommend.common.dto.Expression.ActExpOpType;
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
import cn.mirevo.scrm.weixin.utils.AcitivityGraphUtils;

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
import com.kuaike.scrm.dal.official.channelQrcode.entity.OfficialChannelQrcode;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActi;
import com.kuaike.scrm.dal.official.fission.mapper.OfficialActiMapper;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;
import com.kuaike.scrm.dal.official.smartPush.dto.RecommendQueryParam;
import com.kuaike.scrm.dal.official.smartPush.entity.OfficialWiseRecommend;
import com.kuaike.scrm.dal.official.smartPush.entity.OfficialWiseRecommendRecord;
import com.kuaike.scrm.dal.official.smartPush.mapper.OfficialWiseRecommendMapper;
import com.kuaike.scrm.dal.official.smartPush.mapper.OfficialWiseRecommendRecordMapper;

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

/**
 * Keeps no per-request state of its own; each call works on the rule row, its graph id and the
 * current login context from LoginUtils.
 */
@Service
public class RecommendServiceImpl implements RecommendService {

    private static final Logger log = LoggerFactory.getLogger(RecommendServiceImpl.class);

    @Autowired
    private OperatorService operatorService;
    @Autowired
    private OfficialAccountService officialAccountService;
    @Autowired
    private GraphDefineService graphDefineService;
    @Autowired
    private BehaviorProcess behaviorProcess;
    @Autowired
    private OfficialActivityService officialActivityService;
    @Autowired
    private OpRecordService opRecordService;
    @Autowired
    private SettingService settingService;
    @Autowired
    private LogicAutoReplyService logicAutoReplyService;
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
     * Backs the rule rows; soft deletion sets isDel instead of removing the row.
     */
    @Resource
    private OfficialWiseRecommendMapper recommendMapper;
    /**
     * Holds one row per send attempt; responseMsg uses opRecordId on these rows to detect repeated
     * callbacks and counts them for the daily limit.
     */
    @Resource
    private OfficialWiseRecommendRecordMapper recommendRecordMapper;
    @Resource
    private OfficialActiMapper officialActiMapper;

    /**
     * Passed unchanged as activityPeriodTime on every graph request; it falls back to 172800 when
     * the property is not set.
     */
    @Value("${recommend.period:172800}")
    private Long recommendPeriod;
    /**
     * Every graph built here uses the SINGLE activity mode.
     */
    private static final Integer ACTIVITY_MODE = ActivityMode.SINGLE.getValue();

    /**
     * Runs in one transaction that rolls back on any exception, so a failure while building or
     * saving the graph also undoes the rule row written before it.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void addOrMod(RecommendAddOrModReq req) {
        log.info("addOrMod wide recommend rule with req={},operatorId={}", req, LoginUtils.getCurrentUserId());
        // Rejects a malformed request before any permission lookup or database write.
        req.validate();
        List<String> appIds = operatorService.getCurrentManagerAppIds();
        if (!appIds.contains(req.getAppId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "无公众号操作权限");
        }
        // The built entity already carries the derived trigger condition, display text and audit
        // fields; for a new rule it also carries the status.
        OfficialWiseRecommend recommend = buildRecommendRule(req);
        // A null id means create; any other id means edit an existing rule.
        if (req.getId() == null) {
            // The row is inserted first and updated after the graph exists, because graphId is
            // only known once addGraph returns.
            recommendMapper.insertSelective(recommend);
            startActivityGraph(req.getContentList(), recommend);
            // Persists the graphId set by startActivityGraph; with an empty content list no graph
            // is created and graphId stays unset.
            recommendMapper.updateByPrimaryKeySelective(recommend);
        } else {
            // Edits load the stored row so that fields the request must not change survive the
            // copy below.
            OfficialWiseRecommend existRecommend = recommendMapper.selectByPrimaryKey(req.getId());
            if (existRecommend == null) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "编辑的记录不存在");
            }
            // The stored appId is checked as well as the requested one, so a rule cannot be moved
            // from an account the operator does not manage.
            if (!appIds.contains(existRecommend.getAppId())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "无公众号操作权限");
            }
            // Keeps identity, graph link, on/off status, creation audit and delete flag from the
            // stored row; every other property, nulls included, comes from the freshly built
            // entity.
            BeanUtils.copyProperties(recommend, existRecommend,
                    new String[] {"id", "graphId", "status", "createTime", "creatorId", "isDel"});
            // A full update rather than a selective one, so properties left null by
            // buildRecommendRule overwrite the stored values.
            recommendMapper.updateByPrimaryKey(existRecommend);
            // Rebuilds the graph under the existing graphId; with an empty content list the graph
            // is left as it was.
            modActivityGraph(req.getContentList(), existRecommend);
        }
    }

    /**
     * Creates a graph only when there is content to send and stores the returned graph id on the
     * entity for the caller to persist.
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
     * Sends a full graph definition for the rule's existing graph id, so the engine replaces
     * nodes, edges and triggers as a whole.
     */
    private void modActivityGraph(List<RecommendContentDto> contentList, OfficialWiseRecommend recommend) {
        if (CollectionUtils.isEmpty(contentList)) {
            return;
        }
        GraphModReq graphModReq = buildGraphModReq(contentList, recommend);
        // The graph id comes from the stored row, since the copy in addOrMod never overwrites
        // graphId.
        graphModReq.setId(recommend.getGraphId());
        graphDefineService.modGraph(graphModReq);
    }

    /**
     * Copies the rule's schedule (permanent flag, begin, end, repeatable) into the graph request
     * and adds the biz id of the current login.
     */
    private GraphModReq buildGraphModReq(List<RecommendContentDto> contentList, OfficialWiseRecommend recommend) {
        GraphModReq graphModReq = new GraphModReq();
        graphModReq.setPermanent(recommend.getIsPermanent());
        graphModReq.setBizId(LoginUtils.getCurrentUserBizId());
        graphModReq.setBeginTime(recommend.getBeginTime());
        graphModReq.setEndTime(recommend.getEndTime());
        // The same configured period is used for every rule, whatever its schedule.
        graphModReq.setActivityPeriodTime(recommendPeriod);
        graphModReq.setRepeatable(recommend.getRepeatable());
        graphModReq.setActivityMode(ACTIVITY_MODE);
        graphModReq.setActGraph(buildGraph(contentList, recommend));
        return graphModReq;
    }

    /**
     * Turns the content list into a linear chain of nodes: all instant items go to the start node,
     * and each distinct delay gets one later node. Example: instant A, delay 10 B, delay 5 C and
     * delay 10 D give node 1 with A, node 2 with C, node 3 with B and D, plus edges 1 to 2 with
     * timeOut at least 300 and 2 to 3 with timeOut at least 600.
     */
    private Graph buildGraph(List<RecommendContentDto> contentList, OfficialWiseRecommend recommend) {
        Graph graph = new Graph();
        setGraphTriggers(graph, recommend);
        // A TreeMap keeps delays in ascending order, so the chain below runs from the shortest
        // delay to the longest; delay 0 holds the instant items.
        TreeMap<Long, List<RecommendContentDto>> delay2ContentsMap = Maps.newTreeMap();
        for (RecommendContentDto contentDto : contentList) {
            // Items whose send way is neither INSTANT nor DELAY are added to no node.
            if (contentDto.getSendWay() == SendWay.INSTANT.getValue()) {
                List<RecommendContentDto> contents = delay2ContentsMap.getOrDefault(0L, Lists.newArrayList());
                contents.add(contentDto);
                delay2ContentsMap.put(0L, contents);
            }
            // Items sharing the same delay value end up on the same node, in list order.
            if (contentDto.getSendWay() == SendWay.DELAY.getValue()) {
                List<RecommendContentDto> contents = delay2ContentsMap.getOrDefault(contentDto.getDelayTime(), Lists.newArrayList());
                contents.add(contentDto);
                delay2ContentsMap.put(contentDto.getDelayTime(), contents);
            }
        }

        // node
        List<Node> nodes = Lists.newArrayList();
        int nodeId = 1;
        // Removing key 0 leaves only real delays for the edge loop; with no instant items remove
        // returns null and the start node gets an empty op list.
        Node startNode = AcitivityGraphUtils.buildNode(nodeId++, buildOps(delay2ContentsMap.remove(0L)));
        nodes.add(startNode);

        // edge and node
        List<Edge> edges = Lists.newArrayList();
        // With only instant content the graph has a single node and no edges.
        if (MapUtils.isNotEmpty(delay2ContentsMap)) {
            int edgeStartNodeId = startNode.getId();
            Set<Map.Entry<Long, List<RecommendContentDto>>> entries = delay2ContentsMap.entrySet();
            for (Map.Entry<Long, List<RecommendContentDto>> entry : entries) {
                Long delay = entry.getKey();
                List<RecommendContentDto> contents = entry.getValue();
                nodes.add(AcitivityGraphUtils.buildNode(nodeId, buildOps(contents)));
                // The delay is multiplied by 60 before it is compared with timeOut, so a delay of
                // 5 becomes the argument "300".
                Condition condition = AcitivityGraphUtils.buildCondition(1,
                        AcitivityGraphUtils.buildExp("timeOut", ActExpOpType.GE.getType(), Lists.newArrayList(String.valueOf(delay * 60))));
                // Each edge starts at the previously added node, not at the start node, which
                // makes the nodes a single chain.
                edges.add(AcitivityGraphUtils.buildEdge(edgeStartNodeId, nodeId, 2, condition));
                // The next delay's edge will start from this node.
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
     * For the ALL behavior one trigger is built for each concrete behavior type and the relation
     * is set to 1; any other type builds a single trigger with relation 2.
     */
    private void setGraphTriggers(Graph graph, OfficialWiseRecommend recommend) {
        List<Condition> triggers = Lists.newArrayList();
        // When the behavior type is ALL, buildRecommendRule has set triggerCondition to the ALL
        // name, so no menuKey or qrId filter is added to these triggers.
        if (recommend.getBehaviorType() == BehaviorType.ALL.getValue()) {
            for (BehaviorType type : BehaviorType.values()) {
                if (type == BehaviorType.ALL) {
                    continue;
                }
                // setGraphTrigger reads the type from the entity, so the entity is switched to
                // each concrete type in turn.
                recommend.setBehaviorType(type.getValue());
                setGraphTrigger(triggers, recommend);
            }
            // Restores ALL because the same entity is persisted afterwards by addOrMod.
            recommend.setBehaviorType(BehaviorType.ALL.getValue());
            // The relation value 1 is used only for the multi-trigger ALL case.
            graph.setConditionRelation(1);
        } else {
            setGraphTrigger(triggers, recommend);
            // The relation value 2 is used whenever a single behavior type is configured.
            graph.setConditionRelation(2);
        }
        graph.setTriggers(triggers);
    }

    /**
     * Builds one condition per behavior type, each with its own condition code and an appId
     * equality check; any type not listed adds nothing. For CLICK_MENU and SCAN_QR,
     * triggerCondition must be non-null, since equals is called on it.
     */
    private void setGraphTrigger(List<Condition> triggers, OfficialWiseRecommend recommend) {
        Condition cond = null;
        if (recommend.getBehaviorType() == BehaviorType.CLICK_MENU.getValue()) {
            cond = AcitivityGraphUtils.buildCondition(4,
                    AcitivityGraphUtils.buildExp("appId", ActExpOpType.EQ.getType(), Lists.newArrayList(recommend.getAppId())));
            // A specific menu adds a menuKey equality, matched against the menuKey that trigger
            // puts into the behavior context.
            if (!recommend.getTriggerCondition().equals(TriggerWay.ALL.name())) {
                cond.getExps().add(AcitivityGraphUtils.buildExp("menuKey", ActExpOpType.EQ.getType(), Lists.newArrayList(recommend.getTriggerCondition())));
            }
        } else if (recommend.getBehaviorType() == BehaviorType.SUBSCRIBE.getValue()) {
            cond = AcitivityGraphUtils.buildCondition(2,
                    AcitivityGraphUtils.buildExp("appId", ActExpOpType.EQ.getType(), Lists.newArrayList(recommend.getAppId())));
        } else if (recommend.getBehaviorType() == BehaviorType.SEND_MSG.getValue()) {
            cond = AcitivityGraphUtils.buildCondition(3,
                    AcitivityGraphUtils.buildExp("appId", ActExpOpType.EQ.getType(), Lists.newArrayList(recommend.getAppId())));
        } else if (recommend.getBehaviorType() == BehaviorType.SCAN_QR.getValue()) {
            cond = AcitivityGraphUtils.buildCondition(5,
                    AcitivityGraphUtils.buildExp("appId", ActExpOpType.EQ.getType(), Lists.newArrayList(recommend.getAppId())));
            // A specific QR selection adds a qrId IN check over the stored mark ids, matched
            // against the qrId context value set by trigger.
            if (!recommend.getTriggerCondition().equals(TriggerWay.ALL.name())) {
                // triggerCondition holds mark ids joined by commas, as written by
                // setTriggerCondition; empty parts are dropped, so "a,,b" yields two ids.
                List<String> markIds = Splitter.on(",").omitEmptyStrings().splitToList(recommend.getTriggerCondition());
                cond.getExps().add(AcitivityGraphUtils.buildExp("qrId", ActExpOpType.IN.getType(), markIds));
            }
        }
        // Types with no matching branch leave cond null and are skipped instead of adding a null
        // trigger.
        if (cond != null) {
            triggers.add(cond);
        }
    }

    /**
     * Flattens the messages of every content item into send ops in list order, one op per message;
     * a null or empty list gives no ops.
     */
    private List<Op> buildOps(List<RecommendContentDto> contents) {
        List<Op> ops = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(contents)) {
            for (RecommendContentDto dto : contents) {
                // Each message is serialized to JSON under the key "content", which responseMsg
                // and newRecommendOpLogResp later parse back into AutoReplyMsgDto.
                for (AutoReplyMsgDto msgDto : dto.getMsg()) {
                    Map<String, String> context = Maps.newHashMap();
                    context.put("content", JacksonUtil.obj2Str(msgDto));
                    // Op conf id 3 is the only op type activityCallBack and newRecommendOpLogResp
                    // act on.
                    ops.add(AcitivityGraphUtils.buildOp(3, context));
                }
            }
        }
        return ops;
    }

    /**
     * Pages through the rules of the operator's accounts and attaches per-graph message and people
     * counts; pageDto, when given, receives total and page counts.
     */
    @Override
    public List<RecommendListResp> list(RecommendListReq req) {
        log.info("query recommend list with req={}, operatorId={}", req, LoginUtils.getCurrentUserId());
        StopWatchDto timer = new StopWatchDto("recommandList", true, log);
        timer.start("getCurrentManagerAppIds");
        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();
        timer.stop();
        // An operator who manages no account gets an empty list and the query is skipped.
        if (CollectionUtils.isEmpty(managerAppIds)) {
            timer.print();
            return Collections.emptyList();
        }
        // A requested appId narrows the query to that one account, but only when the operator
        // manages it; otherwise the result is empty.
        if (StringUtils.isNoneBlank(req.getAppId())) {
            if (!managerAppIds.contains(req.getAppId())) {
                timer.print();
                return Collections.emptyList();
            }
            // The narrowed list is also used for the account lookup below, so only the requested
            // account is loaded.
            managerAppIds = Collections.singletonList(req.getAppId());
        }

        PageDto pageDto = req.getPageDto();
        RecommendQueryParam queryParam = RecommendQueryParam.builder()
                .appIds(managerAppIds).bizId(LoginUtils.getCurrentUserBizId())
                .query(req.getQuery()).pageDto(pageDto).build();
        timer.start("queryList");
        List<OfficialWiseRecommend> recommendList = recommendMapper.queryList(queryParam);
        timer.stop();
        // An empty page resets both counts so a stale total is not reported.
        if (CollectionUtils.isEmpty(recommendList)) {
            if (pageDto != null) {
                pageDto.setCount(0);
                pageDto.setCurPageCount(0);
            }
            timer.print();
            return Collections.emptyList();
        } else if (pageDto != null) {
            timer.start("count");
            pageDto.setCount(recommendMapper.count(queryParam));
            timer.stop();
            pageDto.setCurPageCount(recommendList.size());
        }
        timer.start("queryByAppIds");
        Map<String, OfficialAccount> officialAccountMap = officialAccountService.queryByAppIds(managerAppIds);
        timer.stop();
        StatisticReqDto req2 = new StatisticReqDto();
        // Rules created without content have no graph, so graphIds may contain nulls; they simply
        // get no statistics below.
        List<Long> graphIds = recommendList.stream().map(rec -> rec.getGraphId()).collect(Collectors.toList());
        timer.start("graphStatistics");
        List<GraphStatisticRespDto> data = opRecordService.graphStatistics(LoginUtils.getCurrentUserBizId().toString(),
                graphIds);
        timer.stop();
        Map<Long, GraphStatisticRespDto> statMap = Maps.newHashMap();
        // Collectors.toMap throws on a repeated key, so graphStatistics must return at most one
        // entry per graph id.
        statMap.putAll(data.stream().collect(Collectors.toMap(stat -> stat.getGraphId(), Function.identity())));
        List<RecommendListResp> result = Lists.newArrayList();
        // Rules missing from statMap show zero messages and zero people.
        recommendList.forEach(rec -> result.add(buildRecommendListResp(rec, officialAccountMap, statMap)));
        timer.print();
        return result;
    }

    /**
     * Soft-deletes a rule and removes its graph, but only when the rule is switched off or its end
     * time has passed.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void del(Long id) {
        log.info("del recommend with id={}, operatorId={}", id, LoginUtils.getCurrentUserId());
        Preconditions.checkArgument(id != null, "id is null");
        OfficialWiseRecommend recommend = checkRecommend(id);
        // A missing end time counts as Long.MAX_VALUE, so a rule with no end date is always
        // treated as within its validity period.
        Long endTime = Optional.ofNullable(recommend.getEndTime()).map(date -> date.getTime()).orElse(Long.MAX_VALUE);
        // Deletion is refused while the status is not 0 and now is not after the end time; for
        // example, a rule ending tomorrow with status 1 cannot be deleted, while the same rule
        // with status 0 can.
        if (new Date().getTime() <= endTime && recommend.getStatus() != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "推送处于开启状态且在有效期内，不能删除");
        }
        // Only the delete flag and updater change; the selective update leaves the other columns
        // untouched.
        recommend.setIsDel(1);
        recommend.setUpdatorId(LoginUtils.getCurrentUserId());
        recommendMapper.updateByPrimaryKeySelective(recommend);
        // Runs after the row update, so if graph deletion throws, the rollback also restores the
        // row.
        graphDefineService.del(recommend.getGraphId());
    }

    /**
     * Stores the new status on the rule and pushes a matching activity status to its graph.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void changeStatus(Long id, Integer status) {
        log.info("change recommend status with id={}, status={}, operatorId={}", id, status, LoginUtils.getCurrentUserId());
        Preconditions.checkArgument(id != null, "id is null");
        // Only values known to RecommendStatus are accepted; a null or unknown status fails here.
        Preconditions.checkArgument(RecommendStatus.getByValue(status) != null, "status is null");
        OfficialWiseRecommend recommend = checkRecommend(id);
        recommend.setStatus(status);
        recommend.setUpdatorId(LoginUtils.getCurrentUserId());
        recommendMapper.updateByPrimaryKeySelective(recommend);
        // The graph status depends on the schedule as well as the requested status, as worked out
        // by mapStatus.
        graphDefineService.changeStatus(mapStatus(status, recommend), recommend.getGraphId());
    }

    /**
     * Entry point for the graph engine's op callbacks; invalid or orphaned callbacks are logged,
     * and every processed send reports a result back through OpRecordService.
     */
    @Override
    public void activityCallBack(RecommendActivityDto activityDto) {
        log.info("activity callback with activityDto={}", activityDto);
        if (activityDto == null || !activityDto.validate()) {
            log.warn("流程操作参数不合法");
            return;
        }
        Long activityId = activityDto.getGraphId();
        OfficialWiseRecommend recommend;
        // The assignment inside the condition loads the rule only when a graph id is present;
        // either miss is reported to the engine as a failure.
        if (activityId == null || (recommend = recommendMapper.getByGraphId(activityId)) == null) {
            log.warn("graphId={} 找不到对应的推送规则", activityId);
            opRecordService.callBack(activityDto.getOpId(), OpStatus.FAIL.getStatus(), "流程对应的规则不存在");
            return;
        }
        // Only op conf id 3, the send op built by buildOps, is handled; other ops get no callback.
        if (3 == activityDto.getOpConfId().intValue()) {
            SendResult sendResult = responseMsg(activityDto, recommend);
            // A null result means the op was already recorded, so no second callback is sent.
            if (sendResult != null) {
                opRecordService.callBack(activityDto.getOpId(), sendResult.getStatus(), sendResult.getMsg());
            }
        }
    }

    /**
     * Sends one pushed message to one fan and writes exactly one record row per processed op id,
     * success or failure. The checks run in a fixed order: duplicate op, blank parameters,
     * blacklist, live service session, daily limit, and only then the send.
     */
    private SendResult responseMsg(RecommendActivityDto activityDto, OfficialWiseRecommend recommend) {
        Map<String, String> context = activityDto.getContext();
        String appId = context.get("appId"), openId = context.get("openId"),
                content = context.get("content"), nickname = context.get("nickname");
        Long bizId = recommend.getBizId();
        String corpId = recommend.getCorpId();
        // recordRecommend reads corpId from the callback object, so it must be copied from the
        // rule before any record is written.
        activityDto.setCorpId(recommend.getCorpId());

        // The lock is per fan of an account, so concurrent callbacks for the same fan run one at a
        // time through the duplicate check and daily count below.
        String lockKey = String.format("recommend_%s_%s", appId, openId);
        try {
            // The lock arguments are passed as given to RedisDistributedLock; the finally block
            // always releases the key.
            lock.lock(lockKey, "", 100, 60L, 50L);
            OfficialWiseRecommendRecord recommendFans = new OfficialWiseRecommendRecord();
            recommendFans.setOpRecordId(activityDto.getOpId());
            // Counts rows already written for this op id; any row means an earlier delivery of the
            // same callback was processed.
            int fansOpRecordCount = recommendRecordMapper.selectCount(recommendFans);
            // 防止重复操作
            if (fansOpRecordCount > 0) {
                log.warn("操作opRecordId={} 消息记录已存在，不再重复操作", activityDto.getOpId());
                return null;
            }
            // 参数不合法
            if (StringUtils.isBlank(appId) || StringUtils.isBlank(openId) || StringUtils.isBlank(content)) {
                // Blank appId, openId or content is still recorded, so a retry of this op is
                // stopped by the duplicate check.
                log.warn("不合法的信息:{}", context);
                recordRecommend(appId, openId, recommend.getId(), content, activityDto,
                        OpStatus.FAIL.getStatus(), "参数不合法");
                return new SendResult(OpStatus.FAIL.getStatus(), "参数不合法");
            }
            // 粉丝被拉黑
            OfficialAccountFans fans = fansService.queryByFansId(appId, openId);
            // A fan with no local row is not treated as blacklisted and continues to the next
            // check.
            if (fans != null && fans.getIsInBlacklist() == 1) {
                log.warn("粉丝被拉黑，不进行智能推送：{}", context);
                recordRecommend(appId, openId, recommend.getId(), content, activityDto,
                        OpStatus.FAIL.getStatus(), "粉丝被拉黑");
                return new SendResult(OpStatus.FAIL.getStatus(), "粉丝被拉黑");
            }
            // 粉丝正在被接待
            if (servantSessionService.getServingConversation(appId, openId) != null) {
                // A fan currently in a service session is skipped, so automatic pushes do not
                // interrupt that conversation.
                log.warn("粉丝正在被接待，不进行智能推送：{}", context);
                recordRecommend(appId, openId, recommend.getId(), content, activityDto,
                        OpStatus.FAIL.getStatus(), "粉丝正在被接待");
                return new SendResult(OpStatus.FAIL.getStatus(), "粉丝正在被接待");
            }
            // 超出接收条数设置
            Date now = new Date();
            // Counts this fan's records between the start and end of the current day.
            int count = recommendRecordMapper.countByFansAndDate(
                    appId, openId, DateUtil.getStartOfDay(now), DateUtil.getEndOfDay(now));
            int settingNum = settingService.getIntegerOrDefault(recommend.getBizId(),
                    SystemParamName.WISE_RECOMMEND_NUM_PER_DAY.getKey(), 10);
            // The limit is the biz setting, or 10 when unset; with a limit of 10 and 10 records
            // today, the 11th push is refused.
            if (count >= settingNum) {
                log.info("粉丝当天可接收的推荐条数为{}条，已发送{}条，不再推送", settingNum, count);
                recordRecommend(appId, openId, recommend.getId(), content, activityDto,
                        OpStatus.FAIL.getStatus(), "粉丝当日接收条数超过限制");
                return new SendResult(OpStatus.FAIL.getStatus(), "粉丝当日接收条数超过限制");
            }
            // 发送文本消息中的昵称格式化
            AutoReplyMsgDto msgDto = JacksonUtil.str2Obj(content, AutoReplyMsgDto.class);
            // Only text messages get placeholder substitution; other message types are sent as
            // stored.
            if (msgDto.getType().intValue() == AutoReplyMessageType.TEXT.getValue()) {
                msgDto.setContent(handleTextMsgContent(msgDto.getContent(), nickname));
            }
            // A false return from the sender is recorded and reported as "回复失败", separately from
            // thrown exceptions.
            if (logicAutoReplyService.send(msgDto, appId, openId, bizId, corpId)) {
                recordRecommend(appId, openId, recommend.getId(), content, activityDto,
                        OpStatus.SUCCESS.getStatus(), "");
                return new SendResult(OpStatus.SUCCESS.getStatus(), "");
            }
            recordRecommend(appId, openId, recommend.getId(), content, activityDto,
                    OpStatus.FAIL.getStatus(), "回复失败");
            return new SendResult(OpStatus.FAIL.getStatus(), "回复失败");
        } catch (Exception e) {
            log.error("推送失败", e);
            recordRecommend(appId, openId, recommend.getId(), content, activityDto,
                    OpStatus.FAIL.getStatus(), e.getMessage());
            return new SendResult(OpStatus.FAIL.getStatus(), e.getMessage());
        } finally {
            // Runs on every path, including the early returns and the catch block.
            lock.unlock(lockKey);
        }
    }

    /**
     * Replaces the nickname placeholder in text with the fan's nickname; null or blank content, or
     * text without that placeholder, is returned unchanged.
     */
    private String handleTextMsgContent(String content, String nickname) {
        if (StringUtils.isNoneBlank(content)) {
            // Placeholders have the form ${letters} with only lowercase a to z, so ${Name} or
            // ${nick_name} are not collected.
            Pattern pattern = Pattern.compile("\\$\\{([a-z]+)}");
            Matcher matcher = pattern.matcher(content);
            Set<String> formats = Sets.newHashSet();
            while (matcher.find()) {
                formats.add(matcher.group(1));
            }
            // The set removes repeated placeholder names; only the NICKNAME format leads to a
            // replacement and other names stay in the text.
            if (CollectionUtils.isNotEmpty(formats)) {
                for (String format : formats) {
                    if (MsgContentFormat.NICKNAME.getValue().equals(format)) {
                        // quoteReplacement makes a nickname such as "a$b" appear literally instead
                        // of being read as a group reference; a blank nickname removes the
                        // placeholder.
                        return content.replaceAll(MsgContentFormat.NICKNAME.getReplaceRegex(),
                                Matcher.quoteReplacement(StringUtils.isNoneBlank(nickname) ? nickname : ""));
                    }
                }
            }
        }
        return content;
    }

    /**
     * Writes one send record; opRecordId is what the duplicate check in responseMsg looks for.
     */
    private void recordRecommend(String appId, String openId, Long recommendId, String pushContent,
                                 RecommendActivityDto activityDto, Integer opStatus, String errorMsg) {
        OfficialWiseRecommendRecord recommendRecord = new OfficialWiseRecommendRecord();
        recommendRecord.setAppId(appId);
        recommendRecord.setBizId(activityDto.getBizId());
        recommendRecord.setCorpId(activityDto.getCorpId());
        recommendRecord.setOpenId(openId);
        recommendRecord.setWiseRecommendId(recommendId);
        recommendRecord.setOpTime(new Date());
        recommendRecord.setRecommendContent(pushContent);
        // A behavior conf id that RecommendConf cannot map is stored as behavior type 0.
        recommendRecord.setBehaviorType(Optional.ofNullable(
                RecommendConf.getBehaviorType(activityDto.getBehaviorConfId()))
                .map(BehaviorType::getValue).orElse(0));
        recommendRecord.setCallbackContext(JacksonUtil.obj2Str(activityDto.getContext()));
        recommendRecord.setOpRecordId(activityDto.getOpId());
        recommendRecord.setOpConfId(activityDto.getOpConfId());
        recommendRecord.setOpStatus(opStatus);
        recommendRecord.setErrorMsg(errorMsg);
        recommendRecordMapper.insertSelective(recommendRecord);
    }

    /**
     * Loads a rule by id and requires that its account is managed by the current operator; used by
     * every id-based operation here.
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
     * Translates a rule status into an activity status. FORBIDDEN maps to FORBBIDEN; NORMAL on a
     * non-permanent rule maps to WAIT before the begin time and EXPIRED after the end time; every
     * other case maps to PROCESSING.
     */
    private Integer mapStatus(Integer status, OfficialWiseRecommend recommend) {
        RecommendStatus openStatus = RecommendStatus.getByValue(status);
        if (openStatus == RecommendStatus.FORBIDDEN) {
            return ActivityStatus.FORBBIDEN.getStatus();
        }
        // For a non-permanent rule, beginTime and endTime must be set, since before and after are
        // called on them.
        if (openStatus == RecommendStatus.NORMAL && recommend.getIsPermanent() == 0) {
            Date now = new Date();
            Date beginTime = recommend.getBeginTime();
            Date endTime = recommend.getEndTime();
            // Example: a NORMAL rule beginning tomorrow maps to WAIT; one that ended yesterday
            // maps to EXPIRED.
            if (now.before(beginTime)) {
                return ActivityStatus.WAIT.getStatus();
            } else if (now.after(endTime)) {
                return ActivityStatus.EXPIRED.getStatus();
            }
        }
        // Permanent rules and rules inside their window always map to PROCESSING when not
        // forbidden.
        return ActivityStatus.PROCESSING.getStatus();
    }

    /**
     * Assembles one list row from the rule, its account and its graph statistics.
     */
    private RecommendListResp buildRecommendListResp(OfficialWiseRecommend recommend,
                                                     Map<String, OfficialAccount> officialAccountMap,
                                                     Map<Long, GraphStatisticRespDto> statMap) {
        RecommendListResp resp = new RecommendListResp();
        buildCommonFields(recommend, resp, officialAccountMap.get(recommend.getAppId()));
        resp.setOpenStatus(EnumConstant.from(RecommendStatus.getByValue(recommend.getStatus())));
        GraphStatisticRespDto graphStat = statMap.get(recommend.getGraphId());
        // A rule without statistics, including one with no graph, shows 0 messages and 0 people.
        resp.setMsgNum(Optional.ofNullable(graphStat).map(stat -> stat.getFrequency()).orElse(0));
        resp.setPeopleNum(Optional.ofNullable(graphStat).map(stat -> stat.getNumber()).orElse(0));
        return resp;
    }

    /**
     * Fills the fields shared by list and detail responses; account info is set only when the
     * account was found.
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
        // unlimitedTrigger is 1 exactly when the stored trigger condition is the ALL name.
        resp.setUnlimitedTrigger(TriggerWay.ALL.name().equals(recommend.getTriggerCondition()) ? 1 : 0);
        resp.setBehaviorType(EnumConstant.from(BehaviorType.getByValue(recommend.getBehaviorType())));
        resp.setIsPermanent(recommend.getIsPermanent());
        resp.setCondition(recommend.getConditionDisplay());
        // Runs last so that it can overwrite the stored display condition set just above.
        checkCondition(recommend, resp);
    }

    /**
     * Refreshes the display condition against the account's current menus or QR codes. Any
     * exception keeps whatever value resp already holds, which at that point is the stored display
     * text.
     */
    private void checkCondition(OfficialWiseRecommend recommend, RecommendBaseDto resp) {
        // 存储显示的条件可能已经失效
        try {
            if (!recommend.getTriggerCondition().equals(TriggerWay.ALL.name())) {
                if (BehaviorType.CLICK_MENU.getValue() == recommend.getBehaviorType()) {
                    // The display text for a menu rule is the MenuInfo JSON saved by
                    // buildRecommendRule.
                    MenuInfo menuInfo = JacksonUtil.str2Obj(recommend.getConditionDisplay(), MenuInfo.class);
                    AppIdReq req = new AppIdReq();
                    req.setAppId(recommend.getAppId());
                    req.setOperatorId(LoginUtils.getCurrentUserId());
                    // If the account currently has no event menus, the stored display text is kept
                    // as is.
                    List<MenuInfo> menuInfos = menuManageService.flatAllEventMenu(req);
                    if (CollectionUtils.isNotEmpty(menuInfos)) {
                        // Keys are compared without regard to case.
                        List<MenuInfo> keyMatchedMenuInfo = menuInfos.stream()
                                .filter(menu -> menu.getKey().equalsIgnoreCase(menuInfo.getKey()))
                                .collect(Collectors.toList());
                        // A menu key that no longer exists clears the condition to null.
                        if (CollectionUtils.isEmpty(keyMatchedMenuInfo)){
                            resp.setCondition(null);
                        } else {
                            // When several menus share the key, one whose path also matches is
                            // preferred; otherwise the first key match is shown.
                            List<MenuInfo> keyAndPathMatchedMenuInfo = keyMatchedMenuInfo.stream()
                                    .filter(menu -> menu.getPath().equalsIgnoreCase(menuInfo.getPath()))
                                    .collect(Collectors.toList());
                            if (CollectionUtils.isEmpty(keyAndPathMatchedMenuInfo)) {
                                resp.setCondition(JacksonUtil.obj2Str(keyMatchedMenuInfo.get(0)));
                            } else {
                                resp.setCondition(JacksonUtil.obj2Str(keyAndPathMatchedMenuInfo.get(0)));
                            }
                        }
                    }
                } else if (BehaviorType.SCAN_QR.getValue() == recommend.getBehaviorType()) {
                    // The QR display text holds the selected ids as an IdsReq JSON.
                    IdsReq dto = JacksonUtil.str2Obj(recommend.getConditionDisplay(), IdsReq.class);
                    List<Long> ids = dto.getIds();
                    List<OfficialChannelQrcode> channelQrcodes = channelQrcodeService.queryByIds(ids);
                    Set<Long> qrIds = channelQrcodes.stream().map(qrcode -> qrcode.getId()).collect(Collectors.toSet());
                    // Drops ids whose QR code no longer exists, so only live codes are shown.
                    ids.retainAll(qrIds);
                    resp.setCondition(JacksonUtil.obj2Str(dto));
                }
            } else {
                // Unrestricted rules always display an empty condition.
                resp.setCondition("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the request onto a new rule entity, deriving the trigger condition and display text;
     * creation-only fields are set only when there is no id.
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
        // 全部行为或者无限制, 无触发条件
        if (req.getBehaviorType() == BehaviorType.ALL.getValue()
                || (req.getUnlimitedTrigger() != null && req.getUnlimitedTrigger() == 1)) {
            // ALL behaviors and unlimited triggers both store the ALL name, which setGraphTrigger
            // and buildCommonFields treat as no filter.
            recommend.setTriggerCondition(TriggerWay.ALL.name());
            recommend.setConditionDisplay("");
        } else {
            // The raw condition JSON is kept for display, while setTriggerCondition stores the
            // form that graph triggers match on.
            recommend.setConditionDisplay(Optional.ofNullable(req.getCondition()).orElse(""));
            setTriggerCondition(recommend, req.getCondition(), req.getBehaviorType());
        }
        recommend.setIsPermanent(req.getIsPermanent());
        recommend.setRepeatable(req.getRepeatable());
        // Status, creator and create time are set only for new rules; on edit they are excluded
        // from the copy in addOrMod anyway.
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
     * Stores the value used for trigger matching: the menu key for CLICK_MENU, or the comma-joined
     * mark ids of the chosen QR codes for SCAN_QR. Other types leave triggerCondition unset, which
     * setGraphTrigger never reads for them.
     */
    private void setTriggerCondition(OfficialWiseRecommend recommend, String condition, Integer behaviorType) {
        if (BehaviorType.CLICK_MENU.getValue() == behaviorType) {
            MenuInfo menuInfo = null;
            try {
                menuInfo = JacksonUtil.str2Obj(condition, MenuInfo.class);
            } catch (IOException e) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "发送条件错误");
            }
            // Only the key is kept, matching the menuKey that trigger receives when a fan clicks.
            recommend.setTriggerCondition(menuInfo.getKey());
        } else if (BehaviorType.SCAN_QR.getValue() == behaviorType) {
            IdsReq dto = null;
            try {
                dto = JacksonUtil.str2Obj(condition, IdsReq.class);
            } catch (IOException e) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "发送条件错误");
            }
            // Duplicate ids are removed first, so the size check below compares distinct ids.
            Set<Long> qrIds = Sets.newHashSet(dto.getIds());
            List<OfficialChannelQrcode> channelQrcodes = channelQrcodeService.queryByIds(qrIds);
            // Example: ids [7, 7, 9] become {7, 9}; if only code 7 exists, one result is fewer
            // than two ids and the request is rejected.
            if (CollectionUtils.isEmpty(channelQrcodes) || channelQrcodes.size() < qrIds.size()) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "含有不存在的渠道二维码");
            }
            // Mark ids, not row ids, are stored because trigger matching compares the qrId value
            // passed into trigger; null mark ids are skipped.
            recommend.setTriggerCondition(Joiner.on(",").skipNulls()
                    .join(channelQrcodes.stream().map(OfficialChannelQrcode::getMarkId).collect(Collectors.toList())));
        }
    }

    /**
     * Returns daily figures for one rule's graph in a day range, filtered to the requested
     * behavior type's conf id.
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
        // The behavior type is converted to the graph engine's conf id through RecommendConf, as
        // trigger does.
        reqDto.setBehaviorConfId(RecommendConf.getBehaviorConfId(req.getBehaviorType()));

        List<StatisticDayDto> data = opRecordService.statistics(
                reqDto.getBizId(), reqDto.getGraphId(), reqDto.getBeginDay(), reqDto.getEndDay(), reqDto.getBehaviorConfId());
        return data;
    }

    /**
     * Feeds one fan behavior into the graph engine; graphs whose triggers match the context then
     * run their send steps and call back activityCallBack.
     */
    @Override
    public void trigger(OfficialAccount account, String openId, Integer behaviorType, String condition) {
        log.info("trigger wise recommend with appId={},openId={},behaviorType={},condition={}",
                account.getAppId(), openId, behaviorType, condition);
        String appId = account.getAppId();
        // 粉丝已经取关, 则不触发推荐
        OfficialAccountFans fans = fansService.queryByFansId(appId, openId);
        // No local fan row means no subscription, and then no behavior is raised.
        if (fans == null) {
            log.warn("公众号:{}, 粉丝:{} 不存在订阅关系!", appId, openId);
            return;
        }
        Behavior behavior = new Behavior();
        behavior.setBehaviorTime(new Date());
        behavior.setBizId(account.getBizId());
        behavior.setCorpId(account.getCorpId());
        behavior.setConfId(RecommendConf.getBehaviorConfId(behaviorType));
        // Each fan of an account is one object, for example "A_B" for appId A and openId B.
        behavior.setObjectId(Joiner.on("_").join(account.getAppId(), openId));
        Map<String, String> context = Maps.newHashMap();
        context.put("appId", account.getAppId());
        context.put("openId", openId);
        // menuKey and qrId are the field names the triggers built in setGraphTrigger match on.
        if (BehaviorType.CLICK_MENU.getValue() == behaviorType) {
            context.put("menuKey", condition);
        } else if (BehaviorType.SCAN_QR.getValue() == behaviorType) {
            context.put("qrId", condition);
        }
        // Carries the nickname for text placeholder replacement and for nickname search in opLogs.
        context.put("nickname", fans.getNickname());
        behavior.setContext(context);
        // Processing is handed off here; any sending happens later through activityCallBack.
        behaviorProcess.process(behavior);
    }

    /**
     * Pages through successful send ops of one rule's graph and enriches each row with material or
     * fission details; a non-blank query fuzzy-matches the nickname.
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
        // Only successful sends are listed; failed attempts are left out.
        apiParams.setOpStatus(OpStatus.SUCCESS.getStatus());
        if (StringUtils.isNoneBlank(req.getQuery())) {
            Map<String, String> context = Maps.newHashMap();
            context.put("nickname", req.getQuery());
            apiParams.setFuzzyMatchContext(context);
        }
        OpLogRespDto respDto = opRecordService.opLogs(apiParams);
        PageDto pageDto = req.getPageDto();
        List<OpLog> opLogs = respDto == null ? null : respDto.getOpLogs();
        // No response or no logs gives an empty list and zeroes the page counts.
        if (respDto == null || CollectionUtils.isEmpty(opLogs)) {
            if (pageDto != null) {
                pageDto.setCurPageCount(0);
                pageDto.setCount(0);
            }
            return Collections.emptyList();
        }
        // The page info returned by the op record service replaces the request's.
        req.setPageDto(respDto.getPageDto());
        List<Long> materialIds = Lists.newArrayList();
        List<Long> officialFissionIds = Lists.newArrayList();
        List<RecommendOpLogResp> result = Lists.newArrayList();
        // The first pass builds rows and collects material and fission ids, so that each kind is
        // loaded in one batch below.
        for (OpLog opLog : opLogs) {
            result.add(newRecommendOpLogResp(opLog, recommend, materialIds, officialFissionIds));
        }
        // The batch maps start empty, so rows whose ids are not found keep their plain values.
        Map<Long, MaterialResultDto> materialMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(materialIds)) {
            materialMap.putAll(commonMaterialService.queryMaterialMap(materialIds));
        }
        Map<Long, ActivityDto> officialFissionMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(officialFissionIds)) {
            // Each activity's content column holds the ActivityDto JSON.
            List<OfficialActi> actiList = officialActiMapper.queryByIds(officialFissionIds);
            for (OfficialActi acti : actiList) {
                ActivityDto activityDto = JacksonUtil.str2Obj(acti.getContent(), ActivityDto.class);
                officialFissionMap.put(acti.getId(), activityDto);
            }
        }
        // Second pass: copies the batch-loaded details into the rows built above.
        setRecommendInfo(result, materialMap, officialFissionMap);
        return result;
    }

    /**
     * Completes material rows with title, type, URL and news items, and replaces a fission row's
     * id message with a small JSON of reply text, cover and name.
     */
    private void setRecommendInfo(List<RecommendOpLogResp> list,
                                  Map<Long, MaterialResultDto> materialMap,
                                  Map<Long, ActivityDto> officialFissionMap) {
        for (RecommendOpLogResp resp : list) {
            // Material rows always carry a SimpleMaterialDto with an id, set by
            // newRecommendOpLogResp.
            if (resp.getMsgType() == AutoReplyMessageType.MATERIAL.getValue()) {
                SimpleMaterialDto material = resp.getMaterial();
                Long materialId = material.getId();
                MaterialResultDto materialDto = materialMap.get(materialId);
                if (materialDto != null) {
                    material.setTitle(materialDto.getTitle());
                    material.setType(materialDto.getmType());
                    // A transcoded URL is preferred when present.
                    if (StringUtils.isNoneBlank(materialDto.getTranscodeUrl())) {
                        material.setUrl(materialDto.getTranscodeUrl());
                    } else {
                        material.setUrl(materialDto.getUrl());
                    }
                    // News material also lists its sub-articles.
                    if (materialDto.getmType().equals(MaterialType.NEWS.getValue())) {
                        List<NewsMaterialResp> newsMaterialRespList = Lists.newArrayList();
                        List<MaterialResultDto> subNews = materialDto.getSubNews();
                        subNews.forEach(news -> newsMaterialRespList.add(new NewsMaterialResp(
                                news.getId(), news.getTitle(), news.getAuthor(),
                                news.getCover(), news.getDigest(), news.getContent())));
                        resp.setNewsMaterialInfo(newsMaterialRespList);
                    }
                }
            } else if (resp.getMsgType() == AutoReplyMessageType.OFFICIAL_FISSION.getValue()) {
                // For fission rows the message still holds the activity id as text, as set in
                // newRecommendOpLogResp.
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
     * Returns a rule's common fields plus its stored content list.
     */
    @Override
    public RecommendDetailResp detail(Long id) {
        log.info("query recommend detail with id={},operatorId={}", id, LoginUtils.getCurrentUserId());
        OfficialWiseRecommend recommend = checkRecommend(id);
        RecommendDetailResp resp = new RecommendDetailResp();
        OfficialAccount app = officialAccountService.queryByAppId(recommend.getAppId());
        buildCommonFields(recommend, resp, app);
        try {
            // The content column is the JSON written by buildRecommendRule; a parse failure
            // becomes a business error.
            resp.setContentList(JacksonUtil.str2List(recommend.getContent(), RecommendContentDto.class));
        } catch (Exception e) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "发送内容解析异常");
        }
        return resp;
    }

    /**
     * Builds one log row from an op log. Material and fission ids are appended to the caller's
     * lists for later batch loading, and the message or material is filled only partly here.
     */
    private RecommendOpLogResp newRecommendOpLogResp(OpLog opLog,
                                                     OfficialWiseRecommend recommend,
                                                     List<Long> materialIds,
                                                     List<Long> officialFissionIds) throws IOException {
        RecommendOpLogResp resp = new RecommendOpLogResp();
        Map<String, String> behaviorContext = opLog.getOpContext();
        if (MapUtils.isNotEmpty(behaviorContext)) {
            resp.setNickname(behaviorContext.get("nickname"));
        }
        // A random id is generated for each row each time it is built.
        resp.setUuid(UUID.randomUUID().toString());
        resp.setBehaviorTime(opLog.getBehaviorTime());
        resp.setBehaviorType(EnumConstant.from(RecommendConf.getBehaviorType(opLog.getBehaviorConfId())));
        resp.setCondition(recommend.getConditionDisplay());
        resp.setSendTime(opLog.getOpTime());
        // Only send ops, conf id 3, carry message content under "content".
        if (opLog.getOpConfId().intValue() == 3) {
            Map<String, String> opContext = opLog.getOpContext();
            String msgJson = opContext.get("content");
            if (StringUtils.isNoneBlank(msgJson)) {
                AutoReplyMsgDto msgDto = JacksonUtil.str2Obj(msgJson, AutoReplyMsgDto.class);
                resp.setMsgType(msgDto.getType());
                // Material content is a numeric id; a non-numeric value makes parseLong throw.
                if (msgDto.getType() == AutoReplyMessageType.MATERIAL.getValue()) {
                    Long materialId = Long.parseLong(msgDto.getContent());
                    materialIds.add(materialId);
                    SimpleMaterialDto dto = new SimpleMaterialDto();
                    dto.setId(materialId);
                    resp.setMaterial(dto);
                } else if (msgDto.getType() == AutoReplyMessageType.TEXT.getValue()) {
                    // Text is shown with the nickname filled in, as the fan received it.
                    resp.setMessage(handleTextMsgContent(msgDto.getContent(), resp.getNickname()));
                } else if (msgDto.getType() == AutoReplyMessageType.OFFICIAL_FISSION.getValue()) {
                    resp.setMessage(msgDto.getContent());
                    officialFissionIds.add(Long.parseLong(msgDto.getContent()));
                } else if (msgDto.getType() == AutoReplyMessageType.TEMPLATE_MSG.getValue()) {
                    resp.setMessage(msgDto.getContent());
                } else if (msgDto.getType() == AutoReplyMessageType.NEWS.getValue()) {
                    resp.setMessage(msgDto.getContent());
                }
            }
        }
        return resp;
    }
}
