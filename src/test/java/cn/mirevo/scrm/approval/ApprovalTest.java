/*
 * Checks the approval features end to end against WeChat Work's /standin pages: saving and
 * checking the approval app's secret along with its callback token and AES key, fetching and
 * storing an approval template, and starting approvals through both ApproveService and
 * ScrmApproveService. Each test starts from emptied approval, business and corp tables, with one
 * business customer and corp row seeded for this test's own corpId and user 7 logged in. Templates
 * are created in WeChat Work under a fresh app secret, then registered locally through
 * setTemplate.
 */
package cn.mirevo.scrm.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.scrm.WeworkTest;
import cn.mirevo.scrm.approval.dto.GetCorpTokenCfg;
import cn.mirevo.scrm.approval.dto.SetCorpSecretReq;
import cn.mirevo.scrm.approval.dto.StartApprovalReqWrapper;
import cn.mirevo.scrm.approval.dto.TemplateConfigRespDto;
import cn.mirevo.scrm.approval.dto.TemplateDetailReq;
import cn.mirevo.scrm.approval.serivce.ApproveService;
import cn.mirevo.scrm.approval.serivce.FlowTemplateDetailService;
import cn.mirevo.scrm.approval.serivce.SettingApproveService;
import cn.mirevo.wework.sdk.api.req.Content;
import cn.mirevo.wework.sdk.entity.oa.Value;
import cn.mirevo.wework.sdk.exception.WeworkException;

