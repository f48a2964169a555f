/*
 * OkHttp callback for a token check. Every outcome first dismisses QPOneLogin's auth screen. A 2xx
 * JSON reply with status 1 stores data.token in the fragment's request headers, then on the UI
 * thread tags the WebView user agent with it and reloads the home page. Every other outcome ends
 * in a toast posted through the WebView.
 */
package app.share.web;

import android.webkit.WebSettings;
import android.widget.Toast;

import com.welronia.yp.onelogin.QPOneLogin;
import com.share.share.MainActivityFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenVerifyCallback implements Callback {
    public final MainActivityFragment fragment;

    public TokenVerifyCallback(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    /** Toasts need the UI thread too, and OkHttp runs this callback on its own thread. */
    public void toast(final String text) {
        fragment.webView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(fragment.context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Dismissed before anything else, so the auth screen closes on a network failure too.
        QPOneLogin.getInstance().dismissAuthActivity();
        toast("验证出错");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        QPOneLogin.getInstance().dismissAuthActivity();
        String body = response.body().string();
        // Codes 200 to 299 count as a reply to parse; a 404 or 500 shows the request-failed toast
        // without reading the JSON.
        boolean isTokenSucc = ((200 <= response.code()) && (299 >= response.code()));
        if(isTokenSucc) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                int status = jsonObject.getInt("status");
                if(status == 1) {
                    // 通过
                    final JSONObject data = jsonObject.getJSONObject("data");
                    final String token = data.getString("token");
                    // Set before the reload below, so the home page request already carries it;
                    // later loads that pass requestHeaders, such as ShareWebViewClient's
                    // registration reload, send it too.
                    fragment.requestHeaders.put("token", token);
                    fragment.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            WebSettings settings = fragment.webView.getSettings();
                            // An earlier login's " token/..." suffix is replaced, not added to.
                            settings.setUserAgentString(settings.getUserAgentString().replaceAll(" token/\\S*", "") + " token/" + token);
                            // Clearing history keeps BackKeyListener from going back to pages
                            // loaded before login.
                            fragment.webView.clearHistory();
                            fragment.webView.loadUrl(MainActivityFragment.homeUrl, fragment.requestHeaders);
                        }
                    });
                } else {
                    // A status other than 1 must carry "msg"; without it the JSONException path
                    // shows the generic error toast instead.
                    String msg = jsonObject.getString("msg");
                    toast(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                toast("验证出错");
            }
        } else {
            toast("验证请求失败");
        }
    }


}
