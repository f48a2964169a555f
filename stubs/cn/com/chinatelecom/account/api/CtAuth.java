/*
 * Stand-in for the CT carrier's sign-in SDK (outside code that can't be had). It answers from the
 * device: the pre-login reads the SIM's line number (TelephonyManager) and answers result 0 with
 * an access code, the masked number and a gateway auth code; without credentials or a line number
 * it answers the carrier's error JSON (result, msg).
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;

import standin.Sim;
import org.json.JSONObject;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private Context context;
    private String appId;
    private String appSecret;
    private TraceLogger logger;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, TraceLogger logger) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        this.logger = logger;
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        JSONObject json = new JSONObject();
        try {
            String number = Sim.lineNumber(context);
            if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                json.put("result", -8001).put("msg", "the SDK is not initialised with an app id and secret");
            } else if (number.length() < 11) {
                json.put("result", -8100).put("msg", "no number on the SIM");
            } else {
                JSONObject data = new JSONObject();
                data.put("accessCode", UUID.randomUUID().toString().replace("-", ""));
                data.put("number", Sim.masked(number));
                data.put("gwAuth", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                data.put("operatorType", "CT");
                json.put("result", 0).put("msg", "success").put("data", data);
            }
        } catch (JSONException e) {
            //ignore
        }
        if (logger != null) {
            logger.info("CtAuth", "requestPreLogin result " + json.optInt("result"));
        }
        listener.onResult(json.toString());
    }

}
