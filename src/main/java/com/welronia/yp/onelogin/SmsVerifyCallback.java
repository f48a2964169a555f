/*
 * Wraps a callback: on success it posts the cid and verification code as JSON to the verify
 * endpoint on a worker thread, turns the string reply into a JSON response, and hands the result
 * to the wrapped callback on the main thread. A failure before that step is passed through
 * unchanged.
 */
package com.welronia.yp.onelogin;

import app.util2.CoreUtils;

import auth.onelogin.JsonUtils;
import auth.onelogin.Response;

import com.welronia.yp.onelogin.callback.QPResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * The data argument is ignored; only cid and code are sent.
     */
    @Override
    public void onSuccess(String data) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap params = new HashMap();
                params.put("cid", cid);
                params.put("verificationCode", code);
                // Blocking post, which is why this runs on a new thread.
                final Response<String> r = CoreUtils.postJson("api/smsverify/verify", JsonUtils.mapToJson(params));
                final Response<JSONObject> result = new Response<JSONObject>();
                result.code = r.code;
                result.msg = r.msg;
                // Only a 200 reply is parsed; any other code keeps a null body and its own message
                // and is reported through errorJsonWithMessage.
                if (r.code == 200) {
                    try {
                        // A 200 body that is not valid JSON is a failure, code -1 with the parse
                        // message, as postJson reports its exceptions.
                        result.body = new JSONObject(r.body);
                    } catch (JSONException e) {
                        result.code = -1;
                        result.msg = e.getMessage();
                    }
                }
                // Posting makes the wrapped callback run on the main thread whatever the outcome.
                login.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (result.code == 200) {
                            callback.onSuccess(result.body.toString());
                        } else {
                            callback.onFail(JsonUtils.errorJsonWithMessage(result.code,
                                    result.msg));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Failures are forwarded as they are, without the -3 mapping that ensureAppId applies.
     */
    @Override
    public void onFail(String msg) {
        callback.onFail(msg);
    }
}
