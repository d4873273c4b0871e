package com.nortavo.standin;

import org.json.JSONObject;

/**
 * The stand-in server's pay endpoints: the pay control that opens the pay screen (a server that
 * wants real-name before pay answers 1208 to an account without it), the platform-coin balance,
 * and the orders. An order answers unpaid ("未支付") unless a test has armed the next one paid
 * ({@link PlatformServer#nextOrderPaid}); a paid platform-coin order takes the coins from the
 * balance, a paid top-up (recharge_type 0) adds them. A SwiftPass WeChat H5 order (pay_type 8) only
 * gets its token here: the SwiftPass plug-in says whether it was paid.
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
            int redPacket = data.optInt("can_use_redpacket") == 1 ? data.optInt("redpacket") : 0;
            data.put("real_money", Integer.parseInt(params.get("amount")) - redPacket);
            return PlatformServer.ok("ok", data);
        });
        server.route("/payWumingbUrl", (path, params) -> {
            if (!server.accounts.containsKey(params.get("uid")) || !"1".equals(params.get("type"))) {
                return PlatformServer.fail(1001, "参数错误");
            }
            JSONObject data = new JSONObject();
            data.put("params", String.valueOf(coins(server, params.get("uid"))));
            return PlatformServer.ok("ok", data);
        });
        server.route("/payOrderUrl", (path, params) -> {
            PlatformServer.Account account = server.loggedIn(params);
            if (account == null) {
                return PlatformServer.fail(1002, "登录已失效，请重新登录");
            }
            String order = "P" + System.nanoTime();
            JSONObject data = new JSONObject();
            data.put("order_id", order);
            if ("8".equals(params.get("pay_type"))) {
                data.put("token_id", "tk" + order);
                return PlatformServer.ok("ok", data);
            }
            int amount = Integer.parseInt(params.get("amount"));
            synchronized (server) {
                boolean paid = server.nextOrderPaid;
                server.nextOrderPaid = false;
                if (!paid) {
                    return PlatformServer.fail(2001, "未支付");
                }
                int coins = coins(server, account.uid);
                if ("1".equals(params.get("pay_type"))) {
                    if (coins < amount) {
                        return PlatformServer.fail(2002, "无名币余额不足");
                    }
                    server.coins.put(account.uid, coins - amount);
                } else if ("0".equals(params.get("recharge_type"))) {
                    server.coins.put(account.uid, coins + amount);
                }
            }
            return PlatformServer.ok("支付成功", data);
        });
    }

    private static int coins(PlatformServer server, String uid) {
        Integer coins = server.coins.get(uid);
        return coins == null ? 0 : coins;
    }
}
