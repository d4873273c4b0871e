package com.nortavo.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's float-menu endpoints: the menu and the user info of the main panel, the
 * mail, the gifts, the bound mobile and the password changes of the menu's screens, and the web
 * pages they open. It serves no images, so the avatar and the menu icons it names fail to load.
 */
public final class FloatApi {
    /** One endpoint for the account whose login params the request carries. */
    private interface AccountApi {
        Object answer(String path, Map<String, String> params, PlatformServer.Account account) throws Exception;
    }

    /** the menu rows every account gets; tests may change them */
    public final JSONArray menu = new JSONArray();
    /** the user info's values besides uid, face and username; tests may change them */
    public final JSONObject userInfo;
    private final PlatformServer server;
    /** the gifts on offer, by id */
    private final Map<String, JSONObject> gifts = new LinkedHashMap<>();
    /** each account's mail, by uid */
    private final Map<String, List<JSONObject>> mails = new HashMap<>();
    /** the codes given out, by uid + "/" + gift id */
    private final Map<String, String> claimed = new HashMap<>();
    /** the accounts that have seen the news of menu item 1 */
    private final Set<String> newsRead = new HashSet<>();
    /** the accounts that have confirmed their bound mobile and may now change it */
    private final Set<String> checked = new HashSet<>();
    private int nextId = 1;

    private FloatApi(PlatformServer server) throws JSONException {
        this.server = server;
        String[][] rows = {{"1", "消息", "Float.WMFloatEmailActivity", ""}, {"2", "礼包", "Float.WMFloatGiftActivity", ""},
                {"3", "修改密码", "Float.WMFloatPassportActivity", ""}, {"4", "密保手机", "Float.WMFloatMobileBindActivity", ""},
                {"5", "客服", "Float.WMFloatKeFuActivity", ""}, {"6", "公告", "Float.WMFloatWebViewActivity", server.base + "/notice?type=1"},
                {"7", "资讯", "Float.WMFloatNewsActivity", ""}};
        for (String[] row : rows) {
            menu.put(new JSONObject().put("id", row[0]).put("title", row[1]).put("icon", server.base + "/icon/" + row[0] + ".png")
                    .put("webUrl", row[3]).put("activity", row[2]).put("width", 60).put("height", 60).put("hasNew", 0));
        }
        userInfo = new JSONObject("{\"money\": \"100\", \"redpacketValue\": \"5.00\", \"kefuMobile\": \"400-800-1234\","
                + " \"kefuQQ\": \"800012345\", \"kefuWechat\": \"nortavo_kefu\", \"tips1\": \"客服在线时间：9:00-22:00\","
                + " \"tips2\": \"请勿向他人透露验证码\", \"vipLevel\": \"1\", \"nextVipLevel\": \"2\", \"nextProcess\": \"50\","
                + " \"showPay\": \"1\", \"sign\": 0, \"pay_channel\": \"3,16\"}");
    }

