/*
 * WebViewClient that drives the fragment's per-page state. It reloads registration links on the
 * home host with the fragment's headers, and on detail and invite pages it shows the share bar and
 * sets sharePage. That flag, set in onPageStarted, gates both the script that sends the page's
 * content HTML to the JS bridge when loading finishes and the capture of the first image URL
 * requested as shareImgUrl. Withdraw and WeChat-login pages can also trigger a WeChat auth
 * request.
 */
package app.share.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.share.share.MainActivityFragment;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class ShareWebViewClient extends WebViewClient {
    public final MainActivityFragment fragment;

    public ShareWebViewClient(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both conditions must hold: a URL on another host, or on the home host without
        // "/register/reg", returns false and the WebView loads it itself without the extra
        // headers.
        if (!url.contains("/register/reg") || !isHomeHost(url)) {
            return false;
        }
        // It loads with headers itself, so it returns true: the WebView must not load the URL
        // again without them.
        view.loadUrl(url, fragment.requestHeaders);
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Same rule as the String overload, for API 24 and later, where the WebView calls this
        // overload.
        if (!url.contains("/register/reg") || !isHomeHost(url)) {
            return false;
        }
        view.loadUrl(url, fragment.requestHeaders);
        return true;
    }

    private static boolean isHomeHost(String url) {
        // A null URL or an unset homeUrl means no match, so no link is reloaded with headers.
        if (url == null || MainActivityFragment.homeUrl == null) {
            return false;
        }
        String homeHost = Uri.parse(MainActivityFragment.homeUrl).getHost();
        String host = Uri.parse(url).getHost();
        // Hosts compare case-insensitively; a URL with no host, such as a javascript: or data:
        // URL, yields null and fails the match.
        return homeHost != null && homeHost.equalsIgnoreCase(host);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // sharePage is set in onPageStarted for share pages; the script passes the first "content"
        // element's HTML to the JS bridge.
        if (fragment.sharePage) {
            // If the page has no element with class "content", the script fails inside the page
            // and showSource is not called.
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByClassName('content')[0].innerHTML+'</head>');");
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (fragment.listener != null) {
            fragment.listener.onPageLoaded(view, view.getTitle(), view.getUrl(), view.canGoBack());
        }
        // These are substring checks, so "detail" anywhere in the URL, query included, makes a
        // share page; a URL containing both keys gets the invite label.
        if (url.contains("detail") || url.contains("Invite/index")) {
            fragment.shareLayout.setVisibility(View.VISIBLE);
            fragment.sharePage = true;
            // currentUrl changes only on share pages; other pages keep the last share URL.
            fragment.currentUrl = url;
            if (url.contains("Invite/index")) {
                fragment.shareButton.setText("马上邀请");
            } else {
                fragment.shareButton.setText("点击分享");
            }
        } else {
            // Leaving a share page hides the bar and clears sharePage, which stops both the finish
            // script and image capture.
            fragment.shareLayout.setVisibility(View.GONE);
            fragment.sharePage = false;
        }
        if (url.contains("/withdraw/yijian") || url.contains("/login/wx")) {
            // 超过30秒才可以唤起
            if (fragment.lastSaveTime + 30 * 1000 < System.currentTimeMillis()) {
                // Builds a WeChat OAuth request with the user-info scope and sends it through the
                // fragment's wxApi.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                fragment.wxApi.sendReq(req);
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Capture happens here only on pre-Lollipop devices; later versions use the
        // WebResourceRequest overload below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop this overload sees every request; shareImgFound keeps only the first
            // matching URL.
            if (fragment.sharePage && !fragment.shareImgFound && app.util2.CoreUtils.isImageUrl(url)) {
                fragment.shareImgUrl = url;
                fragment.shareImgFound = true;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // These hooks run on a WebView background thread, not the UI thread, while onPageStarted
        // writes sharePage on the UI thread.
        if (fragment.sharePage && !fragment.shareImgFound) {
            String url = request.getUrl().toString();
            if (app.util2.CoreUtils.isImageUrl(url)) {
                fragment.shareImgUrl = url;
                fragment.shareImgFound = true;
            }
        }
        // super returns null, so the WebView loads each request normally; this hook only observes
        // URLs.
        return super.shouldInterceptRequest(view, request);
    }
}
