package app.store;

import android.content.Context;

/**
 * The stats part's store; one per process (instance).
 */
public class AppStore {

    public static volatile AppStore instance;

    public final Context context;

    public AppStore(Context context) {
        this.context = context.getApplicationContext();
    }
}
