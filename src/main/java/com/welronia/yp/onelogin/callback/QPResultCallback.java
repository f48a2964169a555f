package com.welronia.yp.onelogin.callback;

/**
 * Result of an asynchronous one-login call: a JSON text on success, an error JSON text on failure.
 */
public interface QPResultCallback {

    void onSuccess(String data);

    void onFail(String msg);
}
