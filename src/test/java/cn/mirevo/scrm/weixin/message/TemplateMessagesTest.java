/*
 * Runs the template services of one freshly seeded account through three scenarios: setting
 * industries and keeping the template library, sending template messages and applying delivery
 * events, and pulling templates to send business notices to fans found by union id. seed clears
 * rows that earlier runs left under the wxb3t app-id prefix. It then creates a new account with
 * its access token and business id, logs in a user and makes that user the account's manager.
 * Templates are added by short id and keyword names. Results are read back through the services,
 * the message mapper, plain SQL and the /standin/sent endpoint.
 */
package cn.mirevo.scrm.weixin.message;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.message.service.TemplateMsgService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.officialAccount.service.TemplateService;
import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.api.WxTemplateMsgAPI;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.TemplateSendJobFinishEvent;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.entity.template.SetIndustry;
import cn.mirevo.scrm.weixin.sdk.entity.template.TemplateParam;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.template.req.AppIdReq;
import cn.mirevo.scrm.weixin.template.req.SendTemplateMsgReq;
import cn.mirevo.scrm.weixin.template.req.TemplateIdReq;
import cn.mirevo.scrm.weixin.template.req.TemplateReq;
import cn.mirevo.scrm.weixin.template.resp.PrivateTemplateResp;

import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.common.service.ScrmOfficialMsgService;
import com.kuaike.scrm.common.service.dto.req.SendOfficialMsgReq;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTemplateMsg;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountTemplateMsgMapper;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;
import com.kuaike.scrm.dal.permission.entity.User;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Template library, template messages and business notices of one account (job 10). */
class TemplateMessagesTest extends StandInTest {

    /**
     * BIZ ties the account, its pulled templates, the notice request and the inserted fan rows to
     * one business.
     */
    private static final long BIZ = 3210L;
    /**
     * The two short ids that checkAndSetTemplate is expected to add to the account's library.
     */
    private static final String FRIEND_ADD = "OPENTM405761503", TASK_FINISH = "OPENTM411436762";

    @Autowired
    private TemplateService templateService;
    @Autowired
    private TemplateMsgService templateMsgService;
    @Autowired
    private ScrmOfficialMsgService scrmOfficialMsgService;
    @Autowired
    private OperatorService operatorService;
    @Autowired
    private WxTemplateMsgAPI api;
    @Autowired
    private WxOAuth2API oauth;
    @Autowired
    private OfficialAccountTemplateMsgMapper templateMsgMapper;
    @Autowired
    private OfficialAccountFansMapper fansMapper;

    /** A new account each run: the stand-in keeps an account's templates for its life. */
    private String app;
    /**
     * The access token of app, used for the direct setIndustry and getIndustry calls that bypass
     * the services.
     */
    private String token;

    @BeforeEach
    void seed() throws Exception {
        // The rows are matched by the prefix every run's app id shares, so rows left by earlier
        // runs are removed as well.
        for (String table : new String[] {"official_account_template_info", "official_account_template_info_extend",
                "official_account_template_msg", "official_account_msg_template", "official_account_fans"}) {
            jdbc.update("delete from " + table + " where app_id like 'wxb3t%'");
        }
        app = "wxb3t" + System.currentTimeMillis();
        token = officialAccessToken(app);
        jdbc.update("update official_account set biz_id = ? where app_id = ?", BIZ, app);
        User manager = seedUser(BIZ, "wxb3-templates");
        login(manager);
        // The logged-in manager becomes the account's MANAGER operator, with its own id as the
        // acting operator.
        operatorService.modify(app, UserIdentity.MANAGER.getValue(), List.of(manager.getId()), manager.getId());
    }

