/*
 * Makes the Back key step back through the fragment's WebView history before the screen itself
 * handles Back.
 */
package app.share.web;

import android.view.KeyEvent;
import android.view.View;

import com.share.share.MainActivityFragment;

public class BackKeyListener implements View.OnKeyListener {
    final public MainActivityFragment fragment;

    public BackKeyListener(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down with history is consumed; the matching key-up and any Back with empty
        // history return false, so normal Back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && fragment.webView.canGoBack()) {
            fragment.webView.goBack();
            return true;
        }
        return false;
    }
}
