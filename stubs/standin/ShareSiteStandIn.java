/*
 * Stand-in, not the real site: the share endpoints of the site behind homeUrl (app.share.example)
 * on the loopback stand-in server. The site keeps, per page URL, the share JSON it publishes for that
 * page (GET /share/json?url=<page URL>), and the files that JSON names under /share/ (share images,
 * the "api" text). Anything it does not keep is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShareSiteStandIn {

    /** Page URL → the share JSON the site publishes for it. */
    public static final Map<String, String> SHARE_JSON = new ConcurrentHashMap<>();
    /** Path under /share/ → content (images, api texts). */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private ShareSiteStandIn() {
    }

    public static void start() throws Exception {
        StandInServer.route("app.share.example", "/share/", ShareSiteStandIn::serve);
    }

    private static void serve(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/share/json")) {
            String json = SHARE_JSON.get(String.valueOf(WeChatOAuthStandIn.query(exchange.getRequestURI().getRawQuery()).get("url")));
            StandInServer.reply(exchange, json == null ? 404 : 200, json == null ? "no share for this page" : json);
            return;
        }
        byte[] file = FILES.get(path);
        if (file == null) {
            StandInServer.reply(exchange, 404, "not found: " + path);
            return;
        }
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }
}
