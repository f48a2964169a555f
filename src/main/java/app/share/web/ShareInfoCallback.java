/*
 * Handler whose a() cancels the fragment's progress dialog and shows an error toast, and whose b()
 * takes the response string as the share title, blanks the other share fields and calls
 * MainActivityFragment.startShare with "WX|QQ".
 */
package app.share.web;

import android.widget.Toast;

import com.share.share.MainActivityFragment;

public class ShareInfoCallback extends c.e.a.a.c_2 {
    public final MainActivityFragment fragment;

    public ShareInfoCallback(MainActivityFragment fragment) {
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
        // The cast expects a String; any other type throws ClassCastException.
        String shareInfo = (String) response;
        fragment.shareTitle = shareInfo;
        // Blanking these fields keeps values written by an earlier ShareJsonCallback from carrying
        // into this share.
        fragment.analyzeUrl = "";
        fragment.shareUrl = "";
        fragment.shareContent = "";
        fragment.shareImgUrl = "";
        fragment.shareUrlCircle = "";
        if (fragment.progressDialog != null) {
            fragment.progressDialog.cancel();
        }
        MainActivityFragment.startShare(fragment, null, "WX|QQ");
    }
}
