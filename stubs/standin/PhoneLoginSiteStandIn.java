/*
 * Stand-in, not the real site: the phone-login endpoints of the site behind homeUrl
 * (app.share.example) that MainActivityFragment.acquirePhone and loginByPhone post to, on the
 * loopback stand-in server.
 *  - POST /api/login/phone (form cid): the site asks the one-login service (OneLoginServiceStandIn's
 *    state) whether that cid logged a phone in, by a submitted carrier token or a verified SMS
 *    code; if so it answers a one-time login token {"result": token}, else 400.
 *  - POST /api/login/token (form token): a login token good once gets {"status":1,"data":{"token":
 *    session}}; any other gets {"status":0,"msg":...}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PhoneLoginSiteStandIn {

    /** Unused login token → the cid it was issued for. */
    public static final Map<String, String> LOGIN_TOKENS = new ConcurrentHashMap<>();
    /** Session token → the cid it logged in. */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    private PhoneLoginSiteStandIn() {
    }

    public static void start() throws Exception {
        OneLoginServiceStandIn.start();
        StandInServer.route("app.share.example", "/api/login/", PhoneLoginSiteStandIn::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Map<String, String> form = WeChatOAuthStandIn.query(StandInServer.body(exchange));
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/login/phone")) {
            String cid = String.valueOf(form.get("cid"));
            if (!OneLoginServiceStandIn.TOKENS.containsKey(cid) && !OneLoginServiceStandIn.VERIFIED.containsKey(cid)) {
                StandInServer.reply(exchange, 400, "{\"msg\":\"no phone logged in for this cid\"}");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            LOGIN_TOKENS.put(token, cid);
            StandInServer.reply(exchange, 200, "{\"result\":\"" + token + "\"}");
        } else if (path.equals("/api/login/token")) {
            String cid = LOGIN_TOKENS.remove(String.valueOf(form.get("token")));
            if (cid == null) {
                StandInServer.reply(exchange, 200, "{\"status\":0,\"msg\":\"登录已失效，请重新登录\"}");
                return;
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(session, cid);
            StandInServer.reply(exchange, 200, "{\"status\":1,\"data\":{\"token\":\"" + session + "\"}}");
        } else {
            StandInServer.reply(exchange, 404, "not found: " + path);
        }
    }
}
