/*
 * Checks small function objects used around Room and coroutines: a database function that does
 * nothing, one that begins or ends a transaction depending on its mode, and one that cancels a
 * job. It runs against a real WorkDatabase under Robolectric.
 */
package androidx.room;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.SystemClock;
import androidx.work.impl.WorkDatabase;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomPiecesTest {
    @Test
    public void transactionFunctionsOnARealDatabase() {
        // Runnable::run executes queries on the calling thread, and true asks for the in-memory
        // test database.
        WorkDatabase db = WorkDatabase.create(RuntimeEnvironment.getApplication(), Runnable::run, new SystemClock(), true);
        SupportSQLiteDatabase sqlite = db.getOpenHelper().getWritableDatabase();

        assertNull(NoOpDatabaseFunction.INSTANCE.invoke(sqlite));
        // Mode 0 opens a transaction and mode 1 ends it, so the two calls must come in this order.
        new TransactionFunction(db, 0).invoke(sqlite);
        assertTrue(db.inTransaction());
        new TransactionFunction(db, 1).invoke(sqlite);
        assertFalse(db.inTransaction());
        db.close();
    }

    @Test
    public void cancelsItsJob() {
        // A job with no parent, so cancelling it touches nothing else.
        Job job = JobKt.Job(null);
        new CancelJob(job).invoke();
        assertTrue(job.isCancelled());
    }
}
