/*
 * Starts an approval flow through the OA API for one business and records it. One entry point
 * takes a StartApprovalReqWrapper, loads the stored template for its bizId and templateId, lets
 * the wrapper validate itself and turns it into an ApplyEventReq. The other entry point accepts a
 * ready ApplyEventReq and checks its fields. Both then pass the request to apply, which submits it
 * with the business's approval access token, and to saveInstDetail, which writes a FlowInstDetail
 * row with the request, the response and the current user. Both return the spNo taken from the
 * response.
 */
package cn.mirevo.scrm.approval.serivce.impl;

import cn.mirevo.scrm.approval.dto.StartApprovalReqWrapper;
import cn.mirevo.scrm.approval.serivce.ApproveService;
import cn.mirevo.wework.sdk.api.OaApi;
import cn.mirevo.wework.sdk.api.req.ApplyData;
import cn.mirevo.wework.sdk.api.req.ApplyEventReq;
import cn.mirevo.wework.sdk.api.req.Content;
import cn.mirevo.wework.sdk.api.req.NodeApprover;
import cn.mirevo.wework.sdk.entity.oa.ApplyEventResp;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.enums.YnEnum;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.approval.entity.FlowInstDetail;
import com.kuaike.scrm.dal.approval.entity.FlowTemplateDetail;
import com.kuaike.scrm.dal.approval.mapper.FlowInstDetailMapper;
import com.kuaike.scrm.dal.approval.mapper.FlowTemplateDetailMapper;
import com.kuaike.scrm.token.service.ApproveTokenService;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ApproveServiceImpl implements ApproveService {

    private static final Logger log = LoggerFactory.getLogger(ApproveServiceImpl.class);
    @Resource
    private FlowTemplateDetailMapper flowTemplateDetailMapper;
    @Resource
    private FlowInstDetailMapper flowInstDetailMapper;
    @Resource
    private ApproveTokenService approveTokenService;

    @Resource
    private OaApi oaApi;

    @Override
    public String startApproval(StartApprovalReqWrapper req) {
        // A stored template for this business is required. Its templateInfo is put on the wrapper
        // before setAndValidate runs, and the request is built only after that.
        FlowTemplateDetail flowTemplateDetail = flowTemplateDetailMapper.selectByTmeplateId(req.getBizId(), req.getTemplateId());
        if (Objects.isNull(flowTemplateDetail)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "流程模板未配置");
        }
        req.setFormTemplate(flowTemplateDetail.getTemplateInfo());
        req.setAndValidate();
        // (1) 生成审批请求
        ApplyEventReq applyEventReq = buildApplyEventReq(req);
        // (2)发起流程审批
        ApplyEventResp resp = apply(req.getBizId(), applyEventReq);
        // (3) 保存发起流程用户信息
        saveInstDetail(req.getBizId(), applyEventReq, resp);
        return resp.getSpNo();
    }


    @Override
    public String startApproval(Long bizId, ApplyEventReq applyEventReq) {
        log.info("发起流程审批 bizId:{}param:{}", bizId, JSON.toJSONString(applyEventReq));
        // A missing configuration is rejected here as a BusinessException, before startFlowCheck
        // applies its field rules, which fail as IllegalArgumentException from Preconditions.
        FlowTemplateDetail flowTemplateDetail = flowTemplateDetailMapper.selectByTmeplateId(bizId, applyEventReq.getTemplateId());
        if (Objects.isNull(flowTemplateDetail)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "流程模板未配置");
        }
        // (1)做下bizId与 模板关系的check校验
        startFlowCheck(bizId, applyEventReq);
        // (2)发起流程审批，使用审批应用对应的token
        ApplyEventResp resp = apply(bizId, applyEventReq);
        // (3)保存发起流程用户信息
        saveInstDetail(bizId, applyEventReq, resp);
        return resp.getSpNo();
    }

    /**
     * 发起流程
     */
    private ApplyEventResp apply(Long bizId, ApplyEventReq applyEventReq) {
        // The token fetch sits outside the try, so its failures pass through unchanged. Any
        // exception from applyEvent is logged with the request and rethrown as a PARAM_ERROR
        // BusinessException carrying the original message.
        String accessToken = approveTokenService.getAccessToken(bizId);
        ApplyEventResp applyEventResp = null;
        try {
            applyEventResp = oaApi.applyEvent(accessToken, applyEventReq);
            return applyEventResp;
        } catch (Exception e) {
            log.error("创建审批流异常,param:{}", JSON.toJSONString(applyEventReq));
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, e.getMessage());
        }
    }

    /***
     * 保存发起流程用户信息
     */
    private void saveInstDetail(Long bizId, ApplyEventReq applyEventReq, ApplyEventResp resp) {
        // Runs only after apply has returned, so a failed submission leaves no row. A null
        // response stores a null spNo, and the same current user id fills both createBy and
        // updateBy.
        FlowInstDetail flowInstDetail = new FlowInstDetail();
        flowInstDetail.setBizId(bizId);
        flowInstDetail.setSpNo(Objects.nonNull(resp) ? resp.getSpNo() : null);
        Long userId = LoginUtils.getCurrentUserId();
        flowInstDetail.setCreateBy(userId);
        flowInstDetail.setCreateTime(new Date());
        flowInstDetail.setUpdateBy(userId);
        flowInstDetail.setUpdateTime(new Date());
        flowInstDetail.setParam(JSON.toJSONString(applyEventReq));
        flowInstDetail.setResp(JSON.toJSONString(resp));
        flowInstDetail.setTemplateId(applyEventReq.getTemplateId());
        flowInstDetailMapper.insert(flowInstDetail);
    }

    /**
     * 创建流程基本信息检查
     */
    private void startFlowCheck(Long bizId, ApplyEventReq req) {
        // The request must have a non-blank template id and creator, at least one approver node
        // and a non-empty user id list in every node. It must also have non-null apply data with
        // at least one content item, and each item must pass its own validate call.
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getTemplateId()), "流程模板id 不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getCreatorUserId()), "流程创建者不能为空");
        List<NodeApprover> nodeApprover = req.getNodeApprover();
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(nodeApprover), "流程审批人不能为空");
        for (NodeApprover approver : nodeApprover) {
            Preconditions.checkArgument(CollectionUtils.isNotEmpty(approver.getUserId()), "流程审批人ID 不能为空");
        }
        //校验流程申请信息
        ApplyData applyData = req.getApplyData();
        // The && short-circuits, so a null applyData fails the check with its message instead of
        // throwing on getContents.
        Preconditions.checkArgument(Objects.nonNull(applyData) && CollectionUtils.isNotEmpty(applyData.getContents()), "发起流程 申请信息不能为空");
        List<Content> contents = applyData.getContents();
        for (Content content : contents) {
            content.validate();
        }
        FlowTemplateDetail flowTemplateDetail = flowTemplateDetailMapper.selectByTmeplateId(bizId, req.getTemplateId());
        Preconditions.checkArgument(Objects.nonNull(flowTemplateDetail), "流程模板不存在");
    }

    /***
     * 构建流程信息请求
     */
    private ApplyEventReq buildApplyEventReq(final StartApprovalReqWrapper wrapper) {
        ApplyEventReq applyEventReq = new ApplyEventReq();
        applyEventReq.setTemplateId(wrapper.getTemplateId());
        applyEventReq.setCreatorUserId(wrapper.getCreatorUserId());
        // useTemplateApprover is given YnEnum's NO value and the approvers are set explicitly: one
        // node with attr 1 holds all of the wrapper's approver ids.
        applyEventReq.setUseTemplateApprover(YnEnum.NO.getValue());
        applyEventReq.setNotifyType(2);
        NodeApprover nodeApprover = new NodeApprover();
        List<NodeApprover> nodeApprovers = Lists.newArrayList();
        nodeApprover.setAttr(1);
        nodeApprover.setUserId(wrapper.getNodeApprover());
        nodeApprovers.add(nodeApprover);
        applyEventReq.setNodeApprover(nodeApprovers);
        applyEventReq.setNotifyer(wrapper.getNotifyer());
        // The wrapper's contents are passed as they are. Unlike the other entry point, this class
        // makes no per-content validate call on this path.
        ApplyData applyData = new ApplyData();
        applyData.setContents(wrapper.getContents());
        applyEventReq.setApplyData(applyData);
        return applyEventReq;
    }

}
