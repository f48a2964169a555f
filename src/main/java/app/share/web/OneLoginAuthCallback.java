/*
 * Callback for the one-login authorization flow in which only onSuccess acts: it parses the JSON
 * result and, when its status is 200, passes its "cid" to MainActivityFragment.acquirePhone with
 * the stored fragment. The other hooks have empty bodies.
 */
package app.share.web;

import android.app.Activity;

import com.welronia.yp.onelogin.callback.AbsQPResultCallback;
import com.share.share.MainActivityFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class OneLoginAuthCallback extends AbsQPResultCallback {
    public final MainActivityFragment fragment;

    public OneLoginAuthCallback(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAuthWebActivityCreate(Activity activity) {
    }

    @Override
    public void onAuthActivityCreate(Activity activity) {
    }

    @Override
    public void onLoginButtonClick() {
    }

    @Override
    public void onSuccess(String s) {
        try {
            JSONObject obj = new JSONObject(s);
            // Any other status, or a missing or malformed field (printed JSONException), ends
            // without calling acquirePhone.
            if(obj.getInt("status") == 200) {
                String cid = obj.getString("cid");
                MainActivityFragment.acquirePhone(fragment, cid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(String s) {

    }

    @Override
    public void onPrivacyCheckBoxClick(boolean b) {
    }

    @Override
    public void onPrivacyClick(String s, String s1) {
    }
}
