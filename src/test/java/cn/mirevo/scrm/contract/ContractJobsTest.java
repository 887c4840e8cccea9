/*
 * Drives the e-contract jobs end to end against the application context, the database through
 * jdbc, the signing gateway's pages on port 18083 and a Kafka topic. Each test starts from the new
 * business that ContractTestSupport creates before it. Tests build state in a fixed order:
 * verification, auto-sign authorisation, party-A company, app install and recharge
 * (readyForContracts), then templates and contracts or order contracts. Gateway pages answer with
 * the callback the program would receive, and callback() hands that answer to the program.
 * Contract status messages the program publishes are read back from the topic by sent().
 */
package cn.mirevo.scrm.contract;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.customer.center.dto.resp.CustomerOrderSimpleInfoResp;
import cn.mirevo.customer.center.enums.electricity.OrderStatusEnum;
import cn.mirevo.customer.center.service.standin.CustomerCenterStandIn;
import cn.mirevo.scrm.contract.ContractInfoDto;
import cn.mirevo.scrm.contract.dto.CustomerExtInfoDto;
import cn.mirevo.scrm.contract.dto.NormalClassContractParam;
import cn.mirevo.scrm.contract.dto.req.CompanyAddOrModReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractListReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractModReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateListReqDto;
import cn.mirevo.scrm.contract.dto.req.SetTemplateAndParamsReqDto;
import cn.mirevo.scrm.contract.dto.resp.CompanyRespDto;
import cn.mirevo.scrm.contract.dto.resp.ContractTemplateRespDto;
import cn.mirevo.scrm.contract.dto.resp.CorpVerifyRespDto;
import cn.mirevo.scrm.contract.service.CompanySignatureService;
import cn.mirevo.scrm.contract.service.ContractService;
import cn.mirevo.scrm.contract.service.OrderContractService;

import com.fasterxml.jackson.databind.JsonNode;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.service.ScrmContractService;
import com.kuaike.scrm.common.service.dto.req.ContractSignReqDto;
import com.kuaike.scrm.common.service.dto.req.CreateContractReqDto;
import com.kuaike.scrm.common.service.dto.resp.ContractRespDto;
import com.kuaike.scrm.dal.app.entity.AppBindings;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

class ContractJobsTest extends ContractTestSupport {

    @Autowired CompanySignatureService signatureService;
    @Autowired ContractService contractService;
    @Autowired OrderContractService orderContractService;
    @Autowired ScrmContractService scrmContractService;
    /**
     * Orders the order-contract service works on are put into this bean with putOrder, and the
     * sign status it receives is read back with contractSignStatus.
     */
    @Autowired CustomerCenterStandIn customerCenter;

    /**
     * Topic the contract status messages go to; sent() reads this same topic.
     */
    @Value("${kafka.topic.contract_info}")
    String contractTopic;

    @Test
    void partyACompanyAddModifyDetailList() {
        addCompany("甲方一", "OC-1");
        addCompany("甲方二", "OC-2");
        List<CompanyRespDto> companies = companyService.detail();
        assertThat(companies).extracting(CompanyRespDto::getCompanyName).containsExactly("甲方一", "甲方二");

        // Copying the listed company's properties into the request makes addOrMod change that
        // company rather than add one. The list still has two entries, and the first entry is
        // renamed.
        CompanyAddOrModReqDto mod = new CompanyAddOrModReqDto();
        org.springframework.beans.BeanUtils.copyProperties(companies.get(0), mod);
        mod.setCompanyName("甲方一(改)");
        companyService.addOrMod(mod);
        assertThat(companyService.detail()).extracting(CompanyRespDto::getCompanyName).containsExactly("甲方一(改)", "甲方二");
    }

