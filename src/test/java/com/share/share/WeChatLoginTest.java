/*
 * Tests WeChat sign-in. Starting the login page makes the fragment send a SendAuth request.
 * WXEntryActivity trades the returned code for tokens at the OAuth endpoint WeChatOAuthStandIn
 * starts, and on success starts MainActivity with the openId and tokens. MainActivity then reloads
 * the page with a "wechat" header. Cancelled, refused and failed answers only finish the entry
 * activity. answer() joins every UrlFetchThread and then idles the main looper, because the fetch
 * result comes back as a message to the entry's handler.
 */
package com.share.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.webkit.WebViewClient;

import app.share.web.UrlFetchThread;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zhuan.zhuan.yehou.R;
import com.zhuan.zhuan.yehou.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.WeChatOAuthStandIn;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    String appId;

    @Before
    public void setUp() throws Exception {
        // The endpoint is started with the app's own resource credentials, so the exchange the
        // entry makes with them is accepted.
        appId = RuntimeEnvironment.getApplication().getString(R.string.wx_app_id);
        WeChatOAuthStandIn.start(appId, RuntimeEnvironment.getApplication().getString(R.string.wx_app_secret));
    }

    /** WeChat answers the entry activity with the code; waits for its exchange at the OAuth endpoint. */
    static WXEntryActivity answer(String code, int errCode) throws InterruptedException {
        // create() is enough to build the entry; onResp is called directly in place of a real
        // WeChat answer.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        entry.onResp(resp);
        // Joins each live UrlFetchThread for up to 10 s, so the exchange has ended before the
        // looper runs its reply.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof UrlFetchThread) t.join(10000);
        }
        ShadowLooper.idleMainLooper();
        return entry;
    }

    @Test
    public void loginPageSignsInOnceAndReloadsWithTheHeader() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityFragment f = (MainActivityFragment) controller.get().fragment;
        List<Object> sent = new ArrayList<>();
        f.wxApi = ShareTest.wechat(sent);
        WebViewClient client = shadowOf(f.webView).getWebViewClient();
        client.onPageStarted(f.webView, "https://app.share.example/login/wx", null);
        // The first request asks for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        // issueCode binds the code to openid open-9, and the token returned must map back to that
        // openid.
        WXEntryActivity entry = answer(WeChatOAuthStandIn.issueCode(appId, "open-9"), BaseResp.ErrCode.ERR_OK);
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("open-9", back.getStringExtra("openId"));
        assertEquals("snsapi_userinfo", back.getStringExtra("scope"));
        String token = back.getStringExtra("accessToken");
        assertEquals("open-9", WeChatOAuthStandIn.TOKENS.get(token));
        assertTrue(entry.isFinishing());

        // Delivering the intent makes the fragment reload with a header of the form
        // openId=…&accessToken=…&refreshToken=….
        controller.newIntent(back);
        assertEquals("openId=open-9&accessToken=" + token + "&refreshToken=" + back.getStringExtra("refreshToken"),
                shadowOf(f.webView).getLastAdditionalHttpHeaders().get("wechat"));
        // Once signed in, starting another page sends no second auth request, so sent still holds
        // one.
        client.onPageStarted(f.webView, "https://app.share.example/withdraw/yijian", null);
        assertEquals(1, sent.size());
    }

    @Test
    public void deniedOrRefusedLoginsCloseTheEntryAndOpenNothing() throws Exception {
        // The user cancels in WeChat: there is no code and nothing is asked.
        int asked = WeChatOAuthStandIn.ASKED.size();
        // A cancel has no code, so the endpoint's ASKED list doesn't grow.
        WXEntryActivity entry = answer(null, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertTrue(entry.isFinishing());
        assertEquals(asked, WeChatOAuthStandIn.ASKED.size());
        // A code WeChat doesn't know: its error JSON, without openid.
        entry = answer("stale", BaseResp.ErrCode.ERR_OK);
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(entry.isFinishing());
        // An empty code: the endpoint answers 400.
        entry = answer("", BaseResp.ErrCode.ERR_OK);
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(entry.isFinishing());
        // Only "stale" and "" reached the endpoint, in that order.
        assertEquals(List.of("stale", ""), WeChatOAuthStandIn.ASKED.subList(asked, WeChatOAuthStandIn.ASKED.size()));
        // A fetch that fails outright (a plain http URL) ends the same way.
        entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // Runs the fetch on the test thread with what 1. The plain http URL makes it fail, and the
        // entry still finishes.
        new UrlFetchThread(entry.handler, "http://api.weixin.qq.com/sns/oauth2/access_token", 1).run();
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        // The reply comes after the entry screen is gone.
        Message reply = Message.obtain(null, 1);
        reply.getData().putString("result", "{\"openid\":\"o\",\"access_token\":\"a\",\"refresh_token\":\"r\",\"scope\":\"s\"}");
        // A handler with no activity gets a success reply, and the test passes only if
        // handleMessage returns without throwing.
        new BaseWXEntryActivity.AuthHandler(null).handleMessage(reply);
    }
}
