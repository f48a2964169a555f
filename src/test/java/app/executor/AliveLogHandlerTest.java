/*
 * Exercises AliveLogHandler on the main looper against the server registered for key "k1". Records
 * are appended to a log file and uploaded together, but only once maxAge is known, the stats
 * switch is on and a network is active; after the first upload, the next one waits until maxAge
 * seconds have passed. The tests also cover failed uploads, config updates that notify only on
 * change, and the size cap of the log.
 */
package app.executor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;

import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.DeviceInfo;
import app.InitGate;
import app.PrefsProvider;
import app.config.ConfigData;
import app.id.IdManager;
import app.store.AppStore;
import com.share.share.MyApplicationTest;
import standin.StatsStandIn;

@RunWith(RobolectricTestRunner.class)
public class AliveLogHandlerTest {

    Application app;
    AliveLogHandler handler;
    StatsStandIn.App server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MyApplicationTest.stopStarted(app);
        // Cleared so that no instance from an earlier test carries over into this one.
        DeviceInfo.instance = null;
        AppStore.instance = null;
        IdManager.instance = null;
        // Gives the app's package a signature, so code that reads this package's signatures finds
        // one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        StatsStandIn.start();
        server = StatsStandIn.register("k1", 60, true);
        // Emptied so that event counts and indexes in each test start at zero.
        server.events.clear();
        handler = new AliveLogHandler(app, Looper.getMainLooper(), new InitGate(app), new PrefsProvider(app), new ConfigData());
        // Matches the registered key; failedUploadKeepsRecords replaces it with an unregistered
        // one to make the upload fail.
        handler.appKey = "k1";
    }

    void append(String json) {
        Message message = Message.obtain();
        message.what = AliveLogHandler.MSG_APPEND_ALIVE_REQUEST;
        message.obj = new Payload(json, 1L, null);
        handler.sendMessage(message);
        // Idling runs the queued message right away, so the assertions after append already see
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String log() throws Exception {
        // A missing file reads as "", because a successful upload deletes the log.
        return handler.logFile.exists() ? new String(Files.readAllBytes(handler.logFile.toPath())) : "";
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("FM_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void recordsWaitForMaxAgeNetworkAndSwitch() throws Exception {
        // Appended before any maxAge is known, so it can only be stored.
        append("{\"n\":1}");
        handler.config.statsSwitch = false;
        handler.config.maxAge = 60L;
        // Pushes the new config to the handler, which takes maxAge 60 from it, as the assertion
        // checks.
        handler.config.notifyListeners();
        assertEquals(Long.valueOf(60), handler.maxAge);
        append("{\"n\":2}");
        handler.config.statsSwitch = true;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        append("{\"n\":3}");
        // Each of the three blocked records stays in the log as its own line, ending with a
        // newline.
        assertEquals("{\"n\":1}\n{\"n\":2}\n{\"n\":3}\n", log());
        assertTrue(server.events.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        append("{\"n\":4}");
        // With the network back, all four records go up as one event, joined without their
        // newlines.
        assertEquals("{\"n\":1}{\"n\":2}{\"n\":3}{\"n\":4}", server.events.get(0));
        assertFalse(handler.logFile.exists());
        // Written as false only after a successful upload; failedUploadKeepsRecords shows that the
        // key stays absent otherwise.
        assertFalse(prefs().getBoolean("FM_first_background", true));

        // After the first upload, the next waits for maxAge seconds.
        append("{\"n\":5}");
        assertEquals(1, server.events.size());
        // Moves the last send 61000 ms back, one second past maxAge 60 s, so the next append may
        // upload again.
        handler.lastSendTime -= 61000;
        append("{\"n\":6}");
        assertEquals("{\"n\":5}{\"n\":6}", server.events.get(1));
    }

    @Test
    public void failedUploadKeepsRecords() throws Exception {
        // An unregistered key makes the upload fail, so the record, firstBackground and the
        // missing pref all stay as they were.
        handler.appKey = "unknown";
        handler.config.maxAge = 60L;
        handler.config.notifyListeners();
        append("{\"n\":1}");
        assertEquals("{\"n\":1}\n", log());
        assertTrue(handler.firstBackground);
        assertFalse(prefs().contains("FM_first_background"));
    }

    @Test
    public void configNotifiesOnlyWhenChanged() throws Exception {
        int[] notified = {0};
        handler.config.listeners.add(config -> notified[0]++);
        String answer = "{\"installId\":\"id1\",\"maxAge\":30,\"statsSwitch\":false}";
        handler.updateConfig(answer);
        // The same answer twice gives one notification, since the second parse matches the stored
        // config.
        handler.updateConfig(answer);
        assertEquals(1, notified[0]);
        assertEquals(Long.valueOf(30), handler.maxAge);
        assertEquals(ConfigData.parse(answer), ConfigData.parse(prefs().getString("FM_config_data", null)));
        assertEquals("id1", handler.installStore.getId("k1"));
        // A changed answer notifies again, and the earlier installId "id1" is kept, although this
        // answer has no installId.
        handler.updateConfig("{\"maxAge\":40}");
        assertEquals(2, notified[0]);
        assertEquals("id1", handler.config.installId);
    }

    @Test
    public void logRollsOverAtTenMegabytes() throws Exception {
        handler.logFile.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(handler.logFile, "rw")) {
            // A log of exactly 10 MiB is replaced rather than extended, so afterwards it holds
            // only the new record.
            file.setLength(10 * 1024 * 1024);
        }
        append("{\"n\":1}");
        assertEquals("{\"n\":1}\n", log());
    }
}
