/*
 * Fetches the app id for a captcha id, caches it with its fetch time in preferences, and posts one
 * of three runnables to the owner's main handler. A found id builds the provider, while an empty
 * id or a failed fetch reports failure.
 */
package com.welronia.yp.onelogin;

import android.content.Context;
import android.text.TextUtils;

import app.util2.CoreUtils;

import auth.onelogin.JsonUtils;
import auth.onelogin.PreferenceStore;
import auth.onelogin.Response;

import com.welronia.yp.onelogin.callback.QPResultCallback;

import org.json.JSONObject;

public final class AppIdRequest implements Runnable {
    public final QPOneLogin login;
    public final String captchaId;
    public final QPResultCallback callback;
    public final Context context;

    public AppIdRequest(QPOneLogin login, String captchaId, QPResultCallback callback, Context context) {
        this.login = login;
        this.captchaId = captchaId;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        // Blocking network call, which is why init runs this task on its own thread.
        Response<JSONObject> result = CoreUtils.fetchOneGet(captchaId);
        if (result.isSuccess()) {
            // 成功
            String appId = JsonUtils.findGeetestAppId(result.body);
            // The id and the time are saved on any successful response, even when the id is empty;
            // init's freshness check still treats an empty cached id as missing.
            PreferenceStore.getInstance(context).putString("KEY_JY_APP_ID", appId);
            PreferenceStore storage = PreferenceStore.getInstance(context);
            storage.editor = storage.preferences.edit();
            storage.editor.putLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", System.currentTimeMillis());
            storage.editor.apply();
            if (!TextUtils.isEmpty(appId)) {
                login.mainHandler.post(new InitSuccessRunnable(this));
            } else {
                login.mainHandler.post(new InitErrorRunnable(this, result));
            }
        } else {
            // 失败
            login.mainHandler.post(new FetchFailRunnable(this, result));
        }
    }

}
