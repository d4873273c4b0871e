package com.nortavo.standin;

import org.json.JSONObject;

/**
 * The stand-in server's pay endpoints: the pay control that opens the pay screen. A server that
 * wants real-name before pay answers 1208 to an account without it.
 */
final class PayApi {
    static void register(final PlatformServer server) {
        server.route("/payControlUrl", (path, params) -> {
            PlatformServer.Account account = server.loggedIn(params);
            if (account == null) {
                return PlatformServer.fail(1002, "登录已失效，请重新登录");
            }
            if (server.realNameForPay && account.idcard == null) {
                return PlatformServer.fail(1208, "根据国家规定，充值前需完成实名认证");
            }
            JSONObject data = new JSONObject(server.payControl.toString());
            data.put("is_real_user", account.idcard == null ? 0 : 1);
            data.put("real_money", Integer.parseInt(params.get("amount")));
            return PlatformServer.ok("ok", data);
        });
    }
}
