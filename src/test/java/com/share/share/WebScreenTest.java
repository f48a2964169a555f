/*
 * Tests the web screen that MainActivity hosts. The splash stores a UUID, collects the install
 * params and starts MainActivity. MainActivity loads the home URL with those params as headers and
 * wires the JavaScript bridge, clients and download listener. The tests then drive the back key
 * handling, the file chooser callback, the update prompt and opening other apps through the
 * local_obj bridge. The helpers idle the main looper after each step, because dialogs, results and
 * timers are posted to it.
 */
package com.share.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;

import app.share.web.Base64ImageDownloadListener;
import app.share.web.FileChooserChromeClient;
import app.share.web.Prefs;
import app.share.web.ShareWebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    /**
     * setup() runs the whole lifecycle up to resume, so the fragment and its WebView are ready.
     */
    static MainActivityFragment start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (MainActivityFragment) main.fragment;
    }

    /**
     * Polls every 20 ms for up to 10 s while idling the main looper, then asserts the condition.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static AlertDialog dialog() {
        // Idling first lets a dialog posted to the main thread appear before it is fetched.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        // Idling after the click runs whatever the button's listener posted.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appStartLoadsHomeWithInstallParamsAndKeepsTitle() throws Exception {
        // The splash reads these two properties. They are cleared once the wait ends, so they
        // don't reach later tests.
        System.setProperty("install.channel", "ch-7");
        System.setProperty("install.data", "inviter=42");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 36 is the length of a hyphenated UUID string.
        assertEquals(36, Prefs.getString(splash, "UUID", "").length());
        ShadowActivity shadowSplash = shadowOf(splash);
        // The params are put after the next activity can already be pending, so both conditions
        // are awaited.
        waitFor(() -> shadowSplash.peekNextStartedActivity() != null && MainActivityFragment.installParams.size() == 2);
        System.clearProperty("install.channel");
        System.clearProperty("install.data");
        Intent next = shadowSplash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        MainActivityFragment f = (MainActivityFragment) main.fragment;
        ShadowWebView web = shadowOf(f.webView);
        // The home URL is loaded with installParams as its extra headers, so the splash's values
        // reach the page.
        assertEquals("https://app.share.example/", web.getLastLoadedUrl());
        assertEquals(MainActivityFragment.installParams, web.getLastAdditionalHttpHeaders());
        assertEquals("ch-7", web.getLastAdditionalHttpHeaders().get("open-channel"));
        assertEquals("inviter=42", web.getLastAdditionalHttpHeaders().get("open-data"));
        assertTrue(f.webView.getSettings().getJavaScriptEnabled());
        assertTrue(web.getJavascriptInterface("local_obj") instanceof MainActivityFragment.LocalObj);
        assertTrue(web.getWebViewClient() instanceof ShareWebViewClient);
        assertTrue(web.getDownloadListener() instanceof Base64ImageDownloadListener);
        assertSame(main, f.listener);

        // The title the page reports is kept as the share title.
        web.getWebChromeClient().onReceivedTitle(f.webView, "Invite friends");
        assertEquals("Invite friends", f.shareTitle);
    }

    @Test
    public void backGoesBackInHistoryElseNeedsSecondPressWithinTwoSeconds() throws Exception {
        // backPressed is static, so it is reset before and after, to keep other tests from seeing
        // it.
        MainActivity.backPressed = false;
        MainActivityFragment f = start();
        MainActivity main = (MainActivity) f.getActivity();
        ShadowWebView web = shadowOf(f.webView);
        web.pushEntryToHistory("https://app.share.example/");
        web.pushEntryToHistory("https://app.share.example/detail/1");
        // the WebView's key listener first, as the view system does, then the activity
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(f.webView, "getListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        Runnable press = () -> assertTrue(keys.onKey(f.webView, KeyEvent.KEYCODE_BACK, back) || main.onKeyDown(KeyEvent.KEYCODE_BACK, back));

        // With two history entries, the first press goes back in the WebView and shows no toast.
        press.run();
        assertEquals(1, web.getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        // With no history left, the press only toasts and sets the flag, and the activity stays
        // open.
        press.run();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After the flag clears on its own, a press counts as a first press again, and only a
        // press made at once after it finishes the activity.
        waitFor(() -> !MainActivity.backPressed);
        press.run();
        assertFalse(main.isFinishing());
        press.run();
        assertTrue(main.isFinishing());
        MainActivity.backPressed = false;
    }

    /**
     * Chooser params in open mode, with the accept types given to the constructor and no capture.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        final String[] types;

        Params(String... types) {
            this.types = types;
        }

        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return types; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
    }

    @Test
    public void filePickerAnswersPickedUrisOrNullWhenCancelled() {
        MainActivityFragment f = start();
        ShadowActivity activity = shadowOf(f.getActivity());
        FileChooserChromeClient chrome = (FileChooserChromeClient) shadowOf(f.webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();

        // Returning true means the callback is kept. The chooser wraps an openable GET_CONTENT
        // intent typed with the first accept type.
        assertTrue(chrome.onShowFileChooser(f.webView, answers::add, new Params("image/*")));
        Intent chooser = activity.getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());
        assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));
        Uri picked = Uri.parse("content://media/external/images/1");
        // An OK result answers with a one-element array of the picked URI and clears
        // filePathCallback, so a later chooser can start.
        activity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertNull(f.filePathCallback);

        chrome.onShowFileChooser(f.webView, answers::add, new Params());
        chooser = activity.getNextStartedActivityForResult().intent;
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        activity.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void updatePromptDownloadsOrCancelsAndType1ClosesTheScreen() {
        MainActivityFragment f = start();
        MainActivityFragment.LocalObj bridge = (MainActivityFragment.LocalObj) shadowOf(f.webView).getJavascriptInterface("local_obj");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) f.context.getSystemService(Context.DOWNLOAD_SERVICE));
        String apk = "https://app.share.example/app/share-2.apk";

        // With type 0, the negative button downloads nothing and the screen stays open. The
        // positive button queues one DownloadManager request for the APK URL. With type 1, the
        // negative button closes the screen.
        bridge.update(apk, 0);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, downloads.getRequestCount());
        assertFalse(f.getActivity().isFinishing());

        bridge.update(apk, 0);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, downloads.getRequestCount());
        assertEquals(Uri.parse(apk), shadowOf(downloads.getRequest(0)).getUri());
        assertFalse(f.getActivity().isFinishing());

        bridge.update(apk, 1);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(f.getActivity().isFinishing());
    }

    @Test
    public void openAppUsesTheInstalledAppOrOffersTheBrowser() {
        MainActivityFragment f = start();
        ShadowActivity activity = shadowOf(f.getActivity());
        MainActivityFragment.LocalObj bridge = (MainActivityFragment.LocalObj) shadowOf(f.webView).getJavascriptInterface("local_obj");
        // Only the browser and Weibo packages are installed here, so "qq" takes the not-installed
        // path.
        for (String pkg : new String[]{"com.tencent.mtt", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(f.context.getPackageManager()).installPackage(info);
        }
        String url = "https://app.share.example/detail/7";

        // qqbrowser opens an explicit component in com.tencent.mtt with the URL as data. weibo
        // opens an ACTION_VIEW intent bound to com.sina.weibo.
        bridge.openApp("qqbrowser", url);
        ShadowLooper.idleMainLooper();
        Intent browser = activity.getNextStartedActivity();
        assertEquals("com.tencent.mtt/com.tencent.mtt.MainActivity", browser.getComponent().flattenToString());
        assertEquals(Uri.parse(url), browser.getData());

        bridge.openApp("weibo", url);
        ShadowLooper.idleMainLooper();
        Intent weibo = activity.getNextStartedActivity();
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals(Intent.ACTION_VIEW, weibo.getAction());

        // A missing app starts nothing and shows a dialog instead. Its positive button opens the
        // URL with no package set, and its negative button dismisses it and starts nothing.
        bridge.openApp("qq", url);
        AlertDialog missing = dialog();
        assertNull(activity.getNextStartedActivity());
        click(missing, DialogInterface.BUTTON_POSITIVE);
        Intent view = activity.getNextStartedActivity();
        assertEquals(Uri.parse(url), view.getData());
        assertNull(view.getPackage());

        bridge.openApp("qq", url);
        missing = dialog();
        click(missing, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(missing.isShowing());
        assertNull(activity.getNextStartedActivity());
    }
}
