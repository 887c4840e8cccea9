/*
 * Covers the template-message API of one official account. Industries are set and read back, and a
 * private template is added, listed, used for a send and deleted. Messages are also checked for
 * required fields before they are sent. The recipient is a follower obtained through the
 * snsapi_base OAuth2 flow, so the send targets an open id the account knows.
 */
package cn.mirevo.scrm.weixin.sdk;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.api.WxTemplateMsgAPI;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.MiniProgram;
import cn.mirevo.scrm.weixin.sdk.entity.template.AddTemplate;
import cn.mirevo.scrm.weixin.sdk.entity.template.IndustryInfo;
import cn.mirevo.scrm.weixin.sdk.entity.template.PrivateTemplate;
import cn.mirevo.scrm.weixin.sdk.entity.template.SetIndustry;
import cn.mirevo.scrm.weixin.sdk.entity.template.TemplateMsg;
import cn.mirevo.scrm.weixin.sdk.entity.template.TemplateParam;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class WxTemplateMsgApiTest extends StandInTest {

    private static final String APP = "wxtemplate01";

    @Autowired
    private WxTemplateMsgAPI api;

    @Autowired
    private WxOAuth2API oauth;

    @Test
    void industryTemplatesAndSending() throws Exception {
        String token = officialAccessToken(APP);
        String follower = oauth.accessToken(APP, "secret",
                authorize(oauth.getOauthPageUrl(APP, "http://127.0.0.1/cb", "snsapi_base", ""), "frank")).getOpenId();

        api.setIndustry(token, new SetIndustry("1", "16"));
        IndustryInfo industry = api.getIndustry(token);
        // The primary and secondary industries must read back with different first classes.
        assertThat(industry.getPrimaryIndustry().getFirstClass()).isNotEqualTo(industry.getSecondaryIndustry().getFirstClass());

        String templateId = api.addPrivateTemplate(token, new AddTemplate("OPENTM405761503", List.of("课程名称", "上课时间")));
        assertThat(api.getAllPrivateTemplate(token)).extracting(PrivateTemplate::getTemplateId).contains(templateId);
        // The first listed template is taken to be the one just added, since its content must
        // contain a keyword name passed to addPrivateTemplate.
        assertThat(api.getAllPrivateTemplate(token).get(0).getContent()).contains("课程名称");

        TemplateMsg msg = new TemplateMsg();
        msg.setToUserName(follower);
        msg.setTemplateId(templateId);
        msg.setData(Map.of("keyword1", new TemplateParam("数学", "#173177")));
        assertThat(api.sendTemplateMsg(token, msg).getMsgId()).isNotBlank();
        msg.setToUserName("o-not-following");
        // A recipient who never followed the account makes the send fail with WeixinException
        // carrying error code 43004.
        assertThatThrownBy(() -> api.sendTemplateMsg(token, msg))
                .isInstanceOfSatisfying(WeixinException.class, e -> assertThat(e.getErrorCode()).isEqualTo(43004));

        api.deletePrivateTemplate(token, templateId);
        assertThat(api.getAllPrivateTemplate(token)).extracting(PrivateTemplate::getTemplateId).doesNotContain(templateId);
    }

    @Test
    void incompleteMessagesAreRejectedBeforeSending() {
        TemplateMsg msg = new TemplateMsg();
        msg.setToUserName("o1");
        msg.setTemplateId("t1");
        msg.setData(Map.of("first", new TemplateParam("x", null)));
        msg.setMiniProgram(new MiniProgram());
        // The MiniProgram has no appid, which is reported even with a null-colour parameter in the
        // data. The plain "token" string shows the check runs before any token is used.
        assertThatThrownBy(() -> api.sendTemplateMsg("token", msg)).isInstanceOf(IllegalArgumentException.class)
                .hasMessage("小程序appid为空");
        // With empty data the empty-parameter message comes instead, although the appid-less
        // MiniProgram is still set, so the data check runs first.
        msg.setData(Map.of());
        assertThatThrownBy(() -> api.sendTemplateMsg("token", msg)).hasMessage("模板参数为空");
    }
}
