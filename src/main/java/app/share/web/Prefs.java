package app.share.web;

import android.content.Context;

/**
 * The app's own string settings (e.g. the UUID made on first start), kept in one private
 * preferences file.
 */
public class Prefs {
    public static final String NAME = "share_prefs";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
