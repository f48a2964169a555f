/*
 * Drives one-tap login in two phases. preGetToken fetches provider config from requestPath on a
 * new thread and stores the geetest app id in PreferenceStore. It also keeps the returned cid and
 * asks the OneLogin SDK to pre-fetch a token. requestToken then hands the theme config to the SDK,
 * and its listener forwards UI events. On a 200 result the listener posts the token, cid and raw
 * SDK result to the submitToken endpoint on another thread, then reports back through the handler.
 * cid is the state the phases share: the config fetch sets it, and the success and submit steps
 * read it.
 */
package auth.onelogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import app.util2.CoreUtils;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.welronia.yp.onelogin.QPOneLogin;
import com.welronia.yp.onelogin.callback.AbsQPResultCallback;
import com.welronia.yp.onelogin.callback.QPResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneLogin管理类
 */
public final class OneLoginManager implements OneLoginService {
    /**
     * In this class it is used only to reach PreferenceStore.
     */
    public Context context;
    /**
     * Carries config-fetch failures, requestToken NullPointerExceptions and submitToken results
     * onto its looper thread.
     */
    public Handler handler;
    public String requestPath;
    /**
     * Set from the config response on each successful fetch and null before that. A null cid is
     * left out of the JSON objects, because org.json put with null removes the key.
     */
    public String cid;

    public OneLoginManager(Context context, Handler handler, String requestPath) {
        this.context = context;
        this.handler = handler;
        this.requestPath = requestPath;
    }

