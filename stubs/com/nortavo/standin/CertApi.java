package com.nortavo.standin;

import org.json.JSONObject;

/**
 * The stand-in server's real-name endpoints: binding an ID card or a mobile to the logged-in
 * account, the check whether it still needs real-name (errno 2), and its anti-addiction limits
 * (the server's {@code antiAddiction} values; a visitor, usertype 1, is an account without an ID
 * card).
 */
final class CertApi {
    static void register(final PlatformServer server) {
        server.route("/bindIdcardUrl", (path, params) -> {
            PlatformServer.Account account = server.loggedIn(params);
            if (account == null) {
                return PlatformServer.fail(1002, "登录已失效，请重新登录");
            }
            if (params.get("name") == null || params.get("idcard") == null) {
                return PlatformServer.fail(1301, "姓名或身份证号为空");
            }
            account.realName = params.get("name");
            account.idcard = params.get("idcard");
            return PlatformServer.ok("实名认证成功");
        });
        server.route("/checkIdcardUrl", (path, params) -> {
            PlatformServer.Account account = server.loggedIn(params);
            if (account == null) {
                return PlatformServer.fail(1002, "登录已失效，请重新登录");
            }
            return account.idcard == null ? PlatformServer.fail(2, "需要实名认证") : PlatformServer.ok("已实名");
        });
        server.route("/bindMobileUrl", (path, params) -> {
            PlatformServer.Account account = server.loggedIn(params);
            if (account == null) {
                return PlatformServer.fail(1002, "登录已失效，请重新登录");
            }
            if (!server.checkCode(params.get("mobile"), params.get("code"))) {
                return PlatformServer.fail(1102, "验证码错误");
            }
            account.mobile = params.get("mobile");
            return PlatformServer.ok("绑定成功");
        });
        server.route("/antiAddictionUrl", (path, params) -> {
            PlatformServer.Account account = server.loggedIn(params);
            if (account == null) {
                return PlatformServer.fail(1002, "登录已失效，请重新登录");
            }
            JSONObject data = new JSONObject();
            data.put("usertype", server.antiAddiction.optInt("usertype", account.idcard == null ? 1 : 0));
            data.put("switchs", server.antiAddiction.optLong("switchs", 1));
            data.put("day", server.antiAddiction.optLong("day", -1));
            data.put("totalTime", server.antiAddiction.optLong("totalTime", -1));
            return PlatformServer.ok("ok", data);
        });
    }
}
