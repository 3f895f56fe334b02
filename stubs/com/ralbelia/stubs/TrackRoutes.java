/*
 * Stand-in for the backend paths of the collector (com.android.coll) and the CalbeDex tracking
 * server: registers them on BackendServer.
 */
package com.ralbelia.stubs;

public final class TrackRoutes {

    private TrackRoutes() {
    }

    public static BackendServer register(BackendServer server) {
        // the collector's log upload: answers how many lines arrived
        server.route("coll/upload", request -> new BackendServer.Response(200,
                "{\"code\":0,\"lines\":" + request.body.split("\n").length + "}"));
        // a CalbeDex event: answers in the shape HttpClientHelper parses, echoing the event name
        server.route("track/event", request -> new BackendServer.Response(200,
                "{\"err_code\":0,\"err_msg\":\"ok\",\"result\":\"" + request.params.get("event") + "\"}"));
        return server;
    }
}
