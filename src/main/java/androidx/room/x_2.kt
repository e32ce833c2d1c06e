package androidx.room

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Ignores the database and always returns null; d is one shared instance.
 */
class x_2 : (SupportSQLiteDatabase) -> Any? {
    override fun invoke(it: SupportSQLiteDatabase): Any? = null
    companion object {
        @JvmField
        val d = x_2()
    }
}
