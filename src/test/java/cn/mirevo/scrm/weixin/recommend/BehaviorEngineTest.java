/*
 * Tests the behaviour engine that a menu click drives. The click triggers a push rule, which sends
 * its immediate text and stores an activity row whose act_content holds the rule's graph as JSON.
 * processTimeOutBehavior sends delayed parts whose time has come. backupActivity and
 * activitiesExpired then move finished or expired instances to activity_back. Rather than waiting,
 * the tests simulate elapsed time by shifting node activation times inside the stored graph and
 * setting time_out to a second in the past.
 */
package cn.mirevo.scrm.weixin.recommend;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.weixin.autoreply.service.ClickEventReplyService;
import cn.mirevo.scrm.weixin.enums.biz.recommend.BehaviorType;
import cn.mirevo.scrm.weixin.recommend.common.dto.Graph;
import cn.mirevo.scrm.weixin.recommend.service.ActivityService;
import cn.mirevo.scrm.weixin.recommend.service.BehaviorProcess;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.menu.ClickEvent;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** A menu click starts a push rule's graph; its timers send the delayed part, back it up and expire it. */
class BehaviorEngineTest extends RecommendTestSupport {

    @Autowired
    private ClickEventReplyService clickEventReplyService;

    @Autowired
    private BehaviorProcess behaviorProcess;

    @Autowired
    private ActivityService activityService;

    @Test
    void clickSendsNowAndLaterWithinTheDailyCap() throws Exception {
        // Caps business 61 at two pushes per fan per day; the immediate and delayed texts of one
        // trigger use up both.
        jdbc.update("insert into system_setting (biz_id, name, value) values (61, 'wise_recommend_num_per_day', '2')");
        recommendService.addOrMod(rule("点击推送", BehaviorType.CLICK_MENU, null, "立即", "稍后", 1));
        String fan = seedFan("Cy");
        ClickEvent click = click(fan);
        // A click without an event key is rejected before any rule is looked up.
        click.setEventKey(null);
        assertThatThrownBy(() -> clickEventReplyService.onClick(click)).isInstanceOf(IllegalArgumentException.class)
                .hasMessage("eventKey is null");

        clickEventReplyService.onClick(click(fan));
        assertThat(textsSentTo(fan)).containsExactly("立即");
        // Running the timer right away sends nothing, because the one-minute delay has not passed.
        behaviorProcess.processTimeOutBehavior();
        assertThat(textsSentTo(fan)).containsExactly("立即");

        // a minute passes
        Map<String, Object> activity = jdbc.queryForMap("select id, act_content from activity");
        Graph graph = JSONObject.parseObject((String) activity.get("act_content"), Graph.class);
        // Shifting each activated node back 61 seconds puts it past the one-minute delay. The
        // time_out set below makes the timer pick the row.
        graph.getNodes().stream().filter(n -> n.getActivationTime() != null)
                .forEach(n -> n.setActivationTime(new Date(n.getActivationTime().getTime() - 61_000)));
        jdbc.update("update activity set act_content = ?, time_out = ? where id = ?", JSONObject.toJSONString(graph),
                new Date(System.currentTimeMillis() - 1000), activity.get("id"));
        behaviorProcess.processTimeOutBehavior();
        assertThat(textsSentTo(fan)).containsExactly("立即", "稍后");
        activityService.backupActivity();
        assertThat(jdbc.queryForObject("select count(*) from activity", Integer.class)).isZero();
        assertThat(jdbc.queryForObject("select act_status from activity_back", Integer.class)).isEqualTo(2);

        // the third push of the day is refused; the new instance then expires
        clickEventReplyService.onClick(click(fan));
        assertThat(textsSentTo(fan)).hasSize(2);
        assertThat(jdbc.queryForList("select error_msg from official_wise_recommend_record where op_status = 2", String.class))
                .containsExactly("粉丝当日接收条数超过限制");
        jdbc.update("update activity set expire_time = ?", new Date(System.currentTimeMillis() - 1000));
        activityService.activitiesExpired();
        assertThat(jdbc.queryForObject("select count(*) from activity", Integer.class)).isZero();
        assertThat(jdbc.queryForList("select act_status from activity_back order by id", Integer.class)).containsExactly(2, 3);
    }

    @Test
    void oneBrokenInstanceDoesNotHoldBackTheOtherTimers() throws Exception {
        // A timer run must still reach healthy instances when one instance fails.
        recommendService.addOrMod(rule("点击推送", BehaviorType.CLICK_MENU, null, "立即", "稍后", 1));
        String broken = seedFan("Di");
        String fan = seedFan("Ed");
        clickEventReplyService.onClick(click(broken));
        clickEventReplyService.onClick(click(fan));

        // a minute passes, and the first instance has lost its place in the graph
        for (Map<String, Object> activity : jdbc.queryForList("select id, act_content, object_id from activity order by id")) {
            Graph graph = JSONObject.parseObject((String) activity.get("act_content"), Graph.class);
            graph.getNodes().stream().filter(n -> n.getActivationTime() != null)
                    .forEach(n -> n.setActivationTime(new Date(n.getActivationTime().getTime() - 61_000)));
            // object_id contains the fan's openId, which picks out the broken fan's instance.
            if (activity.get("object_id").toString().contains(broken)) {
                // A nearest node id of -1 points at no node, which breaks this instance.
                graph.setNearestNodeId(-1);
            }
            jdbc.update("update activity set act_content = ?, time_out = ? where id = ?", JSONObject.toJSONString(graph),
                    new Date(System.currentTimeMillis() - 1000), activity.get("id"));
        }
        behaviorProcess.processTimeOutBehavior();
        assertThat(textsSentTo(fan)).containsExactly("立即", "稍后");
    }

    private ClickEvent click(String fan) {
        ClickEvent event = new ClickEvent();
        // The recipient is "gh_" plus the app id, matching the user_name that RecommendTestSupport
        // writes on the account.
        event.setToUserName("gh_" + appId);
        event.setFromUserName(fan);
        event.setMsgType("event");
        event.setEvent("CLICK");
        // A non-null event key is required; this one is matched by the CLICK_MENU rule's unlimited
        // trigger.
        event.setEventKey("url::1");
        return event;
    }
}
