package com.nortavo.standin;

/**
 * The stand-in server's config, activation, role, statistics and error-log endpoints: each answers
 * success; what they were given stays in the server's request record.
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
    }
}
