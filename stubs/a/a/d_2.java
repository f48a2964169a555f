/*
 * Stand-in for the install-attribution SDK's manager (outside code that can't be had). It holds the
 * init handler app.executor.InitHandler, which runs on an init thread of its own, and the request object
 * chain b.g.f that MyApplication puts the AppKey into. getInstall (c.c.a.a_2.a) asks it for the
 * install data; it answers from settings, the system properties install.channel and install.data
 * (empty when unset), in place of the attribution server, once an AppKey is set.
 */
package a.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import app.executor.InitHandler;

public class d_2 {

    public static volatile d_2 c;

    /** The init handler: message 1 starts the stats part. */
    public final InitHandler a;

    /** The install request: its header (g) carries the AppKey (f). */
    public final Request b = new Request();

    public d_2(Context context) {
        HandlerThread thread = new HandlerThread("install-init");
        thread.setDaemon(true);
        thread.start();
        a = new InitHandler(context.getApplicationContext(), thread.getLooper());
    }

    /** getInstall: answers the listener on the main thread, only for an initialised AppKey. */
    public void getInstall(final c.c.a.f.a_2 listener) {
        if (TextUtils.isEmpty(b.g.f)) {
            return;
        }
        final c.c.a.g.a_2 appData = new c.c.a.g.a_2(System.getProperty("install.channel", ""),
                System.getProperty("install.data", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.b(appData);
            }
        });
    }

    public static class Request {
        public final Header g = new Header();
    }

    public static class Header {
        /** The AppKey. */
        public volatile String f;
    }
}
