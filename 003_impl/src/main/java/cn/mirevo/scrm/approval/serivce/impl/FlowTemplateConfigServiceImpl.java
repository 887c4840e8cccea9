/*
 * Spring service implementing FlowTemplateConfigService, with a template mapper, the OA API client
 * and the approval token service injected. It declares no methods, so every method of that
 * interface must already have an implementation there.
 */
package cn.mirevo.scrm.approval.serivce.impl;

import cn.mirevo.scrm.approval.serivce.FlowTemplateConfigService;
import cn.mirevo.wework.sdk.api.OaApi;

import com.kuaike.scrm.dal.approval.mapper.FlowTemplateDetailMapper;
import com.kuaike.scrm.token.service.ApproveTokenService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlowTemplateConfigServiceImpl implements FlowTemplateConfigService {
    private  static  final Logger log = LoggerFactory.getLogger(FlowTemplateConfigServiceImpl.class);
    @Autowired
    private FlowTemplateDetailMapper flowTemplateDetailMapper;
    @Autowired
    private OaApi oaApi;
    @Autowired
    private ApproveTokenService approveTokenService;

}
