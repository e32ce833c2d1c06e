/*
 * Implements the Room database for twelve SQLite tables that hold notification, fence, location,
 * device and app records, and hands out one lazily created EventDao. createOpenHelper wraps a
 * delegate in a RoomOpenHelper. That helper creates tables on a fresh file, checks the stored
 * identity hash and validates the schema, then records the open database and starts the
 * invalidation tracker. The tracker watches the table names listed in createInvalidationTracker.
 * clearAllTables empties every table in one transaction, then checkpoints and vacuums. The same
 * twelve table names recur in the create, drop, validate, tracker and clear code, so renaming or
 * adding a table means editing all five places in step.
 */
package au.com.melmeren.point.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete subclass of RainbowNotificationsDb. It relies on the inherited mCallbacks, mDatabase
 * and transaction helpers, which the open-helper delegate below reads and sets.
 */
public final class RainbowNotificationsDb_Impl extends RainbowNotificationsDb {
    /**
     * Null until the first notificationDao call. It is volatile so that a thread reading it
     * outside the lock sees a fully constructed EventDaoImpl once another thread has published it.
     */
    private volatile EventDao eventDao;

    /**
     * Double-checked locking gives every caller the same EventDaoImpl for this database instance,
     * while callers after the first pay no locking cost.
     */
    @Override
    public EventDao notificationDao() {
        // Fast path: once the DAO exists, no synchronization is needed.
        if (this.eventDao != null) {
            return this.eventDao;
        } else {
            synchronized(this) {
                // Re-check inside the lock because another thread may have created the DAO between
                // the unlocked check and acquiring the monitor. Without it, two EventDaoImpl
                // objects could be built and one caller would hold a stale instance.
                if(this.eventDao == null) {
                    this.eventDao = new EventDaoImpl(this);
                }

                // Returning inside the synchronized block guarantees the value returned is the one
                // this lock saw, whether this thread or another created it.
                return this.eventDao;
            }
        }
    }

