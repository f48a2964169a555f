package com.welronia.yp.onelogin;

import client.login.auth.core.OneLoginProvider;
import client.login.auth.core.ResultMessages;

/**
 * Runs on the main thread after a fetch returns a non-empty app id. The flag is cleared before the
 * provider is created and success is reported.
 */
public final class InitSuccessRunnable implements Runnable {
    public final AppIdRequest outer;

    public InitSuccessRunnable(AppIdRequest outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.login.initInProgress = false;
        outer.login.sdk = new OneLoginProvider(outer.context, outer.login.mainHandler, outer.captchaId);
        outer.callback.onSuccess(ResultMessages.success());
    }
}
