/*
 * Manages a WeChat official account's private message templates. add, list and delete call the
 * WeChat template API directly, using an access token fetched for each appId. cachedList instead
 * reads a local copy kept in the template extend table, and sync fills that copy by calling list
 * and replacing the account's stored rows inside one transaction. cachedList and sync both first
 * check that the appId is among the current operator's manageable appIds. getTemplateId and
 * getTemplateIds resolve public template codes through the template info mapper and never call
 * WeChat.
 */
package cn.mirevo.scrm.weixin.officialAccount.service.impl;

import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.officialAccount.service.TemplateService;
import cn.mirevo.scrm.weixin.sdk.api.WxTemplateMsgAPI;
import cn.mirevo.scrm.weixin.sdk.entity.template.AddTemplate;
import cn.mirevo.scrm.weixin.sdk.entity.template.PrivateTemplate;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.template.req.AppIdReq;
import cn.mirevo.scrm.weixin.template.req.TemplateIdReq;
import cn.mirevo.scrm.weixin.template.req.TemplateReq;
import cn.mirevo.scrm.weixin.template.resp.PrivateTemplateResp;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTemplateInfoExtend;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountTemplateInfoExtendMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountTemplateInfoMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TemplateServiceImpl implements TemplateService {
    private static final Logger log = LoggerFactory.getLogger(TemplateServiceImpl.class);

    @Autowired
    private OfficialTokenService officialTokenService;

    @Autowired
    private WxTemplateMsgAPI wxTemplateMsgApi;

    @Autowired
    private OperatorService operatorService;

    @Resource
    private OfficialAccountTemplateInfoMapper templateInfoMapper;

    @Resource
    private OfficialAccountTemplateInfoExtendMapper templateInfoExtendMapper;

    @Override
    public String add(TemplateIdReq params) {
        log.info("addOrMod template with params={}", params);
        Preconditions.checkArgument(params != null, "参数为空");
        // isNoneBlank with a single argument rejects null, empty and whitespace-only values.
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getTemplateId()), "模板id为空");

        String templateId;
        try {
            String accessToken = officialTokenService.getOfficialAccessToken(params.getAppId());
            templateId = wxTemplateMsgApi.addPrivateTemplate(accessToken, new AddTemplate(params.getTemplateId(), params.getKeywordNameList()));
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("Failed to send msg={}", params, e);
            throw e;
        }
        return templateId;
    }

    @Override
    public List<PrivateTemplateResp> list(AppIdReq params) {
        log.info("get all template with params={}", params);
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "公众号appId为空");

        List<PrivateTemplate> list = null;
        try {
            String accessToken = officialTokenService.getOfficialAccessToken(params.getAppId());
            list = wxTemplateMsgApi.getAllPrivateTemplate(accessToken);
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("Failed to send msg={}", params, e);
            throw e;
        }

        // A null reply and an empty reply from the API both give an immutable empty list, so
        // callers never receive null.
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }

        List<PrivateTemplateResp> result = Lists.newArrayList();
        for (PrivateTemplate t : list) {
            PrivateTemplateResp dto = new PrivateTemplateResp();
            dto.setTemplateId(t.getTemplateId());
            dto.setTitle(t.getTitle());
            dto.setContent(t.getContent());
            dto.setPrimaryIndustry(t.getPrimaryIndustry());
            dto.setDeputyIndustry(t.getDeputyIndustry());
            dto.setExample(t.getExample());
            result.add(dto);
        }
        return result;
    }

    @Override
    public void delete(TemplateIdReq params) {
        log.info("delete template with params={}", params);
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "公众号appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getTemplateId()), "模板id为空");

        try {
            String accessToken = officialTokenService.getOfficialAccessToken(params.getAppId());
            wxTemplateMsgApi.deletePrivateTemplate(accessToken, params.getTemplateId());
        } catch (WeixinException e) {
            e.printStackTrace();
            log.error("Failed to send msg={}", params, e);
            throw e;
        }
    }

    @Override
    public String getTemplateId(String appId, String publicTemplateCode) {
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "appId is blank");
        Preconditions.checkArgument(StringUtils.isNoneBlank(publicTemplateCode), "public template code is blank");
        return templateInfoMapper.getByTemplateCode(appId, publicTemplateCode);
    }

    @Override
    public Map<String, String> getTemplateIds(String appId, List<String> publicTemplateCodes) {
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "appId is blank");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(publicTemplateCodes), "public template code is empty");
        return templateInfoMapper.getByTemplateCodes(appId, publicTemplateCodes);
    }

    /**
     * 从缓存中获取已经同步到的模版
     */
    @Override
    public List<PrivateTemplateResp> cachedList(TemplateReq params) {
        // Pages through one account's cached templates, optionally filtered by title, and writes
        // the total match count and the current page size back into the request's PageDto.
        log.info("query template cached list with params={}", params);
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "请先选择公众号");

        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();

        // An account the operator cannot manage gets an empty page, not an error; sync throws in
        // the same situation.
        if (!managerAppIds.contains(params.getAppId())) {
            setPage(params.getPageDto(), 0, 0);
            return Lists.newArrayList();
        }

        int count = templateInfoExtendMapper.count(params.getAppId(), params.getTitle());

        // When nothing matches, queryList is skipped and the page info is still reset to 0 and 0.
        if (count == 0) {
            setPage(params.getPageDto(), 0, 0);
            return Lists.newArrayList();
        }

        List<OfficialAccountTemplateInfoExtend> templateList =
                templateInfoExtendMapper.queryList(params.getAppId(), params.getTitle(), params.getPageDto());

        // count is the total across all pages and the size is this page's rows. For example, 23
        // matches whose third page holds 3 rows give count 23 and curPageCount 3.
        setPage(params.getPageDto(), count, templateList.size());

        List<PrivateTemplateResp> result = Lists.newArrayList();

        templateList.forEach(t -> {
            PrivateTemplateResp resp = new PrivateTemplateResp();
            resp.setTemplateId(t.getTemplateId());
            resp.setContent(t.getContent());
            resp.setExample(t.getExample());
            resp.setPrimaryIndustry(t.getPrimaryIndustry());
            resp.setDeputyIndustry(t.getDeputyIndustry());
            resp.setTitle(t.getTitle());
            result.add(resp);
        });

        return result;
    }

    /**
     * Rolling back on any Exception keeps the delete and the batch insert together, so a failed
     * insert does not leave the account with its old rows removed and nothing in their place.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void sync(String appId) {
        log.info("sync template from weixin with appId={} by operatorId={}", appId, LoginUtils.getCurrentUserId());
        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();

        if (!managerAppIds.contains(appId)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "无公众号管理权限");
        }

        AppIdReq idReq = new AppIdReq();
        idReq.setAppId(appId);
        // A WeChat failure is thrown here, before any row is deleted, so the cache stays as it
        // was.
        List<PrivateTemplateResp> list = this.list(idReq);

        // An empty reply from WeChat leaves the stored rows untouched instead of clearing them.
        if (CollectionUtils.isNotEmpty(list)) {
            List<OfficialAccountTemplateInfoExtend> templateInfoExtendList = Lists.newArrayList();
            templateInfoExtendMapper.delByAppId(appId);
            list.forEach(resp -> {
                // The return only skips this template inside the lambda. Templates with no example
                // are not cached: if WeChat returns 3 templates and one has a blank example, the
                // account ends up with 2 cached rows.
                if (StringUtils.isBlank(resp.getExample())) {
                    return;
                }

                OfficialAccountTemplateInfoExtend extend = new OfficialAccountTemplateInfoExtend();
                extend.setAppId(appId);
                extend.setContent(resp.getContent());
                extend.setTemplateId(resp.getTemplateId());
                extend.setPrimaryIndustry(resp.getPrimaryIndustry());
                extend.setDeputyIndustry(resp.getDeputyIndustry());
                extend.setTitle(resp.getTitle());
                extend.setExample(resp.getExample());
                templateInfoExtendList.add(extend);
            });

            templateInfoExtendMapper.batchInsert(templateInfoExtendList);
        }
    }

    /**
     * A missing PageDto is allowed, and then no paging info is reported.
     */
    private void setPage(PageDto pageDto, int count, int currentPageCount) {
        if (pageDto != null) {
            pageDto.setCount(count);
            pageDto.setCurPageCount(currentPageCount);
        }
    }
}
