/** 替身：平台服务器（登录、注册、渠道 token 校验、平台币支付、下单、密钥、推送、角色与统计上报），不随本项目重建；测试与示例在进程内启动，监听 127.0.0.1:443（TLS，sdk.example）与 127.0.0.1:80（只答取密钥的域名），状态只在内存。 */
package com.brivivia.supersdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台服务器：GET https://sdk.example/?…（密钥走 http://s.rh.bcboxgame.com/?…），按 jsonParams 中每条的 api 作答。
 * TLS 的证书与私钥取自 javax.net.ssl.trustStore（构建时由 keytool 生成，客户端同以它为信任库）；明文端口上
 * 发给 sdk.example 的请求以 403 拒绝。
 * <p>
 * start() 总是起一个状态全新的服务器：先停掉本类加载器里的旧实例；端口仍被占（Robolectric 每个测试类一个
 * 类加载器，旧实例不可直达）时，向 127.0.0.1:80 的停止地址发请求让旧实例自停，再重试绑定（至多约 5 秒）。
 * 推送消息（54010）不取走：每次应答都带上全部已排队的消息，直到 clearPush()；SDK 自己按 messageId 只展示一次。
 */
public final class PlatformServer {

    /** 停止地址：旧实例收到后自行停止（供另一个类加载器里的 start() 用）。 */
    static final String STOP_PATH = "/__platform_server_stop";

    private static PlatformServer current;

    private final long gameId;
    private final String gameKey;
    private HttpServer http;
    private HttpServer https;

    private final Map<String, Account> byName = new LinkedHashMap<>();
    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, String> keys = new LinkedHashMap<>();
    private final String keyData;
    private final List<JSONObject> pushQueue = new ArrayList<>();
    private final List<JSONObject> roles = new ArrayList<>();
    private final List<JSONObject> statistics = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> payments = new ArrayList<>();
    private final List<Integer> calls = new ArrayList<>();
    private final List<Map<String, String>> queries = new ArrayList<>();
    private int userSeq, orderSeq, pushSeq;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 账号（服务端内部，可变）。 */
    private static final class Account {
        String userId, userName, password, token, gameToken;
        BigDecimal coin = BigDecimal.ZERO;
    }

    /** 账号快照，供测试查看。token 为明文 tokenInner（客户端以 MD5 小写十六进制回传）。 */
    public static final class User {
        public final String userId, userName, password, token, gameToken;
        public final double coin;

        User(Account a) {
            userId = a.userId;
            userName = a.userName;
            password = a.password;
            token = a.token;
            gameToken = a.gameToken;
            coin = a.coin.doubleValue();
        }
    }

    private PlatformServer(long gameId, String gameKey) {
        this.gameId = gameId;
        this.gameKey = gameKey;
        for (int i = 1; i <= 9; i++) {
            keys.put("k" + i, randomHex(16));
        }
        keyData = randomHex(32);
    }

    // ---------------------------------------------------------------- 启停

