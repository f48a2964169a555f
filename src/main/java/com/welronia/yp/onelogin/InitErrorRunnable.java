package com.welronia.yp.onelogin;

import client.login.auth.core.ApiResult;
import client.login.auth.core.ResultMessages;

/**
 * Runs on the main thread when the fetch succeeded but the parsed app id was empty. The error is
 * reported as code -1.
 */
public final class InitErrorRunnable implements Runnable {
    public final AppIdRequest outer;
    public final ApiResult result;

    public InitErrorRunnable(AppIdRequest outer, ApiResult result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        outer.login.initInProgress = false;
        outer.callback.onFail(ResultMessages.errorWithMessage(-1, "init error " + result.message));
    }
}
