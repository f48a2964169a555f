/*
 * Hosts the app's WebView. onCreateView loads homeUrl with the install params as headers,
 * registers the WeChat API, starts one-login and exposes LocalObj to the page as local_obj. In the
 * share flow, the share button requests homeUrl's share/json for currentUrl and ShareJsonCallback
 * handles the answer. ShareImageTask then fetches a thumb and either queries analyzeUrl first
 * (ShareInfoCallback) or opens ShareActivity, which reads the share fields back from this fragment
 * through a static reference. In the login flow, oneLogin or smsLogin hands OneLoginAuthCallback
 * to QPOneLogin, and acquirePhone and loginByPhone post to the site's api/login endpoints. The
 * callbacks receive this fragment and use its public fields as shared state.
 */
package com.share.share;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.share.web.ApiResponseCallback;
import app.share.web.AppPackages;
import app.share.web.BackKeyListener;
import app.share.web.Base64ImageDownloadListener;
import app.share.web.CancelDialogListener;
import app.share.web.DownloadNoticeListener;
import app.share.web.FileChooserChromeClient;
import app.share.web.OneLoginAuthCallback;
import app.share.web.OneLoginCallback;
import app.share.web.ShareInfoCallback;
import app.share.web.ShareJsonCallback;
import app.share.web.ShareWebViewClient;
import app.share.web.StartDownloadClickListener;
import app.share.web.TokenVerifyCallback;
import app.share.web.UrlFetchThread;
import app.share.web.WebLongClickListener;
import app.util2.CoreUtils;

import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welronia.yp.onelogin.QPOneLogin;
import com.zhuan.zhuan.yehou.R;

import java.io.FileOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The WebView screen: loads homeUrl with requestHeaders and serves the page's `local_obj` bridge
 * (share source, phone login, update prompt, opening links in other apps).
 */
public class MainActivityFragment extends Fragment {

    /** The site's home page, from the home_url setting. */
    public static String homeUrl;

    /** Install params (open-channel, open-data) stored by SplashActivity, sent with every page load. */
    public static final Map<String, String> installParams = new HashMap<String, String>();

    /**
     * One OkHttp client for all instances, so its connection pool and threads are reused; enqueue
     * callbacks run on OkHttp's background threads, not the main thread.
     */
    public static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Filled once in onCreateView from installParams, so params stored after that copy are not
     * sent by this instance.
     */
    public final Map<String, String> requestHeaders = new HashMap<String, String>();
    public long lastSaveTime;
    public WebView webView;
    public Context context;
    public FragmentListener listener;

    /**
     * Set together with apkUrl by the bridge's update call, just before showUpdateDialog runs.
     */
    public int updateType;
    public String apkUrl;

    public String shareUrl;
    public String shareTitle;
    public String shareContent;
    public String shareImgUrl;
    public String shareUrlCircle;
    public int shareShape;
    public String analyzeUrl;
    public String currentUrl;
    public boolean sharePage;
    public boolean shareImgFound;
    public LinearLayout shareLayout;
    public Button shareButton;
    public ProgressDialog progressDialog;
    public IWXAPI wxApi;

