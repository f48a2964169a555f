/*
 * Runs a two-step login against UniAuthHelper. preGetToken() configures the helper with the SDK
 * timeout and a logger, then calls getLoginPhone and stores the accessCode and number in the
 * session. requestToken() hands getLoginToken, with that stored accessCode, to TaskExecutor and
 * takes resultData.access_token as the token, so it needs an earlier pre-token that saved the
 * accessCode. Each callback records its duration and reports through LoginListenerHelper. Parse
 * failures become UNICOM error results that embed the response as JSON or as a plain message.
 */
package com.geetest.onelogin.task;

import android.content.Context;
import android.text.TextUtils;

import com.geetest.onelogin.constants.ErrorCodes;
import com.geetest.onelogin.listener.LoginListenerHelper;
import com.geetest.onelogin.listener.json.ResultJsonBuilder;
import com.geetest.onelogin.listener.json.SuccessResultBuilder;
import com.geetest.onelogin.model.AuthSession;
import com.geetest.onelogin.utils.LogUtils;
import com.geetest.onelogin.utils.TaskExecutor;
import com.unicom.xiaowo.login.ResultListener;
import com.unicom.xiaowo.login.TraceLogger;
import com.unicom.xiaowo.login.UniAuthHelper;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task of unicom auth
 **/
public class ChinaUnicomTask extends AuthTask {

    public ChinaUnicomTask(Context context, ScheduledExecutorService scheduler, AuthSession session) {
        super(context, scheduler, session);
    }

    @Override
    public void preGetToken() {
        LogUtils.log("联通运营商开始请求");
        // Taken before init, so the recorded pre-token time includes init as well as
        // getLoginPhone.
        final long startTime = System.currentTimeMillis();
        // The session SDK timeout fills all three timeout arguments.
        UniAuthHelper.getInstance(context).init(session.getSdkTimeout(), session.getSdkTimeout(), session.getSdkTimeout(), new TraceLogger() {

            @Override
            public void info(String s, String s1) {
                // Each of the five logger methods drops entries whose tag or text is null or
                // empty; throwables passed to warn and error are not logged.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s1)) {
                    return;
                }
                LogUtils.logTagged(s, s1);
            }

            @Override
            public void warn(String s, String s1, Throwable throwable) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s1)) {
                    return;
                }
                LogUtils.logTagged(s, s1);
            }

            @Override
            public void error(String s, String s1, Throwable throwable) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s1)) {
                    return;
                }
                LogUtils.logTagged(s, s1);
            }

            @Override
            public void verbose(String s, String s1) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s1)) {
                    return;
                }
                LogUtils.logTagged(s, s1);
            }

            @Override
            public void debug(String s, String s1) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s1)) {
                    return;
                }
                LogUtils.logTagged(s, s1);
            }
        });

        UniAuthHelper.getInstance(context).getLoginPhone(session.getTokenId(), session.getTokenKey(), new ResultListener() {

            @Override
            public void onResult(String result) {
                // Duration is stored first; once the session has timed out the response is dropped
                // without logging or reporting.
                session.setPreGetTokenTime(System.currentTimeMillis() - startTime);
                if (session.isTimeout()) {
                    return;
                }
                LogUtils.log("联通运营商预取号返回结果为：" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // resultCode must be an integer or parsing throws into the catch; it becomes
                    // the message but does not decide success.
                    int resultCode = resultJson.getInt("resultCode");
                    session.setMessage(String.valueOf(resultCode));
                    JSONObject dataJson = resultJson.getJSONObject("resultData");
                    String accessCode = dataJson.getString("accessCode");
                    // accessCode is saved before the number check, so it remains in the session
                    // even when the pre-token is reported as failed.
                    session.setAccessCode(accessCode);
                    String number = dataJson.getString("mobile");
                    // Spaces are removed, so "12 34" becomes "1234"; a blank value leaves the
                    // number empty and reports UNICOM_PRE_TOKEN_ERROR with the full response.
                    number = number.replaceAll(" ", "");
                    // when the number is empty, indicates preGetToken fail.
                    if (!TextUtils.isEmpty(number)) {
                        session.setNumber(number);
                        session.setPreTokenSuccess(true);
                        LoginListenerHelper.onPreTokenResult(session, SuccessResultBuilder.preTokenSuccess(session), scheduler);
                    } else {
                        LoginListenerHelper.onPreTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.UNICOM_PRE_TOKEN_ERROR, session, resultJson), scheduler);
                    }
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                    // The response is parsed again so the error can carry it as JSON; if it is not
                    // JSON, the inner catch wraps the raw text with buildMessage.
                    try {
                        LoginListenerHelper.onPreTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.UNICOM_PRE_TOKEN_ERROR, session, new JSONObject(result)), scheduler);
                    } catch (JSONException e2) {
                        LoginListenerHelper.onPreTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.UNICOM_PRE_TOKEN_ERROR, session, ResultJsonBuilder.buildMessage(result)), scheduler);
                    }
                }
            }
        });
    }

    @Override
    public void requestToken() {
        LogUtils.log("联通运营商开始请求");
        // Captured before the work is handed to TaskExecutor, so any wait in the executor counts
        // toward the request time.
        final long startTime = System.currentTimeMillis();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the accessCode stored by preGetToken(); if none was stored, whatever the
                // session holds is sent.
                UniAuthHelper.getInstance(context).getLoginToken(session.getTokenId(), session.getTokenKey(), session.getAccessCode(), new ResultListener() {

                    @Override
                    public void onResult(String result) {
                        // Unlike the pre-token callback, this one does not check isTimeout, so a
                        // result is always reported.
                        session.setRequestTokenTime(System.currentTimeMillis() - startTime);
                        LogUtils.log("联通运营商取号返回结果为：" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int resultCode = resultJson.getInt("resultCode");
                            session.setMessage(String.valueOf(resultCode));
                            JSONObject dataJson = resultJson.getJSONObject("resultData");
                            // resultCode is not compared to anything: any response with an integer
                            // resultCode and resultData.access_token counts as success, and a
                            // missing field throws into the catch.
                            String token = dataJson.getString("access_token");
                            session.setToken(token);
                            session.setRequestTokenSuccess(true);
                            LoginListenerHelper.onTokenResult(session, SuccessResultBuilder.tokenSuccess(session));
                        } catch (Exception e) {
                            LogUtils.error(e.toString());
                            try {
                                // Same two-level fallback: the response is embedded as JSON when
                                // it parses, otherwise as a message.
                                LoginListenerHelper.onTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.UNICOM_REQUEST_TOKEN_ERROR, session, new JSONObject(result)));
                            } catch (JSONException e1) {
                                LoginListenerHelper.onTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.UNICOM_REQUEST_TOKEN_ERROR, session, ResultJsonBuilder.buildMessage(result)));
                            }
                        }

                    }
                });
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
