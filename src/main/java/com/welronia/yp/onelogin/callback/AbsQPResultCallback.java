package com.welronia.yp.onelogin.callback;

import android.app.Activity;

/**
 * Result callback of the one-click login that also hears the auth page: its creation, the login
 * button, the privacy checkbox and the privacy link.
 */
public abstract class AbsQPResultCallback implements QPResultCallback {

    public abstract void onAuthActivityCreate(Activity activity);

    public abstract void onAuthWebActivityCreate(Activity activity);

    public abstract void onLoginButtonClick();

    public abstract void onPrivacyCheckBoxClick(boolean isChecked);

    public abstract void onPrivacyClick(String privacyName, String privacyUrl);
}
