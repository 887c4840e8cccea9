/*
 * Manages contract records for the logged-in user's business and applies signing callbacks to
 * them. list, updateRemark and archive read the current user through LoginUtils and pass that
 * user's bizId into their lookups. handleSignCallbackMsg instead takes the bizId from the partner
 * named in the callback. archive and handleSignCallbackMsg both write the contract row first, then
 * publish a ContractStatusDto to the configured Kafka topic keyed by contract id. A publish
 * failure is only logged, so the database change is kept.
 */
package cn.mirevo.scrm.contract.service.impl;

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
import com.kuaike.scrm.dal.contract.mapper.ContractInfoMapper;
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
    private KafkaClientUtils kafkaClient;

    /**
     * Name of the topic for contract status messages, read from the kafka.topic.contract_info
     * property.
     */
    @Value("${kafka.topic.contract_info}")
    private String contractInfoTopic;

    @Override
    public List<ContractListRespDto> list(ContractListReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("contract list reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        reqDto.validateParams();
        // The caller's bizId is handed to convert2ContractQuery together with the request fields;
        // the same query object serves both the page select and the count.
        ContractQuery contractQuery = reqDto.convert2ContractQuery(userInfo.getBizId());
        List<ContractInfo> contractInfos = contractInfoMapper.selectListByQuery(contractQuery);
        // An empty page returns at once, so the count query runs only when rows came back, and the
        // page count is not set otherwise.
        if (CollectionUtils.isEmpty(contractInfos)) {
            return Collections.emptyList();
        }
        int count = contractInfoMapper.selectCountByQuery(contractQuery);
        reqDto.getPageDto().setCount(count);
        List<ContractListRespDto> respDtos = Lists.newArrayList();
        for (ContractInfo contractInfo : contractInfos) {
            ContractListRespDto respDto = new ContractListRespDto();
            respDtos.add(respDto);
            BeanUtils.copyProperties(contractInfo, respDto);
            ContractStatusEnum contractStatusEnum = ContractStatusEnum.get(contractInfo.getStatus());
            // A status code unknown to ContractStatusEnum leaves statusDesc unset rather than
            // failing.
            if (Objects.nonNull(contractStatusEnum)) {
                respDto.setStatusDesc(contractStatusEnum.getDesc());
            }
        }
        return respDtos;
    }

    @Override
    public void updateRemark(ContractModReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("contract updateRemark reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        reqDto.validateParams();
        // The lookup uses both bizId and id, so an id belonging to another business finds nothing.
        // A missing record is logged and the call returns without error.
        ContractInfo contractInfo = contractInfoMapper.selectByBizIdAndId(userInfo.getBizId(), reqDto.getId());
        if (Objects.isNull(contractInfo)) {
            log.warn("根据bizId:{}, contractInfoId:{}未查询到记录", userInfo.getBizId(), reqDto.getId());
            return;
        }
        contractInfoMapper.updateRemarkById(reqDto.getRemark(), userInfo.getId(), contractInfo.getId());
    }

    @Override
    public void archive(ContractModReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("contract archive reqDto:{}, operatorId:{}", reqDto, userInfo.getId());
        reqDto.validateParams();
        ContractInfo contractInfo = contractInfoMapper.selectByBizIdAndId(userInfo.getBizId(), reqDto.getId());
        if (Objects.isNull(contractInfo)) {
            log.warn("根据bizId:{}, contractInfoId:{}未查询到记录", userInfo.getBizId(), reqDto.getId());
            return;
        }
        log.info("合同id:{}的状态为:{}", reqDto.getId(), contractInfo.getStatus());

        ContractStatusEnum contractStatusEnum = ContractStatusEnum.get(contractInfo.getStatus());
        // Only SIGNED contracts can be archived. Any other or unrecognised status raises a
        // BusinessException before anything is written or published.
        if (Objects.isNull(contractStatusEnum) || contractStatusEnum != ContractStatusEnum.SIGNED) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "【已签署】状态的合同才能进行归档");
        }
        contractInfoMapper.updateStatusById(ContractStatusEnum.ARCHIVED.getValue(), userInfo.getId(), contractInfo.getId());

        //发送合同状态消息到topic
        try{
            ContractStatusDto statusDto = new ContractStatusDto();
            statusDto.setBizId(contractInfo.getBizId());
            statusDto.setContractId(contractInfo.getContractId());
            statusDto.setCorpSignStatus(contractInfo.getCorpSignStatus());
            statusDto.setPersonalSignStatus(contractInfo.getPersonalSignStatus());
            statusDto.setIsArchived(contractInfo.getIsArchived());
            statusDto.setSignTime(contractInfo.getSignTime());
            // The status is set to ARCHIVED explicitly because contractInfo was read before the
            // update and still holds SIGNED. The other fields come from that earlier read.
            statusDto.setStatus(ContractStatusEnum.ARCHIVED.getValue());

            kafkaClient.sendMessage(contractInfoTopic, statusDto.getContractId(), JacksonUtils.getInstance().writeValueAsString(statusDto));
        }catch (Exception e){
            log.error("发送消息到合同签署状态topic:{}失败,", contractInfoTopic, e);
        }
    }

    @Override
    public void handleSignCallbackMsg(String data) {
        log.info("handleSignCallbackMsg, data:{}", data);
        // A null parse result is logged and ignored.
        ContractSignMsg contractSignMsg = JSONObject.parseObject(data, ContractSignMsg.class);
        if (Objects.isNull(contractSignMsg)) {
            log.warn("将data转换成ContractSignMsg对象失败");
            return;
        }
        // The callback carries a partnerId rather than a bizId, so the partner record supplies the
        // business used to find the contract. An unknown partner or contract ends processing with
        // no update and no message.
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
        // Party A's sign status goes to the corporate field and party B's to the personal field.
        // The message's status field is stored as the archived flag.
        contractInfo.setCorpSignStatus(contractSignMsg.getVerifyStatusA());
        contractInfo.setPersonalSignStatus(contractSignMsg.getVerifyStatusB());
        contractInfo.setIsArchived(contractSignMsg.getStatus());
        // The updater is recorded as -1, unlike the user-driven methods, which pass the logged-in
        // user's id.
        contractInfo.setUpdateBy(NumberUtils.LONG_MINUS_ONE);
        contractInfo.setUpdateTime(new Date());
        contractInfo.setSignTime(contractSignMsg.getSignTime());
        // When the callback has no sign time, today's date in yyyy-MM-dd form is stored instead.
        if (StringUtils.isBlank(contractInfo.getSignTime())) {
            contractInfo.setSignTime(DateUtil.getNowTime("yyyy-MM-dd"));
        }

        //甲乙双方签署完成，设置为签署完成
        if(NumberUtils.INTEGER_ONE.equals(contractSignMsg.getVerifyStatusA())
                && NumberUtils.INTEGER_ONE.equals(contractSignMsg.getVerifyStatusB())
                && !Objects.equals(ContractStatusEnum.ARCHIVED.getValue(), contractInfo.getStatus())){
            // The status moves to SIGNED only when both sign statuses equal 1 and the contract is
            // not already ARCHIVED. For example, A=1 and B=0 leaves the status unchanged, and a
            // callback with A=1 and B=1 on an archived contract keeps it archived.
            contractInfo.setStatus(ContractStatus.SIGNED.getValue());
        }
        // The whole row is written back before the status message is built, so the message
        // reflects what was stored.
        contractInfoMapper.updateByPrimaryKey(contractInfo);

        //发送合同状态消息到topic
        try{
            ContractStatusDto statusDto = new ContractStatusDto();
            // The bizId comes from the partner record, and the status is the value after the
            // SIGNED check, so subscribers see the updated status.
            statusDto.setBizId(partnerInfo.getBizId());
            statusDto.setContractId(contractInfo.getContractId());
            statusDto.setCorpSignStatus(contractInfo.getCorpSignStatus());
            statusDto.setPersonalSignStatus(contractInfo.getPersonalSignStatus());
            statusDto.setIsArchived(contractInfo.getIsArchived());
            statusDto.setSignTime(contractInfo.getSignTime());
            statusDto.setStatus(contractInfo.getStatus());

            kafkaClient.sendMessage(contractInfoTopic, statusDto.getContractId(), JacksonUtils.getInstance().writeValueAsString(statusDto));
        }catch (Exception e){
            log.error("发送消息到合同签署状态topic:{}失败,", contractInfoTopic, e);
        }
    }
}
