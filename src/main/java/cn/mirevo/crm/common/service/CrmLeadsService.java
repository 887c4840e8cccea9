package cn.mirevo.crm.common.service;

import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsInfoResp;

import java.util.List;

/**
 * CRM：线索
 */
public interface CrmLeadsService {

    /**
     * 企业里是否已有该手机号的线索
     */
    boolean exists(CrmLeadsInfoReq req);

    void addLeads(CrmLeadsReq req);

    /**
     * 企业里该手机号的线索，没有时为 null
     */
    CrmLeadsInfoResp getLeads(CrmLeadsInfoReq req);

    /** The leads with these phone numbers that are bound to a user. */
    List<CrmLeadsInfoResp> queryBindInfoByMobile(CrmLeadsInfoReq req);
}
