/*
 * Wraps FriendKeywordReplyService for friend keyword replies, running every request through the
 * same sequence. The request is stamped with the logged-in user's operator, business, corp and
 * node ids, then logged. validateYxb then confirms the business has an open binding for the
 * configured app code, and the call is delegated. Because validation runs before delegation, a
 * business without an open binding gets a BusinessException and the delegate is never called.
 * Delegate failures are logged with the request and rethrown unchanged. list also passes the
 * user's manageable node ids and copies paging details back into the request.
 */
package cn.mirevo.scrm.vip.reply.service.impl;

import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyCheckReq;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyIdReqDto;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyListReq;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyReq;
import cn.mirevo.scrm.vip.reply.dto.resp.FriendKeywordReplyDetailResp;
import cn.mirevo.scrm.vip.reply.dto.resp.FriendKeywordReplyListResp;
import cn.mirevo.scrm.vip.reply.service.FriendKeywordReplyService;
import cn.mirevo.scrm.vip.reply.service.WechatFriendKeywordReplyService;

import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.StopWatchDto;
import com.kuaike.scrm.common.enums.YnEnum;
import com.kuaike.scrm.common.perm.service.UserRoleCommonService;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.app.entity.AppBindings;
import com.kuaike.scrm.dal.app.mapper.AppBindingsMapper;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WechatFriendKeywordReplyServiceImpl implements WechatFriendKeywordReplyService {

    @Autowired
    private UserRoleCommonService userRoleCommonService;
    @Autowired
    private FriendKeywordReplyService friendKeywordReplyService;
    @Autowired
    private AppBindingsMapper appBindingsMapper;

    /**
     * The app code looked up in the bindings table; it falls back to "yingxiaobao" when the
     * property is unset.
     */
    @Value("${app.yingxiaobao.code:yingxiaobao}")
    private String yingxiaobaoCode;

    private static final Logger log = LoggerFactory.getLogger(WechatFriendKeywordReplyServiceImpl.class);

    /**
     * Rejects the business only when no binding row exists or its isOpen equals YnEnum.NO's value.
     * Any other isOpen value, including null, passes.
     */
    private void validateYxb(Long bizId) {
        AppBindings appBindings = appBindingsMapper.selectByBizIdAndAppCode(bizId, yingxiaobaoCode);
        if (Objects.isNull(appBindings) || YnEnum.NO.getValue().equals(appBindings.getIsOpen())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "当前商家未开通营销宝");
        }
    }

    @Override
    public void add(FriendKeywordReplyReq params) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        // The identity fields are always overwritten from the login context, so ids sent in the
        // request body never reach the delegate.
        params.setOperatorId(currentUserInfo.getId());
        params.setBizId(currentUserInfo.getBizId());
        params.setCorpId(currentUserInfo.getCorpId());
        params.setNodeId(currentUserInfo.getUserNodeId());
        log.info("add friend keyword reply with params={}",params);

        // app校验
        validateYxb(currentUserInfo.getBizId());

        try {
            friendKeywordReplyService.add(params);
        } catch (Exception e) {
            log.error("添加私聊关键词回复失败, params={}", params, e);
            // The try block throws only unchecked exceptions, so Java's precise rethrow lets this
            // method rethrow e without declaring a checked exception.
            throw e;
        }
    }

    @Override
    public void addAll(List<FriendKeywordReplyReq> list) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        // The stopwatch times the stamping loop and the delegate call separately. Timings are
        // printed only when addAll completes without throwing.
        StopWatchDto timer = new StopWatchDto("批量添加微信好友私聊关键词回复", true, log);
        timer.start("forLoop");
        // Elements are mutated in place. An empty list still passes through validation and is
        // handed to the delegate.
        for (FriendKeywordReplyReq params : list) {
            params.setOperatorId(currentUserInfo.getId());
            params.setBizId(currentUserInfo.getBizId());
            params.setCorpId(currentUserInfo.getCorpId());
            params.setNodeId(currentUserInfo.getUserNodeId());
        }
        timer.stop();
        log.info("add all friend keyword reply with list={}", list);

        // app校验
        validateYxb(currentUserInfo.getBizId());

        try {
            timer.start("addAll");
            friendKeywordReplyService.addAll(list);
            timer.stop();
            timer.print();
        } catch (Exception e) {
            // This failure is logged at info level, unlike the other methods, but is rethrown the
            // same way.
            log.info("批量添加私聊关键词回复失败, list={}", list, e);
            throw e;
        }
    }

    @Override
    public void modify(FriendKeywordReplyReq params) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        params.setOperatorId(currentUserInfo.getId());
        params.setBizId(currentUserInfo.getBizId());
        params.setCorpId(currentUserInfo.getCorpId());
        params.setNodeId(currentUserInfo.getUserNodeId());
        log.info("modify friend keyword reply with params={}",params);

        // app校验
        validateYxb(currentUserInfo.getBizId());

        try {
            friendKeywordReplyService.modify(params);
        } catch (Exception e) {
            log.error("修改私聊关键词回复失败, params={}", params, e);
            throw e;
        }
    }

    @Override
    public Boolean check(FriendKeywordReplyCheckReq params) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        params.setOperatorId(currentUserInfo.getId());
        params.setBizId(currentUserInfo.getBizId());
        params.setCorpId(currentUserInfo.getCorpId());
        params.setNodeId(currentUserInfo.getUserNodeId());
        log.info("check existing friend keyword reply with params={}",params);

        // app校验
        validateYxb(currentUserInfo.getBizId());

        try {
            // The delegate's Boolean is returned as is, with no null handling here.
            return friendKeywordReplyService.check(params);
        } catch (Exception e) {
            log.error("校验失败, params={}", params, e);
            throw e;
        }
    }

    @Override
    public List<FriendKeywordReplyDetailResp> list(FriendKeywordReplyListReq params) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        // Sets the node ids that userRoleCommonService reports the current user manages, alongside
        // the user's own node id.
        params.setNodeIds(userRoleCommonService.getManageNodeIds());
        params.setOperatorId(currentUserInfo.getId());
        params.setBizId(currentUserInfo.getBizId());
        params.setCorpId(currentUserInfo.getCorpId());
        params.setNodeId(currentUserInfo.getUserNodeId());
        log.info("query friend keyword reply list with params={}",params);

        // app校验
        validateYxb(currentUserInfo.getBizId());

        try {
            FriendKeywordReplyListResp resp = friendKeywordReplyService.list(params);
            // Paging details travel back to the caller through the mutated request object, because
            // only the list is returned. A caller that needs totals must read them from params
            // after the call.
            params.setPageDto(resp.getPageDto());
            return resp.getList();
        } catch (Exception e) {
            log.error("查询私聊关键词列表失败, params={}", params, e);
            throw e;
        }
    }

    @Override
    public FriendKeywordReplyDetailResp detail(FriendKeywordReplyIdReqDto params) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        params.setOperatorId(currentUserInfo.getId());
        params.setBizId(currentUserInfo.getBizId());
        params.setCorpId(currentUserInfo.getCorpId());
        params.setNodeId(currentUserInfo.getUserNodeId());
        log.info("query friend keyword reply detail with params={}",params);

        // app校验
        validateYxb(currentUserInfo.getBizId());

        try {
            // Validation must pass before the detail lookup, so an unbound business cannot read a
            // reply even with a known id.
            return friendKeywordReplyService.detail(params);
        } catch (Exception e) {
            log.error("查询私聊关键词回复详情失败, params:{}", params, e);
            throw e;
        }
    }

    @Override
    public void delete(FriendKeywordReplyIdReqDto params) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        params.setOperatorId(currentUserInfo.getId());
        params.setBizId(currentUserInfo.getBizId());
        params.setCorpId(currentUserInfo.getCorpId());
        params.setNodeId(currentUserInfo.getUserNodeId());
        log.info("delete friend keyword reply with params={}",params);

        // app校验
        validateYxb(currentUserInfo.getBizId());

        try {
            // Deletion reaches the delegate only after the current business passes validateYxb.
            friendKeywordReplyService.delete(params);
        } catch (Exception e) {
            log.error("删除私聊关键词回复详情失败, params:{}", params, e);
            throw e;
        }
    }
}
