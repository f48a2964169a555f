package com.geetest.onelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.geetest.onelogin.activity.OneLoginActivity;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.constants.ErrorCodes;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.zhuan.zhuan.yehou.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.OneLoginApiStandIn;
import standin.OneLoginServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class OneLoginHelperTest {
    private Application app;
    private ShadowTelephonyManager phone;

    /** Keeps what the one-login part reports: results, and the page's events as text. */
    static class Rec extends AbstractOneLoginListener {
        /**
         * These are thread-safe lists because the waiting loop reads them while results are being
         * delivered.
         */
        final List<JSONObject> results = new CopyOnWriteArrayList<>();
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Override
        public void onResult(JSONObject result) {
            results.add(result);
        }

        @Override
        public void onAuthActivityCreate(Activity activity) {
            // The created auth activity is stored as the event itself, so it is the first entry in
            // events.
            events.add(activity);
        }

        @Override
        public void onLoginButtonClick() {
            events.add("login");
        }

        @Override
        public void onPrivacyClick(String privacyName, String privacyUrl) {
            events.add(privacyName + " " + privacyUrl);
        }

        @Override
        public void onPrivacyCheckBoxClick(boolean selected) {
            events.add("checked " + selected);
        }

        /** Waits (bounded) for the count-th result and gives it. */
        JSONObject await(int count) throws InterruptedException {
            // This loop runs up to 1000 rounds of about 10 ms each, idling the main looper first
            // so posted results get delivered. The exact-count assertion also catches a surplus.
            for (int i = 0; i < 1000 && results.size() < count; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals(count, results.size());
            return results.get(count - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        OneLoginApiStandIn.start();
        // the app id the one-login service issued for this app
        OneLoginServiceStandIn.APP_IDS.put("h2-captcha", "app-h2");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setDataEnabled(true);
        // The first test expects this operator code to come back as CM. Other tests change it to
        // switch carrier.
        phone.setSimOperator("46000");
        // The pre-fetch reports this number masked as 138****5678.
        phone.setLine1Number("+86 138 1234 5678");
        // Init is repeated before every test on the shared instance returned by with().
        OneLoginHelper.with().init(app);
    }

    /**
     * Each call uses a fresh listener and blocks until its single result, so callers read
     * results.get(0).
     */
    private Rec preGetToken(String appId, int timeout) throws InterruptedException {
        Rec rec = new Rec();
        OneLoginHelper.with().preGetToken(appId, timeout, rec);
        rec.await(1);
        return rec;
    }

    /**
     * Idling after the click lets work the view posts to the main looper run before the next
     * assertion.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void preFetchThenLoginOnTheAuthPageRecordsTheToken() throws Exception {
        JSONObject pre = preGetToken("app-h2", 10000).results.get(0);
        // The message carries the whole result, so a failure shows what came back.
        assertEquals(pre.toString(), 200, pre.getInt("status"));
        assertEquals("CM", pre.getString("operatorType"));
        assertEquals("138****5678", pre.getString("number"));
        // A successful pre-fetch leaves an unused access code, which counts as expired only once
        // the login uses it.
        assertTrue(OneLoginHelper.with().isPreGetTokenSuccess());
        assertFalse(OneLoginHelper.with().isAccessCodeExpired());

        // back on the page is a user cancel
        Rec page = new Rec();
        OneLoginHelper.with().requestToken(new OneLoginThemeConfig(), page);
        // requestToken opens the auth page by starting an activity, which the shadow application
        // keeps for the test to take.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OneLoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the page through create, start and resume before the back press.
        Robolectric.buildActivity(OneLoginActivity.class, intent).setup().get().onBackPressed();
        assertEquals(ErrorCodes.USER_CANCEL, page.await(1).getString("errorCode"));

        page = new Rec();
        OneLoginHelper.with().requestToken(new OneLoginThemeConfig(), page);
        OneLoginActivity activity = Robolectric.buildActivity(OneLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // onAuthActivityCreate fired with this very activity before any click.
        assertEquals(activity, page.events.get(0));
        assertEquals("138****5678", ((TextView) activity.findViewById(R.id.onelogin_number)).getText().toString());
        // login before the terms are checked gives no token
        click(activity, R.id.onelogin_login);
        // The link click reports the CM terms name and URL joined by a space, and the checkbox
        // click then reports checked true.
        click(activity, R.id.onelogin_privacy_link);
        click(activity, R.id.onelogin_privacy_check);
        assertEquals("login", page.events.get(1));
        assertEquals(activity.getString(R.string.onelogin_privacy_cm) + " " + activity.getString(R.string.onelogin_privacy_url_cm), page.events.get(2));
        assertEquals("checked true", page.events.get(3));
        // There are three events but no result, because the unchecked login fired only its click
        // event.
        assertTrue(page.results.isEmpty());

        // With the box now checked, the same button yields the token.
        click(activity, R.id.onelogin_login);
        JSONObject token = page.await(1);
        assertEquals(token.toString(), 200, token.getInt("status"));
        assertTrue(token.getString("token").startsWith("CM"));
        String processId = token.getString("process_id");
        // The token keeps the process id from the pre-fetch, and the record check below looks it
        // up by that id.
        assertEquals(pre.getString("process_id"), processId);
        assertTrue(OneLoginHelper.with().isAccessCodeExpired());

        // token_record reaches the one-login API with a signature it accepts
        for (int i = 0; i < 500 && OneLoginApiStandIn.records(processId).isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, OneLoginApiStandIn.records(processId).size());
        assertEquals("app-h2", OneLoginApiStandIn.records(processId).get(0).getString("app_id"));

        // Dismissing posts to the main looper, hence the idle before checking that the page is
        // finishing.
        OneLoginHelper.with().dismissAuthActivity();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unicomAndTelecomGiveTheirTokens() throws Exception {
        // A new pre-fetch switches the session to CU. The dispatcher is then called directly, with
        // no page opened.
        phone.setSimOperator("46001");
        assertEquals("CU", preGetToken("app-h2", 10000).results.get(0).getString("operatorType"));
        Rec rec = new Rec();
        OneLoginHelper.with().requestToken(new OneLoginThemeConfig(), rec);
        OneLoginHelper.with().getDispatcher().requestToken();
        JSONObject token = rec.await(1);
        assertTrue(token.toString(), token.getString("token").startsWith("CU"));
        // the access code is used up
        OneLoginHelper.with().getDispatcher().requestToken();
        // The second result on the same listener is the failure, hence await(2).
        assertEquals(ErrorCodes.UNICOM_REQUEST_TOKEN_ERROR, rec.await(2).getString("errorCode"));

        // For this third operator code, the token equals the session's access code, and an auth
        // code comes with it.
        phone.setSimOperator("46011");
        JSONObject pre = preGetToken("app-h2", 10000).results.get(0);
        assertEquals("138****5678", pre.getString("number"));
        rec = new Rec();
        OneLoginHelper.with().requestToken(new OneLoginThemeConfig(), rec);
        OneLoginHelper.with().getDispatcher().requestToken();
        token = rec.await(1);
        assertEquals(OneLoginHelper.with().getSession().getAccessCode(), token.getString("token"));
        assertNotNull(token.getString("authcode"));
    }

    @Test
    public void deviceChecksFailWithTheirCodes() throws Exception {
        // a session whose operator is none of the three fails once and opens no auth page
        preGetToken("app-h2", 10000);
        // Replacing the session's operator after a good pre-fetch makes requestToken fail before
        // any page starts.
        OneLoginHelper.with().getSession().setOperator("XX");
        Rec rec = new Rec();
        OneLoginHelper.with().requestToken(new OneLoginThemeConfig(), rec);
        assertEquals(ErrorCodes.UNKNOWN_OPERATOR, rec.await(1).getString("errorCode"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // These changes accumulate: the operator is bad, then blank, then data goes off, the SIM
        // goes absent and there is no active network. Each new code is reported even though the
        // earlier conditions still hold.
        phone.setSimOperator("99999");
        assertEquals(ErrorCodes.UNKNOWN_OPERATOR, preGetToken("app-h2", 10000).results.get(0).getString("errorCode"));
        phone.setSimOperator("");
        assertEquals(ErrorCodes.CANT_GET_OPERATOR, preGetToken("app-h2", 10000).results.get(0).getString("errorCode"));
        phone.setDataEnabled(false);
        assertEquals(ErrorCodes.NO_NETWORK, preGetToken("app-h2", 10000).results.get(0).getString("errorCode"));
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(ErrorCodes.NO_SIM_CARD, preGetToken("app-h2", 10000).results.get(0).getString("errorCode"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(ErrorCodes.CONNECT_FAILED, preGetToken("app-h2", 10000).results.get(0).getString("errorCode"));
        // None of these pre-fetches succeeded, so the flag ends false.
        assertFalse(OneLoginHelper.with().isPreGetTokenSuccess());
    }

    @Test
    public void apiCarrierAndTimeoutFailuresReachTheListenerOnce() throws Exception {
        JSONObject api = preGetToken("not-issued", 10000).results.get(0);
        assertEquals(ErrorCodes.API_ERROR, api.getString("errorCode"));
        assertEquals("unknown app_id", api.getString("msg"));

        // An empty line number makes the carrier step fail, and the carrier's own result code
        // comes back under metadata.
        phone.setLine1Number("");
        JSONObject carrier = preGetToken("app-h2", 10000).results.get(0);
        assertEquals(ErrorCodes.MOBILE_PRE_TOKEN_ERROR, carrier.getString("errorCode"));
        assertEquals("200010", carrier.getJSONObject("metadata").getString("resultCode"));
        // no auth page without a pre-fetched number
        Rec rec = new Rec();
        OneLoginHelper.with().requestToken(new OneLoginThemeConfig(), rec);
        assertEquals(ErrorCodes.PRE_TOKEN_FAILED, rec.await(1).getString("errorCode"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        phone.setLine1Number("13812345678");
        // A timeout of 1 is too small for any reply, so the timeout is reported first.
        Rec late = preGetToken("app-h2", 1);
        assertEquals(ErrorCodes.TIME_OUT, late.results.get(0).getString("errorCode"));
        // Waiting and idling again checks that a reply arriving after the timeout adds no second
        // result.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, late.results.size());
    }
}
