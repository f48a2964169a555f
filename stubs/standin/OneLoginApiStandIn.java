/*
 * Stand-in, not a real service: the one-login API the com.geetest.onelogin code calls (host
 * onelogin.share.example, the setting onelogin_api_server). pre_get_token opens a process for an
 * app id the one-login service issued (OneLoginServiceStandIn) and an operator, and answers the
 * carrier credentials it keeps for that pair, remembering the sender's random and encrypted risk
 * info; token_record checks the post's opsalt (HMAC-SHA256 of {"risk_info":...} keyed by that
 * random) and keeps the record.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class OneLoginApiStandIn {
    public static final String HOST = "onelogin.share.example";
    private static final Map<String, JSONObject> CREDENTIALS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> PROCESSES = new ConcurrentHashMap<>();
    private static final Map<String, List<JSONObject>> RECORDS = new ConcurrentHashMap<>();

    private OneLoginApiStandIn() {
    }

    public static void start() throws Exception {
        StandInServer.route(HOST, "/pre_get_token", OneLoginApiStandIn::preGetToken);
        StandInServer.route(HOST, "/token_record", OneLoginApiStandIn::tokenRecord);
    }

    /** The token_record posts kept for a process, in the order they came. */
    public static List<JSONObject> records(String processId) {
        List<JSONObject> records = RECORDS.get(processId);
        return records == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(records);
    }

    private static void preGetToken(HttpExchange exchange) throws java.io.IOException {
        try {
            JSONObject request = new JSONObject(StandInServer.body(exchange));
            String appId = request.optString("app_id");
            String operator = request.optString("operator");
            if (!OneLoginServiceStandIn.isAppId(appId)) {
                answer(exchange, new JSONObject().put("status", 500).put("msg", "unknown app_id"));
                return;
            }
            if (!operator.matches("CM|CU|CT")) {
                answer(exchange, new JSONObject().put("status", 500).put("msg", "no carrier for operator " + operator));
                return;
            }
            JSONObject credentials = CREDENTIALS.computeIfAbsent(appId + "/" + operator, key -> {
                try {
                    return new JSONObject().put("token_id", operator + "-" + UUID.randomUUID().toString().substring(0, 8))
                            .put("token_key", UUID.randomUUID().toString().replace("-", ""));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            String processId = UUID.randomUUID().toString().replace("-", "");
            PROCESSES.put(processId, request);
            answer(exchange, new JSONObject().put("status", 200).put("process_id", processId).put("data", credentials));
        } catch (Exception e) {
            StandInServer.reply(exchange, 400, "bad request: " + e);
        }
    }

    private static void tokenRecord(HttpExchange exchange) throws java.io.IOException {
        try {
            JSONObject record = new JSONObject(StandInServer.body(exchange));
            String processId = record.optString("process_id");
            JSONObject process = PROCESSES.get(processId);
            if (process == null) {
                answer(exchange, new JSONObject().put("status", 500).put("msg", "unknown process_id"));
                return;
            }
            if (!process.optString("app_id").equals(record.optString("app_id"))) {
                answer(exchange, new JSONObject().put("status", 500).put("msg", "app_id does not match the process"));
                return;
            }
            String signed = new JSONObject().put("risk_info", process.optString("risk_info")).toString();
            if (!hmac(signed, process.optString("random")).equals(record.optString("opsalt"))) {
                answer(exchange, new JSONObject().put("status", 500).put("msg", "opsalt does not match"));
                return;
            }
            RECORDS.computeIfAbsent(processId, key -> Collections.synchronizedList(new ArrayList<>())).add(record);
            answer(exchange, new JSONObject().put("status", 200).put("msg", "recorded"));
        } catch (Exception e) {
            StandInServer.reply(exchange, 400, "bad request: " + e);
        }
    }

    private static String hmac(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws java.io.IOException {
        StandInServer.reply(exchange, 200, json.toString());
    }
}
