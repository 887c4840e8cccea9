// Stand-in for the WeChat API server used by this project's runs and tests: it serves, on
// 127.0.0.1, the open-platform component, web OAuth2, template-message, custom and mass message,
// media and mini-program calls the program makes, keeping all state in memory and computing every
// answer from the request.
package standin.weixin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalTime;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/** Main class: HTTP plumbing, tokens, the component calls and web OAuth2 for fans. */
public final class WeixinStandIn {

    static final ObjectMapper JSON = new ObjectMapper();
    static final long ACCESS_TTL = 7200;
    static final long CODE_TTL = 300;
    static final long FAN_REFRESH_TTL = 30L * 24 * 3600;
    static final String AVATAR_PREFIX = "/standin/avatar/";
    static final String BAD_TOKEN = "invalid credential, access_token is invalid or not latest";
    static final String[][] REGIONS = {
        {"广东", "广州"}, {"北京", "北京"}, {"上海", "上海"}, {"浙江", "杭州"}, {"四川", "成都"}, {"江苏", "南京"}};

    enum Kind { COMPONENT, APP, FAN }

    /** An access token: for the component, for an authorised app, or for a fan (then grant is set). */
    record Token(Kind kind, String appid, FanGrant grant, long expiresAt) { }

    /** What a fan granted an app through OAuth; held behind the fan's refresh token. */
    record FanGrant(String appid, String fan, String openid, String scope, long expiresAt) { }

    record OAuthCode(String appid, String scope, String fan, String componentAppid, long expiresAt) { }

    record Ticket(String ticket, long expiresAt) { }

    /** A non-JSON answer (redirect, image). */
    record Raw(int status, String contentType, byte[] body, Map<String, String> headers) { }

    interface Handler { Object handle(Req r) throws Exception; }

    record Route(String method, Handler handler) { }

