package app.sessions;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A service connection that hands the bound service's binder to the thread waiting in takeBinder.
 */
public final class BinderConnection implements ServiceConnection {

    private final BlockingQueue<IBinder> binders;

    /**
     * binders carries the bound binder to takeBinder; null gives a queue of its own.
     */
    public BinderConnection(BlockingQueue<IBinder> binders) {
        this.binders = binders != null ? binders : new LinkedBlockingQueue<IBinder>(1);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binders.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Waits until the service is connected and returns its binder.
     */
    public IBinder takeBinder() throws InterruptedException {
        return binders.take();
    }
}
