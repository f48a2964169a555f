/*
 * Runs MainActivityFragment's WebView handlers inside a Robolectric MainActivity. It covers the
 * long-press listener that offers to save images, the download listener that saves data URLs, and
 * the WebViewClient that reloads registration pages on the home host with the fragment's request
 * headers. Results are read from the latest toast and from the Download folder in external
 * storage.
 */
package app.share.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.share.share.MainActivity;
import com.share.share.MainActivityFragment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebHandlersTest {

    /**
     * Served as the image and compared byte for byte with each saved file.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};

    static MainActivityFragment start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (MainActivityFragment) main.fragment;
    }

    static File[] saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
        // listFiles gives null when Download does not exist, so this returns an empty array and
        // the count is 0.
        return files == null ? new File[0] : files;
    }

    static void waitForToast(String text) throws InterruptedException {
        // The save's toast can arrive later, so this idles the main looper every 20 ms for up to
        // 10 s; if the wait runs out, the assert reports whichever toast came last.
        for (long end = System.currentTimeMillis() + 10000; !text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static void longPress(MainActivityFragment f, int type, String url) {
        // The long-click listener reads the hit test result, so its type and url decide what the
        // press acts on.
        shadowOf(f.webView).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        shadowOf(f.webView).getOnLongClickListener().onLongClick(f.webView);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressOnImageSavesItUnderDownloadOrToastsTheFailure() throws Exception {
        SiteStandIn.start();
        SiteStandIn.IMAGES.put("/images/a.png", PNG);
        MainActivityFragment f = start();

        longPress(f, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://app.share.example/detail/1");
        // A plain link gives no save dialog.
        assertNull(ShadowDialog.getLatestDialog());

        longPress(f, WebView.HitTestResult.IMAGE_TYPE, "https://app.share.example/images/a.png");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog shows "图片开始下载" first and "保存图片完成" once the file is written.
        waitForToast("保存图片完成");
        assertTrue(ShadowToast.showedToast("图片开始下载"));
        assertEquals(1, saved().length);
        assertArrayEquals(PNG, Files.readAllBytes(saved()[0].toPath()));

        // An image link is handled like an image; a path the site does not serve ends in the
        // failure toast, and no file is added.
        longPress(f, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "https://app.share.example/images/gone.png");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("保存图片失败");
        assertEquals(1, saved().length);
    }

    @Test
    public void dataUrlIsSavedAsPngOrAsksForStoragePermission() throws Exception {
        MainActivityFragment f = start();
        DownloadListener listener = shadowOf(f.webView).getDownloadListener();
        String url = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);

        // Without the storage permission, the listener only asks for it: nothing is saved and no
        // toast shows.
        listener.onDownloadStart(url, "", "", "image/png", 0);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(f.getActivity()).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowToast.getLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Download is created here, before the first data URL save.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        listener.onDownloadStart(url, "", "", "image/png", 0);
        // Asserted with no waiting, because the data URL save shows its toast before
        // onDownloadStart returns.
        assertEquals("保存图片完成", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(PNG, Files.readAllBytes(saved()[0].toPath()));

        // A data URL with no comma and no payload ends in the failure toast, and the count stays
        // at one file.
        listener.onDownloadStart("data:image/png;base64", "", "", "image/png", 0);
        assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().length);
    }

    static WebResourceRequest request(String url) {
        // Every method of the proxy returns Uri.parse(url), so getUrl gives the url under test.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void registrationPagesOnTheHomeHostReloadWithTheHeaders() {
        MainActivityFragment f = start();
        // Set before the click, so the reload has to carry it.
        f.requestHeaders.put("token", "t-1");
        WebViewClient client = shadowOf(f.webView).getWebViewClient();
        ShadowWebView web = shadowOf(f.webView);

        // The upper-case host still matches the home host, and both overloads of
        // shouldOverrideUrlLoading accept it.
        String reg = "https://APP.share.example/register/reg?invite=9";
        assertTrue(client.shouldOverrideUrlLoading(f.webView, reg));
        assertTrue(client.shouldOverrideUrlLoading(f.webView, request(reg)));
        assertEquals(reg, web.getLastLoadedUrl());
        assertEquals("t-1", web.getLastAdditionalHttpHeaders().get("token"));

        // A register path on another host, or another path on the home host, is not overridden and
        // loads nothing new, so the last loaded URL is still reg.
        assertFalse(client.shouldOverrideUrlLoading(f.webView, request("https://other.example/register/reg")));
        assertFalse(client.shouldOverrideUrlLoading(f.webView, request("https://app.share.example/detail/2")));
        assertEquals(reg, web.getLastLoadedUrl());
    }
}
