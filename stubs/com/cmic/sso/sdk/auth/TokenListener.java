/*
 * Stand-in for the CM carrier's sign-in SDK (outside code that can't be had): hears the JSON answer
 * of a phone-info or login request.
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
