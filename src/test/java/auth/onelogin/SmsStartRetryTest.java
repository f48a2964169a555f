/*
 * Checks that an SMS start stamped with the instrumented package's boot-era clock is retried once
 * using the server's time, while a different refusal is reported without a retry. The recorder
 * turns every callback into text, and await polls with the main looper idled until the expected
 * count arrives. Counts of sent timestamps are taken relative to a baseline read after init.
 */
package auth.onelogin;

import static org.junit.Assert.*;

import app.util2.CoreUtils;

import com.welronia.yp.onelogin.QPOneLogin;
import com.welronia.yp.onelogin.TokenFetchCallback;
import com.welronia.yp.onelogin.callback.QPResultCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.OneLoginServiceStandIn;

/**
 * The SMS start with a device clock far off the server's: the one-login package is instrumented,
 * so its System.currentTimeMillis() is Robolectric's clock, which starts at boot (1970).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welronia.yp.onelogin")
public class SmsStartRetryTest {
    final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Successes get an "ok " prefix, which the assertions strip with substring(3) before parsing
     * the JSON.
     */
    final QPResultCallback recorder = new QPResultCallback() {
        public void onSuccess(String data) {
            results.add("ok " + data);
        }

        public void onFail(String msg) {
            results.add(msg);
        }
    };

    void await(int count) throws InterruptedException {
        // This loop runs at most 250 rounds of 20 ms, about 5 s. Idling the main looper runs
        // callbacks posted to it, and the exact-count assertion also fails if extra results
        // arrive.
        for (int i = 0; i < 250 && results.size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, results.size());
    }

    @Test
    public void staleTimestampIsRetriedOnceWithTheServerTimeAndOtherRefusalsAreNot() throws Exception {
        OneLoginServiceStandIn.start();
        // Clearing the singleton and the extra headers keeps state from an earlier test out of
        // this run.
        QPOneLogin.instance = null;
        CoreUtils.extraHeaders = null;
        QPOneLogin login = QPOneLogin.getInstance();
        login.init(RuntimeEnvironment.getApplication(), "retry-captcha", recorder);
        await(1);
        List<Long> sent = OneLoginServiceStandIn.SMS_TIMESTAMPS;
        int before = sent.size();

        new TokenFetchCallback(login, "13900139000", recorder).onSuccess("");
        await(2);
        assertTrue(results.get(1), new JSONObject(results.get(1).substring(3)).getString("cid").startsWith("sms"));
        assertEquals(before + 2, sent.size());
        assertTrue(sent.get(before) < OneLoginServiceStandIn.MAX_SKEW);
        // the retry sends the server's time, from its Date header (whole seconds)
        assertEquals(0, sent.get(before + 1) % 1000);
        // This test class is not instrumented, so its clock is the real one, and the retried value
        // must lie within a minute of it.
        assertTrue(Math.abs(System.currentTimeMillis() - sent.get(before + 1)) < 60000);
        assertNotNull(OneLoginServiceStandIn.INBOX.get("13900139000"));

        // a refusal other than 40020 is reported as it is, without a retry
        new TokenFetchCallback(login, "", recorder).onSuccess("");
        await(3);
        assertEquals(400, new JSONObject(results.get(2)).getInt("status"));
        // Only one new timestamp was sent, so this refusal was not retried.
        assertEquals(before + 3, sent.size());
    }
}
