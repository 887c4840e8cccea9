/*
 * Creates, edits and lists the contracting-party company records for the logged-in user's
 * business. Every query and insert here is scoped by the business id taken from the current login.
 * The client-facing id of a company is its generated num, not the table key. detail copies num
 * into the response id, and addOrMod looks records up by that num to decide between editing and
 * inserting.
 */
package cn.mirevo.scrm.contract.service.impl;

import cn.mirevo.scrm.contract.dto.req.CompanyAddOrModReqDto;
import cn.mirevo.scrm.contract.dto.resp.CompanyRespDto;
import cn.mirevo.scrm.contract.service.CompanyService;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.contract.entity.ContractCompany;
import com.kuaike.scrm.dal.contract.mapper.ContractCompanyMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class CompanyServiceImpl implements CompanyService {
    private static final Logger log = LoggerFactory.getLogger(CompanyServiceImpl.class);

    @Resource
    private ContractCompanyMapper companyMapper;

    @Resource
    private IdGen idGen;

    @Override
    public void addOrMod(CompanyAddOrModReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        Long bizId = userInfo.getBizId();
        Long userId = userInfo.getId();
        log.info("addOrMod, reqDto:{}, operatorId:{}", reqDto, userId);
        // Request validation runs before the branch, ahead of any mapper call.
        reqDto.validateParams();
        // A non-blank id means edit: it must match the num of a company in this business,
        // otherwise Preconditions throws IllegalArgumentException and nothing is written.
        if (StringUtils.isNotBlank(reqDto.getId())) {
            // 修改
            ContractCompany contractCompany = companyMapper.selectByBizIdAndNum(bizId,reqDto.getId());
            Preconditions.checkArgument(Objects.nonNull(contractCompany),"甲方信息唯一标识不合法");
            // Only these five fields and the updater are overwritten; the loaded bizId, num,
            // creator and other columns are kept and written back by updateByPrimaryKey.
            contractCompany.setCompanyName(reqDto.getCompanyName());
            contractCompany.setCompanyAddress(reqDto.getCompanyAddress());
            contractCompany.setCorporateAccount(reqDto.getCorporateAccount());
            contractCompany.setCustomerServiceTel(reqDto.getCustomerServiceTel());
            contractCompany.setOpenCorpId(reqDto.getOpenCorpId());
            contractCompany.setUpdateBy(userInfo.getId());
            contractCompany.setUpdateTime(new Date());
            companyMapper.updateByPrimaryKey(contractCompany);
        } else {

            // 新增
            companyMapper.selectCountByBizId(bizId).intValue();

            ContractCompany contractCompany = new ContractCompany();
            // Copies same-named properties from the request; the lines below then set the
            // ownership ids, the generated num, the audit fields and the not-deleted flag 0
            // themselves.
            BeanUtils.copyProperties(reqDto, contractCompany);
            contractCompany.setBizId(bizId);
            contractCompany.setCorpId(userInfo.getCorpId());
            contractCompany.setNum(idGen.getNum());
            contractCompany.setCreateBy(userId);
            contractCompany.setUpdateBy(userId);
            // One Date instance is used so create and update times are equal on a new row.
            Date curDate = new Date();
            contractCompany.setCreateTime(curDate);
            contractCompany.setUpdateTime(curDate);
            contractCompany.setIsDeleted(NumberUtils.INTEGER_ZERO);
            companyMapper.insert(contractCompany);
        }
    }

    /**
     * 详情
     */
    @Override
    public List<CompanyRespDto> detail(){
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        Long bizId = userInfo.getBizId();
        Long userId = userInfo.getId();
        log.info("company detail, operatorId:{}", userId);
        List<ContractCompany> contractCompanyList = companyMapper.selectByBizId(bizId);
        List<CompanyRespDto> companyRespDtoList = new ArrayList<>();
        // A null list from the mapper yields an empty list, not null.
        if (Objects.nonNull(contractCompanyList)){
            for (ContractCompany contractCompany:contractCompanyList){
                CompanyRespDto companyRespDto = new CompanyRespDto();
                BeanUtils.copyProperties(contractCompany,companyRespDto);
                // Overwrites the response id with num, so the client receives the value that
                // addOrMod later looks up by.
                companyRespDto.setId(contractCompany.getNum());
                companyRespDtoList.add(companyRespDto);
            }
        }
        return companyRespDtoList;
    }
}
