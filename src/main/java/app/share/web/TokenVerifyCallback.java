package app.share.web;

import android.webkit.WebSettings;
import android.widget.Toast;

import com.welronia.yp.onelogin.QPOneLogin;
import com.share.share.MainActivityFragment;

import e.e0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the login token; on success it sends the token in a header and in the user agent, then
 * reloads the home page.
 */
public class TokenVerifyCallback implements e.f_2 {
    public final MainActivityFragment fragment;

    public TokenVerifyCallback(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(e.e_2 call, IOException e) {
        String message = "onFailure() called with: call = [" + call + "], e = [" + e + "]";
        QPOneLogin.getInstance().dismissAuthActivity();
        Toast.makeText(fragment.context, "验证出错", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void a(e.e_2 call, e0 response) {
        String message = "onResponse() called with: call = [" + call + "], response = [" + response + "]";
        // The auth screen is closed before the body is parsed, so it closes on every outcome.
        QPOneLogin.getInstance().dismissAuthActivity();
        String body = response.h.B();
        boolean isTokenSucc = ((200 <= response.e) && (299 >= response.e));
        if(isTokenSucc) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                int status = jsonObject.getInt("status");
                // Status 1 means the check passed; any other status shows the server's "msg" text.
                if(status == 1) {
                    // 通过
                    final JSONObject data = jsonObject.getJSONObject("data");
                    final String token = data.getString("token");
                    fragment.requestHeaders.put("token", token);
                    // WebView calls must run on the UI thread, and this callback may run
                    // elsewhere.
                    fragment.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            WebSettings settings = fragment.webView.getSettings();
                            settings.getUserAgentString();
                            // The suffix is appended on each call, so repeat logins add "
                            // token/..." more than once.
                            settings.setUserAgentString(settings.getUserAgentString() + " token/" + token);
                            settings.getUserAgentString();
                            // History is cleared so back cannot return to the logged-out pages.
                            fragment.webView.clearHistory();
                            fragment.webView.loadUrl(MainActivityFragment.homeUrl, fragment.requestHeaders);
                        }
                    });
                } else {
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(fragment.context, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(fragment.context, "验证出错", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(fragment.context, "验证请求失败", Toast.LENGTH_SHORT).show();
        }
    }


}
