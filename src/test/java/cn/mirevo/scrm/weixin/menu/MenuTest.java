/*
 * Drives one official account's menu through its whole life in a single test, where each step
 * depends on the state the step before it left. It clears the menu, reply and material tables,
 * seeds a logged-in user and an access token, then creates a two-level menu through
 * MenuManageService and checks the flattened button list. It then checks that an emoji in a name
 * is refused and deletes the menu. Next it imports a menu posted to the /standin/menu endpoint
 * with transferMenu and reads it back with getAllMenu. Finally it fires a text-menu click through
 * MenuTextReplyService and checks the reply that was sent.
 */
package cn.mirevo.scrm.weixin.menu;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.groups.Tuple.tuple;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.menu.dto.req.AppIdReq;
import cn.mirevo.scrm.weixin.menu.dto.req.CreateMenuReq;
import cn.mirevo.scrm.weixin.menu.service.MenuManageService;
import cn.mirevo.scrm.weixin.menu.service.MenuTextReplyService;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuButton;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuButtonConf;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuInfo;
import cn.mirevo.scrm.weixin.sdk.entity.menu.resp.CustomizedMenuConfResp;

import com.google.common.collect.Lists;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.permission.entity.User;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MenuTest extends StandInTest {

    @Autowired
    private MenuManageService menuService;

    @Autowired
    private MenuTextReplyService textReplyService;

    /**
     * Builds one button; a view button keeps the third argument as its URL, and every other type,
     * including a null type for a parent menu, keeps it as its key.
     */
    private static MenuButton button(String type, String name, String keyOrUrl) {
        MenuButton button = new MenuButton();
        button.setType(type);
        button.setName(name);
        if ("view".equals(type)) {
            button.setUrl(keyOrUrl);
        } else {
            button.setKey(keyOrUrl);
        }
        return button;
    }

    /**
     * Pairs the appId with the given user's id as operator, the request that flatAllEventMenu,
     * deleteMenu, transferMenu and getAllMenu all take.
     */
    private AppIdReq account(String appId, User staff) {
        AppIdReq req = new AppIdReq();
        req.setAppId(appId);
        req.setOperatorId(staff.getId());
        return req;
    }

    @Test
    void managesAnAccountsMenu() throws Exception {
        // The table names are concatenated into the SQL, so only these fixed literals pass through
        // here; emptying them first lets queryForObject further down find exactly one matching
        // material row.
        for (String table : new String[] {"official_menu", "official_menu_text_reply", "official_material"}) {
            jdbc.update("delete from " + table);
        }
        User staff = seedUser(7L, "editor");
        login(staff);
        // System.nanoTime gives every run a new appId, so this account's token and rows do not
        // meet those of earlier runs.
        String appId = "wxmenu" + System.nanoTime();
        officialAccessToken(appId);
        // Puts the new account row under business 7, the same business seedUser(7L, ...) gives the
        // staff member, with corp7 and an auth time set.
        jdbc.update("update official_account set biz_id = 7, corp_id = 'corp7', auth_time = '2020-01-01' where app_id = ?", appId);

        // A parent button has no type and no key; its two children go into subButton.
        MenuButton events = button(null, "活动", null);
        events.setSubButton(Lists.newArrayList(button("view", "官网", "http://shop.example/"), button("click", "签到", "sign")));
        CreateMenuReq create = CreateMenuReq.create(appId, Lists.newArrayList(button("click", "联系我们", "contact"), events), staff.getId());
        menuService.createMenu(create);

        List<MenuInfo> flat = menuService.flatAllEventMenu(account(appId, staff));
        // Paths follow positions: a top-level button is its index alone, and a child is parent and
        // child index joined by a dash, so the second child of the second button is 1-1; a view
        // button's URL fills the key column.
        assertThat(flat).extracting(MenuInfo::getPath, MenuInfo::getKey).containsExactly(
                tuple("0", "contact"), tuple("1-0", "http://shop.example/"), tuple("1-1", "sign"));
        // fullName joins the parent's and the child's names with " => ".
        assertThat(flat.get(2).getFullName()).isEqualTo("活动 => 签到");

        // The name ends with a character outside the Basic Multilingual Plane, written as a
        // surrogate pair, and createMenu must refuse it with a BusinessException.
        CreateMenuReq emoji = CreateMenuReq.create(appId, Lists.newArrayList(button("click", "点我\uD83D\uDE00", "x")), staff.getId());
        assertThatThrownBy(() -> menuService.createMenu(emoji)).isInstanceOf(BusinessException.class)
                .hasMessageContaining("不支持的表情");

        menuService.deleteMenu(account(appId, staff));
        // A fresh token is read for the query, and after deleteMenu the current menu reports
        // is_menu_open as 0.
        assertThat(get("/cgi-bin/get_current_selfmenu_info?access_token=" + officialTokenService.getOfficialAccessToken(appId))
                .get("is_menu_open").asInt()).isZero();

        // the admin makes a menu in WeChat's editor: a text reply and a sub-menu with a news; the import takes both in
        post("/standin/menu?appid=" + appId, "{\"button\":[{\"type\":\"text\",\"name\":\"营业时间\",\"value\":\"每天9点到18点\"},"
                + "{\"name\":\"活动\",\"sub_button\":{\"list\":[{\"type\":\"news\",\"name\":\"新品\","
                + "\"articles\":[{\"title\":\"春季上新\",\"content\":\"<p>新品到店</p>\"}]}]}}]}");
        // transferMenu pulls in the menu made in the editor; the text and news buttons both come
        // back as click buttons, and the news article is stored as material.
        menuService.transferMenu(account(appId, staff));
        CustomizedMenuConfResp menu = menuService.getAllMenu(account(appId, staff));
        List<MenuButtonConf> buttons = menu.getSelfMenuInfo().getButton();
        // The second button has a null type because it only holds the sub-menu.
        assertThat(buttons).extracting(MenuButtonConf::getType).containsExactly("click", null);
        assertThat(buttons.get(1).getSubButton().getList()).extracting(MenuButtonConf::getName, MenuButtonConf::getType)
                .containsExactly(tuple("新品", "click"));
        // queryForObject demands a single row, so this also proves that the one article became
        // exactly one child material row (pid != 0) holding its content.
        assertThat(jdbc.queryForObject("select content from official_material where pid != 0", String.class))
                .isEqualTo("<p>新品到店</p>");

        // The imported text button's key carries the reply id after a "::" separator; index 1 of
        // the split is that id, so a key without the separator would throw here.
        Long replyId = Long.valueOf(buttons.get(0).getKey().split("::")[1]);
        // Plays the fan "fan-menu" clicking the text button; the reply goes out as a custom
        // message, which the /standin/messages listing shows.
        textReplyService.receiveTextMenuClickEvent(replyId, appId, "fan-menu");
        assertThat(get("/standin/messages?appid=" + appId).get("custom").get(0).path("text").path("content").asText())
                .isEqualTo("每天9点到18点");
    }

    /**
     * Posts raw JSON to the STAND_IN base address and drops the response, so a failed post only
     * shows up in the assertions after it.
     */
    private static void post(String path, String json) throws Exception {
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(STAND_IN + path))
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }
}
