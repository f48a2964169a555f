/*
 * Drives a two-step SMS login whose steps share the cid field: verifyCode refuses to run until a
 * successful sendCode has stored a non-empty cid, and both steps go through
 * QPOneLogin.getInstance().ensureAppId with a callback object that carries the request data. Each
 * button is disabled while its request runs. Only the send button is enabled again, because both
 * verify outcomes finish the activity. Every lifecycle override passes its event on, after the
 * super call, to whatever smsLifecycleCallback the singleton holds at that moment.
 */
package com.welronia.yp.onelogin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welronia.yp.onelogin.callback.QPResultCallback;
import com.zhuan.zhuan.yehou.R;

import org.json.JSONObject;

/**
 * 手机号+短信验证码登录页面, opened by QPOneLogin.requestSmsToken. The send button starts the SMS
 * for the phone (TokenFetchCallback) and keeps the cid it answers; the confirm button verifies the
 * code for that cid (SmsVerifyCallback). The verify result goes to QPOneLogin's smsCallback and the
 * screen closes, after a toast of the server's message when the verify fails. The callback given to registerSmsAuthActivityLifecycleCallback hears this screen.
 */
public class ActivityYunpianSMSVerification extends Activity {
    /**
     * Bound in onCreate, so sendCode and verifyCode depend on onCreate having run first.
     */
    public EditText phoneView;
    public EditText codeView;
    public Button sendButton;
    public Button confirmButton;
    /** The cid of the SMS sent last; null until one is sent. */
    public String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_yunpian_sms);
        phoneView = (EditText) findViewById(R.id.sms_phone);
        codeView = (EditText) findViewById(R.id.sms_code);
        sendButton = (Button) findViewById(R.id.sms_send);
        confirmButton = (Button) findViewById(R.id.sms_confirm);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        // Creation is forwarded only after both listeners are set; the callback is optional, hence
        // the null check here and in every override below.
        if (lifecycle() != null) {
            lifecycle().onActivityCreated(this, savedInstanceState);
        }
    }

    public void sendCode() {
        // Trimmed, so a number made only of spaces counts as empty and gets the sms_phone_empty
        // toast without any request being made.
        String phone = phoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.sms_phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both callbacks below enable the button again, so a second send cannot start while one is
        // still answering.
        sendButton.setEnabled(false);
        QPOneLogin login = QPOneLogin.getInstance();
        login.ensureAppId(new TokenFetchCallback(login, phone, new QPResultCallback() {
            @Override
            public void onSuccess(String data) {
                sendButton.setEnabled(true);
                try {
                    // For data {"cid":"c1"} the cid becomes "c1"; an answer without a cid key
                    // gives an empty string, which verifyCode rejects just like null, and a
                    // non-JSON answer leaves cid null. The sms_sent toast shows in all three
                    // cases.
                    cid = new JSONObject(data).optString("cid");
                } catch (Exception e) {
                    cid = null;
                }
                Toast.makeText(ActivityYunpianSMSVerification.this, R.string.sms_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String msg) {
                sendButton.setEnabled(true);
                Toast.makeText(ActivityYunpianSMSVerification.this, messageOf(msg), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    public void verifyCode() {
        String code = codeView.getText().toString().trim();
        // Both checks share the sms_code_empty toast: tapping confirm before any successful send
        // finds cid still null and only shows the toast.
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.sms_code_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Left disabled, because both outcomes below end the activity.
        confirmButton.setEnabled(false);
        final QPOneLogin login = QPOneLogin.getInstance();
        login.ensureAppId(new SmsVerifyCallback(login, cid, code, new QPResultCallback() {
            @Override
            public void onSuccess(String data) {
                // The caller's callback is optional; the screen closes whether or not one is set.
                if (login.smsCallback != null) {
                    login.smsCallback.onSuccess(data);
                }
                finish();
            }

            @Override
            public void onFail(String msg) {
                // The toast shows the extracted message, while smsCallback receives the raw error
                // text.
                Toast.makeText(ActivityYunpianSMSVerification.this, messageOf(msg), Toast.LENGTH_SHORT).show();
                if (login.smsCallback != null) {
                    login.smsCallback.onFail(msg);
                }
                finish();
            }
        }));
    }

    /** The msg of an error JSON, or the text itself when it is no JSON. */
    public static String messageOf(String error) {
        try {
            // For {"msg":"bad code"} this returns "bad code"; for {"code":1}, optString falls back
            // to the whole text; for plain text such as "timeout", the constructor throws and the
            // catch returns the text unchanged.
            return new JSONObject(error).optString("msg", error);
        } catch (Exception e) {
            return String.valueOf(error);
        }
    }

    /**
     * Read on each call rather than kept, so a callback registered or cleared later receives the
     * events that follow.
     */
    public static Application.ActivityLifecycleCallbacks lifecycle() {
        return QPOneLogin.getInstance().smsLifecycleCallback;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifecycle() != null) {
            lifecycle().onActivityStarted(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycle() != null) {
            lifecycle().onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycle() != null) {
            lifecycle().onActivityPaused(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycle() != null) {
            lifecycle().onActivityStopped(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (lifecycle() != null) {
            lifecycle().onActivitySaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onDestroy() {
        // Like every override here, the event is forwarded after the super call.
        super.onDestroy();
        if (lifecycle() != null) {
            lifecycle().onActivityDestroyed(this);
        }
    }
}
