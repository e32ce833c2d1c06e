/*
 * Wraps beginning or ending a RoomDatabase transaction as a (SupportSQLiteDatabase) -> Any?, so
 * either step can be passed wherever such a function is taken; every call returns null.
 */
package androidx.room

import androidx.sqlite.db.SupportSQLiteDatabase

// action == 0 begins a transaction on database, any other value ends it.
class TransactionFunction(
    @JvmField val database: RoomDatabase,
    @JvmField val action: Int,
) : (SupportSQLiteDatabase) -> Any? {
    /**
     * The database argument is not used; the transaction is begun or ended through database.
     */
    override fun invoke(it: SupportSQLiteDatabase): Any? {
        if (action == 0) database.beginTransaction()
        else database.endTransaction()
        return null
    }
}
