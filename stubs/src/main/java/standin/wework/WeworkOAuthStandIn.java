// Stand-in for the WeChat Work API server, the part of it this project's page auth uses: an
// admin authorising the customized app to a corp, the corp's members and customers, the corp
// access token, the web OAuth2 authorize page, and the code / user_ticket exchanges. It listens on
// 127.0.0.1 (port 18082, system property standin.wework.port), keeps all state in memory and
// computes every answer from the requests.
package standin.wework;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalTime;
import java.util.HexFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Seeding, standing for what admins and members do in WeChat Work's own screens:
 * {@code /standin/corp?corpid=X&agentid=N} authorises the customized app (answers its secret),
 * {@code /standin/member?corpid=X&userid=U&name=..&mobile=..&gender=..&email=..&address=..} adds
 * or changes a member, {@code /standin/contact?corpid=X&user=P} makes person P a customer of the
 * corp (answers the external_userid). The authorize page names the visitor by the
 * {@code X-Standin-User} header or the {@code standin_user} parameter.
 */
public final class WeworkOAuthStandIn {

    static final ObjectMapper JSON = new ObjectMapper();
    static final long TOKEN_TTL = 7200;
    static final long CODE_TTL = 300;
    static final long TICKET_TTL = 1800;

    record Corp(String corpId, int agentId, String secret) { }

    record Code(String corpId, String user, String scope, long expiresAt) { }

    record Ticket(String corpId, String userId, long expiresAt) { }

    record Expiring(String corpId, long expiresAt) { }

