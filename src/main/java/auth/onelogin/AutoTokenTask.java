/*
 * Runnable that makes sure the SDK holds a fresh pre-fetched token, then requests the login token
 * with the given theme config. It chains OneLoginManager.preGetToken and
 * OneLoginManager.requestToken. It reads the pre-fetch state through OneLoginHelper each time run
 * is called.
 */
package auth.onelogin;

import app.util2.CoreUtils;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.welronia.yp.onelogin.callback.AbsQPResultCallback;
import com.welronia.yp.onelogin.callback.QPResultCallback;

/**
 * auto requestToken Task
 */
public final class AutoTokenTask implements Runnable {
    /**
     * Supplies the handler and cid that requestToken and preGetToken use.
     */
    public final OneLoginManager manager;
    public final OneLoginThemeConfig config;
    /**
     * Receives every outcome: a preGetToken failure or whatever requestToken later reports.
     */
    public final AbsQPResultCallback callback;

    public AutoTokenTask(OneLoginManager manager, OneLoginThemeConfig config, AbsQPResultCallback callback) {
        this.manager = manager;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // A pre-fetched token is reused only while its access code has not expired. Otherwise
        // preGetToken runs first, and requestToken follows only if it succeeds. Failures from
        // either step reach the same callback.
        if (OneLoginHelper.with().isPreGetTokenSuccess() && !OneLoginHelper.with().isAccessCodeExpired()) {
            CoreUtils.logMessage("requestToken valid then request");
            OneLoginManager.requestToken(manager, config, callback);
        } else {
            CoreUtils.logMessage("requestToken auto getToken isPreGetToken Success = " + OneLoginHelper.with().isPreGetTokenSuccess()
                    + " isExpired " + OneLoginHelper.with().isAccessCodeExpired());
            manager.preGetToken(new QPResultCallback() {
                @Override
                public final void onFail(String message) {
                    CoreUtils.logError("requestToken auto getToken fail: message = " + message);
                    // The preGetToken failure JSON is passed on unchanged; requestToken is not
                    // attempted.
                    callback.onFail(message);
                }

                @Override
                public final void onSuccess(String message) {
                    CoreUtils.logMessage("requestToken auto getToken suc");
                    // Reached only after a successful pre-fetch, so the access code is fresh when
                    // the token is requested.
                    OneLoginManager.requestToken(manager, config, callback);
                }
            });
        }
    }
}