    @Test
    void checkAndSetTemplatesThenKeepTheLibrary() throws Exception {
        // With no industry set yet, checkAndSetTemplate fails, so the setIndustry call below is
        // what lets the later calls succeed.
        assertThatThrownBy(() -> templateMsgService.checkAndSetTemplate(app, "16"))
                .isInstanceOf(BusinessException.class).hasMessage("请确认微信后台已经开通模板消息且已授权给平台");
        api.setIndustry(token, new SetIndustry("1", "2"));

        // With a null industry id, the call keeps the industries set above and fills the library
        // with the two templates checked below.
        templateMsgService.checkAndSetTemplate(app, null);

        assertThat(api.getIndustry(token).getSecondaryIndustry().getSecondClass()).isEqualTo("培训");
        // an industry asked for by id, which neither slot holds, takes the slot the account can spare
        templateMsgService.checkAndSetTemplate(app, "17");
        assertThat(api.getIndustry(token).getSecondaryIndustry().getSecondClass()).isEqualTo("院校");
        // getTemplateIds resolves several short ids in one call, and each entry must equal what
        // getTemplateId returns for the same short id.
        Map<String, String> ids = templateService.getTemplateIds(app, List.of(FRIEND_ADD, TASK_FINISH));
        assertThat(ids).containsOnlyKeys(FRIEND_ADD, TASK_FINISH).containsEntry(FRIEND_ADD, templateService.getTemplateId(app, FRIEND_ADD));
        // The library holds exactly those two templates and nothing else.
        assertThat(templates()).extracting(PrivateTemplateResp::getTemplateId).containsExactlyInAnyOrderElementsOf(ids.values());

        // add returns the account's template id for the new short id and its keyword names.
        String course = templateService.add(templateIdReq("OPENTM000000001", "课程名称", "上课时间"));
        // sync runs after the add, so the cachedList read below includes the new template.
        templateService.sync(app);
        TemplateReq cached = new TemplateReq();
        cached.setAppId(app);
        // Only the course template is expected to match this title filter; cachedList also writes
        // the total into the request's page.
        cached.setTitle("000000001");
        cached.setPageDto(PageDto.getDefPageDto());
        assertThat(templateService.cachedList(cached)).extracting(PrivateTemplateResp::getTemplateId).containsExactly(course);
        assertThat(cached.getPageDto().getCount()).isEqualTo(1);

        templateService.delete(templateIdReq(course));
        // Deleting the course template leaves the library with only the two templates from
        // checkAndSetTemplate.
        assertThat(templates()).extracting(PrivateTemplateResp::getTemplateId).doesNotContain(course).hasSize(2);

        // A single space counts as a blank template id.
        assertThatThrownBy(() -> templateService.add(templateIdReq(" "))).hasMessage("模板id为空");
    }

    @Test
    void sendRecordsEveryAttemptAndTakesOnlyNewerDeliveryEvents() throws Exception {
        // The OAuth flow makes frank a follower, so the send to him succeeds, while the unknown
        // open id used later is refused.
        String follower = follow("wxb3-frank").getOpenId();
        api.setIndustry(token, new SetIndustry("16", "17"));
        SendTemplateMsgReq msg = new SendTemplateMsgReq();
        msg.setAppId(app);
        msg.setBizId(BIZ);
        msg.setToUserName(follower);
        msg.setTemplateId(templateService.add(templateIdReq("OPENTM000000002", "课程名称")));
        // keyword1 fills the template's only keyword, so the sent content reads 课程名称：数学, with the
        // keyword name and value joined by a full-width colon.
        msg.setData(Map.of("keyword1", new TemplateParam("数学", null)));

        String msgId = templateMsgService.send(msg);

        assertThat(msgId).isNotBlank();
        assertThat(get("/standin/sent?appid=" + app).get(0).get("content").asText()).contains("课程名称：数学");
        msg.setToUserName("o-wxb3-stranger");
        // Sending to a non-follower returns null instead of throwing, and the attempt is still
        // recorded.
        assertThat(templateMsgService.send(msg)).isNull();
        msg.setTemplateId("wxb3-no-such-template");
        // An unknown template id surfaces the platform's error code as a WeixinException rather
        // than a null result.
        assertThatThrownBy(() -> templateMsgService.send(msg))
                .isInstanceOfSatisfying(WeixinException.class, e -> assertThat(e.getErrorCode()).isEqualTo(40037));
        // Every attempt leaves a row: the success with its msg id, and the two failures with an
        // empty msg id.
        assertThat(sentRows()).extracting(OfficialAccountTemplateMsg::getMsgId).containsExactly(msgId, "", "");
        // The non-follower's row keeps the platform's refusal text as its fail reason.
        assertThat(sentRows().get(1).getFailReason()).contains("require subscribe");

        // Events are applied by createTime. The event at 1_700_000_100 sets success, the older
        // 1_700_000_000 event that arrives next is ignored, and the newer 1_700_000_200 event
        // replaces the status.
        jobFinished(msgId, 1_700_000_100L, "success");
        jobFinished(msgId, 1_700_000_000L, "failed:user block");
        assertThat(sentRows().get(0).getJobStatus()).isEqualTo("success");
        jobFinished(msgId, 1_700_000_200L, "failed: system failed");
        assertThat(sentRows().get(0).getJobStatus()).isEqualTo("failed: system failed");

        // Empty data fails before any row is written, so the count stays at three.
        msg.setData(Map.of());
        assertThatThrownBy(() -> templateMsgService.send(msg)).isInstanceOf(IllegalArgumentException.class).hasMessage("模板参数为空");
        assertThat(sentRows()).hasSize(3);
    }

