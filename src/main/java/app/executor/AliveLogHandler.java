/*
 * Buffers activity records as JSON lines in a private file and uploads them in one batch. An
 * append message writes one line and then queues a flush message on this same handler. The flush
 * checks elapsed time against maxAge (seconds, copied in by ConfigListener), network and the stats
 * switch, then posts the whole file, applies any config in the reply and, on success, deletes the
 * file and resets lastSendTime. The persisted firstBackground flag lets the first eligible flush
 * upload without waiting out the interval.
 */
package app.executor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import app.InitGate;
import app.PrefsProvider;
import app.config.ConfigData;
import app.network.http.HttpClient;
import app.network.http.HttpResult;
import app.network.http.ResultStatus;
import app.network.log.Logs;

public class AliveLogHandler extends StatHandler {

    public static final int MSG_APPEND_ALIVE_REQUEST = 21;  //追加活跃记录

    public static final int MSG_FLUSH_ALIVE_LOG = 22;       //触发日志同步

    //活跃数据文件
    public File logFile;

    //上报间隔（秒）
    public Long maxAge;

    //是否首次进入后台
    public boolean firstBackground;

    //最后一次发送时间
    public long lastSendTime;

    /**
     * Blocks on the preferences future to read the persisted first-background flag; if that get
     * fails, the flag stays true.
     */
    public AliveLogHandler(Context context, Looper looper, InitGate networkChecker, PrefsProvider prefsProvider, ConfigData config) {
        super(context, looper, networkChecker, prefsProvider, config);

        Logs.register(AliveLogHandler.class);

        logFile = new File(context.getFilesDir(), "AliveLog.txt");

        //获取首次进入后台状态
        boolean first = true;
        try {
            first = prefsProvider.preferences.get().getBoolean("FM_first_background", true);
        } catch (InterruptedException | ExecutionException e) {
        }
        firstBackground = first;
        // The upload interval is measured from construction until the first successful send.
        lastSendTime = System.currentTimeMillis();

        //订阅配置更新
        ConfigListener configListener = new ConfigListener(this);
        // While maxAge is null, every flush message returns before any upload, so uploads depend
        // on a config notification setting it.
        config.listeners.add(configListener);

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_APPEND_ALIVE_REQUEST: {
                // msg.obj must be a Payload whose data is a String, or this cast throws
                // ClassCastException.
                String json = (String) ((Payload) msg.obj).data;
                BufferedWriter writer = null;
                FileWriter fw = null;
                try {
                    //如果日志文件不存在就创建
                    if (!this.logFile.exists()) {
                        this.logFile.getParentFile().mkdirs();
                        this.logFile.createNewFile();
                    }
                    //如果日志文件达到10M，则删除后重新创建
                    if (this.logFile.length() >= 1024 * 1024 * 10) {
                        // 1024 * 1024 * 10 is 10,485,760 bytes; deleting here drops every record
                        // not yet uploaded.
                        this.logFile.delete();
                        this.logFile.createNewFile();
                    }
                    // Append mode keeps the earlier lines.
                    fw = new FileWriter(logFile, true);
                    writer = new BufferedWriter(fw);

                    writer.write(json);
                    writer.newLine();

                    //将缓冲区内容刷到文件上
                    writer.flush();
                    //写入成功后触发同步
                    Message message = Message.obtain();
                    message.what = MSG_FLUSH_ALIVE_LOG;
                    message.obj = null;
                    // Every successful append queues a flush, and the checks below decide whether
                    // it uploads.
                    sendMessage(message);
                } catch (IOException e) {
                } finally {
                    try {
                        if (writer != null)
                            writer.close();
                        if (fw != null)
                            fw.close();
                    } catch (IOException e2) {
                    }
                }
            }
            break;
            case MSG_FLUSH_ALIVE_LOG: {
                FileReader fr = null;
                BufferedReader reader = null;

                boolean needUpload = false;
                //maxAge不为null时，根据maxAge和firstBackground判断是否达到上报条件
                if (maxAge != null) {
                    if (!this.firstBackground) {
                        long delta = System.currentTimeMillis() - lastSendTime;
                        // Example: maxAge 300 gives 300,000 ms, so 250,000 ms elapsed skips the
                        // upload and 310,000 ms uploads; exactly 300,000 also skips because the
                        // test is strict.
                        if (this.maxAge * 1000 < delta) {
                            needUpload = true;
                        }
                    } else {
                        needUpload = true;
                    }
                }
                if (!needUpload) {
                    return;
                }
                //判断是否有网络
                if (!this.networkChecker.isAvailable()) {
                    // The file is left in place, so its records go out with a later flush.
                    prefsProvider.saveState();
                    return;
                }
                //判断是否关闭上报
                if (!this.config.isEnabled(this.config.statsSwitch)) {
                    return;
                }

                StringBuilder jsonBuilder = new StringBuilder();

                if (logFile.exists()) {
                    try {
                        //读取文件
                        fr = new FileReader(logFile);
                        reader = new BufferedReader(fr);
                        String temp;
                        // readLine strips line terminators, so the posted body is the records
                        // joined with no separator.
                        while ((temp = reader.readLine()) != null) {
                            jsonBuilder.append(temp);
                        }
                    } catch (IOException e) {
                    } finally {
                        try {
                            if (fr != null)
                                fr.close();
                            if (reader != null)
                                reader.close();
                        } catch (IOException e2) {
                        }
                    }

                    // An empty file sends no request.
                    if (!TextUtils.isEmpty(jsonBuilder)) {
                        //发送
                        HttpResult responseResult = new HttpClient(false).post(
                                String.format("https://%s/api/v2/android/%s/%s", "stat.analytics.example", appKey, "stats/events"), buildParams(),
                                jsonBuilder.toString(), true);

                        //解析config配置信息
                        String body = responseResult.body;
                        // The reply body is applied whatever the status; updateConfig ignores an
                        // empty body.
                        updateConfig(body);

                        //成功提交一次日志
                        if (responseResult.status == ResultStatus.SUCCESS) {
                            if (logFile.exists()) {
                                // Appends and flushes both run on this handler's looper, so no
                                // append can land between the read above and this delete.
                                logFile.delete();
                            }
                            lastSendTime = System.currentTimeMillis();
                            if (firstBackground) {
                                try {
                                    SharedPreferences.Editor editor = prefsProvider.preferences.get().edit();
                                    // Persisting false makes later process starts wait out the
                                    // interval too.
                                    editor.putBoolean("FM_first_background", false);
                                    editor.apply();
                                } catch (InterruptedException | ExecutionException e) {
                                }
                                firstBackground = false;
                            }
                        }
                    }
                }

            }
            break;
            // Message code 0 shuts the handler down. Here both executors are null, so only the
            // looper quit acts, and quit drops any messages still queued.
            case 0:
                //退出线程池
                if (executor != null) {
                    executor.shutdown();
                }
                if (taskExecutor != null) {
                    taskExecutor.shutdown();
                }
                getLooper().quit();
                break;
        }
    }

    @Override
    public ThreadPoolExecutor createExecutor() {
        // Returning null leaves StatHandler's executor field null, and the shutdown branch skips
        // it.
        return null;
    }

    @Override
    public ThreadPoolExecutor createWorkerExecutor() {
        return null;
    }

}
