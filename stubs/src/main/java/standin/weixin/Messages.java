// Stand-in for the WeChat API server used by this project's runs and tests: the custom-message,
// mass-message and media calls of an authorised official account, state per appid.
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
import standin.weixin.WeixinStandIn.Raw;
import standin.weixin.WeixinStandIn.Req;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps uploaded media in one map that other handlers also read, and each appid's sent custom and
 * mass messages in an App that is locked while read or changed; send calls check the body through
 * message() and only record the send.
 */
final class Messages {

    static final String MEDIA_PREFIX = "/standin/media/";
    static final Set<String> MEDIA_TYPES = Set.of("image", "voice", "video", "thumb");
    /** The field of each message type that must be present, and whether it names a media id. */
    static final Map<String, String[]> REQUIRED = Map.of(
            "text", new String[]{"content", ""}, "image", new String[]{"media_id", "m"},
            "voice", new String[]{"media_id", "m"}, "video", new String[]{"media_id", "m"},
            "mpvideo", new String[]{"media_id", "m"}, "mpnews", new String[]{"media_id", "m"},
            "music", new String[]{"musicurl", ""}, "news", new String[]{"articles", ""},
            "msgmenu", new String[]{"list", ""}, "miniprogrampage", new String[]{"pagepath", ""});

    /** An uploaded file: its app, type and bytes; temporary ones expire after three days. */
    record Media(String appid, String type, String name, byte[] data, boolean permanent, long createdAt) { }

    /** One mass send: its recipients, message and status. */
    static final class Mass {
        final long msgId;
        final List<String> openids;
        final JsonNode message;
        /**
         * Set to SEND_SUCCESS as soon as the send is recorded, and nothing is delivered; WeChat
         * sends a mass message asynchronously and reports its result later.
         */
        String status = "SEND_SUCCESS";

        Mass(long msgId, List<String> openids, JsonNode message) {
            this.msgId = msgId;
            this.openids = openids;
            this.message = message;
        }
    }

    /** One app's sent messages; guarded by its own monitor. */
    static final class App {
        final List<ObjectNode> custom = new ArrayList<>();
        final Map<Long, Mass> mass = new LinkedHashMap<>();
    }

