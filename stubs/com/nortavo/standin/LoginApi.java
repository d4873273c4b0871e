package com.nortavo.standin;

/**
 * The stand-in server's account endpoints: logins by name and password (also the "fo" login), the
 * token logins of saved accounts, registration by name or by mobile number with an SMS code,
 * password reset by SMS code, and the news page.
 */
final class LoginApi {
    static void register(final PlatformServer server) {
        PlatformServer.Api passwordLogin = (path, params) -> {
            PlatformServer.Account account = server.findByName(params.get("username"));
            if (account == null || !account.password.equals(params.get("password"))) {
                return PlatformServer.fail(1001, "用户名或密码错误");
            }
            server.renewToken(account);
            return PlatformServer.ok("ok", PlatformServer.user(account));
        };
        server.route("/loginUrl", passwordLogin);
        server.route("/foLoginUrl", passwordLogin);
        server.route("/authLoginUrl", (path, params) -> {
            PlatformServer.Account account = server.loggedIn(params);
            if (account == null) {
                return PlatformServer.fail(1002, "登录已失效，请重新登录");
            }
            return PlatformServer.ok("ok", PlatformServer.user(account));
        });
        server.route("/regUrl", (path, params) -> {
            String username = params.get("username");
            if (server.findByName(username) != null) {
                return PlatformServer.fail(1205, "该用户名已被注册");
            }
            return PlatformServer.ok("注册成功", PlatformServer.user(server.addAccount(username, params.get("password"), null)));
        });
        // registers the mobile number, or logs in the account it belongs to
        server.route("/mobileAuthUrl", (path, params) -> {
            String mobile = params.get("mobile");
            if (!server.checkCode(mobile, params.get("code"))) {
                return PlatformServer.fail(1102, "验证码错误");
            }
            PlatformServer.Account account = server.findByMobile(mobile);
            if (account == null) {
                account = server.addAccount(mobile, params.get("password"), mobile);
            } else {
                server.renewToken(account);
            }
            return PlatformServer.ok("ok", PlatformServer.user(account));
        });
        server.route("/findPassUrl", (path, params) -> {
            String mobile = params.get("mobile");
            if (!server.checkCode(mobile, params.get("code"))) {
                return PlatformServer.fail(1102, "验证码错误");
            }
            PlatformServer.Account account = server.findByMobile(mobile);
            if (account == null) {
                return PlatformServer.fail(1103, "该手机号未绑定账号");
            }
            account.password = params.get("password");
            return PlatformServer.ok("密码已重置");
        });
        server.route("/newsUrl/", (path, params) ->
                "<html><head><meta charset=\"utf-8\"></head><body><h3>游戏公告</h3><p>欢迎进入游戏</p></body></html>");
    }
}
