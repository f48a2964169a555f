/*
 * Robolectric tests drive phone sign-in from app start to the reloaded home page: SMS code login,
 * one-click carrier login, and the app-id fetch behind them. setUp starts PhoneLoginSiteStandIn
 * and OneLoginApiStandIn, clears the QPOneLogin singleton and CoreUtils headers, and gives the
 * shadow telephony a ready SIM with data. startApp opens MainActivity and waits until the app id
 * is stored and the pre-fetch holds a cid and token. Each test then calls through the page bridge
 * (LocalObj) or QPOneLogin, and drives the screens that open. The recorder writes every answer
 * into results, which the assertions read by index.
 */
package com.welronia.yp.onelogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import app.util2.CoreUtils;
import auth.onelogin.OneLoginManager;
import auth.onelogin.PreferenceStore;

import com.share.share.MainActivity;
import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.activity.OneLoginActivity;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.share.share.MainActivityFragment;
import com.welronia.yp.onelogin.callback.AbsQPResultCallback;
import com.welronia.yp.onelogin.callback.QPResultCallback;
import com.zhuan.zhuan.yehou.R;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.OneLoginApiStandIn;
import standin.OneLoginServiceStandIn;
import standin.PhoneLoginSiteStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /**
     * The number typed on the SMS screen; its code is read from OneLoginServiceStandIn.INBOX, and
     * the verified sessions must map back to it.
     */
    static final String PHONE = "13800138000";
    /**
     * A CopyOnWriteArrayList, so callbacks can add entries while waitFor and the assertions read
     * the size.
     */
    final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Entries are "ok <data>", "fail <msg>" or "page", so substring(3) of an ok entry and
     * substring(5) of a fail entry leave the JSON body.
     */
    final AbsQPResultCallback recorder = new AbsQPResultCallback() {
        public void onSuccess(String data) {
            results.add("ok " + data);
        }

        public void onFail(String msg) {
            results.add("fail " + msg);
        }

        public void onAuthActivityCreate(Activity activity) {
            results.add("page");
        }

        public void onAuthWebActivityCreate(Activity activity) {
        }

        public void onLoginButtonClick() {
        }

        public void onPrivacyCheckBoxClick(boolean isChecked) {
        }

        public void onPrivacyClick(String privacyName, String privacyUrl) {
        }
    };
    Application app;

    /**
     * Polls every 20 ms for up to 5 seconds and idles the main looper on each round, so answers
     * posted to the main thread get delivered. The final assertTrue fails the test on timeout; a
     * condition that turns true after 300 ms ends the loop in about 15 rounds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        PhoneLoginSiteStandIn.start();
        OneLoginApiStandIn.start();
        // a new process: no instance, no headers yet
        QPOneLogin.instance = null;
        CoreUtils.extraHeaders = null;
        app = RuntimeEnvironment.getApplication();
        // a China Mobile SIM with mobile data, for the one-click login
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setDataEnabled(true);
        shadowOf(telephony).setSimOperator("46000");
        // The carrier SDK classes answer with an error when the line number has fewer than 11
        // characters, so the number must be complete for a token to be issued.
        shadowOf(telephony).setLine1Number("13812345678");
    }

    SharedPreferences prefs() {
        // Reads the same preferences that the code under test writes, so tests can inspect and
        // backdate the stored app id.
        return PreferenceStore.getInstance(app).preferences;
    }

    MainActivityFragment startApp() throws Exception {
        // setup() takes the activity through create, start and resume, which triggers the init;
        // the fragment is taken from the activity's field.
        MainActivityFragment fragment = (MainActivityFragment) Robolectric.buildActivity(MainActivity.class).setup().get().fragment;
        String captchaId = app.getString(R.string.captcha_id);
        // First wait: the app id stored under KEY_JY_APP_ID must equal the one the service hands
        // out for this captcha id.
        waitFor(() -> prefs().getString("KEY_JY_APP_ID", "").equals(OneLoginServiceStandIn.APP_IDS.get(captchaId)));
        // then OneLoginCallback pre-fetches: the manager's start answers a cid
        waitFor(() -> QPOneLogin.getInstance().sdk instanceof OneLoginManager && ((OneLoginManager) QPOneLogin.getInstance().sdk).cid != null
                && OneLoginHelper.with().isPreGetTokenSuccess());
        return fragment;
    }

    @Test
    public void initFetchesAppIdOnceAndRefetchesAfterFiveMinutes() throws Exception {
        startApp();
        QPOneLogin login = QPOneLogin.getInstance();
        // The fetch time must be recent, within 10 seconds of now; it is reused below to backdate
        // the fetch.
        long fetched = prefs().getLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", 0);
        assertTrue(System.currentTimeMillis() - fetched < 10000);
        assertEquals(login.captchaId, CoreUtils.extraHeaders.get("x-captcha-id"));
        assertEquals(32, CoreUtils.extraHeaders.get("x-client-id").length());

        // a fresh id: success at once, without a fetch
        login.init(app, login.captchaId, recorder);
        // The callback runs synchronously, so the result is already there without waitFor.
        assertEquals(1, results.size());
        assertEquals(200, new JSONObject(results.get(0).substring(3)).getInt("status"));

        // an id older than 5 minutes is fetched again
        prefs().edit().putLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", fetched - 6 * 60 * 1000).commit();
        login.init(app, login.captchaId, recorder);
        // Still one result, because the fetch answers asynchronously; initInProgress stays true
        // until it does.
        assertEquals(1, results.size());
        assertTrue(login.initInProgress);
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("ok "));
        assertFalse(login.initInProgress);
        // The stored time is rewritten by the new fetch, so it is not older than the first one.
        assertTrue(prefs().getLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", 0) >= fetched);

        // a restart with the id grown old: a token call during the fetch is told at once, and the
        // fetch still reports to init's caller
        prefs().edit().putLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", fetched - 6 * 60 * 1000).commit();
        String captchaId = login.captchaId;
        // Dropping the instance while the preferences keep the old time acts as a restart with a
        // stale id.
        QPOneLogin.instance = null;
        login = QPOneLogin.getInstance();
        login.init(app, captchaId, recorder);
        login.preGetToken(recorder);
        // Index 2 is the preGetToken refusal (status -3), delivered at once during the fetch; the
        // fetch's own ok arrives later at index 3.
        assertEquals(-3, new JSONObject(results.get(2).substring(5)).getInt("status"));
        waitFor(() -> results.size() == 4);
        assertTrue(results.get(3).startsWith("ok "));
    }

    @Test
    public void emptyCaptchaIdIsRefusedAndFailsWithMinus2() throws Exception {
        QPOneLogin login = QPOneLogin.getInstance();
        // An empty captcha id is refused with "appId required", and no sdk is created.
        login.init(app, "", recorder);
        waitFor(() -> results.size() == 1);
        assertTrue(results.get(0), results.get(0).startsWith("fail") && results.get(0).contains("appId required"));
        assertNull(login.sdk);

        // Without a successful init, preGetToken fails synchronously with status -2.
        login.preGetToken(recorder);
        JSONObject error = new JSONObject(results.get(1).substring(5));
        assertEquals(-2, error.getInt("status"));
        assertEquals("need init first", error.getString("msg"));
    }

    /**
     * Runs the bridge call and takes the intent it started. The intent must target the SMS screen,
     * and that screen is then built from it.
     */
    ActivityYunpianSMSVerification openSmsScreen(Runnable bridgeCall) {
        bridgeCall.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityYunpianSMSVerification.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityYunpianSMSVerification.class, intent).setup().get();
    }

    /**
     * A null code means the real one from INBOX. The test waits for the screen's cid (the code was
     * sent), then for the screen to finish after confirming.
     */
    void sendCode(ActivityYunpianSMSVerification screen, String code) throws Exception {
        screen.phoneView.setText(PHONE);
        screen.sendButton.performClick();
        waitFor(() -> screen.cid != null);
        screen.codeView.setText(code == null ? OneLoginServiceStandIn.INBOX.get(PHONE) : code);
        screen.confirmButton.performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void smsLoginFromThePageReloadsHomeWithTheSessionToken() throws Exception {
        MainActivityFragment fragment = startApp();
        List<String> heard = new CopyOnWriteArrayList<>();
        // A dynamic proxy records the name of each lifecycle method called; returning null suits
        // these void methods.
        QPOneLogin.getInstance().registerSmsAuthActivityLifecycleCallback((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));

        sendCode(openSmsScreen(() -> fragment.new LocalObj().smsLogin()), null);

        assertTrue(heard.containsAll(List.of("onActivityCreated", "onActivityResumed")));
        // clearHistory marks the reload that follows a login; the token is then read from the
        // headers of the last load.
        waitFor(() -> shadowOf(fragment.webView).wasClearHistoryCalled());
        String token = shadowOf(fragment.webView).getLastAdditionalHttpHeaders().get("token");
        assertEquals(MainActivityFragment.homeUrl, shadowOf(fragment.webView).getLastLoadedUrl());
        // The session maps the token back to a verified id, and that id must belong to PHONE.
        assertEquals(PHONE, OneLoginServiceStandIn.VERIFIED.get(PhoneLoginSiteStandIn.SESSIONS.get(token)));
        // The user agent must end with " token/<token>".
        assertTrue(fragment.webView.getSettings().getUserAgentString().endsWith(" token/" + token));
    }

    @Test
    public void wrongSmsCodeFailsAndAStaleLoginTokenShowsTheSiteMessage() throws Exception {
        MainActivityFragment fragment = startApp();
        ActivityYunpianSMSVerification screen = openSmsScreen(() -> QPOneLogin.getInstance().requestSmsToken(recorder));
        // A wrong code gives status 400, no verified entry for the cid, and a toast of the raw
        // error body.
        sendCode(screen, "000000");
        JSONObject error = new JSONObject(results.get(0).substring(5));
        assertEquals(400, error.getInt("status"));
        assertFalse(OneLoginServiceStandIn.VERIFIED.containsKey(screen.cid));
        assertEquals("{\"code\":40030,\"msg\":\"wrong code\"}", ShadowToast.getTextOfLatestToast());

        // a verify answer of 200 that is not JSON (a proxy's page) is a failure too
        String verify = OneLoginServiceStandIn.HOST + "/api/smsverify/verify";
        // Routes the verify path to an HTML body with status 200. The finally block removes the
        // route from the "standin.routes" system property, so later calls get the normal answer.
        StandInServer.route(OneLoginServiceStandIn.HOST, "/api/smsverify/verify", exchange -> StandInServer.reply(exchange, 200, "<html>busy</html>"));
        try {
            sendCode(openSmsScreen(() -> QPOneLogin.getInstance().requestSmsToken(recorder)), null);
        } finally {
            ((java.util.Map<?, ?>) System.getProperties().get("standin.routes")).remove(verify);
        }
        // Index 1 is the failure for the non-JSON verify answer, with status -1.
        assertEquals(-1, new JSONObject(results.get(1).substring(5)).getInt("status"));

        // the site answers status 0 for a login token it did not issue: its msg is shown, no reload
        MainActivityFragment.loginByPhone(fragment, "not-issued");
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(fragment.webView).wasClearHistoryCalled());
    }

    /**
     * Unlike the SMS screen, this start happens asynchronously, so the test waits for it. It then
     * builds the page, ticks the privacy box and presses login.
     */
    OneLoginActivity openAuthPage(Runnable bridgeCall) throws Exception {
        bridgeCall.run();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        OneLoginActivity page = Robolectric.buildActivity(OneLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        page.findViewById(com.zhuan.zhuan.yehou.R.id.onelogin_privacy_check).performClick();
        page.findViewById(com.zhuan.zhuan.yehou.R.id.onelogin_login).performClick();
        return page;
    }

    @Test
    public void oneClickLoginFromThePageSubmitsTheTokenAndReloadsHome() throws Exception {
        MainActivityFragment fragment = startApp();
        OneLoginActivity page = openAuthPage(() -> fragment.new LocalObj().oneLogin());
        waitFor(() -> shadowOf(fragment.webView).wasClearHistoryCalled());
        String cid = ((OneLoginManager) QPOneLogin.getInstance().sdk).cid;
        // CM tokens start with "CM", as AuthnHelper.loginAuth builds them.
        assertTrue(OneLoginServiceStandIn.TOKENS.get(cid).startsWith("CM"));
        String token = shadowOf(fragment.webView).getLastAdditionalHttpHeaders().get("token");
        // The site's session for the token points at the pre-fetch cid.
        assertEquals(cid, PhoneLoginSiteStandIn.SESSIONS.get(token));
        assertEquals(MainActivityFragment.homeUrl, shadowOf(fragment.webView).getLastLoadedUrl());
        waitFor(page::isFinishing);
    }

    @Test
    public void aRefusedSubmitTokenFailsWithTheServerMessage() throws Exception {
        startApp();
        // the service no longer knows the cid of the pre-fetch
        OneLoginServiceStandIn.CIDS.clear();
        openAuthPage(() -> QPOneLogin.getInstance().requestToken(new OneLoginThemeConfig(), recorder));
        waitFor(() -> results.size() == 2);
        // "page" comes first from onAuthActivityCreate, then the failure carrying "unknown cid".
        assertEquals("page", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("fail") && results.get(1).contains("unknown cid"));
        assertFalse(OneLoginServiceStandIn.TOKENS.containsKey(((OneLoginManager) QPOneLogin.getInstance().sdk).cid));
    }
}
