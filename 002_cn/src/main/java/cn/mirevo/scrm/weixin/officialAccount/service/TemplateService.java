/*
 * Declares template management per appId: add and delete by TemplateIdReq, listing directly or
 * through cachedList, a sync for one appId, and lookups from template keys to template ids.
 */
package cn.mirevo.scrm.weixin.officialAccount.service;

import cn.mirevo.scrm.weixin.template.req.AppIdReq;
import cn.mirevo.scrm.weixin.template.req.TemplateIdReq;
import cn.mirevo.scrm.weixin.template.req.TemplateReq;
import cn.mirevo.scrm.weixin.template.resp.PrivateTemplateResp;

import java.util.List;
import java.util.Map;

public interface TemplateService{
    String add(TemplateIdReq dto);

    List<PrivateTemplateResp> list(AppIdReq req);

    void delete(TemplateIdReq req);

    String getTemplateId(String appId, String templateKey);

    /**
     * Batch form of getTemplateId, resolving several keys in one call.
     */
    Map<String,String> getTemplateIds(String appId, List<String> templateKey);

    List<PrivateTemplateResp> cachedList(TemplateReq dto);

    void sync(String appId);
}
