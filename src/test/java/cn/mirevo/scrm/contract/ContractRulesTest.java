/*
 * Checks the guards in front of the e-contract jobs, each test on the new business from
 * ContractTestSupport: a blank company name, a missing balance, an unopened app, auto-sign before
 * verification, archiving an unsigned contract and a missing unit price. Each test asserts the
 * exact message, which pins down the order of the checks. For an order contract, the balance is
 * checked before the order number. For a temporary contract, its fields are checked before whether
 * the app is opened.
 */
package cn.mirevo.scrm.contract;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.contract.dto.req.SetTemplateAndParamsReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractModReqDto;
import cn.mirevo.scrm.contract.service.ContractService;
import cn.mirevo.scrm.contract.service.OrderContractService;

import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.app.entity.AppBindings;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The checks the e-contract jobs rest on.
 */
class ContractRulesTest extends ContractTestSupport {

    @Autowired OrderContractService orderContractService;
    @Autowired ContractService contractService;

    @Test
    void companyWithoutNameIsRejected() {
        // A blank name is rejected before anything is saved, so the company list stays empty.
        assertThatThrownBy(() -> addCompany(" ", "OC-1")).isInstanceOf(IllegalArgumentException.class).hasMessage("公司名称不能为空");
        assertThat(companyService.detail()).isEmpty();
    }

    @Test
    void orderContractNeedsBalance() throws Exception {
        verifyCompany();
        authorizeAutoSign();
        addCompany("示例教育科技有限公司", "OC-x");
        openApp();
        SetTemplateAndParamsReqDto req = new SetTemplateAndParamsReqDto();
        req.setOrderNo("O" + bizId);
        req.setTemplateId("any");
        req.setTemplateName("普通班型合同");
        req.setNormalClassContractParam(ContractJobsTest.normalParams());
        // With no recharge the balance check fails first. After 1000 is added, the order number
        // check fails next, because no order was put for this business.
        assertThatThrownBy(() -> orderContractService.setTemplateAndParams(req)).isInstanceOf(BusinessException.class).hasMessage("商户余额不足");

        recharge(1000);
        assertThatThrownBy(() -> orderContractService.setTemplateAndParams(req)).hasMessage("不合法的订单编号");
    }

    @Test
    void orderContractNeedsOpenedApp() throws Exception {
        SetTemplateAndParamsReqDto req = new SetTemplateAndParamsReqDto();
        req.setOrderNo("O" + bizId);
        req.setTemplateId("any");
        req.setTemplateName("临时合同");
        req.setTempContractParam(new cn.mirevo.scrm.contract.dto.TempContractParam());
        // A temporary contract with no amount fails on the amount before any other check.
        assertThatThrownBy(() -> orderContractService.setTemplateAndParams(req)).hasMessage("本次服务金额不能为空");
        req.getTempContractParam().setServiceAmount("100");
        req.getTempContractParam().setServiceAmountInWords("壹佰");
        req.getTempContractParam().setReceivingBankAndAccount("工行 6222");
        req.getTempContractParam().setLegalRepresentative("王五");
        req.getTempContractParam().setSignLocation("上海");
        // Only with every field filled does the app check run, and it fails because openApp was
        // never called here.
        assertThatThrownBy(() -> orderContractService.setTemplateAndParams(req)).hasMessage("商户未开通电子合同");
    }

    @Test
    void autoSignLinkOnlyAfterVerification() throws Exception {
        // The company is registered, but no verification callback has been passed in.
        corpVerifyService.register();
        assertThatThrownBy(() -> corpVerifyService.getAutoSignAuthorizeUrl()).hasMessage("当前企业还未进行实名认证");
    }

    @Test
    void onlySignedContractsArchive() {
        // A contract in status 0, which is not the signed state.
        jdbc.update("insert into contract_info(biz_id, contract_id, status) values (?, 'C-unsigned', 0)", bizId);
        ContractModReqDto mod = new ContractModReqDto();
        mod.setId(jdbc.queryForObject("select id from contract_info where biz_id = ?", Long.class, bizId));
        assertThatThrownBy(() -> contractService.archive(mod)).hasMessage("【已签署】状态的合同才能进行归档");
    }

    @Test
    void priceSettingNeedsUnitPrice() {
        AppBindings binding = openApp();
        // A config that has a verify price but no unit price.
        binding.setConfigJson("{\"verifyPrice\":5}");
        assertThatThrownBy(() -> appInstallService.update(binding)).hasMessage("合同单价不能为空");
    }
}
