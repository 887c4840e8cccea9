/*
 * Adapts the SCRM approval contract to the internal approval service and to the stored corp token
 * table. Starting an approval copies the request's matching properties into a wrapper, rebuilds
 * each content item with the SDK's own Value type, and delegates. Token lookup checks the corp id,
 * reads the stored token row and copies its matching properties into a response.
 */
package cn.mirevo.scrm.approval.serivce.impl;

import cn.mirevo.scrm.approval.dto.StartApprovalReqWrapper;
import cn.mirevo.scrm.approval.serivce.ApproveService;
import cn.mirevo.wework.sdk.api.req.Content;

import com.alibaba.dubbo.config.annotation.Service;
import com.google.common.base.Preconditions;
import com.kuaike.scrm.common.service.ScrmApproveService;
import com.kuaike.scrm.common.service.dto.oa.Value;
import com.kuaike.scrm.common.service.dto.req.ProcessContent;
import com.kuaike.scrm.common.service.dto.req.ScrmApprovalReq;
import com.kuaike.scrm.common.service.dto.req.ScrmApprovalTokenReq;
import com.kuaike.scrm.common.service.dto.resp.ScrmApprovalTokenResp;
import com.kuaike.scrm.dal.accessToken.entity.CorpAgentToken;
import com.kuaike.scrm.dal.accessToken.mapper.CorpAgentTokenMapper;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Service
@Component
public class ScrmApproveServiceImpl implements ScrmApproveService {


    @Autowired
    private ApproveService approveService;

    @Autowired
    private CorpAgentTokenMapper corpAgentTokenMapper;

    @Override
    public String startApproval(ScrmApprovalReq req) {
        StartApprovalReqWrapper reqWrapper = buildReqWrapper(req);
        return approveService.startApproval(reqWrapper);
    }

    private StartApprovalReqWrapper buildReqWrapper(ScrmApprovalReq req) {
        StartApprovalReqWrapper reqWrapper = new StartApprovalReqWrapper();
        // Copies only properties whose names and types match. The contents are rebuilt below with
        // the SDK element types.
        BeanUtils.copyProperties(req, reqWrapper);
        List<ProcessContent> contents = req.getContents();
        // With null or empty contents, the wrapper keeps whatever the property copy above set.
        if (CollectionUtils.isEmpty(contents)) {
            return reqWrapper;
        }
        List<Content> contentList = contents.stream().map(item -> {
            Content content = new Content();
            Value value = item.getValue();
            cn.mirevo.wework.sdk.entity.oa.Value paramValue =
                    new cn.mirevo.wework.sdk.entity.oa.Value();
            // The two Value classes are distinct, so fields are copied by matching name. A null
            // value on an item makes copyProperties throw.
            BeanUtils.copyProperties(value, paramValue);
            content.setValue(paramValue);
            content.setName(item.getName());
            return content;
        }).collect(Collectors.toList());
        reqWrapper.setContents(contentList);
        return reqWrapper;
    }

    @Override
    public ScrmApprovalTokenResp getApprovalToken(ScrmApprovalTokenReq req) {
        // Throws IllegalArgumentException on a null request or a blank corpId, before any database
        // read.
        Preconditions.checkArgument(Objects.nonNull(req), "参数不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getCorpId()), "corpId 不能为空");

        CorpAgentToken accessToken = corpAgentTokenMapper.getAccessToken(req.getCorpId());
        // A corp with no stored token yields null rather than an exception, so callers must check.
        if (Objects.isNull(accessToken)) {
            return null;
        }

        ScrmApprovalTokenResp resp = new ScrmApprovalTokenResp();
        BeanUtils.copyProperties(accessToken, resp);
        return resp;

    }

}
