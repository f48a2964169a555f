/*
 * Builds the auth page from the session OneLoginHelper holds, so it depends on preGetToken and
 * requestToken having run first. The terms name and url are chosen by the session's operator code.
 * A close callback goes into SdkCallbackHolder while the page lives and finishes the page on the
 * UI thread. The login button's token request goes through the helper's current dispatcher.
 */
package com.geetest.onelogin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.constants.ErrorCodes;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.listener.json.ResultJsonBuilder;
import com.geetest.onelogin.model.AuthSession;
import com.geetest.onelogin.utils.SdkCallbackHolder;
import com.zhuan.zhuan.yehou.R;

/**
 * The auth page: the masked number, the login button, the privacy checkbox and the carrier's
 * terms link, each reported to the listener. Login asks the carrier for the token once the terms
 * are checked; back reports a user cancel. dismissAuthActivity closes it through its callback.
 */
public class OneLoginActivity extends Activity {
    private CheckBox privacyCheck;
    private SdkCallbackHolder.Callback closer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onelogin_activity);
        // Precondition: the helper holds a session; its listener is read once here, so it is the
        // one requestToken set before the page opened.
        AuthSession session = OneLoginHelper.with().getSession();
        final AbstractOneLoginListener listener = session.getListener();
        ((TextView) findViewById(R.id.onelogin_number)).setText(session.getNumber());

        // Any operator code other than CU or CT, null included, falls to the CM strings.
        boolean unicom = "CU".equals(session.getOperator());
        boolean telecom = "CT".equals(session.getOperator());
        final String privacyName = getString(unicom ? R.string.onelogin_privacy_cu
                : telecom ? R.string.onelogin_privacy_ct : R.string.onelogin_privacy_cm);
        final String privacyUrl = getString(unicom ? R.string.onelogin_privacy_url_cu
                : telecom ? R.string.onelogin_privacy_url_ct : R.string.onelogin_privacy_url_cm);
        TextView privacyLink = findViewById(R.id.onelogin_privacy_link);
        privacyLink.setText(privacyName);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPrivacyClick(privacyName, privacyUrl);
            }
        });

        privacyCheck = findViewById(R.id.onelogin_privacy_check);
        privacyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPrivacyCheckBoxClick(privacyCheck.isChecked());
            }
        });

        findViewById(R.id.onelogin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLoginButtonClick();
                // The listener hears every click, even one the unchecked box then blocks.
                if (!privacyCheck.isChecked()) {
                    Toast.makeText(OneLoginActivity.this, R.string.onelogin_privacy_toast, Toast.LENGTH_SHORT).show();
                    return;
                }
                OneLoginHelper.with().getDispatcher().requestToken();
            }
        });

        closer = new SdkCallbackHolder.Callback() {
            @Override
            public void invoke() {
                // finish runs on the UI thread whatever thread invoke is called from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        };
        SdkCallbackHolder.getInstance().setCallback(closer);
        // Called last, so the listener gets a page whose views and close callback are already set.
        listener.onAuthActivityCreate(this);
    }

    @Override
    public void onBackPressed() {
        // The cancel result is reported before super closes the page.
        OneLoginHelper.with().getDispatcher().notifyResult(ResultJsonBuilder.buildMessage("User cancels login"), ErrorCodes.USER_CANCEL);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the holder only while it still holds this page's callback, so one registered by a
        // newer page is kept.
        if (SdkCallbackHolder.getInstance().getCallback() == closer) {
            SdkCallbackHolder.getInstance().setCallback(null);
        }
        super.onDestroy();
    }
}