    /** 起一个状态全新的服务器（gameId 与 gameKey 即游戏的 cd_app_id / cd_app_key），绑定 127.0.0.1:80 与 :443。失败抛 IllegalStateException。 */
    public static synchronized PlatformServer start(long gameId, String gameKey) {
        if (current != null) {
            current.stop();
        }
        PlatformServer s = new PlatformServer(gameId, gameKey);
        IOException last = null;
        for (int i = 0; i < 50; i++) {
            try {
                s.bind();
                current = s;
                return s;
            } catch (BindException e) {
                last = e;
                if (i == 0 || i == 20) {
                    askStaleToStop();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } catch (IOException e) {
                last = e;
                break;
            }
        }
        throw new IllegalStateException("平台服务器无法绑定 127.0.0.1:80 / :443", last);
    }

    /** 停止（可重复调用）。 */
    public void stop() {
        HttpServer h, t;
        synchronized (this) {
            h = http;
            t = https;
            http = null;
            https = null;
        }
        if (h != null) {
            h.stop(0);
            t.stop(0);
        }
        synchronized (PlatformServer.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    private void bind() throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer t;
        try {
            t = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            t.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        } catch (IOException e) {
            h.stop(0);
            throw e;
        }
        h.createContext("/", this::exchange);
        t.createContext("/", this::exchange);
        h.start();
        t.start();
        synchronized (this) {
            http = h;
            https = t;
        }
    }

    /** 以 javax.net.ssl.trustStore 中的私钥与证书作 TLS 服务端。 */
    private static SSLContext tlsContext() throws IOException {
        char[] password = String.valueOf(System.getProperty("javax.net.ssl.trustStorePassword")).toCharArray();
        try (InputStream in = new FileInputStream(String.valueOf(System.getProperty("javax.net.ssl.trustStore")))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void askStaleToStop() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:80" + STOP_PATH)
                    .openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            c.getResponseCode();
            c.disconnect();
        } catch (IOException ignored) {
            // 不是本替身占着端口，或它已停：由重试绑定决定成败
        }
    }

    // ---------------------------------------------------------------- 测试用

    /** 给账号（按用户名，找不到再按 userId）加平台币，返回新余额；无此账号抛 IllegalArgumentException。 */
    public synchronized double addCoins(String userName, double coins) {
        Account a = find(userName);
        if (a == null) {
            throw new IllegalArgumentException("无此账号: " + userName);
        }
        a.coin = a.coin.add(BigDecimal.valueOf(coins));
        return a.coin.doubleValue();
    }

    /** 账号快照（按用户名，找不到再按 userId），无则 null。 */
    public synchronized User user(String userNameOrId) {
        Account a = find(userNameOrId);
        return a == null ? null : new User(a);
    }

    /** 排入一条推送消息（字段如 PushManager.PushParser 所读：messageType "1" 公告 / "2" 更新 / "3" 弹窗 …）；缺 messageId、time 时由服务器补上。 */
    public synchronized void queuePush(JSONObject message) {
        try {
            JSONObject m = new JSONObject(message.toString());
            if (!m.has("messageId")) {
                m.put("messageId", String.valueOf(++pushSeq));
            }
            if (!m.has("time")) {
                m.put("time", System.currentTimeMillis() / 1000);
            }
            pushQueue.add(m);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** 清空推送队列。 */
    public synchronized void clearPush() {
        pushQueue.clear();
    }

    /** 收到的 55011 角色上报条目（副本，按到达顺序）。 */
    public synchronized List<JSONObject> roles() {
        return copy(roles);
    }

    /** 收到的 56010 统计条目（副本；type、value、ext 等原样）。 */
    public synchronized List<JSONObject> statistics() {
        return copy(statistics);
    }

    /** 57010 建成的订单：请求条目加上 orderId、payInfo。 */
    public synchronized List<JSONObject> orders() {
        return copy(orders);
    }

    /** 51012 成功的平台币支付：请求条目加上扣后余额 coinAfter。 */
    public synchronized List<JSONObject> payments() {
        return copy(payments);
    }

    /** 收到的每个条目的 api 号（按到达顺序，含失败的）。 */
    public synchronized List<Integer> calls() {
        return new ArrayList<>(calls);
    }

    /** 收到的每个请求的查询参数（解码后的副本，按到达顺序，含被拒的）。 */
    public synchronized List<Map<String, String>> queries() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> q : queries) {
            out.add(new HashMap<>(q));
        }
        return out;
    }

    /** k1..k9（50015 的 keylist 内容）。 */
    public synchronized Map<String, String> keys() {
        return new LinkedHashMap<>(keys);
    }

    /** 50015 的 data（密钥数据串）。 */
    public String keyData() {
        return keyData;
    }

    // ---------------------------------------------------------------- 请求

    private void exchange(HttpExchange ex) throws IOException {
        String body;
        int status = 200;
        try {
            if (STOP_PATH.equals(ex.getRequestURI().getPath())) {
                body = "{\"code\":1,\"message\":\"stopping\"}";
                new Thread(this::stop, "PlatformServer-stop").start();
            } else if (!(ex instanceof HttpsExchange)
                    && !String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith("s.rh.bcboxgame.com")) {
                status = 403;
                body = "{\"code\":0,\"message\":\"需要 HTTPS\"}";
            } else {
                body = handle(parseQuery(ex.getRequestURI().getRawQuery()));
            }
        } catch (Exception e) {
            body = "{\"code\":0,\"message\":" + JSONObject.quote("服务器异常: " + e) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String handle(Map<String, String> q) throws JSONException {
        queries.add(q);
        String json = q.containsKey("jsonParams") ? q.get("jsonParams") : "";
        JSONArray entries = json.isEmpty() ? new JSONArray() : new JSONArray(json);
        String gid = commonParam(q, entries, "gameId");
        String cid = commonParam(q, entries, "channelId");
        String expected = md5("gameId=" + gid + "channelId=" + cid + "jsonParams=" + json + "gameKey=" + gameKey);
        if (!expected.equalsIgnoreCase(String.valueOf(q.get("signature")))) {
            return refuse("签名错误");
        }
        if (!String.valueOf(gameId).equals(gid)) {
            return refuse("游戏不存在");
        }
        JSONArray answer = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            int api = e.optInt("api");
            calls.add(api);
            answer.put(answer(api, e));
        }
        return answer.toString();
    }

    /** 公共参数取自查询串；条目里重复的键会被 BaseRequest 从查询串删掉，那时取第一个含它的条目。 */
    private static String commonParam(Map<String, String> q, JSONArray entries, String key) {
        if (q.containsKey(key)) {
            return q.get(key);
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            if (e != null && e.has(key)) {
                return e.optString(key);
            }
        }
        return "null";
    }

    private JSONObject answer(int api, JSONObject e) throws JSONException {
        switch (api) {
            case 50011: { // 登录
                Account a = byName.get(e.optString("userName"));
                if (a == null) {
                    return fail(api, "用户不存在");
                }
                if (a.password.isEmpty() || !a.password.equals(e.optString("password"))) {
                    return fail(api, "密码错误");
                }
                renewTokens(a);
                return ok(api, userData(a, 0));
            }
            case 50012: { // 渠道 token 校验
                String userId = e.optString("userId");
                if (e.optString("token").isEmpty()) {
                    return fail(api, "token 为空");
                }
                if (userId.isEmpty()) {
                    return fail(api, "userId 为空");
                }
                Account a = byId.get(userId);
                int first = 0;
                if (a == null) {
                    a = newAccount(userId, userId, "");
                    first = 1;
                }
                renewTokens(a);
                return ok(api, userData(a, first));
            }
            case 50013: { // 注册
                String name = e.optString("userName");
                String pwd = e.optString("password");
                if (name.isEmpty() || pwd.isEmpty()) {
                    return fail(api, "用户名或密码不能为空");
                }
                if (byName.containsKey(name)) {
                    return fail(api, "用户名已存在");
                }
                Account a = newAccount(String.valueOf(10000 + ++userSeq), name, pwd);
                return ok(api, userData(a, 1));
            }
            case 50015: { // 密钥
                JSONObject r = ok(api, keyData);
                r.put("keylist", Base64.getEncoder().encodeToString(
                        new JSONObject(keys).toString().getBytes(StandardCharsets.UTF_8)));
                return r;
            }
            case 51012: { // 平台币支付
                Account a = byName.get(e.optString("userName"));
                if (a == null) {
                    return fail(api, "用户不存在");
                }
                if (!md5(a.token).equalsIgnoreCase(e.optString("token"))) {
                    return fail(api, "token 无效，请重新登录");
                }
                BigDecimal cost;
                try {
                    cost = new BigDecimal(e.optString("money")).movePointLeft(2);
                } catch (NumberFormatException nfe) {
                    return fail(api, "金额错误");
                }
                if (cost.signum() <= 0) {
                    return fail(api, "金额错误");
                }
                if (a.coin.compareTo(cost) < 0) {
                    return fail(api, "余额不足");
                }
                a.coin = a.coin.subtract(cost);
                JSONObject p = new JSONObject(e.toString());
                p.put("coinAfter", a.coin.doubleValue());
                payments.add(p);
                return ok(api, new JSONObject().put("coin", a.coin.doubleValue()));
            }
            case 54010: { // 推送消息
                JSONArray list = new JSONArray();
                for (JSONObject m : pushQueue) {
                    list.put(new JSONObject(m.toString()));
                }
                return ok(api, list);
            }
            case 55011: // 角色上报
                roles.add(new JSONObject(e.toString()));
                return ok(api, new JSONObject());
            case 56010: // 统计（type 23 = 激活）
                statistics.add(new JSONObject(e.toString()));
                return ok(api, new JSONObject());
            case 57010: { // 下单
                if (find(e.optString("userId")) == null) {
                    return fail(api, "用户不存在");
                }
                String orderId = String.format("CD%08d", ++orderSeq);
                String amount;
                try {
                    amount = new BigDecimal(e.optString("money")).movePointLeft(2)
                            .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                } catch (NumberFormatException nfe) {
                    return fail(api, "金额错误");
                }
                String penetrate = e.optString("penetrate");
                JSONObject payInfo = new JSONObject()
                        .put("cpOrderId", orderId)
                        .put("serverId", e.optString("serverId"))
                        .put("charid", e.optString("roleId"))
                        .put("amount", amount)
                        .put("extinfo", penetrate);
                JSONObject o = new JSONObject(e.toString());
                o.put("orderId", orderId);
                o.put("payInfo", payInfo.toString());
                orders.add(o);
                return ok(api, new JSONObject()
                        .put("orderId", orderId)
                        .put("channelOrderId", "")
                        .put("payInfo", payInfo.toString())
                        .put("mark", "")
                        .put("penetrate", penetrate));
            }
            default:
                return fail(api, "未知接口");
        }
    }

    // ---------------------------------------------------------------- 内部

    private Account newAccount(String userId, String userName, String password) {
        Account a = new Account();
        a.userId = userId;
        a.userName = userName;
        a.password = password;
        renewTokens(a);
        byName.put(userName, a);
        byId.put(userId, a);
        return a;
    }

    private static void renewTokens(Account a) {
        a.token = randomHex(16);
        a.gameToken = randomHex(16);
    }

    private Account find(String nameOrId) {
        Account a = byName.get(nameOrId);
        return a != null ? a : byId.get(nameOrId);
    }

    private static JSONObject userData(Account a, int firstRegister) throws JSONException {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        return new JSONObject()
                .put("userId", a.userId)
                .put("userName", a.userName)
                .put("nickName", a.userName)
                .put("systemTime", now)
                .put("unixTime", now)
                .put("token", a.token)
                .put("gameToken", a.gameToken)
                .put("coin", a.coin.doubleValue())
                .put("firstRegisterStatus", firstRegister)
                .put("birth", "")
                .put("identityVerify", 1);
    }

    private static JSONObject ok(int api, Object data) throws JSONException {
        return new JSONObject().put("api", api).put("code", 1).put("message", "成功").put("data", data);
    }

    private static JSONObject fail(int api, String message) throws JSONException {
        return new JSONObject().put("api", api).put("code", 0).put("message", message).put("data", "");
    }

    private static String refuse(String message) {
        return "{\"code\":0,\"message\":" + JSONObject.quote(message) + "}";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception ignored) {
                // 未编码的原值
            }
            q.put(k, v);
        }
        return q;
    }

    private static List<JSONObject> copy(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            try {
                out.add(new JSONObject(o.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
