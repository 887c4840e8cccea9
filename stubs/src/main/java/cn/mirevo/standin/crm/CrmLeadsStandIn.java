package cn.mirevo.standin.crm;

import cn.mirevo.crm.common.service.CrmLeadsService;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsInfoResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the CRM's leads: a lead (a business's phone number) bound to a user, as the CRM
 * would hold it after {@link #bind}; looking up answers the bound leads among the numbers asked.
 */
@Service
public class CrmLeadsStandIn implements CrmLeadsService {

    private final Map<String, Long> bindings = new ConcurrentHashMap<>();

    public void bind(Long bizId, String mobile, Long userId) {
        bindings.put(bizId + ":" + mobile, userId);
    }

    @Override
    public List<CrmLeadsInfoResp> queryBindInfoByMobile(CrmLeadsInfoReq req) {
        List<CrmLeadsInfoResp> result = new ArrayList<>();
        for (String mobile : req.getMobiles()) {
            Long userId = bindings.get(req.getBizId() + ":" + mobile);
            if (userId != null) {
                CrmLeadsInfoResp resp = new CrmLeadsInfoResp();
                resp.setMobile(mobile);
                resp.setBindingUserId(userId);
                result.add(resp);
            }
        }
        return result;
    }
}
