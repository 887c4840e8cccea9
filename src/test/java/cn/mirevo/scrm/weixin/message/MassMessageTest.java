/*
 * Tests mass messages to the account's three seeded fans: creation and deletion against a daily
 * send quota kept in Redis, listing, statistics, preview and detail through MassMessageService,
 * then dispatch and status polling through SendMassMessageService. Before each test, service hours
 * of 08:00 to 22:00 are written to Redis, and condition builds a delayed text message for the
 * given time. Adding a message lowers the quota of its send day to 99 and deleting it brings it
 * back to 100, while a refused add leaves that day's quota key absent. Dispatch runs on other
 * threads, so the dispatch test waits on database rows, then feeds a job-finish event and calls
 * updateStatus.
 */
package cn.mirevo.scrm.weixin.message;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.weixin.enums.SendStatus;
import cn.mirevo.scrm.weixin.enums.message.SendWay;
import cn.mirevo.scrm.weixin.message.dto.MassMessageSendCondition;
import cn.mirevo.scrm.weixin.message.dto.req.MassMessgaeReqDto;
import cn.mirevo.scrm.weixin.message.dto.resp.MassMsgStatRespDto;
import cn.mirevo.scrm.weixin.message.service.MassMessageService;
import cn.mirevo.scrm.weixin.message.service.SendMassMessageService;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.MassSendJobFinishEvent;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

class MassMessageTest extends MessagingTest {

    @Autowired
    private MassMessageService massMessageService;

    @Autowired
    private SendMassMessageService sendMassMessageService;

    /**
     * The object template reads the quota counter and writes the service hours; the string
     * template below handles the lock key as plain text.
     */
    @Autowired
    @Qualifier("objectRedisTemplate")
    private RedisTemplate<String, Object> redis;

    @Autowired
    private StringRedisTemplate strings;

    /**
     * Prefix of every Redis key the test reads or writes.
     */
    @Value("${spring.redis.key.prefix}")
    private String prefix;

    /** Tomorrow 10:00, so the scheduled dispatcher leaves the message to the test. */
    private final Date sendTime = Date.from(LocalDate.now().plusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant());

    @BeforeEach
    void fansAndServiceHours() {
        seedFan("fan-1", 1);
        seedFan("fan-2", 1);
        seedFan("fan-3", 1);
        // Times are HH:mm:ss strings; addOrMod checks a send time against them, as the refused
        // 23:00 case shows.
        redis.opsForValue().set(prefix + ":OfficeAccount:startWechatServiceTime", "08:00:00");
        redis.opsForValue().set(prefix + ":OfficeAccount:endWechatServiceTime", "22:00:00");
    }

    /**
     * One text message to this account in business 7, sent the DELAY way at the given time, with
     * tag relation OR and no tags set; the statistics show it reaches all three seeded fans.
     */
    private MassMessageSendCondition condition(Date at) {
        MassMessageSendCondition c = new MassMessageSendCondition();
        c.setOperatorId(staff.getId());
        c.setBusinessCustomerId(7L);
        c.setAppIds(Lists.newArrayList(appId));
        c.setTagRelation(MassMessageSendCondition.TagRelation.OR.getValue());
        c.setSendWay(SendWay.DELAY.getValue());
        c.setSendTime(at);
        c.setMaterialType("text");
        c.setContent("周末全场八折");
        return c;
    }

    /**
     * The key is the prefix, the appId and the yyyy-MM-dd day joined with no separator, followed
     * by _mass_msg_rest_send_count; the day is formatted in the default time zone, the same zone
     * sendTime is built in.
     */
    private Object quota(Date day) {
        return redis.opsForValue().get(prefix + appId + new SimpleDateFormat("yyyy-MM-dd").format(day)
                + "_mass_msg_rest_send_count");
    }

    /**
     * The new id is taken as max(id), which holds because MessagingTest empties the table before
     * each test and this insert is the latest.
     */
    private Long add() {
        massMessageService.addOrMod(condition(sendTime));
        return jdbc.queryForObject("select max(id) from official_account_mass_message", Long.class);
    }

