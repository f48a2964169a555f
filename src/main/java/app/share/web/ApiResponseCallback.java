package app.share.web;

import com.share.share.MainActivityFragment;

import e.e0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges the phone lookup response for a login token.
 */
public class ApiResponseCallback implements e.f_2 {
    public final MainActivityFragment fragment;

    public ApiResponseCallback(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(e.e_2 call, IOException e) {
        String message = "onFailure() called with: call = [" + call + "], e = [" + e + "]";
    }

    @Override
    public void a(e.e_2 call, e0 response) {
        String message = "onResponse() called with: call = [" + call + "], response = [" + response + "]";
        String body = response.h.B();
        // Any 2xx code counts as success; the body is read first, whatever the status.
        if((200 <= response.e) && (299 >= response.e)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(body);
                String token = obj.getString("result");
                // A missing "result" key throws JSONException, and the login step is skipped.
                MainActivityFragment.loginByPhone(fragment, token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
