// Stand-in for the WeChat API server used by this project's runs and tests: the mini-program code
// management calls of an authorised mini-program (commit, audit, release, media, privacy), state
// per appid.
package standin.weixin;

import static standin.weixin.WeixinStandIn.JSON;
import static standin.weixin.WeixinStandIn.failIf;
import static standin.weixin.WeixinStandIn.ok;
import static standin.weixin.WeixinStandIn.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.weixin.WeixinStandIn.Req;
import standin.weixin.WeixinStandIn.WxError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MiniPrograms {

    static final Set<String> KNOWN_PRIVACY_KEYS = Set.of("UserInfo", "Location", "Address", "Invoice",
            "RunData", "Record", "Album", "Camera", "PhoneNumber", "Contact", "DeviceInfo", "EXIDNumber",
            "EXOrderInfo", "EXUserPublishContent", "EXUserFollowAcct", "EXUserOpLog", "AlbumWriteOnly",
            "LicensePlate", "BlueTooth", "CalendarWriteOnly", "Email", "MessageFile", "ChooseLocation",
            "Accelerometer", "Compass", "DeviceMotion", "Gyroscope", "Clipboard");

    record Commit(String templateId, String userVersion, String userDesc, List<String> privacyKeys) { }

    record Audit(long auditid, int status, String reason, String userVersion, long submitTime) { }

    record Part(String filename, byte[] content) { }

    /** One mini-program's state; guarded by its own monitor. */
    static final class App {
        Commit commit;
        Audit audit;
        boolean released;
        final Map<String, String> privacy = new HashMap<>();
        final Map<String, byte[]> media = new HashMap<>();
    }

    final WeixinStandIn wx;
    final Map<String, App> apps = new ConcurrentHashMap<>();
    final AtomicLong auditIds = new AtomicLong(400000000L);

    MiniPrograms(WeixinStandIn wx) {
        this.wx = wx;
        wx.route("POST", "/wxa/commit", this::commit);
        wx.route("GET", "/wxa/get_qrcode", this::qrcode);
        wx.route("POST", "/wxa/submit_audit", this::submitAudit);
        wx.route("GET", "/wxa/get_latest_auditstatus", this::latestAudit);
        wx.route("POST", "/wxa/release", this::release);
        wx.route("POST", "/wxa/uploadmedia", this::uploadMedia);
        wx.route("POST", "/cgi-bin/component/setprivacysetting", this::setPrivacy);
        wx.route("GET", "/wxa/security/get_code_privacy_info", this::codePrivacy);
    }

    App app(Req r) { return apps.computeIfAbsent(wx.appOf(r), k -> new App()); }

    static Commit needCommit(App app) {
        failIf(app.commit == null, 85086, "commit code first");
        return app.commit;
    }

    Object commit(Req r) {
        App app = app(r);
        ObjectNode b = r.json();
        String templateId = text(b, "template_id");
        String userVersion = text(b, "user_version");
        // Only blank values are refused here; WeChat also requires template_id to name a template
        // in the component's template library, which this stub never checks.
        failIf(templateId.isBlank() || userVersion.isBlank(), 41001, "missing template_id or user_version");
        JsonNode ext = b.path("ext_json");
        if (ext.isTextual() && !ext.asText().isBlank()) {
            try {
                ext = JSON.readTree(ext.asText());
            } catch (IOException e) {
                throw new WxError(47001, "data format error: ext_json is not JSON");
            }
        }
        List<String> keys = new ArrayList<>();
        ext.path("privacy_keys").forEach(k -> keys.add(k.asText()));
        synchronized (app) {
            app.commit = new Commit(templateId, userVersion, text(b, "user_desc"), keys);
        }
        return ok();
    }

    /** Answers ok once code is committed; the path (callers may encode it twice) is not checked. */
    Object qrcode(Req r) {
        App app = app(r);
        synchronized (app) {
            needCommit(app);
        }
        // WeChat answers this call with the image bytes of the trial-version QR code; this stub
        // answers with a JSON ok body instead.
        return ok();
    }

    Object submitAudit(Req r) {
        App app = app(r);
        JsonNode items = r.json().path("item_list");
        List<String> missing = new ArrayList<>();
        if (!items.isArray() || items.isEmpty()) {
            missing.add("item_list");
        }
        int n = 0;
        for (JsonNode item : items) {
            n++;
            for (String field : List.of("address", "tag")) {
                if (text(item, field).isBlank()) {
                    missing.add("item_list[" + n + "]." + field);
                }
            }
        }
        synchronized (app) {
            Commit commit = needCommit(app);
            long id = auditIds.incrementAndGet();
            String reason = missing.isEmpty() ? "" : "missing " + String.join(", ", missing);
            // The audit is decided at once: status 0 (passed) when every item has an address and a
            // tag, 1 (rejected) otherwise; WeChat first reports status 2 while the audit runs and
            // judges the content itself.
            app.audit = new Audit(id, missing.isEmpty() ? 0 : 1, reason, commit.userVersion, WeixinStandIn.now());
            app.released = false;
            return ok().put("auditid", id);
        }
    }

    Object latestAudit(Req r) {
        App app = app(r);
        synchronized (app) {
            Audit a = app.audit;
            failIf(a == null, 85019, "no audit version");
            return ok().put("auditid", a.auditid).put("status", a.status).put("reason", a.reason)
                    .put("screenshot", "").put("user_version", a.userVersion).put("submit_audit_time", a.submitTime);
        }
    }

    Object release(Req r) {
        App app = app(r);
        r.json();
        synchronized (app) {
            failIf(app.audit == null, 85019, "no audit version");
            failIf(app.audit.status != 0, 85020, "audit status does not allow release");
            failIf(app.released, 85052, "app is already released");
            app.released = true;
        }
        return ok();
    }

    Object uploadMedia(Req r) {
        App app = app(r);
        Map<String, Part> parts = parseMultipart(r.header("Content-Type"), r.body);
        Part media = parts.get("media");
        failIf(media == null || media.content.length == 0, 41005, "media data missing");
        Part name = parts.get("filename");
        String filename = name != null ? new String(name.content, StandardCharsets.UTF_8).trim()
                : media.filename == null ? "" : media.filename;
        String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        String type = Set.of("png", "jpg", "jpeg", "gif").contains(ext) ? "image" : ext.equals("mp4") ? "video" : null;
        failIf(type == null, 40005, "invalid file type: " + filename);
        String mediaid = WeixinStandIn.newId();
        synchronized (app) {
            app.media.put(mediaid, media.content);
        }
        return ok().put("type", type).put("mediaid", mediaid);
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        boolean multipart = contentType.toLowerCase().startsWith("multipart/form-data") && bm.find();
        failIf(!multipart, 47001, "data format error: not multipart/form-data");
        byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        // The first delimiter has no CRLF in front of it; search from index -2 as if it had.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + 4, next)));
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    Object setPrivacy(Req r) {
        App app = app(r);
        ObjectNode b = r.json();
        JsonNode owner = b.path("owner_setting");
        List<String> contacts = List.of("contact_phone", "contact_email", "contact_qq", "contact_weixin");
        failIf(contacts.stream().allMatch(f -> text(owner, f).isBlank()),
                41001, "owner_setting needs one of " + contacts);
        Map<String, String> settings = new HashMap<>();
        for (JsonNode s : b.path("setting_list")) {
            failIf(text(s, "privacy_key").isBlank(), 41001, "missing privacy_key in setting_list");
            settings.put(text(s, "privacy_key"), text(s, "privacy_text"));
        }
        synchronized (app) {
            app.privacy.clear();
            app.privacy.putAll(settings);
        }
        return ok();
    }

    Object codePrivacy(Req r) {
        App app = app(r);
        ObjectNode out = ok();
        synchronized (app) {
            // WeChat finds these keys by scanning the uploaded code package; this stub reads them
            // only from the privacy_keys list given in ext_json at commit.
            Set<String> keys = new LinkedHashSet<>(needCommit(app).privacyKeys);
            keys.stream().filter(k -> !KNOWN_PRIVACY_KEYS.contains(k)).forEach(out.putArray("without_auth_list")::add);
            keys.stream().filter(k -> !app.privacy.containsKey(k)).forEach(out.putArray("without_conf_list")::add);
        }
        return out;
    }
}
