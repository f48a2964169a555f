/*
 * Runs a two-step login against AuthnHelper. preGetToken() calls getPhoneInfo, and requestToken()
 * calls loginAuth. Each callback records its elapsed time in the shared session, writes resultCode
 * into the session message and then branches. Results go to LoginListenerHelper: onPreTokenResult
 * gets the scheduler, onTokenResult does not. Any exception while reading a response becomes a
 * MOBILE error result built from the raw JSON.
 */
package com.geetest.onelogin.task;

import android.content.Context;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.cmic.sso.sdk.utils.q;
import com.geetest.onelogin.constants.ErrorCodes;
import com.geetest.onelogin.listener.LoginListenerHelper;
import com.geetest.onelogin.listener.json.ResultJsonBuilder;
import com.geetest.onelogin.listener.json.SuccessResultBuilder;
import com.geetest.onelogin.model.AuthSession;
import com.geetest.onelogin.utils.LogUtils;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * The task of china mobile auth
 **/
public class ChinaMobileTask extends AuthTask  {

    public ChinaMobileTask(Context context, ScheduledExecutorService scheduler, AuthSession session) {
        super(context, scheduler, session);
    }

    @Override
    public void preGetToken() {
        LogUtils.log("移动运营商开始请求");
        AuthnHelper.setDebugMode(session.isDebug());
        // Captured before the asynchronous call so the callback can work out the duration; for
        // example, a start at 1000 ms and a callback at 1350 ms store 350.
        final long startTime = System.currentTimeMillis();
        AuthnHelper.getInstance(context).getPhoneInfo(session.getTokenId(), session.getTokenKey(), session.getSdkTimeout(), new TokenListener() {

            @Override
            public void onGetTokenComplete(int i, JSONObject jsonObject) {
                // Timing is stored before the timeout check, so even a late response leaves its
                // duration in the session, but nothing is reported once the session counts as
                // timed out.
                session.setPreGetTokenTime(System.currentTimeMillis() - startTime);
                if (session.isTimeout()) {
                    return;
                }
                LogUtils.log("移动运营商预取号返回" + jsonObject.toString());
                try {
                    String resultCode = jsonObject.getString("resultCode");
                    session.setMessage(resultCode);
                    // The number is written before the success check, so it is set whether the
                    // outcome below is success or failure.
                    session.setNumber(q.b("securityphone", ""));
                    // Success depends only on desc being the exact string "true"; resultCode is
                    // not consulted, and a missing desc throws and ends in the catch block.
                    boolean stat = "true".equals(jsonObject.getString("desc"));
                    if (stat) {
                        // The flag is set before building the success JSON so that
                        // preTokenSuccess(session) sees it.
                        session.setPreTokenSuccess(true);
                        LoginListenerHelper.onPreTokenResult(session, SuccessResultBuilder.preTokenSuccess(session), scheduler);
                    } else {
                        LoginListenerHelper.onPreTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.MOBILE_PRE_TOKEN_ERROR, session, jsonObject), scheduler);
                    }
                } catch (Exception e) {
                    // Reached, for example, when resultCode or desc is absent; the raw response is
                    // passed along so the caller can inspect it.
                    LogUtils.error(e.toString());
                    LoginListenerHelper.onPreTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.MOBILE_PRE_TOKEN_ERROR, session, jsonObject), scheduler);
                }
            }
        });
    }

    @Override
    public void requestToken() {
        LogUtils.log("移动运营商开始请求");
        final long startTime = System.currentTimeMillis();
        // loginAuth takes no timeout here, and unlike the pre-token callback this one does not
        // check isTimeout.
        AuthnHelper.getInstance(context).loginAuth(session.getTokenId(), session.getTokenKey(), new TokenListener() {

            @Override
            public void onGetTokenComplete(int i, JSONObject jsonObject) {
                session.setRequestTokenTime(System.currentTimeMillis() - startTime);
                LogUtils.log("移动运营商取号返回结果为：" + jsonObject.toString());
                try {
                    String resultCode = jsonObject.getString("resultCode");
                    session.setMessage(resultCode);
                    // 200020 maps to -20301 "User cancels login" and 200060 maps to -20303 "Change
                    // login method"; any other code is treated as success if a token field exists,
                    // otherwise getString throws and the catch reports MOBILE_REQUEST_TOKEN_ERROR.
                    if ("200020".equals(resultCode)) {
                        LoginListenerHelper.onTokenResult(session, ResultJsonBuilder.buildResult("-20301", session, ResultJsonBuilder.buildMessage("User cancels login")));
                    } else if ("200060".equals(resultCode)) {
                        LoginListenerHelper.onTokenResult(session, ResultJsonBuilder.buildResult("-20303", session, ResultJsonBuilder.buildMessage("Change login method")));
                    } else {
                        String token = jsonObject.getString("token");
                        session.setToken(token);
                        session.setRequestTokenSuccess(true);
                        LoginListenerHelper.onTokenResult(session, SuccessResultBuilder.tokenSuccess(session));
                    }
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                    LoginListenerHelper.onTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.MOBILE_REQUEST_TOKEN_ERROR, session, jsonObject));
                }
            }
        });
    }

    /**
     * Nothing is held by this task, so there is nothing to free.
     */
    @Override
    public void release() {
    }

}