    /**
     * Pending file-chooser callback; onActivityResult answers it once and then clears it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public String downloadUrl;

    public interface FragmentListener {
        void onPageLoaded(WebView webView, String url, String title, boolean canGoBack);

        void onUrlChanged(String url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // homeUrl is static, so this assignment sets the base for fetchShareJson, acquirePhone and
        // loginByPhone; those read it only after a view has been created.
        homeUrl = getString(R.string.home_url);
        String appId = getString(R.string.wx_app_id);
        // true makes the WeChat SDK check the app signature; registerApp has to run before
        // ShareActivity's sendReq can reach WeChat.
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
        // One-login is set up again on each view creation, with the captcha_id resource and a
        // callback holding this fragment.
        QPOneLogin.getInstance().init(context, getString(R.string.captcha_id), new OneLoginCallback(this));

        shareLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
        shareButton = (Button) view.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchShareJson();
            }
        });

        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the local_obj bridge to be callable; DOM storage serves pages
        // that use localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Every public @JavascriptInterface method of LocalObj becomes callable from any page
        // loaded here; those calls arrive on a WebView background thread, not the main thread.
        webView.addJavascriptInterface(new LocalObj(), "local_obj");
        webView.setWebViewClient(new ShareWebViewClient(this));
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        webView.setOnKeyListener(new BackKeyListener(this));
        webView.setOnLongClickListener(new WebLongClickListener(this));
        webView.setDownloadListener(new Base64ImageDownloadListener(this));

        requestHeaders.putAll(installParams);
        // Headers given to loadUrl go only with this request; pages opened later from links do not
        // carry them.
        webView.loadUrl(homeUrl, requestHeaders);
        return view;
    }

    /** Fetches the share JSON for currentUrl; ShareJsonCallback takes the answer. */
    public void fetchShareJson() {
        // Kept in a field so that the later share steps can cancel it.
        progressDialog = ProgressDialog.show(context, null, "正在获取分享信息...");
        // Uri.encode escapes currentUrl so its own ? and & stay inside the url parameter; homeUrl
        // must end with / for share/json to join as a path.
        Request request = new Request.Builder().url(homeUrl + "share/json?url=" + Uri.encode(currentUrl)).build();
        httpClient.newCall(request).enqueue(new ShareJsonCallback(this));
    }

    /** Shares to the platforms named, e.g. "WX|QQ", with thumb as the picture: ShareActivity offers the choice. */
    public static void startShare(MainActivityFragment fragment, Bitmap thumb, String platforms) {
        // The fragment and bitmap pass through static fields because neither can be put in the
        // Intent; they stay set afterwards, so ShareActivity always sees the most recent call.
        ShareActivity.fragment = fragment;
        ShareActivity.thumb = thumb;
        fragment.startActivity(new Intent(fragment.context, ShareActivity.class).putExtra("platforms", platforms));
    }

    /** Posts the one-login cid to the site, which answers the phone's login token (ApiResponseCallback). */
    public static void acquirePhone(MainActivityFragment fragment, String cid) {
        // FormBody sends cid form-urlencoded in the POST body.
        Request request = new Request.Builder().url(homeUrl + "api/login/phone")
                .post(new FormBody.Builder().add("cid", cid).build()).build();
        httpClient.newCall(request).enqueue(new ApiResponseCallback(fragment));
    }

    /** Posts the login token to the site, which answers the session token (TokenVerifyCallback). */
    public static void loginByPhone(MainActivityFragment fragment, String token) {
        Request request = new Request.Builder().url(homeUrl + "api/login/token")
                .post(new FormBody.Builder().add("token", token).build()).build();
        httpClient.newCall(request).enqueue(new TokenVerifyCallback(fragment));
    }

