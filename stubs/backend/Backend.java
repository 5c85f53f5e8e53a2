package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's two backend servers, which can't be reached here: the market API
 * (Constant.BASE_URL: SMS code, login, artwork and blind-box charges) and the shop API
 * (Constant.BASE_URL1: article detail, cashier order info and order pay). It serves exactly the
 * calls that ApiService's callers make, on a loopback port, in memory, from data.json beside it.
 * The SMS gateway is this server's console; WeChat's code exchange is a digest of the code.
 */
public class Backend {
    private static final String MOBILE = "^1[3456789]\\d{9}$";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Data data;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final HttpServer server;
    private int nextUserId = 1;

    /** What data.json holds. */
    static class Data {
        String key, wx_appid, partnerid, alipay_app_id;
        List<Account> accounts = new ArrayList<>();
        Map<String, String> articles = new HashMap<>();
        Map<String, String> opus_orders = new HashMap<>();
        Map<String, String> blindbox_orders = new HashMap<>();
        Map<String, String> shop_orders = new HashMap<>();
    }

    static class Account {
        String mobile, password, nickname, headimg, chain_address, wx_code, wx_openid, wx_unionid;
        int user_id;
    }

    public Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        for (Account a : data.accounts) {
            if (a.wx_code != null) {
                a.wx_openid = wxId("openid", a.wx_code);
                a.wx_unionid = wxId("unionid", a.wx_code);
            }
            accounts.put(a.mobile, a);
            nextUserId = Math.max(nextUserId, a.user_id + 1);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL both APIs answer at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The last code sent to a mobile and not yet used: what the SMS gateway delivered. */
    public String codeSentTo(String mobile) {
        return codes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.start();
        System.out.println("Backend at " + backend.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            switch (ex.getRequestMethod() + " " + ex.getRequestURI().getPath()) {
                case "POST /api/market/send/login/sms":
                    reply = sendCode(str(in, "mobile"));
                    break;
                case "POST /api/market/login":
                    reply = login(in);
                    break;
                case "GET /api/article/detail":
                    reply = article(query.get("articleId"));
                    break;
                case "POST /api/market/opus/order/charge":
                    reply = charge(ex.getRequestHeaders().getFirst("token"), data.opus_orders, in);
                    break;
                case "POST /api/market/blindbox/order/charge":
                    reply = charge(ex.getRequestHeaders().getFirst("token"), data.blindbox_orders, in);
                    break;
                case "POST /api/cashier/orderInfo":
                    reply = orderInfo(ex.getRequestHeaders().getFirst("Access-Token"), query.get("orderId"));
                    break;
                case "POST /api/cashier/orderPay":
                    reply = orderPay(ex.getRequestHeaders().getFirst("Access-Token"), in);
                    break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    return;
            }
        } catch (RuntimeException e) {
            reply = map("code", 400, "message", "请求格式错误");
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> sendCode(String mobile) {
        if (mobile == null || !mobile.matches(MOBILE)) {
            return map("code", 400, "message", "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return map("code", 200, "message", "发送成功");
    }

    private Map<String, Object> login(JsonObject in) {
        String mobile = str(in, "mobile");
        switch (in.has("type") ? in.get("type").getAsInt() : -1) {
            case 1:
                Account a = mobile == null ? null : accounts.get(mobile);
                if (a == null || a.password == null || !a.password.equals(str(in, "password"))) {
                    return map("code", 401, "message", "账号或密码错误");
                }
                return signIn(a);
            case 0:
                if (!useCode(mobile, str(in, "code"))) {
                    return map("code", 402, "message", "验证码错误");
                }
                return signIn(account(mobile));
            case 2:
                String wxCode = str(in, "wx_code");
                if (wxCode != null) {
                    String unionid = wxId("unionid", wxCode);
                    for (Account b : accounts.values()) {
                        if (unionid.equals(b.wx_unionid)) {
                            return signIn(b);
                        }
                    }
                    return map("code", 700002, "message", "请绑定手机号", "data",
                            map("wx_openid", wxId("openid", wxCode), "wx_unionid", unionid));
                }
                if (str(in, "wx_openid") == null || str(in, "wx_unionid") == null) {
                    return map("code", 400, "message", "缺少微信信息");
                }
                if (!useCode(mobile, str(in, "code"))) {
                    return map("code", 402, "message", "验证码错误");
                }
                Account bound = account(mobile);
                bound.wx_openid = str(in, "wx_openid");
                bound.wx_unionid = str(in, "wx_unionid");
                return signIn(bound);
            default:
                return map("code", 400, "message", "不支持的登录方式");
        }
    }

    private Map<String, Object> article(String id) {
        String content = id == null ? null : data.articles.get(id);
        if (content == null) {
            return map("code", 404, "message", "文章不存在");
        }
        return map("code", 200, "message", "success", "data", map("detail", map("content", content)));
    }

    private Map<String, Object> charge(String token, Map<String, String> orders, JsonObject in) {
        if (!signedIn(token)) {
            return map("code", 401, "message", "请先登录");
        }
        String number = str(in, "order_number");
        String amount = number == null ? null : orders.get(number);
        if (amount == null) {
            return map("code", 404, "message", "订单不存在");
        }
        int payType = in.has("pay_type") ? in.get("pay_type").getAsInt() : 0;
        if (payType == 1) {
            Map<String, Object> extend = wxPay("timestamp", System.currentTimeMillis() / 1000);
            return map("code", 200, "message", "success", "data", map("extend", extend));
        } else if (payType == 2) {
            return map("code", 200, "message", "success", "data", map("qr_code", alipay(number, amount)));
        }
        return map("code", 400, "message", "不支持的支付方式");
    }

    private Map<String, Object> orderInfo(String token, String orderId) {
        if (!signedIn(token)) {
            return map("status", 401, "message", "请先登录");
        }
        String price = orderId == null ? null : data.shop_orders.get(orderId);
        if (price == null) {
            return map("status", 404, "message", "订单不存在");
        }
        return map("status", 200, "message", "success", "data",
                map("order", map("orderId", Integer.parseInt(orderId), "pay_price", price)));
    }

    private Map<String, Object> orderPay(String token, JsonObject in) {
        if (!signedIn(token)) {
            return map("status", 401, "message", "请先登录");
        }
        String orderId = in.has("orderId") ? String.valueOf(in.get("orderId").getAsInt()) : null;
        String price = orderId == null ? null : data.shop_orders.get(orderId);
        if (price == null) {
            return map("status", 404, "message", "订单不存在");
        }
        String method = str(in, "method");
        if ("wechat".equals(method)) {
            Map<String, Object> payment = wxPay("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
            return map("status", 200, "message", "success", "data", map("payment", payment));
        } else if ("alipay".equals(method)) {
            return map("status", 200, "message", "success", "data",
                    map("payment", map("orderInfo", alipay(orderId, price))));
        }
        return map("status", 400, "message", "不支持的支付方式");
    }

    /** A WeChat Pay order: a new prepay id and nonce, signed with the server's key. */
    private Map<String, Object> wxPay(String timeKey, Object time) {
        // WeChat Pay issues the prepayid from its unified-order call. Here it is made locally as
        // wx followed by 32 random hex digits, and no WeChat service is contacted.
        Map<String, Object> p = map("appid", data.wx_appid, "partnerid", data.partnerid,
                "prepayid", "wx" + hex(16), "package", "Sign=WXPay", "noncestr", hex(16), timeKey, time);
        p.put("sign", sign("appid=" + p.get("appid") + "&noncestr=" + p.get("noncestr") + "&package=Sign=WXPay"
                + "&partnerid=" + p.get("partnerid") + "&prepayid=" + p.get("prepayid") + "&timestamp=" + time));
        return p;
    }

    /** An Alipay app-pay order string for one order and its amount, signed with the server's key. */
    private String alipay(String number, String amount) {
        String biz = gson.toJson(map("out_trade_no", number, "total_amount", amount, "subject", "订单" + number));
        // Alipay's app-pay order strings name a sign_type, carry an RSA2 signature made with the
        // merchant's private key, and give the timestamp as a date and time. This string has no
        // sign_type, is signed with an uppercased MD5 of the text plus the shared key, and uses
        // epoch seconds.
        String s = "app_id=" + data.alipay_app_id + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + System.currentTimeMillis() / 1000
                + "&version=1.0";
        return s + "&sign=" + sign(s);
    }

    private Map<String, Object> signIn(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a);
        return map("code", 200, "message", "登录成功", "data", map("token", token, "phone", a.mobile,
                "headimg", a.headimg, "nickname", a.nickname, "chain_address", a.chain_address,
                "wx_openid", a.wx_openid, "wx_unionid", a.wx_unionid, "shop_user", map("user_id", a.user_id)));
    }

    private boolean signedIn(String token) {
        return token != null && sessions.containsKey(token);
    }

    /** The account of a mobile, made with the next user id when the mobile is new. */
    private synchronized Account account(String mobile) {
        return accounts.computeIfAbsent(mobile, m -> {
            Account a = new Account();
            a.mobile = m;
            a.nickname = "用户" + m.substring(m.length() - 4);
            a.user_id = nextUserId++;
            return a;
        });
    }

    /** True, and the code used up, when it is the last one sent to that mobile. */
    private boolean useCode(String mobile, String code) {
        return mobile != null && code != null && codes.remove(mobile, code);
    }

    /** The openid or unionid that WeChat gives for the user a sign-in code stands for. */
    private String wxId(String kind, String wxCode) {
        return (kind.equals("openid") ? "o" : "u") + digest("SHA-256", kind + ":" + wxCode).substring(0, 27);
    }

    private String sign(String text) {
        return digest("MD5", text + "&key=" + data.key).toUpperCase();
    }

    private static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String str(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : null;
    }

    private static Map<String, String> query(String raw) {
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

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
