/*
 * Handler that fills the fragment's share fields from a JSON response and then starts
 * ShareImageTask on the image URL; a() and a parse error each cancel the progress dialog and show
 * a toast.
 */
package app.share.web;

import android.widget.Toast;

import com.share.share.MainActivityFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJsonCallback extends c.e.a.a.c_2 {
    public final MainActivityFragment fragment;

    public ShareJsonCallback(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Throwable error) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.cancel();
        }
        Toast.makeText(fragment.context, "获取信息失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void b(Object response) {
        JSONObject shareObj = null;
        String shareInfo = (String) response;
        try {
            // Keys are read in order and each is required except "api": if "qurl" is missing,
            // shareUrl, shareTitle, shareContent and shareImgUrl are already overwritten when the
            // exception jumps to the catch, and ShareImageTask is not started.
            shareObj = new JSONObject(shareInfo);
            fragment.shareUrl = shareObj.getString("furl");
            fragment.shareTitle = shareObj.getString("title");
            fragment.shareContent = shareObj.getString("desc");
            fragment.shareImgUrl = shareObj.getString("img");
            fragment.shareUrlCircle = shareObj.getString("qurl");
            fragment.shareShape = shareObj.getInt("shareShape");
            // A missing "api" gives an empty analyzeUrl rather than keeping the previous page's
            // value.
            if (shareObj.has("api")) {
                fragment.analyzeUrl = shareObj.getString("api");
            } else {
                fragment.analyzeUrl = "";
            }
            // ShareImageTask is an inner class of the fragment, hence fragment.new; it receives
            // the image URL just stored.
            fragment.new ShareImageTask().execute(new String[]{fragment.shareImgUrl});
        } catch (JSONException e) {
            e.printStackTrace();
            if (fragment.progressDialog != null) {
                fragment.progressDialog.cancel();
            }
            Toast.makeText(fragment.context, "获取信息出错", Toast.LENGTH_LONG).show();
        }
    }
}
