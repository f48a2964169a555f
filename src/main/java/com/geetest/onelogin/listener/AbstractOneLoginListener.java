package com.geetest.onelogin.listener;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Hears the result of a pre-fetch or a token request and, while the auth page is open, what the
 * user does there. Only onResult must be written; the page events are empty by default.
 */
public abstract class AbstractOneLoginListener {

    public abstract void onResult(JSONObject result);

    public void onAuthActivityCreate(Activity activity) {
    }

    public void onAuthWebActivityCreate(Activity activity) {
    }

    public void onLoginButtonClick() {
    }

    public void onPrivacyClick(String privacyName, String privacyUrl) {
    }

    public void onPrivacyCheckBoxClick(boolean selected) {
    }
}
