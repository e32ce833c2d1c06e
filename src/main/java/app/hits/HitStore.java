/*
 * Owns the SQLite database behind a hit queue through one SQLiteOpenHelper. openDatabase returns
 * the writable database, or null after passing its message to zzdi.zzab. deleteHits uses it to
 * remove rows by id, and failures are reported that same way instead of being thrown.
 */
package app.hits;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.tagmanager.zzdi;

import java.util.Arrays;
import java.util.Collections;

/**
 * The hits waiting to be sent, kept in a small SQLite database: one row of table gtm_hits a hit.
 */
public final class HitStore {
    /**
     * Declaring hit_id INTEGER PRIMARY KEY makes the id the row's rowid; IF NOT EXISTS keeps a
     * second run of this statement from failing on an existing table.
     */
    static final String CREATE_HITS_TABLE =
            "CREATE TABLE IF NOT EXISTS gtm_hits (hit_id INTEGER PRIMARY KEY, hit_first_send_time INTEGER)";

    public final Clock clock = DefaultClock.getInstance();
    private final SQLiteOpenHelper helper;

    public HitStore(Context context, String databaseName) {
        // Uses version 1 and a null cursor factory; the database is opened lazily, on the first
        // openDatabase call.
        helper = new SQLiteOpenHelper(context, databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE_HITS_TABLE);
            }

            // Version 1 is the only schema: an upgrade only makes sure the table is there.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }

    /** The writable database, or null, with errorMessage logged, when it cannot be opened. */
    public SQLiteDatabase openDatabase(String errorMessage) {
        try {
            return helper.getWritableDatabase();
        } catch (SQLiteException e) {
            zzdi.zzab(errorMessage);
            return null;
        }
    }

    public void deleteHits(String[] hitIds) {
        // Returns before opening the database, since no ids would make an empty IN () list.
        if (hitIds.length == 0) {
            return;
        }
        SQLiteDatabase database = openDatabase("Error opening database for deleteHits.");
        if (database == null) {
            return;
        }
        try {
            // Builds one placeholder per id and binds the ids as arguments; three ids, for
            // example, give hit_id IN (?,?,?).
            database.delete("gtm_hits", "hit_id IN (" + String.join(",", Collections.nCopies(hitIds.length, "?")) + ")", hitIds);
        } catch (SQLiteException e) {
            zzdi.zzab("Error deleting hits: " + Arrays.toString(hitIds));
        }
    }
}
