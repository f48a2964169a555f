package com.geetest.onelogin.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads the one-login part runs its network calls and carrier requests on.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
