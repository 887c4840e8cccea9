/*
 * Tests the official-account fission campaigns, in which a fan gets two friends to follow through
 * the fan's poster code and wins a physical prize. Before each test, seedAccount empties the
 * campaign tables and prepares an account with industries, a name and an uploaded cover image.
 * seedFan, campaign and list build the fans, the campaign and the listing. The tests cover
 * managing campaigns; a fan's task, poster, helper follows, notices and prize address; statistics
 * and the shipping number; and the auto-reply paths for follows and the code word.
 */
package cn.mirevo.scrm.weixin.activity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.activity.dto.ActiTemplateMsgDto;
import cn.mirevo.scrm.weixin.activity.dto.ActivityDto;
import cn.mirevo.scrm.weixin.activity.dto.OverlayDto;
import cn.mirevo.scrm.weixin.activity.dto.req.ActivityListReq;
import cn.mirevo.scrm.weixin.activity.dto.req.ActivityStatisticReq;
import cn.mirevo.scrm.weixin.activity.dto.req.FansExtendReq;
import cn.mirevo.scrm.weixin.activity.dto.resp.ActivityListResp;
import cn.mirevo.scrm.weixin.activity.dto.resp.OfficialActiTaskResp;
import cn.mirevo.scrm.weixin.activity.service.ActivityHelper;
import cn.mirevo.scrm.weixin.activity.service.ActivityStatiscService;
import cn.mirevo.scrm.weixin.activity.service.OfficialActivityService;
import cn.mirevo.scrm.weixin.autoreply.service.ActivityAutoReplyService;
import cn.mirevo.scrm.weixin.enums.activity.ActivityStatus;
import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.api.WxTemplateMsgAPI;
import cn.mirevo.scrm.weixin.sdk.entity.template.SetIndustry;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.utils.AliyunOssUtils;
import com.kuaike.scrm.dal.official.fission.dto.OfficialActiTaskDto;
import com.kuaike.scrm.dal.permission.entity.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class FissionTest extends StandInTest {

    /**
     * One hour in milliseconds. Campaigns that begin an hour ago and last 48 hours are running
     * during every test.
     */
    private static final long HOUR = 3600_000L;

    @Autowired
    private OfficialActivityService activityService;

    @Autowired
    private ActivityHelper activityHelper;

    @Autowired
    private ActivityStatiscService statiscService;

    @Autowired
    private ActivityAutoReplyService autoReplyService;

    @Autowired
    private WxTemplateMsgAPI wxTemplateMsgApi;

    @Autowired
    private WxOAuth2API oauth;

    /**
     * appId changes per test through nanoTime, so nothing from an earlier test is reused.
     */
    private String appId;

    private User staff;

    private String image;

    @BeforeEach
    void seedAccount() throws Exception {
        // Emptying these tables before each test means list() and the counts see only this test's
        // rows.
        for (String table : new String[] {"official_acti", "official_acti_task", "official_acti_result", "official_fans_extend",
                "official_account_fans", "official_account_message", "official_account_template_info"}) {
            jdbc.update("delete from " + table);
        }
        appId = "wxacti" + System.nanoTime();
        staff = seedUser(7L, "marketer");
        login(staff);
        // the account's admin has chosen its industries in WeChat, as template messages need
        wxTemplateMsgApi.setIndustry(officialAccessToken(appId), new SetIndustry("1", "16"));
        // The name 'Shop' here is what detail().getApp().getName() later reports.
        jdbc.update("update official_account set biz_id = 7, corp_id = 'corp7', nick_name = 'Shop', user_name = ? where app_id = ?",
                "gh_" + appId, appId);
        File png = File.createTempFile("cover", ".png");
        // A 300×400 cover. The poster keeps its width, which is why the poster test expects 300.
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        image = AliyunOssUtils.uploadFile("corp7", png, "cover.png");
        png.delete();
    }

    /** A fan who followed the account (opening one of its pages) and whose profile the program keeps. */
    private String seedFan(String name) throws Exception {
        // Gets the fan's openid by exchanging the code that authorize returns for this fan on the
        // account's OAuth page.
        String openId = oauth.accessToken(appId, "secret",
                authorize(oauth.getOauthPageUrl(appId, "http://127.0.0.1/cb", "snsapi_base", ""), name)).getOpenId();
        // Stores the fan as subscribed and not blacklisted, with unique_id md5(appId + openId) and
        // nickname "nick-" + name, which statistics() later checks.
        jdbc.update("insert into official_account_fans (unique_id, biz_id, app_id, open_id, nickname, head_img_url, subscribe,"
                + " is_in_blacklist) values (md5(?), 7, ?, ?, ?, ?, 1, 0)", appId + openId, appId, openId, "nick-" + name, image);
        return openId;
    }

    /** A two-helper campaign with a physical prize, its poster carrying the fan's code and avatar. */
    private ActivityDto campaign(String name, Date begin) {
        ActivityDto dto = new ActivityDto();
        dto.setAppId(appId);
        dto.setTemplate("001");
        dto.setName(name);
        dto.setBeginTime(begin);
        // The campaign runs for 48 hours from begin.
        dto.setEndTime(new Date(begin.getTime() + 48 * HOUR));
        dto.setTagIds(Lists.newArrayList("t1"));
        dto.setCover(image);
        dto.setAutoResp("邀请两位好友扫码即可领取台灯");
        dto.setMaxGoal(2);
        // The QR code is drawn at (10,300) at 80×80 and the avatar at (10,10) at 40×40, both
        // inside the 300×400 cover.
        OverlayDto qr = new OverlayDto();
        qr.setType("qrcode");
        qr.setX(10);
        qr.setY(300);
        qr.setW(80);
        qr.setH(80);
        OverlayDto avatar = new OverlayDto();
        avatar.setType("fans_avatar");
        avatar.setX(10);
        avatar.setY(10);
        avatar.setW(40);
        avatar.setH(40);
        dto.setOverlay(Lists.newArrayList(qr, avatar));
        // A single phase whose goal of 2 matches maxGoal. Its processKey "查快递" is the code word
        // that onRecvMsg answers and that getCurrentTask looks up.
        ActiTemplateMsgDto phase = new ActiTemplateMsgDto();
        phase.setType(1);
        phase.setGoal(2);
        phase.setNoticeStr2("台灯");
        phase.setNoticeStr3("感谢支持");
        phase.setProcessKey("查快递");
        phase.setIsLimitedReward(0);
        dto.setMsgDtoList(Lists.newArrayList(phase));
        return dto;
    }

    private List<ActivityListResp> list() {
        ActivityListReq req = new ActivityListReq();
        req.setAppId(appId);
        return activityService.list(req, staff.getId());
    }

    @Test
    void managesCampaigns() {
        ActivityDto draft = campaign("春季裂变", new Date(System.currentTimeMillis() - HOUR));
        // A draft is saved even without tags, and detail reports isDraft 1.
        draft.setTagIds(null);
        long draftId = activityService.draft(draft, staff.getId());
        assertThat(activityService.detail(draftId, staff.getId()).getIsDraft()).isEqualTo(1);

        // The campaign began an hour ago, so it is listed as EFFECT and before the draft. A third
        // campaign starting now overlaps it and is refused as a time conflict.
        Long id = activityService.add(campaign("夏季裂变", new Date(System.currentTimeMillis() - HOUR)), staff.getId());
        ActivityDto detail = activityService.detail(id, staff.getId());
        // The generated code starts with "GZLB-2".
        assertThat(detail.getCode()).startsWith("GZLB-2");
        assertThat(detail.getApp().getName()).isEqualTo("Shop");
        assertThat(detail.getIsDraft()).isEqualTo(0);
        assertThat(list()).extracting(ActivityListResp::getId).containsExactly(id, draftId);
        assertThat(list().get(0).getStatus()).isEqualTo(ActivityStatus.EFFECT.getStatus());

        // a second campaign of the same account in the same days is refused
        assertThatThrownBy(() -> activityService.add(campaign("重叠", new Date()), staff.getId()))
                .isInstanceOf(BusinessException.class).hasMessageContaining("时间冲突");

        // forbidden shows as "已禁用", and enable brings the status back to EFFECT.
        activityService.forbidden(id, staff.getId());
        assertThat(list().get(0).getStatusStr()).isEqualTo("已禁用");
        activityService.enable(id, staff.getId());
        assertThat(list().get(0).getStatus()).isEqualTo(ActivityStatus.EFFECT.getStatus());

        ActivityDto mod = campaign("夏季裂变二期", new Date(System.currentTimeMillis() - HOUR));
        mod.setId(id);
        // Changing the name is refused; keeping the name lets the new auto-reply through.
        assertThatThrownBy(() -> activityService.mod(mod, staff.getId())).hasMessageContaining("不支持修改活动名称");
        mod.setName("夏季裂变");
        mod.setAutoResp("新的回复");
        activityService.mod(mod, staff.getId());
        assertThat(list().get(0).getAutoResp()).isEqualTo("新的回复");

        activityService.del(draftId, staff.getId());
        assertThat(list()).extracting(ActivityListResp::getId).containsExactly(id);
    }

    @Test
    void postersHelpersNoticesAndPrizeAddress() throws Exception {
        Long id = activityService.add(campaign("裂变", new Date(System.currentTimeMillis() - HOUR)), staff.getId());
        String owner = seedFan("owner");
        String helper1 = seedFan("helper1");
        String helper2 = seedFan("helper2");

        // Creates the owner's task with phase_goals "2" and a poster at billboard_url. Two custom
        // messages are sent: the autoResp text, then the poster as an image.
        activityHelper.receiveTask(id, appId, owner, 0);

        Map<String, Object> task = jdbc.queryForMap("select * from official_acti_task where acti_id = ? and open_id = ?", id, owner);
        assertThat(task.get("phase_goals")).isEqualTo("2");
        BufferedImage poster = ImageIO.read(new java.net.URL((String) task.get("billboard_url")));
        assertThat(poster.getWidth()).isEqualTo(300);
        JsonNode custom = get("/standin/messages?appid=" + appId).get("custom");
        assertThat(custom).hasSize(2);
        assertThat(custom.get(0).at("/text/content").asText()).isEqualTo("邀请两位好友扫码即可领取台灯");
        assertThat(custom.get(1).at("/image/media_id").asText()).isNotBlank();
        // asked again the fan gets the stored poster, and a new one once its 30-day QR code has run out
        String posterOf = "select billboard_url from official_acti_task where id = ?";
        activityHelper.receiveTask(id, appId, owner, 0);
        assertThat(jdbc.queryForObject(posterOf, String.class, task.get("id"))).isEqualTo(task.get("billboard_url"));
        // Moves update_time back 31 days, past the 30-day life of the QR code, so the next call
        // builds a new poster.
        jdbc.update("update official_acti_task set update_time = now() - interval 31 day where id = ?", task.get("id"));
        activityHelper.receiveTask(id, appId, owner, 0);
        assertThat(jdbc.queryForObject(posterOf, String.class, task.get("id"))).isNotEqualTo(task.get("billboard_url"));

        // attention returns true only for a new helper: the owner scanning its own code gives
        // false, and a repeat helper gives false.
        assertThat(activityHelper.attention(id, appId, owner, owner, new Date())).isFalse();
        assertThat(activityHelper.attention(id, appId, owner, helper1, new Date())).isTrue();
        assertThat(activityHelper.attention(id, appId, owner, helper1, new Date())).isFalse();
        // a fan without a nickname still gets the notices
        jdbc.update("update official_account_fans set nickname = null where open_id = ?", helper1);
        // helper2 still counts, and still gets its notice, with a null nickname.
        assertThat(activityHelper.attention(id, appId, owner, helper2, new Date())).isTrue();

        // progress twice, the prize notice to the owner, then one notice to each helper
        JsonNode sent = get("/standin/sent?appid=" + appId);
        // The third message, index 2, is the prize notice. Its url is the address page, and
        // keyword3 says two friends have scanned.
        assertThat(sent).extracting(m -> m.get("touser").asText())
                .containsExactly(owner, owner, owner, helper1, helper2);
        String addressPage = sent.get(2).get("url").asText();
        assertThat(sent.get(2).at("/data/keyword3/value").asText()).isEqualTo("已获得2位好友扫码支持");

        // the owner opens the address page from the prize notice and gives an address
        FansExtendReq req = new FansExtendReq();
        // The code comes from the fan authorizing on the address page, and fansExtend resolves it
        // to the owner's openid.
        req.setActiId(id);
        req.setAppId(appId);
        req.setCode(authorize(addressPage, "owner"));
        String openId = activityService.fansExtend(req).getOpenId();
        assertThat(openId).isEqualTo(owner);
        req.setOpenId(openId);
        req.setName("张三");
        req.setMobile("13800000000");
        req.setAddress("人民路1号");
        activityService.addFansExtand(req);
        // Reads the address back with a fresh code, and the task's status then reads 3.
        assertThat(activityService.fansExtend(withCode(req, authorize(addressPage, "owner"))).getAddress()).isEqualTo("人民路1号");
        assertThat(jdbc.queryForObject("select status from official_acti_task where acti_id = ?", Integer.class, id)).isEqualTo(3);
    }

    @Test
    void statistics() throws Exception {
        Long id = activityService.add(campaign("裂变", new Date(System.currentTimeMillis() - HOUR)), staff.getId());
        String owner = seedFan("owner");
        activityHelper.receiveTask(id, appId, owner, 0);
        activityHelper.attention(id, appId, owner, seedFan("helper1"), new Date());
        OfficialActiTaskDto mail = new OfficialActiTaskDto();
        mail.setActiId(id);
        mail.setAppId(appId);
        mail.setOpenId(owner);
        mail.setOddNo("SF1001");
        // With one of two helpers the task is unfinished, so the shipping number is refused with
        // "任务未完成".
        assertThatThrownBy(() -> statiscService.physicsUpdate(mail, staff.getId())).hasMessageContaining("任务未完成");
        activityHelper.attention(id, appId, owner, seedFan("helper2"), new Date());

        ActivityStatisticReq stat = new ActivityStatisticReq();
        stat.setId(id);
        List<OfficialActiTaskResp> tasks = statiscService.fission(stat, 7L);
        assertThat(tasks).hasSize(1);
        assertThat(tasks.get(0).getNickname()).isEqualTo("nick-owner");
        assertThat(tasks.get(0).getHasPhysicsPhase()).isTrue();
        // The phase shows 2 of 2 helpers, and "有" for a reward.
        assertThat(tasks.get(0).getActiPhaseInfoList().get(0).getAmountStr()).isEqualTo("2/2");
        assertThat(tasks.get(0).getActiPhaseInfoList().get(0).getHasRewardDesc()).isEqualTo("有");
        // The listing counts 2 new followers and 1 completed task.
        assertThat(list().get(0).getRisingAmount()).isEqualTo(2);
        assertThat(list().get(0).getCompleteAmount()).isEqualTo(1);

        statiscService.physicsUpdate(mail, staff.getId());
        assertThat(statiscService.fission(stat, 7L).get(0).getOddNo()).isEqualTo("SF1001");
        // Saving the shipping number stores it and moves the task to status 4.
        assertThat(statiscService.fission(stat, 7L).get(0).getStatus()).isEqualTo(4);

        // a deleted campaign's task is no longer the fan's current one
        activityService.del(id, staff.getId());
        // After the campaign is deleted, its task is no longer found for the code word.
        assertThat(statiscService.getCurrentTask(appId, "查快递", owner)).isNull();
    }

    @Test
    void followsScansAndCodeWordAreAnswered() throws Exception {
        Long id = activityService.add(campaign("裂变", new Date(System.currentTimeMillis() - HOUR)), staff.getId());
        String owner = seedFan("owner");
        // Before the fan has a task, the code word gets no answer.
        assertThat(autoReplyService.onRecvMsg(appId, owner, "查快递")).isFalse();
        // a plain follow hands out the running campaign; follows through the owner's code count as support
        assertThat(autoReplyService.onSubscribe(appId, owner, "", System.currentTimeMillis())).isTrue();
        // The scene key "official_fission::" + id + "::" + owner ties a follow to the owner's
        // code. Each follow with the key adds one to amount, which gives 2 after two helpers.
        String key = "official_fission::" + id + "::" + owner;
        assertThat(autoReplyService.onSubscribe(appId, seedFan("helper1"), key, System.currentTimeMillis())).isTrue();
        assertThat(autoReplyService.onSubscribe(appId, seedFan("helper2"), key, System.currentTimeMillis())).isTrue();
        assertThat(jdbc.queryForObject("select amount from official_acti_task where acti_id = ? and open_id = ?",
                Integer.class, id, owner)).isEqualTo(2);

        // Only the exact code word is answered, and the reply asks the fan to fill in a delivery
        // address.
        assertThat(autoReplyService.onRecvMsg(appId, owner, "查快地")).isFalse();
        assertThat(autoReplyService.onRecvMsg(appId, owner, "查快递")).isTrue();
        JsonNode custom = get("/standin/messages?appid=" + appId).get("custom");
        assertThat(custom.get(custom.size() - 1).at("/text/content").asText()).contains("填写收件地址");
    }

    /**
     * Sets the code and returns the same request, so a fresh code can be passed inline.
     */
    private static FansExtendReq withCode(FansExtendReq req, String code) {
        req.setCode(code);
        return req;
    }
}
