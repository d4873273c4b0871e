package com.nortavo.standin;

/**
 * The stand-in server's config, activation, role, statistics, error-log and click-report
 * endpoints, which answer success (what they were given stays in the server's request record),
 * and the SMS code endpoints.
 */
final class CoreApi {
    static void register(final PlatformServer server) {
        server.route("/config", (path, params) -> PlatformServer.ok("ok", server.config));
        PlatformServer.Api recorded = (path, params) -> PlatformServer.ok("ok");
        server.route("/apiUrl/stat/active", recorded);
        server.route("/apiUrl/stat/role", recorded);
        server.route("/amendActiveUrl", recorded);
        server.route("/statApiUrl/", recorded);
        server.route("/statisticsUrl", recorded);
        server.route("/errorLogUrl", recorded);
        server.route("/clickEndpoint", recorded);
        PlatformServer.Api sendCode = (path, params) -> {
            String mobile = params.get("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return PlatformServer.fail(1101, "手机号码格式不正确");
            }
            server.sendCode(mobile);
            return PlatformServer.ok("验证码已发送");
        };
        server.route("/mobileCodeUrl", sendCode);
        server.route("/MOBILE_CODE_URL", sendCode);
    }
}
