package cn.mirevo.scrm.approval.serivce;

import cn.mirevo.scrm.approval.dto.StartApprovalReqWrapper;
import cn.mirevo.wework.sdk.api.req.ApplyEventReq;

/**
 * 发起企微审批流程
 */
public interface ApproveService {

    /**
     * 按已配置的表单模板发起审批
     *
     * @return 审批单号 sp_no
     */
    String startApproval(StartApprovalReqWrapper req);

    /**
     * 以原始请求发起审批
     *
     * @return 审批单号 sp_no
     */
    String startApproval(Long bizId, ApplyEventReq applyEventReq);
}
