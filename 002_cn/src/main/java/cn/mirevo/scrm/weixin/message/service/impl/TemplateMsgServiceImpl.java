/*
 * Sends WeChat official-account template messages and records them locally, and keeps each
 * account's industry and private templates in line with what the platform needs. `send` validates
 * the request, fetches a token and calls the template API. It stores a row for the attempt whether
 * the call returned or threw a `WeixinException`, then returns the id or rethrows.
 * `onTemplateSendJobFinish` later finds that row by message id and records the job status.
 * `checkAndSetTemplate` aligns the industry and makes sure two specific templates exist, saving
 * their ids. `pullOfficialMsgTemplate` runs hourly to mirror every authorized account's templates
 * into a local table.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.common.service.TemplateIndustryService;
import cn.mirevo.scrm.weixin.message.service.TemplateMsgService;
import cn.mirevo.scrm.weixin.sdk.api.WxTemplateMsgAPI;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.TemplateSendJobFinishEvent;
import cn.mirevo.scrm.weixin.sdk.entity.message.mass.resp.MsgId;
import cn.mirevo.scrm.weixin.sdk.entity.template.AddTemplate;
import cn.mirevo.scrm.weixin.sdk.entity.template.Industry;
import cn.mirevo.scrm.weixin.sdk.entity.template.IndustryInfo;
import cn.mirevo.scrm.weixin.sdk.entity.template.PrivateTemplate;
import cn.mirevo.scrm.weixin.sdk.entity.template.SetIndustry;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.template.req.SendTemplateMsgReq;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMsgTemplate;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTemplateInfo;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTemplateMsg;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMsgTemplateMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountTemplateInfoMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountTemplateMsgMapper;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class TemplateMsgServiceImpl implements TemplateMsgService {
    private static final Logger log = LoggerFactory.getLogger(TemplateMsgServiceImpl.class);

    @Autowired
    private OfficialTokenService officialTokenService;

    @Autowired
    private WxTemplateMsgAPI wxTemplateMsgApi;

    /**
     * Rows for sent messages: inserted by send and updated by onTemplateSendJobFinish, which finds
     * them by msgId.
     */
    @Resource
    private OfficialAccountTemplateMsgMapper templateMsgMapper;

    @Autowired
    private TemplateIndustryService templateIndustryService;

    /**
     * Maps a public template code plus appId to the account's own template id; written by
     * checkAndSetTemplate.
     */
    @Resource
    private OfficialAccountTemplateInfoMapper templateInfoMapper;

    /**
     * Local mirror of each account's private templates, kept by bizId and appId and refreshed by
     * the hourly pull.
     */
    @Resource
    private OfficialAccountMsgTemplateMapper msgTemplateMapper;

    @Resource
    private OfficialAccountMapper officialAccountMapper;

    @Override
    public String send(SendTemplateMsgReq params) {
        log.info("Send template msg with params={}", params);

        Preconditions.checkArgument(params != null, "消息体为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "公众号的appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getToUserName()), "接受者的openid为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getTemplateId()), "消息模板ID为空");
        Preconditions.checkArgument(params.getData() != null, "模板参数为空");
        Preconditions.checkArgument(!params.getData().isEmpty(), "模板参数为空");
        Preconditions.checkArgument(
                params.getMiniProgram() == null ||
                        StringUtils.isNoneBlank(params.getMiniProgram().getAppId()),
                "小程序appid为空"
        );

        try {
            String accessToken = officialTokenService.getOfficialAccessToken(params.getAppId());
            // The API failure is held, not thrown, so the record below is still inserted for
            // failed sends; it is rethrown only after the insert.
            WeixinException weixinException = null;
            MsgId msgId = null;
            try {
                msgId = wxTemplateMsgApi.sendTemplateMsg(accessToken, params);
            } catch (WeixinException e) {
                weixinException = e;
            }

            OfficialAccountTemplateMsg message = new OfficialAccountTemplateMsg();
            message.setAppId(params.getAppId());
            message.setOpenId(params.getToUserName());
            // Failed sends are stored with an empty msgId, so no job-finish event can match them
            // later.
            message.setMsgId(msgId == null ? "" : msgId.getMsgId());
            message.setTemplateId(params.getTemplateId());
            message.setTemplateData(JacksonUtil.obj2Str(params.getData()));
            message.setBizId(params.getBizId());

            if (weixinException != null) {
                String errorMsg = weixinException.getErrorMsg();
                // Keeps the stored reason to at most 400 characters, e.g. a 450-character message
                // keeps its first 400; blank messages are stored as they are.
                if (StringUtils.isNoneBlank(errorMsg) && errorMsg.length() > 400) {
                    errorMsg = errorMsg.substring(0, 400);
                }
                message.setFailReason(errorMsg);
            }

            if (StringUtils.isNoneBlank(params.getUrl())) {
                message.setTemplateUrl(params.getUrl());
            }
            if (params.getMiniProgram() != null) {
                message.setTemplateMiniProgram(JacksonUtil.obj2Str(params.getMiniProgram()));
            }
            message.setCreatorId(LoginUtils.getCurrentUserId());
            message.setCreateTime(new Date());
            templateMsgMapper.insertSelective(message);

            // Throwing here lands in the catch below, so a held API failure gets the same 43004
            // handling as any other.
            if (weixinException != null) {
                throw weixinException;
            } else {
                return msgId == null ? "" : msgId.getMsgId();
            }
        } catch (WeixinException e) {
            // 43004 is logged only at warn and swallowed, so the caller gets null instead of an
            // exception.
            if (e.getErrorCode() != 43004) {
                log.error("Failed to send appId={}, openId={}, templateId={}",
                        params.getAppId(), params.getToUserName(), params.getTemplateId(), e);
                throw e;
            } else {
                log.warn("Failed to send appId={}, openId={}, templateId={}",
                        params.getAppId(), params.getToUserName(), params.getTemplateId(), e);
            }
        } catch (Exception e) {
            log.error("send error", e);
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTemplateSendJobFinish(TemplateSendJobFinishEvent event) {
        log.info("on template send job finish, event={}", event);
        String msgId = event.getMsgId();
        String status = event.getStatus();

        OfficialAccountTemplateMsg record = new OfficialAccountTemplateMsg();
        record.setMsgId(msgId);

        OfficialAccountTemplateMsg templateMsg = templateMsgMapper.selectOne(record);
        if (templateMsg == null) {
            log.warn("Template msg not found with msgId={}", msgId);
            return;
        }

        // The event time is in seconds and is scaled to milliseconds, e.g. 90 becomes 90000; the
        // long literal keeps the product in long arithmetic.
        Date jobFinishTime = new Date(event.getCreateTime() * 1000L);
        Date oldJobFinishTime = templateMsg.getJobFinishTime();
        if ((oldJobFinishTime == null) || (jobFinishTime.after(oldJobFinishTime))) {
            templateMsg.setJobStatus(status);
            templateMsg.setJobFinishTime(jobFinishTime);
            templateMsgMapper.updateByPrimaryKeySelective(templateMsg);
        }
    }

    @Override
    public void checkAndSetTemplate(String appId, String industryId) {
        log.info("check and set app template with appId={}, industryId={}", appId, industryId);

        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "appId is null");
        if (StringUtils.isBlank(industryId)) {
            industryId = "16";
        }

        // Outside the try, so a token failure reaches the caller as it is rather than as a
        // BusinessException.
        String accessToken = officialTokenService.getOfficialAccessToken(appId);
        IndustryInfo industry = null;
        try {
            industry = wxTemplateMsgApi.getIndustry(accessToken);
        } catch (WeixinException e) {
            log.error("get template exception", e);
            // Error code 40102 and any other error are reported to the caller as business errors.
            if (e.getErrorCode().equals(40102)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                        "请确认微信后台已经开通模板消息且已授权给平台");
            }
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取公众号行业信息失败");
        }
        // A null answer ends the check without touching industry or templates.
        if (industry == null) {
            return;
        }

        // 检查and同步行业设置
        Industry primaryIndustry = industry.getPrimaryIndustry();
        Industry secondaryIndustry = industry.getSecondaryIndustry();
        // The industry is changed only when neither slot already matches, so one matching slot is
        // enough.
        if (!templateIndustryService.isSameIndustry(primaryIndustry, industryId) &&
                !templateIndustryService.isSameIndustry(secondaryIndustry, industryId)) {
            setIndustry(primaryIndustry, secondaryIndustry, industryId, accessToken);
        }

        // 检查and同步模板
        List<PrivateTemplate> privateTemplates = wxTemplateMsgApi.getAllPrivateTemplate(accessToken);
        boolean existFriendAddTemplate = false;
        boolean taskFinishTemplate = false;
        // A template counts only when both title and full content match, ignoring case. Each match
        // is upserted at once, so matches found here are saved even if adding the other template
        // fails later.
        for (PrivateTemplate privateTemplate : privateTemplates) {
            if (privateTemplate.getTitle().equalsIgnoreCase("成员加入提醒") && privateTemplate.getContent()
                    .equalsIgnoreCase("{{first.DATA}}\n姓名：{{keyword1.DATA}}\n时间：{{keyword2.DATA}}\n{{remark.DATA}}")) {
                existFriendAddTemplate = true;
                templateInfoMapper.saveOrUpdate(constructTemplateInfo(appId, "OPENTM405761503", privateTemplate.getTemplateId()));
            }
            if (privateTemplate.getTitle().equalsIgnoreCase("任务完成提醒") && privateTemplate.getContent().equalsIgnoreCase(
                    "{{first.DATA}}\n任务名称：{{keyword1.DATA}}\n任务内容：{{keyword2.DATA}}\n完成情况：{{keyword3.DATA}}\n{{remark.DATA}}")) {
                taskFinishTemplate = true;
                templateInfoMapper.saveOrUpdate(constructTemplateInfo(appId, "OPENTM411436762", privateTemplate.getTemplateId()));
            }
        }
        // Both templates were found and saved above, so nothing needs to be added.
        if (existFriendAddTemplate && taskFinishTemplate) {
            return;
        }

        // Missing templates are added first and saved together afterwards. If any add fails, none
        // of the rows from this block are saved, although an earlier add in it already took effect
        // on WeChat.
        try {
            List<OfficialAccountTemplateInfo> templateInfoList = Lists.newArrayList();
            if (!existFriendAddTemplate) {
                String templateId = wxTemplateMsgApi.addPrivateTemplate(accessToken, new AddTemplate("OPENTM405761503", Lists.newArrayList("姓名", "时间")));
                templateInfoList.add(constructTemplateInfo(appId, "OPENTM405761503", templateId));
            }
            if (!taskFinishTemplate) {
                String templateId = wxTemplateMsgApi.addPrivateTemplate(accessToken, new AddTemplate("OPENTM411436762", Lists.newArrayList("任务名称", "任务内容", "完成情况")));
                templateInfoList.add(constructTemplateInfo(appId, "OPENTM411436762", templateId));
            }
            templateInfoMapper.saveAll(templateInfoList);
        } catch (WeixinException e) {
            log.error("bind template fail, appId = " + appId, e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号绑定模板失败");
        }
    }

    @Override
    @Scheduled(cron = "0 0 * * * ?")
    public void pullOfficialMsgTemplate() {
        List<OfficialAccount> officialAccounts = officialAccountMapper.queryAuthedAccount();
        if (CollectionUtils.isEmpty(officialAccounts)) {
            log.info("未查询到已授权的公众号信息");
            return;
        }
        // A stored token is reused only if it expires more than 15 minutes from now. A token
        // expiring in 10 minutes is refreshed first.
        Date expireTime = DateUtils.addMinutes(new Date(), 15);
        for (OfficialAccount officialAccount : officialAccounts) {
            List<PrivateTemplate> privateTemplates = null;
            String accessToken;
            if (StringUtils.isNotBlank(officialAccount.getAccessToken())
                    && expireTime.before(officialAccount.getTokenExpireTime())) {
                accessToken = officialAccount.getAccessToken();
            } else {
                // The refresh sits outside the try below, so an exception from it ends the run for
                // the remaining accounts.
                accessToken = officialTokenService.refreshAccessToken(officialAccount);
            }
            // A fetch failure skips the account, so its stored templates are kept until the next
            // successful pull.
            try {
                privateTemplates = wxTemplateMsgApi.getAllPrivateTemplate(accessToken);
            } catch (Exception e) {
                log.info("bizId:{},appId:{}获取消息模板发生异常:", officialAccount.getBizId(), officialAccount.getAppId(), e);
                continue;
            }
            // An empty pull means the account has no templates, so all its stored rows are
            // deleted.
            if (CollectionUtils.isEmpty(privateTemplates)) {
                log.info("bizId:{},appId:{}未设置模板", officialAccount.getBizId(), officialAccount.getAppId());
                // 删除历史模板
                msgTemplateMapper.delByBizIdAndAppId(officialAccount.getBizId(), officialAccount.getAppId());
                continue;
            }
            List<String> pulledTemplateIds = privateTemplates.stream().map(PrivateTemplate::getTemplateId).collect(Collectors.toList());
            List<String> existTemplateIds = msgTemplateMapper.queryExistTemplateIdsByBizIdAndAppId(
                    officialAccount.getBizId(), officialAccount.getAppId());
            if (CollectionUtils.isNotEmpty(existTemplateIds)) {
                // Leaves only ids that are stored but were not pulled. Stored [a,b,c] and pulled
                // [b,c,d] leave [a], which is deleted; b, c and d are then written below.
                existTemplateIds.removeAll(pulledTemplateIds);
                // 删除本次未拉取到的历史模板
                if (CollectionUtils.isNotEmpty(existTemplateIds)) {
                    msgTemplateMapper.delByAppIdAndTemplateIds(officialAccount.getBizId(),
                            officialAccount.getAppId(), existTemplateIds);
                }
            }
            List<OfficialAccountMsgTemplate> msgTemplates = buildMsgTemplates(officialAccount, privateTemplates);
            msgTemplateMapper.insertOrUpdate(msgTemplates);
        }

    }

    /**
     * bizId and corpId come from the current login, not from the account behind appId, so this
     * needs a logged-in request context.
     */
    private OfficialAccountTemplateInfo constructTemplateInfo(String appId, String publicTemplateCode, String templateId) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        OfficialAccountTemplateInfo templateInfo = new OfficialAccountTemplateInfo();
        templateInfo.setBizId(userInfo.getBizId());
        templateInfo.setCorpId(userInfo.getCorpId());
        templateInfo.setAppId(appId);
        templateInfo.setPublicTemplateCode(publicTemplateCode);
        templateInfo.setTemplateId(templateId);
        return templateInfo;
    }

    /**
     * Fallback order: a recognized primary code P gives (P, industryId); otherwise a recognized
     * secondary code S gives (industryId, S); otherwise both slots become industryId. Any API
     * failure is reported with the single fixed message below, whatever WeChat's actual error was.
     */
    private void setIndustry(Industry primaryIndustry, Industry secondaryIndustry, String industryId, String accessToken) {
        // 保留可识别的现有行业，另一项设为所需的 industryId
        String primaryCode = templateIndustryService.getIndustryCode(primaryIndustry);
        String secondaryCode = templateIndustryService.getIndustryCode(secondaryIndustry);
        SetIndustry setIndustry = new SetIndustry();
        try {
            if (StringUtils.isNoneBlank(primaryCode)) {
                setIndustry.setIndustryId1(primaryCode);
                setIndustry.setIndustryId2(industryId);
            } else if (StringUtils.isNoneBlank(secondaryCode)) {
                setIndustry.setIndustryId1(industryId);
                setIndustry.setIndustryId2(secondaryCode);
            } else {
                setIndustry.setIndustryId1(industryId);
                setIndustry.setIndustryId2(industryId);
            }
            wxTemplateMsgApi.setIndustry(accessToken, setIndustry);
        } catch (WeixinException e) {
            log.error("mod industry fail", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "行业不符合要求且本月无法修改行业");
        }
    }

    /**
     * Builds one row per pulled template, copying its fields. All rows share one timestamp for
     * creation and update and carry -1 as creator and updater; insertOrUpdate then writes them in
     * one call.
     */
    private List<OfficialAccountMsgTemplate> buildMsgTemplates(OfficialAccount officialAccount, List<PrivateTemplate> privateTemplates) {
        Date currTime = new Date();
        List<OfficialAccountMsgTemplate> msgTemplates = Lists.newArrayList();
        for (PrivateTemplate privateTemplate : privateTemplates) {
            OfficialAccountMsgTemplate msgTemplate = new OfficialAccountMsgTemplate();
            msgTemplates.add(msgTemplate);
            msgTemplate.setBizId(officialAccount.getBizId());
            msgTemplate.setAppId(officialAccount.getAppId());
            msgTemplate.setTemplateId(privateTemplate.getTemplateId());
            msgTemplate.setTitle(privateTemplate.getTitle());
            msgTemplate.setPrimaryIndustry(privateTemplate.getPrimaryIndustry());
            msgTemplate.setDeputyIndustry(privateTemplate.getDeputyIndustry());
            msgTemplate.setContent(privateTemplate.getContent());
            msgTemplate.setCreateBy(NumberUtils.LONG_MINUS_ONE);
            msgTemplate.setCreateTime(currTime);
            msgTemplate.setUpdateBy(NumberUtils.LONG_MINUS_ONE);
            msgTemplate.setUpdateTime(currTime);
        }

        return msgTemplates;
    }

}
