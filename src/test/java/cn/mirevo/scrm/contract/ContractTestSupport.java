/*
 * Gives each contract test a new business and helpers that take the steps people take at the
 * signing gateway on port 18083. Before each test, a new bizId is drawn and a user of that
 * business is set as the current login. The gateway is also asked for a partner, whose id and key
 * are stored in partner_info. Helpers open gateway pages over HTTP and read their JSON, and
 * callback() passes a page's answer to the callback service. Some helpers need others first:
 * authorizeAutoSign needs verifyCompany, and recharge uses the stored partner id.
 */
package cn.mirevo.scrm.contract;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.contract.dto.ContractCallbackReqDto;
import cn.mirevo.scrm.contract.dto.req.CompanyAddOrModReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateAddReqDto;
import cn.mirevo.scrm.contract.dto.req.ContractTemplateBaseReqDto;
import cn.mirevo.scrm.contract.service.CompanyService;
import cn.mirevo.scrm.contract.service.ContractCallbackService;
import cn.mirevo.scrm.contract.service.ContractTemplateService;
import cn.mirevo.scrm.contract.service.CorpVerifyService;
import cn.mirevo.scrm.contract.service.impl.ContractAppInstallServiceImpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.app.entity.AppBindings;
import com.kuaike.scrm.dal.app.mapper.AppBindingsMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A business of its own per test, and the steps its people take at the gateway's pages (the
 * stand-in on 18083), which answer with the callback the gateway then sends.
 */
abstract class ContractTestSupport extends StandInTest {

    /**
     * Base of every gateway page the helpers open; relative paths are resolved against it.
     */
    static final String GATEWAY = "http://127.0.0.1:18083";
    static final HttpClient HTTP = HttpClient.newHttpClient();

    @Autowired CompanyService companyService;
    @Autowired CorpVerifyService corpVerifyService;
    @Autowired ContractCallbackService callbackService;
    @Autowired ContractTemplateService templateService;
    @Autowired ContractAppInstallServiceImpl appInstallService;
    @Autowired AppBindingsMapper appBindingsMapper;

    long bizId;
    String partnerId;

    @BeforeEach
    void newBusiness() throws Exception {
        // The remainder keeps the id to at most 12 digits; for example, 1234567890123456 gives
        // 567890123456.
        bizId = System.nanoTime() % 1_000_000_000_000L;
        CurrentUserInfo user = new CurrentUserInfo();
        user.setId(7L);
        user.setBizId(bizId);
        user.setCorpId("corp" + bizId);
        // Sets user 7 of this business as the logged-in user; the contract requests in the tests
        // use the same user and corp id.
        LoginUtils.setCurrentUser(user);
        // The gateway hands out a partner for this business. Its id is used again in recharge and
        // in verify callbacks.
        JsonNode partner = page("/standin/partner?biz_id=" + bizId);
        partnerId = partner.get("partner_id").asText();
        jdbc.update("insert into partner_info(biz_id, corp_id, partner_id, partner_key) values (?, ?, ?, ?)",
                bizId, "corp" + bizId, partnerId, partner.get("partner_key").asText());
    }

    static JsonNode page(String url) throws Exception {
        // Relative paths get the gateway host. Full URLs returned by the services, such as sign or
        // verify links, are used as they are.
        String full = url.startsWith("http") ? url : GATEWAY + url;
        // The body is parsed as JSON whatever the HTTP status is.
        String body = HTTP.send(HttpRequest.newBuilder(URI.create(full)).build(), HttpResponse.BodyHandlers.ofString()).body();
        return new ObjectMapper().readTree(body);
    }

    /** Opens a gateway page and hands the callback it answers to the program. */
    void callback(String url) throws Exception {
        JsonNode msg = page(url);
        ContractCallbackReqDto req = new ContractCallbackReqDto();
        // The page's type and data fields map straight onto the callback request. data stays a
        // JSON string for the service to parse.
        req.setType(msg.get("type").asText());
        req.setData(msg.get("data").asText());
        callbackService.handleCallback(req);
    }

    /**
     * Only the name and the open corp id vary; the other company fields are fixed.
     */
    void addCompany(String name, String openCorpId) {
        CompanyAddOrModReqDto req = new CompanyAddOrModReqDto();
        req.setCompanyName(name);
        req.setCompanyAddress("上海市长宁区1号");
        req.setCorporateAccount("6222000011112222");
        req.setCustomerServiceTel("021-55550000");
        req.setOpenCorpId(openCorpId);
        companyService.addOrMod(req);
    }

    /** Registers the company, and its admin passes verification at the gateway's page. */
    void verifyCompany() throws Exception {
        String url = corpVerifyService.register().getVerifyUrl();
        // The link from register already has a query string, so the company name is appended
        // URL-encoded after &.
        callback(url + "&company_name=" + URLEncoder.encode("示例教育科技有限公司", StandardCharsets.UTF_8));
    }

    void authorizeAutoSign() throws Exception {
        // Fails unless verifyCompany has run for this business.
        callback(corpVerifyService.getAutoSignAuthorizeUrl().getAuthorizeUrl());
    }

    /** The contract app released, opened for the business and installed (prices sent). */
    AppBindings openApp() {
        // The upsert keeps a single released contract app row, however many tests insert it.
        jdbc.update("insert into app(code, name, is_release) values ('contract', '电子合同', 1)"
                + " on duplicate key update is_release = 1");
        AppBindings binding = new AppBindings();
        binding.setBizId(bizId);
        binding.setAppCode("contract");
        binding.setIsOpen(1);
        // The insert fills in the binding's id, which later tests use to read the binding back
        // after install.
        appBindingsMapper.insertSelective(binding);
        appInstallService.install(binding);
        return binding;
    }

    void recharge(long amount) throws Exception {
        // Adds the amount to the partner's account at the gateway; the services then read it as
        // the balance.
        page("/standin/recharge?partner_id=" + partnerId + "&amount=" + amount);
    }

    /** A template uploaded, with the keys its editor placed in it online. */
    String addTemplate(String name, int type, String keys) throws Exception {
        ContractTemplateAddReqDto req = new ContractTemplateAddReqDto();
        req.setTemplateName(name);
        req.setDocUrl("http://127.0.0.1:18083/files/" + name + ".docx");
        req.setTemplateType(type);
        req.setUsedType(1);
        templateService.add(req);
        // The template id is looked up by business and name, so names must be unique within one
        // test's business.
        String templateId = jdbc.queryForObject("select template_id from contract_template where biz_id = ? and template_name = ?",
                String.class, bizId, name);
        ContractTemplateBaseReqDto base = new ContractTemplateBaseReqDto();
        base.setTemplateId(templateId);
        // The comma-separated keys are URL-encoded and appended to the editor link; the page
        // places them in the template.
        page(templateService.getOnlineEditUrl(base).getOnlineEditUrl() + "&keys=" + URLEncoder.encode(keys, StandardCharsets.UTF_8));
        return templateId;
    }
}
