/*
 * Tests the application's start under Robolectric. A missing or empty app key throws before
 * anything is set. A given key starts an InitHandler whose alive-log handler takes maxAge from the
 * stored config or from the server StatsStandIn starts. MainActivity's pause and stop then reach
 * the lifecycle hooks and produce alive records. setUp stops the threads a previous start left
 * running and clears the static fields and singletons, so each onCreate runs as a first start.
 * waitFor keeps idling the main looper, because results arrive from background threads.
 */
package com.share.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import a.a.d_2;
import app.DeviceInfo;
import app.executor.AliveLogHandler;
import app.executor.InitHandler;
import app.id.IdManager;
import app.store.AppStore;
import standin.StatsStandIn;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    MyApplication app;

    /** Stops the stats part the test's start began, so a test can start it afresh. */
    public static void stopStarted(android.app.Application app) throws InterruptedException {
        // When no start has set the field, there is nothing to stop. Otherwise the InitHandler is
        // unregistered from lifecycle callbacks, so the next test's activities don't reach it. Its
        // looper is then quit and its thread joined for up to 5 s.
        if (d_2.c != null) {
            InitHandler old = d_2.c.a;
            app.unregisterActivityLifecycleCallbacks(old);
            old.getLooper().quitSafely();
            old.getLooper().getThread().join(5000);
            // The alive handler runs on a thread of its own, so it is stopped separately with
            // message 0 and joined as well.
            if (old.aliveHandler != null) {
                old.aliveHandler.sendEmptyMessage(0);
                old.aliveHandler.getLooper().getThread().join(5000);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        stopStarted(app);
        // These resets run after the threads are stopped, so no old thread writes the fields
        // again. Without them, DeviceInfo, AppStore and IdManager would carry values from an
        // earlier test into this onCreate.
        c.c.a.a_2.a = null;
        c.c.a.a_2.b = false;
        d_2.c = null;
        DeviceInfo.instance = null;
        AppStore.instance = null;
        IdManager.instance = null;
        // A fixed one-signature package and ANDROID_ID "aid-1" give each start the same device
        // identity. The upload test looks its install id up under "aid-1".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
    }

    /**
     * Polls every 20 ms for up to 5 s, idling the main looper each round so posted work runs. It
     * then asserts the condition, so a timeout fails the test rather than passing on.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void appKeyFromManifest() throws Exception {
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Both null and "" must throw IllegalArgumentException and leave the two static fields at
        // their reset values, false and null.
        for (String key : new String[]{null, ""}) {
            metaData.putString("com.openinstall.APP_KEY", key);
            try {
                app.onCreate();
                fail("no AppKey accepted");
            } catch (IllegalArgumentException expected) {
            }
            assertFalse(c.c.a.a_2.b);
            assertNull(d_2.c);
        }
        // A given key starts the stats part with the config kept from before.
        metaData.putString("com.openinstall.APP_KEY", "stored-key");
        // The stored config's maxAge of 120 is the value the alive handler is expected to take up
        // from this key.
        app.getSharedPreferences("FM_prefs", Context.MODE_PRIVATE).edit().putString("FM_config_data", "{\"maxAge\":120}").commit();
        app.onCreate();
        InitHandler init = d_2.c.a;
        // The alive handler and its maxAge are set after onCreate returns, so both are awaited
        // before being read.
        waitFor(() -> init.aliveHandler != null && init.aliveHandler.maxAge != null);
        assertEquals("stored-key", init.aliveHandler.appKey);
        assertEquals(Long.valueOf(120), init.aliveHandler.maxAge);
    }

    @Test
    public void startInitialisesOnceAndUploadsAliveRecords() throws Exception {
        // The key is registered with maxAge 3600, and events are cleared so the count checked
        // below starts at zero.
        StatsStandIn.start();
        StatsStandIn.App server = StatsStandIn.register("share-app-key", 3600, true);
        server.events.clear();
        // The flag is set to true beforehand, so the next assertion shows that onCreate clears it.
        c.j.a.a_2.e = true;
        app.onCreate();
        assertFalse(c.j.a.a_2.e);
        d_2 manager = d_2.c;
        // One instance is held in both static fields. The second onCreate must leave it in place,
        // so the start runs only once.
        assertSame(manager, c.c.a.a_2.a);
        assertEquals("share-app-key", manager.b.g.f);
        app.onCreate();
        assertSame(manager, d_2.c);

        InitHandler init = manager.a;
        assertEquals("share-app-key", init.appKey);
        waitFor(() -> init.aliveHandler != null && init.aliveHandler.maxAge != null);
        AliveLogHandler alive = init.aliveHandler;
        assertEquals("share-app-key", alive.appKey);
        assertEquals(Long.valueOf(3600), alive.maxAge);

        // MainActivity's resume and pause reach the analytics hooks; its stop sends the app to the
        // background: a record is appended and, the first time, uploaded at once.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Resume puts MainActivity's class name in b_2.open, and pause takes it out again.
        assertTrue(c.j.a.b_2.open.containsKey(MainActivity.class.getName()));
        main.pause();
        assertFalse(c.j.a.b_2.open.containsKey(MainActivity.class.getName()));
        main.stop();
        // The first background sends its record at once and then clears firstBackground. Because
        // the upload succeeded, no AliveLog.txt remains.
        waitFor(() -> server.events.size() == 1 && !alive.firstBackground);
        JSONObject record = new JSONObject(server.events.get(0));
        assertEquals("alive", record.getString("type"));
        assertTrue(record.getLong("end") >= record.getLong("start"));
        File log = new File(app.getFilesDir(), "AliveLog.txt");
        assertFalse(log.exists());
        // The install id the server issued for "aid-1" must reach the handler's config. It must
        // also reach IdManager under the app key, which happens asynchronously.
        // FM_first_background is then stored as false.
        String installId = server.installIds.get("aid-1");
        assertEquals(installId, alive.config.installId);
        waitFor(() -> installId.equals(IdManager.instance.getId("share-app-key")));
        assertFalse(app.getSharedPreferences("FM_prefs", Context.MODE_PRIVATE).getBoolean("FM_first_background", true));

        // Back to the background within maxAge: the record is kept for later.
        main.restart();
        // A second stop within maxAge isn't uploaded. The test waits for AliveLog.txt to appear,
        // and the server still holds one event.
        main.stop();
        waitFor(log::exists);
        assertEquals(1, server.events.size());

        // Message 0 shuts the handler down.
        alive.sendEmptyMessage(0);
        // Joining first means the liveness check sees the thread after it had up to 5 s to end.
        alive.getLooper().getThread().join(5000);
        assertFalse(alive.getLooper().getThread().isAlive());
    }

    @Test
    public void splashPutsInstallParams() throws Exception {
        System.setProperty("install.channel", "ch-7");
        System.setProperty("install.data", "inviter=42");
        try {
            app.onCreate();
            Robolectric.buildActivity(SplashActivity.class).setup();
            ShadowLooper.idleMainLooper();
            assertEquals("ch-7", MainActivityFragment.installParams.get("open-channel"));
            assertEquals("inviter=42", MainActivityFragment.installParams.get("open-data"));
        } finally {
            System.clearProperty("install.channel");
            System.clearProperty("install.data");
        }
    }
}
