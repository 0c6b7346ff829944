/*
 * Stand-in for the app's own REST server: the one website/ApiClient and website/UserLoginClient
 * call through retrofit, and whose pay, plan, user guide and download pages the app opens in web
 * views. A JDK HTTP server on loopback that keeps its state in memory and starts from the JSON
 * files in stubs/server/data/ (pictures are solid placeholder PNGs made in code). The /admin calls
 * stand in for the back office (contract checks, monthly withholding) and for the SMS gateway.
 *
 * Replies follow what the app's parsers need (they read gson's map text, see
 * HomePageDataUtils.initContractData and WebErrorHandler): contract objects list contractId and the
 * scalars, then selectedModel, selectedPackage and realnameProfileValidation; tokens and values read
 * through org.json are single tokens; errors are {"errorCode": "<string>", "errorMsg": "<one token>",
 * "requestId": n}, "322302" when the user has no current contract.
 *
 * Run: java -cp <classes>:<gson.jar> com.talridex.zerobuyphone.stubserver.StubServer [port]
 * from the project directory (data: -Dstubserver.data, config.xml: -Dstubserver.config, 3DES key:
 * -Dstubserver.secretKey). Without a port it takes the one of config.xml's rest_service_endpoint,
 * else 18080.
 */
package com.talridex.zerobuyphone.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's calls on a loopback JDK HttpServer with four worker threads: exchange parses
 * each request into a Req, runs route under this object's lock so the in-memory maps and counters
 * see one request at a time, and turns any exception into the JSON error reply. route tries the
 * API paths in order and hands the rest to pages, which ends in a 404. Tokens map to user ids, and
 * contract calls refuse other users' contracts. Profile submission moves a contract to 2, status 7
 * set through /admin makes a payment due, and paying signs it (11), then counts periods through 12
 * to 21.
 */
