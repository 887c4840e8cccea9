// Stand-in for the WeChat API server used by this project's runs and tests: the permanent news
// material, material download, news-image upload and temporary media download calls of an
// authorised official account, and the article pages of the news it holds.
package standin.weixin;

import static standin.weixin.WeixinStandIn.JSON;
import static standin.weixin.WeixinStandIn.failIf;
import static standin.weixin.WeixinStandIn.newId;
import static standin.weixin.WeixinStandIn.now;
import static standin.weixin.WeixinStandIn.ok;
import static standin.weixin.WeixinStandIn.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.weixin.Messages.Media;
import standin.weixin.Messages.Part;
import standin.weixin.WeixinStandIn.Raw;
import standin.weixin.WeixinStandIn.Req;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Materials {

    static final long TEMPORARY_TTL = 3L * 24 * 3600;
    static final int NEWS_IMAGE_MAX = 1024 * 1024;

    /** A permanent news: its app and articles (each with its page URL). */
    record News(String appid, ArrayNode articles) { }

    final WeixinStandIn wx;
    final Messages messages;
    final Map<String, News> news = new ConcurrentHashMap<>();

    Materials(WeixinStandIn wx, Messages messages) {
        this.wx = wx;
        this.messages = messages;
        wx.route("POST", "/cgi-bin/media/uploadimg", this::uploadImg);
        wx.route("GET", "/cgi-bin/media/get", this::mediaGet);
        wx.route("POST", "/cgi-bin/material/add_news", this::addNews);
        wx.route("POST", "/cgi-bin/material/get_material", this::getMaterial);
        wx.route("GET", "/standin/article", this::article);
    }

    /** An image for a news body (jpg/png, up to 1 MB): kept and served back under a URL. */
    Object uploadImg(Req r) {
        String appid = wx.appOf(r);
        Part part = Messages.multipart(r).get("media");
        failIf(part == null || part.data().length == 0, 41005, "media data missing");
        String name = part.filename().toLowerCase();
        failIf(!(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")), 40005, "invalid file type");
        failIf(part.data().length > NEWS_IMAGE_MAX, 40009, "invalid image size");
        String id = newId();
        messages.media.put(id, new Media(appid, "image", part.filename(), part.data(), true, now()));
        return ok().put("url", "http://127.0.0.1:" + wx.port + Messages.MEDIA_PREFIX + id);
    }

    /** A permanent news whose covers are permanent images or thumbs of the same account. */
    Object addNews(Req r) {
        String appid = wx.appOf(r);
        JsonNode in = r.json().path("articles");
        failIf(!in.isArray() || in.isEmpty() || in.size() > 8, 45008, "article size out of limit");
        String id = newId().substring(0, 20);
        ArrayNode articles = JSON.createArrayNode();
        for (JsonNode a : in) {
            failIf(text(a, "title").isBlank() || text(a, "content").isBlank(), 44003, "empty news data");
            Media thumb = messages.media.get(text(a, "thumb_media_id"));
            failIf(thumb == null || !thumb.permanent() || !thumb.appid().equals(appid), 40007,
                    "invalid media_id " + text(a, "thumb_media_id"));
            ObjectNode article = ((ObjectNode) a).deepCopy();
            article.put("url", "http://127.0.0.1:" + wx.port + "/standin/article?media_id=" + id + "&idx=" + articles.size());
            articles.add(article);
        }
        news.put(id, new News(appid, articles));
        return ok().put("media_id", id);
    }

    /** A news as its articles, a video as its download link, any other material as its file. */
    Object getMaterial(Req r) {
        String appid = wx.appOf(r);
        String id = text(r.json(), "media_id");
        News n = news.get(id);
        if (n != null && n.appid().equals(appid)) {
            ObjectNode out = JSON.createObjectNode();
            out.set("news_item", n.articles().deepCopy());
            return out;
        }
        Media m = messages.media.get(id);
        failIf(m == null || !m.permanent() || !m.appid().equals(appid), 40007, "invalid media_id " + id);
        if ("video".equals(m.type())) {
            return JSON.createObjectNode().put("title", m.name()).put("description", "")
                    .put("down_url", "http://127.0.0.1:" + wx.port + Messages.MEDIA_PREFIX + id);
        }
        return file(m);
    }

    /** A temporary media of the account, within its three days. */
    Object mediaGet(Req r) {
        String appid = wx.appOf(r);
        Media m = messages.media.get(r.need("media_id"));
        failIf(m == null || m.permanent() || !m.appid().equals(appid) || now() - m.createdAt() > TEMPORARY_TTL,
                40007, "invalid media_id");
        return file(m);
    }

    /** The page of one article of a news, its body in the js_content block as on WeChat. */
    Object article(Req r) {
        News n = news.get(r.need("media_id"));
        failIf(n == null, 40007, "invalid media_id");
        JsonNode a = n.articles().get(Integer.parseInt(r.need("idx")));
        failIf(a == null, 40007, "invalid idx");
        String html = "<html>\n<head><title>" + text(a, "title") + "</title></head>\n<body>\n"
                + "<div class=\"rich_media_content \" id=\"js_content\">\n" + text(a, "content") + "</div>\n"
                + "<script>var msg_title = \"" + text(a, "title") + "\";</script>\n</body>\n</html>";
        return new Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), Map.of());
    }

    static Raw file(Media m) {
        String name = URLEncoder.encode(m.name(), StandardCharsets.UTF_8);
        return new Raw(200, "application/octet-stream", m.data(),
                Map.of("Content-Disposition", "attachment; filename=\"" + name + "\""));
    }
}
