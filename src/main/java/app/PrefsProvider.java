package app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The stats part's preferences (FM_prefs), loaded off the calling thread; preferences.get() waits
 * until they are ready.
 */
public class PrefsProvider {

    public final Future<SharedPreferences> preferences;

    public PrefsProvider(final Context context) {
        FutureTask<SharedPreferences> task = new FutureTask<SharedPreferences>(() ->
                context.getApplicationContext().getSharedPreferences("FM_prefs", Context.MODE_PRIVATE));
        Thread thread = new Thread(task, "FM_prefs");
        thread.setDaemon(true);
        thread.start();
        preferences = task;
    }

    /** Writes the pending preference changes to disk before the caller gives up for now. */
    public void saveState() {
        try {
            preferences.get().edit().commit();
        } catch (InterruptedException | ExecutionException e) {
        }
    }
}
