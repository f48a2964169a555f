package com.share.share;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of the app under Robolectric (README: the start command): MyApplication, SplashActivity,
 * then MainActivity with its WebView screen; prints what is on screen and what the WebView loaded.
 * Not matched by the test patterns, so only -Dtest=AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("On screen: " + splash.get().getClass().getName());
        Intent next = null;
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = ((MainActivityFragment) main.fragment).webView;
        System.out.println("On screen: " + main.getClass().getName() + " (splash finished: " + splash.get().isFinishing() + ")");
        System.out.println("WebView loaded: " + Shadows.shadowOf(webView).getLastLoadedUrl());
        System.out.println("With headers: " + Shadows.shadowOf(webView).getLastAdditionalHttpHeaders());
    }
}
