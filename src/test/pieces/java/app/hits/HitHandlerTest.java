/*
 * Exercises the roles HitHandler takes by constructor: a latch released by a task's success,
 * failure or cancel, a forwarder of success, a stack of rope pieces kept balanced, a handler of
 * hit dispatch results that edits the gtm_hits table, and a converter of a response body into an
 * optional Config. Every test starts with four hits, ids 1 to 4 with a first send time of 0,
 * written through HitStore, and the result tests read those rows back to see which were kept,
 * deleted or stamped.
 */
package app.hits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Optional;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;
import kotlin.reflect.jvm.internal.impl.protobuf.RopeByteString;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.Config;

@RunWith(RobolectricTestRunner.class)
public class HitHandlerTest {
    /**
     * Runs each listener on the thread that adds it; the tasks are already complete, so the
     * listener has run before the next line.
     */
    private static final Executor NOW = Runnable::run;
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms, the age past which a transiently failed hit must be
     * dropped.
     */
    private static final long FOUR_HOURS = 4 * 60 * 60 * 1000L;

    /** A plain piece of text. */
    private static class Text extends ByteString {
        /**
         * A leaf whose size is its character count, equal to its byte count for the one-letter
         * ASCII strings used here; isBalanced stays the inherited true.
         */
        final String text;

        Text(String text) {
            this.text = text;
        }

        @Override
        public int size() {
            return text.length();
        }
    }

    /**
     * Rebuilds a piece's text in order, left subtree before right; any leaf that is not a Text
     * fails with ClassCastException.
     */
    private static String textOf(ByteString piece) {
        if (piece instanceof RopeByteString) {
            return textOf(((RopeByteString) piece).left) + textOf(((RopeByteString) piece).right);
        }
        return ((Text) piece).text;
    }

    /** The stack's pieces, bottom first, as one text; each piece must be balanced and smaller than the one below. */
    private static String balancedText(HitHandler ropes) {
        StringBuilder text = new StringBuilder();
        int below = Integer.MAX_VALUE;
        // Stack iterates from index 0, the bottom; below starts at Integer.MAX_VALUE so any bottom
        // piece passes the size check.
        for (Object o : (Stack<?>) ropes.delegate) {
            ByteString piece = (ByteString) o;
            assertTrue(piece.isBalanced());
            assertTrue(piece.size() < below);
            below = piece.size();
            text.append(textOf(piece));
        }
        return text.toString();
    }

    private HitStore store;

    @Before
    public void setUp() {
        store = new HitStore(RuntimeEnvironment.getApplication(), "gtm_test.db");
        for (long id = 1; id <= 4; id++) {
            ContentValues values = new ContentValues();
            values.put("hit_id", id);
            values.put("hit_first_send_time", 0L);
            store.openDatabase("test").insert("gtm_hits", null, values);
        }
    }

    @After
    public void tearDown() {
        store.openDatabase("test").close();
    }

