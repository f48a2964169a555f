/*
 * Runs the device pre-checks and starts an asynchronous token fetch under an overall time limit.
 * start checks network, SIM card and mobile data, then takes the operator from configuration or
 * detects it. It stores a 16-character random string on the session. It then schedules a one-shot
 * timeout on a single-thread scheduler and runs a TokenFetchTask that also receives that
 * scheduler. If the timeout fires while the session's state flag is unset, it marks the session
 * timed out, reports TIME_OUT and cancels the fetch. stop shuts the scheduler down and cancels the
 * fetch; before start, both are no-ops.
 */
package com.geetest.onelogin.core;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.geetest.onelogin.model.AuthSession;
import com.geetest.onelogin.constants.ErrorCodes;
import com.geetest.onelogin.crypto.util.RandomUtils;
import com.geetest.onelogin.utils.ConnectivityUtils;
import com.geetest.onelogin.utils.LogUtils;
import com.geetest.onelogin.utils.NetworkUtils;
import com.geetest.onelogin.utils.OperatorUtils;
import com.geetest.onelogin.listener.LoginListenerHelper;
import com.geetest.onelogin.listener.json.ResultJsonBuilder;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class LoginFlow {

    private TokenFetchTask fetchTask;
    /**
     * Names threads "OneLogin" plus the first three characters of a random UUID, e.g.
     * "OneLogin3f2".
     */
    private ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("OneLogin" + UUID.randomUUID().toString().substring(0, 3));
            return thread;
        }
    };

    /**
     * Created in start, so it is null until start has passed all checks.
     */
    private ScheduledExecutorService timeoutExecutor;
    private Context context;
    private AuthSession config;

    public LoginFlow(Context ctx, AuthSession config) {
        this.context = ctx;
        this.config = config;
    }

    /**
     * Static accessors used by the anonymous timeout Runnable to reach this instance's session and
     * cancellation.
     */
    public static AuthSession getConfig(LoginFlow loginFlow) {
        return loginFlow.config;
    }

    public static void cancelOnTimeout(LoginFlow loginFlow) {
        loginFlow.cancelTasks();
    }

    /**
     * cancelRequest is always tried first; AsyncTask.cancel(true), which may interrupt the worker
     * thread, follows only while the task is RUNNING and not already cancelled.
     */
    private void cancelTasks() {
        if (fetchTask != null) {
            fetchTask.cancelRequest();
        }
        if (fetchTask != null && !fetchTask.isCancelled() && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
            fetchTask.cancel(true);
        }
    }

    public void start() {
        if (!ConnectivityUtils.isNetworkAvailable(context)) {
            LoginListenerHelper.notifyResult(config, ResultJsonBuilder.buildResult(ErrorCodes.CONNECT_FAILED,
                    config, ResultJsonBuilder.buildMessage("Current network is unavailable")));
            return;
        }
        if (!NetworkUtils.hasSimCard(context)) {
            LoginListenerHelper.notifyResult(config, ResultJsonBuilder.buildResult(ErrorCodes.NO_SIM_CARD,
                    config, ResultJsonBuilder.buildMessage("Current phone does not have a calling card")));
            return;
        }
        if (!NetworkUtils.isMobileDataEnabled(context)) {
            LoginListenerHelper.notifyResultWithExecutor(config, ResultJsonBuilder.buildResult(ErrorCodes.NO_NETWORK,
                    config, ResultJsonBuilder.buildMessage("The current mobile phone has a calling card but no data network")), timeoutExecutor);
            return;
        }

        // Detect the operator when none was configured
        if (TextUtils.isEmpty(config.getOneloginOperator())) {
            String operator = OperatorUtils.getOperator(context);
            LogUtils.log("当前判断的运营商为：" + operator);
            if (TextUtils.isEmpty(operator)) {
                LoginListenerHelper.notifyResult(config, ResultJsonBuilder.buildResult(ErrorCodes.CANT_GET_OPERATOR,
                        config, ResultJsonBuilder.buildMessage("Currently not getting operators")));
                return;
            } else if (!"CU".equals(operator) && !"CM".equals(operator) && !"CT".equals(operator)) {
                LoginListenerHelper.notifyResult(config, ResultJsonBuilder.buildResult(ErrorCodes.UNKNOWN_OPERATOR,
                        config, ResultJsonBuilder.buildMessage("Currently getting operators error:" + operator)));
                return;
            } else {
                config.setOperator(operator);
            }
        } else {
            LogUtils.log("当前设置的运营商为：" + config.getOneloginOperator());
            // A configured operator is copied without this check; only LoginDispatcher's switch
            // rejects an unknown code.
            config.setOperator(config.getOneloginOperator());
        }

        // TokenRecordReporter later uses this value as the signing key for its opsalt field.
        config.setRandom(RandomUtils.randomString(16));

        // A new one-thread scheduler is made on each start and handed to the fetch task below.
        timeoutExecutor = new ScheduledThreadPoolExecutor(1, threadFactory);

        timeoutExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // When the session's state flag is already set, the timeout does nothing, so no
                // TIME_OUT follows it.
                if (getConfig(LoginFlow.this).isState()) return;
                // The delay is getSdkTimeout in milliseconds; for example, 8000 fires eight
                // seconds after start unless stop shuts the scheduler down first.
                getConfig(LoginFlow.this).setTimeout(true);
                LoginListenerHelper.notifyResult(getConfig(LoginFlow.this), ResultJsonBuilder.buildResult(ErrorCodes.TIME_OUT,
                        getConfig(LoginFlow.this), ResultJsonBuilder.buildMessage("Time out")));
                cancelOnTimeout(LoginFlow.this);
            }
        }, config.getSdkTimeout(), TimeUnit.MILLISECONDS);

        fetchTask = new TokenFetchTask(context, timeoutExecutor, config);

        // A fresh cached pool keeps the fetch from waiting behind other AsyncTasks on the default
        // serial executor.
        fetchTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void stop() {
        if (timeoutExecutor != null && !timeoutExecutor.isShutdown()) {
            // shutdownNow drops the still-pending timeout, so no TIME_OUT is reported after stop.
            timeoutExecutor.shutdownNow();
        }
        cancelTasks();
    }
}
