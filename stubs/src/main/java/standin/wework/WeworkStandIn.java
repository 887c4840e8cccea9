// Stand-in for the WeChat Work (企业微信) API server used by this project's runs and tests: it
// serves, on 127.0.0.1, the app tokens, the OA approval calls (template detail, apply event) and the
// external-contact calls (remark mobiles, tags) the program makes, keeping all state in memory and
// computing every answer from the request.
package standin.wework;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Main class. What a corp admin does in WeChat Work's own console is done through /standin/...:
 * create an app (gets its secret), design an approval template, and a customer adding an employee
 * as a friend. Those pages also read back what the program did (approvals, tags, remarks).
 */
public final class WeworkStandIn {

    static final ObjectMapper JSON = new ObjectMapper();
    static final long TOKEN_TTL = 7200;

    record Token(String corpId, long expiresAt) { }

    record Template(String corpId, ObjectNode detail) { }

    /** An employee's external contact: the tags the employee set and the mobiles noted. */
    record Relation(Set<String> tags, List<String> remarkMobiles) { }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    interface Handler { Object handle(Map<String, String> q, ObjectNode body) throws Exception; }

    final Map<String, Handler> routes = new HashMap<>();
    /** corpid|secret of each app created. */
    final Set<String> apps = ConcurrentHashMap.newKeySet();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    final Map<String, Template> templates = new ConcurrentHashMap<>();
    final List<ObjectNode> applications = Collections.synchronizedList(new ArrayList<>());
    /** corpid|userid|external_userid to the relation. */
    final Map<String, Relation> relations = new ConcurrentHashMap<>();
    final AtomicLong seq = new AtomicLong();

    WeworkStandIn() {
        routes.put("GET /cgi-bin/gettoken", this::getToken);
        routes.put("POST /cgi-bin/oa/gettemplatedetail", this::templateDetail);
        routes.put("POST /cgi-bin/oa/applyevent", this::applyEvent);
        routes.put("POST /cgi-bin/externalcontact/mark_tag", this::markTag);
        routes.put("POST /cgi-bin/externalcontact/remark", this::remark);
        routes.put("POST /standin/app", this::createApp);
        routes.put("POST /standin/oa/template", this::createTemplate);
        routes.put("GET /standin/oa/applyevents", this::listApplications);
        routes.put("POST /standin/contact", this::addContact);
        routes.put("GET /standin/contact", this::readContact);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.wework.port", 18082);
        WeworkStandIn standIn = new WeworkStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("wework stand-in listening on http://127.0.0.1:" + port);
    }

    void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonNode body = raw.length == 0 ? JSON.createObjectNode() : JSON.readTree(raw);
            fail(!(body instanceof ObjectNode), 47001, "data format error");
            Handler h = routes.get(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            if (h == null) {
                status = 404;
                out = error(60020, "invalid url " + ex.getRequestURI().getPath());
            } else {
                out = h.handle(q, (ObjectNode) body);
            }
        } catch (Fail e) {
            out = error(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error(-1, "system error: " + e);
        }
        byte[] bytes = JSON.writeValueAsBytes(out);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
        System.out.println(LocalTime.now() + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status
                + (out instanceof ObjectNode o && o.has("errcode") ? " errcode=" + o.get("errcode") : ""));
    }

    // ---- the API ----