    private long firstSendTime(long hitId) {
        SQLiteDatabase database = store.openDatabase("test");
        try (Cursor c = database.rawQuery("SELECT hit_first_send_time FROM gtm_hits WHERE hit_id = ?", new String[] {String.valueOf(hitId)})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Test
    public void latchIsReleasedBySuccessFailureOrCancel() {
        HitHandler success = new HitHandler();
        HitHandler failure = new HitHandler();
        HitHandler cancel = new HitHandler();
        Tasks.forResult("done").addOnSuccessListener(NOW, success);
        Tasks.forException(new Exception("no")).addOnFailureListener(NOW, failure);
        Tasks.forCanceled().addOnCanceledListener(NOW, cancel);
        for (HitHandler latch : List.of(success, failure, cancel)) {
            assertEquals(0, ((CountDownLatch) latch.delegate).getCount());
        }
    }

    @Test
    public void tokenRoleForwardsSuccess() {
        AtomicInteger cancelled = new AtomicInteger();
        Tasks.forResult("done").addOnSuccessListener(NOW, new HitHandler(cancelled::incrementAndGet));
        assertEquals(1, cancelled.get());
    }

    @Test
    public void appendRopeKeepsOrderAndBalancesByDepth() {
        HitHandler ropes = new HitHandler(9);
        String alphabet = "abcdefghijklmnopqrstuvwxyz";
        for (char c : alphabet.toCharArray()) {
            ropes.appendRope(new Text(String.valueOf(c)));
        }
        // Order must survive, and by the rope rule a piece of depth d is balanced only with at
        // least minLengthByDepth[d] bytes (1, 2, 3, 5, 8, ...): two letters at depth 1 pass, two
        // at depth 2 do not.
        assertEquals(alphabet, balancedText(ropes));
    }

    @Test
    public void appendRopeSplitsAnUnbalancedRope() {
        ByteString deep = new Text("a");
        for (char c = 'b'; c <= 'l'; c++) {
            deep = new RopeByteString(deep, new Text(String.valueOf(c)));
        }
        // Eleven joins give depth 11 and size 12, far below minLengthByDepth[11], which is 233, so
        // appendRope must split this rope into balanced pieces.
        assertFalse(deep.isBalanced());
        HitHandler ropes = new HitHandler(9);
        ropes.appendRope(deep);
        assertEquals("abcdefghijkl", balancedText(ropes));

        ByteString unknown = new Text("x") {
            @Override
            public boolean isBalanced() {
                return false;
            }
        };
        // A leaf that calls itself unbalanced has no halves to split, so appendRope must reject
        // it.
        assertThrows(IllegalArgumentException.class, () -> ropes.appendRope(unknown));
    }

    @Test
    public void sentAndPermanentlyFailedHitsAreDeleted() {
        HitHandler results = new HitHandler((Object) store, 1);
        // zza reports hit 1 sent and zzb reports hit 2 failed for good; both rows must go, while
        // hit 3, never reported, keeps its 0.
        results.zza(new Hit(1, 0));
        results.zzb(new Hit(2, 0));
        assertEquals(-1, firstSendTime(1));
        assertEquals(-1, firstSendTime(2));
        assertEquals(0, firstSendTime(3));
    }

    @Test
    public void transientFailuresRecordTheFirstSendTimeThenGiveUpAfterFourHours() {
        HitHandler results = new HitHandler((Object) store, 1);
        long before = System.currentTimeMillis();
        // Hit 1 carries 0, so a transient failure must stamp the current time, which falls between
        // before and the time read afterwards.
        results.zzc(new Hit(1, 0));
        long recorded = firstSendTime(1);
        assertTrue(recorded >= before && recorded <= System.currentTimeMillis());

        // Hit 2 first went out 3 h 59 min earlier, inside the window, so its row stays and its
        // stored 0 is not rewritten; hit 3, at 4 h 1 min, is past it and must be deleted.
        results.zzc(new Hit(2, before - FOUR_HOURS + 60_000));
        assertEquals(0, firstSendTime(2));
        results.zzc(new Hit(3, before - FOUR_HOURS - 60_000));
        assertEquals(-1, firstSendTime(3));
    }

    @Test
    public void convertWrapsTheConfigInAnOptional() throws Exception {
        // Config(13, 5) gives the defaults: an empty body yields Optional.empty, "7, 3" sets both
        // fields, and "42" sets only the first, keeping 5 as the second.
        HitHandler converter = new HitHandler(new Config(13, 5));
        assertEquals(Optional.empty(), converter.convert(ResponseBody.create("", (MediaType) null)));

        Config both = (Config) ((Optional<?>) converter.convert(ResponseBody.create("7, 3", (MediaType) null))).get();
        Config first = (Config) ((Optional<?>) converter.convert(ResponseBody.create("42", (MediaType) null))).get();
        assertEquals(7, both.first);
        assertEquals(3, both.second);
        assertEquals(42, first.first);
        assertEquals(5, first.second);
    }
}
