/*
 * Runs a two-step login against CtAuth. preGetToken() initialises CtAuth with the session
 * credentials and a logger, then requests pre-login and stores accessCode, gwAuth, the number and
 * the raw response in the session. requestToken() makes no network call: it re-reads that stored
 * response and uses the stored accessCode as the token, so it depends on an earlier successful
 * preGetToken(). Failures become TELECOM error results that embed the response as JSON or, when it
 * does not parse, as a plain message.
 */
package com.geetest.onelogin.task;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;
import cn.com.chinatelecom.account.api.TraceLogger;

import com.geetest.onelogin.constants.ErrorCodes;
import com.geetest.onelogin.listener.LoginListenerHelper;
import com.geetest.onelogin.listener.json.ResultJsonBuilder;
import com.geetest.onelogin.listener.json.SuccessResultBuilder;
import com.geetest.onelogin.model.AuthSession;
import com.geetest.onelogin.utils.LogUtils;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task of telecom auth
 **/
public class ChinaTelecomTask extends AuthTask {

    public ChinaTelecomTask(Context context, ScheduledExecutorService scheduler, AuthSession session) {
        super(context, scheduler, session);
    }

    @Override
    public void preGetToken() {
        LogUtils.log("电信运营商开始请求");
        // init runs on every preGetToken call, always before requestPreLogin, so the credentials
        // and logger are in place when the request starts.
        CtAuth.getInstance().init(context, session.getTokenId(), session.getTokenKey(), new TraceLogger() {

            @Override
            public void info(String s, String s1) {
                // Each logger method drops entries whose tag or text is null or empty; warn also
                // ignores the throwable.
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

            @Override
            public void warn(String s, String s1, Throwable throwable) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s1)) {
                    return;
                }
                LogUtils.logTagged(s, s1);
            }
        });
        final long startTime = System.currentTimeMillis();
        // The same session SDK timeout is passed for all three CtSetting values.
        CtAuth.getInstance().requestPreLogin(new CtSetting(session.getSdkTimeout(), session.getSdkTimeout(), session.getSdkTimeout()),

                new ResultListener() {
                    @Override
                    public void onResult(String result) {
                        // Duration is stored before the timeout check; a response arriving after
                        // the session has timed out is logged nowhere and reported nowhere.
                        session.setPreGetTokenTime(System.currentTimeMillis() - startTime);
                        if (session.isTimeout()) {
                            return;
                        }
                        LogUtils.log("电信运营商预取号返回结果为：" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // The integer result is required, since a missing or non-numeric value
                            // throws, but it only becomes the message and does not decide success.
                            int resultCode = resultJson.getInt("result");
                            session.setMessage(String.valueOf(resultCode));
                            JSONObject dataJson = resultJson.getJSONObject("data");
                            String accessCode = dataJson.getString("accessCode");
                            // accessCode and gwAuth are saved before the number check, so they
                            // stay in the session even when the number turns out empty.
                            session.setAccessCode(accessCode);
                            String number = dataJson.getString("number");
                            String gwAuth = dataJson.getString("gwAuth");
                            session.setGwAuth(gwAuth);
                            // Spaces are stripped, so "12 34" becomes "1234"; a value made only of
                            // spaces becomes empty and takes the failure branch.
                            number = number.replaceAll(" ", "");
                            // when the number is empty, indicates preGetToken fail.
                            if (!TextUtils.isEmpty(number)) {
                                session.setNumber(number);
                                // The raw response is kept because requestToken() rebuilds its
                                // result from it instead of calling the SDK again.
                                session.setCtPreResult(result);
                                session.setPreTokenSuccess(true);
                                LoginListenerHelper.onPreTokenResult(session, SuccessResultBuilder.preTokenSuccess(session), scheduler);
                            } else {
                                LoginListenerHelper.onPreTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.TELECOM_PRE_TOKEN_ERROR, session, resultJson), scheduler);
                            }
                        } catch (Exception e) {
                            LogUtils.error(e.toString());
                            // The fallback parses the response again so the error can carry it as
                            // JSON; if it is not valid JSON, the inner catch wraps the raw string
                            // with buildMessage instead.
                            try {
                                LoginListenerHelper.onPreTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.TELECOM_PRE_TOKEN_ERROR, session, new JSONObject(result)), scheduler);
                            } catch (JSONException e2) {
                                LoginListenerHelper.onPreTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.TELECOM_PRE_TOKEN_ERROR, session, ResultJsonBuilder.buildMessage(result)), scheduler);
                            }
                        }
                    }
                });
    }

    @Override
    public void requestToken() {
        LogUtils.log("电信运营商开始请求");
        // Zero is recorded because this step makes no request of its own.
        session.setRequestTokenTime(0L);
        final String result = session.getCtPreResult();
        LogUtils.log("电信运营商取号返回结果为：" + result);
        try {
            JSONObject resultJson = new JSONObject(result);
            // Parsing only checks that the stored response still has an integer result; the token
            // itself is the accessCode saved during pre-token.
            int resultCode = resultJson.getInt("result");
            session.setMessage(String.valueOf(resultCode));
            session.setToken(session.getAccessCode());
            session.setRequestTokenSuccess(true);
            LoginListenerHelper.onTokenResult(session, SuccessResultBuilder.tokenSuccess(session));
        } catch (Exception e) {
            LogUtils.error(e.toString());
            try {
                // Same two-level fallback as in pre-token: the response is embedded as JSON when
                // it parses, otherwise as a message.
                LoginListenerHelper.onTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.TELECOM_REQUEST_TOKEN_ERROR, session, new JSONObject(result)));
            } catch (JSONException e2) {
                LoginListenerHelper.onTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.TELECOM_REQUEST_TOKEN_ERROR, session, ResultJsonBuilder.buildMessage(result)));
            }
        }
    }

    /**
     * Nothing is held by this task, so there is nothing to free.
     */
    @Override
    public void release() { }

}