    static FloatApi register(PlatformServer server) {
        try {
            FloatApi api = new FloatApi(server);
            api.register();
            return api;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void register() {
        route("/FLOAT_PANEL_MENU_URL", (path, params, account) -> {
            JSONArray rows = new JSONArray(menu.toString());
            for (int i = 0; i < rows.length(); i++) {
                if ("1".equals(rows.getJSONObject(i).optString("id")) && hasUnread(account) && !newsRead.contains(account.uid)) {
                    rows.getJSONObject(i).put("hasNew", 1);
                }
            }
            return PlatformServer.ok("ok", new JSONObject().put("rows", rows));
        });
        route("/USER_NEWS_READ_URL", (path, params, account) -> {
            newsRead.add(account.uid);
            return PlatformServer.ok("ok");
        });
        route("/FLOAT_PANEL_USER_INFO_URL", (path, params, account) -> {
            JSONObject rows = new JSONObject(userInfo.toString()).put("uid", account.uid).put("username", account.username)
                    .put("face", server.base + "/face/" + account.uid + ".png");
            return PlatformServer.ok("ok", new JSONObject().put("rows", rows));
        });
        route("/userNewEmailCheckUrl/", (path, params, account) ->
                hasUnread(account) ? PlatformServer.ok("有新消息") : PlatformServer.fail(1, "没有新消息"));
        route("/USER_EMAIL_URL", (path, params, account) ->
                PlatformServer.ok("ok", new JSONObject().put("list", new JSONArray(mailOf(account)))));
        route("/USER_EMAIL_READ_URL/", (path, params, account) -> {
            JSONObject mail = findMail(account, path);
            if (mail == null) {
                return PlatformServer.fail(1, "消息不存在");
            }
            mail.put("has_read", "1");
            return PlatformServer.ok("ok");
        });
        route("/USER_EMAIL_REMOVE_URL/", (path, params, account) ->
                mailOf(account).remove(findMail(account, path)) ? PlatformServer.ok("ok") : PlatformServer.fail(1, "消息不存在"));
        server.route("/GIFT_LIST_URL/", (path, params) ->
                PlatformServer.ok("ok", new JSONObject().put("rows", new JSONArray(gifts.values()))));
        route("/GET_GIFT_URL/", (path, params, account) -> {
            String id = path.substring(path.lastIndexOf('/') + 1);
            String key = account.uid + "/" + id;
            if (!gifts.containsKey(id)) {
                return PlatformServer.fail(1, "礼包不存在");
            } else if (claimed.containsKey(key)) {
                return PlatformServer.fail(1, "您已领取过该礼包");
            }
            claimed.put(key, "GIFT" + id + "-" + Integer.toHexString((key + System.nanoTime()).hashCode()).toUpperCase());
            return PlatformServer.ok(claimed.get(key));
        });
        AccountApi boundMobile = (path, params, account) ->
                account.mobile == null ? PlatformServer.fail(1, "未绑定手机") : PlatformServer.ok(account.mobile);
        route("/getBindMobileUrl", boundMobile);
        route("/GET_BIND_MOBILE_URL", boundMobile);
        route("/BIND_MOBILE_URL", (path, params, account) ->
                account.mobile != null ? PlatformServer.fail(1, "已绑定手机") : bind(account, params.get("mobile"), params.get("code")));
        route("/CHECK_MOBILE_CODE_URL", (path, params, account) -> {
            if (account.mobile == null || !account.mobile.equals(params.get("mobile"))) {
                return PlatformServer.fail(1, "不是绑定的手机号");
            } else if (!server.checkCode(account.mobile, params.get("code"))) {
                return PlatformServer.fail(1, "验证码错误");
            }
            checked.add(account.uid);
            return PlatformServer.ok("ok");
        });
        route("/REBIND_MOBILE_URL", (path, params, account) -> {
            if (account.mobile == null || !account.mobile.equals(params.get("oldmobile")) || !checked.contains(account.uid)) {
                return PlatformServer.fail(1, "请先确认原密保手机");
            }
            JSONObject answer = bind(account, params.get("mobile"), params.get("code"));
            if (answer.getInt("errno") == 0) {
                checked.remove(account.uid);
            }
            return answer;
        });
        server.route("/changePassUrl", (path, params) -> {
            PlatformServer.Account account = server.findByName(params.get("username"));
            if (account == null || !account.password.equals(params.get("oldpassword"))) {
                return PlatformServer.fail(1, "旧密码错误");
            }
            account.password = params.get("password");
            return PlatformServer.ok("ok");
        });
        String[][] pages = {{"/userSignUrl", "签到"}, {"/userVipUrl", "星辰VIP特权"}, {"/userRedpacketUrl", "我的红包"},
                {"/userRedpacketInfoUrl", "红包使用规则"}, {"/notice", "公告"}};
        for (final String[] page : pages) {
            server.route(page[0], (path, params) -> "<html><body><h3>" + page[1] + "</h3></body></html>");
        }
    }

    /** Answers the path for a logged-in account; refuses a request without valid login params. */
    private void route(String prefix, AccountApi api) {
        server.route(prefix, (path, params) -> {
            PlatformServer.Account account = server.loggedIn(params);
            return account == null ? PlatformServer.fail(1002, "登录已失效，请重新登录") : api.answer(path, params, account);
        });
    }

    /** Puts a new unread mail in the account's box and returns it. */
    public synchronized JSONObject addMail(PlatformServer.Account account, String title, String content) throws JSONException {
        JSONObject mail = new JSONObject().put("id", String.valueOf(nextId++)).put("title", title).put("content", content)
                .put("has_read", "0").put("add_time", "2024-01-01 12:00");
        mailOf(account).add(mail);
        return mail;
    }

    /** Offers a new gift and returns it. */
    public synchronized JSONObject addGift(String title, String content) throws JSONException {
        JSONObject gift = new JSONObject().put("id", String.valueOf(nextId++)).put("title", title).put("content", content)
                .put("descr", content);
        gifts.put(gift.getString("id"), gift);
        return gift;
    }

    /** The account's mail box. */
    public synchronized List<JSONObject> mailOf(PlatformServer.Account account) {
        if (!mails.containsKey(account.uid)) {
            mails.put(account.uid, new ArrayList<JSONObject>());
        }
        return mails.get(account.uid);
    }

    private boolean hasUnread(PlatformServer.Account account) {
        for (JSONObject mail : mailOf(account)) {
            if (!"1".equals(mail.optString("has_read"))) {
                return true;
            }
        }
        return false;
    }

    /** The account's mail whose id ends the path, or null. */
    private JSONObject findMail(PlatformServer.Account account, String path) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        for (JSONObject mail : mailOf(account)) {
            if (id.equals(mail.optString("id"))) {
                return mail;
            }
        }
        return null;
    }

    /** Binds the mobile whose code was sent to the account, unless another account holds it. */
    private JSONObject bind(PlatformServer.Account account, String mobile, String code) throws JSONException {
        if (server.findByMobile(mobile) != null) {
            return PlatformServer.fail(1, "该手机号已绑定其他帐号");
        } else if (!server.checkCode(mobile, code)) {
            return PlatformServer.fail(1, "验证码错误");
        }
        account.mobile = mobile;
        return PlatformServer.ok("ok");
    }
}
