package auth.onelogin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one-login settings kept on the device: the client id, the app id and the time it was fetched.
 * One instance per application context.
 */
public final class PreferenceStore {
    private static PreferenceStore instance;
    private final Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    private PreferenceStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("qp_onelogin", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        // a new application (a new process, or a new test) gets its own store
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
