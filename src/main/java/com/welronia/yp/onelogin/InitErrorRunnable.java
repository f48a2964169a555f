/*
 * Posted by AppIdRequest when the fetch succeeds but yields no app id: clears the in-progress flag
 * and reports code -1 with the message prefixed by "init error ".
 */
package com.welronia.yp.onelogin;

import auth.onelogin.JsonUtils;
import auth.onelogin.Response;

public final class InitErrorRunnable implements Runnable {
    public final AppIdRequest outer;
    public final Response result;

    public InitErrorRunnable(AppIdRequest outer, Response result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        outer.login.initInProgress = false;
        outer.callback.onFail(JsonUtils.errorJsonWithMessage(-1, "init error " + result.msg));
    }
}