    @Test
    void companySealMadeOnceVerified() throws Exception {
        // No seal image exists before verification. The verification callback is what makes one
        // under the gateway's seal file path.
        assertThat(signatureService.detail().getSignatureImgUrl()).isNull();
        verifyCompany();
        assertThat(signatureService.detail().getSignatureImgUrl()).startsWith(GATEWAY + "/files/seal/");
    }

    @Test
    void corpVerificationAndAutoSignAuthorisation() throws Exception {
        verifyCompany();
        CorpVerifyRespDto detail = corpVerifyService.detail();
        // These are the values expected after one verification callback: verify status 4, cert
        // status 1, and auto-sign still not authorised (0).
        assertThat(detail.getVerifyStatus()).isEqualTo(4);
        assertThat(detail.getCertStatus()).isEqualTo(1);
        assertThat(detail.getAutoSignAuthorizeStatus()).isZero();
        // The company name passed to the verification page ends up in the raw verify info stored
        // for this business.
        assertThat(jdbc.queryForObject("select verify_info from contract_corp_verify_info where biz_id = ?", String.class, bizId))
                .contains("示例教育科技有限公司");

        authorizeAutoSign();
        assertThat(corpVerifyService.detail().getAutoSignAuthorizeStatusDesc()).isEqualTo("已授权自动签");
        assertThat(scrmContractService.isCorpAutoSignAuthorized(bizId)).isTrue();
    }

    @Test
    void templatesUploadEditListSyncAndEvents() throws Exception {
        verifyCompany();
        // addTemplate also opens the online editor with three keys. getTemplateKeys must return
        // exactly those keys for the template, in any order.
        String templateId = addTemplate("服务合同", 1, "甲方,乙方,金额");
        assertThat(scrmContractService.getTemplateKeys(bizId, "corp" + bizId, templateId, 1)).containsExactlyInAnyOrder("甲方", "乙方", "金额");

        String openCorpId = "OC" + bizId;
        // Asks the gateway to create a template on its side for this open corp id. The returned
        // event's bizContent is itself a JSON string, so it is parsed again to read the template
        // id.
        JsonNode event = page("/standin/fdd/template?open_corp_id=" + openCorpId + "&name=fdd-tpl&status=valid");
        String fddTemplateId = new com.fasterxml.jackson.databind.ObjectMapper().readTree(event.get("bizContent").asText()).get("templateId").asText();
        // Syncing twice must not duplicate rows: the list afterwards holds exactly the uploaded
        // template and the gateway's one.
        templateService.updateTemplateList(openCorpId);
        templateService.updateTemplateList(openCorpId);
        assertThat(listTemplates()).extracting(ContractTemplateRespDto::getTemplateId).containsExactlyInAnyOrder(templateId, fddTemplateId);
        // A template synced with status valid is stored as enabled (1).
        assertThat(enabled(fddTemplateId)).isEqualTo(1);

        // An event with status invalid for the same template must be answered with success and
        // must leave the template disabled.
        JsonNode disabled = page("/standin/fdd/template?open_corp_id=" + openCorpId + "&template_id=" + fddTemplateId + "&status=invalid");
        assertThat(callbackService.handleFddCallback(disabled.get("bizContent").asText(), disabled.get("eventType").asText())).isEqualTo("success");
        assertThat(enabled(fddTemplateId)).isZero();
    }

