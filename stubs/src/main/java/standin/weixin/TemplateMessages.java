// Stand-in for the WeChat API server used by this project's runs and tests: the template-message
// calls of an authorised official account (industry, private templates, sending), state per appid.
package standin.weixin;

import static standin.weixin.WeixinStandIn.JSON;
import static standin.weixin.WeixinStandIn.failIf;
import static standin.weixin.WeixinStandIn.ok;
import static standin.weixin.WeixinStandIn.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.weixin.WeixinStandIn.Req;
import standin.weixin.WeixinStandIn.WxError;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TemplateMessages {

    /** Industry id n is INDUSTRIES[n - 1] = {first_class, second_class}. */
    static final String[][] INDUSTRIES = {
        {"IT科技", "互联网/电子商务"}, {"IT科技", "IT软件与服务"}, {"IT科技", "IT硬件与设备"}, {"IT科技", "电子技术"},
        {"IT科技", "通信与运营商"}, {"IT科技", "网络游戏"}, {"金融业", "银行"}, {"金融业", "基金理财信托"},
        {"金融业", "保险"}, {"餐饮", "餐饮"}, {"酒店旅游", "酒店"}, {"酒店旅游", "旅游"},
        {"运输与仓储", "快递"}, {"运输与仓储", "物流"}, {"运输与仓储", "仓储"}, {"教育", "培训"},
        {"教育", "院校"}, {"政府与公共事业", "学术科研"}, {"政府与公共事业", "交警"}, {"政府与公共事业", "博物馆"},
        {"政府与公共事业", "公共事业非盈利机构"}, {"医药护理", "医药医疗"}, {"医药护理", "护理美容"},
        {"医药护理", "保健与卫生"}, {"交通工具", "汽车相关"}, {"交通工具", "摩托车相关"}, {"交通工具", "火车相关"},
        {"交通工具", "飞机相关"}, {"房地产", "建筑"}, {"房地产", "物业"}, {"消费品", "消费品"},
        {"商业服务", "法律"}, {"商业服务", "会展"}, {"商业服务", "中介服务"}, {"商业服务", "认证"},
        {"商业服务", "审计"}, {"文体娱乐", "传媒"}, {"文体娱乐", "体育"}, {"文体娱乐", "娱乐休闲"},
        {"印刷", "印刷"}, {"其它", "其它"}};
    /** Titles of the library templates the program adds by short id; others get "模板" + short id. */
    static final Map<String, String> LIBRARY = Map.of("OPENTM405761503", "成员加入提醒", "OPENTM411436762", "任务完成提醒");
    static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(\\w+)\\.DATA}}");

    /** One app's template state; guarded by its own monitor. */
    static final class App {
        int industry1;
        int industry2;
        final Map<String, ObjectNode> templates = new LinkedHashMap<>();
        final Map<String, String> idByKey = new HashMap<>();
        final List<ObjectNode> sent = new ArrayList<>();
    }

    final WeixinStandIn wx;
    final Map<String, App> apps = new ConcurrentHashMap<>();
    final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis());

    TemplateMessages(WeixinStandIn wx) {
        this.wx = wx;
        wx.route("POST", "/cgi-bin/template/api_set_industry", this::setIndustry);
        wx.route("GET", "/cgi-bin/template/get_industry", this::getIndustry);
        wx.route("POST", "/cgi-bin/template/api_add_template", this::addTemplate);
        wx.route("GET", "/cgi-bin/template/get_all_private_template", this::listTemplates);
        wx.route("POST", "/cgi-bin/template/del_private_template", this::deleteTemplate);
        wx.route("POST", "/cgi-bin/message/template/send", this::send);
        // A route of this stub only, with no WeChat counterpart: it lists the messages sent for
        // the appid in the query, without asking for an access token.
        wx.route("GET", "/standin/sent", this::sentList);
    }

    App app(String appid) { return apps.computeIfAbsent(appid, k -> new App()); }

    static int industryId(JsonNode node) {
        String v = node == null ? "" : node.asText();
        int id = v.matches("\\d{1,3}") ? Integer.parseInt(v) : 0;
        failIf(id < 1 || id > INDUSTRIES.length, 40102, "invalid industry id " + v);
        return id;
    }

    static ObjectNode industry(int id) {
        return JSON.createObjectNode().put("first_class", INDUSTRIES[id - 1][0])
                .put("second_class", INDUSTRIES[id - 1][1]);
    }

    static void needIndustry(App app) {
        failIf(app.industry1 == 0, 40102, "industry not set");
    }

    Object setIndustry(Req r) {
        App app = app(wx.appOf(r));
        int id1 = industryId(r.json().get("industry_id1"));
        int id2 = industryId(r.json().get("industry_id2"));
        // WeChat lets an account change its industries only once a month; this stub overwrites
        // them on every call.
        synchronized (app) {
            app.industry1 = id1;
            app.industry2 = id2;
        }
        return ok();
    }

    Object getIndustry(Req r) {
        App app = app(wx.appOf(r));
        synchronized (app) {
            needIndustry(app);
            ObjectNode out = ok();
            out.set("primary_industry", industry(app.industry1));
            out.set("secondary_industry", industry(app.industry2));
            return out;
        }
    }

    Object addTemplate(Req r) {
        App app = app(wx.appOf(r));
        String shortId = text(r.json(), "template_id_short");
        List<String> keywords = new ArrayList<>();
        r.json().path("keyword_name_list").forEach(k -> keywords.add(k.asText()));
        failIf(shortId.isBlank() || keywords.isEmpty() || keywords.stream().anyMatch(String::isBlank),
                41001, "missing template_id_short or keyword_name_list");
        synchronized (app) {
            needIndustry(app);
            String key = shortId + "\n" + String.join("\n", keywords);
            String id = app.idByKey.get(key);
            if (id == null) {
                id = WeixinStandIn.newId() + WeixinStandIn.newId().substring(0, 11);
                // WeChat takes the title and content from the library template named by the short
                // id; this stub accepts any short id and builds the content from the keyword names
                // given, using LIBRARY only for two titles.
                StringBuilder content = new StringBuilder("{{first.DATA}}\n");
                StringBuilder example = new StringBuilder("您好，这是一条模板" + shortId + "消息。\n");
                for (int i = 0; i < keywords.size(); i++) {
                    content.append(keywords.get(i)).append("：{{keyword").append(i + 1).append(".DATA}}\n");
                    example.append(keywords.get(i)).append("：").append(keywords.get(i)).append("示例\n");
                }
                ObjectNode t = JSON.createObjectNode().put("template_id", id).put("title", LIBRARY.getOrDefault(shortId, "模板" + shortId))
                        .put("primary_industry", INDUSTRIES[app.industry1 - 1][0])
                        .put("deputy_industry", INDUSTRIES[app.industry2 - 1][0])
                        .put("content", content.append("{{remark.DATA}}").toString())
                        .put("example", example.append("感谢您的使用。").toString());
                app.templates.put(id, t);
                app.idByKey.put(key, id);
            }
            return ok().put("template_id", id);
        }
    }

    Object listTemplates(Req r) {
        App app = app(wx.appOf(r));
        ObjectNode out = ok();
        ArrayNode list = out.putArray("template_list");
        synchronized (app) {
            app.templates.values().forEach(t -> list.add(t.deepCopy()));
        }
        return out;
    }

    Object deleteTemplate(Req r) {
        App app = app(wx.appOf(r));
        String id = text(r.json(), "template_id");
        synchronized (app) {
            failIf(app.templates.remove(id) == null, 40037, "invalid template_id");
            app.idByKey.values().remove(id);
        }
        return ok();
    }

    Object send(Req r) {
        String appid = wx.appOf(r);
        App app = app(appid);
        ObjectNode b = r.json();
        String touser = text(b, "touser");
        String templateId = text(b, "template_id");
        failIf(touser.isBlank() || templateId.isBlank(), 41001, "missing touser or template_id");
        synchronized (app) {
            ObjectNode template = app.templates.get(templateId);
            failIf(template == null, 40037, "invalid template_id");
            failIf(!wx.isFollower(appid, touser), 43004, "require subscribe: " + touser);
            JsonNode data = b.path("data").isObject() ? b.get("data").deepCopy() : JSON.createObjectNode();
            Matcher m = PLACEHOLDER.matcher(template.get("content").asText());
            StringBuilder content = new StringBuilder();
            while (m.find()) {
                m.appendReplacement(content, Matcher.quoteReplacement(text(data.get(m.group(1)), "value")));
            }
            m.appendTail(content);
            long msgid = msgIds.incrementAndGet();
            ObjectNode record = JSON.createObjectNode().put("msgid", msgid).put("touser", touser)
                    .put("template_id", templateId).put("url", text(b, "url"))
                    .put("content", content.toString()).put("send_time", WeixinStandIn.now());
            record.set("miniprogram", b.get("miniprogram"));
            record.set("data", data);
            app.sent.add(record);
            return ok().put("msgid", msgid);
        }
    }

    Object sentList(Req r) {
        App app = app(r.need("appid"));
        ArrayNode list = JSON.createArrayNode();
        synchronized (app) {
            app.sent.forEach(m -> list.add(m.deepCopy()));
        }
        return list;
    }
}
