/*
 * Keeps the one-login state on a single lazily created instance. init saves the context, captcha
 * id and main-thread handler, builds the shared request headers, may start location updates, and
 * then either reuses a cached app id younger than five minutes or starts an AppIdRequest.
 * preGetToken and requestToken first go through ensureAppId, which re-runs init when no app id is
 * stored or no provider exists, and only then call the provider. Network results are posted back
 * through mainHandler, while a cached-id init answers on the caller's thread.
 */
package com.welronia.yp.onelogin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import android.support.v4.content.ContextCompat;

import app.util2.CoreUtils;

import auth.onelogin.AutoTokenTask;
import auth.onelogin.JsonUtils;
import auth.onelogin.LocationCleaner;
import auth.onelogin.LocationFetcher;
import auth.onelogin.OneLoginManager;
import auth.onelogin.OneLoginService;
import auth.onelogin.PreferenceStore;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.welronia.yp.onelogin.callback.AbsQPResultCallback;
import com.welronia.yp.onelogin.callback.QPResultCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Entry point for the one-login flow. State is held on one process-wide instance, and the static
 * headers in CoreUtils are built only once per process.
 */
public class QPOneLogin {

    /**
     * Static, so a value set before the first init is handed to OneLoginHelper when init runs.
     */
    public static boolean logEnabled;
    public static QPOneLogin instance;
    /**
     * Null until an init completes with an app id; ensureAppId re-inits while it is null, and
     * requestToken casts it to OneLoginManager.
     */
    public OneLoginService sdk;
    public Context appContext;
    public Handler mainHandler;
    public String captchaId;
    public QPResultCallback smsCallback;
    /**
     * Holds at most one view id and its config under two fixed keys; addOneLoginRegisterViewConfig
     * replaces both, and cancel empties the map.
     */
    public Map<String, Object> registerViewConfigs = new HashMap<String, Object>();
    public Application.ActivityLifecycleCallbacks smsLifecycleCallback;
    /**
     * Set when an app id fetch starts and cleared on the main thread by whichever runnable
     * AppIdRequest posts; while it is set, further inits that need a fetch get code -6.
     */
    public boolean initInProgress;

