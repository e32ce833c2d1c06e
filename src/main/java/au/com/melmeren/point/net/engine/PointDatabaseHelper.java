/*
 * Creates the four tables the point database uses and keeps them present across version changes.
 * Every statement uses IF NOT EXISTS, so onUpgrade can rerun onCreate: tables missing after an
 * upgrade are added, while existing tables keep their rows and their columns as they are.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PointDatabaseHelper extends SQLiteOpenHelper {

    public PointDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, databaseName, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS table_bluedotid(bluedotid TEXT)"
        );
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS table_datalog_cache(ROWID TEXT PRIMARY KEY,datalog TEXT,logtype INT)"
        );
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS table_disabled_zones(zone_id TEXT PRIMARY KEY)"
        );
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS table_mrt_zones(zone_id TEXT PRIMARY KEY, time_crossed INTEGER)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
