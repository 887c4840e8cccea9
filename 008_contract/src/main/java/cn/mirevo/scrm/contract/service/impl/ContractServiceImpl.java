/*
 * Serves contract records for the logged-in user's bizId: a paged list with status descriptions,
 * remark edits, archiving, and handling of signing callbacks. Reads and writes go through the
 * contract, partner and order-contract mappers. Archiving, and any callback with no matching order
 * contract, publishes a ContractStatusDto to the configured contract-info Kafka topic, using the
 * contract id as the message key. A callback finds the business through the partner record and
 * updates the contract's sign fields. It then either updates the linked order contract and
 * customer order, or announces the change on Kafka. Kafka failures are only logged, so database
 * updates already made stay in place.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.scrm.contract.dto.ContractSignMsg;
import cn.mirevo.scrm.contract.dto.req.ContractListReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractModReqDto;
import cn.mirevo.scrm.contract.dto.resp.ContractListRespDto;
import cn.mirevo.scrm.contract.enums.ContractStatusEnum;
import cn.mirevo.scrm.contract.service.ContractService;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.enums.ContractStatus;
import com.kuaike.scrm.common.service.dto.resp.ContractStatusDto;
import com.kuaike.scrm.common.utils.DateUtil;
import com.kuaike.scrm.common.utils.JacksonUtils;
import com.kuaike.scrm.common.utils.KafkaClientUtils;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.contract.dto.ContractQuery;
import com.kuaike.scrm.dal.contract.entity.ContractInfo;
import com.kuaike.scrm.dal.contract.entity.OrderContract;
import com.kuaike.scrm.dal.contract.mapper.ContractInfoMapper;
import com.kuaike.scrm.dal.contract.mapper.OrderContractMapper;
import com.kuaike.scrm.dal.sms.entity.PartnerInfo;
import com.kuaike.scrm.dal.sms.mapper.PartnerInfoMapper;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ContractServiceImpl implements ContractService {

    private static final Logger log = LoggerFactory.getLogger(ContractServiceImpl.class);

    @Resource
    private ContractInfoMapper contractInfoMapper;

    @Resource
    private PartnerInfoMapper partnerInfoMapper;

    @Resource
    private OrderContractMapper orderContractMapper;

    @Resource
    private KafkaClientUtils kafkaClient;

    /**
     * Topic name comes from the property kafka.topic.contract_info, and both archive and the
     * callback publish to it.
     */
    @Value("${kafka.topic.contract_info}")
    private String contractInfoTopic;

    @Resource
    private CcCustomerOrderService customerOrderService;

    @Override
    public List<ContractListRespDto> list(ContractListReqDto reqDto) {
        // 获取登录用户
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("contract list reqDto:{}, operatorId:{}", reqDto, userInfo.getId());

        // 检验数据
        reqDto.validateParams();

        // 查询 合同列表
        ContractQuery contractQuery = reqDto.convert2ContractQuery(userInfo.getBizId());
        // The query carries the caller's bizId along with the request's filters and paging.
        List<ContractInfo> contractInfos = contractInfoMapper.selectListByQuery(contractQuery);
        // An empty page returns before the count query runs, so the request's page count is never
        // set in that case.
        if (CollectionUtils.isEmpty(contractInfos)) {
            return Collections.emptyList();
        }

        // 获取总数, 设置分页计数
        int count = contractInfoMapper.selectCountByQuery(contractQuery);
        reqDto.getPageDto().setCount(count);

        // 设置相应数据, 并返回
        List<ContractListRespDto> respDtos = Lists.newArrayList();
        for (ContractInfo contractInfo : contractInfos) {
            ContractListRespDto respDto = new ContractListRespDto();
            // The DTO is added to the list before it is filled; later writes go through the same
            // reference.
            respDtos.add(respDto);

            // Spring copies the properties whose names and types match; the status description has
            // no source field and is set below.
            BeanUtils.copyProperties(contractInfo, respDto);

            // 获取状态描述
            ContractStatusEnum contractStatusEnum = ContractStatusEnum.get(contractInfo.getStatus());
            // An unknown status code leaves statusDesc unset instead of failing the whole list.
            if (Objects.nonNull(contractStatusEnum)) {
                respDto.setStatusDesc(contractStatusEnum.getDesc());
            }
        }
        return respDtos;
    }

    @Override
    public void updateRemark(ContractModReqDto reqDto) {
        // 获取登录用户
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("contract updateRemark reqDto:{}, operatorId:{}", reqDto, userInfo.getId());

        // 检验数据
        reqDto.validateParams();

        // 获取合同信息
        ContractInfo contractInfo = contractInfoMapper.selectByBizIdAndId(userInfo.getBizId(), reqDto.getId());
        // A missing contract, or one under another bizId, ends the call quietly with only a
        // warning, so the caller gets no error.
        if (Objects.isNull(contractInfo)) {
            log.warn("根据bizId:{}, contractInfoId:{}未查询到记录", userInfo.getBizId(), reqDto.getId());
            return;
        }

        // 更新备注
        contractInfoMapper.updateRemarkById(reqDto.getRemark(), userInfo.getId(), contractInfo.getId());
    }

    @Override
    public void archive(ContractModReqDto reqDto) {
        // 获取登录用户
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("contract archive reqDto:{}, operatorId:{}", reqDto, userInfo.getId());

        // 检验数据
        reqDto.validateParams();

        // 获取合同信息
        ContractInfo contractInfo = contractInfoMapper.selectByBizIdAndId(userInfo.getBizId(), reqDto.getId());
        if (Objects.isNull(contractInfo)) {
            log.warn("根据bizId:{}, contractInfoId:{}未查询到记录", userInfo.getBizId(), reqDto.getId());
            return;
        }
        log.info("合同id:{}的状态为:{}", reqDto.getId(), contractInfo.getStatus());

        // 只有【已签署】状态的合同才能进行归档
        ContractStatusEnum contractStatusEnum = ContractStatusEnum.get(contractInfo.getStatus());
        // Any status other than SIGNED, including an unknown code, throws before anything is
        // written.
        if (Objects.isNull(contractStatusEnum) || contractStatusEnum != ContractStatusEnum.SIGNED) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "【已签署】状态的合同才能进行归档");
        }

        // 更新状态, 设置归档
        contractInfoMapper.updateStatusById(ContractStatusEnum.ARCHIVED.getValue(), userInfo.getId(), contractInfo.getId());

        // 发送Kafka消息
        try {
            // The DTO is built from the row loaded before the update, so the sign fields and
            // isArchived are the pre-archive values; only status is forced to ARCHIVED.
            ContractStatusDto statusDto = new ContractStatusDto();
            statusDto.setBizId(contractInfo.getBizId());
            statusDto.setContractId(contractInfo.getContractId());
            statusDto.setCorpSignStatus(contractInfo.getCorpSignStatus());
            statusDto.setPersonalSignStatus(contractInfo.getPersonalSignStatus());
            statusDto.setIsArchived(contractInfo.getIsArchived());
            statusDto.setSignTime(contractInfo.getSignTime());
            statusDto.setStatus(ContractStatusEnum.ARCHIVED.getValue());

            kafkaClient.sendMessage(contractInfoTopic, statusDto.getContractId(), JacksonUtils.getInstance().writeValueAsString(statusDto));
        } catch (Exception e) {
            // The exception is only logged; the ARCHIVED status written above is not undone here.
            log.error("发送消息到合同签署状态topic:{}失败,", contractInfoTopic, e);
        }
    }

    @Override
    public void handleSignCallbackMsg(String data) {
        log.info("handleSignCallbackMsg, data:{}", data);

        // 转换
        ContractSignMsg contractSignMsg = JSONObject.parseObject(data, ContractSignMsg.class);
        // A payload that parses to null stops processing with a warning and nothing is written.
        if (Objects.isNull(contractSignMsg)) {
            log.warn("将data转换成ContractSignMsg对象失败");
            return;
        }

        // The partner record supplies the bizId that scopes the contract and order-contract
        // lookups below.
        PartnerInfo partnerInfo = partnerInfoMapper.selectByPartnerId(contractSignMsg.getPartnerId());
        if (Objects.isNull(partnerInfo)) {
            log.warn("根据partnerId:{}未查询到PartnerInfo", contractSignMsg.getPartnerId());
            return;
        }

        ContractInfo contractInfo = contractInfoMapper.selectByBizIdAndContractId(partnerInfo.getBizId(), contractSignMsg.getContractId());
        if (Objects.isNull(contractInfo)) {
            log.info("根据contractId:{}未查询到记录", contractSignMsg.getContractId());
            return;
        }

        // 设置签名状态信息
        contractInfo.setCorpSignStatus(contractSignMsg.getVerifyStatusA());
        contractInfo.setPersonalSignStatus(contractSignMsg.getVerifyStatusB());
        contractInfo.setIsArchived(contractSignMsg.getStatus());
        // The callback has no operator, so updateBy is set to -1.
        contractInfo.setUpdateBy(NumberUtils.LONG_MINUS_ONE);
        contractInfo.setUpdateTime(new Date());
        contractInfo.setSignTime(contractSignMsg.getSignTime());

        // 若未设置签署时间, 默认设置当前时间
        if (StringUtils.isBlank(contractInfo.getSignTime())) {
            // A blank sign time falls back to today's date in yyyy-MM-dd form, which is the value
            // the Kafka message carries.
            contractInfo.setSignTime(DateUtil.getNowTime("yyyy-MM-dd"));
        }

        // 若企业与个人都签署, 则设置签署状态
        if (NumberUtils.INTEGER_ONE.equals(contractSignMsg.getVerifyStatusA()) && NumberUtils.INTEGER_ONE.equals(contractSignMsg.getVerifyStatusB())
                && !Objects.equals(ContractStatusEnum.ARCHIVED.getValue(), contractInfo.getStatus())) {
            // Only when both parties report 1 and the contract is not already archived does status
            // become SIGNED. For example, A=1 and B=0 leaves the status unchanged, and an archived
            // contract stays archived.
            contractInfo.setStatus(ContractStatus.SIGNED.getValue());
        }

        // 更新信息
        contractInfoMapper.updateByPrimaryKey(contractInfo);

        // 更新订单合同中的信息
        OrderContract orderContract = orderContractMapper.queryByBizIdAndContractId(partnerInfo.getBizId(),contractSignMsg.getContractId());
        // With an order contract present, the order side is updated and no Kafka message is sent.
        // Without one, the message is the only notice of the change.
        if(orderContract != null){
            orderContract.setCorpSignStatus(contractSignMsg.getVerifyStatusA());
            orderContract.setPersonalSignStatus(contractSignMsg.getVerifyStatusB());
            // This uses the raw sign time from the message, without the today's-date default
            // applied to the contract, so it can be blank here.
            orderContract.setSignTime(contractSignMsg.getSignTime());

            // No archived check is made on this side. The customer order is marked SIGNED whenever
            // both parties report 1, before the order-contract row is saved.
            if (NumberUtils.INTEGER_ONE.equals(contractSignMsg.getVerifyStatusA()) && NumberUtils.INTEGER_ONE.equals(contractSignMsg.getVerifyStatusB())) {
                orderContract.setStatus(ContractStatus.SIGNED.getValue());
                //设置新订单列表的合同签署状态
                customerOrderService.updateOrderContractSignStatus(orderContract.getOrderNo(),ContractStatus.SIGNED.getValue());
            }

            orderContract.setUpdateTime(new Date());
            // The whole row is written back, so every field read above is kept as it was, apart
            // from the ones set here.
            orderContractMapper.updateByPrimaryKey(orderContract);
        }else{
            // 发送Kafka消息
            try {
                // The status sent is whatever was just saved: SIGNED, or the earlier status if the
                // signatures are incomplete or the contract is archived.
                ContractStatusDto statusDto = new ContractStatusDto();
                statusDto.setBizId(partnerInfo.getBizId());
                statusDto.setContractId(contractInfo.getContractId());
                statusDto.setCorpSignStatus(contractInfo.getCorpSignStatus());
                statusDto.setPersonalSignStatus(contractInfo.getPersonalSignStatus());
                statusDto.setIsArchived(contractInfo.getIsArchived());
                statusDto.setSignTime(contractInfo.getSignTime());
                statusDto.setStatus(contractInfo.getStatus());

                kafkaClient.sendMessage(contractInfoTopic, statusDto.getContractId(), JacksonUtils.getInstance().writeValueAsString(statusDto));
            } catch (Exception e) {
                log.error("发送消息到合同签署状态topic:{}失败,", contractInfoTopic, e);
            }
        }
    }


}
