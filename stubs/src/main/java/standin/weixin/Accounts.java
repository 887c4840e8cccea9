// Stand-in for the WeChat API server used by this project's runs and tests: an account admin
// authorising an official account to the component (pre-auth code, authorisation page, query
// auth, authorizer info) and the account's parametric QR codes. State is kept in memory.
package standin.weixin;

import static standin.weixin.WeixinStandIn.failIf;
import static standin.weixin.WeixinStandIn.newId;
import static standin.weixin.WeixinStandIn.now;
import static standin.weixin.WeixinStandIn.ok;
import static standin.weixin.WeixinStandIn.text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.weixin.WeixinStandIn.Kind;
import standin.weixin.WeixinStandIn.Raw;
import standin.weixin.WeixinStandIn.Req;
import standin.weixin.WeixinStandIn.WxError;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers the component-authorisation and QR-code routes on the shared server and keeps pre-auth
 * codes, auth codes, chosen accounts and QR tickets in maps; a pre-auth code is used by the login
 * page, whose auth code is then used by query auth.
 */
final class Accounts {

    /** What an admin chose on the authorisation page: the account and what it is. */
    record Account(String appid, String nickname, int serviceType, int verifyType, String funcs) { }

    record AuthCode(Account account, long expiresAt) { }

    record Qrcode(String appid, String actionName, String scene, long expiresAt) { }

    final WeixinStandIn wx;
    final Map<String, Long> preAuthCodes = new ConcurrentHashMap<>();
    final Map<String, AuthCode> authCodes = new ConcurrentHashMap<>();
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Qrcode> qrcodes = new ConcurrentHashMap<>();

    Accounts(WeixinStandIn wx) {
        this.wx = wx;
        wx.route("POST", "/cgi-bin/component/api_create_preauthcode", this::preAuthCode);
        wx.route("GET", "/cgi-bin/componentloginpage", this::loginPage);
        wx.route("POST", "/cgi-bin/component/api_query_auth", this::queryAuth);
        wx.route("POST", "/cgi-bin/component/api_get_authorizer_info", this::authorizerInfo);
        wx.route("POST", "/cgi-bin/qrcode/create", this::createQrcode);
        wx.route("GET", "/cgi-bin/showqrcode", this::showQrcode);
    }

    void checkComponent(Req r) {
        wx.needToken(r.q("component_access_token"), Kind.COMPONENT);
        failIf(!wx.componentAppid.equals(text(r.json(), "component_appid")), 40013, "invalid component_appid");
    }

    Object preAuthCode(Req r) {
        checkComponent(r);
        String code = "preauthcode@" + newId();
        preAuthCodes.put(code, now() + 1800);
        return ok().put("pre_auth_code", code).put("expires_in", 1800);
    }

    /**
     * The page an admin opens: the account is named by standin_appid (and standin_nickname,
     * standin_service_type, standin_verify_type, standin_funcs); it redirects with an auth code.
     */
    Object loginPage(Req r) {
        // Unlike WeChat's authorisation page, where the admin scans and confirms, this one
        // redirects at once, taking the account from the standin_* parameters.
        failIf(!wx.componentAppid.equals(r.q("component_appid")), 40013, "invalid component_appid");
        Long expiresAt = preAuthCodes.remove(r.need("pre_auth_code"));
        failIf(expiresAt == null || expiresAt <= now(), 61010, "pre_auth_code is invalid or expired");
        String appid = r.need("standin_appid");
        Account account = new Account(appid, r.q("standin_nickname").isBlank() ? "公众号" + appid : r.q("standin_nickname"),
                r.q("standin_service_type").isBlank() ? 2 : Integer.parseInt(r.q("standin_service_type")),
                r.q("standin_verify_type").isBlank() ? 0 : Integer.parseInt(r.q("standin_verify_type")),
                r.q("standin_funcs").isBlank() ? "1,2,3,4,15" : r.q("standin_funcs"));
        accounts.put(appid, account);
        String code = "queryauthcode@" + newId();
        authCodes.put(code, new AuthCode(account, now() + 3600));
        String redirect = r.need("redirect_uri");
        return new Raw(302, "text/plain", new byte[0], Map.of("Location", redirect + (redirect.contains("?") ? "&" : "?")
                + "auth_code=" + URLEncoder.encode(code, StandardCharsets.UTF_8) + "&expires_in=3600"));
    }

