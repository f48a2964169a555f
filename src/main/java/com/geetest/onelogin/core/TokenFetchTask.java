/*
 * Runs the first step of a pre-fetch off the main thread. It posts the session's app id, operator,
 * random and encrypted risk info to the one-login API's pre_get_token endpoint, stores the
 * returned process id and carrier credentials on the session, then starts the carrier task that
 * matches the operator. Each failure it detects goes to LoginListenerHelper.onPreTokenResult with
 * the shared scheduler, where it competes with the flow's timeout.
 */
package com.geetest.onelogin.core;

import android.content.Context;
import android.os.AsyncTask;

import com.geetest.onelogin.constants.ErrorCodes;
import com.geetest.onelogin.encrypt.Encryptor;
import com.geetest.onelogin.listener.LoginListenerHelper;
import com.geetest.onelogin.listener.json.ResultJsonBuilder;
import com.geetest.onelogin.manager.SdkState;
import com.geetest.onelogin.model.AuthSession;
import com.geetest.onelogin.task.AuthTask;
import com.geetest.onelogin.task.ChinaMobileTask;
import com.geetest.onelogin.task.ChinaTelecomTask;
import com.geetest.onelogin.task.ChinaUnicomTask;
import com.geetest.onelogin.utils.HttpClientHelper;
import com.geetest.onelogin.utils.LogUtils;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the one-login API for a process id and the carrier's credentials (token_id, token_key) of
 * the session's app and operator, sending the per-start random and the encrypted risk info, then
 * runs that carrier's pre-fetch. A failure goes to the listener as API_ERROR.
 */
public class TokenFetchTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final ScheduledExecutorService scheduler;
    private final AuthSession session;
    /**
     * Volatile because cancelRequest sets it from another thread while doInBackground reads it on
     * the task's worker thread.
     */
    private volatile boolean requestCancelled;

    public TokenFetchTask(Context context, ScheduledExecutorService scheduler, AuthSession session) {
        this.context = context;
        this.scheduler = scheduler;
        this.session = session;
    }

    /** Stops the task from going on to the carrier once the API has answered. */
    public void cancelRequest() {
        requestCancelled = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONObject data = new JSONObject();
        try {
            data.put("app_id", session.getCustomId());
            data.put("operator", session.getOperator());
            data.put("random", session.getRandom());
            // The risk info is encrypted with Encryptor, which gives the same cipher text for the
            // same input.
            data.put("risk_info", Encryptor.encrypt(SdkState.getInstance().getRiskInfo()));
        } catch (JSONException e) {
            //ignore
        }
        LogUtils.log("pre_get_token start");
        // The session's timeout also bounds this request; a null answer means the request itself
        // failed.
        String answer = HttpClientHelper.post(session.getApiServer() + "/pre_get_token", data, session.getSdkTimeout());
        LogUtils.log("pre_get_token answer: " + answer);
        // Checked after the blocking request returns: if cancelled or timed out meanwhile, nothing
        // is reported, so no second result follows the timeout.
        if (requestCancelled || isCancelled() || session.isTimeout()) {
            return null;
        }
        if (answer == null) {
            fail(ResultJsonBuilder.buildMessage("The request of pre_get_token failed"));
            return null;
        }
        try {
            JSONObject json = new JSONObject(answer);
            // optInt gives 0 when status is missing or not a number, so such an answer also fails
            // as API_ERROR with the server's JSON as detail.
            if (json.optInt("status") != 200) {
                fail(json);
                return null;
            }
            session.setProcessId(json.getString("process_id"));
            JSONObject credentials = json.getJSONObject("data");
            session.setTokenId(credentials.getString("token_id"));
            session.setTokenKey(credentials.getString("token_key"));
        } catch (JSONException e) {
            // A body that is not JSON, or one missing process_id, data, token_id or token_key,
            // ends here; fields read before the missing one stay set on the session.
            fail(ResultJsonBuilder.buildMessage(answer));
            return null;
        }
        AuthTask task;
        // CM, CU and CT pick the carrier; any other code reports UNKNOWN_OPERATOR with the
        // operator appended directly to the message.
        switch (session.getOperator()) {
            case "CM":
                task = new ChinaMobileTask(context, scheduler, session);
                break;
            case "CU":
                task = new ChinaUnicomTask(context, scheduler, session);
                break;
            case "CT":
                task = new ChinaTelecomTask(context, scheduler, session);
                break;
            default:
                LoginListenerHelper.onPreTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.UNKNOWN_OPERATOR,
                        session, ResultJsonBuilder.buildMessage("The operator is error" + session.getOperator())), scheduler);
                return null;
        }
        task.execute();
        return null;
    }

    private void fail(JSONObject detail) {
        // All API-side failures share API_ERROR; the detail JSON tells them apart.
        LoginListenerHelper.onPreTokenResult(session, ResultJsonBuilder.buildResult(ErrorCodes.API_ERROR, session, detail), scheduler);
    }
}
