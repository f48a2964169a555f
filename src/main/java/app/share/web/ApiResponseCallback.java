/*
 * Handles an OkHttp reply on OkHttp's callback thread: for a 2xx status it parses the body as JSON
 * and passes its "result" string as the token to MainActivityFragment.loginByPhone with the stored
 * fragment.
 */
package app.share.web;

import com.share.share.MainActivityFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseCallback implements Callback {
    public final MainActivityFragment fragment;

    public ApiResponseCallback(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once, before the status check; string() consumes it, so it cannot be
        // read a second time.
        String body = response.body().string();
        // Only codes 200 to 299 go on; any other status, or a body without a "result" string
        // (printed JSONException), ends with no call.
        if((200 <= response.code()) && (299 >= response.code())) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(body);
                String token = obj.getString("result");
                MainActivityFragment.loginByPhone(fragment, token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