    /**
     * Returns at once; the callback may be null and fires later. A failed config fetch is reported
     * on the handler thread, while SDK results come from the SDK's listener.
     */
    @Override
    public final void preGetToken(final QPResultCallback callback) {
        CoreUtils.logMessage("preGetToken start");
        QPOneLogin.getInstance().updateAuthRegisterViewConfig();
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // A blocking network call, which is why this body runs on its own thread.
                final Response<JSONObject> response = CoreUtils.fetchOneGet(requestPath);
                CoreUtils.logMessage("preGetToken start result = " + response.toString());
                if (response.isSuccess()) {
                    String appId = JsonUtils.findGeetestAppId(response.body);
                    // The app id is cached even when no geetest provider was listed, in which case
                    // it is findGeetestAppId's default.
                    PreferenceStore.getInstance(context).putString("KEY_JY_APP_ID", appId);
                    PreferenceStore store = PreferenceStore.getInstance(context);
                    // A new editor from the shared preferences is applied, which writes in the
                    // background; the long records when the app id was last refreshed.
                    store.editor = store.preferences.edit();
                    store.editor.putLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", System.currentTimeMillis());
                    store.editor.apply();
                    cid = response.body.optString("cid");

                    CoreUtils.logMessage("preGetToken wait for result");
                    // The SDK pre-fetches with this app id and 15000 as its timeout argument;
                    // onResult is the only hook overridden.
                    OneLoginHelper.with().preGetToken(appId, 15000, new AbstractOneLoginListener() {
                        @Override
                        public final void onResult(final JSONObject result) {
                            try {
                                CoreUtils.logMessage("preGetToken result = " + result.toString());
                                int status = result.getInt("status");
                                if (status == 200) {
                                    // Starts from successJson and overwrites msg and status with
                                    // the SDK's. {"status":200,"msg":"ok","operatorType":"X"}
                                    // becomes
                                    // {"msg":"ok","status":200,"operatorType":"X","cid":...}.
                                    JSONObject successObject = new JSONObject(JsonUtils.successJson());
                                    successObject.put("msg", result.optString("msg"));
                                    successObject.put("operatorType", result.optString("operatorType"));
                                    successObject.put("status", status);
                                    successObject.put("cid", cid);
                                    if (callback != null) {
                                        callback.onSuccess(successObject.toString());
                                    }
                                } else {
                                    if (callback != null) {
                                        // The SDK result goes back with -4 merged in by
                                        // withErrorCode. Since it already has a status, that
                                        // status stays and extra_status becomes -4.
                                        callback.onFail(JsonUtils.withErrorCode(-4, result));
                                    }
                                }
                            } catch (JSONException e) {
                                // A missing or non-integer status lands here and is reported as -1
                                // with the exception text.
                                CoreUtils.logError("preGetToken JSONException " + e.toString());
                                if (callback != null) {
                                    callback.onFail(JsonUtils.errorJsonWithMessage(-1,
                                        "preGetToken JSONException " + e.toString()));
                                }
                            }
                        }
                    });
                } else {
                    CoreUtils.logError("preGetToken start error " + response.toString());
                    if (callback != null) {
                        // Posted so this failure reaches the callback on the handler's thread, not
                        // the worker. status and errorCode both carry the fetch response's code.
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                int status = response.code;
                                String message = response.msg;
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("method", "preGetToken start");
                                    jsonObject.put("msg", message);
                                    jsonObject.put("status", status);
                                    jsonObject.put("errorCode", status);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.onFail(jsonObject.toString());
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Refreshes the view config and hands the theme config to the SDK, whose results come back
     * through RequestTokenListener. A NullPointerException thrown during these calls becomes a -1
     * failure, delivered later through the manager's handler.
     */
    public static void requestToken(OneLoginManager manager, OneLoginThemeConfig config, AbsQPResultCallback callback) {
        try {
            CoreUtils.logMessage("requestToken wait for result");
            QPOneLogin.getInstance().updateAuthRegisterViewConfig();
            OneLoginHelper.with().requestToken(config, new RequestTokenListener(manager, callback));
        } catch (NullPointerException e) {
            CoreUtils.logError("requestToken NullPointerException = " + e.toString());
            manager.handler.post(new TokenFailTask(manager, callback, e));
        }
    }

    /**
     * Reports a caught NullPointerException to the callback as a -1 error JSON holding the
     * exception text.
     */
    private static class TokenFailTask implements Runnable {
        private final AbsQPResultCallback callback;
        private final NullPointerException e;

        public TokenFailTask(OneLoginManager manager, AbsQPResultCallback callback, NullPointerException e) {
            this.callback = callback;
            this.e = e;
        }

        @Override
        public final void run() {
            callback.onFail(JsonUtils.errorJsonWithMessage(-1, e.toString()));
        }
    }

    /**
     * Bridges SDK events to the app callback, which must be non-null because none of these methods
     * check it. The five UI events are forwarded unchanged, and onResult decides between
     * submitting the token and failing.
     */
    private static class RequestTokenListener extends AbstractOneLoginListener {
        private final OneLoginManager manager;
        private final AbsQPResultCallback callback;

        public RequestTokenListener(OneLoginManager manager, AbsQPResultCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public final void onAuthActivityCreate(Activity activity) {
            callback.onAuthActivityCreate(activity);
        }

        @Override
        public final void onAuthWebActivityCreate(Activity activity) {
            callback.onAuthWebActivityCreate(activity);
        }

        @Override
        public final void onLoginButtonClick() {
            callback.onLoginButtonClick();
        }

        @Override
        public final void onPrivacyClick(String privacyName, String privacyUrl) {
            callback.onPrivacyClick(privacyName, privacyUrl);
        }

        @Override
        public final void onPrivacyCheckBoxClick(boolean selected) {
            callback.onPrivacyCheckBoxClick(selected);
        }

        @Override
        public final void onResult(final JSONObject result) {
            try {
                // the result carries the operator token, so only the status is logged
                CoreUtils.logMessage("requestToken result status = " + result.optInt("status"));
                int status = result.getInt("status");
                if (status == 200) {
                    JSONObject successObject = new JSONObject(JsonUtils.successJson());
                    successObject.put("msg", result.optString("msg"));
                    successObject.put("operatorType", result.optString("operatorType"));
                    successObject.put("cid", manager.cid);
                    successObject.put("status", status);

                    // The submit is a blocking network call, so it runs on a new thread instead of
                    // inside this SDK callback.
                    Thread thread = new Thread(new SubmitTokenTask(this, result, successObject));
                    thread.start();
                } else {
                    // On any non-200 status the auth screen is closed before the failure is
                    // reported, with -5 merged into the SDK result.
                    OneLoginHelper.with().dismissAuthActivity();
                    callback.onFail(JsonUtils.withErrorCode(-5, result));
                }
            } catch (JSONException e) {
                CoreUtils.logError("requestToken JSONException " + e.toString());
                // Unlike the -5 path, the SDK result is not included, only a fixed message with
                // -1.
                callback.onFail(JsonUtils.errorJsonWithMessage(-1, "requestToken JSONException"));
            }
        }

        private final class SubmitTokenTask implements Runnable {
            private final RequestTokenListener listener;
            private final JSONObject result;
            private final JSONObject successObject;

            public SubmitTokenTask(RequestTokenListener listener, JSONObject result, JSONObject successObject) {
                this.listener = listener;
                this.result = result;
                this.successObject = successObject;
            }

            @Override
            public final void run() {
                // resp copies code and msg but takes the body only on code 200, so a failed
                // response carries no body to the result task.
                final Response resp = new Response();
                Map<String, Object> params = new HashMap<>();
                params.put("cid", listener.manager.cid);
                params.put("token", result.optString("token"));
                params.put("process_id", result.optString("process_id"));
                params.put("provider", "geetest");
                // The whole SDK result rides along as pparams. mapToJson keeps a JSONObject as it
                // is, so it nests unchanged in the body sent to api/oneget/submitToken.
                params.put("pparams", result);
                Response response = CoreUtils.postJson("api/oneget/submitToken", JsonUtils.mapToJson(params));
                resp.code = response.code;
                resp.msg = response.msg;
                if (response.code == 200) {
                    resp.body = response.body;
                }
                // Result handling moves to the handler thread, where the callback is invoked.
                this.listener.manager.handler.post(new SubmitTokenResultTask(this, resp));
            }

            /**
             * Runs on the handler thread; success means resp.code is 200, checked through
             * isSuccess.
             */
            private final class SubmitTokenResultTask implements Runnable {
                private final SubmitTokenTask task;
                private final Response resp;

                public SubmitTokenResultTask(SubmitTokenTask task, Response resp) {
                    this.task = task;
                    this.resp = resp;
                }

                @Override
                public final void run() {
                    if (resp.isSuccess()) {
                        try {
                            // Success passes the raw provider result with cid added, not
                            // successObject. successObject is used only in the failure log.
                            task.result.put("cid", task.listener.manager.cid);
                        } catch (JSONException e) {
                            CoreUtils.logError("requestToken submitToken put cid error " + e.toString());
                        }
                        task.listener.callback.onSuccess(task.result.toString());
                    } else {
                        // The server msg is passed as it is, not wrapped in a msg/status JSON like
                        // the other failure paths.
                        task.listener.callback.onFail(resp.msg);
                        CoreUtils.logError("requestToken submitToken fail result = " + task.successObject.toString());
                    }
                }
            }
        }
    }
}
