/*
 * Stores and sends the follow (subscribe) auto-reply for official accounts. onSubscribe throws on
 * a blank appId or openId and sends nothing while a human agent is serving the follower. Otherwise
 * it sends the first stored SUBSCRIBED_REPLY through LogicAutoReplyService. The list, add, modify
 * and delete methods pass straight through with SUBSCRIBED_REPLY fixed. addBatch checks the login
 * and operator rights once, then fans one add request out per account.
 */
package cn.mirevo.scrm.weixin.autoreply.service.impl;

import cn.mirevo.scrm.weixin.autoreply.dto.AutoReplyMsgDto;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyBatchAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyDelReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyListReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyModReq;
import cn.mirevo.scrm.weixin.autoreply.dto.resp.AutoReplyListResp;
import cn.mirevo.scrm.weixin.autoreply.service.LogicAutoReplyService;
import cn.mirevo.scrm.weixin.autoreply.service.SubscribeAutoReplyService;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyMessageType;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyType;
import cn.mirevo.scrm.weixin.message.service.ServantSessionService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.utils.FilterUtils;

import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.reply.dto.CommonAutoReplyDto;

import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.base.Preconditions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SubscribeAutoReplyServiceImpl implements SubscribeAutoReplyService {

    @Autowired
    private ServantSessionService servantSessionService;
    @Autowired
    private OperatorService operatorService;
    @Autowired
    private LogicAutoReplyService logicAutoReplyService;

    @Override
    public boolean onSubscribe(String appId, String openId, Long timestamp) {
        log.info("Auto reply on subscribe appId={}, openId={}, timestamp={}", appId, openId, timestamp);
        // Unlike onRecvMsg, which returns false for blank input, a blank id here throws
        // IllegalArgumentException. The "is null" message also covers empty or whitespace-only
        // values.
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "appId is null");
        Preconditions.checkArgument(StringUtils.isNoneBlank(openId), "openId is null");
        //粉丝当前已由人工客服接待时，不发送关注自动回复
        Long servantId = servantSessionService.getCurrentServantId(appId, openId);
        // Only a positive servant id counts as an active human session. For example, a null or 0
        // result lets the auto-reply continue, while 12 stops it with false.
        if (servantId != null && servantId > 0) {
            log.info("粉丝已经转由人工客服对接");
            return false;
        }
        // Nothing configured for the app is not an error: the method simply returns false.
        List<CommonAutoReplyDto> list = logicAutoReplyService.getByAppId(appId, AutoReplyType.SUBSCRIBED_REPLY);
        if(CollectionUtils.isEmpty(list)) {
            return false;
        }
        // Only the first stored follow reply is used, so any additional entries for the app are
        // never sent.
        CommonAutoReplyDto reply = list.get(0);
        if(reply == null) {
            return false;
        }

        AutoReplyMsgDto json = logicAutoReplyService.deserialize(reply.getMessage());

        // A message that deserializes to null or has no type is logged with its raw text and
        // skipped with false.
        if(json == null || json.getType() == null) {
            log.warn("反序列化失败，无法自动回复消息. message={}", reply.getMessage());
            return false;
        }
        // bizId and corpId are taken from the stored reply, not from the subscribe event.
        return logicAutoReplyService.send(json, appId, openId, reply.getBizId(), reply.getCorpId());
    }

    @Override
    public List<AutoReplyListResp> list(AutoReplyListReq params) {
        return logicAutoReplyService.queryCommonList(params, AutoReplyType.SUBSCRIBED_REPLY);
    }

    @Override
    public Long add(AutoReplyAddReq params) {
        return logicAutoReplyService.add(params, AutoReplyType.SUBSCRIBED_REPLY);
    }

    @Override
    public boolean modify(AutoReplyModReq params) {
        return logicAutoReplyService.modify(params, AutoReplyType.SUBSCRIBED_REPLY);
    }

    @Override
    public boolean delete(AutoReplyDelReq params) {
        return logicAutoReplyService.delete(params, AutoReplyType.SUBSCRIBED_REPLY);
    }

    @Override
    public void addBatch(AutoReplyBatchAddReq params) {
        // Each failed check throws IllegalArgumentException, so the login, the parameters, the
        // account list and the message type are all confirmed before any write.
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUser != null, "用户未登录");
        Preconditions.checkArgument(currentUser.getId() != null, "用户未登录");
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getAppIds()), "未设置公众号");

        Set<String> appIds = FilterUtils.filterSet(params.getAppIds());
        Preconditions.checkArgument(params.getType() != null, "未设置自动回复类型");
        // The type must resolve to a known AutoReplyMessageType. A value that resolves to nothing
        // fails even though it is not null.
        Preconditions.checkArgument(AutoReplyMessageType.getType(params.getType()) != null, "未知的自动回复类型");

        Long operatorId = currentUser.getId();
        // Permission is checked against the whole filtered set at once, before any insert. A
        // failure therefore adds nothing for any account.
        Preconditions.checkArgument(operatorService.isManager(operatorId, appIds), "您不是公众号的运营者，无权执行此操作。");
        // Each account receives its own request with the same type, message and materialId, and
        // goes through add so the SUBSCRIBED_REPLY type is applied. The returned ids are not kept.
        for(String appId : appIds) {
            AutoReplyAddReq req = new AutoReplyAddReq();
            req.setAppId(appId);
            req.setType(params.getType());
            req.setMessage(params.getMessage());
            req.setMaterialId(params.getMaterialId());
            add(req);
        }
    }
}
