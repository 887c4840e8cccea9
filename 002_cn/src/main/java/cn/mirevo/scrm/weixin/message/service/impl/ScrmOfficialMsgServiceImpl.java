/*
 * Sends template notices to official-account followers and offers two follower lookups.
 * sendOfficialTemplateMsg finds the template configured for the request's message type per appId
 * and keeps only the authorised accounts among those appIds. For each account it maps the
 * request's unionIds to that account's openIds, fills template parameters from labels parsed out
 * of the template content, and reuses or refreshes the access token. It then sends one message per
 * openId and stores every attempt, failed or not, through addSaveTemplateMsg. getExistUnionIds and
 * queryUnionIdAppIdOpenId are plain fan-table queries.
 */
package cn.mirevo.scrm.weixin.message.service.impl;

import cn.mirevo.scrm.weixin.sdk.api.WxTemplateMsgAPI;
import cn.mirevo.scrm.weixin.sdk.entity.message.mass.resp.MsgId;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.MiniProgram;
import cn.mirevo.scrm.weixin.sdk.entity.template.TemplateMsg;
import cn.mirevo.scrm.weixin.sdk.entity.template.TemplateParam;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.google.common.base.Functions;
import com.google.common.collect.Maps;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.enums.OfficialMsgTypeEnum;
import com.kuaike.scrm.common.service.ScrmOfficialMsgService;
import com.kuaike.scrm.common.service.dto.req.SendOfficialMsgReq;
import com.kuaike.scrm.common.utils.DateUtil;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMsgTemplate;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTemplateMsg;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMsgTemplateMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountTemplateMsgMapper;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ScrmOfficialMsgServiceImpl implements ScrmOfficialMsgService {
    @Resource
    private OfficialAccountMapper officialAccountMapper;
    @Resource
    private OfficialAccountMsgTemplateMapper msgTemplateMapper;
    @Resource
    private OfficialAccountFansMapper fansMapper;
    @Resource
    private OfficialAccountTemplateMsgMapper templateMsgMapper;
    @Resource
    private WxTemplateMsgAPI wxTemplateMsgApi;
    @Resource
    private OfficialTokenService officialTokenService;

    @Override
    public void sendOfficialTemplateMsg(SendOfficialMsgReq req) {
        log.info("sendOfficialTemplateMsg,req:{}", req);
        // Validation happens before any query is made.
        req.validateParams();
        // The message type decides both which template name is looked up and which labels
        // buildTemplateData fills.
        OfficialMsgTypeEnum msgTypeEnum = OfficialMsgTypeEnum.get(req.getMsgType());
        List<OfficialAccountMsgTemplate> msgTemplates = msgTemplateMapper
                .selectByBizIdAndTemplateName(req.getBizId(), msgTypeEnum.getTemplateName());
        if (CollectionUtils.isEmpty(msgTemplates)) {
            log.info("根据bizId:{},templateName:{}未查询到记录", req.getBizId(), msgTypeEnum.getTemplateName());
            return;
        }
        // Collectors.toMap throws IllegalStateException on a duplicate key, so two templates with
        // the same appId for this bizId abort the whole call before anything is sent.
        Map<String, OfficialAccountMsgTemplate> appId2ContentMap = msgTemplates.stream().collect(
                Collectors.toMap(OfficialAccountMsgTemplate::getAppId, Functions.identity()));

        List<OfficialAccount> officialAccounts = officialAccountMapper
                .selectAuthedByBizIdAndAppIds(req.getBizId(), appId2ContentMap.keySet());
        if (CollectionUtils.isEmpty(officialAccounts)) {
            log.info("根据bizId:{},appIds:{}未查询到已授权的公众号", req.getBizId(), appId2ContentMap.keySet());
            return;
        }

        for (OfficialAccount officialAccount : officialAccounts) {
            // The request carries unionIds, but sending needs openIds, which differ per account,
            // so the lookup runs once for each account.
            List<String> openIds = fansMapper
                    .selectOpenIdsByAppIdAndUnionIds(officialAccount.getAppId(), req.getUnionIds());
            if (CollectionUtils.isEmpty(openIds)) {
                log.info("根据appId:{},unionIds:{}未查询到粉丝", officialAccount.getAppId(), req.getUnionIds());
                continue;
            }
            OfficialAccountMsgTemplate msgTemplate = appId2ContentMap.get(officialAccount.getAppId());
            // The parameters depend only on the template and the request, not on the follower, so
            // they are built once per account; an empty map means no label matched and the account
            // is skipped.
            Map<String, TemplateParam> templateParamMap = buildTemplateData(msgTemplate, msgTypeEnum, req);
            if (MapUtils.isEmpty(templateParamMap)) {
                log.info("根据templateContent:{}未获取到模板数据", msgTemplate.getContent());
                continue;
            }

            // The stored token is reused only if it is non-blank and expires more than 15 minutes
            // from now. For example, a token expiring in 10 minutes fails the check and is
            // refreshed before sending.
            Date expireTime = DateUtils.addMinutes(new Date(), 15);
            String accessToken;
            if (StringUtils.isNotBlank(officialAccount.getAccessToken())
                    && expireTime.before(officialAccount.getTokenExpireTime())) {
                accessToken = officialAccount.getAccessToken();
            } else {
                accessToken = officialTokenService.refreshAccessToken(officialAccount);
            }
            TemplateMsg templateMsg = new TemplateMsg();
            templateMsg.setTemplateId(msgTemplate.getTemplateId());
            // Both a mini-program appId and a pagePath make the message open that mini-program
            // page; pagePath alone is used as a plain URL; with neither, the message has no link.
            if (StringUtils.isNotBlank(req.getAppId()) && StringUtils.isNotBlank(req.getPagePath())) {
                MiniProgram miniProgram = new MiniProgram();
                miniProgram.setAppId(req.getAppId());
                miniProgram.setPagePath(req.getPagePath());
                templateMsg.setMiniProgram(miniProgram);
            } else if (StringUtils.isNotBlank(req.getPagePath())) {
                templateMsg.setUrl(req.getPagePath());
            }
            // One TemplateMsg is reused for every follower of the account, and only the recipient
            // changes between sends.
            for (String openId : openIds) {
                MsgId msgId = null;
                WeixinException weixinException = null;
                templateMsg.setToUserName(openId);
                templateMsg.setData(templateParamMap);
                // A WeixinException is caught and recorded, so one failed follower does not stop
                // the others; any other exception ends the whole call.
                try {
                    msgId = wxTemplateMsgApi.sendTemplateMsg(accessToken, templateMsg);
                } catch (WeixinException e) {
                    weixinException = e;
                    log.error("params:{},发送模板消息失败:", templateMsg, e);
                }
                // A row is stored for every attempt; after a failure msgId is still null and the
                // exception supplies the fail reason.
                addSaveTemplateMsg(officialAccount.getAppId(), openId, msgTemplate.getTemplateId(),
                        req.getBizId(), msgId, templateMsg, weixinException);
            }
        }
    }

    @Override
    public List<String> getExistUnionIds(List<String> unionIds) {
        // A null or empty list returns an empty list without querying.
        if (CollectionUtils.isEmpty(unionIds)) {
            log.info("unionIds is empty");
            return Collections.emptyList();
        }
        return fansMapper.querySubscribedUnionIdsByUnionIds(unionIds);
    }

    @Override
    public String queryUnionIdAppIdOpenId(String appId, String openId) {
        return fansMapper.getUnionIdByOpenIdAppIdAndOpenId(appId, openId);
    }

    private Map<String, TemplateParam> buildTemplateData(OfficialAccountMsgTemplate msgTemplate,
                                                         OfficialMsgTypeEnum msgTypeEnum, SendOfficialMsgReq req) {
        // Maps each label in the template content to its placeholder name, which becomes the key
        // in the data sent to the platform.
        Map<String, String> variableMap = variableParser(msgTemplate.getContent());
        if (MapUtils.isEmpty(variableMap)) {
            log.info("templateContent:{}中未设置变量", msgTemplate.getContent());
            return Maps.newHashMap();
        }
        Map<String, TemplateParam> templateParamMap = Maps.newHashMap();
        for (Map.Entry<String, String> entry : variableMap.entrySet()) {
            TemplateParam templateParam = new TemplateParam();
            // For each parsed label, only the labels this message type knows about get a value;
            // unknown labels are skipped. The default branch fills nothing, so other message types
            // produce an empty map, which the caller treats as "no template data".
            switch (msgTypeEnum) {
                case TEACHER_FEEDBACK_NOTICE:
                case MOCK_EXAM_SCORE_NOTICE:
                case RANKING_NOTICE:
                    if ("考试结果".equals(entry.getKey())) {
                        templateParam.setValue(req.getContent());
                        templateParamMap.put(entry.getValue(), templateParam);
                    } else if ("考试时间".equals(entry.getKey())) {
                        // The date label is filled with the current date in yyyy-MM-dd form at
                        // build time, not with a date from the request.
                        templateParam.setValue(DateUtil.dateToDateString(new Date(), "yyyy-MM-dd"));
                        templateParamMap.put(entry.getValue(), templateParam);
                    }
                    break;
                case ASSIGNMENT_SUBMISSION_NOTICE:
                    if ("考试内容".equals(entry.getKey())) {
                        templateParam.setValue(req.getContent());
                        templateParamMap.put(entry.getValue(), templateParam);
                    } else if ("考试时间".equals(entry.getKey())) {
                        templateParam.setValue(DateUtil.dateToDateString(new Date(), "yyyy-MM-dd"));
                        templateParamMap.put(entry.getValue(), templateParam);
                    }
                    break;
                case COURSE_COMMENCEMENT_NOTICE:
                    if ("课程名称".equals(entry.getKey())) {
                        // For course notices every value comes straight from the request fields,
                        // so a missing field is sent as a null value.
                        templateParam.setValue(req.getCourseName());
                        templateParamMap.put(entry.getValue(), templateParam);
                    } else if ("上课时间".equals(entry.getKey())) {
                        templateParam.setValue(req.getClassSchedule());
                        templateParamMap.put(entry.getValue(), templateParam);
                    } else if ("上课地点".equals(entry.getKey())) {
                        templateParam.setValue(req.getAddress());
                        templateParamMap.put(entry.getValue(), templateParam);
                    } else if ("任课教师".equals(entry.getKey())) {
                        templateParam.setValue(req.getTeacherName());
                        templateParamMap.put(entry.getValue(), templateParam);
                    }
                    break;
                case ORDER_NOTICE:
                    if ("学员姓名".equals(entry.getKey())) {
                        templateParam.setValue(req.getStudentName());
                        templateParamMap.put(entry.getValue(), templateParam);
                    } else if ("商品".equals(entry.getKey())) {
                        templateParam.setValue(req.getCourseName());
                        templateParamMap.put(entry.getValue(), templateParam);
                    } else if ("订单编号".equals(entry.getKey())) {
                        templateParam.setValue(req.getOrderNum());
                        templateParamMap.put(entry.getValue(), templateParam);
                    } else if ("下单时间".equals(entry.getKey())) {
                        templateParam.setValue(req.getOrderCreateTime());
                        templateParamMap.put(entry.getValue(), templateParam);
                    } else if ("订单金额".equals(entry.getKey())) {
                        templateParam.setValue(req.getTotalAmount());
                        templateParamMap.put(entry.getValue(), templateParam);
                    }
                    break;
                default: {
                }
            }
        }
        return templateParamMap;
    }

    private Map<String, String> variableParser(String content) {
        // Matches "label:{{placeholder}}" pairs. The label runs back to the previous colon or
        // match end and is trimmed, and only an ASCII colon is recognised. For example,
        // "Name:{{keyword1.DATA}}\nDate:{{keyword2.DATA}}" yields Name→keyword1 and Date→keyword2.
        Pattern pattern = Pattern.compile("([^:]+):\\{\\{([^{}]+)}}");
        Matcher matcher = pattern.matcher(content);
        Map<String, String> variableMap = new HashMap<>();
        while (matcher.find()) {
            String key = matcher.group(1).trim();
            String value = matcher.group(2).trim().replace(".DATA", "");
            // If a label appears twice, the later placeholder replaces the earlier one.
            variableMap.put(key, value);
        }
        return variableMap;
    }

    private void addSaveTemplateMsg(String appId, String toUserName, String templateId, Long bizId, MsgId msgId,
                                    TemplateMsg templateMsg, WeixinException weixinException) {
        OfficialAccountTemplateMsg message = new OfficialAccountTemplateMsg();
        message.setAppId(appId);
        message.setOpenId(toUserName);
        // A failed send has no MsgId, so an empty string is stored instead.
        message.setMsgId(msgId == null ? "" : msgId.getMsgId());
        message.setTemplateId(templateId);
        message.setTemplateData(JacksonUtil.obj2Str(templateMsg.getData()));
        message.setBizId(bizId);
        if (Objects.nonNull(weixinException)) {
            String errorMsg = weixinException.getErrorMsg();
            // Error text longer than 400 characters is cut to its first 400; blank or null text is
            // stored as it is.
            if (StringUtils.isNoneBlank(errorMsg) && errorMsg.length() > 400) {
                errorMsg = errorMsg.substring(0, 400);
            }
            message.setFailReason(errorMsg);
        }
        // The URL is stored only when set, and the mini-program target is stored as JSON only when
        // present, so the row shows which kind of link was sent.
        if (StringUtils.isNoneBlank(templateMsg.getUrl())) {
            message.setTemplateUrl(templateMsg.getUrl());
        }
        if (templateMsg.getMiniProgram() != null) {
            message.setTemplateMiniProgram(JacksonUtil.obj2Str(templateMsg.getMiniProgram()));
        }
        // Creator -1 marks the row as created by the system rather than by a user.
        message.setCreatorId(NumberUtils.LONG_MINUS_ONE);
        message.setCreateTime(new Date());
        templateMsgMapper.insertSelective(message);
    }
}
