package com.geetest.onelogin.manager;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the one-login part knows of the device once initialised; its risk info (model, system,
 * SIM operator) goes to the one-login API with the pre-fetch and, signed, with token_record.
 */
public class SdkState {
    private static final SdkState INSTANCE = new SdkState();
    private Context context;

    public static SdkState getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getRiskInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os", "android " + Build.VERSION.RELEASE);
            if (context != null) {
                info.put("package", context.getPackageName());
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                info.put("sim_operator", manager == null ? "" : manager.getSimOperator());
            }
        } catch (JSONException e) {
            //ignore
        }
        return info.toString();
    }
}
