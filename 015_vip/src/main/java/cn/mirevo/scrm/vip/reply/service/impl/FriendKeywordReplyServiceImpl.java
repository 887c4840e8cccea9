/*
 * Stores keyword auto-replies for wework accounts, each as one reply row, one keyword row and one
 * row per account digit id, and hands every other reply type (rtype) to FriendDefaultReplyService.
 * add and modify run validate, turn account numbers into digit ids with toWeworkDigitIds, write
 * the rows, and for exact keywords call clear to take the same keyword off the same accounts in
 * other replies. list narrows reply ids by keyword and account filters before a counted, paged
 * query, and toRespList batch-loads the related rows. Every keyword write ends with
 * friendKeywordCacheService.newVersion().
 */
package cn.mirevo.scrm.vip.reply.service.impl;

import cn.mirevo.scrm.vip.cache.service.FriendKeywordCacheService;
import cn.mirevo.scrm.vip.reply.dto.AutoReplyMessageDto;
import cn.mirevo.scrm.vip.reply.dto.AutoReplyWordDto;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyCheckReq;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyIdReqDto;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyListReq;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyReq;
import cn.mirevo.scrm.vip.reply.dto.resp.FriendKeywordReplyDetailResp;
import cn.mirevo.scrm.vip.reply.dto.resp.FriendKeywordReplyListResp;
import cn.mirevo.scrm.vip.reply.enums.AutoReplyRelationType;
import cn.mirevo.scrm.vip.reply.enums.AutoReplyType;
import cn.mirevo.scrm.vip.reply.enums.FriendMsgReplyType;
import cn.mirevo.scrm.vip.reply.enums.KeywordMatchType;
import cn.mirevo.scrm.vip.reply.service.FriendDefaultReplyService;
import cn.mirevo.scrm.vip.reply.service.FriendKeywordReplyService;
import cn.mirevo.scrm.vip.reply.utils.KeywordUtil;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.StrIdAndNameDto;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.SHA1Utils;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;
import com.kuaike.scrm.dal.vip.dto.VipUserDto;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAuthorizeAccountMapper;
import com.kuaike.scrm.dal.vip.reply.dto.ExistFriendKeywordDto;
import com.kuaike.scrm.dal.vip.reply.dto.FriendKeywordListParams;
import com.kuaike.scrm.dal.vip.reply.dto.VipAutoReplyWeworkNickNameDto;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReply;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReplyWework;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReplyWord;
import com.kuaike.scrm.dal.vip.reply.enums.VipWeworkConfigType;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyMapper;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyWeworkMapper;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyWordMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 企微好友关键词回复设置实现类
 *
 */
@Service
public class FriendKeywordReplyServiceImpl implements FriendKeywordReplyService {
    private static final Logger log = LoggerFactory.getLogger(FriendKeywordReplyServiceImpl.class);

    /**
     * Supplies the num given to each new reply, keyword and account row.
     */
    @Autowired
    private IdGen idGen;
    /**
     * newVersion() is called at the end of keyword add, modify and delete, after all rows are
     * written.
     */
    @Autowired
    private FriendKeywordCacheService friendKeywordCacheService;
    @Autowired
    private VipAutoReplyMapper vipAutoReplyMapper;
    @Autowired
    private VipAutoReplyWordMapper vipAutoReplyWordMapper;
    @Autowired
    private VipAutoReplyWeworkMapper vipAutoReplyWeworkMapper;
    @Autowired
    private VipWeworkAuthorizeAccountMapper vipWeworkAuthorizeAccountMapper;
    @Autowired
    private UserMapper userMapper;
    @Autowired
    private WeworkUserMapper weworkUserMapper;
    /**
     * add, modify and check pass any request whose rtype is not KEYWORD straight to this service.
     */
    @Autowired
    private FriendDefaultReplyService friendDefaultReplyService;

