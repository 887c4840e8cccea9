package cn.mirevo.scrm.initData;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.mirevo.scrm.WeworkTest;
import cn.mirevo.scrm.initData.dto.FixTagParams;
import cn.mirevo.scrm.initData.service.FixTagService;
import cn.mirevo.scrm.initData.service.WeworkTabInitService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class FixTagAndTabTest extends WeworkTest {

    @Autowired
    private FixTagService fixTagService;
    @Autowired
    private WeworkTabInitService weworkTabInitService;

    @Test
    void swapTagsOnContacts() throws Exception {
        jdbc.update("insert into corp_agent_token(corp_id, secret) values (?, ?)", corpId, newAppSecret());
        // Each of the three contacts gets a live relation to zhangsan and the single tag etOld, so
        // any difference afterwards comes from the service run alone.
        for (String contact : List.of("wmA", "wmB", "wmGone")) {
            jdbc.update("insert into wework_contact_relation(biz_id, corp_id, contact_id, wework_user_id, is_deleted) "
                    + "values (1, ?, ?, 'zhangsan', 0)", corpId, contact);
            jdbc.update("insert into wework_contact_tag(biz_id, corp_id, contact_id, wework_user_id, tag_id) "
                    + "values (1, ?, ?, 'zhangsan', 'etOld')", corpId, contact);
        }
        // wmGone has deleted the employee in WeChat Work: its change fails there and the rest go on
        wework("POST", "/standin/contact?corpid=" + corpId + "&userid=zhangsan&external_userid=wmA", null);
        wework("POST", "/standin/contact?corpid=" + corpId + "&userid=zhangsan&external_userid=wmB", null);

        FixTagParams params = new FixTagParams();
        params.setBizId(1L);
        params.setCorpId(corpId);
        params.setWeworkUserIds(List.of("zhangsan"));
        params.setRemoveTagIds(List.of("etOld"));
        params.setAddTagIds(List.of("etNew"));
        fixTagService.removeTag(params);

        String read = "/standin/contact?corpid=" + corpId + "&userid=zhangsan&external_userid=";
        assertEquals("[\"etNew\"]", wework("GET", read + "wmB", null).get("tags").toString());
        // Ordering by contact_id gives wmA, wmB, wmGone. wmGone keeps etOld because its remote
        // change failed, so the local row follows the remote outcome per contact.
        assertEquals(List.of("wmA:etNew", "wmB:etNew", "wmGone:etOld"), jdbc.queryForList("select concat(contact_id, ':', "
                + "tag_id) from wework_contact_tag where corp_id = ? order by contact_id", String.class, corpId));
    }

    @Test
    void defaultSidebarTabs() {
        jdbc.update("insert into wework_tab_setting(num, biz_id, corp_id, tab_name, tab_seq, tab_type, status) "
                + "values ('t0', 1, ?, '会话记录', 9, 2, 1)", corpId);
        // A second run must add nothing, which makes the initialiser idempotent for this corp.
        weworkTabInitService.initSystemTab(1L, corpId);
        weworkTabInitService.initSystemTab(1L, corpId);
        // The five system tabs take seq 1 to 5, and the pre-existing 会话记录 row stays once at seq 9
        // instead of being inserted again.
        assertEquals(List.of("客户详情:1", "待办事项:2", "直播预约:3", "裂变活动:4", "快捷回复:5", "会话记录:9"),
                jdbc.queryForList("select concat(tab_name, ':', tab_seq) from wework_tab_setting where corp_id = ? "
                        + "order by tab_seq", String.class, corpId));
    }
}
