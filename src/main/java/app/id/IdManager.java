package app.id;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the install id the stats server gave, per AppKey; one per process (instance, made under lock).
 */
public class IdManager {

    public static final Object lock = new Object();

    public static IdManager instance;

    public final Storage storage;

    public IdManager(Context context) {
        storage = new Storage(context.getSharedPreferences("FM_install_id", Context.MODE_PRIVATE));
    }

    /** The stored install id for the AppKey, or null. */
    public String getId(String appKey) {
        return storage.preferences.getString(appKey, null);
    }

    public static class Storage {

        public final SharedPreferences preferences;

        public Storage(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void save(String appKey, String installId) {
            preferences.edit().putString(appKey, installId).apply();
        }
    }
}