    /** A WeChat-style error answer. */
    static final class WxError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        WxError(int code, String message) { super(message); this.code = code; }
    }

    /** One request: method, path, decoded query parameters, body. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        private ObjectNode json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.putIfAbsent(decode(k), decode(v));
                }
            }
            this.body = ex.getRequestBody().readAllBytes();
        }

        String q(String name) { return query.getOrDefault(name, ""); }

        String need(String name) {
            String v = q(name);
            failIf(v.isBlank(), 41001, "missing parameter " + name);
            return v;
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        ObjectNode json() {
            if (json == null) {
                try {
                    JsonNode n = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
                    failIf(!(n instanceof ObjectNode), 47001, "data format error: body is not a JSON object");
                    json = (ObjectNode) n;
                } catch (IOException e) {
                    throw new WxError(47001, "data format error: " + e.getMessage());
                }
            }
            return json;
        }
    }

    final int port;
    final String componentAppid;
    final String componentSecret;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    final Map<String, String> authorizerRefresh = new ConcurrentHashMap<>();
    final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    final Map<String, OAuthCode> codes = new ConcurrentHashMap<>();
    final Map<String, FanGrant> fanRefresh = new ConcurrentHashMap<>();
    final Map<String, Set<String>> followers = new ConcurrentHashMap<>();
    Messages messages;

    WeixinStandIn(int port, String componentAppid, String componentSecret) {
        this.port = port;
        this.componentAppid = componentAppid;
        this.componentSecret = componentSecret;
        route("POST", "/cgi-bin/component/api_component_token", this::componentToken);
        route("POST", "/cgi-bin/component/api_authorizer_token", this::authorizerToken);
        route("GET", "/cgi-bin/ticket/getticket", this::ticket);
        // WeChat gives out an authorizer refresh token only after the account's admin authorises
        // the component; this stub-only route issues one for any appid on request and keeps the
        // first one for later calls.
        route("*", "/standin/authorizer", this::seedAuthorizer);
        route("GET", "/connect/oauth2/authorize", this::authorize);
        route("GET", "/connect/qrconnect", this::authorize);
        route("GET", "/sns/oauth2/access_token", this::snsAccessToken);
        route("GET", "/sns/oauth2/component/access_token", this::snsComponentAccessToken);
        route("GET", "/sns/oauth2/refresh_token", this::snsRefresh);
        route("GET", "/sns/auth", this::snsAuth);
        route("GET", "/sns/userinfo", this::snsUserinfo);
        new TemplateMessages(this);
        new MiniPrograms(this);
        new Accounts(this);
        messages = new Messages(this);
        new Menus(this, messages, new Materials(this, messages));
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.getInteger("standin.weixin.port", 18081);
        WeixinStandIn standIn = new WeixinStandIn(port,
                System.getProperty("standin.component.appid", "wxcomponent0001"),
                System.getProperty("standin.component.secret", "componentsecret0001"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("weixin stand-in listening on http://127.0.0.1:" + port
                + " (component " + standIn.componentAppid + ")");
    }

    void route(String method, String path, Handler handler) {
        routes.put(path, new Route(method, handler));
    }

    void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        String uri = ex.getRequestURI().toString();
        try {
            Req r = new Req(ex);
            Route route = r.path.startsWith(AVATAR_PREFIX) ? new Route("GET", this::avatar)
                    : r.path.startsWith(Messages.MEDIA_PREFIX) ? new Route("GET", messages::mediaFile) : routes.get(r.path);
            if (route == null) {
                status = 404;
                out = error(40066, "invalid url " + r.path);
            } else if (!route.method.equals("*") && !route.method.equals(r.method)) {
                out = "POST".equals(route.method)
                        ? error(43002, "require POST method") : error(43001, "require GET method");
            } else {
                out = route.handler.handle(r);
            }
        } catch (WxError e) {
            out = error(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error(-1, "system error: " + e);
        }
        String note;
        if (out instanceof Raw raw) {
            raw.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.getResponseHeaders().set("Content-Type", raw.contentType);
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            ex.getResponseBody().write(raw.body);
            status = raw.status;
            note = raw.headers.isEmpty() ? raw.contentType : raw.headers.toString();
        } else {
            byte[] bytes = JSON.writeValueAsBytes(out);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            note = out instanceof ObjectNode o && o.has("errcode")
                    ? "errcode=" + o.get("errcode") + " " + o.get("errmsg").asText() : "list";
        }
        ex.close();
        System.out.println(LocalTime.now() + " " + ex.getRequestMethod() + " " + uri + " -> " + status + " " + note);
    }

    // ---- helpers shared by the API classes ----

    /** Answers with a WeChat error when the condition holds. */
    static void failIf(boolean condition, int code, String message) {
        if (condition) {
            throw new WxError(code, message);
        }
    }

    static ObjectNode ok() { return error(0, "ok"); }

    static ObjectNode error(int code, String message) {
        return JSON.createObjectNode().put("errcode", code).put("errmsg", message);
    }

    /** A field of a JSON body as text, "" when missing or null. */
    static String text(JsonNode node, String field) {
        JsonNode v = node == null ? null : node.get(field);
        return v == null || v.isNull() ? "" : v.asText();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static long now() { return Instant.now().getEpochSecond(); }

    static String newId() { return UUID.randomUUID().toString().replace("-", ""); }

    static byte[] sha1(String s) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "o" + 27 base64url characters of a SHA-1: the shape of an openid / unionid. */
    static String weixinId(String seed) {
        return "o" + Base64.getUrlEncoder().withoutPadding().encodeToString(sha1(seed)).substring(0, 27);
    }

    static String openid(String appid, String fan) { return weixinId(appid + ":" + fan); }

    static String unionid(String fan) { return weixinId("union:" + fan); }

    static boolean grantsUserinfo(String scope) {
        return "snsapi_userinfo".equals(scope) || "snsapi_login".equals(scope);
    }

    String issue(Kind kind, String appid, FanGrant grant) {
        String t = newId() + newId();
        tokens.put(t, new Token(kind, appid, grant, now() + ACCESS_TTL));
        return t;
    }

    /** The live token behind value t, or null; expired tokens are dropped. */
    Token live(String t) {
        Token token = t.isEmpty() ? null : tokens.get(t);
        if (token != null && token.expiresAt <= now()) {
            tokens.remove(t);
            return null;
        }
        return token;
    }

    Token needToken(String t, Kind kind) {
        failIf(t.isBlank(), 41001, "access_token missing");
        Token token = live(t);
        failIf(token == null || token.kind != kind, 40001, BAD_TOKEN);
        return token;
    }

    /** The appid whose live app (authorizer) token the request carries. */
    String appOf(Req r) { return needToken(r.q("access_token"), Kind.APP).appid; }

    boolean isFollower(String appid, String openid) {
        Set<String> set = followers.get(appid);
        return set != null && set.contains(openid);
    }

    // ---- open platform component ----

    Object componentToken(Req r) {
        ObjectNode b = r.json();
        failIf(!componentAppid.equals(text(b, "component_appid")), 40013, "invalid appid");
        failIf(!componentSecret.equals(text(b, "component_appsecret")), 40125, "invalid appsecret");
        // WeChat checks the verify ticket against the one it last pushed to the component; this
        // stub only requires it to be non-blank.
        failIf(text(b, "component_verify_ticket").isBlank(), 41001, "missing component_verify_ticket");
        return ok().put("component_access_token", issue(Kind.COMPONENT, componentAppid, null))
                .put("expires_in", ACCESS_TTL);
    }

    Object authorizerToken(Req r) {
        needToken(r.q("component_access_token"), Kind.COMPONENT);
        ObjectNode b = r.json();
        failIf(!componentAppid.equals(text(b, "component_appid")), 40013, "invalid appid");
        String appid = text(b, "authorizer_appid");
        String held = authorizerRefresh.get(appid);
        failIf(held == null, 40013, "invalid appid: " + appid + " has not authorised the component");
        failIf(!held.equals(text(b, "authorizer_refresh_token")), 40030, "invalid refresh_token");
        return ok().put("authorizer_access_token", issue(Kind.APP, appid, null))
                .put("expires_in", ACCESS_TTL).put("authorizer_refresh_token", held);
    }

    Object ticket(Req r) {
        String t = r.need("access_token");
        Token token = live(t);
        failIf(token == null || token.kind == Kind.FAN, 40001, BAD_TOKEN);
        String type = r.q("type").isEmpty() ? "jsapi" : r.q("type");
        // WeChat also serves type wx_card here; this stub refuses every type but jsapi.
        failIf(!type.equals("jsapi"), 40097, "invalid args: type " + type);
        Ticket ticket = tickets.compute(token.appid + ":" + type, (k, old) ->
                old != null && old.expiresAt > now() ? old : new Ticket(newId() + newId(), now() + ACCESS_TTL));
        return ok().put("ticket", ticket.ticket).put("expires_in", ticket.expiresAt - now());
    }

    Object seedAuthorizer(Req r) {
        String appid = r.need("appid");
        String refresh = authorizerRefresh.computeIfAbsent(appid, k -> "refreshtoken@" + newId());
        return ok().put("authorizer_appid", appid).put("authorizer_refresh_token", refresh);
    }

    // ---- web OAuth2 for fans ----

    Object authorize(Req r) {
        String appid = r.need("appid");
        String redirect = r.need("redirect_uri");
        String scope = r.need("scope");
        failIf(!"code".equals(r.q("response_type")), 40097, "invalid args: response_type must be code");
        failIf(!Set.of("snsapi_base", "snsapi_userinfo", "snsapi_login").contains(scope),
                40097, "invalid args: scope " + scope);
        String component = r.q("component_appid");
        failIf(!component.isEmpty() && !component.equals(componentAppid), 40013, "invalid component_appid");
        // WeChat identifies the user from their WeChat session and may ask for consent; this stub
        // takes the user from the standin_user parameter or the X-Standin-User header, else "fan",
        // and redirects at once.
        String fan = !r.q("standin_user").isBlank() ? r.q("standin_user")
                : !r.header("X-Standin-User").isBlank() ? r.header("X-Standin-User") : "fan";
        String code = newId();
        codes.put(code, new OAuthCode(appid, scope, fan, component, now() + CODE_TTL));
        int hash = redirect.indexOf('#');
        String base = hash < 0 ? redirect : redirect.substring(0, hash);
        String fragment = hash < 0 ? "" : redirect.substring(hash);
        String location = base + (base.contains("?") ? "&" : "?") + "code=" + code
                + "&state=" + URLEncoder.encode(r.q("state"), StandardCharsets.UTF_8).replace("+", "%20") + fragment;
        return new Raw(302, "text/plain", new byte[0], Map.of("Location", location));
    }

    Object snsAccessToken(Req r) {
        String appid = r.need("appid");
        // WeChat checks the secret against the app's own; here any non-blank value passes.
        failIf(r.q("secret").isBlank(), 40125, "invalid appsecret");
        checkGrantType(r, "authorization_code");
        return redeem(appid, r.need("code"), null);
    }

    Object snsComponentAccessToken(Req r) {
        String appid = r.need("appid");
        checkGrantType(r, "authorization_code");
        failIf(!componentAppid.equals(r.q("component_appid")), 40013, "invalid component_appid");
        needToken(r.q("component_access_token"), Kind.COMPONENT);
        return redeem(appid, r.need("code"), componentAppid);
    }

    static void checkGrantType(Req r, String expected) {
        failIf(!expected.equals(r.q("grant_type")), 40002, "invalid grant_type");
    }

    /** Uses up a code issued for appid (and, when given, for that component) and answers with tokens. */
    ObjectNode redeem(String appid, String codeValue, String component) {
        OAuthCode code = codes.get(codeValue);
        if (code == null || code.expiresAt <= now() || !code.appid.equals(appid)
                || component != null && !component.equals(code.componentAppid)
                || !codes.remove(codeValue, code)) {
            throw new WxError(40029, "invalid code");
        }
        String openid = openid(appid, code.fan);
        FanGrant grant = new FanGrant(appid, code.fan, openid, code.scope, now() + FAN_REFRESH_TTL);
        String refresh = newId() + newId();
        fanRefresh.put(refresh, grant);
        // Redeeming a code also makes the fan a follower of appid here, so the follower check in
        // TemplateMessages.send passes for them; in WeChat, authorising through OAuth does not
        // subscribe the user to the account.
        followers.computeIfAbsent(appid, k -> ConcurrentHashMap.newKeySet()).add(openid);
        ObjectNode out = fanTokens(grant, refresh);
        if (grantsUserinfo(code.scope)) {
            out.put("unionid", unionid(code.fan));
        }
        return out;
    }

    ObjectNode fanTokens(FanGrant grant, String refresh) {
        return ok().put("access_token", issue(Kind.FAN, grant.appid, grant)).put("expires_in", ACCESS_TTL)
                .put("refresh_token", refresh).put("openid", grant.openid).put("scope", grant.scope);
    }

    Object snsRefresh(Req r) {
        String appid = r.need("appid");
        checkGrantType(r, "refresh_token");
        String refresh = r.need("refresh_token");
        FanGrant grant = fanRefresh.get(refresh);
        failIf(grant == null || grant.expiresAt <= now() || !grant.appid.equals(appid), 40030, "invalid refresh_token");
        return fanTokens(grant, refresh);
    }

    /** The live fan token of the request, checked against its openid parameter. */
    FanGrant fanOf(Req r) {
        FanGrant grant = needToken(r.q("access_token"), Kind.FAN).grant;
        failIf(!grant.openid.equals(r.q("openid")), 40003, "invalid openid");
        return grant;
    }

    Object snsAuth(Req r) { fanOf(r); return ok(); }

    Object snsUserinfo(Req r) {
        FanGrant grant = fanOf(r);
        failIf(!grantsUserinfo(grant.scope), 48001, "api unauthorized: scope " + grant.scope);
        // Nickname, sex and region are computed from a SHA-1 of the fan name, and the avatar URL
        // points at this server, where WeChat returns the user's real profile and an avatar hosted
        // on its own servers.
        byte[] h = sha1(grant.fan);
        String[] region = REGIONS[(h[1] & 0xff) % REGIONS.length];
        ObjectNode out = ok().put("openid", grant.openid).put("nickname", grant.fan).put("sex", (h[0] & 0xff) % 3)
                .put("province", region[0]).put("city", region[1]).put("country", "中国")
                .put("headimgurl", "http://127.0.0.1:" + port + AVATAR_PREFIX + grant.openid);
        out.putArray("privilege");
        return out.put("unionid", unionid(grant.fan));
    }

    /** The avatar of the openid (or appid) in the path. */
    Object avatar(Req r) throws IOException {
        return png(r.path.substring(AVATAR_PREFIX.length()));
    }

    /** A 64x64 PNG in a colour computed from the seed. */
    static Raw png(String seed) throws IOException {
        byte[] h = sha1(seed);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(h[0] & 0xff, h[1] & 0xff, h[2] & 0xff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Raw(200, "image/png", png.toByteArray(), Map.of());
    }
}
