/*
 * Stand-in for the utility library's internals that CoreUtils calls (outside code that can't be
 * had): the activity lifecycle callbacks that keep the list of live activities, and the lookup of
 * the process's ActivityThread.
 */
package c.b.a.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public final class j implements Application.ActivityLifecycleCallbacks {

    /** The one instance that CoreUtils.setApplication registers. */
    public static final j g = new j();

    /** The live activities, the most recently resumed last. */
    public final LinkedList<Activity> a = new LinkedList<>();

    private volatile Object activityThread;

    /** Returns the process's ActivityThread (android.app.ActivityThread.currentActivityThread()), or null. */
    public Object b() {
        if (activityThread == null) {
            try {
                activityThread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return activityThread;
    }

    private void top(Activity activity) {
        a.remove(activity);
        a.addLast(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        top(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        a.remove(activity);
    }
}
