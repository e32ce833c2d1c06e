/*
 * Checks that WorkInfoQuery turns the rows of a raw WorkSpec select into WorkInfoPojo objects with
 * their state, constraints, tags and progress attached. setUp builds a fresh WorkDatabase under
 * Robolectric and writes two work specs straight through SQLite, with tags, names and one progress
 * row, and tearDown closes it. Each test joins the shared column list to its own tail clause,
 * hands that statement and the DAO to WorkInfoQuery and calls it directly, so all of it runs on
 * the test thread.
 */
package androidx.work.impl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.SystemClock;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkInfoQueryTest {
    // The 22 columns that WorkInfoQuery reads, in their order.
    private static final String SELECT = "SELECT id, state, output, run_attempt_count, generation, required_network_type,"
            + " requires_charging, requires_device_idle, requires_battery_not_low, requires_storage_not_low,"
            + " trigger_content_update_delay, trigger_max_content_delay, content_uri_triggers, initial_delay,"
            + " interval_duration, flex_duration, backoff_policy, backoff_delay_duration, last_enqueue_time,"
            + " minimum_retention_duration, schedule_requested_at, run_in_foreground FROM workspec";

    private WorkDatabase db;
    private WorkSpecDao_Impl dao;

    @Before
    public void setUp() {
        // The direct executor runs Room's background work on the calling thread, and the true flag
        // asks WorkDatabase for its test database rather than the app's own file.
        db = WorkDatabase.create(RuntimeEnvironment.getApplication(), Runnable::run, new SystemClock(), true);
        dao = new WorkSpecDao_Impl(db);
        SupportSQLiteDatabase sqlite = db.getOpenHelper().getWritableDatabase();
        insertSpec(sqlite, "a", WorkInfo.State.ENQUEUED, NetworkType.CONNECTED, true);
        insertSpec(sqlite, "b", WorkInfo.State.RUNNING, NetworkType.NOT_REQUIRED, false);
        // Each pair is (tag, work id): a gets t1 and t2, b gets t3. The names below take the same
        // shape, and a's two names make the first test's join return a twice.
        for (String[] tag : new String[][] {{"t1", "a"}, {"t2", "a"}, {"t3", "b"}}) {
            sqlite.execSQL("INSERT INTO WorkTag (tag, work_spec_id) VALUES (?, ?)", tag);
        }
        for (String[] name : new String[][] {{"n1", "a"}, {"n2", "a"}, {"n3", "b"}}) {
            sqlite.execSQL("INSERT INTO WorkName (name, work_spec_id) VALUES (?, ?)", name);
        }
        // Only a gets progress, one Data holding percent 40 stored as its bytes, so b's progress
        // list must come back empty.
        sqlite.execSQL("INSERT INTO WorkProgress (work_spec_id, progress) VALUES (?, ?)",
                new Object[] {"a", new Data.Builder().putInt("percent", 40).build().toByteArray()});
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Writes one WorkSpec from the given id, state, network type and charging flag; every other
     * named column gets a fixed literal, content_uri_triggers an empty blob, and an unnamed column
     * such as generation takes what the table gives it.
     */
    private static void insertSpec(SupportSQLiteDatabase sqlite, String id, WorkInfo.State state, NetworkType network, boolean charging) {
        byte[] empty = Data.EMPTY.toByteArray();
        sqlite.execSQL("INSERT INTO WorkSpec (id, state, worker_class_name, input_merger_class_name, input, output,"
                + " initial_delay, interval_duration, flex_duration, run_attempt_count, backoff_policy,"
                + " backoff_delay_duration, minimum_retention_duration, schedule_requested_at, run_in_foreground,"
                + " out_of_quota_policy, required_network_type, requires_charging, requires_device_idle,"
                + " requires_battery_not_low, requires_storage_not_low, trigger_content_update_delay,"
                + " trigger_max_content_delay, content_uri_triggers)"
                + " VALUES (?, ?, 'W', 'M', ?, ?, 0, 0, 0, 0, 0, 30000, 0, -1, 0, 0, ?, ?, 0, 0, 0, -1, -1, ?)",
                new Object[] {id, WorkTypeConverters.stateToInt(state), empty, empty,
                        WorkTypeConverters.networkTypeToInt(network), charging ? 1 : 0, new byte[0]});
    }

    /**
     * The tail must begin with a space, as each caller's does; the 0 says the statement has no
     * bind arguments.
     */
    private static RoomSQLiteQuery query(String where) {
        return RoomSQLiteQuery.acquire(SELECT + where, 0);
    }

    @Test
    public void eachRowGetsItsStateConstraintsTagsAndProgress() throws Exception {
        // Joined with the names, "a" comes in two rows.
        String byName = " JOIN WorkName ON WorkName.work_spec_id = id ORDER BY id";
        List<WorkSpec.WorkInfoPojo> infos = new WorkInfoQuery(dao, query(byName)).call();

        // a joins two names and b one, giving three rows; ORDER BY id puts both rows of a first
        // and b at index 2.
        assertEquals(3, infos.size());
        WorkSpec.WorkInfoPojo a = infos.get(0);
        WorkSpec.WorkInfoPojo b = infos.get(2);
        assertEquals("a", a.getId());
        assertEquals(WorkInfo.State.ENQUEUED, a.getState());
        assertEquals(NetworkType.CONNECTED, a.getConstraints().getRequiredNetworkType());
        assertTrue(a.getConstraints().requiresCharging());
        assertEquals(new HashSet<>(Arrays.asList("t1", "t2")), new HashSet<>(a.getTags()));
        assertEquals(1, a.getProgress().size());
        assertEquals(40, a.getProgress().get(0).getInt("percent", 0));
        // Both rows of a must share the very same tag and progress lists, so relations are loaded
        // once per id rather than once per row.
        assertSame(a.getTags(), infos.get(1).getTags());
        assertSame(a.getProgress(), infos.get(1).getProgress());

        assertEquals("b", b.getId());
        assertEquals(WorkInfo.State.RUNNING, b.getState());
        assertFalse(b.getConstraints().requiresCharging());
        assertEquals(Arrays.asList("t3"), b.getTags());
        assertTrue(b.getProgress().isEmpty());
        // The query must leave no transaction open once it returns.
        assertFalse(db.inTransaction());
    }

    @Test
    public void noRowsGiveAnEmptyList() throws Exception {
        // The test requires an empty list, not null, when the select matches nothing.
        assertTrue(new WorkInfoQuery(dao, query(" WHERE id = 'none'")).call().isEmpty());
    }
}