    @Test
    void pulledTemplatesCarryBusinessNotices() throws Exception {
        // grace follows through OAuth, which yields the open id and union id her fan row is
        // inserted with below.
        SnsAccessToken grace = follow("wxb3-grace");
        api.setIndustry(token, new SetIndustry("16", "17"));
        String course = templateService.add(templateIdReq("OPENTM000000003", "课程名称", "上课时间"));
        String other = templateService.add(templateIdReq("OPENTM000000004", "任务名称"));
        // pullOfficialMsgTemplate copies the account's current templates into
        // official_account_msg_template under the business.
        templateMsgService.pullOfficialMsgTemplate();
        assertThat(pulledTemplateIds()).containsExactlyInAnyOrder(course, other);
        templateService.delete(templateIdReq(other));
        // The second pull drops the deleted template, so the table mirrors the library rather than
        // accumulating templates.
        templateMsgService.pullOfficialMsgTemplate();
        assertThat(pulledTemplateIds()).containsExactly(course);

        // the admin's template for the notice type, its labels as the notice fills them
        jdbc.update("update official_account_msg_template set title = '开课提醒', content = ? where app_id = ?",
                "课程名称:{{keyword1.DATA}}\n上课时间:{{keyword2.DATA}}", app);
        fan(grace.getOpenId(), grace.getUnionId());
        // A fan row whose open id never followed, so the notice to it fails and is recorded.
        fan("o-wxb3-gone", "wxb3-union-gone");
        SendOfficialMsgReq notice = new SendOfficialMsgReq();
        notice.setBizId(BIZ);
        // Type 5 is a type the service accepts, while 99 is refused below.
        notice.setMsgType(5);
        // The notice addresses fans by union id; each union id is resolved to its fan row's open
        // id, as the fail reason naming o-wxb3-gone shows.
        notice.setUnionIds(List.of(grace.getUnionId(), "wxb3-union-gone"));
        notice.setCourseName("数学");
        notice.setClassSchedule("周一 9:00");
        notice.setPagePath("http://127.0.0.1/course");

        scrmOfficialMsgService.sendOfficialTemplateMsg(notice);

        // courseName and classSchedule fill keyword1 and keyword2 of the admin's template, each
        // after its label.
        assertThat(get("/standin/sent?appid=" + app).get(0).get("content").asText()).contains("课程名称：数学", "上课时间：周一 9:00");
        // One row is written per union id, each carrying pagePath as the template URL; grace's row
        // has no fail reason.
        assertThat(sentRows()).hasSize(2).allSatisfy(r -> assertThat(r.getTemplateUrl()).isEqualTo("http://127.0.0.1/course"))
                .extracting(OfficialAccountTemplateMsg::getFailReason).containsExactlyInAnyOrder(null, "require subscribe: o-wxb3-gone");
        notice.setMsgType(99);
        assertThatThrownBy(() -> scrmOfficialMsgService.sendOfficialTemplateMsg(notice)).hasMessage("消息类型不正确");
    }

    private SnsAccessToken follow(String fan) throws Exception {
        // The result of authorize is passed to accessToken as the code, and the returned token
        // carries the fan's open id and union id.
        return oauth.accessToken(app, "secret", authorize(oauth.getOauthPageUrl(app, "http://127.0.0.1/cb", "snsapi_userinfo", ""), fan));
    }

    private void fan(String openId, String unionId) {
        OfficialAccountFans fans = new OfficialAccountFans();
        // The unique id is the MD5 of app, an underscore and the open id.
        fans.setUniqueId(MD5Utils.MD5(app + "_" + openId));
        fans.setBizId(BIZ);
        fans.setAppId(app);
        fans.setOpenId(openId);
        fans.setUnionId(unionId);
        fans.setSubscribe(1);
        fansMapper.insertSelective(fans);
    }

    private TemplateIdReq templateIdReq(String shortId, String... keywords) {
        TemplateIdReq req = new TemplateIdReq();
        req.setAppId(app);
        req.setTemplateId(shortId);
        req.setKeywordNameList(List.of(keywords));
        return req;
    }

    private List<PrivateTemplateResp> templates() {
        AppIdReq req = new AppIdReq();
        req.setAppId(app);
        return templateService.list(req);
    }

    private List<String> pulledTemplateIds() {
        return jdbc.queryForList("select template_id from official_account_msg_template where app_id = ? and biz_id = ?",
                String.class, app, BIZ);
    }

    private List<OfficialAccountTemplateMsg> sentRows() {
        // Each id is read back through the mapper, so assertions see the mapped entity, in id
        // order, which is the order of the attempts.
        return jdbc.query("select * from official_account_template_msg where app_id = ? order by id",
                (rs, i) -> templateMsgMapper.selectByPrimaryKey(rs.getLong("id")), app);
    }

    /**
     * Builds a job-finish event with createTime in seconds and passes it straight to
     * onTemplateSendJobFinish.
     */
    private void jobFinished(String msgId, long seconds, String status) {
        TemplateSendJobFinishEvent event = new TemplateSendJobFinishEvent();
        event.setMsgId(msgId);
        event.setCreateTime(seconds);
        event.setStatus(status);
        templateMsgService.onTemplateSendJobFinish(event);
    }
}
