/*
 * Stand-in for the CU carrier's sign-in SDK (outside code that can't be had). It answers from the
 * device: getLoginPhone reads the SIM's line number (TelephonyManager) and answers resultCode 0
 * with an access code and the masked number; getLoginToken turns an access code it gave into an
 * access token. Without credentials, a line number or a known access code it answers the
 * carrier's error JSON (resultCode, resultMsg).
 */
package com.unicom.xiaowo.login;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

import standin.Sim;
import org.json.JSONObject;

public class UniAuthHelper {
    private static UniAuthHelper instance;
    private Context context;
    private final Set<String> accessCodes = ConcurrentHashMap.newKeySet();
    private TraceLogger logger;

    public static synchronized UniAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UniAuthHelper();
        }
        // the latest context is the one whose SIM is read
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void init(int connectTimeout, int readTimeout, int totalTimeout, TraceLogger logger) {
        this.logger = logger;
    }

    public void getLoginPhone(String appId, String appSecret, ResultListener listener) {
        String number = Sim.lineNumber(context);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            answer(listener, 1, "appId or appSecret is empty", null);
        } else if (number.length() < 11) {
            answer(listener, 2, "no number on the SIM", null);
        } else {
            String accessCode = UUID.randomUUID().toString().replace("-", "");
            accessCodes.add(accessCode);
            answer(listener, 0, "", new String[]{"accessCode", accessCode, "mobile", Sim.masked(number)});
        }
    }

    public void getLoginToken(String appId, String appSecret, String accessCode, ResultListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            answer(listener, 1, "appId or appSecret is empty", null);
        } else if (accessCode == null || !accessCodes.remove(accessCode)) {
            answer(listener, 3, "the access code is not valid", null);
        } else {
            answer(listener, 0, "", new String[]{"access_token", "CU" + UUID.randomUUID().toString().replace("-", "")});
        }
    }

    private void answer(ResultListener listener, int resultCode, String resultMsg, String[] data) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", resultCode).put("resultMsg", resultMsg);
            if (data != null) {
                JSONObject resultData = new JSONObject();
                for (int i = 0; i < data.length; i += 2) {
                    resultData.put(data[i], data[i + 1]);
                }
                json.put("resultData", resultData);
            }
        } catch (JSONException e) {
            //ignore
        }
        if (logger != null) {
            logger.info("UniAuthHelper", "resultCode " + resultCode);
        }
        listener.onResult(json.toString());
    }

}
