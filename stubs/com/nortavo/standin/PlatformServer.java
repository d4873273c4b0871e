package com.nortavo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the platform's sign-in, billing and game server, which is not rebuilt here. It
 * answers every path with the envelope the SDK's requests parse,
 * {"errno": 0, "errmsg": "...", "data": {...}}, keeps its state in memory and records each request
 * it is given. Its config answer points every URL at itself; the heartbeat socket, whose address
 * the host sets, is served by {@link SocketServer}. Start it in-process with {@link #start(int)}, or on its own with main.
 */
public class PlatformServer {
    /** One endpoint: answers a JSONObject (sent as JSON) or a String (sent as an HTML page). */
    public interface Api {
        Object answer(String path, Map<String, String> params) throws Exception;
    }

    /** One request as the server received it. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        /** the body as it came, for the posts that are not forms */
        public final byte[] body;

        Request(String path, Map<String, String> params, byte[] body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    /** One platform account. */
    public static class Account {
        public String uid;
        public String username;
        public String password;
        public String mobile;
        public String token;
        public String tokenTime;
        public String realName;
        public String idcard;
    }

    public final String base;
    public final SocketServer socket;
    /** the config answer's data: every URL field points here; tests may change any value */
    public final JSONObject config = new JSONObject();
    /** the pay control's data for a logged-in account; tests may change any value */
    public final JSONObject payControl = new JSONObject();
    /** the pay control asks for real-name (1208) from an account without it */
    public boolean realNameForPay;
    /** the anti-addiction limits: switchs, day, totalTime (unset: 1, -1, -1 = no limit), usertype (unset: 1 without an ID card, else 0); tests may set any */
    public final JSONObject antiAddiction = new JSONObject();
    /** the next pay order (any way of the pay screen, the card, the platform coin, a top-up) answers paid; a test arms it */
    public volatile boolean nextOrderPaid;
    /** each account's platform-coin (无名币, M币) balance, by uid */
    public final Map<String, Integer> coins = new HashMap<>();
    public final List<Request> requests = new ArrayList<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** the SMS codes "sent", by mobile number */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** the float menu's menu, user info, mail and gifts */
    public final FloatApi floatApi;
    private final Map<String, Api> routes = new LinkedHashMap<>();
    private final HttpServer http;
    private int nextUid = 10001;

    private PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        base = "http://localhost:" + http.getAddress().getPort();
        socket = new SocketServer();
        try {
            fillConfig();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        CoreApi.register(this);
        LoginApi.register(this);
        PayApi.register(this);
        CertApi.register(this);
        floatApi = FloatApi.register(this);
    }

    /** Starts the server on the port, or on a free one for 0. */
    public static PlatformServer start(int port) throws Exception {
        PlatformServer server = new PlatformServer(port);
        server.socket.start();
        server.http.start();
        return server;
    }

    public void stop() throws Exception {
        http.stop(0);
        socket.stop();
    }

    public static void main(String[] args) throws Exception {
        PlatformServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
        System.out.println("platform stand-in: config at " + server.base + "/config (baseUrl1), socket at " + server.socket.url() + " (socketUrl)");
        Thread.currentThread().join();
    }

    private void fillConfig() throws JSONException {
        // the URLs that the SDK appends a path, an app key or an id to end with "/"
        String[] appended = {"apiUrl", "statApiUrl", "userNewEmailCheckUrl", "newsUrl", "GIFT_LIST_URL",
                "GET_GIFT_URL", "USER_EMAIL_READ_URL", "USER_EMAIL_REMOVE_URL"};
        String[] exact = {"statisticsUrl", "payControlUrl", "payWumingbUrl", "loginUrl", "authLoginUrl", "regUrl",
                "foLoginUrl", "mobileCodeUrl", "mobileAuthUrl", "findPassUrl", "changePassUrl", "getBindMobileUrl",
                "bindMobileUrl", "bindIdcardUrl", "checkIdcardUrl", "userVipUrl", "userSignUrl", "userRedpacketUrl",
                "userRedpacketInfoUrl", "USER_NEWS_READ_URL", "FLOAT_PANEL_MENU_URL", "FLOAT_PANEL_USER_INFO_URL",
                "MOBILE_CODE_URL", "BIND_MOBILE_URL", "REBIND_MOBILE_URL", "CHECK_MOBILE_CODE_URL",
                "GET_BIND_MOBILE_URL", "USER_EMAIL_URL", "amendActiveUrl", "antiAddictionUrl", "errorLogUrl"};
        for (String name : appended) {
            config.put(name, base + "/" + name + "/");
        }
        for (String name : exact) {
            config.put(name, base + "/" + name);
        }
        config.put("payOrderUrl", base + "/payOrderUrl");
        config.put("sdkNewsPos", 2);
        config.put("sdkRegFlag", 1);
        config.put("pwdMinLength", 6);
        config.put("pwdMaxLength", 20);
        config.put("certLoginCheck", 0);
        config.put("certLoginDelayTime", 60);
        config.put("certLoginClosable", 1);
        config.put("certPayClosable", 1);
        config.put("certPayCheck", 0);
        config.put("certPayLimitMoney", 0);
        config.put("openKuaishouSdk", 0);
        config.put("kuaishouAppId", "ks-app");
        config.put("kuaishouGameName", "game");
        config.put("kuaishouChannelId", "ks-channel");
        config.put("openToutiaoSdk", 0);
        config.put("toutiaoAppId", "tt-app");
        config.put("toutiaoChannel", "tt-channel");
        config.put("openZhaoxiaSdk", 0);
        config.put("zhaoxiaAppKey", "click-app");
        config.put("zhaoxiaChannelId", "click-channel");
        payControl.put("pay_ch_config", "17,3,4,5,1,8,16");
        payControl.put("pay_ch_red_packet_config", "17,3");
        payControl.put("priority_use_aliay", 0);
        payControl.put("can_use_redpacket", 0);
        payControl.put("redpacket", 0);
    }

    /** Answers every path that starts with prefix, e.g. "/loginUrl" or "/apiUrl/stat/role". */
    public void route(String prefix, Api api) {
        routes.put(prefix, api);
    }

    public static JSONObject ok(String message) throws JSONException {
        return envelope(0, message, null);
    }

    public static JSONObject ok(String message, JSONObject data) throws JSONException {
        return envelope(0, message, data);
    }

    public static JSONObject fail(int errno, String message) throws JSONException {
        return envelope(errno, message, null);
    }

    private static JSONObject envelope(int errno, String message, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("errno", errno);
        answer.put("errmsg", message);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    /** Creates an account with a fresh uid and token. */
    public synchronized Account addAccount(String username, String password, String mobile) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.username = username;
        account.password = password;
        account.mobile = mobile;
        renewToken(account);
        accounts.put(account.uid, account);
        return account;
    }

    public synchronized void renewToken(Account account) {
        account.tokenTime = String.valueOf(System.currentTimeMillis() / 1000);
        account.token = Integer.toHexString((account.uid + account.tokenTime + System.nanoTime()).hashCode());
    }

    public synchronized Account findByName(String username) {
        for (Account account : accounts.values()) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account findByMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile != null && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose login params (uid, token) the request carries, or null. */
    public synchronized Account loggedIn(Map<String, String> params) {
        Account account = accounts.get(params.get("uid"));
        return account != null && account.token.equals(params.get("token")) ? account : null;
    }

    /** The user object the login answers carry. */
    public static JSONObject user(Account account) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("uid", account.uid);
        user.put("username", account.username);
        user.put("tokenTime", account.tokenTime);
        user.put("client", "android");
        user.put("token", account.token);
        return user;
    }

    /** "Sends" a new six-digit SMS code to the mobile: prints and keeps it. */
    public synchronized String sendCode(String mobile) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        smsCodes.put(mobile, code);
        System.out.println("platform stand-in: SMS code for " + mobile + " is " + code);
        return code;
    }

    /** True once for the last code sent to the mobile. */
    public synchronized boolean checkCode(String mobile, String code) {
        if (code != null && code.equals(smsCodes.get(mobile))) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    /** The requests received so far on paths starting with prefix. */
    public List<Request> requests(String prefix) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.startsWith(prefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] posted = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(posted, "UTF-8")));
        }
        final Request request = new Request(path, params, posted);
        synchronized (requests) {
            requests.add(request);
        }
        Api api = null;
        String match = "";
        for (Map.Entry<String, Api> route : routes.entrySet()) {
            if (path.startsWith(route.getKey()) && route.getKey().length() > match.length()) {
                match = route.getKey();
                api = route.getValue();
            }
        }
        byte[] body;
        int status = HttpURLConnection.HTTP_OK;
        type = "application/json; charset=UTF-8";
        try {
            Object answer = api == null ? null : api.answer(path, params);
            if (answer == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                body = fail(404, "no such path").toString().getBytes("UTF-8");
            } else {
                if (answer instanceof String) {
                    type = "text/html; charset=UTF-8";
                }
                body = answer.toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            body = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