    /**
     * 根据企微用户编号查询企微数字ID
     */
    private List<String> toWeworkDigitIds(Long bizId, String corpId, List<String> weworkUserNums) {
        // Resolves in three stages, each throwing BusinessException when nothing is left: wework
        // users matched by number, those with a non-blank digit id, and their vip records for this
        // bizId.
        List<WeworkUser> weworkUsers = weworkUserMapper.queryWeworkUsersByDigitId(corpId, weworkUserNums);
        if (CollectionUtils.isEmpty(weworkUsers)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未选择开通企微宝的用户");
        }
        // Users without a digit id are dropped here, so they are never checked below and never
        // returned.
        weworkUsers = weworkUsers.stream().filter(item -> StringUtils.isNotBlank(item.getWeworkDigitId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(weworkUsers)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未选择开通企微宝的合法用户");
        }
        // 查询对应的VipUser
        List<VipUserDto> list = vipWeworkAuthorizeAccountMapper.batchQueryByWeworkNums(bizId, weworkUserNums);
        if (CollectionUtils.isEmpty(list)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "所选用户未开通企微宝");
        }
        // Keyed by wework user number; vip records with a blank digit id are left out, so such a
        // user counts as not opened. If two records share a number, the later one wins.
        Map<String, VipUserDto> mapToWeworkUserNum = list.stream()
                .filter(it -> StringUtils.isNotBlank(it.getWeworkDigitId()))
                .collect(Collectors.toMap(VipUserDto::getWeworkUserNum, dto -> dto, (v1, v2) -> v2));

        // 所有员工必须开通企微宝
        for (WeworkUser item : weworkUsers) {
            // The first user with no vip record aborts the whole call, and that user's name goes
            // into the message.
            VipUserDto vipUserDto = mapToWeworkUserNum.get(item.getNum());
            String userName = item.getName();
            if (Objects.isNull(vipUserDto)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "[" + userName + "]未开通企微宝");
            }
        }

