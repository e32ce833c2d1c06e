package au.com.melmeren.point.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import au.com.melmeren.point.data.dbmodel.AppInfoEntity
import au.com.melmeren.point.data.dbmodel.AppStateEntity
import au.com.melmeren.point.data.dbmodel.CrossedFenceEntity
import au.com.melmeren.point.data.dbmodel.DeviceInfoEntity
import au.com.melmeren.point.data.dbmodel.FenceEnteredEntity
import au.com.melmeren.point.data.dbmodel.FenceExitedEntity
import au.com.melmeren.point.data.dbmodel.LifecycleEventEntity
import au.com.melmeren.point.data.dbmodel.LifecycleNotificationEventEntity
import au.com.melmeren.point.data.dbmodel.LocationDetailsEntity
import au.com.melmeren.point.data.dbmodel.NotificationEventEntity
import au.com.melmeren.point.data.dbmodel.PendingFenceEntity
import au.com.melmeren.point.data.dbmodel.ZoneInfoEntity
import au.com.melmeren.point.net.engine.ResetLauncher

/**
 * Raising the version needs a Migration from every older version; without one, data is dropped and
 * the tables rebuilt (see buildDatabase).
 */
@Database(
    entities = [(AppInfoEntity::class), (AppStateEntity::class), (DeviceInfoEntity::class),
        (FenceEnteredEntity::class), (FenceExitedEntity::class), (LocationDetailsEntity::class),
        (CrossedFenceEntity::class), (LifecycleEventEntity::class),
        (LifecycleNotificationEventEntity::class),
        (NotificationEventEntity::class), (PendingFenceEntity::class), (ZoneInfoEntity::class)
    ], version = 5, exportSchema = false
)
@TypeConverters(
    TriggerEventConverter::class,
    InstantConverter::class,
    SpatialObjectConverter::class,
    LocationPermissionConverter::class,
    MetaDataConverter::class,
    NotificationTypeConverter::class,
    UuidConverter::class,
    ViewStateConverter::class
)
abstract class RainbowNotificationsDb : RoomDatabase() {

    abstract fun notificationDao(): EventDao

    companion object {
        /**
         * Volatile so a thread that skips the lock still sees a fully published instance.
         */
        @Volatile
        private var INSTANCE: RainbowNotificationsDb? = null

        /**
         * SQLite cannot change a column's type or constraints in place, so app_state is rebuilt:
         * create, copy, drop, rename. A NULL in any NOT NULL column of the old table aborts the
         * copy.
         */
        val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //function that creates new table with data types and columns that matches entity in java code
                database.execSQL(
                    """
                    CREATE TABLE app_state2(correspondingTriggerId INTEGER NOT NULL, 
                                locationPermission TEXT NOT NULL, batteryLevel INTEGER NOT NULL, lastRuleUpdate INTEGER, 
                    viewState TEXT NOT NULL, appStateId INTEGER NOT NULL, 
                    PRIMARY KEY (appStateId))
                """.trimIndent()
                )
                //function that copies the matching data from the old table to the new table
                database.execSQL(
                    """
                    INSERT INTO app_state2 (correspondingTriggerId, locationPermission, batteryLevel, lastRuleUpdate, viewState, appStateId) 
                                SELECT correspondingTriggerId, locationPermission, batteryLevel, lastRuleUpdate, viewState, appStateId 
                    FROM app_state
                """.trimIndent()
                )
                // Drop only after the copy; the rename restores the table name the entity expects.
                database.execSQL("DROP TABLE app_state")
                database.execSQL(
                    "ALTER TABLE app_state2 RENAME TO app_state"
                )
            }
        }

        /**
         * Returns a database instance, if one does not already exist it will be created
         *
         * @param context Context
         * @return Instance of the Database
         */
        internal fun getDatabase(
            context: Context
        ): RainbowNotificationsDb {
            // Checked again inside the lock so two threads never build two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also {
                    // Runs only on first build, while the lock is still held; the instance is
                    // published after it, so no thread stores rows that the clear then wipes.
                    ResetLauncher().clearOnVersionChange(context, it)
                    INSTANCE = it
                }
            }
        }

        /**
         * Only 1 to 2 has a migration; any other version change wipes and recreates all tables.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context,
                RainbowNotificationsDb::class.java,
                "rainbow_notifications_db"
            ).addMigrations(migration1To2)
                .fallbackToDestructiveMigration()
                .build()
    }

    /**
     * Clears all the tables in the database that contain data stored by the SDK
     *
     * @param context
     */
    fun clearAll(context: Context) {
        // Clears the shared instance, building it first if none exists; tables stay, rows go.
        if (INSTANCE == null) {
            getDatabase(context).clearAllTables()
        } else {
            INSTANCE?.clearAllTables()
        }
    }
}
