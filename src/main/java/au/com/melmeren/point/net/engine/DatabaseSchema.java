/*
 * Holds the database schema version as one package-private compile-time constant.
 */
package au.com.melmeren.point.net.engine;

/**
 * Version of the "bluedot.db" schema. PointDatabaseHelper.onUpgrade only adds missing tables.
 */
final class DatabaseSchema {
    static final int DATABASE_VERSION = 1;
}
