/*
 * Long-press handler for the WebView: when an image or linked image is pressed, it stores the
 * image URL in fragment.downloadUrl and opens the fragment's save-image dialog.
 */
package app.share.web;

import android.view.View;
import android.webkit.WebView;

import com.share.share.MainActivityFragment;

public class WebLongClickListener implements View.OnLongClickListener {
    public final MainActivityFragment fragment;

    public WebLongClickListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        // Views that are not a WebView are ignored.
        if(v instanceof WebView){
            WebView webView = (WebView) v;
            WebView.HitTestResult result = webView.getHitTestResult();
            if(null == result)
                return false;
            int type = result.getType();
            if(type == WebView.HitTestResult.UNKNOWN_TYPE)
                return false;
            // Both image types read getExtra(), the image source URL; links, text and all other
            // types do nothing.
            switch (type){
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                case WebView.HitTestResult.IMAGE_TYPE: // 图片
                    fragment.downloadUrl = result.getExtra();
                    fragment.showSaveImageDialog();
                    break;
                default:
                    break;
            }
        }
        // Every path returns false, even after the dialog is shown, so the WebView's own
        // long-press handling still runs.
        return false;
    }
}