    final WeixinStandIn wx;
    final Map<String, App> apps = new ConcurrentHashMap<>();
    final Map<String, Media> media = new ConcurrentHashMap<>();
    final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);

    Messages(WeixinStandIn wx) {
        this.wx = wx;
        wx.route("POST", "/cgi-bin/message/custom/send", this::customSend);
        wx.route("POST", "/cgi-bin/message/mass/send", this::massSend);
        wx.route("POST", "/cgi-bin/message/mass/get", this::massGet);
        wx.route("POST", "/cgi-bin/message/mass/delete", this::massDelete);
        wx.route("POST", "/cgi-bin/media/upload", r -> upload(r, false));
        wx.route("POST", "/cgi-bin/material/add_material", r -> upload(r, true));
        wx.route("GET", "/standin/messages", this::sentList);
    }

    App app(String appid) { return apps.computeIfAbsent(appid, k -> new App()); }

    /** Checks the message part of a send body: a known type with its required field, media of this app. */
    JsonNode message(String appid, ObjectNode b) {
        String type = text(b, "msgtype");
        String[] required = REQUIRED.get(type);
        failIf(required == null, 40008, "invalid message type " + type);
        JsonNode content = b.path(type);
        JsonNode field = content.path(required[0]);
        failIf(field.isMissingNode() || field.isNull() || field.isTextual() && field.asText().isBlank(),
                44002, "empty " + type + "." + required[0]);
        if (!required[1].isEmpty()) {
            Media m = media.get(field.asText());
            failIf(m == null || !m.appid.equals(appid) || !m.permanent && m.createdAt + 3 * 24 * 3600 < now(),
                    40007, "invalid media_id " + field.asText());
        }
        return b;
    }

    Object customSend(Req r) {
        String appid = wx.appOf(r);
        ObjectNode b = r.json();
        // Only touser and the message are checked here, with no check of WeChat's 48-hour window
        // since the user last interacted with the account.
        failIf(text(b, "touser").isBlank(), 40003, "invalid openid");
        message(appid, b);
        App app = app(appid);
        synchronized (app) {
            app.custom.add(b.deepCopy().put("send_time", now()));
        }
        return ok();
    }

    Object massSend(Req r) {
        String appid = wx.appOf(r);
        ObjectNode b = r.json();
        JsonNode to = b.path("touser");
        failIf(!to.isArray() || to.size() < 2, 40130, "invalid openid list size, at least two openid");
        failIf(to.size() > 10000, 40130, "invalid openid list size, at most 10000 openid");
        List<String> openids = new ArrayList<>();
        to.forEach(o -> openids.add(o.asText()));
        message(appid, b);
        long msgId = msgIds.incrementAndGet();
        App app = app(appid);
        synchronized (app) {
            app.mass.put(msgId, new Mass(msgId, openids, b.deepCopy()));
        }
        return ok().put("msg_id", msgId).put("msg_data_id", msgId * 10);
    }

    Mass mass(String appid, JsonNode msgId) {
        Mass m = app(appid).mass.get(msgId.asLong(-1));
        failIf(m == null, 40095, "invalid msg_id " + msgId.asText());
        return m;
    }

    Object massGet(Req r) {
        String appid = wx.appOf(r);
        App app = app(appid);
        synchronized (app) {
            Mass m = mass(appid, r.json().path("msg_id"));
            return ok().put("msg_id", m.msgId).put("msg_status", m.status);
        }
    }

    Object massDelete(Req r) {
        String appid = wx.appOf(r);
        App app = app(appid);
        synchronized (app) {
            mass(appid, r.json().path("msg_id")).status = "DELETE";
        }
        return ok();
    }

    /** Stores the multipart "media" part; a permanent image gets a URL that serves it back. */
    Object upload(Req r, boolean permanent) {
        String appid = wx.appOf(r);
        String type = r.q("type");
        // Apart from the type, only an empty part is refused here; WeChat's size and format limits
        // per media type are not checked.
        failIf(!MEDIA_TYPES.contains(type), 40004, "invalid media type " + type);
        Map<String, Part> parts = multipart(r);
        Part part = parts.get("media");
        failIf(part == null || part.data.length == 0, 41005, "media data missing");
        String id = newId() + newId().substring(0, permanent ? 8 : 32);
        media.put(id, new Media(appid, type, part.filename, part.data, permanent, now()));
        ObjectNode out = ok().put("media_id", id);
        if (!permanent) {
            out.put("type", type).put("created_at", now());
        } else if ("image".equals(type)) {
            out.put("url", "http://127.0.0.1:" + wx.port + MEDIA_PREFIX + id);
        }
        return out;
    }

    /** The file of a permanent image. */
    Object mediaFile(Req r) {
        Media m = media.get(r.path.substring(MEDIA_PREFIX.length()));
        failIf(m == null, 40007, "invalid media_id");
        return new Raw(200, "application/octet-stream", m.data, Map.of());
    }

    Object sentList(Req r) {
        App app = app(r.need("appid"));
        ObjectNode out = JSON.createObjectNode();
        synchronized (app) {
            ArrayNode custom = out.putArray("custom");
            app.custom.forEach(m -> custom.add(m.deepCopy()));
            ArrayNode mass = out.putArray("mass");
            app.mass.values().forEach(m -> {
                ObjectNode n = mass.addObject().put("msg_id", m.msgId).put("msg_status", m.status);
                n.set("message", m.message.deepCopy());
            });
        }
        return out;
    }

    record Part(String filename, byte[] data) { }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, Part> multipart(Req r) {
        String ct = r.header("Content-Type");
        int at = ct.indexOf("boundary=");
        failIf(at < 0, 41005, "media data missing: not multipart");
        String boundary = ct.substring(at + 9).replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(r.body, delim, start);
            if (next < 0 || start >= r.body.length) {
                break;
            }
            int headerEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(r.body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = attr(headers, "name");
            byte[] data = Arrays.copyOfRange(r.body, headerEnd + 4, next - 2);
            parts.put(name, new Part(attr(headers, "filename"), data));
            pos = next;
        }
        return parts;
    }

    static String attr(String headers, String attr) {
        int i = headers.indexOf(attr + "=\"");
        return i < 0 ? "" : headers.substring(i + attr.length() + 2, headers.indexOf('"', i + attr.length() + 2));
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
