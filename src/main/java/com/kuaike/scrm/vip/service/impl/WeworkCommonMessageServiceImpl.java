/*
 * Serves the message-store contract by passing each call straight to VipWeworkMessageMapper. Only
 * the two request-id methods add logic: each returns early on a null or empty id collection, so
 * neither sends an empty id set to the mapper.
 */
package com.kuaike.scrm.vip.service.impl;

import com.kuaike.scrm.dal.vip.mapper.VipWeworkMessageMapper;
import com.kuaike.scrm.vip.dto.model.WeworkMessage;
import com.kuaike.scrm.vip.service.WeworkCommonMessageService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeworkCommonMessageServiceImpl implements WeworkCommonMessageService {

    @Autowired
    private VipWeworkMessageMapper vipWeworkMessageMapper;

    @Override
    public List<WeworkMessage> queryListByRequestIds(String corpId, Collection<String> requestIds) {
        // CollectionUtils.isEmpty is also true for null, so a null collection returns the
        // immutable empty list without a query.
        if (CollectionUtils.isEmpty(requestIds)) {
            return Collections.emptyList();
        }
        return vipWeworkMessageMapper.queryListByRequestIds(corpId, requestIds);
    }

    @Override
    public WeworkMessage selectByPrimaryKeyFromES(String msgId) {
        // Reads through the same mapper as the other methods, keyed by msgId.
        return vipWeworkMessageMapper.selectByMsgId(msgId);
    }

    @Override
    public List<WeworkMessage> selectVipMsgByCondition(WeworkMessageCondition condition) {
        return vipWeworkMessageMapper.selectByCondition(condition);
    }

    @Override
    public void updateRevokeByRequestIds(String corpId, Collection<String> requestIds) {
        // Null or empty ids make this a no-op, with no update issued.
        if (!CollectionUtils.isEmpty(requestIds)) {
            vipWeworkMessageMapper.updateRevokeByRequestIds(corpId, requestIds);
        }
    }
}