    @Test
    void contractsListRemarkArchive() throws Exception {
        // A random contract id lets sent() pick this contract's message out of a topic that can
        // already hold messages from earlier runs.
        String contractId = "C-" + UUID.randomUUID();
        // The row is inserted directly with status and both sign statuses set to 1, which the list
        // describes as signed.
        jdbc.update("insert into contract_info(biz_id, contract_id, doc_title, customer_name, status, corp_sign_status,"
                + " personal_sign_status, sign_time) values (?, ?, '服务合同', '张三', 1, 1, 1, '2024-05-01')", bizId, contractId);
        ContractListReqDto query = new ContractListReqDto();
        // A partial customer name still matches the inserted row.
        query.setCustomerName("张");
        query.setPageDto(page());
        var rows = contractService.list(query);
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0).getStatusDesc()).isEqualTo("已签署");

        ContractModReqDto mod = new ContractModReqDto();
        mod.setId(rows.get(0).getId());
        mod.setRemark("已寄出纸质版");
        contractService.updateRemark(mod);
        // Archiving after updateRemark must keep the remark. It is allowed here only because the
        // row is in the signed state (status 1).
        contractService.archive(mod);
        assertThat(jdbc.queryForMap("select status, remark from contract_info where id = ?", mod.getId()))
                .containsEntry("status", 3).containsEntry("remark", "已寄出纸质版");
        // The archive is also published on the contract topic, keyed by contract id and carrying
        // status 3.
        assertThat(sent(contractId)).contains("\"status\":3");
    }

    @Test
    void callbacksSignPersonalVerifyAndCorpAuthorize() throws Exception {
        ContractRespDto contract = readyContract();
        // Opening the contract's sign link at the gateway yields a signing callback that marks the
        // company side and the personal side as signed.
        callback(contract.getFddSignUrl());
        assertThat(jdbc.queryForMap("select status, corp_sign_status, personal_sign_status from contract_info where contract_id = ?",
                contract.getContractId())).containsEntry("status", 1).containsEntry("corp_sign_status", 1).containsEntry("personal_sign_status", 1);
        assertThat(sent(contract.getContractId())).contains("\"status\":1");
        // the signing notice coming again leaves an archived contract archived
        ContractModReqDto archived = new ContractModReqDto();
        archived.setId(jdbc.queryForObject("select id from contract_info where contract_id = ?", Long.class, contract.getContractId()));
        contractService.archive(archived);
        // Repeats the same signing callback; the row must keep the status that archive set.
        callback(contract.getFddSignUrl());
        assertThat(jdbc.queryForObject("select status from contract_info where id = ?", Integer.class, archived.getId())).isEqualTo(3);

        // readyContract registered a personal account, which left a verify row for this business.
        // Its customer id goes into a verify callback that the test builds by hand.
        String personal = jdbc.queryForObject("select customer_id from contract_customer_verify_info where biz_id = ?", String.class, bizId);
        var verify = new cn.mirevo.scrm.contract.dto.ContractCallbackReqDto();
        verify.setType("verify");
        // The callback data carries the partner id from setup. Its status 2 must land in
        // verify_status.
        verify.setData("{\"partner_id\":\"" + partnerId + "\",\"customer_id\":\"" + personal
                + "\",\"transaction_no\":\"PX1\",\"status\":2,\"cert_status\":1,\"authentication_type\":1}");
        callbackService.handleCallback(verify);
        assertThat(jdbc.queryForObject("select verify_status from contract_customer_verify_info where customer_id = ?", Integer.class, personal)).isEqualTo(2);

        // The company is added with a pending open corp id. The corp-authorize callback, requested
        // with the client corp id in the SCRM_corp form, must replace it with a real one starting
        // with OC.
        addCompany("甲方", "pending");
        JsonNode authorize = page("/standin/fdd/corp-authorize?client_corp_id=SCRM_corp" + bizId);
        assertThat(callbackService.handleFddCallback(authorize.get("bizContent").asText(), "corp-authorize")).isEqualTo("success");
        assertThat(companyService.detail().get(0).getOpenCorpId()).startsWith("OC");
        // After authorisation, the seal-free sign link carries the scrm-order business id.
        assertThat(corpVerifyService.getSealFreeSignUrl()).contains("businessId=scrm-order");
    }

    @Test
    void appInstallAndPriceSetting() throws Exception {
        // openApp installs the app with its default prices. The stored config must hold unitPrice
        // 100 and the callback host.
        AppBindings binding = openApp();
        assertThat(appBindingsMapper.selectByPrimaryKey(binding.getId()).getConfigJson())
                .contains("\"unitPrice\":100").contains("\"callbackHost\":\"http://127.0.0.1:8080\"");
        // Updating with a null verify price stores 0 for it and keeps the new unit price of 250.
        binding.setConfigJson("{\"unitPrice\":250,\"verifyPrice\":null}");
        appInstallService.update(binding);
        assertThat(appBindingsMapper.selectByPrimaryKey(binding.getId()).getConfigJson()).contains("\"unitPrice\":250", "\"verifyPrice\":0");
        assertThat(scrmContractService.isOpenedContract(bizId)).isTrue();
        // a refusal from the gateway is not taken for an installed app
        jdbc.update("update partner_info set partner_key = 'x' where biz_id = ?", bizId);
        assertThatThrownBy(() -> appInstallService.install(binding)).hasMessageContaining("开通电子合同失败");
    }

    @Test
    void orderContractTemplateParamsCustomerDetailsAndSignLink() throws Exception {
        String orderNo = "O" + bizId;
        // The returned detail URL carries the order contract's num as its p parameter.
        String detailUrl = orderContractService.setTemplateAndParams(orderContractRequest());
        assertThat(detailUrl).startsWith("http://127.0.0.1:8080/orderCenterContract?p=");
        assertThat(((NormalClassContractParam) orderContractService.getTemplateAndParams(orderNo).getParams()).getSignLocation()).isEqualTo("上海");

        // Everything after the first p= is taken as the num, so the URL must end with that
        // parameter; for example, …?p=abc gives abc.
        String num = detailUrl.substring(detailUrl.indexOf("p=") + 2);
        CustomerExtInfoDto ext = customerInfo(num);
        // Submitting the customer details creates the contract and its sign link at the gateway.
        // Reading the details back must return the same id number and contract.
        ContractInfoDto contract = orderContractService.setCustomerExtInfo(ext);
        assertThat(contract.getSignUrl()).startsWith(GATEWAY + "/standin/sign");
        var info = orderContractService.getOrderCustomerExtInfo(num);
        assertThat(info.getCustomerExtInfo().getIdNo()).isEqualTo(ext.getIdNo());
        assertThat(info.getContractInfo().getContractId()).isEqualTo(contract.getContractId());

        // Signing through the link must report sign status 1 to the customer centre and to the
        // order contract lookup.
        callback(contract.getSignUrl());
        assertThat(customerCenter.contractSignStatus(orderNo)).isEqualTo(1);
        assertThat(orderContractService.getOrderContractInfoByOrderNos(bizId, List.of(orderNo)).get(0).getSignStatus()).isEqualTo(1);
    }

    @Test
    void signedOrderContractIsNotChanged() throws Exception {
        SetTemplateAndParamsReqDto req = orderContractRequest();
        String detailUrl = orderContractService.setTemplateAndParams(req);
        String num = detailUrl.substring(detailUrl.indexOf("p=") + 2);
        callback(orderContractService.setCustomerExtInfo(customerInfo(num)).getSignUrl());
        // Status 1 on order_contract is what the signing callback leaves behind; the check that
        // follows relies on it.
        assertThat(jdbc.queryForObject("select status from order_contract where num = ?", Integer.class, num)).isEqualTo(1);
        // The balance is recorded so the test can show that the rejected change costs nothing.
        int balance = scrmContractService.getAccountRestMoney(bizId);

        req.getNormalClassContractParam().setSignLocation("北京");
        // Changing any parameter of a signed order contract is refused with the "already signed"
        // message.
        assertThatThrownBy(() -> orderContractService.setTemplateAndParams(req)).hasMessage("合同已签署，不允许修改");
        assertThat(scrmContractService.getAccountRestMoney(bizId)).isEqualTo(balance);
    }

    @Test
    void staleSignLinkIsMadeAgainAndKept() throws Exception {
        String detailUrl = orderContractService.setTemplateAndParams(orderContractRequest());
        String num = detailUrl.substring(detailUrl.indexOf("p=") + 2);
        ContractInfoDto first = orderContractService.setCustomerExtInfo(customerInfo(num));
        // Backdating the link's creation time by 25 hours makes it older than the service accepts.
        // Reading the customer info then yields a new contract and a new link instead of the first
        // ones.
        jdbc.update("update order_contract set sign_url_create_time = now() - interval 25 hour where num = ?", num);

        ContractInfoDto fresh = orderContractService.getOrderCustomerExtInfo(num).getContractInfo();
        assertThat(fresh.getContractId()).isNotEqualTo(first.getContractId());
        assertThat(fresh.getSignUrl()).isNotEqualTo(first.getSignUrl());
        // The newly made link is the one that counts: signing it marks the order as signed.
        callback(fresh.getSignUrl());
        assertThat(customerCenter.contractSignStatus("O" + bizId)).isEqualTo(1);
    }

    /** Ready for contracts, with a paid order and the order contract's template and params. */
    SetTemplateAndParamsReqDto orderContractRequest() throws Exception {
        readyForContracts();
        String templateId = addTemplate("普通班型合同", 1, "甲方,乙方,实际支付金额");
        // The order is put as paid; the order-contract checks later look it up by this order
        // number.
        customerCenter.putOrder(bizId, order("O" + bizId, OrderStatusEnum.HAD_PAY.getValue()));
        SetTemplateAndParamsReqDto req = new SetTemplateAndParamsReqDto();
        req.setOrderNo("O" + bizId);
        req.setTemplateId(templateId);
        req.setTemplateName("普通班型合同");
        req.setNormalClassContractParam(normalParams());
        return req;
    }

    @Test
    void engineRegisterCreateSignAbandonBalance() throws Exception {
        ContractRespDto contract = readyContract();
        assertThat(contract.getFddSignUrl()).startsWith(GATEWAY + "/standin/sign");
        // One contract brings the balance down from the 1000 recharged to 900. That drop of 100
        // equals the unitPrice that openApp installs.
        assertThat(scrmContractService.getAccountRestMoney(bizId)).isEqualTo(900);

        ContractSignReqDto sign = new ContractSignReqDto();
        sign.setBizId(bizId);
        sign.setContractId(contract.getContractId());
        sign.setIdNo("310101199001011234");
        // Asking for a sign link with an id number returns a link other than the first. It
        // replaces fdd_sign_url on the contract row.
        String link = scrmContractService.getContractSignUrl(sign).getSignUrl();
        assertThat(link).isNotEqualTo(contract.getFddSignUrl());
        assertThat(jdbc.queryForObject("select fdd_sign_url from contract_info where contract_id = ?", String.class, contract.getContractId())).isEqualTo(link);

        // Abandoning the contract leaves it in status 2.
        scrmContractService.abandonContract(bizId, contract.getContractId());
        assertThat(jdbc.queryForObject("select status from contract_info where contract_id = ?", Integer.class, contract.getContractId())).isEqualTo(2);
    }

    /** Verified, auto-sign authorised, app opened and 1000 on the account. */
    void readyForContracts() throws Exception {
        verifyCompany();
        authorizeAutoSign();
        // Party-A company with an open corp id, which contract creation needs alongside
        // verification and authorisation.
        addCompany("示例教育科技有限公司", "OC-x");
        openApp();
        recharge(1000);
    }

    /**
     * Builds a contract from scratch. It calls readyForContracts, adds a two-key template and
     * registers a personal account, then fills both keys and creates the contract for that
     * account.
     */
    ContractRespDto readyContract() throws Exception {
        readyForContracts();
        String templateId = addTemplate("服务合同", 1, "甲方,乙方");
        // Returns the personal customer id, which the contract request and the verify callback
        // both use.
        String personal = scrmContractService.registerCustomerAccount(bizId, "corp" + bizId, "customer-" + bizId);
        CreateContractReqDto req = new CreateContractReqDto();
        req.setBizId(bizId);
        req.setCorpId("corp" + bizId);
        // User 7 and the corp id match the logged-in user that ContractTestSupport sets.
        req.setUserId(7L);
        req.setContractType(1);
        req.setTemplateId(templateId);
        req.setPersonalCustomerId(personal);
        req.setCustomerName("张三");
        req.setIdNo("310101199001011234");
        req.setParams(Map.of("甲方", "示例教育", "乙方", "张三"));
        return scrmContractService.createContract(req);
    }

    /**
     * Requests the first page of ten rows; each list the tests read holds fewer rows than that.
     */
    static PageDto page() {
        PageDto page = new PageDto();
        page.setPageNum(1);
        page.setPageSize(10);
        return page;
    }

    List<ContractTemplateRespDto> listTemplates() {
        ContractTemplateListReqDto req = new ContractTemplateListReqDto();
        req.setPageDto(page());
        return templateService.list(req);
    }

    /**
     * queryForObject throws when no template row has this id, so the id must already be stored.
     */
    Integer enabled(String templateId) {
        return jdbc.queryForObject("select enabled_status from contract_template where template_id = ?", Integer.class, templateId);
    }

    /**
     * The order returned by the customer centre. Its paid amount equals its ordered amount, and
     * its number is the one used for the order contract.
     */
    static CustomerOrderSimpleInfoResp order(String orderNo, int status) {
        CustomerOrderSimpleInfoResp order = new CustomerOrderSimpleInfoResp();
        order.setCustomerOrderId(1L);
        order.setOrderNo(orderNo);
        order.setOrderStatus(status);
        order.setSkuName("一年班");
        order.setOrderAmount(1_000_000L);
        order.setPaidAmount(1_000_000L);
        order.setCustomerNum("CN" + orderNo);
        order.setCustomerName("李四");
        order.setCustomerPhone("13800000000");
        return order;
    }

    static NormalClassContractParam normalParams() {
        NormalClassContractParam p = new NormalClassContractParam();
        p.setServiceContent1("授课");
        p.setServiceContent2("答疑");
        p.setServiceContent3("作业");
        p.setServiceContent4("模考");
        p.setServiceContent5("资料");
        p.setServiceContent6("督学");
        p.setLegalRepresentative("王五");
        p.setMobile("021-55550000");
        p.setSignLocation("上海");
        return p;
    }

    /**
     * The num ties these details to the order contract that setTemplateAndParams created.
     */
    static CustomerExtInfoDto customerInfo(String num) {
        CustomerExtInfoDto ext = new CustomerExtInfoDto();
        ext.setOrderContractNum(num);
        ext.setIdNo("310101199202021234");
        ext.setMail("li@example.com");
        ext.setWechat("lisi");
        ext.setAddress("上海市徐汇区2号");
        ext.setEmergencyContactName("李父");
        ext.setEmergencyContactRelation("父子");
        ext.setEmergencyContactPhone("13900000000");
        ext.setEmergencyContactAddress("上海市徐汇区2号");
        return ext;
    }

    /** The message sent to the contract-info topic for a contract. */
    String sent(String contractId) {
        Properties props = new Properties();
        props.put("bootstrap.servers", "127.0.0.1:9092");
        // A new random group id with the earliest offset reads the topic from the beginning on
        // every call, so messages sent before the call are seen.
        props.put("group.id", "test-" + UUID.randomUUID());
        props.put("auto.offset.reset", "earliest");
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(contractTopic));
            // Polls in 500 ms steps for up to 20 seconds. It returns the value of the first record
            // keyed by the contract id, or null if none arrives in time.
            long end = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    // equals is called on contractId, so a record with no key is skipped instead
                    // of failing.
                    if (contractId.equals(record.key())) {
                        return record.value();
                    }
                }
            }
        }
        return null;
    }
}
