/*
 * Stand-in, not the real site: the pictures of the site behind homeUrl (app.share.example) that
 * the WebView screen saves on a long press (GET /images/<name>), on the loopback stand-in server.
 * The site serves the pictures it holds, and 404 for any other name.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SiteStandIn {

    /** Path (/images/...) → the picture's bytes. */
    public static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private SiteStandIn() {
    }

    public static void start() throws Exception {
        StandInServer.route("app.share.example", "/images/", SiteStandIn::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] image = IMAGES.get(path);
        if (image == null) {
            StandInServer.reply(exchange, 404, "no picture at " + path);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
        }
    }
}
