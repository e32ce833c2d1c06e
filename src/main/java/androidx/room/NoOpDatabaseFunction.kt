/*
 * Fills a (SupportSQLiteDatabase) -> Any? slot where no database work is wanted; reuse INSTANCE
 * rather than creating new copies.
 */
package androidx.room

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Ignores the database and always returns null; INSTANCE is one shared instance.
 */
class NoOpDatabaseFunction : (SupportSQLiteDatabase) -> Any? {
    override fun invoke(it: SupportSQLiteDatabase): Any? = null
    companion object {
        @JvmField
        val INSTANCE = NoOpDatabaseFunction()
    }
}