    /**
     * Builds the SQLite open helper that Room uses for every connection. The anonymous delegate
     * supplies creation, dropping, lifecycle callbacks and schema validation, and the helper
     * factory in the configuration produces the actual helper.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 5 passed to the delegate is the schema version RoomOpenHelper compares with the
        // file's stored version. A fresh file runs createAllTables, a version change runs
        // migrations and then onValidateSchema, and a mismatched identity hash is reported as an
        // error.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS lets this statement run against a file that already has the table
                // without failing. appInfoId is an AUTOINCREMENT key, so SQLite assigns it when an
                // insert leaves it unset.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_info` (`correspondingNotificationId` INTEGER NOT NULL, `customerApplicationId` TEXT NOT NULL, `appBuildVersion` TEXT NOT NULL, `customEventMetaData` TEXT NOT NULL, `minSdkVersion` TEXT, `compileSdkVersion` TEXT, `targetSdkVersion` TEXT NOT NULL, `sdkVersion` TEXT NOT NULL, `appInfoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app_state` (`correspondingTriggerId` INTEGER NOT NULL, `locationPermission` TEXT NOT NULL, `notificationPermission` TEXT NOT NULL, `batteryLevel` INTEGER NOT NULL, `lastRuleUpdate` INTEGER, `viewState` TEXT NOT NULL, `foregroundServiceEnabled` INTEGER NOT NULL, `appStateId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `device_info` (`correspondingNotificationId` INTEGER NOT NULL, `os` TEXT NOT NULL, `osVersion` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `deviceInfoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // triggerId is a plain primary key without AUTOINCREMENT. A second row with the
                // same triggerId violates the key unless the insert uses a replace or ignore
                // conflict strategy.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `event_fence_entered` (`correspondingNotificationId` INTEGER NOT NULL, `fenceId` TEXT NOT NULL, `fenceName` TEXT NOT NULL, `eventTime` INTEGER NOT NULL, `localEventTime` TEXT NOT NULL, `triggerId` INTEGER NOT NULL, PRIMARY KEY(`triggerId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `event_fence_exited` (`correspondingNotificationId` INTEGER NOT NULL, `fenceId` TEXT NOT NULL, `fenceName` TEXT NOT NULL, `distance` REAL NOT NULL, `distanceRequired` REAL NOT NULL, `dwellTime` INTEGER NOT NULL, `eventTime` INTEGER NOT NULL, `localEventTime` TEXT NOT NULL, `triggerId` INTEGER NOT NULL, PRIMARY KEY(`triggerId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `location` (`correspondingTriggerId` INTEGER NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `horizontalAccuracy` REAL NOT NULL, `time` INTEGER NOT NULL, `altitude` REAL, `verticalAccuracy` REAL, `bearing` REAL, `speed` REAL, `locationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // crossed_fence stores the location columns inline, from longitude to speed,
                // instead of referring to the location table. Its nullable columns are only
                // altitude, verticalAccuracy, bearing and speed.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `crossed_fence` (`correspondingTriggerId` INTEGER NOT NULL, `fenceId` TEXT NOT NULL, `fenceName` TEXT NOT NULL, `crossTime` INTEGER NOT NULL, `crossedFenceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `horizontalAccuracy` REAL NOT NULL, `time` INTEGER NOT NULL, `altitude` REAL, `verticalAccuracy` REAL, `bearing` REAL, `speed` REAL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `event_lifecycle` (`eventType` TEXT NOT NULL, `correspondingNotificationId` INTEGER NOT NULL, `eventTime` INTEGER NOT NULL, `localEventTime` TEXT NOT NULL, `triggerId` INTEGER NOT NULL, PRIMARY KEY(`triggerId`))");
                // This table has the same columns as notification_event_entity except that it
                // carries lifecycleId instead of triggerChainId. Both use an autoincrementing
                // notificationId.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `lifecycle_notification_event_entity` (`notificationType` TEXT NOT NULL, `installRef` TEXT NOT NULL, `projectId` TEXT NOT NULL, `retryCount` INTEGER NOT NULL, `submissionTime` INTEGER NOT NULL, `lifecycleId` TEXT NOT NULL, `notificationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notification_event_entity` (`triggerChainId` TEXT NOT NULL, `notificationType` TEXT NOT NULL, `installRef` TEXT NOT NULL, `projectId` TEXT NOT NULL, `retryCount` INTEGER NOT NULL, `submissionTime` INTEGER NOT NULL, `notificationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // pending_fence is keyed by eventId, and spatialObject is stored as TEXT, so any
                // structured value must be converted to a string before it reaches this column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_fence` (`triggerChainId` TEXT NOT NULL, `spatialObject` TEXT NOT NULL, `eventId` INTEGER NOT NULL, PRIMARY KEY(`eventId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `zone_info` (`correspondingNotificationId` INTEGER NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `customData` TEXT NOT NULL, `zoneId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // room_master_table holds a single row with the schema identity hash.
                // RoomOpenHelper reads it on later opens to detect a file written with a different
                // schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps exactly one master row. The hash literal here must stay
                // identical to the first hash argument given to RoomOpenHelper, otherwise the next
                // open reports an identity mismatch.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4e51886b385347240f1499f2c3b10d31')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs when Room rebuilds the database destructively. No table declares foreign
                // keys, so the order of these drops does not matter.
                _db.execSQL("DROP TABLE IF EXISTS `app_info`");
                _db.execSQL("DROP TABLE IF EXISTS `app_state`");
                _db.execSQL("DROP TABLE IF EXISTS `device_info`");
                _db.execSQL("DROP TABLE IF EXISTS `event_fence_entered`");
                _db.execSQL("DROP TABLE IF EXISTS `event_fence_exited`");
                _db.execSQL("DROP TABLE IF EXISTS `location`");
                _db.execSQL("DROP TABLE IF EXISTS `crossed_fence`");
                _db.execSQL("DROP TABLE IF EXISTS `event_lifecycle`");
                _db.execSQL("DROP TABLE IF EXISTS `lifecycle_notification_event_entity`");
                _db.execSQL("DROP TABLE IF EXISTS `notification_event_entity`");
                _db.execSQL("DROP TABLE IF EXISTS `pending_fence`");
                _db.execSQL("DROP TABLE IF EXISTS `zone_info`");
                // mCallbacks is null when no RoomDatabase.Callback was registered. Each callback
                // is told about the destructive migration only after every table has been dropped.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        RoomDatabase.Callback _callback = (RoomDatabase.Callback) mCallbacks.get(_i);
                        _callback.onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Called once after createAllTables on a brand-new file, so callbacks can seed
                // data into tables that already exist.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        RoomDatabase.Callback _callback = (RoomDatabase.Callback) mCallbacks.get(_i);
                        _callback.onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before the tracker is initialized, and callbacks run last.
                // A callback's onOpen therefore sees a database whose invalidation tracking is
                // already set up.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        RoomDatabase.Callback _callback = (RoomDatabase.Callback) mCallbacks.get(_i);
                        _callback.onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes FTS content-sync triggers before migrations run. This schema declares no
                // FTS tables, so only triggers left in the file would be affected.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // No post-migration work is needed: there are no FTS tables whose sync triggers would
            // have to be recreated.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // For each of the twelve tables, this builds the expected TableInfo, reads the real
            // one from the file and compares the two. The first mismatch returns an invalid result
            // whose text shows both sides, and RoomOpenHelper turns that result into an exception.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Capacity 9 equals the column count. Each Column takes the name, the SQL type
                // affinity, NOT NULL, the primary-key position (0 means not in the key), the
                // default value and its origin. For example, appInfoId uses (true, 1), meaning NOT
                // NULL and first key column.
                final HashMap<String, TableInfo.Column> _columnsAppInfo = new HashMap<String, TableInfo.Column>(9);
                _columnsAppInfo.put("correspondingNotificationId", new TableInfo.Column("correspondingNotificationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppInfo.put("customerApplicationId", new TableInfo.Column("customerApplicationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppInfo.put("appBuildVersion", new TableInfo.Column("appBuildVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppInfo.put("customEventMetaData", new TableInfo.Column("customEventMetaData", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // minSdkVersion and compileSdkVersion use false for NOT NULL, matching the columns
                // created without NOT NULL. Changing nullability on one side only makes validation
                // fail.
                _columnsAppInfo.put("minSdkVersion", new TableInfo.Column("minSdkVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppInfo.put("compileSdkVersion", new TableInfo.Column("compileSdkVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppInfo.put("targetSdkVersion", new TableInfo.Column("targetSdkVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppInfo.put("sdkVersion", new TableInfo.Column("sdkVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppInfo.put("appInfoId", new TableInfo.Column("appInfoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // The foreign-key and index sets are empty because the CREATE statements define
                // none. An index added to the file by other means would break equality.
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAppInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAppInfo = new TableInfo("app_info", _columnsAppInfo, _foreignKeysAppInfo, _indicesAppInfo);
                // TableInfo.read inspects the live table, so a table missing from the file yields
                // an info with no columns, which never equals the expected one.
                final TableInfo _existingAppInfo = TableInfo.read(_db, "app_info");
                if (! _infoAppInfo.equals(_existingAppInfo)) {
                    // The message names both the table and the entity class, with the expected and
                    // found structures on separate lines, to pinpoint which definition drifted.
                    return new RoomOpenHelper.ValidationResult(false, "app_info(au.com.melmeren.point.data.dbmodel.AppInfoEntity).\n"
                            + " Expected:\n" + _infoAppInfo + "\n"
                            + " Found:\n" + _existingAppInfo);
                }
                // Same check for app_state. Only lastRuleUpdate is nullable, and appStateId is the
                // single key column.
                final HashMap<String, TableInfo.Column> _columnsAppState = new HashMap<String, TableInfo.Column>(8);
                _columnsAppState.put("correspondingTriggerId", new TableInfo.Column("correspondingTriggerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppState.put("locationPermission", new TableInfo.Column("locationPermission", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppState.put("notificationPermission", new TableInfo.Column("notificationPermission", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppState.put("batteryLevel", new TableInfo.Column("batteryLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppState.put("lastRuleUpdate", new TableInfo.Column("lastRuleUpdate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppState.put("viewState", new TableInfo.Column("viewState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppState.put("foregroundServiceEnabled", new TableInfo.Column("foregroundServiceEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppState.put("appStateId", new TableInfo.Column("appStateId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppState = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAppState = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAppState = new TableInfo("app_state", _columnsAppState, _foreignKeysAppState, _indicesAppState);
                final TableInfo _existingAppState = TableInfo.read(_db, "app_state");
                if (! _infoAppState.equals(_existingAppState)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_state(au.com.melmeren.point.data.dbmodel.AppStateEntity).\n"
                            + " Expected:\n" + _infoAppState + "\n"
                            + " Found:\n" + _existingAppState);
                }
                // device_info has five columns, all NOT NULL, with deviceInfoId as the key.
                final HashMap<String, TableInfo.Column> _columnsDeviceInfo = new HashMap<String, TableInfo.Column>(5);
                _columnsDeviceInfo.put("correspondingNotificationId", new TableInfo.Column("correspondingNotificationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceInfo.put("os", new TableInfo.Column("os", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceInfo.put("osVersion", new TableInfo.Column("osVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceInfo.put("deviceType", new TableInfo.Column("deviceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceInfo.put("deviceInfoId", new TableInfo.Column("deviceInfoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDeviceInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDeviceInfo = new TableInfo("device_info", _columnsDeviceInfo, _foreignKeysDeviceInfo, _indicesDeviceInfo);
                final TableInfo _existingDeviceInfo = TableInfo.read(_db, "device_info");
                if (! _infoDeviceInfo.equals(_existingDeviceInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "device_info(au.com.melmeren.point.data.dbmodel.DeviceInfoEntity).\n"
                            + " Expected:\n" + _infoDeviceInfo + "\n"
                            + " Found:\n" + _existingDeviceInfo);
                }
                // event_fence_entered uses triggerId at key position 1. The map's insertion order
                // is irrelevant because columns are matched by name.
                final HashMap<String, TableInfo.Column> _columnsEventFenceEntered = new HashMap<String, TableInfo.Column>(6);
                _columnsEventFenceEntered.put("correspondingNotificationId", new TableInfo.Column("correspondingNotificationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceEntered.put("fenceId", new TableInfo.Column("fenceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceEntered.put("fenceName", new TableInfo.Column("fenceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceEntered.put("eventTime", new TableInfo.Column("eventTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceEntered.put("localEventTime", new TableInfo.Column("localEventTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceEntered.put("triggerId", new TableInfo.Column("triggerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEventFenceEntered = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEventFenceEntered = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEventFenceEntered = new TableInfo("event_fence_entered", _columnsEventFenceEntered, _foreignKeysEventFenceEntered, _indicesEventFenceEntered);
                final TableInfo _existingEventFenceEntered = TableInfo.read(_db, "event_fence_entered");
                if (! _infoEventFenceEntered.equals(_existingEventFenceEntered)) {
                    return new RoomOpenHelper.ValidationResult(false, "event_fence_entered(au.com.melmeren.point.data.dbmodel.FenceEnteredEntity).\n"
                            + " Expected:\n" + _infoEventFenceEntered + "\n"
                            + " Found:\n" + _existingEventFenceEntered);
                }
                // event_fence_exited adds distance, distanceRequired and dwellTime to the
                // entered-event columns, for nine in total.
                final HashMap<String, TableInfo.Column> _columnsEventFenceExited = new HashMap<String, TableInfo.Column>(9);
                _columnsEventFenceExited.put("correspondingNotificationId", new TableInfo.Column("correspondingNotificationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceExited.put("fenceId", new TableInfo.Column("fenceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceExited.put("fenceName", new TableInfo.Column("fenceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceExited.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceExited.put("distanceRequired", new TableInfo.Column("distanceRequired", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceExited.put("dwellTime", new TableInfo.Column("dwellTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceExited.put("eventTime", new TableInfo.Column("eventTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceExited.put("localEventTime", new TableInfo.Column("localEventTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventFenceExited.put("triggerId", new TableInfo.Column("triggerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEventFenceExited = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEventFenceExited = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEventFenceExited = new TableInfo("event_fence_exited", _columnsEventFenceExited, _foreignKeysEventFenceExited, _indicesEventFenceExited);
                final TableInfo _existingEventFenceExited = TableInfo.read(_db, "event_fence_exited");
                if (! _infoEventFenceExited.equals(_existingEventFenceExited)) {
                    return new RoomOpenHelper.ValidationResult(false, "event_fence_exited(au.com.melmeren.point.data.dbmodel.FenceExitedEntity).\n"
                            + " Expected:\n" + _infoEventFenceExited + "\n"
                            + " Found:\n" + _existingEventFenceExited);
                }
                // Ten location columns, of which altitude, verticalAccuracy, bearing and speed are
                // nullable. The remaining six must be NOT NULL in the file.
                final HashMap<String, TableInfo.Column> _columnsLocation = new HashMap<String, TableInfo.Column>(10);
                _columnsLocation.put("correspondingTriggerId", new TableInfo.Column("correspondingTriggerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("horizontalAccuracy", new TableInfo.Column("horizontalAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("verticalAccuracy", new TableInfo.Column("verticalAccuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("bearing", new TableInfo.Column("bearing", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("speed", new TableInfo.Column("speed", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocation.put("locationId", new TableInfo.Column("locationId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLocation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLocation = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLocation = new TableInfo("location", _columnsLocation, _foreignKeysLocation, _indicesLocation);
                final TableInfo _existingLocation = TableInfo.read(_db, "location");
                if (! _infoLocation.equals(_existingLocation)) {
                    return new RoomOpenHelper.ValidationResult(false, "location(au.com.melmeren.point.data.dbmodel.LocationDetailsEntity).\n"
                            + " Expected:\n" + _infoLocation + "\n"
                            + " Found:\n" + _existingLocation);
                }
                // Thirteen columns. crossedFenceId is listed fifth yet carries key position 1,
                // which is fine because the key is identified by position, not by where the column
                // appears in the map.
                final HashMap<String, TableInfo.Column> _columnsCrossedFence = new HashMap<String, TableInfo.Column>(13);
                _columnsCrossedFence.put("correspondingTriggerId", new TableInfo.Column("correspondingTriggerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("fenceId", new TableInfo.Column("fenceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("fenceName", new TableInfo.Column("fenceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("crossTime", new TableInfo.Column("crossTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("crossedFenceId", new TableInfo.Column("crossedFenceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("horizontalAccuracy", new TableInfo.Column("horizontalAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("verticalAccuracy", new TableInfo.Column("verticalAccuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("bearing", new TableInfo.Column("bearing", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCrossedFence.put("speed", new TableInfo.Column("speed", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCrossedFence = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCrossedFence = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCrossedFence = new TableInfo("crossed_fence", _columnsCrossedFence, _foreignKeysCrossedFence, _indicesCrossedFence);
                final TableInfo _existingCrossedFence = TableInfo.read(_db, "crossed_fence");
                if (! _infoCrossedFence.equals(_existingCrossedFence)) {
                    return new RoomOpenHelper.ValidationResult(false, "crossed_fence(au.com.melmeren.point.data.dbmodel.CrossedFenceEntity).\n"
                            + " Expected:\n" + _infoCrossedFence + "\n"
                            + " Found:\n" + _existingCrossedFence);
                }
                // event_lifecycle uses the same triggerId key as the fence-event tables, plus an
                // eventType text column.
                final HashMap<String, TableInfo.Column> _columnsEventLifecycle = new HashMap<String, TableInfo.Column>(5);
                _columnsEventLifecycle.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventLifecycle.put("correspondingNotificationId", new TableInfo.Column("correspondingNotificationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventLifecycle.put("eventTime", new TableInfo.Column("eventTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventLifecycle.put("localEventTime", new TableInfo.Column("localEventTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsEventLifecycle.put("triggerId", new TableInfo.Column("triggerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEventLifecycle = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEventLifecycle = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEventLifecycle = new TableInfo("event_lifecycle", _columnsEventLifecycle, _foreignKeysEventLifecycle, _indicesEventLifecycle);
                final TableInfo _existingEventLifecycle = TableInfo.read(_db, "event_lifecycle");
                if (! _infoEventLifecycle.equals(_existingEventLifecycle)) {
                    return new RoomOpenHelper.ValidationResult(false, "event_lifecycle(au.com.melmeren.point.data.dbmodel.LifecycleEventEntity).\n"
                            + " Expected:\n" + _infoEventLifecycle + "\n"
                            + " Found:\n" + _existingEventLifecycle);
                }
                // Seven columns, with notificationId as the key and lifecycleId required.
                final HashMap<String, TableInfo.Column> _columnsLifecycleNotificationEventEntity = new HashMap<String, TableInfo.Column>(7);
                _columnsLifecycleNotificationEventEntity.put("notificationType", new TableInfo.Column("notificationType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLifecycleNotificationEventEntity.put("installRef", new TableInfo.Column("installRef", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLifecycleNotificationEventEntity.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLifecycleNotificationEventEntity.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLifecycleNotificationEventEntity.put("submissionTime", new TableInfo.Column("submissionTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLifecycleNotificationEventEntity.put("lifecycleId", new TableInfo.Column("lifecycleId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLifecycleNotificationEventEntity.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLifecycleNotificationEventEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLifecycleNotificationEventEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLifecycleNotificationEventEntity = new TableInfo("lifecycle_notification_event_entity", _columnsLifecycleNotificationEventEntity, _foreignKeysLifecycleNotificationEventEntity, _indicesLifecycleNotificationEventEntity);
                final TableInfo _existingLifecycleNotificationEventEntity = TableInfo.read(_db, "lifecycle_notification_event_entity");
                if (! _infoLifecycleNotificationEventEntity.equals(_existingLifecycleNotificationEventEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "lifecycle_notification_event_entity(au.com.melmeren.point.data.dbmodel.LifecycleNotificationEventEntity).\n"
                            + " Expected:\n" + _infoLifecycleNotificationEventEntity + "\n"
                            + " Found:\n" + _existingLifecycleNotificationEventEntity);
                }
                // Seven columns that mirror the lifecycle table but require triggerChainId instead
                // of lifecycleId.
                final HashMap<String, TableInfo.Column> _columnsNotificationEventEntity = new HashMap<String, TableInfo.Column>(7);
                _columnsNotificationEventEntity.put("triggerChainId", new TableInfo.Column("triggerChainId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationEventEntity.put("notificationType", new TableInfo.Column("notificationType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationEventEntity.put("installRef", new TableInfo.Column("installRef", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationEventEntity.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationEventEntity.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationEventEntity.put("submissionTime", new TableInfo.Column("submissionTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationEventEntity.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationEventEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNotificationEventEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNotificationEventEntity = new TableInfo("notification_event_entity", _columnsNotificationEventEntity, _foreignKeysNotificationEventEntity, _indicesNotificationEventEntity);
                final TableInfo _existingNotificationEventEntity = TableInfo.read(_db, "notification_event_entity");
                if (! _infoNotificationEventEntity.equals(_existingNotificationEventEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "notification_event_entity(au.com.melmeren.point.data.dbmodel.NotificationEventEntity).\n"
                            + " Expected:\n" + _infoNotificationEventEntity + "\n"
                            + " Found:\n" + _existingNotificationEventEntity);
                }
                // Three columns, all NOT NULL, keyed by eventId.
                final HashMap<String, TableInfo.Column> _columnsPendingFence = new HashMap<String, TableInfo.Column>(3);
                _columnsPendingFence.put("triggerChainId", new TableInfo.Column("triggerChainId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingFence.put("spatialObject", new TableInfo.Column("spatialObject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingFence.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPendingFence = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPendingFence = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPendingFence = new TableInfo("pending_fence", _columnsPendingFence, _foreignKeysPendingFence, _indicesPendingFence);
                final TableInfo _existingPendingFence = TableInfo.read(_db, "pending_fence");
                if (! _infoPendingFence.equals(_existingPendingFence)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_fence(au.com.melmeren.point.data.dbmodel.PendingFenceEntity).\n"
                            + " Expected:\n" + _infoPendingFence + "\n"
                            + " Found:\n" + _existingPendingFence);
                }
                // zone_info stores its own text id column next to the autoincrementing zoneId key.
                // The two are distinct, and only zoneId is the key.
                final HashMap<String, TableInfo.Column> _columnsZoneInfo = new HashMap<String, TableInfo.Column>(5);
                _columnsZoneInfo.put("correspondingNotificationId", new TableInfo.Column("correspondingNotificationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsZoneInfo.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsZoneInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsZoneInfo.put("customData", new TableInfo.Column("customData", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsZoneInfo.put("zoneId", new TableInfo.Column("zoneId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysZoneInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesZoneInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoZoneInfo = new TableInfo("zone_info", _columnsZoneInfo, _foreignKeysZoneInfo, _indicesZoneInfo);
                final TableInfo _existingZoneInfo = TableInfo.read(_db, "zone_info");
                if (! _infoZoneInfo.equals(_existingZoneInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "zone_info(au.com.melmeren.point.data.dbmodel.ZoneInfoEntity).\n"
                            + " Expected:\n" + _infoZoneInfo + "\n"
                            + " Found:\n" + _existingZoneInfo);
                }
                // Reached only when all twelve tables matched their expected structure exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "4e51886b385347240f1499f2c3b10d31", "2634f2156d1ffbbcdc2ebfd318f0d21d");
        // The configuration's name selects the database file. A null name makes
        // SupportSQLiteOpenHelper open an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory from the DatabaseConfiguration creates the helper, and the RoomOpenHelper
        // callback built above drives its create, upgrade and open steps.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * The tracker watches only the twelve table names given here, so a table left off this list
     * would never notify observers of changes. The shadow-table and view maps are empty because
     * the schema has no FTS tables or views.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_info","app_state","device_info","event_fence_entered","event_fence_exited","location","crossed_fence","event_lifecycle","lifecycle_notification_event_entity","notification_event_entity","pending_fence","zone_info");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless main-thread queries were allowed in the
        // builder, because the deletes and VACUUM below can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Wrapping all twelve deletes in one transaction means a failure partway leaves every
            // table unchanged instead of half cleared.
            super.beginTransaction();
            // DELETE empties the rows but keeps the tables. AUTOINCREMENT counters in
            // sqlite_sequence are not reset, so new rows continue numbering after the old highest
            // id.
            _db.execSQL("DELETE FROM `app_info`");
            _db.execSQL("DELETE FROM `app_state`");
            _db.execSQL("DELETE FROM `device_info`");
            _db.execSQL("DELETE FROM `event_fence_entered`");
            _db.execSQL("DELETE FROM `event_fence_exited`");
            _db.execSQL("DELETE FROM `location`");
            _db.execSQL("DELETE FROM `crossed_fence`");
            _db.execSQL("DELETE FROM `event_lifecycle`");
            _db.execSQL("DELETE FROM `lifecycle_notification_event_entity`");
            _db.execSQL("DELETE FROM `notification_event_entity`");
            _db.execSQL("DELETE FROM `pending_fence`");
            _db.execSQL("DELETE FROM `zone_info`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so an exception from any delete rolls back the
            // transaction instead of leaving it open.
            super.endTransaction();
            // A full WAL checkpoint copies logged pages into the main file so that VACUUM can
            // reclaim their space. The returned cursor is closed immediately because its rows are
            // not needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when the caller still has an
            // outer transaction open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Maps each DAO interface to the type converter classes its implementation needs, so Room can
     * check them against the converters supplied in the configuration.
     */
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // EventDao is the only DAO listed, and its converter list comes from
        // EventDaoImpl.getRequiredConverters().
        _typeConvertersMap.put(EventDao.class, EventDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * No AutoMigrationSpec classes are required, so this returns an empty set.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    /**
     * Contributes no automatic migrations: the spec map argument is ignored and an empty list is
     * returned.
     */
    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }
}
