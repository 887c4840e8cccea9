/*
 * Stores and sends the default auto-reply for official accounts. onRecvMsg sends the first stored
 * DEFAULT_REPLY for the app when a follower's message arrives, while list, add, modify and delete
 * pass straight to LogicAutoReplyService with DEFAULT_REPLY fixed. addBatch checks the login and
 * operator rights once, then builds one add request per account and routes each through add. The
 * class holds no state of its own, only the two injected services.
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
import cn.mirevo.scrm.weixin.autoreply.service.RecvMsgAutoReplyService;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyMessageType;
import cn.mirevo.scrm.weixin.enums.autoreply.AutoReplyType;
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
public class RecvMsgAutoReplyServiceImpl implements RecvMsgAutoReplyService {

    @Autowired
    private LogicAutoReplyService logicAutoReplyService;
    @Autowired
    private OperatorService operatorService;

    @Override
    public boolean onRecvMsg(String appId, String openId, String content) {
        // Returns false before any lookup if the appId, openId or content is null, empty or only
        // whitespace. The content is only checked here and is never passed on.
        if(StringUtils.isAnyBlank(appId, openId, content)) {
            return false;
        }
        List<CommonAutoReplyDto> list = logicAutoReplyService.getByAppId(appId, AutoReplyType.DEFAULT_REPLY);
        if(CollectionUtils.isEmpty(list)) {
            return false;
        }
        // Only the first entry is sent, so any further default replies stored for the same app are
        // ignored.
        CommonAutoReplyDto reply = list.get(0);
        if(reply == null) {
            return false;
        }

        AutoReplyMsgDto json = logicAutoReplyService.deserialize(reply.getMessage());

        // A null result or a missing type means the stored message cannot be sent. The raw message
        // is logged and false is returned instead of an exception.
        if(json == null || json.getType() == null) {
            log.warn("反序列化失败，无法自动回复消息. message={}", reply.getMessage());
            return false;
        }
        // bizId and corpId come from the stored reply rather than from the caller, and the result
        // is whatever send reports.
        return logicAutoReplyService.send(json, appId, openId, reply.getBizId(), reply.getCorpId());
    }

    @Override
    public List<AutoReplyListResp> list(AutoReplyListReq params) {
        return logicAutoReplyService.queryCommonList(params, AutoReplyType.DEFAULT_REPLY);
    }

    @Override
    public Long add(AutoReplyAddReq params) {
        return logicAutoReplyService.add(params, AutoReplyType.DEFAULT_REPLY);
    }

    @Override
    public boolean modify(AutoReplyModReq params) {
        return logicAutoReplyService.modify(params, AutoReplyType.DEFAULT_REPLY);
    }

    @Override
    public boolean delete(AutoReplyDelReq params) {
        return logicAutoReplyService.delete(params, AutoReplyType.DEFAULT_REPLY);
    }

    @Override
    public void addBatch(AutoReplyBatchAddReq params) {
        // Each failed check throws IllegalArgumentException with the given message, so nothing is
        // written unless all checks pass.
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUser != null, "用户未登录");
        Preconditions.checkArgument(currentUser.getId() != null, "用户未登录");
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getAppIds()), "未设置公众号");

        Set<String> appIds = FilterUtils.filterSet(params.getAppIds());
        Preconditions.checkArgument(params.getType() != null, "未设置自动回复类型");
        // The type must be present and must also map to a known AutoReplyMessageType.
        Preconditions.checkArgument(AutoReplyMessageType.getType(params.getType()) != null, "未知的自动回复类型");

        Long operatorId = currentUser.getId();
        // Operator rights are checked once for the whole filtered set before the loop. A single
        // failure therefore stops every insert.
        Preconditions.checkArgument(operatorService.isManager(operatorId, appIds), "您不是公众号的运营者，无权执行此操作。");
        // Each account gets a fresh AutoReplyAddReq carrying the same type, message and
        // materialId. The id returned by each add is discarded.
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
