/*
 * Tests the life of a push rule as staff manage it. A rule is created, found by listing, renamed
 * through the same addOrMod call with its id set, and fired once for a fan. The test then checks
 * the day statistics, the operation log and the list's message count. Deletion is refused while
 * the permanent rule is on and allowed once it is switched off.
 */
package cn.mirevo.scrm.weixin.recommend;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.weixin.enums.biz.recommend.BehaviorType;
import cn.mirevo.scrm.weixin.recommend.dto.StatisticDayDto;
import cn.mirevo.scrm.weixin.recommend.dto.req.RecommendAddOrModReq;
import cn.mirevo.scrm.weixin.recommend.dto.req.RecommendListReq;
import cn.mirevo.scrm.weixin.recommend.dto.req.RecommendStatReq;
import cn.mirevo.scrm.weixin.recommend.dto.resp.RecommendListResp;
import cn.mirevo.scrm.weixin.recommend.dto.resp.RecommendOpLogResp;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Push rules as staff manage them, with the statistics and the log of what they sent. */
class RecommendServiceTest extends RecommendTestSupport {

    @Test
    void pushRulesAreCreatedModifiedCountedAndDeleted() throws Exception {
        RecommendAddOrModReq req = rule("菜单推送", BehaviorType.CLICK_MENU, null, "你好${nickname}", null, 0);
        recommendService.addOrMod(req);
        RecommendListReq listReq = new RecommendListReq();
        listReq.setAppId(appId);
        List<RecommendListResp> list = recommendService.list(listReq);
        assertThat(list).hasSize(1);
        Long id = list.get(0).getId();

        // Setting the id makes addOrMod modify the existing rule instead of adding one.
        req.setId(id);
        req.setTheme("菜单推送2");
        recommendService.addOrMod(req);
        assertThat(recommendService.detail(id).getTheme()).isEqualTo("菜单推送2");

        // The "$1" in the nickname checks that substitution inserts it literally; a regex
        // replacement would read it as a group reference.
        String fan = seedFan("Ann$1");
        recommendService.trigger(account, fan, BehaviorType.CLICK_MENU.getValue(), "menu1");
        assertThat(textsSentTo(fan)).containsExactly("你好Ann$1");

        // Begin and end day are both today, so exactly one statistic row and one log entry are
        // expected.
        int today = Integer.parseInt(DateUtil.getDayStr(new Date()));
        RecommendStatReq stat = new RecommendStatReq();
        stat.setId(id);
        stat.setBehaviorType(BehaviorType.CLICK_MENU.getValue());
        stat.setBeginDay(today);
        stat.setEndDay(today);
        List<StatisticDayDto> days = recommendService.opStatistic(stat);
        assertThat(days).singleElement().satisfies(d -> assertThat(d.getFrequency()).isEqualTo(1));
        List<RecommendOpLogResp> logs = recommendService.opLogs(stat);
        assertThat(logs).singleElement().satisfies(l -> assertThat(l.getMessage()).isEqualTo("你好Ann$1"));
        assertThat(recommendService.list(listReq).get(0).getMsgNum()).isEqualTo(1);

        // an open rule within its time cannot be deleted; turned off, it can
        assertThatThrownBy(() -> recommendService.del(id)).isInstanceOf(BusinessException.class)
                .hasMessageContaining("不能删除");
        recommendService.changeStatus(id, 0);
        recommendService.del(id);
        assertThat(recommendService.list(listReq)).isEmpty();
    }
}
