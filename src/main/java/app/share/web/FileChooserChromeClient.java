/*
 * Chrome client for the fragment's WebView that copies each page title into fragment.shareTitle
 * and the listener, and answers page file inputs with a system chooser. The filePathCallback is
 * stored on the fragment so the chooser result, which comes back to the fragment under request
 * code 10000, can be delivered to the page.
 */
package app.share.web;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.share.share.MainActivityFragment;

public class FileChooserChromeClient extends WebChromeClient {
    public final MainActivityFragment fragment;

    public FileChooserChromeClient(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Each new title overwrites shareTitle, including one set by ShareJsonCallback or
        // ShareInfoCallback; whichever runs last wins.
        fragment.shareTitle = title;
        if (fragment.listener != null) {
            fragment.listener.onUrlChanged(title);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP )
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        // Returning true below commits the app to invoking this callback once, with null if the
        // user picks nothing, so it must stay reachable on the fragment.
        fragment.filePathCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String type = "*/*";
        if(fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
            String fileType = fileChooserParams.getAcceptTypes()[0];
            if(!TextUtils.isEmpty(fileType)) {
                type = fileType;
            }
        }
        intent.setType(type);

        CharSequence fileChooserParamsTitle = fileChooserParams.getTitle();
        if(TextUtils.isEmpty(fileChooserParamsTitle)) {
            fileChooserParamsTitle = "选择文件";
        }

        Intent intentNew = Intent.createChooser(intent, fileChooserParamsTitle);
        // Started from the fragment, so the result arrives in the fragment's onActivityResult with
        // request code 10000.
        fragment.startActivityForResult(intentNew, 10000);
        return true;
    }
}