    static final class WwError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        WwError(int code, String message) { super(message); this.code = code; }
    }

    final int port;
    final Map<String, Corp> corps = new ConcurrentHashMap<>();
    /** corpId to userid to the member's fields. */
    final Map<String, Map<String, Map<String, String>>> members = new ConcurrentHashMap<>();
    /** corpId|person to external_userid. */
    final Map<String, String> contacts = new ConcurrentHashMap<>();
    final Map<String, Expiring> tokens = new ConcurrentHashMap<>();
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    final Map<String, Ticket> tickets = new ConcurrentHashMap<>();

    WeworkOAuthStandIn(int port) { this.port = port; }

    public static void main(String[] args) throws IOException {
        WeworkOAuthStandIn standIn = new WeworkOAuthStandIn(Integer.getInteger("standin.wework.port", 18082));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", standIn.port), 0);
        server.createContext("/", standIn::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("wework oauth stand-in listening on http://127.0.0.1:" + standIn.port);
    }

    void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        Object out;
        try {
            out = switch (ex.getRequestURI().getPath()) {
                case "/standin/corp" -> seedCorp(q);
                case "/standin/member" -> seedMember(q);
                case "/standin/contact" -> seedContact(q);
                case "/cgi-bin/gettoken" -> getToken(q);
                case "/connect/oauth2/authorize" -> authorize(q, ex.getRequestHeaders().getFirst("X-Standin-User"));
                case "/cgi-bin/auth/getuserinfo" -> getUserinfo(q);
                case "/cgi-bin/auth/getuserdetail" -> getUserdetail(q, body);
                default -> throw new WwError(404, "invalid url " + ex.getRequestURI().getPath());
            };
        } catch (WwError e) {
            out = error(e.code, e.getMessage());
        } catch (Exception e) {
            out = error(-1, "system error: " + e);
        }
        int status = 200;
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
                + (out instanceof ObjectNode o ? " errcode=" + o.path("errcode") : ""));
    }

    // ---- seeding ----

    Object seedCorp(Map<String, String> q) {
        String corpId = need(q, "corpid");
        int agentId = Integer.parseInt(need(q, "agentid"));
        Corp corp = corps.compute(corpId, (k, old) -> new Corp(corpId, agentId, old == null ? newId() : old.secret));
        return ok().put("corpid", corpId).put("agentid", agentId).put("secret", corp.secret);
    }

    Object seedMember(Map<String, String> q) {
        Map<String, String> member = members.computeIfAbsent(need(q, "corpid"), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(need(q, "userid"), k -> new ConcurrentHashMap<>());
        for (String field : new String[] {"name", "mobile", "gender", "email", "address"}) {
            if (q.containsKey(field)) {
                member.put(field, q.get(field));
            }
        }
        return ok();
    }

    Object seedContact(Map<String, String> q) {
        String key = need(q, "corpid") + "|" + need(q, "user");
        return ok().put("external_userid", contacts.computeIfAbsent(key, k -> "wm" + hash(k).substring(0, 30)));
    }

    // ---- API ----

    Object getToken(Map<String, String> q) {
        Corp corp = corps.get(need(q, "corpid"));
        failIf(corp == null, 40013, "invalid corpid");
        failIf(!corp.secret.equals(q.get("corpsecret")), 40001, "invalid secret");
        String token = newId() + newId();
        tokens.put(token, new Expiring(corp.corpId, now() + TOKEN_TTL));
        return ok().put("access_token", token).put("expires_in", TOKEN_TTL);
    }

    /** The visitor agrees at once; the answer is the redirect back with a code and the state. */
    Object authorize(Map<String, String> q, String header) {
        Corp corp = corps.get(need(q, "appid"));
        failIf(corp == null, 40013, "invalid corpid");
        String scope = need(q, "scope");
        failIf(!Set.of("snsapi_base", "snsapi_userinfo", "snsapi_privateinfo").contains(scope), 40097, "invalid scope");
        failIf(scope.equals("snsapi_privateinfo") && !String.valueOf(corp.agentId).equals(q.get("agentid")),
                40056, "invalid agentid");
        String user = q.getOrDefault("standin_user", header == null ? "visitor" : header);
        String code = newId();
        codes.put(code, new Code(corp.corpId, user, scope, now() + CODE_TTL));
        String redirect = need(q, "redirect_uri");
        return redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state="
                + URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8);
    }

    Object getUserinfo(Map<String, String> q) {
        String corpId = corpOf(q);
        Code code = codes.remove(need(q, "code"));
        failIf(code == null || code.expiresAt <= now() || !code.corpId.equals(corpId), 40029, "invalid code");
        Map<String, String> member = members.getOrDefault(corpId, Map.of()).get(code.user);
        if (member != null) {
            ObjectNode out = ok().put("userid", code.user);
            if (code.scope.equals("snsapi_privateinfo")) {
                String ticket = newId() + newId();
                tickets.put(ticket, new Ticket(corpId, code.user, now() + TICKET_TTL));
                out.put("user_ticket", ticket).put("expires_in", TICKET_TTL);
            }
            return out;
        }
        ObjectNode out = ok().put("openid", "o" + hash(corpId + ":" + code.user).substring(0, 27));
        String contact = contacts.get(corpId + "|" + code.user);
        return contact == null ? out : out.put("external_userid", contact);
    }

    Object getUserdetail(Map<String, String> q, byte[] body) throws IOException {
        String corpId = corpOf(q);
        JsonNode json = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
        Ticket ticket = tickets.get(json.path("user_ticket").asText());
        failIf(ticket == null || ticket.expiresAt <= now() || !ticket.corpId.equals(corpId), 40031, "invalid user_ticket");
        Map<String, String> member = members.get(corpId).get(ticket.userId);
        String vcode = hash("vcode:" + corpId + ":" + ticket.userId).substring(0, 16);
        return ok().put("userid", ticket.userId).put("name", member.getOrDefault("name", ticket.userId))
                .put("gender", member.getOrDefault("gender", "0")).put("mobile", member.getOrDefault("mobile", ""))
                .put("email", member.getOrDefault("email", "")).put("address", member.getOrDefault("address", ""))
                .put("avatar", "http://127.0.0.1:" + port + "/standin/avatar/" + vcode)
                .put("qr_code", "http://127.0.0.1:" + port + "/wwopen/userQRCode?vcode=" + vcode);
    }

    /** The corp whose live access token the request carries. */
    String corpOf(Map<String, String> q) {
        Expiring token = tokens.get(q.getOrDefault("access_token", ""));
        failIf(token == null || token.expiresAt <= now(), 40014, "invalid access_token");
        return token.corpId;
    }

    // ---- helpers ----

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

    static String need(Map<String, String> q, String name) {
        String v = q.get(name);
        failIf(v == null || v.isBlank(), 41001, "missing parameter " + name);
        return v;
    }

    static void failIf(boolean condition, int code, String message) {
        if (condition) {
            throw new WwError(code, message);
        }
    }

    static ObjectNode ok() { return error(0, "ok"); }

    static ObjectNode error(int code, String message) {
        return JSON.createObjectNode().put("errcode", code).put("errmsg", message);
    }

    static long now() { return Instant.now().getEpochSecond(); }

    static String newId() { return UUID.randomUUID().toString().replace("-", ""); }

    static String hash(String seed) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(seed.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
