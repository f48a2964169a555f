/*
 * Posted by AppIdRequest when the app id fetch fails: clears the in-progress flag and passes the
 * response message unchanged to onFail.
 */
package com.welronia.yp.onelogin;

import auth.onelogin.Response;

public final class FetchFailRunnable implements Runnable {
    public final AppIdRequest outer;
    public final Response result;

    public FetchFailRunnable(AppIdRequest outer, Response result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        outer.login.initInProgress = false;
        outer.callback.onFail(result.msg);
    }
}
