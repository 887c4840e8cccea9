// Stand-in for the WeChat API server used by this project's runs and tests: the custom-menu calls
// of an authorised official account (create, read as WeChat reports it, delete), and a page that
// plays the account admin making a menu in WeChat's own editor.
package standin.weixin;

import static standin.weixin.WeixinStandIn.JSON;
import static standin.weixin.WeixinStandIn.failIf;
import static standin.weixin.WeixinStandIn.ok;
import static standin.weixin.WeixinStandIn.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.weixin.Messages.Media;
import standin.weixin.WeixinStandIn.Req;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Menus {

    /** The menu an account has: made through the API, or in WeChat's editor (then in report form). */
    record Menu(boolean fromEditor, ArrayNode buttons) { }

    final WeixinStandIn wx;
    final Messages messages;
    final Materials materials;
    final Map<String, Menu> menus = new ConcurrentHashMap<>();

    Menus(WeixinStandIn wx, Messages messages, Materials materials) {
        this.wx = wx;
        this.messages = messages;
        this.materials = materials;
        wx.route("POST", "/cgi-bin/menu/create", this::create);
        wx.route("GET", "/cgi-bin/get_current_selfmenu_info", this::current);
        wx.route("GET", "/cgi-bin/menu/delete", this::delete);
        wx.route("POST", "/standin/menu", this::editorMenu);
    }

    /** 1-3 buttons, each with up to 5 sub-buttons; each leaf complete for its type. */
    Object create(Req r) {
        String appid = wx.appOf(r);
        JsonNode buttons = r.json().path("button");
        failIf(!buttons.isArray() || buttons.isEmpty() || buttons.size() > 3, 40016, "invalid button size");
        for (JsonNode b : buttons) {
            checkName(b, 16);
            JsonNode sub = b.path("sub_button");
            if (sub.isArray() && !sub.isEmpty()) {
                failIf(sub.size() > 5, 40023, "invalid sub button size");
                for (JsonNode s : sub) {
                    checkName(s, 60);
                    checkLeaf(appid, s);
                }
            } else {
                checkLeaf(appid, b);
            }
        }
        menus.put(appid, new Menu(false, (ArrayNode) buttons.deepCopy()));
        return ok();
    }

    static void checkName(JsonNode b, int maxBytes) {
        String name = text(b, "name");
        failIf(name.isEmpty(), 40017, "invalid button name size");
        failIf(name.codePoints().anyMatch(c -> c > 0xFFFF), 40033, "invalid charset. please check your request");
        failIf(name.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > maxBytes, 40018, "invalid button name size");
    }

    void checkLeaf(String appid, JsonNode b) {
        switch (text(b, "type")) {
            case "click" -> failIf(text(b, "key").isEmpty(), 40019, "invalid button key size");
            case "view" -> failIf(!text(b, "url").startsWith("http"), 40055, "invalid button url domain");
            case "miniprogram" -> failIf(text(b, "appid").isEmpty() || text(b, "pagepath").isEmpty(), 40166, "invalid appid");
            case "media_id", "view_limited" -> {
                Media m = messages.media.get(text(b, "media_id"));
                failIf((m == null || !m.permanent() || !m.appid().equals(appid))
                        && !materials.news.containsKey(text(b, "media_id")), 40007, "invalid media_id");
            }
            default -> failIf(true, 40015, "invalid button type " + text(b, "type"));
        }
    }

    /**
     * The menu as WeChat reports it: sub-buttons under sub_button.list (an API-made menu holds
     * them as an array, an editor-made one already in that form).
     */
    Object current(Req r) {
        Menu menu = menus.get(wx.appOf(r));
        ObjectNode out = ok().put("is_menu_open", menu == null ? 0 : 1);
        if (menu == null) {
            return out;
        }
        ArrayNode buttons = out.putObject("selfmenu_info").putArray("button");
        for (JsonNode b : menu.buttons()) {
            ObjectNode button = reported(menu, b);
            JsonNode sub = b.path("sub_button").isArray() ? b.path("sub_button") : b.path("sub_button").path("list");
            if (sub.isArray() && !sub.isEmpty()) {
                ArrayNode list = button.putObject("sub_button").putArray("list");
                sub.forEach(s -> list.add(reported(menu, s)));
            }
            buttons.add(button);
        }
        return out;
    }

    static ObjectNode reported(Menu menu, JsonNode b) {
        ObjectNode out = ((ObjectNode) b).deepCopy();
        out.remove("sub_button");
        if (menu.fromEditor()) {
            out.remove("articles");
        }
        return out;
    }

    Object delete(Req r) {
        menus.remove(wx.appOf(r));
        return ok();
    }

    /**
     * Plays the admin making the menu of appid in WeChat's editor: buttons of type text (value),
     * img/voice (value: a permanent media id), video (value: a link) or news; a news button's
     * "articles" (title, author, digest, content) become a news on WeChat, with article pages.
     */
    Object editorMenu(Req r) {
        String appid = r.need("appid");
        ArrayNode buttons = (ArrayNode) r.json().path("button").deepCopy();
        for (JsonNode b : buttons) {
            editorButton(appid, (ObjectNode) b);
            b.path("sub_button").path("list").forEach(s -> editorButton(appid, (ObjectNode) s));
        }
        menus.put(appid, new Menu(true, buttons));
        return ok();
    }

    void editorButton(String appid, ObjectNode b) {
        if (!"news".equals(text(b, "type"))) {
            return;
        }
        ArrayNode articles = JSON.createArrayNode();
        for (JsonNode a : b.path("articles")) {
            articles.add(((ObjectNode) a).deepCopy());
        }
        String id = WeixinStandIn.newId().substring(0, 20);
        ArrayNode items = b.putObject("news_info").putArray("list");
        for (int i = 0; i < articles.size(); i++) {
            ObjectNode a = (ObjectNode) articles.get(i);
            a.put("url", "http://127.0.0.1:" + wx.port + "/standin/article?media_id=" + id + "&idx=" + i);
            items.addObject().put("title", text(a, "title")).put("author", text(a, "author"))
                    .put("digest", text(a, "digest")).put("show_cover", 0).put("cover_url", text(a, "cover_url"))
                    .put("content_url", text(a, "url")).put("source_url", "");
        }
        materials.news.put(id, new Materials.News(appid, articles));
        b.put("value", id);
    }
}
