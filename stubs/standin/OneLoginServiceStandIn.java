/*
 * Stand-in, not the real service: the one-login service CoreUtils.postJson calls
 * (https://mobileauth.yunpian.com/api/...) on the loopback stand-in server. It keeps what it was
 * sent and answers from that:
 *  - api/oneget/start {appId: captchaId}: issues the app id of that captchaId (the same one each
 *    time) and a new cid; an empty captchaId is refused.
 *  - api/oneget/submitToken {cid, token, process_id, ...}: keeps the token for a cid it issued;
 *    an unknown cid or an empty token is refused.
 *  - api/smsverify/start {appId, phone, timestamp, sign}: checks the timestamp against its clock
 *    (40020 when it is off by more than MAX_SKEW) and the sign (MD5 of appId|key|phone|timestamp
 *    and the random part, the key being the request's x-captcha-id), then "sends" a six-digit
 *    code to the phone (kept in INBOX) under a new cid.
 *  - api/smsverify/verify {cid, verificationCode}: checks the code sent for that cid, once.
 * Refusals are 400 with {code, msg}; the JDK server puts its own time in the Date header.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OneLoginServiceStandIn {

    public static final String HOST = "mobileauth.yunpian.com";
    /** The provider name the client picks its app id by (JsonUtils.findGeetestAppId). */
    private static final String PROVIDER = "geetest";
    /** How far a request's timestamp may be off the server's clock. */
    public static final long MAX_SKEW = 5 * 60 * 1000L;

    /** captchaId → the app id issued for it. */
    public static final Map<String, String> APP_IDS = new ConcurrentHashMap<>();
    /** cid issued by oneget/start → the captchaId it was issued for. */
    public static final Map<String, String> CIDS = new ConcurrentHashMap<>();
    /** cid → the carrier token submitted for it. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** phone → the last SMS code sent to it (what the phone's inbox shows). */
    public static final Map<String, String> INBOX = new ConcurrentHashMap<>();
    /** SMS cid → {phone, code} not yet verified. */
    public static final Map<String, String[]> SMS = new ConcurrentHashMap<>();
    /** cid → the phone number it was verified for (by SMS). */
    public static final Map<String, String> VERIFIED = new ConcurrentHashMap<>();
    /** The timestamps of the smsverify/start requests, as received. */
    public static final List<Long> SMS_TIMESTAMPS = new CopyOnWriteArrayList<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    private OneLoginServiceStandIn() {
    }

    public static void start() throws Exception {
        StandInServer.route(HOST, "/api/", OneLoginServiceStandIn::serve);
    }

    /** Whether the service issued this app id (for the one-login API stand-in). */
    public static boolean isAppId(String appId) {
        return appId != null && APP_IDS.containsValue(appId);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject in;
        try {
            in = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            refuse(exchange, 40000, "body is not a JSON object");
            return;
        }
        switch (path) {
            case "/api/oneget/start": {
                String captchaId = text(in, "appId");
                if (captchaId.isEmpty()) {
                    refuse(exchange, 40001, "appId required");
                    return;
                }
                String appId = APP_IDS.computeIfAbsent(captchaId, k -> "app" + hex(8));
                String cid = "cid" + hex(12);
                CIDS.put(cid, captchaId);
                StandInServer.reply(exchange, 200, "{\"cid\":\"" + cid + "\",\"providers\":[{\"name\":\"" + PROVIDER
                        + "\",\"appId\":\"" + appId + "\"}]}");
                return;
            }
            case "/api/oneget/submitToken": {
                String cid = text(in, "cid");
                if (!CIDS.containsKey(cid)) {
                    refuse(exchange, 40004, "unknown cid");
                } else if (text(in, "token").isEmpty()) {
                    refuse(exchange, 40005, "token required");
                } else {
                    TOKENS.put(cid, text(in, "token"));
                    StandInServer.reply(exchange, 200, "{\"cid\":\"" + cid + "\"}");
                }
                return;
            }
            case "/api/smsverify/start": {
                String phone = text(in, "phone");
                long timestamp;
                try {
                    timestamp = in.get("timestamp").getAsLong();
                } catch (RuntimeException e) {
                    timestamp = 0L;
                }
                SMS_TIMESTAMPS.add(timestamp);
                if (phone.isEmpty()) {
                    refuse(exchange, 40002, "phone required");
                } else if (Math.abs(System.currentTimeMillis() - timestamp) > MAX_SKEW) {
                    refuse(exchange, 40020, "timestamp expired");
                } else if (!signed(in, phone, timestamp, exchange.getRequestHeaders().getFirst("x-captcha-id"))) {
                    refuse(exchange, 40010, "bad sign");
                } else {
                    String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                    String cid = "sms" + hex(12);
                    INBOX.put(phone, code);
                    SMS.put(cid, new String[]{phone, code});
                    StandInServer.reply(exchange, 200, "{\"cid\":\"" + cid + "\"}");
                }
                return;
            }
            case "/api/smsverify/verify": {
                String cid = text(in, "cid");
                String[] sent = SMS.get(cid);
                if (sent == null) {
                    refuse(exchange, 40004, "unknown cid");
                } else if (!sent[1].equals(text(in, "verificationCode"))) {
                    refuse(exchange, 40030, "wrong code");
                } else {
                    SMS.remove(cid);
                    VERIFIED.put(cid, sent[0]);
                    StandInServer.reply(exchange, 200, "{\"status\":200,\"msg\":\"success\",\"cid\":\"" + cid + "\"}");
                }
                return;
            }
            default:
                StandInServer.reply(exchange, 404, "no such api: " + path);
        }
    }

    /** The sign is Base64 (URL-safe) of "{random}" + MD5 hex of appId|key|phone|timestamp{random}. */
    private static boolean signed(JsonObject in, String phone, long timestamp, String key) {
        try {
            String sign = new String(Base64.getUrlDecoder().decode(text(in, "sign")), StandardCharsets.UTF_8);
            int end = sign.indexOf('}') + 1;
            String random = sign.substring(0, end);
            String raw = text(in, "appId") + "|" + key + "|" + phone + "|" + timestamp + random;
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(raw.getBytes(StandardCharsets.UTF_8))) {
                md5.append(String.format("%02x", b & 0xff));
            }
            return end > 0 && sign.substring(end).equals(md5.toString());
        } catch (Exception e) {
            return false;
        }
    }

    private static void refuse(HttpExchange exchange, int code, String msg) throws IOException {
        StandInServer.reply(exchange, 400, "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
    }

    private static String text(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
    }

    private static String hex(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }
}
