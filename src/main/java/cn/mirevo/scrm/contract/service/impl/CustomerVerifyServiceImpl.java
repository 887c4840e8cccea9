/*
 * Applies a personal real-name verification callback to the stored verify record. The partner id
 * gives the business. The business id and customer id then pick the record. The callback's
 * transaction number and statuses overwrite the record's fields. A missing partner or record is
 * logged as a warning and skipped, so the callback is dropped without an error.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.VerifyMsg;
import cn.mirevo.scrm.contract.service.CustomerVerifyService;

import com.kuaike.scrm.dal.contract.entity.ContractCustomerVerifyInfo;
import com.kuaike.scrm.dal.contract.mapper.ContractCustomerVerifyInfoMapper;
import com.kuaike.scrm.dal.sms.entity.PartnerInfo;
import com.kuaike.scrm.dal.sms.mapper.PartnerInfoMapper;

import java.util.Date;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Personal real-name verification results: stored on the customer's e-sign account of the
 * partner's business.
 */
@Service
public class CustomerVerifyServiceImpl implements CustomerVerifyService {

    private static final Logger log = LoggerFactory.getLogger(CustomerVerifyServiceImpl.class);

    @Resource
    private PartnerInfoMapper partnerInfoMapper;
    @Resource
    private ContractCustomerVerifyInfoMapper customerVerifyInfoMapper;

    @Override
    public void handleCustomVerifyMsg(VerifyMsg verifyMsg) {
        log.info("handleCustomVerifyMsg,verifyMsg:{}", verifyMsg);
        PartnerInfo partnerInfo = partnerInfoMapper.selectByPartnerId(verifyMsg.getPartnerId());
        if (Objects.isNull(partnerInfo)) {
            log.warn("根据partnerId:{}未查询到PartnerInfo", verifyMsg.getPartnerId());
            return;
        }
        // tk.mybatis selectOne builds its WHERE clause from the probe's non-null fields, here
        // bizId and customerId; more than one matching row makes it throw instead of picking one.
        ContractCustomerVerifyInfo probe = new ContractCustomerVerifyInfo();
        probe.setBizId(partnerInfo.getBizId());
        probe.setCustomerId(verifyMsg.getCustomerId());
        ContractCustomerVerifyInfo verifyInfo = customerVerifyInfoMapper.selectOne(probe);
        if (Objects.isNull(verifyInfo)) {
            log.warn("根据bizId:{}, customerId:{}未查询到ContractCustomerVerifyInfo", partnerInfo.getBizId(), verifyMsg.getCustomerId());
            return;
        }
        // Only transactionNo, verifyStatus, certStatus and updateTime change; the message's
        // authenticationType is not stored.
        verifyInfo.setTransactionNo(verifyMsg.getTransactionNo());
        verifyInfo.setVerifyStatus(verifyMsg.getStatus());
        verifyInfo.setCertStatus(verifyMsg.getCertStatus());
        verifyInfo.setUpdateTime(new Date());
        // updateByPrimaryKey writes every column, nulls included, so a null transactionNo in the
        // message clears the stored one.
        customerVerifyInfoMapper.updateByPrimaryKey(verifyInfo);
    }
}