import com.fasterxml.jackson.databind.JsonNode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.service.ScrmApproveService;
import com.kuaike.scrm.common.service.dto.req.ProcessContent;
import com.kuaike.scrm.common.service.dto.req.ScrmApprovalReq;
import com.kuaike.scrm.common.service.dto.req.ScrmApprovalTokenReq;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApprovalTest extends WeworkTest {

    /**
     * A template with a required Text control Text-1 titled 事由 and an optional Money control
     * Money-1 titled 金额; startApproval relies on that required flag.
     */
    private static final String TEMPLATE = "{\"template_names\":[{\"text\":\"退款申请\",\"lang\":\"zh_CN\"}],"
            + "\"template_content\":{\"controls\":["
            + "{\"property\":{\"control\":\"Text\",\"id\":\"Text-1\",\"title\":[{\"text\":\"事由\"}],\"require\":1}},"
            + "{\"property\":{\"control\":\"Money\",\"id\":\"Money-1\",\"title\":[{\"text\":\"金额\"}],\"require\":0}}]}}";

    @Autowired
    private SettingApproveService settingApproveService;
    @Autowired
    private FlowTemplateDetailService flowTemplateDetailService;
    @Autowired
    private ApproveService approveService;
    @Autowired
    private ScrmApproveService scrmApproveService;

    private Long bizId;

    @BeforeEach
    void seedBiz() {
        // Empties the tables these tests write, since StandInTest's cleanup covers only other
        // tables.
        for (String t : List.of("corp_approve_token", "flow_template_detail", "flow_inst_detail", "business_customer",
                "wework_corp", "corp_agent_token")) {
            jdbc.update("delete from " + t);
        }
        // Business num B8 appears in the callback URL asserted in approvalAppSettings.
        jdbc.update("insert into business_customer(num, corp_id, is_deleted) values ('B8', ?, 0)", corpId);
        bizId = jdbc.queryForObject("select id from business_customer where corp_id = ?", Long.class, corpId);
        jdbc.update("insert into wework_corp(biz_id, corp_id, is_new_dkf) values (?, ?, 0)", bizId, corpId);
        // User 7 becomes the logged-in user; startApproval later checks that create_by is 7.
        login(7L, bizId);
    }

    /**
     * Returns the service's boolean: true when the secret is stored, false when the same secret is
     * set again, as the assertions below show.
     */
    private boolean setSecret(String secret) {
        SetCorpSecretReq req = new SetCorpSecretReq();
        req.setSecret(secret);
        return settingApproveService.set(req);
    }

    /**
     * setTemplate reads the template from WeChat Work, so a working secret is stored first; the
     * returned id is the one WeChat Work assigned.
     */
    private String configuredTemplate() throws Exception {
        setSecret(newAppSecret());
        String templateId = wework("POST", "/standin/oa/template?corpid=" + corpId, TEMPLATE).get("template_id").asText();
        TemplateDetailReq req = new TemplateDetailReq();
        req.setTemplateId(templateId);
        req.setTemplateType(1);
        flowTemplateDetailService.setTemplate(req);
        return templateId;
    }

    @Test
    void approvalAppSettings() throws Exception {
        // A secret WeChat Work rejects throws WeworkException and leaves no corp_approve_token
        // row.
        assertThrows(WeworkException.class, () -> setSecret("not-the-secret"));
        assertEquals(0, jdbc.queryForObject("select count(*) from corp_approve_token", Integer.class));

        // Before any secret is saved, detail() already returns the callback URL built from num B8,
        // plus a token and AES key of 32 and 43 characters.
        GetCorpTokenCfg cfg = settingApproveService.detail();
        assertEquals("http://127.0.0.1:8080/callback/B8/flowStatus.json", cfg.getCallbackUrl());
        assertEquals(32, cfg.getToken().length());
        assertEquals(43, cfg.getAeskey().length());
        String secret = newAppSecret();
        assertTrue(setSecret(secret));
        // Setting the same secret again returns false, and the token from the first detail()
        // survives the save.
        assertFalse(setSecret(secret));
        assertEquals(secret, settingApproveService.detail().getSecret());
        assertEquals(cfg.getToken(), settingApproveService.detail().getToken());

        // rndToken and rndAESKey replace the values in the single corp_approve_token row;
        // queryForObject would fail on more than one row.
        String token = settingApproveService.rndToken();
        String aesKey = settingApproveService.rndAESKey();
        assertNotEquals(cfg.getToken(), token);
        assertEquals(token, jdbc.queryForObject("select token from corp_approve_token", String.class));
        assertEquals(aesKey, jdbc.queryForObject("select aes_key from corp_approve_token", String.class));
    }

    @Test
    void templateFetchedAndStored() throws Exception {
        String templateId = configuredTemplate();
        TemplateConfigRespDto stored = flowTemplateDetailService.getTemplate(bizId, templateId);
        assertTrue(stored.getTemplateInfo().contains("Money-1"));
        assertEquals(corpId, stored.getCorpId());

        // Registering the same id again, without a type, returns the existing row instead of
        // adding a second one.
        TemplateDetailReq again = new TemplateDetailReq();
        again.setTemplateId(templateId);
        assertEquals(stored.getId(), flowTemplateDetailService.setTemplate(again).getId());
        assertEquals(1, jdbc.queryForObject("select count(*) from flow_template_detail", Integer.class));

        // An id WeChat Work does not know makes setTemplate throw BusinessException.
        TemplateDetailReq unknown = new TemplateDetailReq();
        unknown.setTemplateId("no-such-template");
        assertThrows(BusinessException.class, () -> flowTemplateDetailService.setTemplate(unknown));
    }

    @Test
    void startApproval() throws Exception {
        String templateId = configuredTemplate();
        StartApprovalReqWrapper req = new StartApprovalReqWrapper();
        req.setBizId(bizId);
        req.setTemplateId(templateId);
        req.setCreatorUserId("zhangsan");
        req.setNodeApprover(List.of("lisi"));
        // Only the optional 金额 control is filled and required Text-1 is left empty, so
        // startApproval throws IllegalArgumentException and files nothing, as the single apply
        // event below confirms.
        req.setContents(List.of(content("金额", "12.50")));
        assertThrows(IllegalArgumentException.class, () -> approveService.startApproval(req));

        // Contents address controls by title: 事由 resolves to Text-1, as the filed event's first
        // content id shows.
        req.setContents(List.of(content("事由", "退款")));
        String spNo = approveService.startApproval(req);
        // The instance row records the logged-in user 7 as its creator.
        assertEquals(7L, jdbc.queryForObject("select create_by from flow_inst_detail where sp_no = ?", Long.class, spNo));
        // Read back from WeChat Work's side: exactly one apply event, the one from the second
        // request.
        JsonNode filed = wework("GET", "/standin/oa/applyevents?corpid=" + corpId, null).get("applyevents");
        assertEquals(1, filed.size());
        assertEquals("Text-1", filed.get(0).at("/apply_data/contents/0/id").asText());

        // ScrmApproveService takes its own request and value types but writes to the same
        // flow_inst_detail table, with a different sp number.
        ScrmApprovalReq other = new ScrmApprovalReq();
        other.setBizId(bizId);
        other.setTemplateId(templateId);
        other.setCreatorUserId("zhangsan");
        other.setNodeApprover(List.of("lisi", "wangwu"));
        ProcessContent reason = new ProcessContent();
        reason.setName("事由");
        reason.setValue(new com.kuaike.scrm.common.service.dto.oa.Value());
        reason.getValue().setText("合同");
        other.setContents(List.of(reason));
        assertNotEquals(spNo, scrmApproveService.startApproval(other));
        assertEquals(2, jdbc.queryForObject("select count(*) from flow_inst_detail", Integer.class));

        // The inserted row has no expiry or secret, and getApprovalToken returns its stored token
        // unchanged.
        jdbc.update("insert into corp_agent_token(corp_id, agent_id, access_token) values (?, '1000002', 'tok')", corpId);
        ScrmApprovalTokenReq tokenReq = new ScrmApprovalTokenReq();
        tokenReq.setCorpId(corpId);
        assertEquals("tok", scrmApproveService.getApprovalToken(tokenReq).getAccessToken());
    }

    /**
     * Builds an SDK content entry that addresses a control by title and holds a text value.
     */
    private static Content content(String name, String text) {
        Content content = new Content();
        content.setName(name);
        content.setValue(new Value());
        content.getValue().setText(text);
        return content;
    }
}
