/*
 * Stand-in for the CM carrier's sign-in SDK (outside code that can't be had). It answers from the
 * device: the phone info request reads the SIM's line number (TelephonyManager), keeps it masked
 * under "securityphone" and answers desc "true"; loginAuth gives a token for that number. Without
 * credentials or a line number it answers the carrier's error JSON (resultCode, desc).
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.sso.sdk.utils.q;

import java.util.UUID;

import org.json.JSONException;

import standin.Sim;
import org.json.JSONObject;

public class AuthnHelper {
    private static final int REQUEST_PHONE_INFO = 3000;
    private static final int REQUEST_LOGIN = 3001;
    private static AuthnHelper instance;
    private static boolean debugMode;
    private Context context;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        // the latest context is the one whose SIM is read
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void getPhoneInfo(String appId, String appKey, long timeout, TokenListener listener) {
        q.a("securityphone", "");
        String number = Sim.lineNumber(context);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            listener.onGetTokenComplete(REQUEST_PHONE_INFO, answer("102203", "appid or appkey is empty", null));
        } else if (number.length() < 11) {
            listener.onGetTokenComplete(REQUEST_PHONE_INFO, answer("200010", "no number on the SIM", null));
        } else {
            q.a("securityphone", Sim.masked(number));
            listener.onGetTokenComplete(REQUEST_PHONE_INFO, answer("103000", "true", null));
        }
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            listener.onGetTokenComplete(REQUEST_LOGIN, answer("102203", "appid or appkey is empty", null));
        } else if (TextUtils.isEmpty(q.b("securityphone", ""))) {
            listener.onGetTokenComplete(REQUEST_LOGIN, answer("200024", "no phone info fetched", null));
        } else {
            listener.onGetTokenComplete(REQUEST_LOGIN, answer("103000", "success", "CM" + UUID.randomUUID().toString().replace("-", "")));
        }
    }


    private static JSONObject answer(String resultCode, String desc, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", resultCode);
            json.put("desc", desc);
            if (token != null) {
                json.put("token", token);
            }
        } catch (JSONException e) {
            //ignore
        }
        return json;
    }
}
