/*
 * Stand-in for the analytics SDK's page hooks (outside code that can't be had): b(context) on
 * resume opens a page visit, a(context) on pause closes it; the finished visits (page name and
 * milliseconds shown) are kept in visits, where the real SDK would queue them for its server.
 */
package c.j.a;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class b_2 {

    /** Page name → resume time of the pages on screen. */
    public static final Map<String, Long> open = new ConcurrentHashMap<>();

    /** Finished visits: {page name, milliseconds}. */
    public static final List<Object[]> visits = new CopyOnWriteArrayList<>();

    /** onPause: closes the page's visit. */
    public static void a(Context context) {
        String page = context.getClass().getName();
        Long start = open.remove(page);
        if (start != null) {
            visits.add(new Object[]{page, System.currentTimeMillis() - start});
            if (a_2.e) {
                Log.d("analytics", "page " + page + " shown " + (System.currentTimeMillis() - start) + " ms");
            }
        }
    }

    /** onResume: opens the page's visit. */
    public static void b(Context context) {
        open.put(context.getClass().getName(), System.currentTimeMillis());
    }
}
