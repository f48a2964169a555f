package com.geetest.onelogin.listener;

import android.os.Handler;
import android.os.Looper;

import com.geetest.onelogin.core.TokenRecordReporter;
import com.geetest.onelogin.model.AuthSession;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * Hands results to the session's listener on the main thread. A pre-fetch result goes through the
 * flow's single timeout thread, so it and the timeout cannot both be reported.
 */
public class LoginListenerHelper {
    /** How long a carrier's access code stays good after the pre-fetch, in milliseconds. */
    private static final long ACCESS_CODE_VALIDITY = 2 * 60 * 1000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void notifyResult(AuthSession session, final JSONObject result) {
        session.setState(true);
        final AbstractOneLoginListener listener = session.getListener();
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
        }
    }

    /**
     * Reports through executor; without one (the flow has not scheduled its timeout yet) the
     * result is reported at once, and a shut-down executor (the flow was stopped) drops it.
     */
    public static void notifyResultWithExecutor(final AuthSession session, final JSONObject result, ScheduledExecutorService executor) {
        if (executor == null) {
            notifyResult(session, result);
        } else if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!session.isTimeout()) {
                        notifyResult(session, result);
                    }
                }
            });
        }
    }

    public static void onPreTokenResult(AuthSession session, JSONObject result, ScheduledExecutorService scheduler) {
        if (session.isPreTokenSuccess()) {
            session.setAccessCodeExpireTime(System.currentTimeMillis() + ACCESS_CODE_VALIDITY);
        }
        notifyResultWithExecutor(session, result, scheduler);
    }

    /**
     * A token uses the access code up (a new token needs a new pre-fetch) and is recorded with the
     * one-login API before it is reported.
     */
    public static void onTokenResult(AuthSession session, JSONObject result) {
        if (session.isRequestTokenSuccess()) {
            session.setAccessCodeExpireTime(0);
            TokenRecordReporter.reportTokenRecord(session);
        }
        notifyResult(session, result);
    }
}
