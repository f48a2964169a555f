/*
 * Sends a login attempt to a carrier-specific token task chosen by the session's operator code, or
 * reports a failure through LoginListenerHelper. dispatch checks the pre-token flag and then
 * builds a task for "CU", "CM" or "CT". With cache set it asks that task for a token; otherwise it
 * starts OneLoginActivity. The task is kept in a field, so later requestToken and cancel calls
 * reach the same instance. Both do nothing until a dispatch has built one.
 */
package com.geetest.onelogin.core;

import android.content.Context;
import android.content.Intent;

import com.geetest.onelogin.model.AuthSession;
import com.geetest.onelogin.activity.OneLoginActivity;
import com.geetest.onelogin.constants.ErrorCodes;
import com.geetest.onelogin.utils.SdkCallbackHolder;
import com.geetest.onelogin.listener.LoginListenerHelper;
import com.geetest.onelogin.listener.json.ResultJsonBuilder;
import com.geetest.onelogin.task.AuthTask;
import com.geetest.onelogin.task.ChinaMobileTask;
import com.geetest.onelogin.task.ChinaTelecomTask;
import com.geetest.onelogin.task.ChinaUnicomTask;

import org.json.JSONObject;

public class LoginDispatcher {

    /**
     * Null until dispatch meets a recognized operator; each such dispatch replaces it.
     */
    private AuthTask operatorSession;

    private Context context;
    private AuthSession config;

    public LoginDispatcher(Context ctx, AuthSession config) {
        this.context = ctx;
        this.config = config;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an Activity.
     */
    private void launchActivity(Class clazz) {
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Releases the current task, if any. The field is not cleared afterwards.
     */
    public void cancel() {
        if (operatorSession != null) {
            operatorSession.release();
        }
    }

    /**
     * The caller's code and JSON go through ResultJsonBuilder.buildResult with the session before
     * reaching the listener helper.
     */
    public void notifyResult(JSONObject result, String code) {
        LoginListenerHelper.notifyResult(config, ResultJsonBuilder.buildResult(code, config, result));
    }

    public void dispatch(boolean cache) {
        // This check runs before the operator switch, so a failed pre-token reports
        // PRE_TOKEN_FAILED even when the operator code is also unrecognized.
        if (!config.isPreTokenSuccess()) {
            LoginListenerHelper.notifyResult(config, ResultJsonBuilder.buildResult(ErrorCodes.PRE_TOKEN_FAILED,
                    config, ResultJsonBuilder.buildMessage("The preToken is not success")));
            return;
        }

        switch (config.getOperator()) {
            case "CU":
                // Each task is built with the same context and session and null as its second
                // argument.
                operatorSession = new ChinaUnicomTask(context, null, config);
                break;
            case "CM":
                operatorSession = new ChinaMobileTask(context, null, config);
                break;
            case "CT":
                operatorSession = new ChinaTelecomTask(context, null, config);
                break;
            default:
                // An unknown operator ends the dispatch with its error; no task runs and no
                // activity opens.
                LoginListenerHelper.notifyResult(config, ResultJsonBuilder.buildResult(ErrorCodes.UNKNOWN_OPERATOR,
                        config, ResultJsonBuilder.buildMessage("The operator is error" + config.getOperator())));
                return;
        }

        // A cached token is requested only when an operator task exists; otherwise
        // OneLoginActivity is started.
        if (cache && operatorSession != null) {
            operatorSession.requestToken();
        } else {
            launchActivity(OneLoginActivity.class);
        }

    }

    /**
     * Requests the token from the current operator task.
     */
    public void requestToken() {
        if (operatorSession != null) {
            operatorSession.requestToken();
        }
    }

    /**
     * Invokes the singleton holder's callback only when one is registered; otherwise this is a
     * no-op.
     */
    public void notifyListener() {
        if (SdkCallbackHolder.getInstance().getCallback() != null) {
            SdkCallbackHolder.getInstance().getCallback().invoke();
        }
    }

}
