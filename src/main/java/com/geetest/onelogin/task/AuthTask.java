/*
 * Abstract base for auth tasks: it holds the context, scheduler and AuthSession that subclasses
 * read and write, and execute() only starts the pre-token step by calling preGetToken().
 */
package com.geetest.onelogin.task;

import android.content.Context;

import com.geetest.onelogin.model.AuthSession;

import java.util.concurrent.ScheduledExecutorService;

/*
 *   The base class of auth task
 **/
public abstract class AuthTask {
    public Context context;
    public ScheduledExecutorService scheduler;
    public AuthSession session;

    public AuthTask(Context context, ScheduledExecutorService scheduler, AuthSession session) {
        this.context = context;
        this.scheduler = scheduler;
        this.session = session;
    }

    public void execute() {
        preGetToken();
    }

    abstract public void preGetToken();

    /**
     * Empty default, so a subclass that does not override it produces no token result when this is
     * called.
     */
    public void requestToken() {
    }

    abstract public void release();

}
