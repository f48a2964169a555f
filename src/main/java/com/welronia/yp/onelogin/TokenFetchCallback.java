package com.welronia.yp.onelogin;

import base.core.support.net.util.SdkUtils;

import client.login.auth.core.ApiResult;
import client.login.auth.core.ResultMessages;

import com.welronia.yp.onelogin.callback.QPResultCallback;

import org.json.JSONObject;

/**
 * Verifies a token with the server once the inner step succeeds. The network call runs on a worker
 * thread and the result is delivered on the main thread.
 */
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
                long timestamp = System.currentTimeMillis();
                // The package name is sent as the app id for this request.
                String appId = login.appContext.getPackageName();
                final ApiResult result = SdkUtils
                        .verifyToken(appId, login.captchaId, token, timestamp);
                // 服务端返回40020时，使用服务端给出的timestamp重试一次
                if (result.code == 400 && ((JSONObject) result.data).optInt("code") == 40020) {
                    timestamp = ((JSONObject) result.data).optLong("timestamp");
                    appId = login.appContext.getPackageName();
                    ApiResult tryAgain = SdkUtils.verifyToken(appId,
                            login.captchaId, token, timestamp);
                    // The retry's fields replace the first result, so only the outcome of the last
                    // attempt is reported.
                    result.data = tryAgain.data;
                    result.message = tryAgain.message;
                    result.code = tryAgain.code;
                }
                login.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (result.code == 200) {
                            // A 200 response with a null data field throws here on the main
                            // thread.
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
