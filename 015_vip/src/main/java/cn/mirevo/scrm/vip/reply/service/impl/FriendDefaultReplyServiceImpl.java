/*
 * Manages friend default replies, meaning every reply kind except KEYWORD, bound to enterprise
 * WeChat accounts. add and modify validate the request and resolve the account numbers to digit
 * ids through toWeworkDigitIds. They then write the VipAutoReply row and one VipAutoReplyWework
 * link per account. Last, clear unlinks the same accounts from conflicting default replies of the
 * same kind and soft-deletes any reply left with no links. check runs the same conflict query
 * without writing, so callers can warn first.
 */
package cn.mirevo.scrm.vip.reply.service.impl;

import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyCheckReq;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyReq;
import cn.mirevo.scrm.vip.reply.enums.AutoReplyRelationType;
import cn.mirevo.scrm.vip.reply.enums.AutoReplyType;
import cn.mirevo.scrm.vip.reply.enums.FriendMsgReplyType;
import cn.mirevo.scrm.vip.reply.service.FriendDefaultReplyService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.SHA1Utils;
import com.kuaike.scrm.dal.vip.dto.VipUserDto;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAuthorizeAccountMapper;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReply;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReplyWework;
import com.kuaike.scrm.dal.vip.reply.enums.VipWeworkConfigType;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyMapper;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyWeworkMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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

@Service
public class FriendDefaultReplyServiceImpl implements FriendDefaultReplyService {

    private static final Logger log = LoggerFactory.getLogger(FriendDefaultReplyServiceImpl.class);
    @Autowired
    private IdGen idGen;
    @Autowired
    private VipAutoReplyMapper vipAutoReplyMapper;
    @Autowired
    private VipAutoReplyWeworkMapper vipAutoReplyWeworkMapper;
    @Autowired
    private VipWeworkAuthorizeAccountMapper vipWeworkAuthorizeAccountMapper;
    @Autowired
    private WeworkUserMapper weworkUserMapper;


