/*
 * Keeps per-business copies of OA approval templates in FlowTemplateDetail rows. getTemplate reads
 * the row for a bizId and templateId. setTemplate takes the business from the logged-in user and
 * then does one of three things: returns the stored config unchanged, refreshes its templateInfo,
 * or inserts a new row. The last two use the OA template-detail response, serialized to JSON by
 * JacksonUtil. updateFlowTemplateDetail and buildFlowTemplateDetail stamp the user id and time on
 * the row they write.
 */
package cn.mirevo.scrm.approval.serivce.impl;

import cn.mirevo.scrm.approval.dto.FlowTemplateType;
import cn.mirevo.scrm.approval.dto.TemplateConfigRespDto;
import cn.mirevo.scrm.approval.dto.TemplateDetailReq;
import cn.mirevo.scrm.approval.serivce.FlowTemplateDetailService;
import cn.mirevo.wework.sdk.api.OaApi;
import cn.mirevo.wework.sdk.api.req.OaTemplateDetailReq;
import cn.mirevo.wework.sdk.entity.oa.TemplateDetailResp;

import com.alibaba.fastjson.JSON;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.enums.YnEnum;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.approval.entity.FlowTemplateDetail;
import com.kuaike.scrm.dal.approval.mapper.FlowTemplateDetailMapper;
import com.kuaike.scrm.token.service.ApproveTokenService;

import java.util.Date;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FlowTemplateDetailServiceImpl implements FlowTemplateDetailService {
    private  static  final Logger log = LoggerFactory.getLogger(FlowTemplateDetailServiceImpl.class);
    @Resource
    private FlowTemplateDetailMapper flowTemplateDetailMapper;
    @Resource
    private ApproveTokenService approveTokenService;
    @Resource
    private OaApi oaApi;

    @Override
    public TemplateConfigRespDto getTemplate(Long bizId, String templateId) {
        FlowTemplateDetail entity = flowTemplateDetailMapper.selectByTmeplateId(bizId, templateId);
        // When no row exists, null is passed to fromEntity, and setTemplate treats a null result
        // as not yet configured.
        return TemplateConfigRespDto.fromEntity(entity);
    }

    @Override
    public TemplateConfigRespDto setTemplate(final TemplateDetailReq templateDetailReq) {
        log.info("setTemplate: param:{}", JSON.toJSONString(templateDetailReq));
        templateDetailReq.validateForSet();
        //(1) 获取登录用户信息
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        Long bizId = userInfo.getBizId();
        String templateId = templateDetailReq.getTemplateId();
        //(2) 检查是否已经存在
        TemplateConfigRespDto template = getTemplate(bizId, templateDetailReq.getTemplateId());
        //(3) 已存在且不要求更新时直接返回
        if (Objects.nonNull(template) && !YnEnum.YES.getValue().equals(templateDetailReq.getUpdateTemplateInfo())) {
            log.warn(" flow setTemplate fail template exist:bizId:{};template:{}; result:{} ", bizId, template, JSON.toJSON(template));
            return template;
        }
        //(4) 调用oaApi 获取模版请求参数
        String token = approveTokenService.getAccessToken(bizId);
        // The token is looked up per business, and a blank one stops the call before the OA API is
        // reached.
        if (StringUtils.isBlank(token)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "请先配置审批流程secret");
        }
        OaTemplateDetailReq oaTemplateDetailReq = new OaTemplateDetailReq();
        oaTemplateDetailReq.setTemplateId(templateId);
        try {
            TemplateDetailResp templateDetailResp = oaApi.templateDetail(token, oaTemplateDetailReq);
            String templateInfo = JacksonUtil.obj2Str(templateDetailResp);
            // The existing DTO is changed in place by the update and converted again, so the
            // returned config carries the new templateInfo and update stamp.
            if (Objects.nonNull(template) && YnEnum.YES.getValue().equals(templateDetailReq.getUpdateTemplateInfo())){
                updateFlowTemplateDetail(userInfo, templateInfo, template);
                return TemplateConfigRespDto.fromEntity(template);
            }
            // Reached only when no config exists. If getByValue yields null, the row is stored
            // with a null template type.
            FlowTemplateDetail flowTemplateDetail = buildFlowTemplateDetail(userInfo, templateId, templateInfo, FlowTemplateType.getByValue(templateDetailReq.getTemplateType()));
            flowTemplateDetailMapper.insert(flowTemplateDetail);
            return TemplateConfigRespDto.fromEntity(flowTemplateDetail);
        } catch (Exception ex) {
            log.error("拉取bizId:{}, 对应的模板templateId:{}失败", bizId, templateId, ex);
            // Any failure, including the insert, is logged and reported to the caller.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "拉取审批模板失败");
        }
    }


    /**
     * A null entity does nothing. Otherwise only the update time, updater and templateInfo change
     * before a selective update by primary key.
     */
    public void updateFlowTemplateDetail(CurrentUserInfo userInfo, String templateInfo , FlowTemplateDetail entity){
        if (Objects.isNull(entity)){
            return;
        }
        entity.setUpdateTime(new Date());
        entity.setUpdateBy(userInfo.getId());
        entity.setTemplateInfo(templateInfo);
        flowTemplateDetailMapper.updateByPrimaryKeySelective(entity);
    }
    /**
     * 构建FlowTemplateDetail
     */
    private FlowTemplateDetail buildFlowTemplateDetail(CurrentUserInfo userInfo, String templateId, String templateInfo, FlowTemplateType templateType) {
        // The business and corp ids come from the logged-in user, not from the request, and the
        // creator is also recorded as the first updater.
        FlowTemplateDetail flowTemplateDetail = new FlowTemplateDetail();
        flowTemplateDetail.setBizId(userInfo.getBizId());
        flowTemplateDetail.setCorpId(userInfo.getCorpId());
        flowTemplateDetail.setTemplateType(Objects.isNull(templateType) ? null : templateType.getValue());
        flowTemplateDetail.setTemplateId(templateId);
        flowTemplateDetail.setTemplateInfo(templateInfo);
        flowTemplateDetail.setCreateBy(userInfo.getId());
        flowTemplateDetail.setCreateTime(new Date());
        flowTemplateDetail.setUpdateBy(userInfo.getId());
        flowTemplateDetail.setUpdateTime(new Date());
        return flowTemplateDetail;
    }


}
