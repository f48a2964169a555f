package com.geetest.onelogin.listener.json;

import com.geetest.onelogin.model.AuthSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the failure results: status 500, the errorCode, the msg of the detail (or the detail
 * itself as text) and the detail under metadata, with the session's ids.
 */
public class ResultJsonBuilder {

    public static JSONObject buildMessage(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", message);
        } catch (JSONException e) {
            //ignore
        }
        return json;
    }

    public static JSONObject buildResult(String code, AuthSession session, JSONObject detail) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", 500);
            json.put("errorCode", code);
            json.put("msg", detail.has("msg") ? detail.optString("msg") : detail.toString());
            json.put("metadata", detail);
            json.put("process_id", session.getProcessId());
            json.put("app_id", session.getCustomId());
            json.put("operatorType", session.getOperator());
        } catch (JSONException e) {
            //ignore
        }
        return json;
    }
}
