package com.nortavo.standin;

/**
 * The stand-in server's account endpoints: a login by name and password, and the token logins of
 * saved accounts.
 */
final class LoginApi {
    static void register(final PlatformServer server) {
        server.route("/loginUrl", (path, params) -> {
            PlatformServer.Account account = server.findByName(params.get("username"));
            if (account == null || !account.password.equals(params.get("password"))) {
                return PlatformServer.fail(1001, "用户名或密码错误");
            }
            server.renewToken(account);
            return PlatformServer.ok("ok", PlatformServer.user(account));
        });
        server.route("/authLoginUrl", (path, params) -> {
            PlatformServer.Account account = server.loggedIn(params);
            if (account == null) {
                return PlatformServer.fail(1002, "登录已失效，请重新登录");
            }
            return PlatformServer.ok("ok", PlatformServer.user(account));
        });
    }
}