    @Test
    void managesMassMessagesWithinQuotaAndServiceHours() {
        Long id = add();
        // One add uses one send of the day's quota, leaving 99 of 100.
        assertThat(quota(sendTime)).isEqualTo(99);

        MassMessgaeReqDto query = new MassMessgaeReqDto();
        query.setOperatorId(staff.getId());
        query.setPageDto(PageDto.getDefPageDto());
        assertThat(massMessageService.list(query)).singleElement()
                .satisfies(m -> assertThat(m.getContent()).isEqualTo("周末全场八折"));
        // A condition with only the id set makes statistic report on that one message; a total of
        // 3 counts the fans seeded in fansAndServiceHours.
        MassMessageSendCondition byId = condition(null);
        byId.setId(id);
        List<MassMsgStatRespDto> stats = massMessageService.statistic(byId);
        assertThat(stats).singleElement().satisfies(s -> {
            assertThat(s.getSendTotalNum()).isEqualTo(3);
            assertThat(s.getSendStatus().getId()).isEqualTo(SendStatus.WAITTING_SEND.getValue());
        });
        MassMessageSendCondition preview = condition(null);
        preview.setPageDto(PageDto.getDefPageDto());
        // The preview lists the fans the condition would reach, the same three.
        assertThat(massMessageService.fansPreview(preview)).hasSize(3);

        // 23:00 the day after is past the service hours, and that day's quota stays untouched
        Date late = new Date(sendTime.getTime() + 37 * 3600000L);
        // 10:00 plus 37 hours (37 * 3,600,000 ms) lands at 23:00 on the following day, one hour
        // past endWechatServiceTime.
        assertThatThrownBy(() -> massMessageService.addOrMod(condition(late)))
                .isInstanceOf(BusinessException.class).hasMessageContaining("运营时间");
        // The key for that day does not exist, so the refusal came before any quota was taken.
        assertThat(quota(late)).isNull();
        // a send time that can't be read is refused
        MassMessageSendCondition unreadable = condition(null);
        // With sendDateType 2 and a sendTimeStr that cannot be parsed, the failure is an
        // IllegalArgumentException, not a BusinessException.
        unreadable.setSendDateType(2);
        unreadable.setSendTimeStr("abc");
        assertThatThrownBy(() -> massMessageService.addOrMod(unreadable)).isInstanceOf(IllegalArgumentException.class);

        // Deleting the message returns its send to the quota and removes it from the list.
        massMessageService.del(byId);
        assertThat(quota(sendTime)).isEqualTo(100);
        assertThat(massMessageService.list(query)).isEmpty();

        // while another instance holds the day's quota lock, this one's release leaves that lock alone
        String lock = prefix + "lock:" + appId + new SimpleDateFormat("yyyy-MM-dd").format(sendTime);
        // The day's lock key is set with another owner's value and a sixty-second expiry.
        strings.opsForValue().set(lock, "other instance", 60, TimeUnit.SECONDS);
        add();
        // add still succeeds while the key is held, and the unchanged value shows the release
        // deletes only a lock this instance set.
        assertThat(strings.opsForValue().get(lock)).isEqualTo("other instance");
        // Removed so the lock does not linger for the rest of its sixty seconds.
        strings.delete(lock);
    }

    @Test
    void detailIsTheMessageAskedFor() {
        Long first = add();
        MassMessageSendCondition other = condition(sendTime);
        other.setContent("新课上线");
        massMessageService.addOrMod(other);

        MassMessgaeReqDto query = new MassMessgaeReqDto();
        query.setOperatorId(staff.getId());
        query.setId(first);
        // With two messages stored, matching the first one's content shows detail returns the row
        // with the id asked for.
        assertThat(massMessageService.detail(query).getContent()).isEqualTo("周末全场八折");
    }

    @Test
    void dispatchesThenPollsUntilSent() throws Exception {
        Long id = add();

        // send starts the dispatch on other threads; the test waits for one detail row and the
        // SENDING status together.
        sendMassMessageService.send(id);
        await(() -> jdbc.queryForObject("select count(*) from official_account_mass_message_detail", Integer.class) == 1
                && SendStatus.SENDING.getValue().equals(jdbc.queryForObject(
                        "select send_status from official_account_mass_message where id = ?", String.class, id)));
        assertThat(jdbc.queryForObject("select send_status from official_account_mass_message where id = ?", String.class, id))
                .isEqualTo(SendStatus.SENDING.getValue());
        JsonNode mass = get("/standin/messages?appid=" + appId).get("mass").get(0);
        // A single mass request carries all three fans in touser along with the text.
        assertThat(mass.at("/message/touser")).hasSize(3);
        assertThat(mass.at("/message/text/content").asText()).isEqualTo("周末全场八折");
        String msgId = jdbc.queryForObject("select msg_id from official_account_mass_message_detail where mass_message_id = ?",
                String.class, id);
        // The msg_id stored on the detail row matches the one the listing reports, and the finish
        // event below is matched by it.
        assertThat(msgId).isEqualTo(mass.get("msg_id").asText());
        // One row with send_type 5 per fan, three in all, is written for the mass send, also
        // asynchronously.
        await(() -> jdbc.queryForObject("select count(*) from official_account_message where send_type = 5", Integer.class) == 3);

        MassSendJobFinishEvent finished = new MassSendJobFinishEvent();
        // gh_ plus appId is the user_name MessagingTest gives the account, so the event is matched
        // to it.
        finished.setToUserName("gh_" + appId);
        finished.setMsgId(msgId);
        finished.setStatus("send success");
        finished.setTotalCount(3);
        finished.setSentCount(3);
        finished.setErrorCount(0);
        massMessageService.massMessageEventCallback(finished);

        // updateStatus, called after the callback, moves the message to SENDED on another thread,
        // hence the wait.
        sendMassMessageService.updateStatus(id);
        await(() -> SendStatus.SENDED.getValue().equals(
                jdbc.queryForObject("select send_status from official_account_mass_message where id = ?", String.class, id)));
        assertThat(jdbc.queryForObject("select send_status from official_account_mass_message where id = ?", String.class, id))
                .isEqualTo(SendStatus.SENDED.getValue());
        MassMessageSendCondition byId = condition(null);
        byId.setId(id);
        // statistic then reports 3 successes and SEND_SUCCESS, while the message row itself reads
        // SENDED.
        assertThat(massMessageService.statistic(byId)).singleElement().satisfies(s -> {
            assertThat(s.getSendSuccessNum()).isEqualTo(3);
            assertThat(s.getSendStatus().getId()).isEqualTo(SendStatus.SEND_SUCCESS.getValue());
        });
    }
}
