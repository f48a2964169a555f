package com.geetest.onelogin;

import android.content.Context;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.core.LoginDispatcher;
import com.geetest.onelogin.core.LoginFlow;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.manager.SdkState;
import com.geetest.onelogin.model.AuthSession;
import com.geetest.onelogin.utils.LogUtils;
import com.zhuan.zhuan.yehou.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The one-login entry: init reads the one-login API server (the setting onelogin_api_server);
 * each preGetToken starts a new session and its LoginFlow; requestToken opens the auth page of
 * the last session through LoginDispatcher.
 */
public class OneLoginHelper {
    private static volatile OneLoginHelper instance;
    private final Map<String, AuthRegisterViewConfig> registerViewConfigs = new HashMap<>();
    private Context context;
    private String apiServer;
    private boolean initSuccess;
    private boolean logEnable;
    private volatile AuthSession session;
    private LoginFlow loginFlow;
    private LoginDispatcher dispatcher;

    public static OneLoginHelper with() {
        if (instance == null) {
            synchronized (OneLoginHelper.class) {
                if (instance == null) {
                    instance = new OneLoginHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        apiServer = context.getString(R.string.onelogin_api_server);
        SdkState.getInstance().setContext(context);
        initSuccess = true;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
        LogUtils.setEnabled(enable);
    }

    /** Pre-fetches the masked number for appId; the result reaches listener within timeout ms. */
    public void preGetToken(String appId, int timeout, AbstractOneLoginListener listener) {
        AuthSession next = new AuthSession();
        next.setCustomId(appId);
        next.setSdkTimeout(timeout);
        next.setListener(listener);
        next.setApiServer(apiServer);
        next.setDebug(logEnable);
        session = next;
        loginFlow = new LoginFlow(context, next);
        loginFlow.start();
    }

    public boolean isPreGetTokenSuccess() {
        return session != null && session.isPreTokenSuccess();
    }

    public boolean isAccessCodeExpired() {
        return session == null || System.currentTimeMillis() > session.getAccessCodeExpireTime();
    }

    /**
     * Opens the auth page (its own layout, whatever config asks); the token (or the failure) then
     * reaches listener.
     */
    public void requestToken(OneLoginThemeConfig config, AbstractOneLoginListener listener) {
        session.setListener(listener);
        dispatcher = new LoginDispatcher(context, session);
        dispatcher.dispatch(false);
    }

    public void dismissAuthActivity() {
        if (dispatcher != null) {
            dispatcher.notifyListener();
        }
    }

    /** Stops a running pre-fetch, releases the carrier task and closes the auth page. */
    public void cancel() {
        if (loginFlow != null) {
            loginFlow.stop();
        }
        if (dispatcher != null) {
            dispatcher.cancel();
        }
        dismissAuthActivity();
    }

    public void addOneLoginRegisterViewConfig(String viewId, AuthRegisterViewConfig config) {
        registerViewConfigs.put(viewId, config);
    }

    public AuthSession getSession() {
        return session;
    }

    public LoginDispatcher getDispatcher() {
        return dispatcher;
    }
}
