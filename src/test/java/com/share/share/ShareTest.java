/*
 * Tests the share flow of MainActivityFragment against the pages served by ShareSiteStandIn. The
 * WebViewClient's page callbacks show or hide the share bar, keep the first image URL and take the
 * page text through the local_obj bridge. The share button fetches the page's share JSON and then
 * either toasts an error or starts ShareActivity, whose dialog sends to WeChat or QQ. WeChat is
 * replaced by a proxy IWXAPI that adds each sendReq argument to sent, so the tests read back
 * exactly what was sent. await idles the main looper, because the fetches answer from other
 * threads.
 */
package com.share.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ShareSiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The bar shows for this URL, and SHARE_JSON entries are keyed by it.
     */
    static final String PAGE = "https://app.share.example/news/detail/7";
    MainActivity main;
    MainActivityFragment f;
    WebView web;
    WebViewClient client;
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    final List<Object> sent = new ArrayList<>();

    /** The WeChat app's side of IWXAPI: keeps what is sent to it. */
    static IWXAPI wechat(List<Object> sent) {
        // Each method declared to return boolean answers true, and every other method answers
        // null. Only sendReq's first argument is recorded.
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) sent.add(a[0]);
            return m.getReturnType() == boolean.class ? true : null;
        });
    }

    /**
     * Unlike the other waitFor helpers, this one doesn't assert. It polls for up to 10 s, idling
     * the looper and then sleeping 20 ms, and the caller checks what came of it.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void setUp() throws Exception {
        ShareSiteStandIn.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        f = (MainActivityFragment) main.fragment;
        web = f.webView;
        client = shadowOf(web).getWebViewClient();
        // The WeChat API is replaced after setup, so any send from here on lands in sent.
        f.wxApi = wechat(sent);
    }

    static WebResourceRequest request(String url) {
        // Every method of this proxy returns the parsed Uri, which is what getUrl needs.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }

    /**
     * Builds furl, title, desc, img, qurl and shareShape 0. The api key is added only when api
     * isn't null, so json(img, null) has no api field.
     */
    static String json(String img, String api) {
        return "{\"furl\":\"https://app.share.example/f/7\",\"title\":\"Title 7\",\"desc\":\"Desc 7\",\"img\":\"" + img
                + "\",\"qurl\":\"https://app.share.example/c/7\",\"shareShape\":0" + (api == null ? "" : ",\"api\":\"" + api + "\"") + "}";
    }

    /** Opens the share page and taps the share button; gives what the fragment started. */
    Intent tapShare(String page) throws InterruptedException {
        // Starting the page first makes it the fragment's currentUrl, and the click then fetches
        // that page's JSON.
        client.onPageStarted(web, page, null);
        f.shareButton.performClick();
        Intent[] started = new Intent[1];
        // Stops at the first started activity or toast. When only a toast came, started[0] stays
        // null, and the failure cases rely on that.
        await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
        return started[0];
    }

    ShareActivity choice(Intent intent) {
        // create() alone already gives the dialog that the tests click.
        return Robolectric.buildActivity(ShareActivity.class, intent).create().get();
    }

    @Test
    public void shareBarFollowsThePageAndTakesItsSource() {
        // Starting a share page shows the bar with the share label, sets sharePage and records the
        // URL.
        client.onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, f.shareLayout.getVisibility());
        assertEquals("点击分享", f.shareButton.getText().toString());
        assertTrue(f.sharePage);
        assertEquals(PAGE, f.currentUrl);
        // The script request isn't taken as the image. The case of the extension and a query
        // string don't stop a match. The first image wins, so the later b.jpg leaves a.PNG?id=0 in
        // place.
        client.shouldInterceptRequest(web, request("https://app.share.example/app.js"));
        client.shouldInterceptRequest(web, request("https://app.share.example/a.PNG?id=0"));
        client.shouldInterceptRequest(web, request("https://app.share.example/b.jpg"));
        assertEquals("https://app.share.example/a.PNG?id=0", f.shareImgUrl);

        // On finish, the page gets a javascript: URL that calls local_obj.showSource. Calling the
        // bridge directly shows that the tags are stripped, so the HTML becomes "Read this".
        client.onPageFinished(web, PAGE);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource("));
        ((MainActivityFragment.LocalObj) shadowOf(web).getJavascriptInterface("local_obj")).showSource("<head><p>Read <b>this</b></p></head>");
        assertEquals("Read this", f.shareContent);

        // An Invite page changes the button label. A page that isn't a share page hides the bar
        // and clears sharePage.
        client.onPageStarted(web, "https://app.share.example/Invite/index", null);
        assertEquals("马上邀请", f.shareButton.getText().toString());
        client.onPageStarted(web, "https://app.share.example/list", null);
        assertEquals(View.GONE, f.shareLayout.getVisibility());
        assertFalse(f.sharePage);
    }

    @Test
    public void shareButtonSharesThroughTheChoice() throws Exception {
        // A real 200x120 PNG is served at the img path, so a thumbnail can be built and thumbData
        // comes out non-null.
        BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ShareSiteStandIn.FILES.put("/share/img/7.png", png.toByteArray());
        ShareSiteStandIn.SHARE_JSON.put(PAGE, json("https://app.share.example/share/img/7.png", null));
        Intent intent = tapShare(PAGE);
        // Both platforms are offered and the progress dialog is closed. The JSON's desc has
        // replaced the page text as shareContent.
        assertEquals("WX|QQ", intent.getStringExtra("platforms"));
        assertFalse(f.progressDialog.isShowing());
        assertEquals("Desc 7", f.shareContent);

        ShareActivity activity = choice(intent);
        // Item 1 sends a webpage to the WeChat timeline, with qurl as the link and the JSON title,
        // and then finishes the choice screen.
        shadowOf(activity.dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://app.share.example/c/7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Title 7", req.message.title);
        assertNotNull(req.message.thumbData);
        assertTrue(activity.isFinishing());

        // With no QQ package installed, item 2 only toasts. Once com.tencent.mobileqq is
        // installed, it starts an intent for that package with the text "title furl".
        shadowOf(choice(intent).dialog).clickOnItem(2);
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        activity = choice(intent);
        shadowOf(activity.dialog).clickOnItem(2);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", send.getPackage());
        assertEquals("Title 7 https://app.share.example/f/7", send.getStringExtra(Intent.EXTRA_TEXT));

        activity = choice(intent);
        // The negative button dismisses the dialog and finishes the activity.
        activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareFailuresToastAndTheApiAnswerIsShared() throws Exception {
        // The ?unknown URL has no JSON entry, so there is no intent, only the fetch-failure toast,
        // and the progress dialog closes.
        assertNull(tapShare(PAGE + "?unknown"));
        assertEquals("获取信息失败", ShadowToast.getTextOfLatestToast());
        assertFalse(f.progressDialog.isShowing());

        // Clearing toasts is needed, or the next tapShare would return at once on the old toast.
        ShadowToast.reset();
        // This JSON lacks desc, img and qurl, which gives the second error toast instead of a
        // share.
        ShareSiteStandIn.SHARE_JSON.put(PAGE, "{\"furl\":\"https://app.share.example/f/7\",\"title\":\"T\"}");
        assertNull(tapShare(PAGE));
        assertEquals("获取信息出错", ShadowToast.getTextOfLatestToast());
        assertFalse(f.progressDialog.isShowing());

        ShadowToast.reset();
        // The image URL has no file, and api names a plain-text body. Item 0 then sends that body
        // to a WeChat chat as a text object with no thumbnail.
        ShareSiteStandIn.SHARE_JSON.put(PAGE, json("https://app.share.example/share/img/none.png", "https://app.share.example/share/api/7"));
        ShareSiteStandIn.FILES.put("/share/api/7", "Shared words".getBytes(StandardCharsets.UTF_8));
        ShareActivity activity = choice(tapShare(PAGE));
        assertFalse(f.progressDialog.isShowing());
        shadowOf(activity.dialog).clickOnItem(0);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Shared words", ((WXTextObject) req.message.mediaObject).text);
        assertNull(req.message.thumbData);
    }
}
