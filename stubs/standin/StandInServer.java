/*
 * Stand-in, not a real service: one HTTPS server on a loopback address for every host that the
 * code or its settings name (stubs/hosts; the JVM's jdk.net.hosts.file points those names here,
 * and the build's test certificate covers them). Each stand-in routes a host and path prefix to a
 * handler; the longest prefix wins.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private StandInServer() {
    }

    /** Serves the requests for host under path with handler, starting the server on first use. */
    @SuppressWarnings("unchecked")
    public static void route(String host, String path, HttpHandler handler) throws Exception {
        // Robolectric loads this class anew in each of its sandboxes: the routes and the one server
        // live in the JVM's properties, which all sandboxes share.
        synchronized (System.getProperties()) {
            Map<String, HttpHandler> routes = (Map<String, HttpHandler>) System.getProperties().get("standin.routes");
            if (routes == null) {
                routes = new ConcurrentHashMap<>();
                start(routes);
                System.getProperties().put("standin.routes", routes);
            }
            routes.put(host + path, handler);
        }
    }

    private static void start(Map<String, HttpHandler> routes) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        String address = System.getProperty("standin.addr", "127.0.0.1");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("standin.port", 443)), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String name = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String url = name + exchange.getRequestURI().getPath();
            HttpHandler target = null;
            int longest = -1;
            for (Map.Entry<String, HttpHandler> entry : routes.entrySet()) {
                if (url.startsWith(entry.getKey()) && entry.getKey().length() > longest) {
                    target = entry.getValue();
                    longest = entry.getKey().length();
                }
            }
            if (target == null) {
                reply(exchange, 404, "no stand-in for " + url);
            } else {
                target.handle(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Answers the exchange with a UTF-8 body. */
    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads the request body as UTF-8 text. */
    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
