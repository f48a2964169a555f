/*
 * Posted by AppIdRequest once an app id is found: clears the in-progress flag first, so an init
 * made from the callback can start a fetch, then builds the provider and reports success.
 */
package com.welronia.yp.onelogin;

import auth.onelogin.JsonUtils;
import auth.onelogin.OneLoginManager;

public final class InitSuccessRunnable implements Runnable {
    public final AppIdRequest outer;

    public InitSuccessRunnable(AppIdRequest outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.login.initInProgress = false;
        outer.login.sdk = new OneLoginManager(outer.context, outer.login.mainHandler, outer.captchaId);
        outer.callback.onSuccess(JsonUtils.successJson());
    }
}
