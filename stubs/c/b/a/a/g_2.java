/*
 * Stand-in for the utility library's internals that CoreUtils calls (outside code that can't be
 * had): the thread pools, kept by type and then by thread priority, and the factory that makes one.
 */
package c.b.a.a;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class g_2 {

    /** type -> (priority -> pool); callers lock on it while they look up or add a pool. */
    public static final Map<Integer, Map<Integer, ExecutorService>> b = new HashMap<>();

    public static final class b_2 {

        /**
         * A pool of daemon threads at the given priority: a positive type is a pool of that many
         * threads, any other type grows as tasks come and lets idle threads go after a minute.
         */
        public static ExecutorService a(int type, final int priority) {
            final AtomicInteger number = new AtomicInteger();
            java.util.concurrent.ThreadFactory factory = runnable -> {
                Thread thread = new Thread(runnable, "pool-" + type + "-" + priority + "-" + number.incrementAndGet());
                thread.setDaemon(true);
                thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                return thread;
            };
            if (type > 0) {
                return new ThreadPoolExecutor(type, type, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), factory);
            }
            return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), factory);
        }
    }
}
