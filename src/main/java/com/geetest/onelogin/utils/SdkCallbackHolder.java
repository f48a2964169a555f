package com.geetest.onelogin.utils;

/**
 * Holds the callback of the open auth page (it closes the page), so that the part that dismisses
 * the page does not need the activity itself.
 */
public class SdkCallbackHolder {
    private static final SdkCallbackHolder INSTANCE = new SdkCallbackHolder();
    private volatile Callback callback;

    public interface Callback {
        void invoke();
    }

    public static SdkCallbackHolder getInstance() {
        return INSTANCE;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