        // One digit id per remaining user, in the order the mapper returned them.
        return weworkUsers.stream().map(WeworkUser::getWeworkDigitId).collect(Collectors.toList());
    }

    /**
     * The whole method is one transaction, so a failure in a later step rolls back the reply,
     * account and keyword rows. It returns the new reply id, or whatever
     * FriendDefaultReplyService.add returns for non-keyword types.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long add(FriendKeywordReplyReq params) {
        log.info("add friend keyword reply with params={}", params);
        Preconditions.checkArgument(params != null);
        Preconditions.checkArgument(params.getRtype() != null, "消息类型为空");
        if (params.getRtype() != FriendMsgReplyType.KEYWORD.getValue()) {
            return friendDefaultReplyService.add(params);
        }
        // validate runs before any database access and guarantees weworkIds is non-empty for
        // toWeworkDigitIds.
        validate(params);

        // 查询企微数字ID
        List<String> weworkDigitIds = toWeworkDigitIds(params.getBizId(), params.getCorpId(), params.getWeworkIds());
        // 自动回复方式： 按企微
        params.setRelationType(AutoReplyRelationType.WEWORK.getValue());
        // 自动回复类型：关键词回复
        params.setReplyType(AutoReplyType.KEYWORD_REPLY.getValue());

        // 新建vip_auto_reply
        VipAutoReply reply = newVipAutoReply(params);
        // newVipAutoReply fills only content fields, so audit, node, biz and num fields are set
        // here.
        reply.setCreateBy(params.getOperatorId());
        reply.setUpdateBy(params.getOperatorId());
        reply.setNodeId(params.getNodeId());
        reply.setBizId(params.getBizId());
        reply.setNum(idGen.getNum());
        reply.setCreateTime(new Date());
        reply.setUpdateTime(new Date());
        vipAutoReplyMapper.insertSelective(reply);
        // newVipAutoReplyWord reads autoReplyId from params.getId(), so this id must be copied
        // back after the insert and before the keyword row is built.
        params.setId(reply.getId());

        // 新建vip_auto_reply_wework
        List<VipAutoReplyWework> weworkList = newVipReplyWeworkList(params.getBizId(), reply.getId(), weworkDigitIds, params.getOperatorId());
        // One account row per digit id, all pointing at the new reply id.
        vipAutoReplyWeworkMapper.batchInsert(weworkList);

        // 新建vip_auto_reply_word
        VipAutoReplyWord word = newVipAutoReplyWord(params);
        // newVipAutoReplyWord sets only keyword, type, autoReplyId and updateBy; the rest is
        // filled here.
        word.setCreateBy(params.getOperatorId());
        word.setBizId(params.getBizId());
        word.setNodeId(params.getNodeId());
        word.setNum(idGen.getNum());
        word.setCreateTime(new Date());
        word.setUpdateTime(new Date());
        vipAutoReplyWordMapper.insertSelective(word);

        // 若关键词是精确类型，则需要查询相同的关键词并在商户内去重
        if (word.getType() == KeywordMatchType.ACCURATE.getValue()) {
            // Only exact keywords are deduplicated. A fuzzy keyword can sit on the same accounts
            // as other replies with no cleanup.
            List<ExistFriendKeywordDto>  existKeywords = queryExistKeywords(word.getKeyword(),
                    weworkDigitIds, reply.getId(), reply.getBizId());
            if (CollectionUtils.isNotEmpty(existKeywords)) {
                // 清理重复
                clear(existKeywords, params.getOperatorId());
            }
        }
        // 更新关键词版本
        friendKeywordCacheService.newVersion();
        // Returns the id copied into params after the reply insert.
        return params.getId();
    }

    /**
     * Runs all adds in this method's single transaction, so one failing item rolls back the items
     * added before it. A null or empty list only logs a warning.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addAll(List<FriendKeywordReplyReq> list) {
        log.info("add all friend keyword reply with list={}", list);
        if (CollectionUtils.isEmpty(list)) {
            log.warn("friend keyword reply list is empty.");
            return;
        }
        for (FriendKeywordReplyReq params : list) {
            add(params);
        }
    }

    /**
     * Same flow as add, but the reply row is updated selectively, the reply's account rows are
     * logically deleted and inserted again from the new digit ids, and the existing keyword row is
     * edited in place.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void modify(FriendKeywordReplyReq params) {
        log.info("modify friend keyword reply with params={}", params);
        Preconditions.checkArgument(params != null);
        Preconditions.checkArgument(params.getRtype() != null, "消息类型为空");
        if (params.getRtype() != FriendMsgReplyType.KEYWORD.getValue()) {
            friendDefaultReplyService.modify(params);
            return;
        }
        validate(params);
        // The id is checked after validate, so a request missing both fields reports the validate
        // error first.
        Preconditions.checkArgument(params.getId() != null, "id不可为空");

        // 查询企微数字ID
        List<String> weworkDigitIds = toWeworkDigitIds(params.getBizId(), params.getCorpId(), params.getWeworkIds());
        // 自动回复方式： 按企微
        params.setRelationType(AutoReplyRelationType.WEWORK.getValue());
        // 自动回复类型：关键词回复
        params.setReplyType(AutoReplyType.KEYWORD_REPLY.getValue());
        // The logical-delete mappers take a list, so the single id is wrapped.
        List<Long> ids = Collections.singletonList(params.getId());
        Long updateBy = params.getOperatorId();
        Date updateTime = new Date();

        // vip_auto_reply
        VipAutoReply reply = newVipAutoReply(params);
        // Besides these, the selective update writes replyType, relationType, request, message and
        // digest. The fields set to null are skipped and keep their stored values.
        reply.setId(params.getId());
        reply.setUpdateBy(updateBy);
        reply.setUpdateTime(updateTime);
        // 不修改的字段
        reply.setCreateBy(null);
        reply.setNodeId(null);
        reply.setBizId(null);
        vipAutoReplyMapper.updateByPrimaryKeySelective(reply);

        // vip_auto_reply_wework
        List<VipAutoReplyWework> weworkList = newVipReplyWeworkList(params.getBizId(), reply.getId(), weworkDigitIds, params.getOperatorId());
        // 删除老数据
        vipAutoReplyWeworkMapper.logicDeleteByAutoReplyIds(ids, updateBy, updateTime);
        // 插入微信号数据
        vipAutoReplyWeworkMapper.batchInsert(weworkList);

        // vip_auto_reply_word
        VipAutoReplyWord word = vipAutoReplyWordMapper.selectByAutoReplyId(params.getId());
        // The stored keyword row is reused, so its id, num and create fields stay as they are. If
        // no row exists for this reply, word is null, the setter throws, and the transaction rolls
        // back.
        AutoReplyWordDto keyword = params.getKeyword();
        word.setKeyword(keyword.getWord());
        word.setType(keyword.getType());
        word.setUpdateBy(updateBy);
        word.setUpdateTime(updateTime);
        vipAutoReplyWordMapper.updateByPrimaryKeySelective(word);

        // 若关键词是精确类型，则需要查询相同的关键词并在商户内去重
        if (word.getType() == KeywordMatchType.ACCURATE.getValue()) {
            // Uses the request's bizId and id; the account rows written above are the current ones
            // for this reply.
            List<ExistFriendKeywordDto> existKeywords = queryExistKeywords(word.getKeyword(),
                    weworkDigitIds, params.getId(), params.getBizId());
            if (CollectionUtils.isNotEmpty(existKeywords)) {
                // 清理重复
                clear(existKeywords, params.getOperatorId());
            }
        }
        // 更新关键词版本
        friendKeywordCacheService.newVersion();
    }

    /**
     * Returns true only when the mapper finds an existing match for an exact keyword on the given
     * accounts. It returns false for a blank keyword, for a fuzzy keyword that passes validation,
     * or for no accounts. toWeworkDigitIds can still throw for accounts that have not opened the
     * service.
     */
    @Override
    public Boolean check(FriendKeywordReplyCheckReq params) {
        log.info("check friend keyword reply with params={}", params);
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getRtype() != null, "rtype is null");
        if (params.getRtype() != FriendMsgReplyType.KEYWORD.getValue()) {
            return friendDefaultReplyService.check(params);
        }
        Preconditions.checkArgument(params.getBizId() != null, "商户ID为空");
        Preconditions.checkArgument(params.getType() != null, "关键词类型为空");

        if (StringUtils.isBlank(params.getKeyword())) {
            log.info("关键词为空，不需要检测");
            return false;
        }

        // 校验模糊搜索关键词的合法性
        if (params.getType() == KeywordMatchType.FUZZY.getValue()) {
            KeywordUtil.validateFuzzyKeyword(params.getKeyword());
            return false;
        }

        if (CollectionUtils.isEmpty(params.getWeworkIds())) {
            log.info("微信号为空，不需要检测");
            return false;
        }

        // 查询企微数字ID
        List<String> weworkDigitIds = toWeworkDigitIds(params.getBizId(), params.getCorpId(), params.getWeworkIds());
        // 查询是否已存在重复的关键词
        Long replyId = params.getId();
        List<ExistFriendKeywordDto> existKeywords = vipAutoReplyWeworkMapper.queryExistFriendKeywords(
                params.getKeyword(),
                weworkDigitIds,
                replyId,
                AutoReplyType.KEYWORD_REPLY.getValue(),
                AutoReplyRelationType.WEWORK.getValue(),
                params.getBizId());
        return CollectionUtils.isNotEmpty(existKeywords);
    }

    @Override
    public FriendKeywordReplyListResp list(FriendKeywordReplyListReq params) {
        log.info("query friend keyword reply list with params={}", params);
        Preconditions.checkArgument(params != null, "查询参数为空");
        Preconditions.checkArgument(params.getOperatorId() != null, "operatorId不可为空");
        Preconditions.checkArgument(params.getBizId() != null, "bizId不可为空");

        // Null means no keyword filter. Each filter returns early when its lookup finds nothing,
        // so a non-null set here is never empty.
        Set<Long> keywordFiltedIds = null; // 关键词搜索
        // 根据关键词搜索先筛选出autoReplyId
        if (StringUtils.isNoneBlank(params.getKeywordQuery())) {
            // The fuzzy search gets only the query text; bizId is applied by the count and page
            // queries at the end.
            List<Long> autoReplyIds = vipAutoReplyWordMapper.fuzzyQueryAutoReplyIds(params.getKeywordQuery());
            if (!CollectionUtils.isNotEmpty(autoReplyIds)) {
                log.info("找不到匹配的关键词，筛选结果为空. keywordQuery={}", params.getKeywordQuery());
                return emptyFriendKeywordReplyListResp();
            }
            keywordFiltedIds = new HashSet<>(autoReplyIds);
            log.info("Filted by keyword={}, autoReplyIds={}", params.getKeywordQuery(), keywordFiltedIds);
        }

        Set<Long> weworkFiltedIds = null; // 搜索微信号
        // 根据微信号ID搜索先筛选出autoReplyId
        if (StringUtils.isNoneBlank(params.getWeworkId())) {
            // The account filter takes a single account number and resolves it to one digit id
            // before looking up that account's reply rows.
            String weworkDigitId = weworkUserMapper.queryWeworkDigitIdByNum(params.getWeworkId());
            if (StringUtils.isBlank(weworkDigitId)) {
                log.info("找不到匹配的weworkDigitId，筛选结果为空. weworkId={}", params.getWeworkId());
                return emptyFriendKeywordReplyListResp();
            }

            List<VipAutoReplyWework> list = vipAutoReplyWeworkMapper.queryByWeworkId(weworkDigitId);
            if (!CollectionUtils.isNotEmpty(list)) {
                log.info("找不到匹配的微信号，筛选结果为空. weworkId={}", params.getWeworkId());
                return emptyFriendKeywordReplyListResp();
            }
            weworkFiltedIds = list.stream().map(VipAutoReplyWework::getAutoReplyId).collect(Collectors.toSet());
            log.info("Filted by weworkId={}, autoReplyIds={}", params.getWeworkId(), weworkFiltedIds);
        }

        Collection<Long> ids = null;
        // With both filters only ids in both sets remain. For example, keyword ids {1,2,3} and
        // account ids {2,5} leave {2}, while {1} and {5} leave nothing and return an empty page.
        if (keywordFiltedIds != null && weworkFiltedIds != null) {
            // 取交集
            ids = Sets.intersection(keywordFiltedIds, weworkFiltedIds);
            log.info("Use keyword and weworkId filter, ids={}", ids);
            if (CollectionUtils.isEmpty(ids)) {
                log.info("Ids is empty.");
                return emptyFriendKeywordReplyListResp();
            }
        } else if (keywordFiltedIds != null) {
            ids = keywordFiltedIds;
            log.info("Use keyword filter, ids={}", ids);
        } else if (weworkFiltedIds != null) {
            ids = weworkFiltedIds;
            log.info("Use weworkId filter, ids={}", ids);
        }

        List<Long> userIds = null;
        if (params.getUserId() != null) {
            userIds = Collections.singletonList(params.getUserId());
        }

        FriendKeywordListParams queryParam = new FriendKeywordListParams();
        queryParam.setBizId(params.getBizId());
        queryParam.setOperatorId(params.getOperatorId());
        queryParam.setNodeIds(params.getNodeIds());
        queryParam.setRelationType(AutoReplyRelationType.WEWORK.getValue());
        // Without rtype, keyword and default replies are listed together through replyTypes. With
        // rtype, exactly one replyType is set.
        if (params.getRtype() == null) { // 默认查询所有的企微关键词，包括关键词设置和默认回复设置
            queryParam.setReplyTypes(Lists.newArrayList(
                    AutoReplyType.KEYWORD_REPLY.getValue(), AutoReplyType.DEFAULT_REPLY.getValue()));
        } else {
            // getType returns null for an unknown value, which fails the checkArgument below with
            // IllegalArgumentException.
            FriendMsgReplyType rType = FriendMsgReplyType.getType(params.getRtype());
            Preconditions.checkArgument(rType != null, "不支持的消息类型");
            switch (rType) {
                case KEYWORD:
                    queryParam.setReplyType(AutoReplyType.KEYWORD_REPLY.getValue());
                    break;
                case DEFAULT:
                case IMAGE:
                case VIDEO:
                case VOICE:
                case FILE:
                    // Every non-keyword message type is a default reply, told apart by
                    // defaultMsgType, which holds the enum's desc.
                    queryParam.setReplyType(AutoReplyType.DEFAULT_REPLY.getValue());
                    queryParam.setDefaultMsgType(rType.getDesc());
                    break;
                default:
                    throw new IllegalArgumentException("不支持的回复类型:" + rType);
            }
        }
        queryParam.setIds(ids);
        queryParam.setUserIds(userIds);
        queryParam.setUpdateStartTime(params.getUpdateStartTime());
        queryParam.setUpdateEndTime(params.getUpdateEndTime());
        queryParam.setPageDto(params.getPageDto());
        queryParam.setTimeSort(params.getTimeSort());
        // Counts first so an empty result skips the page query. In that case the response carries
        // a fresh PageDto instead of the caller's.
        int count = vipAutoReplyMapper.countFriendKeywordReply(queryParam);
        if (count <= 0) {
            log.info("没有符合条件的记录");
            return emptyFriendKeywordReplyListResp();
        }
        List<VipAutoReply> list = vipAutoReplyMapper.queryFriendKeywordReply(queryParam);
        // The total is written into the caller's PageDto, which is then returned in the response.
        if (params.getPageDto() != null) {
            params.getPageDto().setCount(count);
        }
        FriendKeywordReplyListResp resp = new FriendKeywordReplyListResp();
        resp.setList(this.toRespList(list));
        resp.setPageDto(params.getPageDto());
        return resp;
    }

    /**
     * Returns null when no reply row is found. A stored message that fails to parse becomes an
     * empty list, not an error.
     */
    @Override
    public FriendKeywordReplyDetailResp detail(FriendKeywordReplyIdReqDto params) {
        log.info("query friend keyword reply detail with params={}", params);
        Preconditions.checkArgument(params.getId() != null, "id不可为空");
        Preconditions.checkArgument(params.getOperatorId() != null, "operatorId不可为空");

        Long id = params.getId();
        VipAutoReply reply = vipAutoReplyMapper.selectByPrimaryKey(id);
        if (reply == null) {
            log.warn("该数据不存在或已删除, id={}", id);
            return null;
        }

        VipAutoReplyWord word = vipAutoReplyWordMapper.selectByAutoReplyId(id);
        List<VipAutoReplyWeworkNickNameDto> weworks = vipAutoReplyWeworkMapper.queryByReplyIds(Collections.singletonList(id));
        // The user is looked up by the last updater. If none is found, updateName stays unset.
        User user = userMapper.selectByPrimaryKey(reply.getUpdateBy());
        List<AutoReplyMessageDto> replyMessage;
        try {
            replyMessage = JacksonUtil.str2List(reply.getMessage(), AutoReplyMessageDto.class);
        } catch (IOException e) {
            log.error("Failed parsing replyMessage, id={}", reply.getId(), e);
            replyMessage = Collections.emptyList();
        }

        FriendKeywordReplyDetailResp result = this.toDetailResp(reply, word, weworks, user);
        result.setReplyMessage(replyMessage);
        return result;
    }

    /**
     * Logically deletes the reply, its keyword row and its account rows in one transaction. The
     * catch only logs and rethrows, so rollback still happens and the cache version is bumped only
     * after all three succeed. There is no check that the id exists.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(FriendKeywordReplyIdReqDto params) {
        log.info("delete friend keyword reply with params={}", params);
        Preconditions.checkArgument(params.getId() != null, "id不可为空");
        Preconditions.checkArgument(params.getOperatorId() != null, "operatorId不可为空");
        List<Long> ids = Collections.singletonList(params.getId());
        Long updateBy = params.getOperatorId();
        Date updateTime = new Date();

        // 逻辑删除
        try {
            vipAutoReplyMapper.logicDeleteByPrimaryKeys(ids, updateBy, updateTime);
            vipAutoReplyWordMapper.logicDeleteByAutoReplyIds(ids, updateBy, updateTime);
            vipAutoReplyWeworkMapper.logicDeleteByAutoReplyIds(ids, updateBy, updateTime);
        } catch (Exception e) {
            log.error("Failed deleting friend keyword reply with params={}", params, e);
            throw e;
        }
        // 更新关键词版本
        friendKeywordCacheService.newVersion();
    }

    /**
     * Each failed check throws IllegalArgumentException from Preconditions before any database
     * work.
     */
    private void validate(FriendKeywordReplyReq params) {
        Preconditions.checkArgument(params != null, "请求参数不能为空");
        Preconditions.checkArgument(params.getOperatorId() != null, "operatorId不能为空");
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        Preconditions.checkArgument(params.getNodeId() != null, "nodeId不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getWeworkIds()), "weworkIds不能为空");
        // Each account number must be non-blank, not just the list non-empty.
        for (String weworkId : params.getWeworkIds()) {
            Preconditions.checkArgument(StringUtils.isNoneBlank(weworkId), "weworkId不能为空");
        }
        AutoReplyWordDto wordDto = params.getKeyword();
        Preconditions.checkArgument(wordDto != null, "关键词不能为空");
        Preconditions.checkArgument(wordDto.getType() != null, "关键词匹配类型不能为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(wordDto.getWord()), "关键词不能为空");

        // 校验模糊搜索关键词的合法性
        if (params.getKeyword().getType() == KeywordMatchType.FUZZY.getValue()) {
            // Only fuzzy keywords get the extra KeywordUtil check; exact keywords just need to be
            // non-blank.
            KeywordUtil.validateFuzzyKeyword(wordDto.getWord());
        }

        Preconditions.checkArgument(StringUtils.isNotBlank(params.getRequest()), "问题描述不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getReplyMessage()), "回复内容不能为空");
    }

    private VipAutoReply newVipAutoReply(FriendKeywordReplyReq params) {
        // Reads replyType and relationType from params, so callers must set them first, as add and
        // modify do.
        VipAutoReply logicAutoReply = new VipAutoReply();
        logicAutoReply.setReplyType(params.getReplyType());
        logicAutoReply.setRelationType(params.getRelationType());
        logicAutoReply.setRequest(params.getRequest());
        // The reply messages are stored as one JSON string, and the digest is the SHA-1 of that
        // exact string.
        String message = JacksonUtil.obj2Str(params.getReplyMessage());
        logicAutoReply.setMessage(message);
        String digest = SHA1Utils.digest(message);
        logicAutoReply.setDigest(digest);
        return logicAutoReply;
    }

    private List<VipAutoReplyWework> newVipReplyWeworkList(Long bizId, Long autoReplyId,
                                                           List<String> weworkDigitIds, Long operatorId) {
        // Each row gets its own num and the KEYWORD_REPLY config type. The list size equals the
        // number of digit ids.
        List<VipAutoReplyWework> list = new ArrayList<>(weworkDigitIds.size());
        for (String weworkId : weworkDigitIds) {
            VipAutoReplyWework replyWework = new VipAutoReplyWework();
            replyWework.setAutoReplyId(autoReplyId);
            replyWework.setWeworkId(weworkId);
            replyWework.setCreateBy(operatorId);
            replyWework.setUpdateBy(operatorId);
            replyWework.setNum(idGen.getNum());
            replyWework.setBizId(bizId);
            replyWework.setCreateTime(new Date());
            replyWework.setUpdateTime(new Date());
            replyWework.setType(VipWeworkConfigType.KEYWORD_REPLY.getValue());
            list.add(replyWework);
        }
        return list;
    }

    private VipAutoReplyWord newVipAutoReplyWord(FriendKeywordReplyReq params) {
        AutoReplyWordDto word = params.getKeyword();
        VipAutoReplyWord vipAutoReplyWord = new VipAutoReplyWord();
        vipAutoReplyWord.setKeyword(word.getWord());
        vipAutoReplyWord.setType(word.getType());
        // params.getId() must already hold the reply id; add sets it right after inserting the
        // reply.
        vipAutoReplyWord.setAutoReplyId(params.getId());
        vipAutoReplyWord.setUpdateBy(params.getOperatorId());
        return vipAutoReplyWord;
    }

    private List<ExistFriendKeywordDto> queryExistKeywords(String keyword, List<String> weworkIds, Long replyId, Long bizId) {
        List<ExistFriendKeywordDto> existKeywords = vipAutoReplyWeworkMapper.queryExistFriendKeywords(
                keyword, weworkIds,
                replyId, AutoReplyType.KEYWORD_REPLY.getValue(), AutoReplyRelationType.WEWORK.getValue(), bizId);
        // A null mapper result becomes an empty list, so callers can test with isNotEmpty alone.
        if (CollectionUtils.isEmpty(existKeywords)) {
            log.info("没有重复的关键词，无需去重。");
            return Collections.emptyList();
        }
        return existKeywords;
    }

    private void clear(List<ExistFriendKeywordDto> existKeywords, Long updateBy) {
        // Works in two steps: delete the conflicting account rows, then delete any affected reply
        // left with no accounts. For example, reply 7 on accounts A and B loses A and keeps B, so
        // it survives; reply 9 only on A is deleted with its keyword row.
        Date updateTime = new Date();
        // 先清理微信号数据并筛选出待删除的autoReply
        Set<Long> existWeworkIds = existKeywords.stream()
                .map(ExistFriendKeywordDto::getAutoReplyWeworkId).collect(Collectors.toSet());
        // Deletes only the matched account rows, found by their own primary keys, not every row of
        // those replies.
        vipAutoReplyWeworkMapper.logicDeleteByPrimaryKeys(existWeworkIds, updateBy, updateTime);
        Set<Long> existReplyIds = existKeywords.stream()
                .map(ExistFriendKeywordDto::getAutoReplyId).collect(Collectors.toSet());
        // 删除剩余微信号数目为0的
        Map<Long, Integer> existWeworkCountMap = vipAutoReplyWeworkMapper.queryExistCount(existReplyIds);
        Set<Long> toDel = Sets.newHashSet();
        for (Long replyId : existReplyIds) {
            // A reply missing from the count map is treated as having zero accounts and is
            // deleted.
            Integer count = existWeworkCountMap.getOrDefault(replyId, 0);
            if (count == 0) {
                toDel.add(replyId);
            }
        }
        // Skips both deletes when every affected reply still has accounts.
        if (CollectionUtils.isNotEmpty(toDel)) {
            vipAutoReplyMapper.logicDeleteByPrimaryKeys(toDel, updateBy, updateTime);
            vipAutoReplyWordMapper.logicDeleteByAutoReplyIds(toDel, updateBy, updateTime);
        }
    }

    /**
     * Uses a new PageDto, so empty results never return the caller's paging values.
     */
    private FriendKeywordReplyListResp emptyFriendKeywordReplyListResp() {
        FriendKeywordReplyListResp resp = new FriendKeywordReplyListResp();
        resp.setList(Collections.emptyList());
        resp.setPageDto(new PageDto());
        return resp;
    }

    private FriendKeywordReplyDetailResp toDetailResp(VipAutoReply reply, VipAutoReplyWord word,
                                                      List<VipAutoReplyWeworkNickNameDto> weworks, User user) {
        // A null keyword row gives a null keyword, and no account rows give a null applyScopeList
        // rather than an empty one.
        String request = reply.getRequest();
        AutoReplyWordDto keyword = null;
        if (word != null) {
            keyword = new AutoReplyWordDto();
            keyword.setWord(word.getKeyword());
            keyword.setType(word.getType());
        }
        List<StrIdAndNameDto> weworkList = null;
        if (CollectionUtils.isNotEmpty(weworks)) {
            weworkList = Lists.newArrayList();
            for (VipAutoReplyWeworkNickNameDto replyWework : weworks) {
                StrIdAndNameDto w = new StrIdAndNameDto();
                // The scope id is the wework user number, the same kind of value the requests send
                // in weworkIds.
                w.setId(replyWework.getWeworkUserNum());
                w.setName(replyWework.getName());
                weworkList.add(w);
            }
        }
        FriendKeywordReplyDetailResp resp = new FriendKeywordReplyDetailResp();
        resp.setId(reply.getId());
        resp.setKeyword(keyword);
        resp.setRequest(request);
        resp.setApplyScopeList(weworkList);
        resp.setUpdateTime(reply.getUpdateTime());
        if (user != null) {
            resp.setUpdateName(user.getName());
        }
        // For default replies the message type is stored in request. When it maps to a known type,
        // rtype becomes that type and request is cleared to ""; otherwise rtype stays unset and
        // request is kept.
        if (reply.getReplyType() == AutoReplyType.KEYWORD_REPLY.getValue()) {
            resp.setRtype(FriendMsgReplyType.KEYWORD.getValue());
        } else if (reply.getReplyType() == AutoReplyType.DEFAULT_REPLY.getValue()) {
            FriendMsgReplyType rType = FriendMsgReplyType.getType(reply.getRequest());
            if (rType != null) {
                resp.setRtype(rType.getValue());
                resp.setRequest("");
            } else {
                log.warn("Unknown wework default reply type, id={}, request={}", reply.getId(), reply.getRequest());
            }
        }
        return resp;
    }

    private List<FriendKeywordReplyDetailResp> toRespList(List<VipAutoReply> list) {
        // Runs three batch queries in total, for keywords, accounts and users, whatever the list
        // size, then assembles each reply from maps keyed by reply id or user id.
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        List<Long> ids = list.stream().map(VipAutoReply::getId).collect(Collectors.toList());
        List<VipAutoReplyWord> replyWordList = vipAutoReplyWordMapper.selectByAutoReplyIds(ids);
        Map<Long, List<VipAutoReplyWord>> replyWordMap = replyWordList.stream()
                .collect(Collectors.groupingBy(VipAutoReplyWord::getAutoReplyId));

        List<VipAutoReplyWeworkNickNameDto> replyWeworkList = vipAutoReplyWeworkMapper.queryByReplyIds(ids);
        Map<Long, List<VipAutoReplyWeworkNickNameDto>> replyWeworkMap = replyWeworkList.stream()
                .collect(Collectors.groupingBy(VipAutoReplyWework::getAutoReplyId));
        // updateBy can repeat across replies; the duplicates go to the user query unchanged.
        List<Long> userIds = list.stream().map(VipAutoReply::getUpdateBy).collect(Collectors.toList());
        List<User> userList = userMapper.getUserInfoByIds(userIds);
        Map<Long, User> userMap = userList.stream().collect(Collectors.toMap(User::getId, it -> it));
        List<FriendKeywordReplyDetailResp> result = Lists.newArrayListWithCapacity(list.size());
        for (VipAutoReply reply : list) {
            VipAutoReplyWord word = null;
            List<VipAutoReplyWord> wordList = replyWordMap.get(reply.getId());
            // Only the first keyword row per reply is used; with none, the keyword is null.
            if (wordList != null && wordList.size() > 0) {
                word = wordList.get(0);
            }

            List<VipAutoReplyWeworkNickNameDto> weworks = replyWeworkMap.get(reply.getId());
            // A reply whose updater is not found gets no updateName.
            User user = userMap.get(reply.getUpdateBy());
            List<AutoReplyMessageDto> replyMessage;
            try {
                // A parse failure empties only this reply's messages; the rest of the list is
                // still built.
                replyMessage = JacksonUtil.str2List(reply.getMessage(), AutoReplyMessageDto.class);
            } catch (IOException e) {
                log.error("Failed parsing replyMessage, id={}", reply.getId(), e);
                replyMessage = Collections.emptyList();
            }

            FriendKeywordReplyDetailResp resp = this.toDetailResp(reply, word, weworks, user);
            resp.setReplyMessage(replyMessage);
            result.add(resp);
        }
        return result;
    }

}
