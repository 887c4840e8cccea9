// Stand-in for the CRM's leads service, another program of the larger system: an in-process bean
// keeping the leads it is given per corp and mobile and answering from them.
package cn.mirevo.crm.common.service.standin;

import cn.mirevo.crm.common.service.CrmLeadsService;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsInfoResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Getter
@Component
public class CrmLeadsServiceStandIn implements CrmLeadsService {

    private final AtomicLong seq = new AtomicLong();
    /** corpId|mobile to the lead; the request it was added with is kept beside it. */
    private final Map<String, CrmLeadsInfoResp> leads = new ConcurrentHashMap<>();
    private final Map<String, CrmLeadsReq> added = new ConcurrentHashMap<>();
    /** bizId|mobile to the user the lead is bound to. */
    private final Map<String, Long> bindings = new ConcurrentHashMap<>();

    /** The lead with this phone number is bound to the user, as the CRM would record it. */
    public void bind(Long bizId, String mobile, Long userId) {
        bindings.put(bizId + "|" + mobile, userId);
    }

    @Override
    public boolean exists(CrmLeadsInfoReq req) {
        return leads.containsKey(req.getCorpId() + "|" + req.getMobile());
    }

    @Override
    public synchronized void addLeads(CrmLeadsReq req) {
        if (StringUtils.isAnyBlank(req.getCorpId(), req.getMobile())) {
            throw new IllegalArgumentException("corpId and mobile are required");
        }
        String key = req.getCorpId() + "|" + req.getMobile();
        if (leads.containsKey(key)) {
            throw new IllegalStateException("lead exists: " + req.getMobile());
        }
        CrmLeadsInfoResp lead = new CrmLeadsInfoResp();
        lead.setNum("L" + seq.incrementAndGet());
        lead.setCorpId(req.getCorpId());
        lead.setMobile(req.getMobile());
        lead.setName(req.getName());
        leads.put(key, lead);
        added.put(key, req);
    }

    @Override
    public CrmLeadsInfoResp getLeads(CrmLeadsInfoReq req) {
        return leads.get(req.getCorpId() + "|" + req.getMobile());
    }

    @Override
    public List<CrmLeadsInfoResp> queryBindInfoByMobile(CrmLeadsInfoReq req) {
        List<CrmLeadsInfoResp> result = new ArrayList<>();
        for (String mobile : req.getMobiles()) {
            Long userId = bindings.get(req.getBizId() + "|" + mobile);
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
