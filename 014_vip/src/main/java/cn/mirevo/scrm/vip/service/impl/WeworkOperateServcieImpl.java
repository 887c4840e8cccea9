/*
 * Reports which of a batch of digit ids are online, according to the remote operate service, as a
 * map from id to online flag. An unsuccessful response or missing data gives an empty map, so ids
 * absent from the map carry no status.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.dto.ResponseCodeType;
import cn.mirevo.link.service.OperateService;
import cn.mirevo.link.service.response.WeworkStatusInfo;

import com.google.common.collect.Maps;
import com.kuaike.scrm.vip.service.WeworkOperateService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeworkOperateServcieImpl implements WeworkOperateService {
    private static final Logger log = LoggerFactory.getLogger(WeworkOperateServcieImpl.class);

    @Autowired(required = false)
    private OperateService operateService;

    @Override
    public Map<String, Boolean> queryWeworkIsOnline(Long bizId, List<String> weworkIds) {
        BaseResponse<List<WeworkStatusInfo>> weworksStatus = operateService.queryWeworksStatus(bizId,
            weworkIds);
        Map<String,Boolean> weworkIsOnline = Maps.newHashMap();
        // Ids that the service omits are missing from the map rather than mapped to false; a
        // repeated id keeps its last value.
        if(weworksStatus.getCode() == ResponseCodeType.SUCCESS.getCode() && weworksStatus.getData() != null) {
            for (WeworkStatusInfo info : weworksStatus.getData()){
                weworkIsOnline.put(info.getWeworkId(), info.isOnline());
            }
        }
        return weworkIsOnline;
    }
}