    public static QPOneLogin getInstance() {
        if (instance == null) {
            synchronized (QPOneLogin.class) {
                if (instance == null) {
                    instance = new QPOneLogin();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param context    上下文
     * @param captchaId  captchaId
     * @param jyCallback 异步回调
     */
    public void init(Context context, String captchaId, QPResultCallback jyCallback) {
        // The log flag is applied before helper init, so a setLogEnable call made before init
        // still takes effect.
        OneLoginHelper.with().setLogEnable(logEnabled);
        // Only the application context is kept, so an Activity passed in is not retained by this
        // long-lived instance.
        appContext = context.getApplicationContext();
        this.captchaId = captchaId;
        // All asynchronous results below are posted through this handler, so those callbacks run
        // on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        OneLoginHelper.with().init(context);

        // 记录设备clientId
        PreferenceStore storage = PreferenceStore.getInstance(context);
        String clientId = storage.preferences.getString("KEY_STRING_CLIENT_ID", "");
        if (TextUtils.isEmpty(clientId)) {
            // A random UUID with its four hyphens removed, so 36 characters become 32 hex digits.
            clientId = UUID.randomUUID().toString().replace("-", "");
            storage.putString("KEY_STRING_CLIENT_ID", clientId);
        }
        // 设备clientId，全链路使用一个固定值
        if (CoreUtils.extraHeaders == null) {
            // Skipped on later inits, so the headers keep the client id and captcha id from the
            // first init even if a later call passes another captcha id.
            final HashMap<String, String> headers = new HashMap<String, String>();
            // Fallback User-Agent, kept if building the device-based one below throws.
            String ua = "Mozilla/5.0 (Linux; Android 9; MI 6 Build/PKQ1.190118.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/74.0.3729.136 Mobile Safari/537.36";
            try {
                String systemVersion = Build.VERSION.RELEASE;
                String mobileModel = Build.MODEL;
                String mobileDiv = Build.DEVICE;
                String sdkVersion = getInstance().getSDKVersion();
                String language = Locale.getDefault().getLanguage();
                StringBuilder buffer = new StringBuilder();
                buffer.append("Mozilla/5.0 ");
                buffer.append("(Linux; Android ");
                buffer.append(systemVersion);
                buffer.append("; ");
                buffer.append(mobileModel);
                buffer.append(" ");
                buffer.append(mobileDiv);
                buffer.append(") ");
                buffer.append(sdkVersion);
                buffer.append(" ");
                buffer.append("Language/");
                buffer.append(language);
                ua = buffer.toString();
                // 滤除非ASCII码的字符
                ua = ua.replaceAll("[^\\x00-\\x7F]", "");
            } catch (Exception ignored) {
            }
            // The SDK name and version are appended to whichever User-Agent survived the block
            // above.
            headers.put("User-Agent", ua + "/YunPianOneLoginSDK/v1.0.5");
            headers.put("x-client-id", clientId);
            // 应用信息，格式为 key=value;
            StringBuilder appInfo = new StringBuilder();
            try {
                // Each entry becomes key=value; in the object's key order; for example appName "My
                // App" and v "2" give appName=My+App;v=2; because URLEncoder turns the space into
                // a plus. A non-String value throws, the exception is swallowed, and only the
                // pairs appended before it are kept.
                JSONObject info = CoreUtils.buildDeviceInfo(context);
                Iterator<String> keys = info.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = (String) info.get(key);
                    if (TextUtils.equals(key, "appName")) {
                        value = URLEncoder.encode(value, "UTF-8");
                    }
                    appInfo.append(key);
                    appInfo.append("=");
                    appInfo.append(value);
                    appInfo.append(";");
                }
            } catch (Exception ignored) {
            }
            headers.put("x-app-info", appInfo.toString());
            headers.put("x-captcha-id", captchaId);
            CoreUtils.extraHeaders = headers;
        }

        // 获取地理位置
        Map<String, String> commonHeaders = CoreUtils.extraHeaders;
        try {
            int fineLocation = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
            int coarseLocation = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
            // Both fine and coarse permissions must be granted; otherwise no location header is
            // added.
            if (fineLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                CoreUtils.locationProvider = "network";
                if (!TextUtils.isEmpty(CoreUtils.locationProvider)) {
                    // The listener is created once per process, so every later init passes the
                    // same listener object.
                    if (CoreUtils.locationListener == null) {
                        CoreUtils.locationListener = new LocationCleaner(locationManager);
                    }
                    // A zero minimum time and a zero minimum distance ask for every update the
                    // network provider delivers.
                    locationManager.requestLocationUpdates(CoreUtils.locationProvider, 0L, 0.0F, CoreUtils.locationListener);
                    // The fetch runs on its own thread so init does not wait for a location.
                    new Thread(new LocationFetcher(locationManager, commonHeaders)).start();
                }
            }
        } catch (Exception e) {
            // A SecurityException or any other failure here is only logged, and init goes on to
            // the app id step.
            CoreUtils.logError("updateLocationHeader e = " + e.toString());
        }

        String localAppId = PreferenceStore.getInstance(context).preferences.getString("KEY_JY_APP_ID", "");
        long updateTime = PreferenceStore.getInstance(context).preferences.getLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", 0L);
        // The cached id counts only if fetched less than 300000 ms (five minutes) ago; otherwise
        // an empty string is tested. Example: an id stored 600000 ms ago is not under 300000, so a
        // fetch starts even though an id is on file, while a non-empty id stored 120000 ms ago
        // skips the fetch.
        if (TextUtils.isEmpty((System.currentTimeMillis() - updateTime < 5 * 60 * 1000) ? localAppId : "")) {
            // 去拉取appid
            if (!initInProgress) {
                // Set before the thread starts, so any init call made after this point already
                // sees the flag.
                initInProgress = true;
                new Thread(new AppIdRequest(this, captchaId, jyCallback, context)).start();
            } else {
                // A fetch is already running and reports to its own callback; this one is told
                // -6 (method busy) instead of waiting for nothing.
                jyCallback.onFail(JsonUtils.errorJson(-6));
            }
        } else {
            // Cached-id path: the provider is built and the callback answered synchronously,
            // before init returns.
            initInProgress = false;
            sdk = new OneLoginManager(context, mainHandler, captchaId);
            jyCallback.onSuccess(JsonUtils.successJson());
        }
    }

    /**
     * 确保已有appId，没有时先初始化
     */
    public final void ensureAppId(final QPResultCallback callback) {
        // An empty captchaId, including null when init was never called, fails at once with code
        // -2 and never reaches init.
        if (TextUtils.isEmpty(captchaId)) {
            CoreUtils.logError(JsonUtils.errorJson(-2));
            callback.onFail(JsonUtils.errorJson(-2));
        } else {
            // Reads through the context and captcha id that the earlier init saved.
            String localAppId = PreferenceStore.getInstance(appContext).preferences.getString("KEY_JY_APP_ID", "");
            // Only the presence of an app id and of the provider is checked here, not the id's
            // age. Any failure during re-init is reported as code -3.
            if (TextUtils.isEmpty(localAppId) || sdk == null) {
                // Re-init reuses the saved context and id. If another fetch is running, this init
                // is answered with -6, which the wrapper below reports as -3, dropping the
                // original message.
                init(appContext, captchaId, new QPResultCallback() {

                    @Override
                    public void onFail(String msg) {
                        final String message = JsonUtils.errorJson(-3);
                        CoreUtils.logError(message);
                        callback.onFail(message);
                    }

                    @Override
                    public void onSuccess(String data) {
                        callback.onSuccess(data);
                    }
                });
            } else {
                // A stored app id and a provider: an earlier init has finished.
                callback.onSuccess("");
            }
        }
    }

    /**
     * 后台尝试获取token
     *
     * @param callback 异步回调
     */
    public void preGetToken(final QPResultCallback callback) {
        // The provider call sits in ensureAppId's success branch, where sdk has been set; a null
        // callback is allowed, and results are then dropped.
        ensureAppId(new QPResultCallback() {
            @Override
            public void onSuccess(String data) {
                sdk.preGetToken(new QPResultCallback() {
                    @Override
                    public void onFail(String msg) {
                        if (callback != null) {
                            callback.onFail(msg);
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                if (callback != null) {
                    callback.onFail(msg);
                }
            }
        });
    }

    /**
     * 获取token，免密登录，弹起默认授权页面
     *
     * @param themeConfig SDK 授权页面样式设置,具体参考{@link OneLoginThemeConfig}
     * @param callback    异步回调
     */
    public void requestToken(final OneLoginThemeConfig themeConfig, final AbsQPResultCallback callback) {
        // Unlike preGetToken, the callback must be non-null, since every path calls it directly.
        ensureAppId(new QPResultCallback() {
            @Override
            public void onSuccess(String data) {
                // Forwards each of the seven events unchanged to the caller's callback.
                AbsQPResultCallback tokenCallback = new AbsQPResultCallback() {

                    @Override
                    public void onFail(String msg) {
                        callback.onFail(msg);
                    }

                    @Override
                    public void onSuccess(String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onAuthActivityCreate(Activity activity) {
                        callback.onAuthActivityCreate(activity);
                    }

                    @Override
                    public void onAuthWebActivityCreate(Activity activity) {
                        callback.onAuthWebActivityCreate(activity);
                    }

                    @Override
                    public void onLoginButtonClick() {
                        callback.onLoginButtonClick();
                    }

                    @Override
                    public void onPrivacyCheckBoxClick(boolean isChecked) {
                        callback.onPrivacyCheckBoxClick(isChecked);
                    }

                    @Override
                    public void onPrivacyClick(String privacyName, String privacyUrl) {
                        callback.onPrivacyClick(privacyName, privacyUrl);
                    }
                };
                // init and InitSuccessRunnable both assign a OneLoginManager to sdk, which is what
                // this cast relies on.
                OneLoginManager provider = (OneLoginManager) sdk;
                // SDK未初始化成功时自动重新初始化
                if (!OneLoginHelper.with().isInitSuccess() && provider.context != null) {
                    OneLoginHelper.with().init(provider.context);
                    CoreUtils.logMessage("requestToken auto init sdk");
                }
                CoreUtils.logMessage("requestToken start");
                // The token request runs on a new thread with the wrapped callback.
                new Thread(new AutoTokenTask(provider, themeConfig, tokenCallback)).start();
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * 发起手机+短信验证码登录
     *
     * @param callback 异步回调
     */
    public void requestSmsToken(QPResultCallback callback) {
        // The callback is kept on the instance rather than put in the Intent; a later call
        // overwrites it.
        smsCallback = callback;
        Intent intent = new Intent(appContext, ActivityYunpianSMSVerification.class);
        // Needed to start an Activity from a non-Activity context such as the application context,
        // which exists only after init.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * 注册短信验证码页面生命周期监听
     *
     * @param callback 生命周期回调
     */
    public void registerSmsAuthActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        // Only one listener is kept; cancel resets it to null.
        smsLifecycleCallback = callback;
    }

    /**
     * 取消授权页面
     */
    public void cancel() {
        // Also drops the registered view config and the SMS lifecycle listener, but leaves
        // smsCallback in place.
        OneLoginHelper.with().cancel();
        registerViewConfigs.clear();
        smsLifecycleCallback = null;
    }

    /**
     * sdk日志开关
     *
     * @param enable 是否可用
     */
    public void setLogEnable(boolean enable) {
        // Kept in the static field as well, so the next init applies it again.
        logEnabled = enable;
        OneLoginHelper.with().setLogEnable(enable);
    }

    /**
     * 关闭授权页面
     */
    public void dismissAuthActivity() {
        OneLoginHelper.with().dismissAuthActivity();
    }

    /**
     * 注册授权页面控件事件,具体请参考OneLoginHelper.with().addOneLoginRegisterViewConfig
     *
     * @param customViewId 添加给哪个VIEW的ID
     * @param authCustomerConfig AuthRegisterViewConfig
     */
    public void addOneLoginRegisterViewConfig(String customViewId,
                                              AuthRegisterViewConfig authCustomerConfig) {
        // Clearing first means only the latest id and config pair is kept.
        registerViewConfigs.clear();
        this.registerViewConfigs.put("KEY_AUTH_REGISTER_VIEW_CONFIG_ID", customViewId);
        this.registerViewConfigs.put("KEY_AUTH_REGISTER_VIEW_CONFIG", authCustomerConfig);
    }

    /**
     * 获取当前SDK版本号
     *
     * @return version
     */
    public String getSDKVersion() {
        return "v1.0.5";
    }

    /**
     * 将已注册的控件配置设置到OneLoginHelper
     */
    public final void updateAuthRegisterViewConfig() {
        Object customerId = this.registerViewConfigs.get("KEY_AUTH_REGISTER_VIEW_CONFIG_ID");
        Object config = this.registerViewConfigs.get("KEY_AUTH_REGISTER_VIEW_CONFIG");
        // Applied only when both entries exist, so before any registration or after cancel nothing
        // is passed to OneLoginHelper.
        if (customerId != null && config != null) {
            OneLoginHelper.with().addOneLoginRegisterViewConfig((String) customerId, (AuthRegisterViewConfig) config);
            CoreUtils.logMessage("updateAuthRegisterViewConfig");
        }
    }

}
