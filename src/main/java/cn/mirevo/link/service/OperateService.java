package cn.mirevo.link.service;

import cn.mirevo.link.common_dto.dto.BaseRequest;
import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.service.request.QueryRuleRequest;
import cn.mirevo.link.service.response.QueryRuleData;
import cn.mirevo.link.service.response.WeworkStatusInfo;

import java.util.List;

/**
 * The device platform's account operations: online status, daily quotas and banning an account.
 */
public interface OperateService {

    BaseResponse<List<WeworkStatusInfo>> queryWeworksStatus(Long bizId, List<String> weworkIds);

    BaseResponse banAccount(BaseRequest request);

    BaseResponse<QueryRuleData> queryRuleData(QueryRuleRequest request);
}
