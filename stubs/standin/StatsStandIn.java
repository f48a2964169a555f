/*
 * Stand-in, not the real service: the stats server stat.analytics.example
 * (/api/v2/android/<appKey>/init and /api/v2/android/<appKey>/stats/events) on the loopback
 * stand-in server. It keeps the registered apps with the config it hands out (upload interval
 * maxAge in seconds, stats switch), the event bodies each app uploaded (gunzipped when gzipped) and
 * the install id it gave each device (by androidId, else deviceId). Every answer is that app's
 * config with the device's install id; an unknown AppKey is refused with 403. Apps come from
 * register(...) or the system property standin.stats.apps ("key:maxAge:switch,...").
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public final class StatsStandIn {

    /** A registered app: its config and what it sent. */
    public static final class App {
        public volatile long maxAge;
        public volatile boolean statsSwitch;
        public final List<String> events = new CopyOnWriteArrayList<>();
        public final Map<String, String> installIds = new ConcurrentHashMap<>();
    }

    public static final Map<String, App> APPS = new ConcurrentHashMap<>();

    private StatsStandIn() {
    }

    /** Starts serving, with the apps of the setting standin.stats.apps. */
    public static void start() throws Exception {
        for (String app : System.getProperty("standin.stats.apps", "").split(",")) {
            String[] parts = app.split(":");
            if (parts.length == 3) {
                register(parts[0], Long.parseLong(parts[1]), Boolean.parseBoolean(parts[2]));
            }
        }
        StandInServer.route("stat.analytics.example", "/api/v2/android/", StatsStandIn::handle);
    }

    /** Registers (or re-configures) an app. */
    public static App register(String appKey, long maxAge, boolean statsSwitch) {
        App app = APPS.computeIfAbsent(appKey, k -> new App());
        app.maxAge = maxAge;
        app.statsSwitch = statsSwitch;
        return app;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/v2/android/".length()).split("/", 2);
        App app = APPS.get(path[0]);
        if (app == null) {
            StandInServer.reply(exchange, 403, "unknown app key " + path[0]);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || path.length < 2
                || !(path[1].equals("init") || path[1].equals("stats/events"))) {
            StandInServer.reply(exchange, 404, "no such call");
            return;
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body;
        try (InputStream stream = in) {
            body = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (path[1].equals("stats/events")) {
            app.events.add(body);
        }
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String device = q.containsKey("androidId") ? q.get("androidId") : q.get("deviceId");
        String installId = device == null ? null
                : app.installIds.computeIfAbsent(device, d -> UUID.randomUUID().toString().replace("-", ""));
        StandInServer.reply(exchange, 200, "{" + (installId == null ? "" : "\"installId\":\"" + installId + "\",")
                + "\"maxAge\":" + app.maxAge + ",\"statsSwitch\":" + app.statsSwitch + "}");
    }
}