    Object queryAuth(Req r) {
        checkComponent(r);
        AuthCode code = authCodes.remove(text(r.json(), "authorization_code"));
        failIf(code == null || code.expiresAt <= now(), 61009, "code is invalid or expired");
        Account account = code.account;
        String refresh = wx.authorizerRefresh.computeIfAbsent(account.appid, k -> "refreshtoken@" + newId());
        ObjectNode out = ok();
        ObjectNode info = out.putObject("authorization_info").put("authorizer_appid", account.appid)
                .put("authorizer_access_token", wx.issue(Kind.APP, account.appid, null))
                .put("expires_in", WeixinStandIn.ACCESS_TTL).put("authorizer_refresh_token", refresh);
        ArrayNode funcs = info.putArray("func_info");
        for (String id : account.funcs.split(",")) {
            funcs.addObject().putObject("funcscope_category").put("id", Integer.parseInt(id.trim()));
        }
        return out;
    }

    Object authorizerInfo(Req r) {
        checkComponent(r);
        String appid = text(r.json(), "authorizer_appid");
        Account account = accounts.get(appid);
        if (account == null && wx.authorizerRefresh.containsKey(appid)) {
            account = new Account(appid, "公众号" + appid, 2, 0, "1,2,3,4,15");
        }
        failIf(account == null, 40013, "invalid appid: " + appid + " has not authorised the component");
        String ghId = "gh_" + WeixinStandIn.weixinId("gh:" + appid).substring(1, 13).toLowerCase();
        ObjectNode out = ok();
        ObjectNode info = out.putObject("authorizer_info").put("nick_name", account.nickname)
                .put("head_img", "http://127.0.0.1:" + wx.port + WeixinStandIn.AVATAR_PREFIX + appid)
                .put("user_name", ghId).put("principal_name", account.nickname + "主体").put("alias", "alias_" + appid)
                .put("qrcode_url", "http://127.0.0.1:" + wx.port + WeixinStandIn.AVATAR_PREFIX + ghId);
        info.putObject("service_type_info").put("id", account.serviceType);
        info.putObject("verify_type_info").put("id", account.verifyType);
        int verified = account.verifyType == 0 ? 1 : 0;
        info.putObject("business_info").put("open_store", 0).put("open_scan", 0).put("open_pay", verified)
                .put("open_card", verified).put("open_shake", 0);
        out.putObject("authorization_info").put("authorizer_appid", appid);
        return out;
    }

    Object createQrcode(Req r) {
        String appid = wx.appOf(r);
        ObjectNode b = r.json();
        String action = text(b, "action_name");
        failIf(!Set.of("QR_SCENE", "QR_STR_SCENE", "QR_LIMIT_SCENE", "QR_LIMIT_STR_SCENE").contains(action),
                40097, "invalid action_name " + action);
        JsonNode scene = b.path("action_info").path("scene");
        boolean str = action.contains("STR");
        String value = text(scene, str ? "scene_str" : "scene_id");
        failIf(value.isBlank(), 41001, "missing scene");
        failIf(str && value.length() > 64, 40097, "scene_str longer than 64");
        failIf(!str && !value.matches("\\d+"), 40097, "scene_id must be a positive integer");
        failIf(action.equals("QR_LIMIT_SCENE") && Long.parseLong(value) > 100000, 40097, "scene_id out of 1-100000");
        boolean temporary = !action.contains("LIMIT");
        long seconds = temporary ? Math.min(b.path("expire_seconds").asLong(30), 2592000) : 0;
        String ticket = "gQ" + newId();
        qrcodes.put(ticket, new Qrcode(appid, action, value, temporary ? now() + seconds : Long.MAX_VALUE));
        ObjectNode out = ok().put("ticket", ticket).put("url", "http://127.0.0.1:" + wx.port + "/q/" + ticket);
        return temporary ? out.put("expire_seconds", seconds) : out;
    }

    Object showQrcode(Req r) throws Exception {
        Qrcode qrcode = qrcodes.get(r.need("ticket"));
        if (qrcode == null || qrcode.expiresAt <= now()) {
            throw new WxError(40097, "invalid ticket");
        }
        return WeixinStandIn.png(qrcode.appid + ":" + qrcode.scene);
    }
}