    /**
     * Converts account numbers to digit ids. It throws BusinessException if the users found for
     * the corp are empty, if none has a non-blank digit id, or if no authorization rows exist for
     * the biz. Users with a blank digit id are dropped silently, so numbers [a, b] where b lacks a
     * digit id return only a's id.
     */
    private List<String> toWeworkDigitIds(Long bizId, String corpId, List<String> weworkUserNums) {
        List<WeworkUser> weworkUsers = weworkUserMapper.queryWeworkUsersByDigitId(corpId, weworkUserNums);
        if (CollectionUtils.isEmpty(weworkUsers)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未选择开通企微宝的用户");
        }
        weworkUsers = weworkUsers.stream().filter(e -> StringUtils.isNotBlank(e.getWeworkDigitId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(weworkUsers)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "未选择开通企微宝的合法用户");
        }
        List<VipUserDto> list = vipWeworkAuthorizeAccountMapper.batchQueryByWeworkNums(bizId, weworkUserNums);
        if (CollectionUtils.isEmpty(list)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "所选用户未开通企微宝");
        }
        // Keyed by account number. The merge function keeps the last duplicate instead of letting
        // toMap throw. Rows with a blank digit id are left out, so those users count as not
        // authorized.
        Map<String, VipUserDto> mapToWeworkUserNum = list.stream()
                .filter(it -> StringUtils.isNotBlank(it.getWeworkDigitId()))
                .collect(Collectors.toMap(VipUserDto::getWeworkUserNum, e -> e, (v1, v2) -> v2));
        // The loop only checks. One unauthorized user aborts the whole request before any database
        // write.
        for (WeworkUser item : weworkUsers) {
            VipUserDto vipUserDto = mapToWeworkUserNum.get(item.getNum());
            String userName = item.getName();
            if (Objects.isNull(vipUserDto)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "[" + userName + "]未开通企微宝");
            }
        }
        return weworkUsers.stream().map(WeworkUser::getWeworkDigitId).collect(Collectors.toList());
    }


    @Override
    public Long add(FriendKeywordReplyReq params) {
        log.info("Add friend default reply with params={}", params);
        // Validation must run first, because toWeworkDigitIds does not guard against a null
        // account list.
        validate(params);
        List<String> weworkDigitIds = toWeworkDigitIds(params.getBizId(), params.getCorpId(), params.getWeworkIds());
        VipAutoReply reply = new VipAutoReply();
        reply.setRelationType(AutoReplyRelationType.WEWORK.getValue());
        reply.setReplyType(AutoReplyType.DEFAULT_REPLY.getValue());
        // The digest is taken over the JSON text, so identical reply content always yields an
        // identical digest.
        String message = JacksonUtil.obj2Str(params.getReplyMessage());
        reply.setMessage(message);
        String digest = SHA1Utils.digest(message);
        reply.setDigest(digest);
        // validate guarantees rType is non-null here. The stored request column holds its desc
        // key, for example rtype 3 stores "image", and the conflict query filters on that key.
        FriendMsgReplyType rType = FriendMsgReplyType.getType(params.getRtype());
        reply.setRequest(rType.getDesc());
        reply.setCreateBy(params.getOperatorId());
        reply.setUpdateBy(params.getOperatorId());
        reply.setNodeId(params.getNodeId());
        reply.setBizId(params.getBizId());
        reply.setNum(idGen.getNum());
        reply.setCreateTime(new Date());
        reply.setUpdateTime(new Date());
        // The generated id is read back right after this insert, so the mapper must fill reply.id.
        vipAutoReplyMapper.insertSelective(reply);

        params.setId(reply.getId());
        List<VipAutoReplyWework> weworkList = newVipReplyWeworkList(params.getBizId(), reply.getId(), weworkDigitIds, params.getOperatorId());
        // The new links exist before the conflict query runs, and the query receives this reply's
        // own id.
        vipAutoReplyWeworkMapper.batchInsert(weworkList);

        // 同类型的其他默认回复若已关联这些企微号，则解除其关联
        List<VipAutoReplyWework> existWeworkList = vipAutoReplyWeworkMapper.queryExistFriendDefaultReply(rType.getDesc(), weworkDigitIds, params.getId(), AutoReplyType.DEFAULT_REPLY.getValue(), AutoReplyRelationType.WEWORK.getValue(), params.getBizId());
        if (CollectionUtils.isNotEmpty(existWeworkList)) {
            clear(existWeworkList, params.getOperatorId());
        }
        return params.getId();
    }

    @Override
    public void modify(FriendKeywordReplyReq params) {
        log.info("Modify friend default reply with params={}", params);
        validate(params);
        // The id is required only for modify. Its existence is not checked beforehand.
        Preconditions.checkArgument(params.getId() != null, "id不可为空");
        List<String> weworkDigitIds = toWeworkDigitIds(params.getBizId(), params.getCorpId(), params.getWeworkIds());
        // These values are set on the request object only. The reply built below carries no
        // relation or reply type, so the stored row keeps its own.
        params.setRelationType(AutoReplyRelationType.WEWORK.getValue());
        params.setReplyType(AutoReplyType.DEFAULT_REPLY.getValue());
        Long updateBy = params.getOperatorId();
        Date updateTime = new Date();
        VipAutoReply reply = new VipAutoReply();
        reply.setId(params.getId());
        String message = JacksonUtil.obj2Str(params.getReplyMessage());
        reply.setMessage(message);
        String digest = SHA1Utils.digest(message);
        reply.setDigest(digest);
        // Recomputed on every modify. Switching rtype, say from image to video, moves the reply
        // into a different conflict group.
        reply.setRequest(FriendMsgReplyType.getType(params.getRtype()).getDesc());
        reply.setUpdateBy(updateBy);
        reply.setUpdateTime(updateTime);
        vipAutoReplyMapper.updateByPrimaryKeySelective(reply);

        List<VipAutoReplyWework> weworkList = newVipReplyWeworkList(params.getBizId(), reply.getId(), weworkDigitIds, params.getOperatorId());
        List<Long> ids = Collections.singletonList(params.getId());
        // Links are replaced by soft-deleting every current link of this reply and then inserting
        // fresh ones. Reversing the order would let the delete remove the new links as well.
        vipAutoReplyWeworkMapper.logicDeleteByAutoReplyIds(ids, updateBy, updateTime);
        vipAutoReplyWeworkMapper.batchInsert(weworkList);
        FriendMsgReplyType rType = FriendMsgReplyType.getType(params.getRtype());
        List<VipAutoReplyWework> existWeworkList = vipAutoReplyWeworkMapper.queryExistFriendDefaultReply(rType.getDesc(), weworkDigitIds, params.getId(), AutoReplyType.DEFAULT_REPLY.getValue(), AutoReplyRelationType.WEWORK.getValue(), params.getBizId());
        if (CollectionUtils.isNotEmpty(existWeworkList)) {
            clear(existWeworkList, params.getOperatorId());
        }
    }


    /**
     * Returns true when any conflicting default reply already uses one of the accounts. An empty
     * account list returns false before any validation. Because the accounts are resolved before
     * the bizId and rtype checks, an unauthorized account throws BusinessException ahead of those
     * argument errors.
     */
    @Override
    public Boolean check(FriendKeywordReplyCheckReq params) {
        log.info("Check friend default reply with params={}", params);
        if (CollectionUtils.isEmpty(params.getWeworkIds())) {
            log.info("微信号为空，不需要检测");
            return false;
        }
        List<String> weworkDigitIds = toWeworkDigitIds(params.getBizId(), params.getCorpId(), params.getWeworkIds());
        Preconditions.checkArgument(params.getBizId() != null, "商户ID为空");
        Preconditions.checkArgument(params.getRtype() != null, "消息类型为空");
        FriendMsgReplyType rType = FriendMsgReplyType.getType(params.getRtype());
        Preconditions.checkArgument(rType != null, "不支持的消息类型");
        Preconditions.checkArgument(rType != FriendMsgReplyType.KEYWORD, "不支持的消息类型");
        List<VipAutoReplyWework> existWeworkIds = vipAutoReplyWeworkMapper.queryExistFriendDefaultReply(rType.getDesc(), weworkDigitIds, params.getId(), AutoReplyType.DEFAULT_REPLY.getValue(), AutoReplyRelationType.WEWORK.getValue(), params.getBizId());
        return CollectionUtils.isNotEmpty(existWeworkIds);
    }


    /**
     * Rejects a null request, a null or unknown rtype, and KEYWORD (code 1), so codes 2 to 8 pass.
     * Also requires operator, biz and node ids, at least one non-blank account id and non-empty
     * reply content.
     */
    @Override
    public void validate(FriendKeywordReplyReq params) {
        Preconditions.checkArgument(params != null, "请求参数不能为空");

        Preconditions.checkArgument(params.getRtype() != null, "消息类型不能为空");
        FriendMsgReplyType rType = FriendMsgReplyType.getType(params.getRtype());
        Preconditions.checkArgument(rType != null, "不支持的消息类型");
        Preconditions.checkArgument(rType != FriendMsgReplyType.KEYWORD, "不支持的消息类型");

        Preconditions.checkArgument(params.getOperatorId() != null, "operatorId不能为空");
        Preconditions.checkArgument(params.getBizId() != null, "bizId不能为空");
        Preconditions.checkArgument(params.getNodeId() != null, "nodeId不能为空");

        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getWeworkIds()), "weworkIds不能为空");
        for (String weworkId : params.getWeworkIds()) {
            // With one argument, isNoneBlank behaves like isNotBlank.
            Preconditions.checkArgument(StringUtils.isNoneBlank(weworkId), "weworkId不能为空");
        }

        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getReplyMessage()), "回复内容不能为空");
    }

    /**
     * Builds one unsaved link per digit id, each with its own idGen number and timestamps, and
     * always tagged with the config type KEYWORD_REPLY. The callers never pass an empty list,
     * because toWeworkDigitIds throws first.
     */
    private List<VipAutoReplyWework> newVipReplyWeworkList(Long bizId, Long autoReplyId, List<String> weworkDigitIds, Long operatorId) {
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

    /**
     * Soft-deletes the given link rows, then soft-deletes each owning reply that has no links
     * left. Example: reply 10 is linked to accounts A and B, and a new default reply takes A. A's
     * link goes, 10 keeps one link and survives. When B is later taken too, its count reaches 0
     * and reply 10 is deleted.
     */
    private void clear(List<VipAutoReplyWework> existWeworkList, Long updateBy) {
        Date updateTime = new Date();
        Set<Long> existWeworkIds = existWeworkList.stream().map(VipAutoReplyWework::getId).collect(Collectors.toSet());
        vipAutoReplyWeworkMapper.logicDeleteByPrimaryKeys(existWeworkIds, updateBy, updateTime);

        // 查询当前是否还存在映射关系
        Set<Long> existReplyIds = existWeworkList.stream().map(VipAutoReplyWework::getAutoReplyId).collect(Collectors.toSet());
        // The links were soft-deleted just above, so these counts reflect what remains. A reply
        // missing from the map counts as 0.
        Map<Long, Integer> existWeworkCountMap = vipAutoReplyWeworkMapper.queryExistCount(existReplyIds);
        Set<Long> toDel = Sets.newHashSet();
        for (Long replyId : existReplyIds) {
            Integer count = existWeworkCountMap.getOrDefault(replyId, 0);
            if (count == 0) {
                toDel.add(replyId);
            }
        }
        if (CollectionUtils.isNotEmpty(toDel)) {
            vipAutoReplyMapper.logicDeleteByPrimaryKeys(toDel, updateBy, updateTime);
        }
    }
}
