package com.kuaike.scrm.common.service;

import com.kuaike.scrm.common.service.dto.req.ScrmApprovalReq;
import com.kuaike.scrm.common.service.dto.req.ScrmApprovalTokenReq;
import com.kuaike.scrm.common.service.dto.resp.ScrmApprovalTokenResp;

/**
 * 供其他服务发起企微审批（Dubbo）
 */
public interface ScrmApproveService {

    /**
     * @return 审批单号 sp_no
     */
    String startApproval(ScrmApprovalReq req);

    /**
     * @return 企业自建应用的 access_token，未保存时为 null
     */
    ScrmApprovalTokenResp getApprovalToken(ScrmApprovalTokenReq req);
}
