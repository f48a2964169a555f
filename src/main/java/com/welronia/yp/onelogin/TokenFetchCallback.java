/*
 * Wraps a callback: on success it sends the captcha id, package name, token and current time
 * through CoreUtils.buildSmsVerifyRequest on a worker thread. When the server answers 400 with
 * body code 40020, it retries once using the server's timestamp, and the final result goes to the
 * wrapped callback on the main thread. A failure before that step is forwarded unchanged.
 */
package com.welronia.yp.onelogin;

import app.util2.CoreUtils;

import auth.onelogin.JsonUtils;
import auth.onelogin.Response;

import com.welronia.yp.onelogin.callback.QPResultCallback;

import org.json.JSONObject;

public final class TokenFetchCallback implements QPResultCallback {
    public final QPOneLogin login;
    public final String token;
    public final QPResultCallback callback;

    public TokenFetchCallback(QPOneLogin login, String token, QPResultCallback callback) {
        this.login = login;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Local milliseconds; the retry may replace this with the server's value.
                long timestamp = System.currentTimeMillis();
                String appId = login.appContext.getPackageName();
                final Response<JSONObject> result = CoreUtils
                        .buildSmsVerifyRequest(login.captchaId, appId, token, timestamp);
                // 服务端返回40020时，使用服务端给出的timestamp重试一次
                if (result.code == 400 && result.body.optInt("code") == 40020) {
                    // Only one retry is made, so a second 40020 is reported like any other
                    // non-200. Example: a 400 whose body holds code 40020 and timestamp T makes
                    // the second request use T.
                    timestamp = result.body.optLong("timestamp");
                    appId = login.appContext.getPackageName();
                    Response<JSONObject> tryAgain = CoreUtils.buildSmsVerifyRequest(login.captchaId,
                            appId, token, timestamp);
                    // The retry's fields overwrite the first response in place, so the posted
                    // runnable sees only the retry's outcome.
                    result.body = tryAgain.body;
                    result.msg = tryAgain.msg;
                    result.code = tryAgain.code;
                }
                login.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A 200 passes the body's JSON text; any other code goes through
                        // errorJsonWithMessage with its code and message.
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

    @Override
    public void onFail(String msg) {
        callback.onFail(msg);
    }
}
