/*
 * Turns a session's state into the JSON a listener gets after a successful step. base fills the
 * fields both results share, and preTokenSuccess or tokenSuccess adds its step's data to that same
 * object. A JSONException swallowed inside a try block skips the remaining puts of that block, so
 * the result can lack those keys.
 */
package com.geetest.onelogin.listener.json;

import android.text.TextUtils;

import com.geetest.onelogin.model.AuthSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the success results (status 200) of a pre-fetch (the masked number) and of a token
 * request (the token, and the carrier's auth code where it gives one).
 */
public class SuccessResultBuilder {

    public static JSONObject preTokenSuccess(AuthSession session) {
        JSONObject json = base(session);
        try {
            json.put("number", session.getNumber());
            json.put("pre_token_time", session.getPreGetTokenTime());
        } catch (JSONException e) {
            //ignore
        }
        return json;
    }

    public static JSONObject tokenSuccess(AuthSession session) {
        JSONObject json = base(session);
        try {
            json.put("token", session.getToken());
            // authcode is left out, not written empty, when getGwAuth is null or empty.
            if (!TextUtils.isEmpty(session.getGwAuth())) {
                json.put("authcode", session.getGwAuth());
            }
            json.put("request_token_time", session.getRequestTokenTime());
        } catch (JSONException e) {
            //ignore
        }
        return json;
    }

    /**
     * Both public builders start from this object, so status 200, msg and the three ids appear in
     * every success result.
     */
    private static JSONObject base(AuthSession session) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", 200);
            json.put("msg", session.getMessage());
            json.put("process_id", session.getProcessId());
            json.put("app_id", session.getCustomId());
            json.put("operatorType", session.getOperator());
        } catch (JSONException e) {
            //ignore
        }
        return json;
    }
}