    /** Asks to save the image at downloadUrl; confirming runs SaveImageTask. */
    public void showSaveImageDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.save_image_title)
                .setMessage(R.string.save_image_message)
                .setPositiveButton(R.string.dialog_ok, new StartDownloadClickListener(this))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /** Offers the update at apkUrl; updateType 1 closes the activity whatever the answer. */
    public void showUpdateDialog() {
        // Not cancelable, so back or a tap outside cannot close it; the user must pick a button,
        // and each button has its own listener.
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.update_ok, new DownloadNoticeListener(this))
                .setNegativeButton(R.string.dialog_cancel, new CancelDialogListener(this))
                .setCancelable(false)
                .show();
    }

    /** Downloads the update through the system DownloadManager into the Download folder. */
    public void downloadUpdate(String apkUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        // The notification shows while downloading and stays after completion, so the user can tap
        // the finished file.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is named after the url's last path segment; for example, a url ending in
        // app.apk saves app.apk in the public Download folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(apkUrl).getLastPathSegment());
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the system service does the download, not this fragment.
        downloadManager.enqueue(request);
    }

    /** Opens url in the app named in AppPackages, or offers the browser when that app is missing. */
    public void openInApp(String name, String url) {
        // name must match a key of AppPackages.appPackages exactly; an unknown name is handled
        // like an app that is not installed.
        String packageName = AppPackages.appPackages.get(name);
        if (packageName != null && CoreUtils.isPackageInstalled(context, packageName)) {
            // Names listed in browserActivities open through CoreUtils with that activity; the
            // others get a plain VIEW intent limited to the package.
            if (AppPackages.browserActivities.containsKey(name)) {
                CoreUtils.openUrlInBrowser(context, packageName, AppPackages.browserActivities.get(name), url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage(packageName);
                startActivity(intent);
            }
        } else {
            CoreUtils.showConfirmDialog(getActivity(), getString(R.string.app_missing_title), getString(R.string.app_missing_message), url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000 is the file picker FileChooserChromeClient opened; a cancel answers null.
        if (requestCode == 10000 && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                // ClipData holds a multi-select result and getData a single file; for example,
                // three picked images give a three-element array.
                if (data.getClipData() != null) {
                    results = new Uri[data.getClipData().getItemCount()];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = data.getClipData().getItemAt(i).getUri();
                    }
                } else if (data.getData() != null) {
                    results = new Uri[]{data.getData()};
                }
            }
            filePathCallback.onReceiveValue(results);
            // Cleared so that a later result with the same code cannot answer a callback that was
            // already used.
            filePathCallback = null;
        }
    }

    /** The page's `local_obj` bridge. */
    public class LocalObj {

        /** The share page's content HTML, sent by ShareWebViewClient.onPageFinished. */
        @JavascriptInterface
        public void showSource(String html) {
            // Html.fromHtml drops the tags and decodes entities, so "<p>Hi &amp; bye</p>" becomes
            // the plain text "Hi & bye".
            shareContent = Html.fromHtml(html).toString().trim();
        }

        @JavascriptInterface
        public void oneLogin() {
            // Called on the bridge thread; QPOneLogin gets a new OneLoginThemeConfig and reports
            // to a callback holding this fragment.
            QPOneLogin.getInstance().requestToken(new OneLoginThemeConfig(), new OneLoginAuthCallback(MainActivityFragment.this));
        }

        @JavascriptInterface
        public void smsLogin() {
            QPOneLogin.getInstance().requestSmsToken(new OneLoginAuthCallback(MainActivityFragment.this));
        }

        @JavascriptInterface
        public void update(final String url, final int type) {
            // Posted to the WebView's UI thread, because bridge calls arrive on a background
            // thread and dialogs must be shown from the main thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    apkUrl = url;
                    updateType = type;
                    showUpdateDialog();
                }
            });
        }

        @JavascriptInterface
        public void openApp(final String name, final String url) {
            // The same hop to the main thread, since openInApp starts activities or shows a
            // dialog.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    openInApp(name, url);
                }
            });
        }
    }

    /** Fetches downloadUrl and writes it under the external Download folder. */
    public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs on AsyncTask's worker thread; a null result from downloadBytes is reported
                // as a failed save.
                byte[] data = UrlFetchThread.downloadBytes(downloadUrl);
                if (data == null) {
                    return false;
                }
                // Saves into the Download folder of the external storage root; mkdirs returns
                // false when the folder already exists, and the write goes ahead either way.
                File dir = new File(Environment.getExternalStorageDirectory(), "Download");
                dir.mkdirs();
                // Named by the current milliseconds, so saves made a millisecond or more apart get
                // distinct files; the .png suffix is fixed whatever the bytes are.
                FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".png"));
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // onPostExecute runs on the main thread, where a Toast can be shown.
            Toast.makeText(context, saved ? R.string.save_image_done : R.string.save_image_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Fetches the share image, then shares with it as the thumb. */
    public class ShareImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                // urls[0] is the single url given to execute; a failed fetch or bytes that cannot
                // be decoded give a null thumb, and sharing still goes ahead without a picture.
                byte[] data = UrlFetchThread.downloadBytes(urls[0]);
                return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap thumb) {
            // An "api" in the share JSON: its answer is what gets shared (ShareInfoCallback).
            if (analyzeUrl != null && !analyzeUrl.isEmpty()) {
                // Returns without cancelling progressDialog, so the ShareInfoCallback path
                // continues from the analyze answer.
                httpClient.newCall(new Request.Builder().url(analyzeUrl).build()).enqueue(new ShareInfoCallback(MainActivityFragment.this));
                return;
            }
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // Offers both WeChat and QQ; ShareActivity splits this string on | to build its
            // choices.
            startShare(MainActivityFragment.this, thumb, "WX|QQ");
        }
    }
}
