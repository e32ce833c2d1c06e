/*
 * Stores a device id, disabled zone ids and zone crossing times in one SQLite database reached
 * through a single shared instance. The constructor opens the database with write-ahead logging;
 * if opening fails it broadcasts an error locally and leaves database null, after which reads
 * return empty results and writes do nothing. The id and disabled-zone methods take the shared
 * lock. Failures in reads and deletes are swallowed and yield defaults, while storing a disabled
 * or crossed zone throws PersistenceException when the insert reports -1.
 */
package au.com.melmeren.point.net.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.point.BDPersistenceError;
import au.com.melmeren.point.DiskFullError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

class PointDatabase {

    /**
     * Synchronized blocks are reentrant, so storeDisabledZone can call isZoneDisabled while
     * already holding this lock.
     */
    private final Object lock = new Object();
    static PointDatabase instance;

    private SQLiteDatabase database;
    /**
     * Holds the row id of the latest insert or replace, narrowed to int; -1 signals a failed
     * write.
     */
    private static int lastResult;

    /**
     * Locking on the class makes creation happen once even when first calls arrive concurrently.
     */
    public static PointDatabase getInstance(final Context context) {
        synchronized (PointDatabase.class) {
            if (instance == null) {
                instance = new PointDatabase(context);
            }
            return instance;
        }
    }

    /**
     * Returns the number of rows deleted: 0 when the id is absent, the database is closed or the
     * delete throws.
     */
    public int removeDisabledZone(String zoneId) {
        int result = 0;
        try {
            synchronized (lock) {
                if (database != null && database.isOpen()) {
                    result = database.delete("table_disabled_zones", "zone_id = ?", new String[]{zoneId});
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public int removeMrtZone(String zoneId) {
        int result = 0;
        try {
            if (database != null && database.isOpen()) {
                result = database.delete("table_mrt_zones", "zone_id = ?", new String[]{zoneId});
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A null where clause deletes every row; the count of removed rows is returned.
     */
    public int clearDisabledZones() {
        int result = 0;
        try {
            synchronized (lock) {
                if (database != null && database.isOpen()) {
                    result = database.delete("table_disabled_zones", null, null);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public int clearMrtZones() {
        int result = 0;
        try {
            if (database != null && database.isOpen()) {
                result = database.delete("table_mrt_zones", null, null);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the id column of the first row the query yields, or null when the table is empty or
     * unavailable; storeBluedotId inserts without removing earlier rows.
     */
    public String getBluedotId() {
        String result = null;
        synchronized (lock) {
            Cursor databaseCursor = null;
            try {
                if (database != null) {
                    databaseCursor = database.rawQuery("SELECT * FROM table_bluedotid", null);
                    if (databaseCursor != null && databaseCursor.getCount() > 0) {
                        databaseCursor.moveToFirst();
                        result = databaseCursor.getString(databaseCursor.getColumnIndex("bluedotid"));
                    }
                }
            } catch (Exception e) {
            } finally {
                if (databaseCursor != null) {
                    databaseCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Collects every zone id in query order; an empty list covers both no rows and an unreadable
     * table.
     */
    public ArrayList<String> getDisabledZones() {
        ArrayList<String> result = new ArrayList<>();
        synchronized (lock) {
            Cursor databaseCursor = null;
            try {
                if (database != null) {
                    databaseCursor = database.rawQuery("SELECT * FROM table_disabled_zones", null);
                    if (databaseCursor != null && databaseCursor.getCount() > 0) {
                        if (databaseCursor.moveToFirst()) {
                            do {
                                result.add(databaseCursor.getString(databaseCursor.getColumnIndex("zone_id")));
                            } while (databaseCursor.moveToNext());
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (databaseCursor != null) {
                    databaseCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Maps zone id to time_crossed, keeping the query's row order; zone_id is the primary key, so
     * keys do not collide.
     */
    public Map<String, Long> getMrtZones() {
        Map<String, Long> map = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            try {
                if (database != null) {
                    cursor = database.rawQuery("SELECT * FROM table_mrt_zones", null);
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {
                            map.put(
                                    cursor.getString(cursor.getColumnIndex("zone_id")),
                                    cursor.getLong((cursor.getColumnIndex("time_crossed"))));
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public void storeBluedotId(final String bluedotId) {
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("bluedotid", bluedotId);
            try {
                if (database != null && database.isOpen()) {
                    database.insert("table_bluedotid", null, contentValues);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Skips the insert when the zone is already stored, so repeated calls do not hit the
     * primary-key constraint.
     */
    public void storeDisabledZone(String zoneId) throws PersistenceException {
        synchronized (lock) {
            if (!isZoneDisabled(zoneId)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("zone_id", zoneId);
                if (database != null && database.isOpen()) {
                    long result = database.insert("table_disabled_zones", null, contentValues);
                    lastResult = (int) result;
                    if (lastResult == -1) {
                        throw new PersistenceException("Unable to store data");
                    }
                }
            }
        }
    }

    /**
     * Sends the error in the bluedot_error extra under the given action through the in-process
     * broadcast manager.
     */
    public void broadcastError(final Context context, final BDError error, final String errorAction) {
        Intent intent = new Intent(errorAction);
        intent.putExtra("bluedot_error", error);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * replace overwrites any earlier row with the same zone_id, so only the latest crossing time
     * per zone is kept.
     */
    public void storeMrtZone(String zoneId, long timeCrossed) throws PersistenceException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("zone_id", zoneId);
        contentValues.put("time_crossed", timeCrossed);

        if (database != null && database.isOpen()) {
            long result = database.replace("table_mrt_zones", null, contentValues);
            lastResult = (int) result;
            if (lastResult == -1) {
                throw new PersistenceException("Unable to store mrt data");
            }
        }
    }

    /**
     * Any row matching the id in the parameterised query means the zone is disabled.
     */
    public boolean isZoneDisabled(String zoneId) {
        boolean result = false;
        synchronized (lock) {
            Cursor databaseCursor = null;
            try {
                databaseCursor = database.rawQuery("SELECT * FROM table_disabled_zones WHERE zone_id=?", new String[]{zoneId});
                if (databaseCursor != null && databaseCursor.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
            } finally {
                if (databaseCursor != null) {
                    databaseCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * A full disk is reported as DiskFullError and any other failure is wrapped with its message
     * in BDPersistenceError; in both cases database stays null.
     */
    private PointDatabase(final Context context) {
        try {
            database = new PointDatabaseHelper(context, "bluedot.db", null, DatabaseSchema.DATABASE_VERSION).getWritableDatabase();
            if (database != null) {
                database.enableWriteAheadLogging();
            }
        } catch (SQLiteFullException e) {
            broadcastError(context, new DiskFullError(),
                    "bluedot_point_service_error");
        } catch (Exception e) {
            BDError error = new BDPersistenceError("Unable to create data manager: " +
                    e.getLocalizedMessage(), true);
            broadcastError(context, error, "bluedot_point_service_error");
        }
    }

}
