package androidx.room

import androidx.sqlite.db.SupportSQLiteDatabase

// d == 0 begins a transaction on e, any other value ends it.
class y0_2(
    @JvmField val e: RoomDatabase,
    @JvmField val d: Int,
) : (SupportSQLiteDatabase) -> Any? {
    /**
     * The database argument is not used; the transaction is begun or ended through e.
     */
    override fun invoke(it: SupportSQLiteDatabase): Any? {
        if (d == 0) e.beginTransaction()
        else e.endTransaction()
        return null
    }
}
