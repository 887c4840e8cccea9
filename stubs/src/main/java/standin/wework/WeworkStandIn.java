// Stand-in for the WeChat Work server API used by this project's runs and tests: it serves, on
// 127.0.0.1:18082, the corp access token, application messages, external contacts' remarks and the
// members' web OAuth2 (authorise page, user info and private info), keeping all state in memory and
// computing every answer from the request. The port is 18082 unless given as the argument.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A corp gets tokens with the secret it first asked with; every call needs a live token of the
 * corp. /standin/sent?corpid= lists the messages sent, /standin/remark?corpid=&userid=&external_userid=
 * a contact's remark. The authorise page redirects with a code for the member named by the
 * X-Standin-User header (or standin_user parameter).
 */
public final class WeworkStandIn {

    static final ObjectMapper JSON = new ObjectMapper();
    static final long TTL = 7200;

    static final Map<String, String> SECRETS = new ConcurrentHashMap<>();
    /** token -> corp id and expiry (epoch seconds) */
    static final Map<String, Object[]> TOKENS = new ConcurrentHashMap<>();
    static final Map<String, List<JsonNode>> SENT = new ConcurrentHashMap<>();
    static final Map<String, String> REMARKS = new ConcurrentHashMap<>();
    /** code -> corp id and member; ticket -> corp id and member */
    static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
    static final Map<String, String[]> TICKETS = new ConcurrentHashMap<>();

    private WeworkStandIn() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18082;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WeworkStandIn::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
    }

    static void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        JsonNode body = in.length == 0 ? JSON.createObjectNode() : JSON.readTree(in);
        ObjectNode out;
        try {
            if ("/connect/oauth2/authorize".equals(path)) {
                String member = ex.getRequestHeaders().getFirst("X-Standin-User");
                member = member != null ? member : q.get("standin_user");
                if (member == null || q.get("appid") == null || q.get("redirect_uri") == null) {
                    throw new Fail(40029, "invalid request");
                }
                String code = UUID.randomUUID().toString();
                CODES.put(code, new String[] {q.get("appid"), member});
                String redirect = q.get("redirect_uri");
                ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                        + "&state=" + q.getOrDefault("state", ""));
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
            out = route(path, q, body);
        } catch (Fail f) {
            out = JSON.createObjectNode().put("errcode", f.code).put("errmsg", f.getMessage());
        }
        byte[] bytes = JSON.writeValueAsBytes(out);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static ObjectNode route(String path, Map<String, String> q, JsonNode body) {
        ObjectNode ok = JSON.createObjectNode().put("errcode", 0).put("errmsg", "ok");
        switch (path) {
            case "/cgi-bin/gettoken": {
                String corp = q.get("corpid");
                String secret = q.get("corpsecret");
                if (corp == null || secret == null || !secret.equals(SECRETS.computeIfAbsent(corp, c -> secret))) {
                    throw new Fail(40001, "invalid corpid or corpsecret");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                TOKENS.put(token, new Object[] {corp, System.currentTimeMillis() / 1000 + TTL});
                return ok.put("access_token", token).put("expires_in", TTL);
            }
            case "/cgi-bin/message/send": {
                String corp = corp(q);
                if (!body.hasNonNull("touser") || !"text".equals(body.path("msgtype").asText())
                        || body.path("text").path("content").asText().isEmpty()) {
                    throw new Fail(40008, "invalid message");
                }
                String msgid = UUID.randomUUID().toString();
                ((ObjectNode) body).put("msgid", msgid);
                SENT.computeIfAbsent(corp, c -> new CopyOnWriteArrayList<>()).add(body);
                return ok.put("msgid", msgid);
            }
            case "/cgi-bin/externalcontact/remark": {
                String corp = corp(q);
                if (!body.hasNonNull("userid") || !body.hasNonNull("external_userid")) {
                    throw new Fail(40003, "invalid userid");
                }
                if (body.has("description")) {
                    REMARKS.put(corp + ":" + body.get("userid").asText() + ":" + body.get("external_userid").asText(),
                            body.get("description").asText());
                }
                return ok;
            }
            case "/cgi-bin/auth/getuserinfo": {
                String corp = corp(q);
                String[] grant = CODES.remove(String.valueOf(q.get("code")));
                if (grant == null || !grant[0].equals(corp)) {
                    throw new Fail(40029, "invalid code");
                }
                String ticket = UUID.randomUUID().toString();
                TICKETS.put(ticket, grant);
                return ok.put("userid", grant[1]).put("user_ticket", ticket).put("expires_in", 1800);
            }
            case "/cgi-bin/auth/getuserdetail": {
                String corp = corp(q);
                String[] grant = TICKETS.get(body.path("user_ticket").asText());
                if (grant == null || !grant[0].equals(corp)) {
                    throw new Fail(40129, "invalid user_ticket");
                }
                return ok.put("userid", grant[1]).put("mobile", "").put("email", grant[1] + "@" + corp);
            }
            case "/standin/sent": {
                ArrayNode list = ok.putArray("messages");
                SENT.getOrDefault(q.get("corpid"), List.of()).forEach(list::add);
                return ok;
            }
            case "/standin/remark":
                return ok.put("description", REMARKS.get(q.get("corpid") + ":" + q.get("userid") + ":" + q.get("external_userid")));
            default:
                throw new Fail(404, "no such api: " + path);
        }
    }

    static String corp(Map<String, String> q) {
        Object[] token = TOKENS.get(String.valueOf(q.get("access_token")));
        if (token == null || (long) token[1] < System.currentTimeMillis() / 1000) {
            throw new Fail(40014, "invalid access_token");
        }
        return (String) token[0];
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
