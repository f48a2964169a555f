package com.welronia.yp.onelogin;

import base.core.support.net.util.SdkUtils;

import client.login.auth.core.ApiResult;
import client.login.auth.core.ResultMessages;

import com.welronia.yp.onelogin.callback.QPResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits the SMS code with its cid once the inner step succeeds. The request runs on a worker
 * thread and the callback runs on the main thread.
 */
public final class SmsVerifyCallback implements QPResultCallback {
    public final QPOneLogin login;
    public final String cid;
    public final String code;
    public final QPResultCallback callback;

    public SmsVerifyCallback(QPOneLogin login, String cid, String code, QPResultCallback callback) {
        this.login = login;
        this.cid = cid;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap params = new HashMap();
                params.put("cid", cid);
                params.put("verificationCode", code);
                final ApiResult r = SdkUtils.post("api/smsverify/verify", ResultMessages.buildRequestBody(params));
                // A fresh result object is built so that data is set only from a successfully
                // parsed JSON body.
                final ApiResult result = new ApiResult();
                result.code = r.code;
                result.message = r.message;
                if (r.code == 200) {
                    try {
                        // If a 200 body is not valid JSON, data stays null and the success branch
                        // below then throws.
                        result.data = new JSONObject((String) r.data);
                    } catch (JSONException ignored) {

                    }
                }
                login.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (result.code == 200) {
                            callback.onSuccess(((JSONObject) result.data)
                                    .toString());
                        } else {
                            callback.onFail(ResultMessages.errorWithMessage(result.code,
                                    result.message));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onFail(String msg) {
        callback.onFail(msg);
    }
}