    Object getToken(Map<String, String> q, ObjectNode body) {
        String corpId = need(q, "corpid");
        fail(apps.stream().noneMatch(a -> a.startsWith(corpId + "|")), 40013, "invalid corpid");
        fail(!apps.contains(corpId + "|" + need(q, "corpsecret")), 40001, "invalid credential: secret");
        String token = "ww" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(corpId, now() + TOKEN_TTL));
        return ok().put("access_token", token).put("expires_in", TOKEN_TTL);
    }

    Object templateDetail(Map<String, String> q, ObjectNode body) {
        Template template = template(corp(q), text(body, "template_id"));
        return ok().setAll(template.detail().deepCopy());
    }

    /** Checks the request against the template, then files the approval and gives its number. */
    Object applyEvent(Map<String, String> q, ObjectNode body) {
        String corpId = corp(q);
        Template template = template(corpId, text(body, "template_id"));
        fail(text(body, "creator_userid").isBlank(), 40058, "invalid parameter: creator_userid");
        if (body.path("use_template_approver").asInt() == 0) {
            boolean none = true;
            for (JsonNode node : body.path("approver")) {
                fail(node.path("userid").isEmpty(), 40058, "invalid parameter: approver.userid");
                none = false;
            }
            fail(none, 40058, "invalid parameter: approver");
        }
        Map<String, JsonNode> controls = new HashMap<>();
        for (JsonNode c : template.detail().path("template_content").path("controls")) {
            controls.put(text(c.path("property"), "id"), c.path("property"));
        }
        Set<String> filled = new HashSet<>();
        for (JsonNode content : body.path("apply_data").path("contents")) {
            String id = text(content, "id");
            JsonNode property = controls.get(id);
            fail(property == null, 40058, "invalid parameter: control " + id + " not in template");
            fail(!text(property, "control").equals(text(content, "control")), 40058,
                    "invalid parameter: control " + id + " is " + text(property, "control"));
            fail(content.path("value").isEmpty(), 40058, "invalid parameter: value of " + id);
            filled.add(id);
        }
        controls.forEach((id, property) -> fail(property.path("require").asInt() == 1 && !filled.contains(id),
                40058, "invalid parameter: required control " + id));
        String spNo = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", seq.incrementAndGet());
        ObjectNode filed = body.deepCopy().put("sp_no", spNo).put("corpid", corpId);
        applications.add(filed);
        return ok().put("sp_no", spNo);
    }

    Object markTag(Map<String, String> q, ObjectNode body) {
        Relation relation = relation(corp(q), body);
        fail(body.path("add_tag").isEmpty() && body.path("remove_tag").isEmpty(), 40058, "invalid parameter: no tag");
        synchronized (relation) {
            body.path("remove_tag").forEach(t -> relation.tags().remove(t.asText()));
            body.path("add_tag").forEach(t -> relation.tags().add(t.asText()));
        }
        return ok();
    }

    Object remark(Map<String, String> q, ObjectNode body) {
        Relation relation = relation(corp(q), body);
        if (body.has("remark_mobiles")) {
            fail(body.path("remark_mobiles").size() > 5, 40058, "invalid parameter: remark_mobiles over 5");
            synchronized (relation) {
                relation.remarkMobiles().clear();
                body.path("remark_mobiles").forEach(m -> relation.remarkMobiles().add(m.asText()));
            }
        }
        return ok();
    }

    // ---- what the corp's admin and its customers do in WeChat Work itself ----

    /** An admin creates an app in the corp and copies its secret. */
    Object createApp(Map<String, String> q, ObjectNode body) {
        String secret = UUID.randomUUID().toString().replace("-", "");
        apps.add(need(q, "corpid") + "|" + secret);
        return ok().put("secret", secret);
    }

    /** An admin designs an approval template (body: template_names, template_content). */
    Object createTemplate(Map<String, String> q, ObjectNode body) {
        String templateId = "3Tk" + UUID.randomUUID().toString().replace("-", "");
        templates.put(templateId, new Template(need(q, "corpid"), body.deepCopy()));
        return ok().put("template_id", templateId);
    }

    Object listApplications(Map<String, String> q, ObjectNode body) {
        String corpId = need(q, "corpid");
        ArrayNode list = JSON.createArrayNode();
        synchronized (applications) {
            applications.stream().filter(a -> corpId.equals(text(a, "corpid"))).forEach(list::add);
        }
        return ok().set("applyevents", list);
    }

    /** A customer adds the employee as a friend. */
    Object addContact(Map<String, String> q, ObjectNode body) {
        relations.putIfAbsent(key(need(q, "corpid"), need(q, "userid"), need(q, "external_userid")),
                new Relation(new LinkedHashSet<>(), new ArrayList<>()));
        return ok();
    }

    Object readContact(Map<String, String> q, ObjectNode body) {
        Relation r = relations.get(key(need(q, "corpid"), need(q, "userid"), need(q, "external_userid")));
        fail(r == null, 84061, "not external contact");
        ObjectNode out = ok();
        synchronized (r) {
            r.tags().forEach(out.putArray("tags")::add);
            r.remarkMobiles().forEach(out.putArray("remark_mobiles")::add);
        }
        return out;
    }

    // ---- helpers ----

    /** The corp of the request's access token. */
    String corp(Map<String, String> q) {
        Token token = tokens.get(q.getOrDefault("access_token", ""));
        fail(token == null, 40014, "invalid access_token");
        fail(token.expiresAt() < now(), 42001, "access_token expired");
        return token.corpId();
    }

    Template template(String corpId, String templateId) {
        Template template = templates.get(templateId);
        fail(template == null || !template.corpId().equals(corpId), 40058, "invalid parameter: template_id " + templateId);
        return template;
    }

    Relation relation(String corpId, ObjectNode body) {
        Relation r = relations.get(key(corpId, text(body, "userid"), text(body, "external_userid")));
        fail(r == null, 84061, "not external contact");
        return r;
    }

    static String key(String corpId, String userId, String externalUserId) {
        return corpId + "|" + userId + "|" + externalUserId;
    }

    static void fail(boolean condition, int code, String message) {
        if (condition) {
            throw new Fail(code, message);
        }
    }

    static String need(Map<String, String> q, String name) {
        String v = q.getOrDefault(name, "");
        fail(v.isBlank(), 41001, "missing " + name);
        return v;
    }

    static String text(JsonNode node, String field) {
        JsonNode v = node.get(field);
        return v == null || v.isNull() ? "" : v.asText();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static ObjectNode ok() { return error(0, "ok"); }

    static ObjectNode error(int code, String message) {
        return JSON.createObjectNode().put("errcode", code).put("errmsg", message);
    }

    static long now() { return System.currentTimeMillis() / 1000; }
}
