/*
 * Provides the shared setup for the push-rule tests. Before each test it empties every table they
 * count, seeds staff user "pusher" in business 61 and logs them in. It then creates an account
 * under a fresh app id, gives it business 61, a corp id and a "gh_" user name, and makes the staff
 * user its role-1 operator. Helpers seed subscribed fans, build rules with an immediate and
 * optional delayed text, and read back the texts sent to one fan.
 */
package cn.mirevo.scrm.weixin.recommend;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.autoreply.dto.AutoReplyMsgDto;
import cn.mirevo.scrm.weixin.enums.biz.recommend.BehaviorType;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.recommend.dto.RecommendContentDto;
import cn.mirevo.scrm.weixin.recommend.dto.req.RecommendAddOrModReq;
import cn.mirevo.scrm.weixin.recommend.service.RecommendService;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.permission.entity.User;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;

/** An account whose staff manage push rules, and fans who follow it. */
abstract class RecommendTestSupport extends StandInTest {

    @Autowired
    protected RecommendService recommendService;

    @Autowired
    private OperatorService operatorService;

    protected String appId;

    protected OfficialAccount account;

    @BeforeEach
    void seedAccount() throws Exception {
        // Tests assert exact row counts in tables such as activity and activity_back, so these
        // tables start empty.
        for (String table : new String[] {"official_wise_recommend", "official_wise_recommend_record", "activity", "activity_back",
                "activity_graph", "behavior_match", "behavior_record", "graph_behavior", "op_record", "official_channel_qrcode",
                "official_channel_qrcode_stat", "system_setting"}) {
            jdbc.update("delete from " + table);
        }
        User staff = seedUser(61L, "pusher");
        login(staff);
        // nanoTime gives each test its own app id, so accounts from earlier tests never match.
        appId = "wxpush" + System.nanoTime();
        // After this call an official_account row exists for the app id, which the update below
        // relies on.
        officialAccessToken(appId);
        // The "gh_" user name is what click events use as their recipient, linking events to this
        // account.
        jdbc.update("update official_account set biz_id = 61, corp_id = 'corp61', user_name = ? where app_id = ?", "gh_" + appId, appId);
        operatorService.modify(appId, 1, List.of(staff.getId()), staff.getId());
        account = officialAccountMapper.getByAppId(appId);
    }

    protected String seedFan(String nickname) {
        // The fan is subscribed and not blacklisted; unique_id is md5 of app id and openId joined
        // without a separator.
        String openId = "fan" + System.nanoTime();
        jdbc.update("insert into official_account_fans (unique_id, biz_id, app_id, open_id, nickname, subscribe, is_in_blacklist)"
                + " values (md5(?), 61, ?, ?, ?, 1, 0)", appId + openId, appId, openId, nickname);
        return openId;
    }

    /** A lasting, repeatable rule on any trigger of the kind: a text now and, if delay > 0, one after delay minutes. */
    protected RecommendAddOrModReq rule(String theme, BehaviorType type, String condition, String now, String later, long delay) {
        RecommendAddOrModReq req = new RecommendAddOrModReq();
        req.setAppId(appId);
        req.setTheme(theme);
        req.setBehaviorType(type.getValue());
        // A null condition means the rule fires on any trigger of its type.
        req.setUnlimitedTrigger(condition == null ? 1 : 0);
        req.setCondition(condition);
        req.setIsPermanent(1);
        req.setRepeatable(1);
        req.setStatus(1);
        // Send way 1 with delay 0 is the immediate text; send way 0 carries the delay in minutes.
        req.setContentList(delay > 0 ? List.of(content(1, 0L, now), content(0, delay, later)) : List.of(content(1, 0L, now)));
        return req;
    }

    private static RecommendContentDto content(int sendWay, Long delay, String text) {
        AutoReplyMsgDto msg = new AutoReplyMsgDto();
        msg.setType(1);
        msg.setContent(text);
        RecommendContentDto dto = new RecommendContentDto();
        dto.setSendWay(sendWay);
        dto.setDelayTime(delay);
        dto.setMsg(List.of(msg));
        return dto;
    }

    /**
     * Reads the custom messages recorded for this app and keeps, in order, the text content of
     * those sent to the given openId.
     */
    protected List<String> textsSentTo(String openId) throws Exception {
        List<String> texts = new java.util.ArrayList<>();
        get("/standin/messages?appid=" + appId).get("custom").forEach(m -> {
            if (openId.equals(m.path("touser").asText())) {
                texts.add(m.path("text").path("content").asText());
            }
        });
        return texts;
    }
}