public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final File dataDir = new File(System.getProperty("stubserver.data", "stubs/server/data"));
    private static final File CONFIG = new File(System.getProperty("stubserver.config", "src/main/assets/config.xml"));
    private final JsonArray brands, models, ads, cities, notices, banks, numbers, segments;
    private final JsonObject settings;
    private final String publicKey;
    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<Integer, Contract> contracts = new LinkedHashMap<Integer, Contract>();
    private final Map<String, Integer> booked = new HashMap<String, Integer>();
    private final Map<Integer, Integer> sales = new HashMap<Integer, Integer>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private int nextUserId = 1001, nextContractId = 1, nextPhoto = 1, nextTrans = 1, requestId = 0;
    private String secretKey;
    private HttpServer http;
    private ExecutorService executor;

    static class User {
        int id;
        String phone, name, idCard;
    }

    static class ApiError extends RuntimeException {
        final int http;
        final String code;

        ApiError(int http, String code, String msg) {
            super(msg);
            this.http = http;
            this.code = code;
        }
    }

    public StubServer() throws Exception {
        brands = load("brands.json").getAsJsonArray();
        models = load("models.json").getAsJsonArray();
        ads = load("ads.json").getAsJsonArray();
        cities = load("cities.json").getAsJsonArray();
        notices = load("notices.json").getAsJsonArray();
        banks = load("banks.json").getAsJsonArray();
        JsonObject pool = load("numbers.json").getAsJsonObject();
        numbers = pool.getAsJsonArray("numbers");
        segments = pool.getAsJsonArray("segments");
        settings = load("settings.json").getAsJsonObject();
        for (JsonElement m : models) {
            sales.put(m.getAsJsonObject().get("modelId").getAsInt(), m.getAsJsonObject().get("sales").getAsInt());
        }
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        publicKey = Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPublic().getEncoded());
    }

    private JsonElement load(String name) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        }
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port). */
    public synchronized StubServer start(int port) throws IOException {
        secretKey = System.getProperty("stubserver.secretKey", CardCrypto.configValue(CONFIG, "secret_key"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
        System.out.println("stub server: http://127.0.0.1:" + port() + (secretKey == null ? " (no secret_key)" : ""));
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code sent to that phone number (also GET /admin/lastCode?phoneNumber=). */
    public synchronized String lastVerificationCode(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }

    public static void main(String[] args) throws Exception {
        int port = 18080;
        String endpoint = CardCrypto.configValue(CONFIG, "rest_service_endpoint");
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else if (endpoint != null && URI.create(endpoint).getPort() > 0) {
            port = URI.create(endpoint).getPort();
        }
        new StubServer().start(port);
    }

    // ---- HTTP plumbing ----

    static class Req {
        final String method, path, base;
        final Headers headers;
        final Map<String, String> query = new HashMap<String, String>(), form = new HashMap<String, String>();
        final Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String[] g;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            String host = headers.getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            decode(ex.getRequestURI().getRawQuery(), query);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(new String(body, StandardCharsets.UTF_8), form);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        private static void decode(String text, Map<String, String> into) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || head < 0 || head > next) {
                    return;
                }
                Matcher name = Pattern.compile("name=\"([^\"]*)\"")
                        .matcher(new String(body, start, head - start, StandardCharsets.ISO_8859_1));
                if (name.find()) {
                    parts.put(name.group(1), Arrays.copyOfRange(body, head + 4, next - 2));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = from; i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** Method and whole path match; the regex groups land in g. */
        boolean at(String m, String regex) {
            Matcher x = Pattern.compile(regex).matcher(path);
            if (!method.equals(m) || !x.matches()) {
                return false;
            }
            g = new String[x.groupCount()];
            for (int i = 0; i < g.length; i++) {
                g[i] = x.group(i + 1);
            }
            return true;
        }

        String q(String key) {
            return query.get(key);
        }

        /** A form field that must be there and not empty. */
        String f(String key) {
            String v = form.get(key);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(400, "322303", "缺少参数" + key);
            }
            return v.trim();
        }

        static int num(String v, int def) {
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "322303", "参数格式错误");
            }
        }
    }

    static class Res {
        int status;
        String type, location;
        byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        Req r = null;
        try {
            r = new Req(ex);
            synchronized (this) {
                res = route(r);
            }
        } catch (ApiError e) {
            res = error(e);
        } catch (Exception e) {
            e.printStackTrace();
            res = error(new ApiError(500, "322500", "服务器内部错误"));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status
                + (r == null ? "" : " [OperatorCode=" + r.headers.getFirst("OperatorCode") + " BizCode="
                + r.headers.getFirst("BizCode") + " CityCode=" + r.headers.getFirst("CityCode") + "]"));
        ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.location != null) {
            ex.getResponseHeaders().set("Location", res.location);
        }
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private synchronized Res error(ApiError e) {
        return new Res(e.http, "application/json; charset=UTF-8", GSON.toJson(
                obj("errorCode", e.code, "errorMsg", e.getMessage(), "requestId", ++requestId)).getBytes(StandardCharsets.UTF_8));
    }

    private static Res json(JsonElement e) {
        return new Res(200, "application/json; charset=UTF-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Res page(String title, String body) {
        return new Res(200, "text/html; charset=UTF-8", Pages.html(title, body));
    }

    private static Res redirect(String location) {
        Res res = new Res(303, "text/plain", new byte[0]);
        res.location = location;
        return res;
    }

    /** A JSON object from key, value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean
                    ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static int i(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsInt();
    }

    private static String s(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---- routes ----

    private Res route(Req r) throws Exception {
        if (r.at("GET", "/zerobuyphone/phoneModels")) {
            return phoneList(r);
        } else if (r.at("GET", "/zerobuyphone/phoneModels/(\\d+)")) {
            return phoneDetail(r, model(r.g[0]));
        } else if (r.at("GET", "/zerobuyphone/ads")) {
            JsonArray list = new JsonArray();
            for (JsonElement ad : ads) {
                boolean page = i(ad, "adType") != 2;
                list.add(obj("adId", i(ad, "adId"), "adType", i(ad, "adType"), "picture", r.base + "/img/" + s(ad, "picture"),
                        "title", s(ad, "title"), "modelId", i(ad, "modelId"),
                        "pageUrl", page ? r.base + "/zerobuyphone/ads/" + i(ad, "adId") + "/page" : null));
            }
            return json(list);
        } else if (r.at("GET", "/zerobuyphone/brands")) {
            return json(brands);
        } else if (r.at("GET", "/zerobuyphone/cities")) {
            return json(cities);
        } else if (r.at("GET", "/zerobuyphone/users/(\\d+)/contracts")) {
            return userContracts(r, user(r, r.g[0]));
        } else if (r.at("DELETE", "/zerobuyphone/contracts/(\\d+)")) {
            return cancel(contract(r, r.g[0]));
        } else if (r.at("GET", "/zerobuyphone/contracts/(\\d+)/processes")) {
            JsonArray list = new JsonArray();
            for (String[] p : contract(r, r.g[0]).processes) {
                list.add(obj("description", p[0], "processDatetime", p[1]));
            }
            return json(list);
        } else if (r.at("GET", "/zerobuyphone/users/(\\d+)/bizQualification")) {
            User u = user(r, r.g[0]);
            qualify(u, r.q("userName"), r.q("idCardNumber"));
            return json(obj("userId", u.id, "qualified", true));
        } else if (r.at("POST", "/zerobuyphone/v2/contracts/(\\d+)/applications")) {
            return changeCard(r, contract(r, r.g[0]));
        } else if (r.at("POST", "/zerobuyphone/contracts/(\\d+)/photos")) {
            return photo(r, contract(r, r.g[0]));
        } else if (r.at("GET", "/zerobuyphone/v2/rsaPublicKey")) {
            return json(obj("publicKey", "-----BEGIN PUBLIC KEY-----" + publicKey + "-----END PUBLIC KEY-----"));
        } else if (r.at("POST", "/zerobuyphone/contracts/(\\d+)")) {
            return commitProfile(r, contract(r, r.g[0]));
        } else if (r.at("POST", "/zerobuyphone/contracts/(\\d+)/bankcardRealNameAuth")) {
            Contract c = contract(r, r.g[0]);
            if (c.status != 0 && c.status != 1) {
                throw new ApiError(409, "322308", "合约状态不允许该操作");
            }
            JsonObject bank = cardAuth(r);
            c.bankCardNumber = r.f("bankCardNumber");
            c.bankName = s(bank, "bankName");
            c.bankLogo = s(bank, "bankLogoUrl");
            process(c, "银行卡实名认证通过");
            return json(obj("contractId", c.contractId, "bankName", c.bankName));
        } else if (r.at("GET", "/bankCardService/availableCards")) {
            int type = Req.num(r.q("cardType"), 2);
            JsonArray list = new JsonArray();
            for (JsonElement bank : banks) {
                JsonArray bins = new JsonArray();
                for (JsonElement card : bank.getAsJsonObject().getAsJsonArray("cards")) {
                    if (i(card, "cardType") == type) {
                        bins.add(obj("bin", s(card, "bin")));
                    }
                }
                list.add(obj("bankName", s(bank, "bankName"), "bankLogoUrl", r.base + "/img/" + s(bank, "bankLogoUrl"),
                        "creditCards", bins));
            }
            return json(list);
        } else if (r.at("POST", "/bankCardService/cardbinValidate")) {
            JsonObject bank = bankOf(r.f("bankCardNumber"));
            return json(obj("bankName", s(bank, "bankName"), "bankLogoUrl", r.base + "/img/" + s(bank, "bankLogoUrl")));
        } else if (r.at("POST", "/zerobuyphone/contracts/(\\d+)/bankCardbinValidate")) {
            Contract c = contract(r, r.g[0]);
            JsonObject bank = bankOf(r.f("bankCardNumber"));
            if (r.f("bankCardNumber").equals(c.bankCardNumber)) {
                throw new ApiError(409, "322318", "新卡与原卡相同");
            }
            return json(obj("bankName", s(bank, "bankName"), "bankLogoUrl", r.base + "/img/" + s(bank, "bankLogoUrl")));
        } else if (r.at("GET", "/zerobuyphone/contracts/(\\d+)/transactions")) {
            return json(contract(r, r.g[0]).transactions);
        } else if (r.at("POST", "/zerobuyphone/contracts/(\\d+)/order")) {
            Contract c = contracts.get(Req.num(r.g[0], 0));
            if (c == null) {
                throw new ApiError(404, "322302", "合约不存在");
            }
            return json(obj("orderId", String.format("OD%s%06d", c.contractNumber.substring(2), nextTrans++),
                    "contractId", c.contractId, "payAmount", c.needPay ? due(c) : 0));
        } else if (r.at("GET", "/notices")) {
            return json(notices);
        } else if (r.at("GET", "/zerobuyphone/phoneNumberSegments")) {
            JsonArray list = new JsonArray();
            for (JsonElement seg : segments) {
                list.add(obj("segment", seg.getAsString()));
            }
            return json(list);
        } else if (r.at("GET", "/zerobuyphone/resourceUrl")) {
            return json(obj("bizType", i(settings, "bizType"), "isRecommend", i(settings, "isRecommend"),
                    "isNewNumberPool", i(settings, "isNewNumberPool"), "userGuideUrl", r.base + "/zerobuyphone/userGuide",
                    "appDownloadUrl", r.base + "/zerobuyphone/appDownload"));
        } else if (r.at("GET", "/zerobuyphone/phoneNumbers")) {
            return phoneNumbers(r);
        } else if (r.at("POST", "/zerobuyphone/authService/loginByIdcard")) {
            String name = r.f("userName"), id = r.f("idCardNumber").toUpperCase();
            person(name, id);
            User u = userByIdCard(name, id);
            return json(obj("userId", u.id, "userAccessToken", token(u)));
        } else if (r.at("POST", "/authService/sendVerificationCode")) {
            String phone = phone(r.f("phoneNumber"));
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            lastCodes.put(phone, code);
            System.out.println("[SMS to " + phone + "] verification code " + code);
            return json(obj("phoneNumber", phone));
        } else if (r.at("POST", "/authService/checkVerificationCode")) {
            String phone = phone(r.f("phoneNumber"));
            if (!r.f("code").equals(codes.get(phone))) {
                throw new ApiError(400, "322304", "验证码错误");
            }
            codes.remove(phone);
            User u = null;
            for (User each : users.values()) {
                if (phone.equals(each.phone)) {
                    u = each;
                }
            }
            if (u == null) {
                u = newUser(phone, null, null);
            }
            return json(obj("userId", u.id, "userAccessToken", token(u)));
        } else if (r.at("POST", "/zerobuyphone/bizService/phoneNumberApplication")) {
            return applyNumber(r);
        } else if (r.at("POST", "/zerobuyphone/users/(\\d+)/contracts")) {
            User u = user(r, r.g[0]);
            String name = r.f("userName"), id = r.f("idCardNumber").toUpperCase();
            qualify(u, name, id);
            Contract c = newContract(r, u, name, id, u.phone);
            return json(obj("contractId", c.contractId, "deadline", i(settings, "deadline")));
        }
        return pages(r);
    }

    private Res pages(Req r) throws Exception {
        if (r.at("GET", "/img/([\\w.-]+)\\.png")) {
            return new Res(200, "image/png", Pages.png(r.g[0]));
        } else if (r.at("GET", "/photos/([\\w.-]+)") && photos.containsKey(r.g[0])) {
            return new Res(200, "image/jpeg", photos.get(r.g[0]));
        } else if (r.at("GET", "/zerobuyphone/phoneModels/(\\d+)/intro")) {
            JsonObject m = model(r.g[0]);
            StringBuilder sb = new StringBuilder("<p>" + Pages.esc(s(m, "introText")) + "</p>");
            for (JsonElement p : m.getAsJsonArray("pictures")) {
                sb.append("<p><img width=\"160\" src=\"/img/").append(p.getAsString()).append("\"></p>");
            }
            return page(s(m, "brand") + " " + s(m, "modelName"), sb.toString());
        } else if (r.at("GET", "/zerobuyphone/phoneModels/(\\d+)/parameters")) {
            JsonObject m = model(r.g[0]);
            StringBuilder sb = new StringBuilder("<table>");
            for (JsonElement p : m.getAsJsonArray("parameters")) {
                sb.append("<tr><td>").append(Pages.esc(p.getAsJsonArray().get(0).getAsString())).append("</td><td>")
                        .append(Pages.esc(p.getAsJsonArray().get(1).getAsString())).append("</td></tr>");
            }
            return page(s(m, "brand") + " " + s(m, "modelName") + " 参数", sb.append("</table>").toString());
        } else if (r.at("GET", "/zerobuyphone/ads/(\\d+)/page")) {
            for (JsonElement ad : ads) {
                if (s(ad, "adId").equals(r.g[0])) {
                    return page(s(ad, "title"), "<p><img width=\"160\" src=\"/img/" + s(ad, "picture") + "\"></p><p>"
                            + Pages.esc(s(ad, "text")) + "</p>");
                }
            }
        } else if (r.at("GET", "/zerobuyphone/callpackage")) {
            Map<String, JsonObject> plans = new LinkedHashMap<String, JsonObject>();
            for (JsonElement m : models) {
                for (JsonElement e : m.getAsJsonObject().getAsJsonArray("editions")) {
                    for (JsonElement p : e.getAsJsonObject().getAsJsonArray("packages")) {
                        plans.put(s(p, "callsPackageName"), p.getAsJsonObject());
                    }
                }
            }
            StringBuilder sb = new StringBuilder("<p>运营商 " + Pages.esc(r.q("operatorCode")) + "</p><table>");
            for (JsonObject p : plans.values()) {
                sb.append("<tr><td>").append(Pages.esc(s(p, "callsPackageName"))).append("</td><td>")
                        .append(Pages.esc(s(p, "callsPackageTagline"))).append("</td><td>")
                        .append(Pages.yuan(i(p, "monthlyPayAmount"))).append("/月</td></tr>");
            }
            return page("资费套餐", sb.append("</table>").toString());
        } else if (r.at("GET", "/zerobuyphone/userGuide")) {
            StringBuilder sb = new StringBuilder("<ol>");
            for (JsonElement step : settings.getAsJsonArray("userGuide")) {
                sb.append("<li>").append(Pages.esc(step.getAsString())).append("</li>");
            }
            return page("使用指南", sb.append("</ol>").toString());
        } else if (r.at("GET", "/zerobuyphone/appDownload")) {
            return page("客户端下载", "<p>" + Pages.esc(s(settings, "appDownload")) + "</p><p><a href=\"/zerobuyphone/userGuide\">"
                    + "使用指南</a></p>");
        } else if (r.at("GET", "/zerobuyphone/startpay")) {
            Contract c = contracts.get(Req.num(r.q("signed_id"), 0));
            if (c == null) {
                return page("支付", "<p>合约不存在</p><p><a href=\"/zerobuyphone/endpay?message=" + enc("合约不存在") + "\">返回</a></p>");
            }
            String info = "<p>合约编号 " + Pages.esc(c.contractNumber) + "</p><p>" + Pages.esc(s(c.model, "brand") + " "
                    + s(c.model, "modelName") + " " + s(c.edition, "name")) + "</p>";
            if (!c.needPay) {
                return page("支付", info + "<p>当前无需支付</p><p><a href=\"/zerobuyphone/endpay?message=" + enc("无需支付")
                        + "\">返回</a></p>");
            }
            return page("支付", info + "<p>应付金额 " + Pages.yuan(due(c)) + "</p><form method=\"post\" "
                    + "action=\"/zerobuyphone/startpay\"><input type=\"hidden\" name=\"signed_id\" value=\"" + c.contractId
                    + "\"><button id=\"pay\" type=\"submit\">确认支付</button></form>");
        } else if (r.at("POST", "/zerobuyphone/startpay")) {
            Contract c = contracts.get(Req.num(r.form.get("signed_id"), 0));
            if (c == null || !c.needPay) {
                return redirect(r.base + "/zerobuyphone/endpay?message=" + enc(c == null ? "合约不存在" : "无需支付"));
            }
            pay(c, due(c), "00");
            return redirect(r.base + "/zerobuyphone/endpay?message=" + enc("支付成功"));
        } else if (r.at("GET", "/zerobuyphone/endpay")) {
            return page("支付结果", "<p>" + Pages.esc(r.q("message")) + "</p>");
        } else if (r.at("POST", "/admin/contractStatus")) {
            return adminStatus(r, adminContract(r));
        } else if (r.at("POST", "/admin/withhold")) {
            Contract c = adminContract(r);
            if (c.status != 11 && c.status != 12) {
                throw new ApiError(409, "322308", "合约状态不允许该操作");
            }
            String result = r.q("transStatus") == null ? "00" : r.q("transStatus");
            pay(c, c.price("monthlyPayAmount"), result);
            return json(c.toJson(r.base));
        } else if (r.at("POST", "/admin/notice")) {
            // A notice published (title=) or withdrawn again (remove=noticeId).
            if (r.q("remove") != null) {
                for (int n = notices.size() - 1; n >= 0; n--) {
                    if (s(notices.get(n), "noticeId").equals(r.q("remove"))) {
                        notices.remove(n);
                    }
                }
                return json(notices);
            }
            JsonObject notice = obj("noticeId", 100 + notices.size(), "title", r.q("title"),
                    "content", r.q("title"), "pubDatetime", now());
            notices.add(notice);
            return json(notice);
        } else if (r.at("GET", "/admin/lastCode")) {
            return json(obj("phoneNumber", r.q("phoneNumber"), "code", lastCodes.get(r.q("phoneNumber"))));
        }
        throw new ApiError(404, "322404", "接口不存在");
    }

    private static String enc(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }

    // ---- phones and numbers ----

    private JsonObject model(String id) {
        for (JsonElement m : models) {
            if (s(m, "modelId").equals(id)) {
                return m.getAsJsonObject();
            }
        }
        throw new ApiError(404, "322320", "机型不存在");
    }

    private static int lowestPrice(JsonObject m) {
        int low = Integer.MAX_VALUE;
        for (JsonElement e : m.getAsJsonArray("editions")) {
            low = Math.min(low, i(e, "marketPrice"));
        }
        return low;
    }

    /** sortType 1 data order, 2 best-selling, 3 price high to low, 4 price low to high; brandId 0 = all. */
    private Res phoneList(Req r) {
        int sort = Req.num(r.q("sortType"), 1), brand = Req.num(r.q("brandId"), 0);
        int size = Math.max(1, Req.num(r.q("pageSize"), 20)), number = Math.max(1, Req.num(r.q("pageNumber"), 1));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement m : models) {
            if (brand == 0 || i(m, "brandId") == brand) {
                list.add(m.getAsJsonObject());
            }
        }
        if (sort == 2) {
            list.sort((a, b) -> sales.get(i(b, "modelId")) - sales.get(i(a, "modelId")));
        } else if (sort == 3) {
            list.sort((a, b) -> lowestPrice(b) - lowestPrice(a));
        } else if (sort == 4) {
            list.sort((a, b) -> lowestPrice(a) - lowestPrice(b));
        }
        JsonArray page = new JsonArray();
        for (int k = (number - 1) * size; k < Math.min(list.size(), number * size); k++) {
            JsonObject m = list.get(k);
            page.add(obj("modelId", i(m, "modelId"), "brand", s(m, "brand"), "modelName", s(m, "modelName"),
                    "tagline", s(m, "tagline"), "thumbnail", r.base + "/img/" + s(m, "thumbnail")));
        }
        return json(obj("models", page, "pager", pager(number, size, list.size())));
    }

    private static JsonObject pager(int number, int size, int total) {
        return obj("pageNumber", number, "pageSize", size, "totalCount", total, "totalPages", (total + size - 1) / size);
    }

    private Res phoneDetail(Req r, JsonObject m) {
        JsonArray pictures = new JsonArray();
        for (JsonElement p : m.getAsJsonArray("pictures")) {
            pictures.add(obj("url", r.base + "/img/" + p.getAsString()));
        }
        String page = r.base + "/zerobuyphone/phoneModels/" + i(m, "modelId");
        return json(obj("modelId", i(m, "modelId"), "brand", s(m, "brand"), "modelName", s(m, "modelName"),
                "tagline", s(m, "tagline"), "intro", page + "/intro", "modelParameter", page + "/parameters",
                "thumbnail", r.base + "/img/" + s(m, "thumbnail"), "pictures", pictures, "editions", m.get("editions")));
    }

    /** Free numbers of a segment ("" = all), with keywords at the end (endInKeywords "1") or anywhere. */
    private Res phoneNumbers(Req r) {
        String segment = r.q("segment") == null ? "" : r.q("segment");
        String keywords = r.q("keywords") == null ? "" : r.q("keywords");
        boolean tail = "1".equals(r.q("endInKeywords"));
        int size = Math.max(1, Req.num(r.q("pageSize"), 20)), number = Math.max(1, Req.num(r.q("pageNumber"), 1));
        List<JsonElement> found = new ArrayList<JsonElement>();
        for (JsonElement n : numbers) {
            String phone = s(n, "phoneNumber");
            if (!booked.containsKey(phone) && phone.startsWith(segment)
                    && (tail ? phone.endsWith(keywords) : phone.substring(3).contains(keywords))) {
                found.add(n);
            }
        }
        JsonArray page = new JsonArray();
        for (int k = (number - 1) * size; k < Math.min(found.size(), number * size); k++) {
            page.add(found.get(k));
        }
        return json(obj("numbers", page, "pager", pager(number, size, found.size())));
    }

    // ---- users ----

    private User newUser(String phone, String name, String idCard) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.name = name;
        u.idCard = idCard;
        users.put(u.id, u);
        return u;
    }

    private User userByIdCard(String name, String id) {
        for (User u : users.values()) {
            if (id.equals(u.idCard)) {
                if (!name.equals(u.name)) {
                    throw new ApiError(403, "322301", "姓名与身份证号不符");
                }
                return u;
            }
        }
        return newUser(null, name, id);
    }

    private String token(User u) {
        String t = String.format("%032x", new java.math.BigInteger(128, random));
        tokens.put(t, u.id);
        return t;
    }

    /**
     * The user whose token came in the userAccessToken header; the path's user id must be that user.
     * Refusals are 403, not 401: the JDK's HttpURLConnection gives no body for a 401 to a streamed POST.
     */
    private User user(Req r, String pathId) {
        Integer id = tokens.get(String.valueOf(r.headers.getFirst("userAccessToken")));
        if (id == null) {
            throw new ApiError(403, "322301", "用户未登录");
        }
        if (pathId != null && Req.num(pathId, 0) != id) {
            throw new ApiError(403, "322301", "用户不匹配");
        }
        return users.get(id);
    }

    /** A contract of the user whose token came in. */
    private Contract contract(Req r, String id) {
        User u = user(r, null);
        Contract c = contracts.get(Req.num(id, 0));
        if (c == null || c.userId != u.id) {
            throw new ApiError(404, "322302", "合约不存在");
        }
        return c;
    }

    private Contract current(int userId) {
        Contract found = null;
        for (Contract c : contracts.values()) {
            if (c.userId == userId && !c.isOver()) {
                found = c;
            }
        }
        return found;
    }

    private static String phone(String text) {
        String p = text.replace(" ", "");
        if (!p.matches("1\\d{10}")) {
            throw new ApiError(400, "322303", "手机号码格式错误");
        }
        return p;
    }

    /** Name of 1-20 characters and an 18-character ID number with a real birth date. */
    private static void person(String name, String id) {
        if (name == null || name.trim().isEmpty() || name.length() > 20) {
            throw new ApiError(400, "322303", "姓名格式错误");
        }
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            throw new ApiError(400, "322303", "身份证号格式错误");
        }
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            throw new ApiError(400, "322303", "身份证号格式错误");
        }
    }

    /** The checks before a contract: name and ID, age 18 or more, the account's own ID, no open contract. */
    private void qualify(User u, String name, String id) {
        person(name, id);
        if (LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).plusYears(18).isAfter(LocalDate.now())) {
            throw new ApiError(403, "322310", "未满十八周岁");
        }
        if (u.idCard != null && !u.idCard.equalsIgnoreCase(id) || u.name != null && u.idCard != null && !u.name.equals(name)) {
            throw new ApiError(403, "322311", "身份信息与账户不符");
        }
        for (User other : users.values()) {
            if (other != u && id.equalsIgnoreCase(other.idCard)) {
                throw new ApiError(403, "322311", "身份证号已被其他账户使用");
            }
        }
        if (current(u.id) != null) {
            throw new ApiError(409, "322312", "已有未完成合约");
        }
    }

    // ---- contracts ----

    private Res userContracts(Req r, User u) {
        if ("history".equals(r.q("scope"))) {
            JsonArray list = new JsonArray();
            List<Contract> all = new ArrayList<Contract>(contracts.values());
            for (int k = all.size() - 1; k >= 0; k--) {
                if (all.get(k).userId == u.id && all.get(k).isOver()) {
                    list.add(all.get(k).toJson(r.base));
                }
            }
            return json(list);
        }
        Contract c = current(u.id);
        if (c == null) {
            throw new ApiError(404, "322302", "当前无有效合约");
        }
        return json(c.toJson(r.base));
    }

    /** A new contract (status 0) for the edition and package of the form, taking one from stock. */
    private Contract newContract(Req r, User u, String name, String id, String phone) {
        int edId = Req.num(r.f("edId"), 0), bpId = Req.num(r.f("bpId"), 0);
        for (JsonElement m : models) {
            for (JsonElement e : m.getAsJsonObject().getAsJsonArray("editions")) {
                if (i(e, "edId") != edId) {
                    continue;
                }
                for (JsonElement p : e.getAsJsonObject().getAsJsonArray("packages")) {
                    if (i(p, "bpId") != bpId) {
                        continue;
                    }
                    if (i(e, "inventory") <= 0) {
                        throw new ApiError(409, "322313", "该版本已售罄");
                    }
                    e.getAsJsonObject().addProperty("inventory", i(e, "inventory") - 1);
                    sales.put(i(m, "modelId"), sales.get(i(m, "modelId")) + 1);
                    u.name = name;
                    u.idCard = id;
                    Contract c = new Contract();
                    c.contractId = nextContractId++;
                    c.contractNumber = String.format("ZB%s%06d", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE),
                            c.contractId);
                    c.userId = u.id;
                    c.created = now();
                    c.phoneNumber = phone;
                    c.userName = name;
                    c.idCardNumber = id;
                    c.model = m.getAsJsonObject();
                    c.edition = e.getAsJsonObject();
                    c.pkg = p.getAsJsonObject();
                    contracts.put(c.contractId, c);
                    process(c, "合约已创建");
                    return c;
                }
            }
        }
        throw new ApiError(404, "322321", "版本或套餐不存在");
    }

    /** New card: the number (spaces removed) from the pool, booked for a new contract; logs the user in. */
    private Res applyNumber(Req r) {
        String phone = phone(r.f("phoneNumber")), name = r.f("userName"), id = r.f("idCardNumber").toUpperCase();
        person(name, id);
        boolean inPool = false;
        for (JsonElement n : numbers) {
            inPool |= s(n, "phoneNumber").equals(phone);
        }
        if (!inPool && i(settings, "isNewNumberPool") != 0) {
            throw new ApiError(404, "322314", "号码不存在");
        }
        if (booked.containsKey(phone)) {
            throw new ApiError(409, "322315", "号码已被占用");
        }
        User u = userByIdCard(name, id);
        qualify(u, name, id);
        Contract c = newContract(r, u, name, id, phone);
        booked.put(phone, c.contractId);
        if (u.phone == null) {
            u.phone = phone;
        }
        return json(obj("userId", u.id, "deadline", i(settings, "deadline"), "userAccessToken", token(u),
                "contractId", c.contractId));
    }

    private Res cancel(Contract c) {
        if (c.status >= 11) {
            throw new ApiError(409, "322316", "合约已签约不能取消");
        }
        if (Integer.valueOf(c.contractId).equals(booked.get(c.phoneNumber))) {
            booked.remove(c.phoneNumber);
        }
        c.edition.addProperty("inventory", i(c.edition, "inventory") + 1);
        status(c, 31, "用户取消合约");
        return json(obj("contractId", c.contractId, "contractStatus", c.status));
    }

    private static void process(Contract c, String description) {
        c.processes.add(0, new String[] {description, now()});
    }

    private static void status(Contract c, int status, String description) {
        c.status = status;
        if (status == 7) {
            c.needPay = true;
        }
        if (c.isOver()) {
            c.ended = now();
            c.needPay = false;
        }
        process(c, description);
    }

    private static int due(Contract c) {
        return c.price(c.status == 7 ? "initialPayAmount" : "monthlyPayAmount");
    }

    /** A payment or withholding: "00" moves the contract on (first pay signs it, periods count up), "03" leaves a payment due. */
    private void pay(Contract c, int amount, String result) {
        c.transactions.add(obj("transNumber", String.format("T%s%04d", c.contractNumber.substring(2), nextTrans++),
                "transDatetime", now(), "payAmount", String.valueOf(amount), "transStatus", result));
        if (!"00".equals(result)) {
            c.needPay = "03".equals(result) || c.needPay;
            process(c, "03".equals(result) ? "扣款失败 请及时支付" : "扣款处理中");
            return;
        }
        c.needPay = false;
        if (c.status == 7) {
            status(c, 11, "首付款已支付 合约已签约");
            return;
        }
        c.paidPeriod++;
        if (c.paidPeriod >= c.price("totalPeriod")) {
            status(c, 21, "第" + c.paidPeriod + "期已还款 合约已完成");
        } else {
            status(c, 12, "第" + c.paidPeriod + "期已还款");
        }
    }

    private String photoName(Contract c, String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (!photos.containsKey(name) || !name.startsWith("c" + c.contractId + "-")) {
            throw new ApiError(400, "322319", "照片未上传");
        }
        return url;
    }

    private Res photo(Req r, Contract c) {
        int type = Req.num(r.q("type"), 0);
        byte[] data = r.parts.get("photoFile");
        if (type < 1 || type > 3 || data == null || data.length == 0) {
            throw new ApiError(400, "322303", "缺少照片");
        }
        String name = "c" + c.contractId + "-" + type + "-" + nextPhoto++ + ".jpg";
        photos.put(name, data);
        return json(obj("url", r.base + "/photos/" + name));
    }

    /** The profile: first submit (status 0/1, card authenticated) → 2; supplyProfile (status 4) → 3. */
    private Res commitProfile(Req r, Contract c) {
        String[] photoKeys = {"idCardFrontPhoto", "idCardBackPhoto", "bankCardFrontPhoto"};
        String[] items = {"idCardFront", "idCardBack", "bankCardFront"};
        if ("supplyProfile".equals(r.q("scope"))) {
            if (c.status != 4) {
                throw new ApiError(409, "322308", "合约状态不允许该操作");
            }
            for (int k = 0; k < 3; k++) {
                if (c.validation.get(items[k]) == 0) {
                    c.photos.put(items[k], photoName(c, r.f(photoKeys[k])));
                }
            }
            if (c.validation.get("contactTel") == 0) {
                c.contactTel = phone(r.f("contactTel"));
            }
            if (c.validation.get("address") == 0) {
                c.address = r.f("address");
            }
            for (String key : Contract.PROFILE) {
                c.validation.put(key, 1);
            }
            status(c, 3, "补充资料已提交 等待审核");
        } else {
            if (c.status != 0 && c.status != 1) {
                throw new ApiError(409, "322308", "合约状态不允许该操作");
            }
            if (c.bankCardNumber == null || !r.f("bankCardNumber").equals(c.bankCardNumber)) {
                throw new ApiError(409, "322317", "银行卡未认证");
            }
            for (int k = 0; k < 3; k++) {
                c.photos.put(items[k], photoName(c, r.f(photoKeys[k])));
            }
            c.contactTel = phone(r.f("contactTel"));
            c.address = r.f("address");
            c.recommender = r.form.get("recommender");
            for (String key : Contract.PROFILE) {
                c.validation.put(key, 1);
            }
            status(c, 2, "资料已提交 等待审核");
        }
        return json(obj("contractId", c.contractId, "contractStatus", c.status));
    }

    // ---- bank cards ----

    /** The bank whose credit card BIN (cardType 2) starts the number. */
    private JsonObject bankOf(String card) {
        if (!card.matches("\\d{14,19}")) {
            throw new ApiError(400, "322306", "银行卡号格式错误");
        }
        for (JsonElement bank : banks) {
            for (JsonElement bin : bank.getAsJsonObject().getAsJsonArray("cards")) {
                if (i(bin, "cardType") == 2 && card.startsWith(s(bin, "bin"))) {
                    return bank.getAsJsonObject();
                }
            }
        }
        throw new ApiError(400, "322306", "不支持该银行卡");
    }

    /** cvn2, validDate, phoneNumber: hex of 3DES with secret_key; sign: MD5 of card_cvn2_validDate_phone. */
    private JsonObject cardAuth(Req r) throws Exception {
        String card = r.f("bankCardNumber");
        JsonObject bank = bankOf(card);
        if (secretKey == null) {
            throw new ApiError(500, "322500", "服务器未配置密钥");
        }
        String cvn2, valid, phone;
        try {
            cvn2 = CardCrypto.decrypt(r.f("cvn2"), secretKey);
            valid = CardCrypto.decrypt(r.f("validDate"), secretKey);
            phone = CardCrypto.decrypt(r.f("phoneNumber"), secretKey);
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError(400, "322307", "卡信息解密失败");
        }
        if (!CardCrypto.md5(card + "_" + cvn2 + "_" + valid + "_" + phone).equalsIgnoreCase(r.f("sign"))) {
            throw new ApiError(400, "322307", "签名校验失败");
        }
        if (!cvn2.matches("\\d{3}") || !valid.matches("(0[1-9]|1[0-2])\\d{2}") || !phone.matches("1\\d{10}")) {
            throw new ApiError(400, "322306", "银行卡信息有误");
        }
        return bank;
    }

    private Res changeCard(Req r, Contract c) throws Exception {
        if (!"changeBankCard".equals(r.q("scope")) || (c.status != 11 && c.status != 12)) {
            throw new ApiError(409, "322308", "合约状态不允许该操作");
        }
        if (c.changeBankCardStatus == 1 || c.changeBankCardStatus == 2) {
            throw new ApiError(409, "322308", "换卡申请处理中");
        }
        JsonObject bank = cardAuth(r);
        c.newCardPhoto = photoName(c, r.f("bankCardFrontPhoto"));
        c.newCardKey = r.f("key");
        c.newCardNumber = r.f("bankCardNumber");
        c.newCardName = s(bank, "bankName");
        c.newCardLogo = s(bank, "bankLogoUrl");
        c.changeBankCardStatus = 1;
        process(c, "换卡申请已提交");
        return json(obj("contractId", c.contractId, "changeBankCardStatus", c.changeBankCardStatus));
    }

    // ---- back office ----

    private Contract adminContract(Req r) {
        Contract c = contracts.get(Req.num(r.q("contractId"), 0));
        if (c == null) {
            throw new ApiError(404, "322302", "合约不存在");
        }
        return c;
    }

    private static final Map<Integer, String> STATUS = new HashMap<Integer, String>();

    static {
        String[] text = {"0", "合约已创建", "1", "征信验证中", "2", "资料审核中", "3", "补充资料审核中", "4", "资料需补充",
            "5", "审核中", "6", "新卡办理中", "7", "审核通过 等待支付", "11", "已签约", "12", "分期进行中", "21", "合约已完成",
            "31", "业务中止"};
        for (int k = 0; k < text.length; k += 2) {
            STATUS.put(Integer.valueOf(text[k]), text[k + 1]);
        }
    }

    /**
     * status (required): a ContractsInfo status; 4 marks the items of redo (comma list of
     * address, bankCardFront, contactTel, idCardBack, idCardFront; default all) to be supplied again.
     * Optional needPay, deliveryStatus, changeBankCardStatus (3 = change done: the applied card replaces the old one).
     */
    private Res adminStatus(Req r, Contract c) {
        int status = Req.num(r.q("status"), -1);
        if (!STATUS.containsKey(status)) {
            throw new ApiError(400, "322303", "状态值错误");
        }
        if (status == 4) {
            String redo = r.q("redo") == null || r.q("redo").isEmpty() ? String.join(",", Contract.PROFILE) : r.q("redo");
            for (String key : redo.split(",")) {
                if (!c.validation.containsKey(key.trim())) {
                    throw new ApiError(400, "322303", "资料项错误");
                }
            }
            for (String key : redo.split(",")) {
                c.validation.put(key.trim(), 0);
            }
        }
        if (status != c.status) {
            status(c, status, STATUS.get(status));
        }
        if (r.q("needPay") != null) {
            c.needPay = Boolean.parseBoolean(r.q("needPay"));
        }
        c.deliveryStatus = Req.num(r.q("deliveryStatus"), c.deliveryStatus);
        int change = Req.num(r.q("changeBankCardStatus"), c.changeBankCardStatus);
        if (change == 3 && c.newCardNumber != null) {
            c.bankCardNumber = c.newCardNumber;
            c.bankName = c.newCardName;
            c.bankLogo = c.newCardLogo;
            c.newCardNumber = null;
            process(c, "银行卡已更换");
        }
        c.changeBankCardStatus = change;
        return json(c.toJson(r.base));
    }
}
