// Stand-in for the WeChat Work (企业微信) API server used by this project's runs and tests: it
// serves, on 127.0.0.1, the app tokens, application messages (message/send), the OA approval calls
// (template detail, apply event), the external-contact calls (remark mobiles and description, tags)
// and the web OAuth2 the program makes (authorize page, code and user_ticket exchanges with the
// customized app's token), keeping all state in memory and computing every answer from the request.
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
 * For page auth: {@code /standin/corp?corpid=X&agentid=N} authorises the customized app (answers
 * its secret, which gets tokens like any app's), {@code /standin/member?corpid=X&userid=U&name=..&mobile=..&gender=..&email=..&address=..}
 * adds or changes a member, {@code /standin/contact?corpid=X&user=P} makes person P a customer of the
 * corp (answers the external_userid). The authorize page names the visitor by the
 * {@code X-Standin-User} header or the {@code standin_user} parameter.
 * {@code /standin/sent?corpid=X} lists the application messages
 * sent, {@code /standin/remark?corpid=X&userid=U&external_userid=C} the description a member gave a contact.
 */
public final class WeworkStandIn {

    static final ObjectMapper JSON = new ObjectMapper();
    static final long TOKEN_TTL = 7200;
    static final long CODE_TTL = 300;
    static final long TICKET_TTL = 1800;

    record Token(String corpId, long expiresAt) { }

    record Template(String corpId, ObjectNode detail) { }

    /** A corp the customized app is authorised to. */
    record Corp(String corpId, int agentId, String secret) { }

    record Code(String corpId, String user, String scope, long expiresAt) { }

    record Ticket(String corpId, String userId, long expiresAt) { }

    /** An employee's external contact: the tags the employee set and the mobiles noted. */
    record Relation(Set<String> tags, List<String> remarkMobiles) { }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    interface Handler { Object handle(Map<String, String> q, ObjectNode body) throws Exception; }

    final int port;
    final Map<String, Handler> routes = new HashMap<>();
    /** corpid|secret of each app created. */
    final Set<String> apps = ConcurrentHashMap.newKeySet();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    final Map<String, Template> templates = new ConcurrentHashMap<>();
    final List<ObjectNode> applications = Collections.synchronizedList(new ArrayList<>());
    /** corpid|userid|external_userid to the relation. */
    final Map<String, Relation> relations = new ConcurrentHashMap<>();
    final AtomicLong seq = new AtomicLong();
    final Map<String, Corp> corps = new ConcurrentHashMap<>();
    /** corpId to userid to the member's fields. */
    final Map<String, Map<String, Map<String, String>>> members = new ConcurrentHashMap<>();
    /** corpId|person to the external_userid of the corp's customer. */
    final Map<String, String> contacts = new ConcurrentHashMap<>();
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    /** corpid to the application messages sent. */
    final Map<String, List<ObjectNode>> sent = new ConcurrentHashMap<>();
    /** corpid|userid|external_userid to the description the member gave the contact. */
    final Map<String, String> descriptions = new ConcurrentHashMap<>();

    WeworkStandIn(int port) {
        this.port = port;
        routes.put("GET /cgi-bin/gettoken", this::getToken);
        routes.put("POST /cgi-bin/oa/gettemplatedetail", this::templateDetail);
        routes.put("POST /cgi-bin/oa/applyevent", this::applyEvent);
        routes.put("POST /cgi-bin/externalcontact/mark_tag", this::markTag);
        routes.put("POST /cgi-bin/externalcontact/remark", this::remark);
        routes.put("POST /cgi-bin/message/send", this::sendMessage);
        routes.put("GET /standin/sent", this::listSent);
        routes.put("GET /standin/remark", (q, body) -> ok().put("description",
                descriptions.get(key(need(q, "corpid"), need(q, "userid"), need(q, "external_userid")))));
        routes.put("POST /standin/app", this::createApp);
        routes.put("POST /standin/oa/template", this::createTemplate);
        routes.put("GET /standin/oa/applyevents", this::listApplications);
        routes.put("POST /standin/contact", this::addContact);
        routes.put("GET /standin/contact", (q, body) -> q.containsKey("user") ? seedContact(q) : readContact(q, body));
        routes.put("GET /standin/corp", this::seedCorp);
        routes.put("GET /standin/member", this::seedMember);
        routes.put("GET /connect/oauth2/authorize", this::authorize);
        routes.put("GET /cgi-bin/auth/getuserinfo", this::getUserinfo);
        routes.put("POST /cgi-bin/auth/getuserdetail", this::getUserdetail);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.wework.port", 18082);
        WeworkStandIn standIn = new WeworkStandIn(port);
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
            String visitor = ex.getRequestHeaders().getFirst("X-Standin-User");
            if (visitor != null) {
                q.putIfAbsent("standin_user", visitor);
            }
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
        if (out instanceof String location) {
            ex.getResponseHeaders().set("Location", location);
            ex.sendResponseHeaders(status = 302, -1);
        } else {
            byte[] bytes = JSON.writeValueAsBytes(out);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        }
        ex.close();
        System.out.println(LocalTime.now() + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status
                + (out instanceof ObjectNode o && o.has("errcode") ? " errcode=" + o.get("errcode") : ""));
    }

    // ---- the API ----

    Object getToken(Map<String, String> q, ObjectNode body) {
        String corpId = need(q, "corpid");
        fail(apps.stream().noneMatch(a -> a.startsWith(corpId + "|")), 40013, "invalid corpid");
        fail(!apps.contains(corpId + "|" + need(q, "corpsecret")), 40001, "invalid credential: secret");
        // Each call mints a fresh random token and leaves earlier ones valid until their own
        // expiry, unlike WeChat Work, which returns the same access_token on repeated requests
        // while it is still valid.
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
        // Any strings in add_tag and remove_tag are taken as tag ids, unlike WeChat Work, which
        // only accepts ids of tags that exist in the corp's tag library; removing a tag the
        // relation lacks passes silently here.
        fail(body.path("add_tag").isEmpty() && body.path("remove_tag").isEmpty(), 40058, "invalid parameter: no tag");
        synchronized (relation) {
            body.path("remove_tag").forEach(t -> relation.tags().remove(t.asText()));
            body.path("add_tag").forEach(t -> relation.tags().add(t.asText()));
        }
        return ok();
    }

    Object remark(Map<String, String> q, ObjectNode body) {
        String corpId = corp(q);
        // Of the remark fields, only description and remark_mobiles are kept here; remark,
        // remark_company and remark_pic_mediaid are ignored, whereas WeChat Work sets them on the
        // contact. A description-only request is also stored without checking that the relation
        // exists, while WeChat Work rejects a remark for someone who is not the member's external
        // contact.
        if (body.hasNonNull("description")) {
            fail(text(body, "userid").isBlank() || text(body, "external_userid").isBlank(), 40003, "invalid userid");
            descriptions.put(key(corpId, text(body, "userid"), text(body, "external_userid")), text(body, "description"));
            if (!body.has("remark_mobiles")) {
                return ok();
            }
        }
        Relation relation = relation(corpId, body);
        if (body.has("remark_mobiles")) {
            fail(body.path("remark_mobiles").size() > 5, 40058, "invalid parameter: remark_mobiles over 5");
            synchronized (relation) {
                relation.remarkMobiles().clear();
                body.path("remark_mobiles").forEach(m -> relation.remarkMobiles().add(m.asText()));
            }
        }
        return ok();
    }

    /** A text message of the corp's application to a member. */
    Object sendMessage(Map<String, String> q, ObjectNode body) {
        String corpId = corp(q);
        // Only msgtype text sent to touser is accepted, and anything else gets 40008; WeChat Work
        // also sends image, news, markdown and other types, and takes toparty or totag in place of
        // touser.
        fail(text(body, "touser").isBlank() || !"text".equals(text(body, "msgtype"))
                || text(body.path("text"), "content").isBlank(), 40008, "invalid message");
        String msgId = newId();
        sent.computeIfAbsent(corpId, k -> Collections.synchronizedList(new ArrayList<>())).add(body.deepCopy().put("msgid", msgId));
        return ok().put("msgid", msgId);
    }

    Object listSent(Map<String, String> q, ObjectNode body) {
        ArrayNode list = JSON.createArrayNode();
        List<ObjectNode> messages = sent.getOrDefault(need(q, "corpid"), List.of());
        synchronized (messages) {
            messages.forEach(list::add);
        }
        return ok().set("messages", list);
    }

    /** The visitor agrees at once; the answer is the redirect back with a code and the state. */
    Object authorize(Map<String, String> q, ObjectNode body) {
        Corp corp = corps.get(need(q, "appid"));
        fail(corp == null, 40013, "invalid corpid");
        String scope = need(q, "scope");
        fail(!Set.of("snsapi_base", "snsapi_userinfo", "snsapi_privateinfo").contains(scope), 40097, "invalid scope");
        fail(scope.equals("snsapi_privateinfo") && !String.valueOf(corp.agentId()).equals(q.get("agentid")),
                40056, "invalid agentid");
        String code = newId();
        // No one signs in here: the visitor comes from the X-Standin-User header or the
        // standin_user parameter, and "visitor" is used when neither is given. WeChat Work instead
        // identifies the user through its client or a login, and may show a consent page for
        // snsapi_privateinfo. The response_type parameter, which WeChat Work requires to be code,
        // is not checked.
        codes.put(code, new Code(corp.corpId(), q.getOrDefault("standin_user", "visitor"), scope, now() + CODE_TTL));
        String redirect = need(q, "redirect_uri");
        // The redirect target is used as given, with no check that its domain is trusted for the
        // app as WeChat Work requires.
        return redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state="
                + URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8);
    }

    /** A member's userid (and user_ticket for snsapi_privateinfo), else the visitor's openid and customer id. */
    Object getUserinfo(Map<String, String> q, ObjectNode body) {
        String corpId = corp(q);
        Code code = codes.remove(need(q, "code"));
        fail(code == null || code.expiresAt() <= now() || !code.corpId().equals(corpId), 40029, "invalid code");
        Map<String, String> member = members.getOrDefault(corpId, Map.of()).get(code.user());
        if (member != null) {
            ObjectNode out = ok().put("userid", code.user());
            if (code.scope().equals("snsapi_privateinfo")) {
                String ticket = newId() + newId();
                tickets.put(ticket, new Ticket(corpId, code.user(), now() + TICKET_TTL));
                out.put("user_ticket", ticket).put("expires_in", TICKET_TTL);
            }
            return out;
        }
        // The openid is a fixed SHA-1 of the corp and visitor name, so the same visitor always
        // gets the same openid in a corp. The external_userid is added only when /standin/contact
        // has made that visitor a customer.
        ObjectNode out = ok().put("openid", "o" + hash(corpId + ":" + code.user()).substring(0, 27));
        String contact = contacts.get(corpId + "|" + code.user());
        return contact == null ? out : out.put("external_userid", contact);
    }

    Object getUserdetail(Map<String, String> q, ObjectNode body) {
        String corpId = corp(q);
        Ticket ticket = tickets.get(text(body, "user_ticket"));
        fail(ticket == null || ticket.expiresAt() <= now() || !ticket.corpId().equals(corpId), 40031, "invalid user_ticket");
        Map<String, String> member = members.get(corpId).get(ticket.userId());
        // The avatar and qr_code links point back at this server, and neither path has a route
        // here, so fetching them gives a 404 with errcode 60020.
        String vcode = hash("vcode:" + corpId + ":" + ticket.userId()).substring(0, 16);
        return ok().put("userid", ticket.userId()).put("name", member.getOrDefault("name", ticket.userId()))
                .put("gender", member.getOrDefault("gender", "0")).put("mobile", member.getOrDefault("mobile", ""))
                .put("email", member.getOrDefault("email", "")).put("address", member.getOrDefault("address", ""))
                .put("avatar", "http://127.0.0.1:" + port + "/standin/avatar/" + vcode)
                .put("qr_code", "http://127.0.0.1:" + port + "/wwopen/userQRCode?vcode=" + vcode);
    }

    // ---- what the corp's admin and its customers do in WeChat Work itself ----

    /** An admin authorises the customized app to the corp; its secret gets the corp's tokens. */
    Object seedCorp(Map<String, String> q, ObjectNode body) {
        String corpId = need(q, "corpid");
        int agentId = Integer.parseInt(need(q, "agentid"));
        Corp corp = corps.compute(corpId, (k, old) -> new Corp(corpId, agentId, old == null ? newId() : old.secret()));
        apps.add(corpId + "|" + corp.secret());
        return ok().put("corpid", corpId).put("agentid", agentId).put("secret", corp.secret());
    }

    /** Adds or changes a member of the corp. */
    Object seedMember(Map<String, String> q, ObjectNode body) {
        Map<String, String> member = members.computeIfAbsent(need(q, "corpid"), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(need(q, "userid"), k -> new ConcurrentHashMap<>());
        for (String field : new String[] {"name", "mobile", "gender", "email", "address"}) {
            if (q.containsKey(field)) {
                member.put(field, q.get(field));
            }
        }
        return ok();
    }

    /** Person P becomes a customer of the corp; its external_userid. */
    Object seedContact(Map<String, String> q) {
        String key = need(q, "corpid") + "|" + need(q, "user");
        return ok().put("external_userid", contacts.computeIfAbsent(key, k -> "wm" + hash(k).substring(0, 30)));
    }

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

    static String newId() { return UUID.randomUUID().toString().replace("-", ""); }

    static String hash(String seed) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(seed.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
