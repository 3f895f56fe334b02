/*
 * Stand-in for the platform backend's update and init-config paths: version/checkupdate offers the
 * package of latestVersion (served here too) to a client whose internal_version is below it, and
 * app/init answers needDownload and downloadUrl as held. register() starts them from the system
 * properties update.version (int), update.force, update.install and init.download (a url: app/init
 * then asks for its download).
 */
package com.ralbelia.stubs;

public final class UpdateRoutes {

    public volatile int latestVersion;
    public volatile boolean force;
    public volatile boolean install;
    public volatile boolean needDownload;
    public volatile String downloadUrl = "";

    private UpdateRoutes() {
    }

    public static UpdateRoutes register(final BackendServer server) {
        UpdateRoutes routes = new UpdateRoutes();
        routes.latestVersion = Integer.getInteger("update.version", 0);
        routes.force = Boolean.getBoolean("update.force");
        routes.install = Boolean.getBoolean("update.install");
        routes.downloadUrl = System.getProperty("init.download", "");
        routes.needDownload = !routes.downloadUrl.isEmpty();
        server.route("version/checkupdate", request -> {
            int version = Integer.parseInt(request.params.getOrDefault("internal_version", "0").trim());
            if (version >= routes.latestVersion) {
                return new BackendServer.Response(200, "{}");
            }
            return new BackendServer.Response(200, "{\"url\":\"" + server.baseUrl() + "apk/cqb-" + routes.latestVersion
                    + ".apk\",\"is_force\":" + routes.force + ",\"is_install\":" + routes.install + "}");
        });
        server.route(".apk", request -> new BackendServer.Response(200, "apk " + request.path));
        server.route("app/init", request -> new BackendServer.Response(200,
                "{\"needDownload\":" + routes.needDownload + ",\"downloadUrl\":\"" + routes.downloadUrl + "\"}"));
        return routes;
    }
}
