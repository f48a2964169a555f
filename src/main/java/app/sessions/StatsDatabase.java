package app.sessions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stats database whose tables the CoreUtils stats helpers read and write: aggregated_cache,
 * aggregated, system and limitedck, with the columns those helpers name.
 */
public final class StatsDatabase extends SQLiteOpenHelper {

    public StatsDatabase(Context context) {
        super(context, "stats.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table aggregated_cache(key text, count integer, value integer, totalTimestamp integer, timeWindowNum text, label text)");
        db.execSQL("create table aggregated(key text, count integer, value integer, totalTimestamp integer, timeWindowNum text, label text)");
        db.execSQL("create table system(key text, timeStamp integer, count integer)");
        db.execSQL("create table limitedck(ck text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
