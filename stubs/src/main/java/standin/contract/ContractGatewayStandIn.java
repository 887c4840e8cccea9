// Stand-in for the partner contract gateway and the e-sign open API v5.1 server used by this
// project's runs and tests: it serves, on 127.0.0.1, the calls the program makes (partner accounts,
// e-sign accounts, company verification, seals, templates, contracts, signing, balance), keeping all
// state in memory and computing every answer from the request. GET pages under /standin/ play the
// people and consoles of the outside world (a verifying admin, a signing customer, a template
// editor, a recharge) and answer with the callback the gateway would then send.
package standin.contract;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class ContractGatewayStandIn {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String FDD_OK = "100000";

    static final class Partner { String id, key; long bizId, balance; Integer unitPrice, verifyPrice; String callbackHost; boolean opened; }
    static final class Customer { String id, openId, partnerId, companyName; int type; boolean verified, autoSign; }
    static final class Template { String id, partnerId, name, docUrl; List<String> keys = new ArrayList<>(); }
    static final class Contract { String id, partnerId, templateId, title, customerA, customerB, params, signTime; boolean signedA, signedB; }
    static final class FddTemplate { String id, openCorpId, name, status; }

    final String base;
    final AtomicLong seq = new AtomicLong(System.currentTimeMillis() % 100000 * 1000);
    final Map<String, Partner> partners = new ConcurrentHashMap<>();
    final Map<String, Customer> customers = new ConcurrentHashMap<>();
    final Map<String, String> customerByOpenId = new ConcurrentHashMap<>();
    final Map<String, String> verifications = new ConcurrentHashMap<>(); // transaction_no -> customer
    final Map<String, String> seals = new ConcurrentHashMap<>();
    final Map<String, Template> templates = new ConcurrentHashMap<>();
    final Map<String, Contract> contracts = new ConcurrentHashMap<>();
    final Map<String, String> signings = new ConcurrentHashMap<>(); // transaction_no -> contract
    final Map<String, String> fddTokens = new ConcurrentHashMap<>(); // token -> app id
    final Map<String, String> openCorpIds = new ConcurrentHashMap<>(); // client corp id -> open corp id
    final Map<String, FddTemplate> fddTemplates = new ConcurrentHashMap<>();

    ContractGatewayStandIn(String base) {
        this.base = base;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18083;
        ContractGatewayStandIn s = new ContractGatewayStandIn("http://127.0.0.1:" + port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", s::serve);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
    }

    String next(String prefix) {
        return prefix + seq.incrementAndGet();
    }

    void serve(HttpExchange ex) throws IOException {
        Object answer;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("/standin/")) {
                answer = page(path.substring(9), p);
            } else if (path.startsWith("/fdd/")) {
                answer = fdd(path.substring(4), p, ex.getRequestHeaders().getFirst("X-FASC-AccessToken"));
            } else if (path.equals("/oss/full_url")) {
                answer = ok(obj("full_url", base + "/files/" + p.get("path")));
            } else {
                answer = gateway(path, p);
            }
        } catch (IllegalArgumentException e) {
            answer = fail(1, e.getMessage());
        } catch (Exception e) {
            answer = fail(500, String.valueOf(e));
        }
        byte[] body = JSON.writeValueAsBytes(answer);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The partner gateway: every call names a partner and is signed with its key. */
    Object gateway(String path, Map<String, String> p) throws Exception {
        Partner partner = partners.get(String.valueOf(p.get("partner_id")));
        if (partner == null) {
            return fail(1001, "partner not found");
        }
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.remove("sign");
        StringBuilder text = new StringBuilder();
        signed.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
        if (!md5(text + "&partner_key=" + partner.key).equals(p.get("sign"))) {
            return fail(1002, "sign error");
        }
        switch (path) {
            case "/contract/open": {
                partner.unitPrice = Integer.valueOf(need(p, "unit_price"));
                partner.verifyPrice = Integer.valueOf(need(p, "verify_price"));
                partner.callbackHost = p.get("callback_host");
                partner.opened = true;
                return ok(obj("unit_price", partner.unitPrice, "verify_price", partner.verifyPrice));
            }
            case "/contract/account/register": {
                String openId = partner.id + "/" + need(p, "open_id");
                String id = customerByOpenId.computeIfAbsent(openId, k -> {
                    Customer c = new Customer();
                    c.id = next("CU");
                    c.openId = k;
                    c.partnerId = partner.id;
                    c.type = Integer.parseInt(need(p, "account_type"));
                    customers.put(c.id, c);
                    return c.id;
                });
                return ok(obj("customer_id", id));
            }
            case "/contract/verify/corp": {
                Customer c = customer(partner, p.get("customer_id"));
                String tx = next("TX");
                verifications.put(tx, c.id);
                return ok(obj("transaction_no", tx, "url", base + "/standin/verify?transaction_no=" + tx));
            }
            case "/contract/verify/corp_cert_info": {
                Customer c = customer(partner, verifications.get(need(p, "transaction_no")));
                if (!c.verified) {
                    return fail(2001, "verification not finished");
                }
                return ok(obj("transaction_no", p.get("transaction_no"), "company", obj("companyName", c.companyName)));
            }
            case "/contract/signature/create": {
                Customer c = customer(partner, p.get("customer_id"));
                if (!c.verified) {
                    return fail(2002, "company not verified");
                }
                seals.put(c.id, "seal/" + c.id + ".png");
                return ok(obj("signature_img_url", seals.get(c.id), "content", need(p, "content")));
            }
            case "/contract/auto_sign/authorize": {
                Customer c = customer(partner, p.get("customer_id"));
                if (!c.verified) {
                    return fail(2002, "company not verified");
                }
                return ok(obj("url", base + "/standin/authorize?customer_id=" + c.id));
            }
            case "/contract/template/upload": {
                customer(partner, p.get("customer_id"));
                Template t = new Template();
                t.id = next("TP");
                t.partnerId = partner.id;
                t.name = need(p, "template_name");
                t.docUrl = need(p, "doc_url");
                templates.put(t.id, t);
                return ok(obj("template_id", t.id));
            }
            case "/contract/template/online_edit":
                return ok(obj("url", base + "/standin/template/edit?template_id=" + template(partner, p.get("template_id")).id));
            case "/center/template/keys": {
                List<Object> keys = new ArrayList<>();
                for (String k : template(partner, p.get("template_id")).keys) {
                    keys.add(obj("key", k, "name", k, "pageBegin", 1, "xs", "0", "ys", "0"));
                }
                return ok(keys);
            }
            case "/center/contract/generate": {
                Template t = template(partner, p.get("template_id"));
                if (!partner.opened) {
                    return fail(3001, "电子合同未开通");
                }
                if (partner.balance < partner.unitPrice) {
                    return fail(3002, "余额不足");
                }
                partner.balance -= partner.unitPrice;
                Contract c = new Contract();
                c.id = next("CT");
                c.partnerId = partner.id;
                c.templateId = t.id;
                c.params = need(p, "parameter_map");
                contracts.put(c.id, c);
                return ok(obj("contract_id", c.id, "viewpdf_url", base + "/files/" + c.id + "/view",
                        "download_url", base + "/files/" + c.id + "/download"));
            }
            case "/center/contract/sign": {
                Contract c = contracts.get(need(p, "contract_id"));
                if (c == null || !c.partnerId.equals(partner.id)) {
                    throw new IllegalArgumentException("contract not found");
                }
                c.title = p.get("doc_title");
                c.customerA = customer(partner, p.get("customer_id_a")).id;
                c.customerB = customer(partner, p.get("customer_id_b")).id;
                need(p, "customer_name");
                need(p, "customer_ident_no");
                String tx = next("ST");
                signings.put(tx, c.id);
                return ok(obj("transaction_no", tx, "url", base + "/standin/sign?transaction_no=" + tx));
            }
            case "/center/account/rest_money":
                return ok(obj("left_total_money", partner.balance));
            default:
                return null;
        }
    }

    /** Pages of the outside world; each answers with the callback the gateway then sends. */
    Object page(String page, Map<String, String> p) throws Exception {
        switch (page) {
            case "partner": {
                Partner partner = new Partner();
                partner.id = next("P");
                partner.key = md5(partner.id + System.nanoTime());
                partner.bizId = Long.parseLong(need(p, "biz_id"));
                partners.put(partner.id, partner);
                return obj("partner_id", partner.id, "partner_key", partner.key);
            }
            case "recharge": {
                Partner partner = partners.get(need(p, "partner_id"));
                partner.balance += Long.parseLong(need(p, "amount"));
                return obj("left_total_money", partner.balance);
            }
            case "verify": {
                Customer c = customers.get(verifications.get(need(p, "transaction_no")));
                c.verified = true;
                c.companyName = p.getOrDefault("company_name", "company of " + c.id);
                return callback("verify", obj("partner_id", c.partnerId, "customer_id", c.id,
                        "transaction_no", p.get("transaction_no"), "status", 4, "cert_status", 1, "authentication_type", c.type));
            }
            case "authorize": {
                Customer c = customers.get(need(p, "customer_id"));
                c.autoSign = true;
                return callback("contract_auto_sign", obj("partner_id", c.partnerId, "customer_id", c.id, "status", 1));
            }
            case "template/edit": {
                Template t = templates.get(need(p, "template_id"));
                t.keys = new ArrayList<>(Arrays.asList(need(p, "keys").split(",")));
                return obj("template_id", t.id, "keys", t.keys);
            }
            case "sign": {
                String tx = need(p, "transaction_no");
                Contract c = contracts.get(signings.get(tx));
                c.signedB = true;
                c.signedA = customers.get(c.customerA).autoSign;
                c.signTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                int a = c.signedA ? 1 : 0;
                int b = c.signedB ? 1 : 0;
                return callback("contract_sign", obj("partner_id", c.partnerId, "customer_id_a", c.customerA,
                        "customer_id_b", c.customerB, "contract_id", c.id, "doc_title", c.title, "verify_status_a", a,
                        "verify_status_b", b, "status", a * b, "sign_time", c.signTime, "transaction_no", tx));
            }
            case "fdd/corp-authorize": {
                String client = need(p, "client_corp_id");
                String open = openCorpIds.computeIfAbsent(client, k -> next("OC"));
                return obj("eventType", "corp-authorize", "bizContent", JSON.writeValueAsString(obj("clientCorpId", client,
                        "openCorpId", open, "authorizationStatus", "authorized", "authResult", "success",
                        "corpIdentProcessStatus", "success")));
            }
            case "fdd/template": {
                String open = need(p, "open_corp_id");
                FddTemplate t = p.containsKey("template_id") ? fddTemplates.get(p.get("template_id")) : null;
                String event = "template-" + ("valid".equals(p.get("status")) ? "enable" : "disable");
                if (t == null) {
                    t = new FddTemplate();
                    t.id = next("ST");
                    t.openCorpId = open;
                    event = "template-create";
                    fddTemplates.put(t.id, t);
                }
                t.name = p.getOrDefault("name", t.name);
                t.status = p.getOrDefault("status", "valid");
                return obj("eventType", event, "bizContent", JSON.writeValueAsString(obj("templateId", t.id, "openCorpId", open)));
            }
            default:
                return null;
        }
    }

    /** The e-sign open API: bizContent JSON in, {code, msg, data} out. */
    Object fdd(String path, Map<String, String> p, String token) throws Exception {
        JsonNode req = JSON.readTree(p.getOrDefault("bizContent", "{}"));
        if (path.equals("/service/get-access-token")) {
            // Any non-empty appSecret is accepted here, and a token issued here stays valid until
            // the process ends, although the reply says expiresIn 7200. The open API checks the
            // secret against the app and lets its tokens lapse.
            if (req.path("appSecret").asText().isEmpty()) {
                return obj("code", "210001", "msg", "app secret missing");
            }
            String t = next("AT");
            fddTokens.put(t, "app");
            return obj("code", FDD_OK, "msg", "ok", "data", obj("accessToken", t, "expiresIn", "7200"));
        }
        if (token == null || !fddTokens.containsKey(token)) {
            return obj("code", "210002", "msg", "access token invalid");
        }
        if (path.equals("/sign-template/get-list")) {
            String open = req.path("ownerId").path("openId").asText();
            List<Object> list = new ArrayList<>();
            for (FddTemplate t : fddTemplates.values()) {
                if (t.openCorpId.equals(open)) {
                    list.add(obj("signTemplateId", t.id, "signTemplateName", t.name, "signTemplateStatus", t.status,
                            "businessTypeName", "订单合同"));
                }
            }
            return obj("code", FDD_OK, "msg", "ok", "data", obj("signTemplates", list));
        }
        if (path.equals("/seal/free-sign/get-url")) {
            String open = req.path("openCorpId").asText();
            if (!openCorpIds.containsValue(open)) {
                return obj("code", "220001", "msg", "corp not authorized");
            }
            return obj("code", FDD_OK, "msg", "ok", "data", obj("freeSignUrl", base + "/standin/fdd/free-sign?openCorpId=" + open
                    + "&businessId=" + req.path("businessId").asText()));
        }
        return null;
    }

    Customer customer(Partner partner, String id) {
        Customer c = id == null ? null : customers.get(id);
        if (c == null || !c.partnerId.equals(partner.id)) {
            throw new IllegalArgumentException("customer not found: " + id);
        }
        return c;
    }

    Template template(Partner partner, String id) {
        Template t = id == null ? null : templates.get(id);
        if (t == null || !t.partnerId.equals(partner.id)) {
            throw new IllegalArgumentException("template not found: " + id);
        }
        return t;
    }

    static String need(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new IllegalArgumentException(name + " is required");
        }
        return v;
    }

    static Object callback(String type, ObjectNode data) throws IOException {
        return obj("type", type, "data", JSON.writeValueAsString(data));
    }

    static ObjectNode ok(Object data) {
        return obj("code", 0, "msg", "ok", "data", data);
    }

    static ObjectNode fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    static ObjectNode obj(Object... kv) {
        ObjectNode n = JSON.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) {
            n.set((String) kv[i], JSON.valueToTree(kv[i + 1]));
        }
        return n;
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
