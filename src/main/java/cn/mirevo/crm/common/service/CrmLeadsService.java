package cn.mirevo.crm.common.service;

import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsInfoResp;

import java.util.List;

/**
 * The CRM's leads.
 */
public interface CrmLeadsService {

    /** The leads with these phone numbers that are bound to a user. */
    List<CrmLeadsInfoResp> queryBindInfoByMobile(CrmLeadsInfoReq req);
}
