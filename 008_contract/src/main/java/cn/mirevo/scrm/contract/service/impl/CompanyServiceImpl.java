/*
 * Creates or edits the single contracting-party company record of the logged-in user's merchant
 * (bizId), and reads it back for display. Both methods take bizId and the operator id from
 * LoginUtils, so they need a logged-in request context. addOrMod edits when the request carries a
 * non-blank id, which is the record's generated num rather than its primary key; otherwise it
 * inserts, and refuses if the merchant already has a record. detail returns an empty DTO when no
 * record exists and exposes num as the id.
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

import java.util.Date;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 企业相关操作
 * </p>
 *
 */
@Service
public class CompanyServiceImpl implements CompanyService {
    private static final Logger log = LoggerFactory.getLogger(CompanyServiceImpl.class);

    @Resource
    private ContractCompanyMapper companyMapper;
    @Resource
    private IdGen idGen;

    /**
     * 企业新增编辑
     *
     * @param reqDto
     */
    @Override
    public void addOrMod(CompanyAddOrModReqDto reqDto) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        Long bizId = userInfo.getBizId();
        Long userId = userInfo.getId();
        log.info("addOrMod, reqDto:{}, operatorId:{}", reqDto, userId);
        // Validation runs before the branch, so both the edit path and the insert path see checked
        // input.
        reqDto.validateParams();

        // 编辑
        if (StringUtils.isNotBlank(reqDto.getId())) {
            // The lookup is scoped to bizId as well as num, so an id belonging to another merchant
            // finds nothing and the precondition below throws IllegalArgumentException.
            ContractCompany contractCompany = companyMapper.selectByBizIdAndNum(bizId, reqDto.getId());
            Preconditions.checkArgument(Objects.nonNull(contractCompany), "甲方信息唯一标识不合法");
            contractCompany.setCompanyName(reqDto.getCompanyName());
            contractCompany.setCompanyAddress(reqDto.getCompanyAddress());
            contractCompany.setCorporateAccount(reqDto.getCorporateAccount());
            contractCompany.setCustomerServiceTel(reqDto.getCustomerServiceTel());
            contractCompany.setUpdateBy(userInfo.getId());
            contractCompany.setUpdateTime(new Date());
            // Only the four editable fields and the update audit fields change; bizId, corpId, num
            // and the creation data keep the values loaded from storage.
            companyMapper.updateByPrimaryKey(contractCompany);
            return;
        }

        // 新增企业信息
        int count = companyMapper.selectCountByBizId(bizId);
        // Keeps one company record per merchant: a second add without an id fails here with
        // IllegalArgumentException, and the caller must pass the existing id to edit instead.
        Preconditions.checkArgument(count == 0, "当前商户下已存在甲方公司信息请勿重复添加");
        ContractCompany contractCompany = new ContractCompany();
        // Copies the matching properties from the request, then overwrites ownership, num and the
        // audit fields, so those never take client values.
        BeanUtils.copyProperties(reqDto, contractCompany);
        contractCompany.setBizId(bizId);
        contractCompany.setCorpId(userInfo.getCorpId());
        contractCompany.setNum(idGen.getNum());

        contractCompany.setCreateBy(userId);
        contractCompany.setUpdateBy(userId);
        Date curDate = new Date();
        contractCompany.setCreateTime(curDate);
        contractCompany.setUpdateTime(curDate);
        contractCompany.setIsDeleted(NumberUtils.INTEGER_ZERO);
        companyMapper.insert(contractCompany);
    }

    /**
     * 企业详情
     *
     * @return
     */
    @Override
    public CompanyRespDto detail() {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        Long bizId = userInfo.getBizId();
        Long userId = userInfo.getId();
        log.info("company detail, operatorId:{}", userId);

        ContractCompany contractCompany = companyMapper.selectByBizId(bizId);
        CompanyRespDto companyRespDto = new CompanyRespDto();
        if (Objects.nonNull(contractCompany)) {
            BeanUtils.copyProperties(contractCompany, companyRespDto);
            // The response id is the generated num, which is the same value addOrMod expects as id
            // when editing.
            companyRespDto.setId(contractCompany.getNum());
        }
        return companyRespDto;
    }
}
