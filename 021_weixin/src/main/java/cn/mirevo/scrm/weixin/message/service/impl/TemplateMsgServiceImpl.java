/*
 * Sends template messages for official accounts, records each attempt, tracks job results, and
 * makes sure an account has the industry and the two private templates the platform relies on.
 * send validates the request, gets an access token and calls the template API, inserting a row for
 * the attempt before rethrowing any API failure. onTemplateSendJobFinish later finds that row by
 * msgId and updates its job status. checkAndSetTemplate changes the account's industries through
 * setIndustry when neither matches the required one, then matches or adds the two private
 * templates and stores their ids through constructTemplateInfo.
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
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTemplateInfo;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTemplateMsg;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountTemplateInfoMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountTemplateMsgMapper;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TemplateMsgServiceImpl implements TemplateMsgService {

    private static final Logger log = LoggerFactory.getLogger(TemplateMsgServiceImpl.class);
    @Autowired
    private OfficialTokenService officialTokenService;

    @Autowired
    private WxTemplateMsgAPI wxTemplateMsgApi;

    @Resource
    private OfficialAccountTemplateMsgMapper templateMsgMapper;
    @Autowired
    private TemplateIndustryService templateIndustryService;
    @Resource
    private OfficialAccountTemplateInfoMapper templateInfoMapper;

    @Override
    public String send(SendTemplateMsgReq params) {
        log.info("Send template msg with params={}", params);
        // These checks throw IllegalArgumentException before any token or API call is made. A
        // miniProgram is optional, but when present it must carry an appId.
        Preconditions.checkArgument(params != null, "消息体为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "公众号的appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getToUserName()), "接受者的openid为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getTemplateId()), "消息模板ID为空");
        Preconditions.checkArgument(params.getData() != null, "模板参数为空");
        Preconditions.checkArgument(!params.getData().isEmpty(), "模板参数为空");
        Preconditions.checkArgument(params.getMiniProgram() == null || StringUtils.isNoneBlank(params.getMiniProgram().getAppId()), "小程序appid为空");
        
        try {
            // 获取access_token
            String accessToken = officialTokenService.getOfficialAccessToken(params.getAppId());
            // 调用接口发送消息
            WeixinException weixinException = null;
            MsgId msgId = null;
            // An API failure is held here rather than thrown, so the attempt is still saved to the
            // database below; it is rethrown after the insert.
            try {
                msgId = wxTemplateMsgApi.sendTemplateMsg(accessToken, params);
            } catch (WeixinException e) {
                weixinException = e;
                
            }
            
            // 保存发送消息到数据库
            OfficialAccountTemplateMsg message = new OfficialAccountTemplateMsg();
            message.setAppId(params.getAppId());
            message.setOpenId(params.getToUserName());
            // A failed send has no msgId, so an empty string is stored in its place.
            message.setMsgId(msgId == null ? "" : msgId.getMsgId());
            message.setTemplateId(params.getTemplateId());
            message.setTemplateData(JacksonUtil.obj2Str(params.getData()));
            message.setBizId(params.getBizId());
            if (weixinException != null) {
                String errorMsg = weixinException.getErrorMsg();
                // Failure text is cut to its first 400 characters; for example, a 550-character
                // error keeps only characters 0 to 399.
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
            // The creator comes from the login context, so the row records whoever triggered the
            // send.
            message.setCreatorId(LoginUtils.getCurrentUserId());
            message.setCreateTime(new Date());
            templateMsgMapper.insertSelective(message);
            
            if (weixinException != null) {
                throw weixinException;
            }
            
            return msgId != null ? msgId.getMsgId() : "";
        }
        catch (WeixinException e) {
            // Error code 43004 is only logged as a warning and swallowed, so the method returns
            // null. Every other API error is logged at error level and rethrown to the caller.
            if (e.getErrorCode() != 43004) { // 非【接收者未关注】的异常，再打印一次error日志
                log.error("Failed to send appId={}, openId={}, templateId={}", params.getAppId(), params.getToUserName(), params.getTemplateId(), e);
                throw e;
            }
            else {
                log.warn("Failed to send appId={}, openId={}, templateId={}", params.getAppId(), params.getToUserName(), params.getTemplateId(), e);
            }
        }
        catch (Exception e) {
            log.error("send error", e);
        }
        
        return null;
    }

    @Override
    public void onTemplateSendJobFinish(TemplateSendJobFinishEvent event) {
        log.info("on template send job finish, event={}", event);
        String msgId = event.getMsgId();
        String status = event.getStatus();
        
        // 查一下消息
        OfficialAccountTemplateMsg officialAccountTemplateMsg = new OfficialAccountTemplateMsg();
        officialAccountTemplateMsg.setMsgId(msgId);
        // The row written by send is looked up by the event's msgId; if no row matches, the call
        // simply ends.
        OfficialAccountTemplateMsg templateMsg = templateMsgMapper.selectOne(officialAccountTemplateMsg);
        if (templateMsg == null) {
            log.warn("Template msg not found with msgId={}", msgId);
            return;
        }
        
        // 消息完成时间
        Date jobFinishTime = new Date(event.getCreateTime().longValue() * 1000L);
        Date oldJobFinishTime = templateMsg.getJobFinishTime();
        
        // 防止异步回调，导致先执行失败，再执行成功的问题
        if (oldJobFinishTime == null || jobFinishTime.after(oldJobFinishTime)) {
            // An event whose time is equal to or earlier than the stored time is ignored, so only
            // a strictly later result overwrites the status.
            templateMsg.setJobStatus(status);
            templateMsg.setJobFinishTime(jobFinishTime);
            templateMsgMapper.updateByPrimaryKeySelective(templateMsg);
        }
    }

    @Override
    public void checkAndSetTemplate(String appId, String industryId) {
        log.info("check and set app template with appId={}, industryId={}", appId, industryId);
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "appId is null");
        // A blank industryId falls back to the fixed code "16".
        if (StringUtils.isBlank(industryId)) {
            industryId = "16";
        }
        // 获取access_token
        String accessToken = officialTokenService.getOfficialAccessToken(appId);
        IndustryInfo industry = null;
        try {
            industry = wxTemplateMsgApi.getIndustry(accessToken);
        } catch (WeixinException e) {
            log.error("get template exception", e);
            // Any other error code is also reported to the caller as a business error.
            if (e.getErrorCode().equals(40102)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请确认微信后台已经开通模板消息且已授权给平台");
            }
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取公众号行业信息失败");
        }
        // When the industry lookup returns null, no industry or template work is done and the
        // method returns silently.
        if (industry != null) {
            Industry primaryIndustry = industry.getPrimaryIndustry();
            Industry secondaryIndustry = industry.getSecondaryIndustry();
            // 如果一级行业和二级行业都与指定行业不一致，则修改行业
            if (!templateIndustryService.isSameIndustry(primaryIndustry, industryId) && !templateIndustryService.isSameIndustry(secondaryIndustry, industryId)) {
                setIndustry(primaryIndustry, secondaryIndustry, industryId, accessToken);
            }
            // 检查是否有指定的模板消息
            List<PrivateTemplate> privateTemplates = wxTemplateMsgApi.getAllPrivateTemplate(accessToken);
            boolean existFriendAddTemplate = false;
            boolean taskFinishTemplate = false;
            for (PrivateTemplate privateTemplate : privateTemplates) {
                if (privateTemplate.getTitle().equalsIgnoreCase("成员加入提醒")
                        && privateTemplate.getContent().equalsIgnoreCase("{{first.DATA}}\n姓名：{{keyword1.DATA}}\n时间：{{keyword2.DATA}}\n{{remark.DATA}}")) {
                    existFriendAddTemplate = true;
                    // 如果存在，通过公众号提供的id和publish_code保存到数据库
                    templateInfoMapper.saveOrUpdate(constructTemplateInfo(appId, "OPENTM405761503", privateTemplate.getTemplateId()));
                }
                if (privateTemplate.getTitle().equalsIgnoreCase("任务完成提醒")
                        && privateTemplate.getContent().equalsIgnoreCase("{{first.DATA}}\n任务名称：{{keyword1.DATA}}\n任务内容：{{keyword2.DATA}}\n完成情况：{{keyword3.DATA}}\n{{remark.DATA}}")) {
                    taskFinishTemplate = true;
                    // 如果存在，通过公众号提供的id和publish_code保存到数据库
                    templateInfoMapper.saveOrUpdate(constructTemplateInfo(appId, "OPENTM411436762", privateTemplate.getTemplateId()));
                }
            }
            // When both templates already exist, their ids were already saved in the loop and
            // nothing is added.
            if (existFriendAddTemplate && taskFinishTemplate) {
                return;
            }
            try {
                // Only missing templates are created, each from its public code. All new ids are
                // stored in one saveAll call after both adds, so a failure in either add skips
                // saveAll entirely.
                List<OfficialAccountTemplateInfo> templateInfoList = Lists.newArrayList();
                if (!existFriendAddTemplate) {
                    String templateId = wxTemplateMsgApi.addPrivateTemplate(accessToken, new AddTemplate("OPENTM405761503", null));
                    // 拿到id保存到数据库
                    templateInfoList.add(constructTemplateInfo(appId, "OPENTM405761503", templateId));
                }
                if (!taskFinishTemplate) {
                    String templateId = wxTemplateMsgApi.addPrivateTemplate(accessToken, new AddTemplate("OPENTM411436762", null));
                    // 拿到id保存到数据库
                    templateInfoList.add(constructTemplateInfo(appId, "OPENTM411436762", templateId));
                }
                templateInfoMapper.saveAll(templateInfoList);
            } catch (WeixinException e) {
                log.error("bind template fail, appId = " + appId, e);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号绑定模板失败");
            }
        }
    }
    /**
     * Builds a template record for appId. It takes bizId and corpId from the current user given by
     * LoginUtils, not from the account.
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
     * Reads codes for the current industries through TemplateIndustryService and pushes a
     * SetIndustry with the access token. For example, with primary code "1" present, the
     * industries become ("1", industryId), so the required industry replaces the secondary.
     */
    private void setIndustry(Industry primaryIndustry, Industry secondaryIndustry, String industryId, String accessToken) {
        String primaryCode = templateIndustryService.getIndustryCode(primaryIndustry);
        String secondaryCode = templateIndustryService.getIndustryCode(secondaryIndustry);
        SetIndustry setIndustry = new SetIndustry();
        try {
            // One existing industry code is kept and the other slot is filled with the required
            // industryId. When neither code is available, both slots are set to it.
            if (StringUtils.isNoneBlank(primaryCode)) {
                setIndustry.setIndustryId1(primaryCode);
                setIndustry.setIndustryId2(industryId);
            } else if (StringUtils.isNoneBlank(secondaryCode)){
                setIndustry.setIndustryId1(industryId);
                setIndustry.setIndustryId2(secondaryCode);
            } else {
                setIndustry.setIndustryId1(industryId);
                setIndustry.setIndustryId2(industryId);
            }
            // 调用接口修改行业
            wxTemplateMsgApi.setIndustry(accessToken, setIndustry);
        } catch (WeixinException e) {
            // Any API failure here becomes a business error saying the industry doesn't fit and
            // can't be changed this month, and checkAndSetTemplate lets it propagate.
            log.error("mod industry fail", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "行业不符合要求且本月无法修改行业");
        }
    }

}
