package app.executor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutionException;

import app.InitGate;
import app.PrefsProvider;
import app.config.ConfigData;
import app.network.http.HttpClient;

/**
 * The init handler: message 1 starts the stats part, an AliveLogHandler (appKey) on a looper of
 * its own with the config kept in FM_config_data, then asks the stats server for its config. From
 * construction it watches the activities: each time the app goes to the background an alive record
 * (the foreground span) goes to the AliveLogHandler.
 */
public class InitHandler extends Handler implements Application.ActivityLifecycleCallbacks {

    public String appKey;

    public final Context context;

    //统计处理器
    public volatile AliveLogHandler aliveHandler;

    //前台的Activity数
    public int started;

    //进入前台的时间
    public long foregroundSince;

    public InitHandler(Context context, Looper looper) {
        super(looper);
        this.context = context;
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            foregroundSince = System.currentTimeMillis();
        }
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
        //应用进入后台
        if (--started == 0) {
            appendAlive(foregroundSince, System.currentTimeMillis());
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /** Sends an alive record to the stats handler; before the stats part starts it is dropped. */
    public void appendAlive(long start, long end) {
        AliveLogHandler handler = aliveHandler;
        if (handler == null) {
            return;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("type", "alive").put("start", start).put("end", end);
        } catch (JSONException e) {
        }
        Message message = Message.obtain();
        message.what = AliveLogHandler.MSG_APPEND_ALIVE_REQUEST;
        message.obj = new Payload(record.toString(), end, null);
        handler.sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1 || aliveHandler != null) {
            return;
        }
        PrefsProvider prefsProvider = new PrefsProvider(context);
        String stored = null;
        try {
            stored = prefsProvider.preferences.get().getString("FM_config_data", null);
        } catch (InterruptedException | ExecutionException e) {
        }
        final ConfigData config = ConfigData.parse(stored);
        HandlerThread thread = new HandlerThread("alive-log");
        thread.setDaemon(true);
        thread.start();
        final AliveLogHandler handler = new AliveLogHandler(context, thread.getLooper(), new InitGate(context), prefsProvider, config);
        handler.appKey = appKey;
        aliveHandler = handler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                //已保存的配置先生效，再向服务端获取最新配置
                if (config.maxAge != null) {
                    config.notifyListeners();
                }
                try {
                    handler.updateConfig(new HttpClient(false).post(
                            String.format("https://%s/api/v2/android/%s/%s", "stat.analytics.example", handler.appKey, "init"),
                            handler.buildParams(), "{}", false).body);
                } catch (RuntimeException e) {
                    //获取失败时沿用已保存的配置
                }
            }
        });
    }
}
